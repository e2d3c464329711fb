/*
 * Provides two bitmap helpers: one recycles every live bitmap in a collection, the other decodes
 * an image file and rotates it to match its EXIF orientation.
 */
package com.cydelor.mvengine.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cydelor.bzmedia.utils.BZLogUtil;
import com.cydelor.common.utils.ExifUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collection;
import java.util.Iterator;

public class BitmapUtils {

  public static void recycleBitmaps(Collection<Bitmap> bitmaps) {
    if (bitmaps == null) {
      return;
    }
    Bitmap temp;
    // Null entries and bitmaps already recycled are skipped; the collection itself is not emptied.
    for (Iterator<Bitmap> iterator = bitmaps.iterator(); iterator.hasNext(); ) {
      temp = iterator.next();
      if (temp != null && !temp.isRecycled()) {
        temp.recycle();
      }
    }
  }

  public static Bitmap loadBitmap(Context context, String imagePath, BitmapFactory.Options options) {
    // Try-with-resources closes the stream on both success and failure.
    try (FileInputStream inputStream = new FileInputStream(new File(imagePath))) {
      Bitmap bitmap =
          BitmapFactory.decodeStream(inputStream, null, options);
      // Rotates by the angle the EXIF data reports for the same file path.
      bitmap =
          com.cydelor.common.utils.bitmap.BitmapUtils.rotateBitmap(
              bitmap, ExifUtils.getRotation(imagePath));
      return bitmap;
    } catch (Exception e) {
      BZLogUtil.e("Blur", e);
      return null;
    }
  }
}
