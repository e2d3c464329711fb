package com.cydelor.bzmedia.glutils;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cydelor.opengllib.program.MatrixShaderProgram;
import com.cydelor.opengllib.program.ShaderProgram;
import com.cydelor.opengllib.program.ShaderSources;

/**
 * Draws a 2D texture over the whole viewport, turned by the set rotation (degrees) and, when
 * made with flipVertical, upside down (framebuffer textures are stored bottom-up). The program
 * is built on the first draw, on the GL thread.
 */
public class BaseProgram extends MatrixShaderProgram {

    private static final String FRAGMENT_SHADER = "precision mediump float;"
            + "varying vec2 v_texcoord;"
            + "uniform sampler2D u_texture;"
            + "void main() {"
            + "  gl_FragColor = texture2D(u_texture, v_texcoord);"
            + "}";

    private final boolean flipVertical;
    private int rotation;

    public BaseProgram(boolean flipVertical) {
        this.flipVertical = flipVertical;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void draw(int textureId) {
        // Built on first use, on the GL thread; if building fails, the frame is skipped and the
        // next draw tries again.
        if (programId == 0 && !buildProgram(ShaderSources.VERTEX_SHADER, FRAGMENT_SHADER)) {
            return;
        }
        // Rebuilt on every draw, so a setRotation call takes effect on the next frame.
        Matrix.setIdentityM(positionMatrix, 0);
        Matrix.rotateM(positionMatrix, 0, rotation, 0f, 0f, 1f);
        if (flipVertical) {
            // Mirrors y in position space, so a bottom-up framebuffer image is drawn upright.
            Matrix.scaleM(positionMatrix, 0, 1f, -1f, 1f);
        }
        GLES20.glUseProgram(programId);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // The sampler reads texture unit 0, the unit bound just above.
        setUniformInt(programId, "u_texture", 0);
        setAttribFloat2(programId, "a_position", ShaderProgram.POSITION_COORDS);
        setAttribFloat2(programId, "a_texcoord", texCoords);
        setUniformMatrix4(programId, "uMatrix", positionMatrix);
        setUniformMatrix4(programId, "vMatrix", texCoordMatrix);
        // Four strip vertices cover the whole viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }
}
