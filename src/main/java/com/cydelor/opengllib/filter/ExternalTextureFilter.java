/*
 * Builds, once, a shader program that samples an Android external (OES) texture and draws it as a
 * full-screen quad. init pairs the shared vertex shader with an external-sampler fragment shader.
 * The inner program's draw binds the texture id given through setTextureId, feeds quad positions,
 * texture coordinates and two matrices, and then unbinds everything.
 */
package com.cydelor.opengllib.filter;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.cydelor.opengllib.program.MatrixShaderProgram;
import com.cydelor.opengllib.program.ShaderProgram;
import com.cydelor.opengllib.program.ShaderSources;

public class ExternalTextureFilter extends BaseFilter {

    public boolean init() {
        boolean success = true;

        // Only the first call builds; later calls return true without rebuilding.
        if (program == null) {
            ExternalProgram shader = new ExternalProgram();
            success= shader.buildProgram(ShaderSources.VERTEX_SHADER,
                    "#extension GL_OES_EGL_image_external : require\n"
                            + "precision mediump float;"
                            + "varying vec2 v_texcoord;"
                            + "uniform samplerExternalOES u_texture;"
                            + "void main() {"
                            + "  gl_FragColor = texture2D(u_texture, v_texcoord);"
                            + "}");

            // The program is stored whether or not the build succeeded; after a failure its
            // programId is 0 and only the returned flag reports it.
            program = shader;
            program.setPrepared(true);
        }

        return success;
    }

    private class ExternalProgram extends MatrixShaderProgram {

        @Override
        public void draw() {
            GLES20.glUseProgram(programId);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            // Texture unit 0 was made active above, so the sampler reads from unit 0.
            setUniformInt(programId, "u_texture", 0);

            setAttribFloat2(programId, "a_position", ShaderProgram.POSITION_COORDS);
            setAttribFloat2(programId, "a_texcoord", texCoords);

            // In the shared vertex shader uMatrix transforms positions and vMatrix transforms
            // texture coordinates.
            setUniformMatrix4(programId, "uMatrix", positionMatrix);
            setUniformMatrix4(programId, "vMatrix", texCoordMatrix);

            // Four vertices drawn as a triangle strip cover the quad; the external texture and the
            // program are then unbound.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
            GLES20.glUseProgram(0);
        }
    }
}
