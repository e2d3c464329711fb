package c.b.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;

import filter.base.template.BaseTemplate;

/**
 * An asset template folder that also decodes its images: by full path, or by name in the folder
 * scaled from the xhdpi art to the screen density.
 */
public class c_2 extends BaseTemplate {

    public c_2(Context context, String root) {
        super(context, root);
    }

    /**
     * Returns null when the file cannot be opened. The stream is closed whether or not decoding
     * succeeds, and a failed close is ignored.
     */
    public Bitmap createBitmap(String fullPath) {
        InputStream in = openFileInputStream(fullPath);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    public Bitmap createBitmapScaledByDPI(String nameInRoot) {
        // The name is taken relative to the template root, joined with a slash.
        InputStream in = openFileInputStream(mRoot + "/" + nameInRoot);
        if (in == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding from xhdpi (320 dpi) to the screen density scales the image. For example, 100
        // px wide art becomes 150 px on a 480 dpi screen.
        options.inDensity = DisplayMetrics.DENSITY_XHIGH;
        options.inTargetDensity = mContext.getResources().getDisplayMetrics().densityDpi;
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    public StateListDrawable getStateListThumbnail() {
        StateListDrawable sld = new StateListDrawable();
        // The empty state set matches every state, so the same thumbnail shows in all of them.
        sld.addState(new int[]{}, new BitmapDrawable(mContext.getResources(), createBitmapScaledByDPI("thumb.png")));
        return sld;
    }
}
