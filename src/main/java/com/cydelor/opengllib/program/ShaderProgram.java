/*
 * Wraps a GL ES 2.0 program: buildProgram compiles a vertex and a fragment shader, links and
 * validates them and keeps the program id. Subclasses override draw to bind a texture, set
 * attributes and uniforms through the setters here and issue the draw call. Every failure path
 * deletes the program and resets programId to 0, and release also treats 0 as nothing to free. All
 * methods need a current GL context on the calling thread.
 */
package com.cydelor.opengllib.program;

import android.opengl.GLES20;

import com.cydelor.common.utils.LogUtils;
import com.cydelor.opengllib.util.GlUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import static android.opengl.GLES20.*;

public class ShaderProgram {

    /**
     * Texture coordinates for the four corners in the same order as POSITION_COORDS, so (0,0)
     * pairs with (-1,-1) and (1,1) with (1,1).
     */
    public float[] texCoords = new float[] {
            0.0f,0.0f,
            1.0f,0.0f,
            0.0f,1.0f,
            1.0f,1.0f
    };

    /**
     * Clip-space corners in triangle-strip order: bottom-left, bottom-right, top-left, top-right,
     * covering the whole viewport.
     */
    public static float[] POSITION_COORDS = new float[] {
            -1.0f, -1.0f,
             1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f
    };

    protected int textureId;
    protected int programId;

    public ShaderProgram() {
    }

    // Subclasses provide the actual drawing.
    public void draw() {
        throw new NullPointerException();
    }

    public void setTextureId(int texId) {
        textureId = texId;
    }

    public void release() {
        // An id of 0 means never built, failed or already released, so a repeated call does
        // nothing.
        if (programId > 0) {
            glDeleteProgram(programId);
            programId = 0;
        }
    }

    // No-op by default.
    public void setPrepared(boolean flag) {
    }

    public void setUniformInt(int programId, String name, int value) {
        glUseProgram(programId);
        // A name the linked program does not use gives -1 and the value is skipped; pending GL
        // errors are still drained and logged.
        int glHandle = glGetUniformLocation(programId, name);
        if (glHandle > -1) {
            GLES20.glUniform1i(glHandle, value);
        }

        GlUtils.checkGlError("setUniform1i");
    }

    public void setAttribFloat2(int programId, String name, float[] floats) {
        setAttribFloats(programId, name, 2, 0, floats);
    }

    /**
     * size is the number of components per vertex, so eight floats with size 2 describe four
     * vertices. A fresh direct buffer is built on every call. An attribute the program lacks is
     * skipped.
     */
    public void setAttribFloats(int programId, String name, int size, int stride, float[] floats) {
        glUseProgram(programId);
        int glHandle = glGetAttribLocation(programId, name);
        if (glHandle > -1) {
            glEnableVertexAttribArray(glHandle);
            glVertexAttribPointer(glHandle, size,
                    GL_FLOAT, false, stride,
                    toFloatBuffer(floats));
        }
        GlUtils.checkGlError("setVertexAttribPointer");
    }

    public static FloatBuffer toFloatBuffer(float[] a) {
        // GL needs a direct buffer in native byte order, at four bytes per float, so an
        // eight-float quad array takes 32 bytes. The position is rewound so GL reads from the
        // first element.
        ByteBuffer buf = ByteBuffer.allocateDirect(a.length * 4);
        buf.order(ByteOrder.nativeOrder());
        FloatBuffer result = buf.asFloatBuffer();
        result.put(a);
        result.position(0);
        return result;
    }

    public boolean buildProgram(String vertexShader, String fragmentShader) {
        // The program object is created first so that every failure branch below can delete it.
        programId = glCreateProgram();

        int vertex = compileShader(GL_VERTEX_SHADER, vertexShader);
        if (vertex == 0) {
            glDeleteShader(vertex);
            glDeleteProgram(programId);
            programId = 0;
            return false;
        }

        int fragment = compileShader(GL_FRAGMENT_SHADER, fragmentShader);
        if (fragment == 0) {
            glDeleteShader(vertex);
            glDeleteShader(fragment);
            glDeleteProgram(programId);
            programId = 0;
            return false;
        }

        // Shaders are attached only after both have compiled; link status must be read back
        // because glLinkProgram itself returns nothing.
        glAttachShader(programId, vertex);
        glAttachShader(programId, fragment);

        glLinkProgram(programId);
        int[] linkStatus = new int[1];
        glGetProgramiv(programId, GL_LINK_STATUS, linkStatus, 0);

        if (linkStatus[0] == 0) {
            LogUtils.errorFormat("UFProgram", "gl Failed to link program %d", programId);
            glDeleteShader(vertex);
            glDeleteShader(fragment);
            glDeleteProgram(programId);
            programId = 0;
            return false;
        }

        // Validation checks the program against the current GL state; on success the program is
        // left bound as current.
        boolean valided = validateProgram(programId);

        if (valided) {
            LogUtils.error("UFProgram", "gl setup GL program success");
            GLES20.glUseProgram(programId);
        } else {
            glDeleteShader(vertex);
            glDeleteShader(fragment);
            glDeleteProgram(programId);
            programId = 0;
        }

        return valided;
    }

    public static boolean validateProgram(int program) {
        glValidateProgram(program);
        int[] validateStatus = new int[1];
        glGetProgramiv(program, GL_VALIDATE_STATUS, validateStatus, 0);

        if (validateStatus[0] == 0) {
            LogUtils.errorFormat("UFProgram", "Failed to validate program %d", program);
            return false;
        }

        return true;
    }

    public static int compileShader(int type, String shaderSrc) {
        int[] compileStatus = new int[1];
        int shader = glCreateShader(type);
        // Both 0 and GL_INVALID_ENUM are treated as a failed create; callers read a 0 return as
        // failure.
        if (shader == 0 || shader == GL_INVALID_ENUM) {
            LogUtils.errorFormat("UFProgram", "Failed to create shader %d", type);
            return 0;
        }

        glShaderSource(shader, shaderSrc);
        glCompileShader(shader);
        glGetShaderiv(shader, GL_COMPILE_STATUS, compileStatus, 0);
        // The info log is read before the shader is deleted, since deleting it discards the log.
        if (compileStatus[0] == 0) {
            LogUtils.errorFormat("UFProgram", "Failed to compile shader:%s", glGetShaderInfoLog(shader));
            glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
