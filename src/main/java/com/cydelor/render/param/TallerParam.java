package com.cydelor.render.param;

import java.util.ArrayList;
import java.util.List;

/** Stretch bands, three values each. */
public class TallerParam extends EffectParam {
    public List<float[]> points = new ArrayList<>();

    @Override
    public boolean isEmpty() {
        // Three floats per band; a null list counts as empty as well.
        return points == null || points.isEmpty();
    }
}
