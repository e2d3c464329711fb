package com.cydelor.slideplayersdk.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameTimerTest {
    @Test
    public void ticksCountIntervalsOnTheCreatingThreadAndRestartFromZero() throws Exception {
        FrameTimer timer = new FrameTimer(20);
        List<Long> ticks = new ArrayList<>();
        // Ticks are posted to the creating thread's looper, the main one here.
        timer.setCallback(ticks::add);
        timer.start();
        Thread.sleep(110);
        // Stopping before the looper is idled drops the pending ticks.
        timer.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ticks.isEmpty());

        timer.start();
        Thread.sleep(110);
        shadowOf(Looper.getMainLooper()).idle();
        timer.stop();
        assertTrue(ticks.size() >= 3);
        for (int i = 0; i < ticks.size(); i++) {
            // After a restart, ticks count from 0 in steps of the 20 ms interval.
            assertEquals(i * 20L, (long) ticks.get(i));
        }
    }
}
