package com.app.dynamictextlib.preview;

import static com.app.dynamictextlib.AnimatedTextTest.advance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.app.dynamictextlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/** The animated-text preview screen lists its template files and plays each one's stages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DynamicTextPreviewActivityTest {

    /** Pixels of the view that differ from its top-left corner (its background). */
    private static int textPixels(View view) {
        // Counting against the corner pixel means the background colour does not have to be known.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int background = bitmap.getPixel(0, 0);
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) != background) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void listsStylesMarksVipAndAnimatesStages() throws Exception {
        // Animation frames run only as the test moves the clock on (advance).
        ShadowChoreographer.setPaused(true);
        DynamicTextPreviewActivity activity = Robolectric.buildActivity(DynamicTextPreviewActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The adapter is set later, off this call. This polls for up to 20 s of real time and
        // drains the main looper each round.
        long deadline = System.currentTimeMillis() + 20_000;
        while (list.getAdapter() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Two frames are run so that the first cells are bound and their animation has begun.
        advance(20);

        // 25 entries (T3 twice); the shipped T1..T3 have text, the others are empty.
        assertEquals(25, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);   // T3, VIP
        View second = list.getChildAt(1);  // T1, free
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_vip).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.iv_vip).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.tv_name).getVisibility());

        // T3: enter 880 ms, stay 800 ms, out 570 ms, then again.
        View text = first.findViewById(R.id.generic_tv);
        // At about 20 ms T3 is still entering, so fewer than a quarter of its staying pixels are
        // drawn.
        int entering = textPixels(text);
        // 20 + 1200 = 1220 ms falls within the stay (880 to 1680). 2220 falls within the out (1680
        // to 2250). 2320 is in the next cycle's entry.
        advance(1200);
        int staying = textPixels(text);
        advance(1000);
        int leaving = textPixels(text);
        advance(100);
        int again = textPixels(text);
        // The counts are printed only to help read a failure.
        System.out.println("T3 cell text pixels entering, staying, leaving, again: " + entering + ", " + staying + ", " + leaving + ", " + again);
        assertTrue(staying > 0);
        assertTrue(entering < staying / 4);
        assertTrue(leaving < staying / 2);
        assertTrue(again < staying / 2);
    }
}
