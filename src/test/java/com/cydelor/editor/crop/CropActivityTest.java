package com.cydelor.editor.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.cydelor.editor.R;
import com.cydelor.editor.crop.cropwindow.CropOverlayView;
import com.cydelor.editor.crop.math.CropHandleUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/** The crop screen: crop and return the file, refuse a crop below the minimum, ask for a pick. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {

    /**
     * Left half yellow, right half blue; each call overwrites the same source.jpg in the cache
     * dir.
     */
    private static Uri writeImage(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        // After the clip, drawColor fills only the left half.
        canvas.clipRect(0, 0, width / 2, height);
        canvas.drawColor(Color.YELLOW);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "source.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    private static CropOverlayView overlayOf(Activity activity) {
        ViewGroup container = activity.findViewById(R.id.fl_crop_container);
        // This relies on the layout order: the container's first child is the CropImageView, and
        // its child 1 is the overlay.
        return (CropOverlayView) ((CropImageView) container.getChildAt(0)).getChildAt(1);
    }

    /**
     * One move straight to the target, so the grabbed handle jumps there in a single step; the
     * events are 20 ms apart.
     */
    private static void drag(CropOverlayView overlay, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, toY, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** Clicks confirm and lets the crop thread and its posts run until the screen finishes or 5 s pass. */
    private static void confirm(Activity activity) throws InterruptedException {
        activity.findViewById(R.id.btn_crop_sure).performClick();
        // 250 * 20 ms = 5 s at most; it stops early on finish or on a toast, and idles the main
        // looper so the crop thread's posts run.
        for (int i = 0; i < 250 && !activity.isFinishing() && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void cropKeepsTheRatioAndReturnsTheSavedFile() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class)
                .setData(writeImage(800, 600))
                .putExtra("aspectRatioX", 4).putExtra("aspectRatioY", 3)
                .putExtra("minWidth", 100).putExtra("minHeight", 100)
                .putExtra("quality", 90).putExtra("compressFormat", "PNG");
        // visible() lays out the views, so the crop window has a real size before it is read.
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, intent).setup().visible().get();
        // Runs the posted layout work before the window is read.
        shadowOf(Looper.getMainLooper()).idle();
        CropOverlayView overlay = overlayOf(activity);
        RectF window = overlay.getCropWindow();
        // The bottom-right corner is pulled in by 60 and 10; the fixed 4:3 ratio has to keep the
        // window in proportion.
        drag(overlay, window.right, window.bottom, window.right - 60, window.bottom - 10);

        RectF crop = activity.cropImageView.getTransformRectF();
        assertTrue(crop.width() < 800);
        assertEquals(4f / 3f, crop.width() / crop.height(), 0.01f);
        confirm(activity);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("crop_bitmap_key");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(path)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        assertEquals("image/png", bounds.outMimeType);
        // Within 1 px of the transform rect: the file is saved at the crop size, not the size
        // shown on screen.
        assertEquals(crop.width(), bounds.outWidth, 1);
        assertEquals(crop.height(), bounds.outHeight, 1);
        System.out.println("crop: " + bounds.outWidth + "x" + bounds.outHeight + ", " + new File(path).length() + " bytes at " + path);
    }

    @Test
    public void cropBelowTheMinimumShowsTheToastAndStays() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class)
                .setData(writeImage(800, 600))
                .putExtra("aspectRatioX", 0).putExtra("aspectRatioY", 0)
                .putExtra("minWidth", 400).putExtra("minHeight", 400);
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        CropOverlayView overlay = overlayOf(activity);
        RectF window = overlay.getCropWindow();
        // Dragging the top-left corner onto the bottom-right corner collapses the window to its
        // minimum.
        drag(overlay, window.left, window.top, window.right, window.bottom);

        // A free window stops at its minimum side, twice the handle radius.
        float minLength = 2 * CropHandleUtil.getHandleTouchRadius(activity);
        assertEquals(minLength, overlay.getCropWindow().width(), 0.01f);
        assertEquals(minLength, overlay.getCropWindow().height(), 0.01f);
        confirm(activity);

        // The text must match exactly, punctuation included.
        assertEquals("Unable to crop,the image is too small.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Still the default result, since nothing was set.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void withoutAnImageItAsksForAPickAndCropsThePick() throws Exception {
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "host.picker";
        picker.activityInfo.name = "host.picker.PickActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), picker);
        // No data in the intent, so the screen has to ask for a pick.
        CropActivity activity = Robolectric.buildActivity(CropActivity.class).setup().visible().get();

        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        assertFalse(activity.isFinishing());

        // The picked image comes back as the pick's result.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(writeImage(400, 300)));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.cropImageView);
        // The default ratio is 1:1, so the window is the largest square of the picked 400x300 image.
        RectF crop = activity.cropImageView.getTransformRectF();
        assertEquals(300, crop.width(), 1);
        assertEquals(300, crop.height(), 1);
    }
}
