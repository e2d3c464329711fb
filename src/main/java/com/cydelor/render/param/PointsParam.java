package com.cydelor.render.param;

import java.util.ArrayList;
import java.util.List;

/** Points the effect is drawn at, four values each. */
public class PointsParam extends EffectParam {
    public List<float[]> points = new ArrayList<>();

    @Override
    public boolean isEmpty() {
        // A null list counts as empty as well. Entries hold four values each, but their length is
        // not checked here.
        return points == null || points.isEmpty();
    }
}
