/*
 * Small float helpers for converting between scaled and unscaled coordinates around an anchor.
 * Each is one expression with no range checks, so a zero height, denominator or scale gives
 * infinity or NaN.
 */
package com.cydelor.editor.crop.math;

import android.graphics.Rect;

public class Interpolation {
    public static float inverseLerp(float x1, float y1, float x2, float y2) {
        // For example, inverseLerp(0, 0, 10, 5) is 10 / 5 = 2.
        return (x2 - x1) / (y2 - y1);
    }

    public static float aspectRatio(Rect rect) {
        return ((float) rect.width()) / ((float) rect.height());
    }

    public static float scaleAndOffset(float src, float offset, float pos, float scale) {
        // For example, scaleAndOffset(10, 5, 30, 2) is (30 - 10) / 2 + 5 = 15.
        return ((pos - src) / scale) + offset;
    }

    public static float scaleDown(float offset, float scaleFrom, float scaleTo) {
        return (scaleFrom - offset) / scaleTo;
    }

    public static float offsetFrom(float anchor, float position, float scaleFrom, float scaleTo) {
        return position - (scaleTo * (scaleFrom - anchor));
    }

    public static float lerp(float start, float from, float to, float fraction) {
        return start + (fraction * (to - from));
    }

    public static float inverseScale(float anchor, float position, float offset, float scale) {
        return offset - ((position - anchor) / scale);
    }

    public static float scaleDelta(float dpi, float delta, float scale) {
        return scale * (delta - dpi);
    }
}
