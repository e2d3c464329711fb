package com.cydelor.opengllib.program;

import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * A shader program with a position and a texture-coordinate matrix (identity until set).
 */
public class MatrixShaderProgram extends ShaderProgram {
    /**
     * Public and used in place. Keep 16 floats in column-major order, as android.opengl.Matrix
     * writes them.
     */
    public float[] positionMatrix = new float[16];
    public float[] texCoordMatrix = new float[16];

    public MatrixShaderProgram() {
        Matrix.setIdentityM(positionMatrix, 0);
        Matrix.setIdentityM(texCoordMatrix, 0);
    }

    public void setUniformMatrix4(int programId, String name, float[] matrix) {
        int location = GLES20.glGetUniformLocation(programId, name);
        // A name not in the program, or optimized out, gives -1 and is skipped. The value goes to
        // the program currently in use.
        if (location >= 0) {
            GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0);
        }
    }
}
