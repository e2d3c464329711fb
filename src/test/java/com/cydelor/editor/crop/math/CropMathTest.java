package com.cydelor.editor.crop.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Rect;
import android.util.Pair;

import com.cydelor.editor.crop.cropwindow.CropOverlayView;
import com.cydelor.editor.crop.cropwindow.handle.Handle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Crop rules: where the image is fitted, which handle a touch grabs, and the drag offset. */
@RunWith(RobolectricTestRunner.class)
public class CropMathTest {

    @Test
    public void imageRectFitsTheViewLessTheBorder() {
        // Both sides fit: scaled up to the tighter side, then 3 x border taken off that side.
        assertEquals(new Rect(15, 210, 585, 590), CropRectUtil.computeCropRect(300, 200, 600, 800, 10));
        // Wider than the view: fitted to its width and centred vertically.
        assertEquals(new Rect(0, 100, 400, 300), CropRectUtil.computeCropRect(1000, 500, 400, 400, 0));
        // Taller than the view: fitted to its height.
        assertEquals(new Rect(100, 0, 300, 400), CropRectUtil.computeCropRect(500, 1000, 400, 400, 0));
    }

    @Test
    public void touchesGrabCornersFirstAndTheCentreDependsOnTheRatio() {
        CropOverlayView overlay = new CropOverlayView(RuntimeEnvironment.getApplication());
        // getTouchedHandle takes no overlay, yet its answer follows the ratio set on this overlay.
        overlay.setFixedAspectRatio(false);
        // With the window at 100..300 and a radius of 24, corners are checked first: (110, 95) is
        // within 24 of the top-left corner.
        assertEquals(Handle.TOP_LEFT, CropHandleUtil.getTouchedHandle(110, 95, 100, 100, 300, 300, 24));
        assertEquals(Handle.BOTTOM_RIGHT, CropHandleUtil.getTouchedHandle(320, 320, 100, 100, 300, 300, 24));
        // With a free ratio, a touch just inside an edge grabs the centre, and only a touch
        // outside grabs the edge, as at (200, 90).
        assertEquals(Handle.CENTER, CropHandleUtil.getTouchedHandle(200, 110, 100, 100, 300, 300, 24));
        assertEquals(Handle.TOP, CropHandleUtil.getTouchedHandle(200, 90, 100, 100, 300, 300, 24));
        assertEquals(Handle.RIGHT, CropHandleUtil.getTouchedHandle(310, 200, 100, 100, 300, 300, 24));
        // Beyond every radius, no handle is grabbed.
        assertNull(CropHandleUtil.getTouchedHandle(400, 400, 100, 100, 300, 300, 24));

        overlay.setFixedAspectRatio(true);
        // With a fixed ratio, the same touch inside the edge grabs the edge; the centre needs a
        // touch well inside.
        assertEquals(Handle.TOP, CropHandleUtil.getTouchedHandle(200, 110, 100, 100, 300, 300, 24));
        assertEquals(Handle.LEFT, CropHandleUtil.getTouchedHandle(115, 200, 100, 100, 300, 300, 24));
        assertEquals(Handle.CENTER, CropHandleUtil.getTouchedHandle(200, 200, 100, 100, 300, 300, 24));
    }

    @Test
    public void dragOffsetIsFromTheTouchToTheGrabbedEdge() {
        Pair<Float, Float> right = CropHandleUtil.getHandleDelta(Handle.RIGHT, 290, 150, 100, 100, 300, 300);
        // The right edge is at 300 and the touch at 290, giving an offset of 10 along x and 0
        // along y.
        assertEquals(10f, right.first, 0f);
        assertEquals(0f, right.second, 0f);
        Pair<Float, Float> center = CropHandleUtil.getHandleDelta(Handle.CENTER, 150, 260, 100, 100, 300, 300);
        // The centre is (200, 200) and the touch is (150, 260), giving 50 and -60.
        assertEquals(50f, center.first, 0f);
        assertEquals(-60f, center.second, 0f);
        // No handle gives no offset.
        assertNull(CropHandleUtil.getHandleDelta(null, 0, 0, 100, 100, 300, 300));
    }
}
