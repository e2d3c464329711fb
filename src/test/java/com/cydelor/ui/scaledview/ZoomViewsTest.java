package com.cydelor.ui.scaledview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cydelor.advanceditor.editbase.R;
import com.cydelor.advanceditor.editbase.view.ScaledDisplayView;
import com.cydelor.storyart.activity.EditorViewMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Pinch, pan, double tap and clamping on the three zoomable views. */
@RunWith(RobolectricTestRunner.class)
public class ZoomViewsTest {
    /**
     * All events of one gesture share the down time, which is taken on ACTION_DOWN.
     */
    private long downTime;

    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static float[] values(Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);
        return v;
    }

    private void touch(View view, int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
        // Sleeping 20 ms moves the clock on, so each event gets a later event time.
        SystemClock.sleep(20);
    }

    private void touch2(View view, int action, float x1, float x2, float y) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The second pointer gets id 1; the first keeps the default 0.
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x1;
        coords[0].y = y;
        coords[1].x = x2;
        coords[1].y = y;
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        SystemClock.sleep(20);
    }

    /** Fingers 100 apart at y 200, spread to 200 then 400: 2x, then capped at 3x about x 200. */
    private void pinchOut(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 150, 200);
        // The second finger's index, 1, goes in the action's pointer index bits.
        touch2(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 250, 200);
        touch2(view, MotionEvent.ACTION_MOVE, 100, 300, 200);
        touch2(view, MotionEvent.ACTION_MOVE, 0, 400, 200);
    }

    private void doubleTap(View view) {
        // The 400 ms gap keeps these taps from pairing with any earlier tap as a double tap.
        SystemClock.sleep(400);
        touch(view, MotionEvent.ACTION_DOWN, 200, 200);
        touch(view, MotionEvent.ACTION_UP, 200, 200);
        touch(view, MotionEvent.ACTION_DOWN, 200, 200);
        touch(view, MotionEvent.ACTION_UP, 200, 200);
        settle();
    }

    @Test
    public void imageViewPinchesPansClampsAndDoubleTaps() {
        ScaledImageView view = new ScaledImageView(RuntimeEnvironment.getApplication());
        layout(view, 400, 400);
        pinchOut(view);
        assertEquals(3f, values(view.getTouchMatrix())[Matrix.MSCALE_X], 0.001f);
        touch2(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 400, 200);
        touch(view, MotionEvent.ACTION_UP, 0, 200);
        settle();
        // A 3x zoom about x 200 leaves a translation of 200 − 3 × 200 = −400.
        assertEquals(-400f, values(view.getTouchMatrix())[Matrix.MTRANS_X], 0.001f);

        // A pan that pulls the left edge 100 px into the view is clamped back to the edge.
        SystemClock.sleep(400);
        touch(view, MotionEvent.ACTION_DOWN, 100, 200);
        // Dragging 500 px right from −400 gives 100. The matrix follows the finger, and only the
        // release settles it back to 0.
        touch(view, MotionEvent.ACTION_MOVE, 600, 200);
        assertEquals(100f, values(view.getTouchMatrix())[Matrix.MTRANS_X], 0.001f);
        touch(view, MotionEvent.ACTION_UP, 600, 200);
        settle();
        assertEquals(0f, values(view.getTouchMatrix())[Matrix.MTRANS_X], 0.001f);

        doubleTap(view);
        // A double tap while zoomed resets to identity; a second one zooms to 3x, giving 200 − 3 ×
        // 200 = −400 on y.
        assertTrue(view.getTouchMatrix().isIdentity());
        doubleTap(view);
        assertEquals(3f, values(view.getTouchMatrix())[Matrix.MSCALE_X], 0.001f);
        assertEquals(-400f, values(view.getTouchMatrix())[Matrix.MTRANS_Y], 0.001f);
    }

    @Test
    public void textureViewAppliesTheFitThenTheTouchZoom() {
        ScaledTextureView view = new ScaledTextureView(RuntimeEnvironment.getApplication());
        layout(view, 400, 400);
        view.setTextureSize(1000, 500);
        float[] fit = values(view.getTransform(null));
        // A 1000 × 500 texture in a 400 × 400 view fits to 400 × 200. That is a y scale of 0.5,
        // centred at (400 − 200) / 2 = 100.
        assertEquals(0.5f, fit[Matrix.MSCALE_Y], 0.001f);
        assertEquals(100f, fit[Matrix.MTRANS_Y], 0.001f);

        doubleTap(view);
        float[] zoomed = values(view.getTransform(null));
        // The touch zoom is applied after the fit: y' = 3(0.5y + 100) − 400 = 1.5y − 100.
        assertEquals(3f, zoomed[Matrix.MSCALE_X], 0.001f);
        assertEquals(1.5f, zoomed[Matrix.MSCALE_Y], 0.001f);
        assertEquals(-100f, zoomed[Matrix.MTRANS_Y], 0.001f);
    }

    @Test
    public void editorDisplayViewPinchesCapsAndSettlesBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditorViewMain editor = new EditorViewMain(activity, null);
        layout(editor, 400, 600);
        ScaledDisplayView display = editor.findViewById(R.id.editor_display_view);
        // The display fills the editor's full 600 px height.
        assertEquals(600, display.getHeight());

        pinchOut(display);
        assertEquals(3f, display.getMatrixScale(display.getScaleMatrix()), 0.001f);

        // Pinching in below the start scale and lifting a finger animates back to the start.
        touch2(display, MotionEvent.ACTION_MOVE, 150, 250, 200);
        assertTrue(display.getMatrixScale(display.getScaleMatrix()) < 1f);
        touch2(display, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 250, 200);
        settle();
        touch(display, MotionEvent.ACTION_UP, 150, 200);
        assertTrue(display.getScaleMatrix().isIdentity());

        doubleTap(display);
        assertEquals(3f, display.getMatrixScale(display.getScaleMatrix()), 0.001f);
        // The zoom centres on the view's middle, y 300, giving 300 − 3 × 300 = −600.
        assertEquals(-600f, values(display.getScaleMatrix())[Matrix.MTRANS_Y], 0.001f);
    }
}
