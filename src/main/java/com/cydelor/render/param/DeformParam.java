package com.cydelor.render.param;

import android.graphics.PointF;

/** A deform brush: mode, count, radius and where it acts. */
public class DeformParam extends EffectParam {
    public int count;
    public float radius;
    public PointF point = new PointF();

    @Override
    public boolean isEmpty() {
        // Follows enabled only; count, radius and point do not matter.
        return !enabled;
    }
}
