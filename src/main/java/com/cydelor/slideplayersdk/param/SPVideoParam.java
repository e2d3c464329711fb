package com.cydelor.slideplayersdk.param;

import android.graphics.RectF;
import android.text.TextUtils;

/**
 * A user video in a layer slot. Engines key their custom players by layerId and resId only.
 */
public class SPVideoParam extends SPResParam {

    @Override
    public int getResType() {
        return 2;
    }

    public SPVideoParam copy() {
        SPVideoParam p = new SPVideoParam();
        p.layerId = layerId;
        p.resId = resId;
        p.path = path;
        p.thumbPath = thumbPath;
        // The RectF is copied so that changing one param's crop does not change the other's.
        p.cropArea = cropArea == null ? null : new RectF(cropArea);
        p.resStart = resStart;
        p.resDuration = resDuration;
        return p;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SPVideoParam)) {
            return false;
        }
        SPVideoParam other = (SPVideoParam) o;
        // Path, crop and timing are ignored. Two params for the same slot and resource are equal
        // even with different trims.
        return layerId == other.layerId && TextUtils.equals(resId, other.resId);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so hash-based lookups stay consistent with it.
        return 31 * layerId + (resId == null ? 0 : resId.hashCode());
    }
}
