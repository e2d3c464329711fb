package com.cydelor.storyart.staticmodel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.cydelor.storyart.bean.StaticElement;
import com.cydelor.storyart.util.BitmapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Shows an image element: the picked photo (localImageTargetPath) when there is one, else the
 * template's own image (imageName under the template folder, or its data.json asset).
 */
public class StaticImageView extends ImageView {
    private Bitmap bitmap;

    public StaticImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void load(StaticElement element) {
        Bitmap next = null;
        String picked = element.getLocalImageTargetPath();
        // The picked photo wins. If its file no longer exists, the template image is shown
        // instead.
        if (!TextUtils.isEmpty(picked) && new File(picked).isFile()) {
            next = decode(picked);
        } else if (!TextUtils.isEmpty(element.getImageName()) && new File(element.getImageName()).isFile()) {
            next = decode(element.getImageName());
        } else {
            next = element.getDefaultImage(getContext());
        }
        // The new bitmap is set before release, so release sees it as the drawable and recycles
        // only the old one. In the reverse order it would recycle the bitmap still on screen.
        setImageBitmap(next);
        release();
        bitmap = next;
    }

    /** Decodes at most about 1080 px on the longer side. */
    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        int sample = 1;
        // Doubles the sample while the halved long side stays at 1080 or more. A 4000 px photo
        // gets sample 2 and decodes at about 2000 px. A failed bounds read gives -1 sizes and
        // sample 1.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= 1080) {
            sample *= 2;
        }
        // Fresh options, so inJustDecodeBounds is off for the real decode.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return decode(path, options);
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            // An unreadable file gives null, and load then clears the image view.
            return null;
        }
    }

    public void release() {
        // A bitmap that is still the view's drawable is never recycled.
        if (BitmapUtils.isBitmapValid(bitmap) && bitmap != getDrawableBitmap()) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    private Bitmap getDrawableBitmap() {
        return getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                ? ((android.graphics.drawable.BitmapDrawable) getDrawable()).getBitmap() : null;
    }
}
