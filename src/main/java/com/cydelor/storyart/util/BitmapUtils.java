/*
 * Bitmap helpers for loading, scaling, compositing and saving images. The two file loaders open
 * the path through FileUtils with the AppConfig context, apply the EXIF rotation and return
 * ARGB_8888 pixels, or null on any failure. Scaling is done by center-cropping, stretching or
 * uniform fitting. resizeBitmap, overlayBitmap, saveJpeg, saveJpegToDir and savePngToDir recycle a
 * bitmap passed to them, so callers must not reuse it afterwards. The save methods write JPEG or
 * PNG and return the absolute path, or null when the bitmap is null or compression fails.
 */
package com.cydelor.storyart.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import com.cydelor.common.utils.ExifUtils;
import com.cydelor.mediabridgelib.util.ScreenSizeUtil;
import com.cydelor.storyart.config.AppConfig;
import com.cydelor.storyart.common.media.FileUtils;
import com.cydelor.storyart.common.media.IoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Center-crops the source to the target's aspect ratio and draws that region into a new width
     * x height ARGB_8888 bitmap, leaving the input untouched. Mapping the target rectangle into
     * the original with ScaleToFit.CENTER gives the largest centered region of that ratio. For a
     * 1000x500 source and a 100x100 target the scale is min(10, 5) = 5, giving a 500x500 region
     * from left 250 to 750. Returns null if allocating the target runs out of memory.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();

        // 目标比例在原图中居中对应的区域
        RectF srcRect = new RectF(0, 0, width, height);

        // When the sizes already match, the rectangle stays the full image and the draw is a plain
        // copy.
        if (originalWidth != width || originalHeight != height) {
            Matrix matrix = new Matrix();
            matrix.setRectToRect(srcRect, new RectF(0, 0, originalWidth, originalHeight), Matrix.ScaleToFit.CENTER);
            matrix.mapRect(srcRect);
        }
        Bitmap target = null;

        try {
            target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
        }

        if (target == null) {
            return null;
        }

        Canvas canvas = new Canvas(target);
        // Enables anti-aliasing and bilinear filtering for the resampling draw.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(bitmap, new Rect((int) srcRect.left, (int) srcRect.top, (int) srcRect.right, (int) srcRect.bottom), new Rect(0, 0, width, height), null);
        return target;
    }
    /**
     * Decodes with inDensity 480 and a target density derived from the screen, so the image
     * shrinks on screens with density below 3 and keeps its size at 3 or above. At density 2 the
     * target is 480 * 2/3 = 320, so a 1200x900 file decodes to 800x600. The result is rotated by
     * the file's EXIF angle and converted to ARGB_8888 if the decoder chose another config. Any
     * exception yields null, and the stream is closed in every case.
     */
    public static Bitmap loadBitmapWithDensity(final String filepath, Bitmap.Config config) {
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            inputStream = FileUtils.openInputStream( AppConfig.getInstance().context, filepath);
            if (inputStream != null) {
                float density = Resources.getSystem().getDisplayMetrics().density;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                options.inDensity = 480;
                options.inPreferredConfig = config;
                options.inTargetDensity = (int) (options.inDensity * ((density >= 3) ? 1 : (density / 3)));
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                if (bitmap != null) {
                    bitmap = com.cydelor.common.utils.bitmap.BitmapUtils.rotateBitmap(bitmap, ExifUtils.getRotation(filepath));
                }
                if (bitmap != null && bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                    // The copy is mutable; the original is recycled so only one pixel buffer stays
                    // alive.
                    Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    bitmap.recycle();
                    bitmap = copy;
                }
            }
            System.gc();
        } catch (Exception ex) {
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
        return bitmap;
    }

    /**
     * Same steps as loadBitmapWithDensity but with no density scaling, so the pixels keep the
     * file's dimensions before the EXIF rotation.
     */
    public static Bitmap loadBitmap(final String filepath, Bitmap.Config config) {
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            inputStream = FileUtils.openInputStream(AppConfig.getInstance().context, filepath);
            if (inputStream != null) {
                float density = Resources.getSystem().getDisplayMetrics().density;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                options.inPreferredConfig = config;
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                if (bitmap != null) {
                    bitmap = com.cydelor.common.utils.bitmap.BitmapUtils.rotateBitmap(bitmap, ExifUtils.getRotation(filepath));
                }
                if (bitmap != null && bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                    Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    bitmap.recycle();
                    bitmap = copy;
                }
            }
            System.gc();
        } catch (Exception ex) {
        } finally {
            IoUtils.closeQuietly(inputStream);
        }

        return bitmap;
    }

    /**
     * 功能: 调用Android的API来加载Bitmap
     */
    public static Bitmap decodeResource(Resources res, int resId) {
        return BitmapFactory.decodeResource(res, resId);
    }

    /**
     * 获取view所在处的bitmap
     */
    public static Bitmap captureView(View view) {
        // Returns null when the view has a zero or unmeasured size; otherwise renders the view at
        // its measured size onto a transparent ARGB_8888 bitmap.
        Bitmap bitmap = null;
        final int measuredWidth = view.getMeasuredWidth();
        final int measuredHeight = view.getMeasuredHeight();
        if (measuredWidth > 0 && measuredHeight > 0) {
            bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
            if (bitmap == null) {
                return null;
            }
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(0x00000000);
            view.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Decodes a file under the app's assets; an IOException from opening or reading is printed and
     * null is returned.
     */
    public static Bitmap loadAssetBitmap(Context context, String filepath) {
        AssetManager am = context.getResources().getAssets();
        Bitmap back = null;
        try {
            InputStream is = am.open(filepath);
            back = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return back;
    }

    public static Bitmap createTransparentBitmap(Context context, int width, int height) {
        Bitmap back = null;
        // Every pixel is then cleared to alpha 0, so the bitmap starts fully transparent.
        back = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int color = Color.parseColor("#00FFFFFF");
        back.eraseColor(color);
        return back;
    }

    /**
     * A bitmap counts as usable only when it exists and has not been recycled.
     */
    public static boolean isBitmapValid(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }

        return true;
    }

    /**
     * 使用Canvas以原尺寸叠加图片
     *
     * @param backBitmap  后面的图
     * @param frontBitmap 前面的图
     * @return 合成图
     */
    public static Bitmap overlayBitmap(Bitmap backBitmap, Bitmap frontBitmap) {
        // 判断传入的参数是否满足要求
        if (backBitmap == null || backBitmap.isRecycled() || frontBitmap == null || frontBitmap.isRecycled()) {
            Log.e("BitmapUtil", "backBitmap=" + backBitmap + ";frontBitmap=" + frontBitmap);
            return null;
        }
        // Draws straight into backBitmap, which must be mutable; the caller gets the same object
        // back, now changed.
        Canvas canvas = new Canvas(backBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // The front image's target is chosen by comparing the screen's aspect ratio with 9:16,
        // anchored at the top-left. On a 1080x2340 screen the ratio 0.46 is below 0.5625, so the
        // front takes the back's full width and gets height width / 0.5625, e.g. 1920 for a
        // 1080-wide back. On a 1200x1920 screen (0.625) it takes the full height and gets width
        // height * 0.5625.
        float fBackBitmapRatio = (float) ScreenSizeUtil.getScreenWidth() / ScreenSizeUtil.getScreenHeight();
        float fRatio = (9 / 16f);
        Rect frontRect = null;

        if (fBackBitmapRatio > fRatio) {
            // 适配高
            frontRect = new Rect(0, 0, (int) (backBitmap.getHeight() * fRatio), backBitmap.getHeight());
        } else {
            // 适配宽
            frontRect = new Rect(0, 0, backBitmap.getWidth(), (int) (backBitmap.getWidth() / fRatio));
        }

        Rect srcRect = new Rect(0, 0, frontBitmap.getWidth(), frontBitmap.getHeight());

        // The whole front image is stretched into frontRect and then recycled, so frontBitmap is
        // unusable after this call.
        canvas.drawBitmap(frontBitmap, srcRect, frontRect, null);

        if (frontBitmap != null && !frontBitmap.isRecycled()) {
            frontBitmap.recycle();
        }
        return backBitmap;
    }

    /**
     * Skips null and already recycled entries, so the same bitmap may be passed more than once.
     */
    public static void recycleBitmaps(Bitmap... bitmaps) {
        if (bitmaps == null) {
            return;
        }
        for (Bitmap temp : bitmaps) {
            if (temp != null && !temp.isRecycled()) {
                temp.recycle();
            }
        }
    }

    /**
     * Letterboxes the image by scaling it uniformly to fit inside destWidth x destHeight and
     * centering it on a white canvas. For 400x200 into 300x300 the scale is min(0.75, 1.5) = 0.75,
     * giving 300x150 drawn at top 75. Returns null for a null bitmap or a non-positive size; the
     * input is not recycled.
     */
    public static Bitmap fitBitmapCenter(Bitmap bitmap, int destWidth, int destHeight) {
        if (bitmap == null || destWidth <= 0 || destHeight <= 0) {
            return null;
        }
        Bitmap ret = null;
        ret = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
        Bitmap temp = scaleToFitBitmap(bitmap, destWidth, destHeight);
        Canvas canvas = new Canvas(ret);
        canvas.drawColor(Color.WHITE);
        float left = (destWidth - temp.getWidth()) / 2f;
        float top = (destHeight - temp.getHeight()) / 2f;
        canvas.drawBitmap(temp, left, top, new Paint());
        // createBitmap can return the input itself when no scaling is needed, so the identity
        // check keeps the caller's bitmap from being freed.
        if (temp != null && temp != bitmap && !temp.isRecycled()) {
            temp.recycle();
        }
        return ret;
    }

    /**
     * 将bitmap保存成为CompressFormat.JPEG文件格式
     *
     * @return 返回jpg文件路径
     */
    public static String saveJpeg(Bitmap bitmap, String filePath)
            throws IOException {
        // Writes JPEG at quality 80 after creating the parent directory through FileUtils, then
        // recycles the bitmap whatever the outcome. Returns null for a null or recycled bitmap or
        // a failed compression.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        File file = new File(filePath);
        FileUtils.createDirectory(file.getParent());
        BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(file));
        Boolean success = bitmap.compress(CompressFormat.JPEG, 80, fos);
        recycleBitmaps(bitmap);
        fos.flush();
        fos.close();
        return success ? file.getAbsolutePath() : null;
    }

    /**
     * mkdir creates only the last directory level, so the parent of filePath must already exist.
     * The file is filePath joined with fileName by the platform separator, and the bitmap is
     * recycled after compressing.
     */
    public static String saveJpegToDir(Bitmap bitmap, String filePath,
                                       String fileName) throws IOException {
        if (bitmap == null) {
            return null;
        }
        File dir = new File(filePath);
        if (!dir.exists()) {
            dir.mkdir();
        }
        File file = new File(filePath, fileName);
        BufferedOutputStream fos = new BufferedOutputStream(
                new FileOutputStream(file)
        );
        Boolean success = bitmap.compress(CompressFormat.JPEG, 80, fos);
        recycleBitmaps(bitmap);
        fos.flush();
        fos.close();
        return success ? file.getAbsolutePath() : null;
    }
    /**
     * Chooses PNG when the path ends in "png" and JPEG otherwise, both at quality 100, and leaves
     * the bitmap alive so the caller keeps ownership.
     */
    public static String saveBitmap(Bitmap bitmap, String filepath) throws IOException {
        if (bitmap == null)
            return null;
        if (bitmap != null && bitmap.isRecycled())
            return null;
        File file = new File(filepath);
        FileUtils.createDirectory(file.getParent());
        BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(file));
        Boolean success = bitmap.compress(filepath.endsWith("png") ? CompressFormat.PNG : CompressFormat.JPEG, 100, fos);
        fos.flush();
        fos.close();

        return success ? file.getAbsolutePath() : null;
    }

    /**
     * Works like saveJpegToDir except the bitmap is not recycled and the path is built by plain
     * concatenation, so filePath must end with a separator.
     */
    public static String saveJpegNoRecycle(Bitmap bitmap, String filePath, String fileName) throws IOException {
        if (bitmap == null) {
            return null;
        }
        File dir = new File(filePath);
        if (!dir.exists()) {
            dir.mkdir();
        }
        File file = new File(filePath + fileName);
        BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(file));
        Boolean success = bitmap.compress(CompressFormat.JPEG, 80, fos);
        fos.flush();
        fos.close();
        return success ? file.getAbsolutePath() : null;
    }

    /**
     * 将bitmap保存成为CompressFormat.PNG文件格式
     *
     * @return 返回png文件路径
     */
    public static String savePngToDir(Bitmap bitmap, String filePath, String fileName)
            throws IOException {
        // PNG is lossless and ignores the quality value; the bitmap is recycled after compressing.
        if (bitmap == null) {
            return null;
        }
        if (bitmap != null && bitmap.isRecycled()) {
            return null;
        }
        File dir = new File(filePath);
        if (!dir.exists()) {
            dir.mkdir();
        }
        File file = new File(filePath, fileName);
        BufferedOutputStream fos = new BufferedOutputStream(
                new FileOutputStream(file));
        Boolean success = bitmap.compress(CompressFormat.PNG, 80, fos);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        fos.flush();
        fos.close();
        return success ? file.getAbsolutePath() : null;
    }

    /**
     * Stretches to w x h with independent x and y factors, so the aspect ratio can change: 200x100
     * to 100x100 uses 0.5 and 1.0. No filtering is applied, and the original is recycled when a
     * new bitmap is returned.
     */
    public static Bitmap resizeBitmap(Bitmap orgBitmap, int w, int h) {
        if (orgBitmap == null) {
            return null;
        }
        int height = orgBitmap.getHeight();
        int width = orgBitmap.getWidth();
        float ratioX = w / (float) width;
        float ratioY = h / (float) height;

        Matrix matrix = new Matrix();
        matrix.postScale(ratioX, ratioY);

        Bitmap resizeBitmap = Bitmap.createBitmap(orgBitmap, 0, 0, width, height, matrix, false);
        if (resizeBitmap != orgBitmap && !orgBitmap.isRecycled()) {
            orgBitmap.recycle();
        }
        return resizeBitmap;
    }

    /**
     * 传入bitmap,按比例缩放到给定范围内,返回新的bitmap
     */
    public static Bitmap scaleToFitBitmap(Bitmap bitmap, float scaleW, float scaleH) {
        // The smaller ratio wins so the result fits both bounds: 300x600 into 200x200 gives
        // min(0.67, 0.33) = 0.33 and a 100x200 result, drawn with filtering; the input is not
        // recycled.
        float scaleX = scaleW / (float) bitmap.getWidth();
        float scaleY = scaleH / (float) bitmap.getHeight();
        float scale = scaleY > scaleX ? scaleX : scaleY;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
    }
}
