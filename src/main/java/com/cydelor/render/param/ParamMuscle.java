/*
 * Parameters for an image placed by four corner points: a resource path, an alpha and eight corner
 * coordinates in 0–1. getVertexCorners rescales these coordinates to -1..1.
 */
package com.cydelor.render.param;

import android.text.TextUtils;

import java.util.Arrays;

public class ParamMuscle extends EffectParam {

    public String resPath;

    public float alpha = 1.0f;

    /**
     * 四个点的位置
     */
    public float[] corners = new float[]{0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f};

    /**
     * Reused output buffer. getVertexCorners overwrites and returns this same array on each call,
     * so an earlier result changes on the next call.
     */
    private float[] vertexCorners = new float[]{0, 0, 0, 0, 0, 0, 0, 0};

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(resPath);
    }

    /**
     * 获取四个点的偏移量
     * 这里转换成了[-1,1]的范围
     */

    public float[] getVertexCorners() {
        if (corners != null && corners.length == 8) {
            for (int i = 0; i < 8; i++) {
                // Maps 0 to -1, 0.5 to 0 and 1 to 1.
                vertexCorners[i] = 2 * corners[i] - 1;
            }
        } else {
            // A null or wrong-length corners array yields all zeros, the same result as corners
            // that are all 0.5.
            for (int i = 0; i < 8; i++) {
                vertexCorners[i] = 0;
            }
        }

        return vertexCorners;
    }

    @Override
    public String toString() {
        return "ParamMuscle{" +
                "resPath='" + resPath + '\'' +
                ", alpha=" + alpha +
                ", corners=" + Arrays.toString(corners) +
                ", vertexCorner=" + Arrays.toString(vertexCorners) +
                '}';
    }
}
