package com.cydelor.storyart.blur.view.mask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

/**
 * Draws a blur mask: white where the picture stays sharp, fading to clear over the feather.
 * Type 0 is a circle around the centre; any other type a band through the centre at the angle.
 * Centre and radius are fractions of the width; innerRatio is the sharp part of the radius.
 */
public final class MaskBitmapFactory {
    private MaskBitmapFactory() {
    }

    public static Bitmap createMask(Context context, int maskType, float centerX, float centerY,
                                    float radius, float angle, float innerRatio, float feather,
                                    int width, int height) {
        // At least 1×1, because createBitmap rejects a zero size; with a zero width or height the
        // gradients below still draw.
        Bitmap mask = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        float cx = centerX * width;
        float cy = centerY * height;
        // The radius is a fraction of the width even along y, and at least 1 px so the gradient
        // stays valid. For example, 0.3 at 1080 px wide gives 324 px.
        float r = Math.max(1f, radius * width);
        float inner = Math.max(0f, Math.min(1f, innerRatio));
        // For example, inner 0.5 and feather 0.3 give stops 0, 0.5 and 0.8: sharp to half the
        // radius and clear from 0.8 of it. Outer is capped at 1.
        float outer = Math.min(1f, inner + Math.max(0f, feather));
        int[] colors = {Color.WHITE, Color.WHITE, Color.TRANSPARENT};
        // The last stop never falls below inner, so the stops keep ascending.
        float[] stops = {0f, inner, Math.max(inner, outer)};
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (maskType == 0) {
            paint.setShader(new RadialGradient(cx, cy, r, colors, stops, Shader.TileMode.CLAMP));
            // CLAMP keeps everything past the outer stop transparent.
            canvas.drawRect(0, 0, width, height, paint);
        } else {
            // The band runs through the centre, turned by angle degrees.
            canvas.rotate(angle, cx, cy);
            // The gradient spans 2r across the band, mirroring the radial stops. With inner 0.5
            // and outer 0.8 the stops are 0.1, 0.25, 0.75 and 0.9: sharp within ±0.5r and clear
            // beyond ±0.8r.
            paint.setShader(new LinearGradient(cx, cy - r, cx, cy + r,
                    new int[]{Color.TRANSPARENT, Color.WHITE, Color.WHITE, Color.TRANSPARENT},
                    new float[]{(1f - stops[2]) / 2f, (1f - inner) / 2f, (1f + inner) / 2f, (1f + stops[2]) / 2f},
                    Shader.TileMode.CLAMP));
            // The rectangle is oversized, so the rotated canvas still covers every corner of the
            // bitmap.
            canvas.drawRect(-width - height, -width - height, 2 * (width + height), 2 * (width + height), paint);
        }
        return mask;
    }
}
