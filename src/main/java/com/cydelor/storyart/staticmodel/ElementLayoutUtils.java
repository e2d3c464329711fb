package com.cydelor.storyart.staticmodel;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.cydelor.storyart.bean.StaticConstraint;
import com.cydelor.storyart.bean.StaticConstraintDetail;
import com.cydelor.storyart.bean.StaticElement;

/**
 * Places an element inside a canvas of w x h pixels from its constraints. Each constraint is
 * percentage x the canvas side plus constant in template units (TextConstants.DEFAULT_WIDTH wide);
 * left/top are offsets from the start edge, right/bottom from the end edge, width/height sizes,
 * centerX/centerY the centre. A missing side spans the canvas.
 */
public class ElementLayoutUtils {

    public static void applyLayout(StaticElement element, FrameLayout.LayoutParams lp, int w, int h) {
        // Converts template units to pixels. A canvas half DEFAULT_WIDTH wide gives ratio 0.5, so
        // a constant of 40 becomes 20 px.
        float ratio = w * 1.0f / TextConstants.DEFAULT_WIDTH;
        StaticConstraint c = element.getConstraints();
        // With no constraints at all, the element fills the canvas.
        float[] x = {0, w};
        float[] y = {0, h};
        if (c != null) {
            x = span(c.getLeft(), c.getRight(), c.getWidth(), c.getCenterX(), w, ratio);
            y = span(c.getTop(), c.getBottom(), c.getHeight(), c.getCenterY(), h, ratio);
        }
        // Top-left gravity, so the margins below are offsets from the canvas corner.
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.leftMargin = Math.round(x[0]);
        lp.topMargin = Math.round(y[0]);
        // Kept at least 1 px, because 0 and negative sizes mean MATCH_PARENT (-1) or WRAP_CONTENT
        // (-2) to LayoutParams. A collapsed or inverted span would otherwise be read as one of
        // those.
        lp.width = Math.max(1, Math.round(x[1] - x[0]));
        lp.height = Math.max(1, Math.round(y[1] - y[0]));
    }

    private static float value(StaticConstraintDetail d, int side, float ratio) {
        // Percentage 0.1 and constant 20 on a 1000 px side with ratio 0.5 give 100 + 10 = 110 px.
        return d.getPercentage() * side + d.getConstant() * ratio;
    }

    private static float[] span(StaticConstraintDetail start, StaticConstraintDetail end, StaticConstraintDetail size,
                                StaticConstraintDetail center, int side, float ratio) {
        float from = start != null ? value(start, side, ratio) : 0;
        // The end edge is measured inward: an end value of 110 on a 1000 px side gives to = 890.
        float to = end != null ? side - value(end, side, ratio) : side;
        // A size overrides the opposite edge. Priority is start, then end, then center, else
        // centred on the canvas. Center is used only together with a size.
        if (size != null) {
            float length = value(size, side, ratio);
            if (start != null) {
                to = from + length;
            } else if (end != null) {
                from = to - length;
            } else if (center != null) {
                from = value(center, side, ratio) - length / 2;
                to = from + length;
            } else {
                from = (side - length) / 2;
                to = from + length;
            }
        }
        return new float[]{from, to};
    }
}
