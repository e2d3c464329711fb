/*
 * Decodes images from files, byte arrays, streams and content URIs at a reduced size, and also
 * rotates, scales, compresses and saves bitmaps. Each sampled decode runs in two passes: a
 * bounds-only decode (inJustDecodeBounds) reads the size, then the real decode runs with a sample
 * size derived from that size and the request. Decoded results are converted to ARGB_8888 by
 * copying and recycling the original. The file, URI and byte-array paths also turn the image by
 * the rotation ExifUtils reports. Several helpers recycle the bitmap passed in, so callers must
 * use only the returned one.
 */
package com.cydelor.common.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import com.cydelor.common.utils.ExifUtils;
import com.cydelor.common.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    public BitmapUtils() {
    }

    /**
     * Encodes at quality 100 into memory and returns the bytes, or null if encoding throws.
     */
    public static byte[] compressToBytes(Bitmap bitmap, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = null;

        try {
            out = new ByteArrayOutputStream();
            bitmap.compress(format, 100, out);
            byte[] bytes = out.toByteArray();
            out.close();
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fits the bitmap inside maxWidth × maxHeight, either as given or with the box turned 90°, and
     * takes whichever allows the larger scale. It only ever shrinks. For 4000×3000 into 1000×2000,
     * upright gives min(0.25, 0.667) = 0.25 and turned gives min(0.5, 0.333) = 0.333, so 0.333
     * yields about 1333×1000. The input is recycled when a scaled copy is made.
     */
    private static Bitmap scaleToFitBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap != null) {
            float scale1 = (float) maxWidth / (float) bitmap.getWidth();
            float scale2 = (float) maxHeight / (float) bitmap.getHeight();
            float scale3 = (float) maxHeight / (float) bitmap.getWidth();
            float scale4 = (float) maxWidth / (float) bitmap.getHeight();
            float chosenScale = Math.max(Math.min(scale1, scale2), Math.min(scale3, scale4));
            if (chosenScale < 1.0F) {
                Matrix matrix = new Matrix();
                matrix.setScale(chosenScale, chosenScale);
                Bitmap scaledBitmap = transformBitmap(bitmap, matrix);
                bitmap.recycle();
                bitmap = scaledBitmap;
            }
        }

        return bitmap;
    }

    /**
     * Filtering is on, so the scaled pixels are interpolated rather than picked.
     */
    private static Bitmap transformBitmap(Bitmap bitmap, Matrix matrix) {
        Bitmap transformedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return transformedBitmap;
    }

    /**
     * Shrinks to fit width × height while keeping the aspect ratio, but never enlarges: if the
     * target is at least the source size on both axes, w and h stay as they are. For 800×600 into
     * 400×400, setRectToRect picks scale min(0.5, 0.667) = 0.5 and mapRect gives 400×300. Unlike
     * the private helpers, this does not recycle the input.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (width < w || height < h) {
            RectF srcRectF = new RectF(0.0F, 0.0F, (float) w, (float) h);
            RectF dstRectF = new RectF(0.0F, 0.0F, (float) width, (float) height);
            Matrix matrix = new Matrix();
            matrix.setRectToRect(srcRectF, dstRectF, Matrix.ScaleToFit.CENTER);
            matrix.mapRect(dstRectF, srcRectF);
            w = (int) dstRectF.width();
            h = (int) dstRectF.height();
        }

        // Filtering is off, so this scale picks the nearest pixels.
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, w, h, false);
        return newBitmap;
    }

    /**
     * Opens the URI twice, once for the bounds pass and once for the real decode, since the first
     * stream is consumed by then. A missing file or an OutOfMemoryError is logged and yields null.
     * If the bounds pass fails, the rectangle stays 0×0 and calcInSampleSize returns 1.
     */
    private static Bitmap decodeUri(Uri uri, Context context, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        InputStream input = null;

        try {
            Rect bounds = getUriBounds(uri, context);
            int origWidth = bounds.width();
            int origHeight = bounds.height();
            int fixWidth = reqWidth;
            int fixHeight = reqHeight;
            int sampleSize = calcInSampleSize(origWidth * origHeight, fixWidth * fixHeight);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            input = context.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(input, (Rect) null, options);
        } catch (FileNotFoundException e) {
            LogUtils.e("BitmapUtils", "FileNotFoundException: " + uri);
        } catch (OutOfMemoryError e) {
            LogUtils.e("BitmapUtils", "OutOfMemoryError: " + uri);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                    ;
                }
            }

        }

        if (bitmap != null && bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap bitmap_temp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            bitmap.recycle();
            bitmap = bitmap_temp;
        }

        return bitmap;
    }

    /**
     * Buffers the whole stream in memory. The stream is not closed here, so the caller keeps
     * ownership of it.
     */
    private static Bitmap decodeStreamSampled(InputStream inputStream, int reqWidth, int reqHeight) {
        byte[] data = readStreamBytes(inputStream);
        Rect bounds = getByteArrayBounds(data);
        int origWidth = bounds.width();
        int origHeight = bounds.height();
        int fixWidth = reqWidth;
        int fixHeight = reqHeight;
        // Takes integer ratios for both orientations and keeps the smaller. For 4000×3000 to
        // 1000×2000, upright gives max(4, 1) = 4 and turned gives max(2, 3) = 3, so 3. A request
        // of 0 in either size throws ArithmeticException.
        int sampleSize = Math.min(Math.max(origWidth / fixWidth, origHeight / fixHeight), Math.max(origWidth / fixHeight, origHeight / fixWidth));
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // An image smaller than the request yields 0 above; clamping to 1 keeps full resolution.
        opts.inSampleSize = Math.max(sampleSize, 1);
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // The stream was read once into data, so the bounds pass and this decode share the bytes.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        if (bitmap != null && bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap bitmap_temp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            bitmap.recycle();
            bitmap = bitmap_temp;
        }

        // Sampling only shrinks by whole factors, so this final pass brings the result within the
        // requested box.
        bitmap = scaleToFitBitmap(bitmap, fixWidth, fixHeight);
        return bitmap;
    }

    public static Bitmap decodeFile(String filepath) {
        return decodeFileWithOptions(filepath, (BitmapFactory.Options) null);
    }

    /**
     * Budgets by total pixel count rather than per axis and does no final exact scaling, so the
     * result can still exceed reqWidth or reqHeight.
     */
    public static Bitmap decodeFileSampled(String filepath, int reqWidth, int reqHeight) {
        Rect bounds = getFileBounds(filepath);
        int origWidth = bounds.width();
        int origHeight = bounds.height();
        int fixWidth = reqWidth;
        int fixHeight = reqHeight;
        int sampleSize = calcInSampleSize(origWidth * origHeight, fixWidth * fixHeight);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);
        if (bitmap != null && bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap bitmap_temp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            bitmap.recycle();
            bitmap = bitmap_temp;
        }

        return bitmap;
    }

    /**
     * A null options object means a plain full-size decode.
     */
    public static Bitmap decodeFileWithOptions(String filepath, BitmapFactory.Options options) {
        Bitmap bitmap;
        if (options == null) {
            bitmap = BitmapFactory.decodeFile(filepath);
        } else {
            bitmap = BitmapFactory.decodeFile(filepath, options);
        }

        if (bitmap != null && bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap bitmap_temp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            bitmap.recycle();
            bitmap = bitmap_temp;
        }

        return bitmap;
    }

    private static Bitmap decodeByteArraySampled(byte[] byte_array, int reqWidth, int reqHeight) {
        Rect bounds = getByteArrayBounds(byte_array);
        int origWidth = bounds.width();
        int origHeight = bounds.height();
        int fixWidth = reqWidth;
        int fixHeight = reqHeight;
        int sampleSize = calcInSampleSize(origWidth * origHeight, fixWidth * fixHeight);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sampleSize;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeByteArray(byte_array, 0, byte_array.length, opts);
        if (bitmap != null && bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap bitmap_temp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            bitmap.recycle();
            bitmap = bitmap_temp;
        }

        return bitmap;
    }

    /**
     * A null uri returns null before any I/O. The rotation is read from the same uri after
     * decoding and is applied only to a non-null result.
     */
    public static Bitmap decodeUriRotated(Uri uri, Context context, int reqWidth, int reqHeight) {
        if (uri == null) {
            return null;
        } else {
            Bitmap bitmap = decodeUri(uri, context, reqWidth, reqHeight);
            if (bitmap != null) {
                int rotation = ExifUtils.getRotation(uri, context);
                bitmap = rotateBitmap(bitmap, rotation);
            }

            // Checked again after rotation because rotateBitmap can return a new bitmap.
            if (bitmap != null && bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                Bitmap bitmap_temp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                bitmap.recycle();
                bitmap = bitmap_temp;
            }

            return bitmap;
        }
    }

    /**
     * No EXIF rotation is applied on this path, unlike the file, URI and byte-array decoders.
     */
    public static Bitmap decodeStream(InputStream inputStream, int reqWidth, int reqHeight) {
        Bitmap bitmap = decodeStreamSampled(inputStream, reqWidth, reqHeight);
        if (bitmap != null && bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap bitmap_temp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            bitmap.recycle();
            bitmap = bitmap_temp;
        }

        return bitmap;
    }

    public static Bitmap decodeFileRotated(String path, int reqWidth, int reqHeight) {
        Bitmap bitmap = decodeFileSampled(path, reqWidth, reqHeight);
        if (bitmap != null) {
            int rotation = ExifUtils.getRotation(path);
            bitmap = rotateBitmap(bitmap, rotation);
        }

        if (bitmap != null && bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap bitmap_temp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            bitmap.recycle();
            bitmap = bitmap_temp;
        }

        return bitmap;
    }

    /**
     * Both the sampled decode and the EXIF lookup read the same array.
     */
    public static Bitmap decodeByteArray(byte[] byte_array, int reqWidth, int reqHeight) {
        Bitmap bitmap = decodeByteArraySampled(byte_array, reqWidth, reqHeight);
        if (bitmap != null) {
            int rotation = ExifUtils.getRotation(byte_array);
            bitmap = rotateBitmap(bitmap, rotation);
        }

        if (bitmap != null && bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap bitmap_temp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            bitmap.recycle();
            bitmap = bitmap_temp;
        }

        return bitmap;
    }

    /**
     * A missing URI leaves the rectangle at 0×0; otherwise it takes the size the bounds-only
     * decode reported.
     */
    private static Rect getUriBounds(Uri uri, Context context) {
        InputStream input = null;
        Rect rect = new Rect();

        try {
            input = context.getContentResolver().openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, (Rect) null, options);
            rect.right = options.outWidth;
            rect.bottom = options.outHeight;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                    ;
                }
            }

        }

        return rect;
    }

    /**
     * Reads in 8 KB chunks until read returns -1. An IOException ends the loop, and the bytes
     * gathered so far are returned.
     */
    private static byte[] readStreamBytes(InputStream inputStream) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            int n;
            while ((n = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    /**
     * Consumes the stream, so a full decode afterwards needs a fresh stream or buffered bytes.
     */
    private static Rect getStreamBounds(InputStream inputStream) {
        Rect rect = new Rect();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, (Rect) null, options);
        rect.right = options.outWidth;
        rect.bottom = options.outHeight;
        return rect;
    }

    /**
     * Allocates no pixels; only outWidth and outHeight are filled, giving a rectangle from (0,0)
     * to that size.
     */
    public static Rect getFileBounds(String filepath) {
        Rect rect = new Rect();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, options);
        rect.right = options.outWidth;
        rect.bottom = options.outHeight;
        return rect;
    }

    public static Rect getByteArrayBounds(byte[] byte_array) {
        Rect rect = new Rect();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(byte_array, 0, byte_array.length, opts);
        rect.right = opts.outWidth;
        rect.bottom = opts.outHeight;
        return rect;
    }

    /**
     * Finds the smallest n with origPixels / n / n ≤ fixPixels. For 12,000,000 source pixels
     * against 1,000,000: n = 2 gives 3,000,000, n = 3 gives 1,333,333 and n = 4 gives 750,000, so
     * the result is 4. A source at or under the target returns 1.
     */
    private static int calcInSampleSize(int origPixels, int fixPixels) {
        int inSampleSize = 1;

        for (int pixels = origPixels; pixels > fixPixels; pixels = origPixels / inSampleSize / inSampleSize) {
            ++inSampleSize;
        }

        return inSampleSize;
    }

    /**
     * Turns the bitmap about its centre by rotation degrees, and createBitmap sizes the output to
     * hold the turned image. A zero rotation or a null bitmap returns the input unchanged. On
     * OutOfMemoryError the unrotated input is returned.
     */
    public static Bitmap rotateBitmap(Bitmap b, int rotation) {
        if (rotation != 0 && b != null) {
            Matrix m = new Matrix();
            m.setRotate((float) rotation, (float) b.getWidth() / 2.0F, (float) b.getHeight() / 2.0F);

            try {
                Bitmap bitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
                // Recycles only when a new bitmap came back, so the returned object is never one
                // this method recycled.
                if (b != bitmap) {
                    b.recycle();
                    b = bitmap;
                }
            } catch (OutOfMemoryError ignored) {
                ;
            }
        }

        return b;
    }

    /**
     * Writes JPEG at quality 90, replacing any existing file. Returns false if the file cannot be
     * opened or a write fails.
     */
    public static boolean saveJpeg(Bitmap bitmap, String file_path) {
        File file = new File(file_path);

        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }
}
