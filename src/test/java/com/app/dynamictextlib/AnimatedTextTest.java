package com.app.dynamictextlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.StaticLayout;
import android.view.animation.Interpolator;

import org.robolectric.RuntimeEnvironment;

import com.app.dynamictextlib.animations.AnimatorStageType;
import com.app.dynamictextlib.animations.DynamicAnimatorManager;
import com.app.dynamictextlib.animations.LOOPMODE;
import com.app.dynamictextlib.animations.model.AnimatorInfo;
import com.app.dynamictextlib.interpolator.AnticipateFactorInterpolator;
import com.app.dynamictextlib.interpolator.CubicBezierInterpolator;
import com.app.dynamictextlib.interpolator.OvershootFactorInterpolator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** An animated-text template parsed and played over time, and the rules its timeline rests on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimatedTextTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The manager draws from the layout set by updateStaticLayout. This builds one from the
     * manager's own defaults.
     */
    private static DynamicAnimatorManager withLayout(DynamicAnimatorManager manager) {
        MediaTextInfo info = manager.getMediaInfo();
        manager.updateStaticLayout(new StaticLayout(info.getContentText(), manager.getWholePaint(),
                (int) manager.getDefaultTextMaxWidth(), manager.getDefaultLayoutAlign(),
                manager.getDefaultLineSpace(), manager.getDefaultTextSpace(), false));
        return manager;
    }

    /** Runs the main looper's animation frames for ms milliseconds, one frame each 10 ms. */
    public static void advance(long ms) {
        // Each step is 10 ms and runs one frame. A duration that is not a multiple of 10 rounds
        // up: advance(25) runs 3 steps, 30 ms.
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private static int drawnPixels(DynamicAnimatorManager manager) {
        StaticLayout layout = manager.getStaticLayout();
        // The bitmap is twice the layout's size with the text centred, so letters scaled up or
        // moved past the layout are still counted. A 100x40 layout gives a 200x80 bitmap with the
        // origin at (50, 20).
        Bitmap bitmap = Bitmap.createBitmap(layout.getWidth() * 2, layout.getHeight() * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(layout.getWidth() / 2f, layout.getHeight() / 2f);
        manager.drawContent(canvas);
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // The unsigned shift leaves alpha in 0..255, so any pixel that is even slightly
                // drawn counts.
                if ((bitmap.getPixel(x, y) >>> 24) != 0) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void parsedTextEntersStaysAndLeaves() {
        // T3: letters fade and grow in (120 ms apart, 400 ms each), stay 800 ms, fade out 80 ms apart.
        DynamicAnimatorManager manager = withLayout(DynamicAnimatorManager.Companion.builder(context, "texts/new/T3.json"));
        assertEquals("HAPPY", manager.getMediaInfo().getContentText());
        assertEquals(LOOPMODE.ONCE, manager.getMediaInfo().getLoop_mode());
        // This must be paused before the start, so that no frame runs until advance moves the
        // clock.
        ShadowChoreographer.setPaused(true);
        manager.startEnterGlobalAnimator(0);
        int atStart = drawnPixels(manager);
        // At 250 ms only the first letters have started. The last one starts at 4 * 120 ms and is
        // fully in by 880 ms, and the stay lasts until 1680 ms.
        advance(250);
        int entering = drawnPixels(manager);
        advance(1000);
        int staying = drawnPixels(manager);
        advance(1500);
        int gone = drawnPixels(manager);
        // The counts are printed only to help read a failure.
        System.out.println("T3 drawn pixels at 0, 250, 1250, 2750 ms: " + atStart + ", " + entering + ", " + staying + ", " + gone);
        assertEquals(0, atStart);
        assertTrue(entering > 0 && entering < staying);
        assertEquals(0, gone);

        // The EDIT stage draws the whole text whatever the clock says. 20% tolerance allows for
        // the scale still applied at the sampled moment.
        manager.setAnimatorStage(AnimatorStageType.EDIT);
        assertEquals(staying, drawnPixels(manager), staying / 5);
    }

    @Test
    public void stageTimingFollowsDelaysTotalTimeAndLoopMode() throws Exception {
        JSONObject json = new JSONObject("{\"text\":\"ab cd\",\"remain_duration\":700,"
                + "\"in_animators\":{\"alphabet_delay\":100,\"alphabet_animators\":[{\"type\":\"alpha\",\"startTime\":50,\"duration\":200,\"from\":0,\"to\":1}]},"
                + "\"out_animators\":{\"word_delay\":300,\"whole_delay\":900,"
                + "\"word_animators\":[{\"type\":\"alpha\",\"duration\":100,\"from\":1,\"to\":0}],"
                + "\"whole_animators\":[{\"type\":\"scale\",\"duration\":100,\"from\":1,\"to\":0}]}}");
        DynamicAnimatorManager manager = withLayout(new DynamicAnimatorManager(context, DynamicTextJsonParser.INSTANCE.parse(json)));
        // Four letters: the last starts 3 * 100 ms late, then 50 + 200 ms. Out: word 2 ends at
        // 300 + 100, the whole animator at 900 + 100.
        assertEquals(550, manager.stageDuration(AnimatorStageType.ENTER));
        assertEquals(1000, manager.stageDuration(AnimatorStageType.OUT));
        // With no continuous animators, that stage takes no time.
        assertEquals(0, manager.stageDuration(AnimatorStageType.CONTINUOUS));
        // One cycle is the ENTER stage plus remain_duration plus the OUT stage: 550 + 700 + 1000 =
        // 2250.
        assertEquals(550 + 700 + 1000, manager.cycleDuration());
        manager.setTotalAnimationTime(3000);
        // A total time longer than the stages sets the cycle length.
        assertEquals(3000, manager.cycleDuration());
        manager.setTotalAnimationTime(1000);
        // A total of 1000 is not taken as is. It gives 1550, which is the ENTER stage of 550 plus
        // 1000.
        assertEquals(1550, manager.cycleDuration());

        manager.getMediaInfo().setLoop_mode(LOOPMODE.ALWAYSTAY);
        // ALWAYSTAY never leaves, so it has no OUT stage.
        assertEquals(0, manager.stageDuration(AnimatorStageType.OUT));
    }

    @Test
    public void animatorValuesFollowTimeReverseAndBlinks() {
        AnimatorInfo info = new AnimatorInfo();
        info.setStartTime(100);
        info.setDurationTime(200);
        info.setStartValue(2);
        info.setEndValue(4);
        // Before startTime the value holds at its start. At 200, halfway through 100..300, it is 2
        // + 2 * 0.5 = 3. After the end it holds at 4.
        assertEquals(2f, info.valueAt(50), 0.001f);
        assertEquals(3f, info.valueAt(200), 0.001f);
        assertEquals(4f, info.valueAt(1000), 0.001f);
        info.setReverse(true);
        // Reverse runs from the end value to the start value over the same window.
        assertEquals(4f, info.valueAt(0), 0.001f);
        assertEquals(2f, info.valueAt(300), 0.001f);
        info.setReverse(false);
        info.setBlinks(2);
        // Two blinks split the 200 ms into two 100 ms passes. At 150 the first pass is halfway
        // (3), at 200 the second starts over (2), and at 300 it ends (4).
        assertEquals(3f, info.valueAt(150), 0.001f);
        assertEquals(2f, info.valueAt(200), 0.001f);
        assertEquals(4f, info.valueAt(300), 0.001f);
        // A zero-length animator holds its start value until it starts.
        info.setDurationTime(0);
        assertEquals(2f, info.valueAt(50), 0.001f);
    }

    @Test
    public void interpolatorsKeepEndsAndShapes() {
        Interpolator ease = new CubicBezierInterpolator(0.645f, 0.045f, 0.355f, 1.0f);
        // The ends are pinned at 0 and 1. The control points nearly mirror each other about (0.5,
        // 0.5), so the middle lands close to 0.5, and 0.05 absorbs the difference.
        assertEquals(0f, ease.getInterpolation(0f), 0.001f);
        assertEquals(1f, ease.getInterpolation(1f), 0.001f);
        assertEquals(0.5f, ease.getInterpolation(0.5f), 0.05f);
        // This curve starts slowly: 20% of the time gives less than 10% of the travel.
        assertTrue(ease.getInterpolation(0.2f) < 0.1f);
        // (0, 0.5) and (1, 0): x(s) = 3s^2 - 2s^3 is 0.5 at s = 0.5, where y = 3 * 0.25 * 0.5 * 0.5 + 0.125.
        assertEquals(0.3125f, new CubicBezierInterpolator(0f, 0.5f, 1f, 0f).getInterpolation(0.5f), 0.001f);

        Interpolator overshoot = new OvershootFactorInterpolator(2f);
        // Factor 2 overshoots past 1 before it settles on 1. Anticipate dips below 0 first.
        assertTrue(overshoot.getInterpolation(0.7f) > 1f);
        assertEquals(1f, overshoot.getInterpolation(1f), 0.001f);
        Interpolator anticipate = new AnticipateFactorInterpolator(2f);
        assertTrue(anticipate.getInterpolation(0.3f) < 0f);
        assertEquals(1f, anticipate.getInterpolation(1f), 0.001f);
    }

    @Test
    public void parserFillsDefaultsAndHandsDelaysToAnimators() throws Exception {
        MediaTextInfo info = DynamicTextJsonParser.INSTANCE.parse(new JSONObject("{\"loop_mode\":\"3\",\"first_color\":\"ff0000\","
                + "\"view_x_gravity\":\"LEFT\",\"rotation\":0,\"is_vip\":false,"
                + "\"in_animators\":{\"line_delay\":70,\"line_animators\":[{\"type\":\"clip\",\"direction\":\"top_to_bottom\","
                + "\"interpolator\":{\"type\":\"Path\",\"x1\":0.25,\"y1\":0.1,\"x2\":0.25,\"y2\":1}}, 5]}}"));
        // The loop mode "3" is read as ALWAYSTAY. A colour gains a "#" prefix. A missing second
        // colour is "#" alone, and a missing shadow colour is black.
        assertEquals(LOOPMODE.ALWAYSTAY, info.getLoop_mode());
        assertEquals("#ff0000", info.getFirstColor());
        assertEquals("#", info.getSecondColor());
        assertEquals("#000000", info.getShadowColor());
        // Gravity is lowercased. A missing font size becomes "0.1".
        assertEquals("left", info.getXGravity());
        assertEquals("0.1", info.getTextFontSize());
        // A "rotation" key counts as rotation even when its value is 0. A missing default alpha is
        // NaN.
        assertTrue(info.getHasRotation());
        assertFalse(info.isVip());
        assertTrue(Float.isNaN(info.getDefaultAlpha()));
        AnimatorInfo line = info.getEnterAnimations().getLineAnimators().get(0);
        // The bare 5 in the animator array is not an object and is dropped.
        assertEquals(1, info.getEnterAnimations().getLineAnimators().size());
        // line_delay is handed to each line animator. A missing duration becomes 500 ms.
        assertEquals(70, line.getDelayTime());
        assertEquals(500, line.getDurationTime());
        assertEquals("TOP_TO_BOTTOM", line.getDirection().name());
        assertTrue(line.getInterpolator() instanceof CubicBezierInterpolator);
        // A template without "is_vip" is treated as VIP.
        assertTrue(DynamicTextJsonParser.INSTANCE.parse(new JSONObject("{}")).isVip());
    }
}
