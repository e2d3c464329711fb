/*
 * Bitmap transforms for the editor: a RenderScript blur on a downscaled copy, a centered 9:16
 * crop, an alpha override inside a rectangle, and extraction of a single video frame. The crop and
 * the alpha override each build their result from a copied pixel array. blurBitmap recycles its
 * own intermediate scaled copy once the blur has been copied out.
 */
package com.cydelor.storyart.m;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BitmapHelper {
    /**
     * Copies pixel by pixel into a fresh ARGB_8888 bitmap, so the result is a separate object in a
     * fixed config whatever Bitmap.createBitmap handed back.
     */
    private static Bitmap copyBitmap(Bitmap source) {
        int[] pixels = new int[source.getWidth() * source.getHeight()];
        source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        output.setPixels(pixels, 0, output.getWidth(), 0, 0, output.getWidth(), output.getHeight());
        return output;
    }

    /**
     * scaleBitmap shrinks the image before blurring and the result keeps that smaller size, so a
     * 1080x1920 input at 0.25 is blurred and returned as 270x480. blur is the ScriptIntrinsicBlur
     * radius, which that API accepts only above 0 and up to 25.
     */
    public static Bitmap blurBitmap(Context context, Bitmap input, float blur, float scaleBitmap) {
        Bitmap outputBitmap;
        // The intrinsic is created for U8_4 elements, which matches ARGB_8888 pixels, so other
        // configs are copied first.
        Bitmap origin = input.getConfig() == Bitmap.Config.ARGB_8888 ? input : input.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap bitmap1 = Bitmap.createScaledBitmap(origin, Math.round(origin.getWidth() * scaleBitmap),
                Math.round(origin.getHeight() * scaleBitmap), false);
        outputBitmap = Bitmap.createBitmap(bitmap1);

        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, bitmap1);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        theIntrinsic.setRadius(blur);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);

        rs.destroy();

        // Skips recycling when the scaled bitmap is the caller's own input, so the caller's bitmap
        // stays usable.
        if (bitmap1 != null && !bitmap1.isRecycled() && bitmap1 != input) {
            bitmap1.recycle();
        }

        return outputBitmap;
    }

    /**
     * 居中裁剪为 9:16 图片
     *
     * @param source 图片
     * @return 9:16 图片
     */
    public static Bitmap cropTo916(Bitmap source) {
        if (source == null) {
            return null;
        }

        int sw = source.getWidth();
        int sh = source.getHeight();
        // An image wider than 9:16 loses equal columns on both sides; otherwise it loses equal
        // rows at top and bottom. For example, 1080x1080 keeps a 607 px wide strip starting at x =
        // 236, and 1080x2400 keeps 1080x1920 starting at y = 240.
        float ratio = (float) sw / sh;
        if (ratio > 9f / 16) {
            int targetWidth = (int) (sh * (9f / 16));
            return copyBitmap(Bitmap.createBitmap(source,  (sw - targetWidth) / 2, 0, targetWidth, sh));
        } else {
            int targetHeight = (int) (sw / (9f / 16));
            return copyBitmap(Bitmap.createBitmap(source, 0, (sh - targetHeight) / 2, sw, targetHeight));
        }
    }

    public static Bitmap applyAlphaInRect(Bitmap bitmap2, int blurPercent, RectF rectF) {
        // set the alpha of the pixels inside the rect
        int[] pixels = new int[bitmap2.getWidth() * bitmap2.getHeight()];
        bitmap2.getPixels(pixels, 0, bitmap2.getWidth(), 0, 0, bitmap2.getWidth(), bitmap2.getHeight());

        int nPixelColor;
        // rectF is in fractions of the bitmap size, and only pixels strictly inside the scaled
        // bounds change. With width 100 and left/right 0.1/0.5, columns 11 through 49 are
        // rewritten. blurPercent 50 gives alpha 127, and the RGB bits are kept.
        int nAlpha = blurPercent * 255 / 100;
        int left = (int) (bitmap2.getWidth() * rectF.left);
        int top = (int) (bitmap2.getHeight() * rectF.top);
        int right = (int) (bitmap2.getWidth() * rectF.right);
        int bottom = (int) (bitmap2.getHeight() * rectF.bottom);
        for (int n = 0, pixelsCount = pixels.length; n < pixelsCount; n++) {
            if (n % bitmap2.getWidth() > left && n % bitmap2.getWidth() < right
                    && n / bitmap2.getWidth() > top && n / bitmap2.getWidth() < bottom) {
                nPixelColor = pixels[n];
                pixels[n] = nAlpha << 24 | (nPixelColor & 0x00FFFFFF);
            }
        }
        // ARGB_4444 keeps only 4 bits per channel, so the alpha and colors written above are
        // stored at reduced precision.
        return Bitmap.createBitmap(pixels, bitmap2.getWidth(), bitmap2.getHeight(), Bitmap.Config.ARGB_4444);
    }

    /**
     * 获取视频缩略图
     *
     * @param filePath  视频文件
     * @param frameTime 帧时间 - 单位ms
     * @return 这一帧的位图，null则为失败
     */
    public static Bitmap extractVideoFrame(String filePath, final long frameTime) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            // frameTime is in milliseconds and getFrameAtTime takes microseconds, hence the factor
            // of 1000.
            return retriever.getFrameAtTime(frameTime * 1000);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
