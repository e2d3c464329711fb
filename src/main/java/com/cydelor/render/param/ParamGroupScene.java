/*
 * Parameters for a scene group resource. It is empty when resPath is null or empty, whatever the
 * preview, group-update, index or version fields hold.
 */
package com.cydelor.render.param;

import android.text.TextUtils;

public class ParamGroupScene extends EffectParam {

    public String resPath;
    public boolean isPreview = false;
    public boolean isGroupUpdate = false;
    public int[][] groupIndexes = null;
    public Long version = null;

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(resPath);
    }

    @Override
    public String toString() {
        return "ParamGroupScene{" +
                "isResUpdate=" + isResUpdate +
                ", resPath='" + resPath + '\'' +
                '}';
    }
}
