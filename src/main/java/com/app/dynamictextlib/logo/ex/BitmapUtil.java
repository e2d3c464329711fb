/*
 * Static helpers with no shared state that crop, scale, decode, snapshot, save and recycle Android
 * bitmaps. calculateSrcRect picks which part of a source is read, calculateDstRect picks where it
 * lands, and createScaledBitmap draws between those two rectangles. resizeBitmap uses
 * scaleBitmapNew for a fit that keeps the aspect ratio. scaleBitmap, saveFile and savePNGToFile
 * recycle the bitmap they are given, so the caller must not use it afterwards; the other methods
 * leave their input untouched.
 */
package com.app.dynamictextlib.logo.ex;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

    private static final String TAG = "BitmapUtil";

    private final static float WIDTH_HEIGHT_RATIO = (float) 9 / 16;

    /**
     * For FIT_XY, returns the largest top-left rectangle inside dstW×dstH that keeps the source
     * aspect ratio. For example, 400×200 into 100×100 has ratio 2, which is above 1, so the result
     * is 100×50. Any other scale type returns the whole destination.
     */
    public static Rect calculateDstRect(int srcW, int srcH, int dstW, int dstH, ImageView.ScaleType scaleType) {
        if (scaleType == ImageView.ScaleType.FIT_XY) {
            final float scale = (float) srcW / srcH;
            if (scale > (float) dstW / dstH) {
                return new Rect(0, 0, dstW, (int) (dstW / scale));
            } else {
                return new Rect(0, 0, (int) (scale * dstH), dstH);
            }
        }
        return new Rect(0, 0, dstW, dstH);
    }


    /**
     * For CENTER_CROP, trims the source to the destination's aspect ratio and centers the cut. For
     * example, 400×200 read into 100×100 has ratio 2, which is above 1, so the width shrinks to
     * 200 with x = 100, giving (100,0,300,200). A taller source is trimmed top and bottom instead.
     * Other scale types read the whole source.
     */
    public static Rect calculateSrcRect(int srcW, int srcH, int dstW, int dstH, ImageView.ScaleType scaleType) {
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            float srcRatio = (float) srcW / srcH;
            float dstRatio = (float) dstW / dstH;
            if (srcRatio > dstRatio) {
                final int newSrcW = (int) (srcH * dstRatio);
                final int x = (srcW - newSrcW) / 2;
                return new Rect(x, 0, x + newSrcW, srcH);
            } else {
                final int newSrcH = (int) (srcW / dstRatio);
                final int y = (srcH - newSrcH) / 2;
                return new Rect(0, y, srcW, y + newSrcH);
            }
        }
        return new Rect(0, 0, srcW, srcH);
    }

    /**
     * Cuts the largest centered region of aspect w:h from bitmap and draws it into a new w×h
     * ARGB_8888 bitmap. The input is not recycled. Returns null if allocating the result throws
     * OutOfMemoryError.
     */
    public static Bitmap centerCropBitmap(Bitmap bitmap, int w, int h) {
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        RectF src = new RectF(0, 0, w, h);
        if (bw != w || bh != h) {
            Matrix m = new Matrix();
            // CENTER fits the w×h rectangle inside the bitmap without distortion and centers it.
            // For a 400×200 bitmap and a 100×100 target the factor is min(4, 2) = 2, so src
            // becomes (100,0,300,200); when the sizes already match, src stays (0,0,w,h).
            m.setRectToRect(src, new RectF(0, 0, bw, bh), Matrix.ScaleToFit.CENTER);
            m.mapRect(src);
        }
        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {

        }
        if (result == null) {
            return null;
        }
        Canvas canvas = new Canvas(result);
        Rect to = new Rect(0, 0, w, h);
        Rect from = new Rect((int) src.left, (int) src.top, (int) src.right, (int) src.bottom);
        canvas.drawBitmap(bitmap, from, to, null);
        return result;
    }

    /**
     * Multiplies both sides by one factor and truncates them to whole pixels, so 300×200 at 0.5
     * asks for 150×100. A null scale throws when it is unboxed.
     */
    public static Bitmap createBMScaleBitmap(Bitmap src, Double scale, ImageView.ScaleType scaleType) {
        return createScaledBitmap(src, (int) (src.getWidth() * scale), (int) (src.getHeight() * scale), scaleType);
    }

    /**
     * The output is sized by the destination rectangle, not by dstWidth×dstHeight. So FIT_XY can
     * return a bitmap smaller in one dimension, while other types return exactly the requested
     * size. FILTER_BITMAP_FLAG smooths the resampling, and src is not recycled.
     */
    public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, ImageView.ScaleType scaleType) {
        Rect srcRect = calculateSrcRect(src.getWidth(), src.getHeight(), dstWidth, dstHeight, scaleType);
        Rect dstRect = calculateDstRect(src.getWidth(), src.getHeight(), dstWidth, dstHeight, scaleType);
        Bitmap dst = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dst);
        canvas.drawBitmap(src, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return dst;
    }

    /**
     * Returns null when the file cannot be opened or its bytes do not decode as an image.
     */
    public static Bitmap decodeFile(String filePath) {
        Bitmap bitmap = null;
        try {
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(filePath));
            bitmap = BitmapFactory.decodeStream(bis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static Bitmap decodeResource(Resources res, int id) {
        Bitmap bitmap = BitmapFactory.decodeResource(res, id);
        return bitmap;
    }

    /**
     * Draws the view at its measured size into a new bitmap. Returns null when either measured
     * dimension is not positive, so it only gives a result after the view has been measured.
     */
    public static Bitmap getBitmap(View v) {
        int width = v.getMeasuredWidth();
        int height = v.getMeasuredHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            return null;
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        v.draw(canvas);
        return bitmap;
    }

    /**
     * 从assets读取图片
     */
    public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
        Bitmap image = null;
        AssetManager am = context.getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Fills the new bitmap with white at alpha 0, so every pixel is fully transparent.
     */
    public static Bitmap getTransparentBitmap(Context context, int width, int heigh) {
        Bitmap bitmap = Bitmap.createBitmap(width, heigh, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.parseColor("#00FFFFFF"));
        return bitmap;
    }

    /**
     * 检测bitmap 是否可用
     */
    public static boolean isEnable(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * 回收Bitmap
     */
    public static void recycleBitmap(Bitmap... bitmaps) {
        if (bitmaps == null) {
            return;
        }
        for (Bitmap bm : bitmaps) {
            if (bm != null && !bm.isRecycled()) {
                bm.recycle();
            }
        }
    }

    /**
     * 调整bitmap 为规定尺寸
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int w, int h) {
        if (bitmap == null || w <= 0 || h <= 0) {
            return null;
        }
        Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); // 创建目标尺寸的位图

        Bitmap newBmp = scaleBitmapNew(bitmap, w, h);
        Canvas cv = new Canvas(newb);
        cv.drawColor(Color.WHITE);
        cv.drawBitmap(newBmp, (w - newBmp.getWidth()) / 2.0f, (h - newBmp.getHeight()) / 2.0f, new Paint());
        // The intermediate copy is freed only when it is a new object; if scaling returned the
        // input itself, that bitmap must survive for the caller.
        if (newBmp != null && newBmp != bitmap && !newBmp.isRecycled()) {
            newBmp.recycle();
        }
        return newb;
    }

    /**
     * 保存bitmap为JPEG文件
     *
     * @param bitmap   需要保存的bitmap
     * @param dirPath  路径
     * @param fileName 文件名
     * @throws IOException
     */
    public static String saveFile(Bitmap bitmap, String dirPath,
                                  String fileName) throws IOException {
        if (bitmap == null) {
            return null;
        }
        File path = new File(dirPath);
        if (!path.exists()) {
            // mkdir creates only the last directory level; a missing parent shows up as
            // FileNotFoundException when the stream opens.
            path.mkdir();
        }
        File file = new File(path, fileName);
        BufferedOutputStream bos = new BufferedOutputStream(
                new FileOutputStream(file));
        Boolean result = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        recycleBitmap(bitmap);
        bos.flush();
        bos.close();
        if (result) {
            return file.getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * Same JPEG export as saveFile, but bitmap is left unrecycled. The path is dirPath + fileName
     * as plain text, so dirPath needs its own trailing separator.
     */
    public static String saveFreePuzzleImage(Bitmap bitmap, String dirPath,
                                             String fileName) throws IOException {
        if (bitmap == null) {
            return null;
        }
        File path = new File(dirPath);
        if (!path.exists()) {
            path.mkdir();
        }
        File file = new File(dirPath + fileName);
        BufferedOutputStream bos = new BufferedOutputStream(
                new FileOutputStream(file));
        Boolean result = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        bos.flush();
        bos.close();
        if (result) {
            return file.getAbsolutePath();
        } else {
            return null;
        }
    }


    /**
     * 保存bitmap成png格式
     *
     * @param dirPath  路径
     * @param fileName 文件名
     * @throws IOException
     */
    public static String savePNGToFile(Bitmap bitmap, String dirPath,
                                       String fileName) throws IOException {
        // A recycled bitmap also returns null, since compressing it would throw.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        File path = new File(dirPath);
        if (!path.exists()) {
            path.mkdir();
        }
        File file = new File(path, fileName);
        BufferedOutputStream bos = new BufferedOutputStream(
                new FileOutputStream(file));
        // PNG is lossless, so the quality value of 80 has no effect.
        Boolean result = bitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bos.flush();
        bos.close();
        if (result) {
            return file.getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * Stretches to exactly w x h without keeping the ratio and recycles src. If createBitmap hands
     * back the same object, for example when the scale is 1, src is returned without being recycled.
     */
    public static Bitmap scaleBitmap(Bitmap src, int w, int h) {
        if (src == null) {
            return null;
        }
        int height = src.getHeight();
        int width = src.getWidth();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) w / width);
        float scaleHeight = ((float) h / height);
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap bitmap = Bitmap.createBitmap(src, 0, 0, width, height, matrix, false);
        if (bitmap != src && !src.isRecycled()) {
            src.recycle();
        }
        return bitmap;
    }

    /**
     * Fits bitmap inside width×height without distortion, using the smaller factor; heightScale
     * holds the width factor and widthScale holds the height factor. For example, 400×200 into
     * 100×100 uses 0.25, giving 100×50. The scaling is filtered, and the input is never recycled.
     */
    public static Bitmap scaleBitmapNew(Bitmap bitmap, float width, float height) {
        float heightScale = width / bitmap.getWidth();
        float widthScale = height / bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scale = (widthScale > heightScale) ? heightScale : widthScale;
        matrix.postScale(scale, scale);
        Bitmap bitmapThumbnail = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        return bitmapThumbnail;
    }
}
