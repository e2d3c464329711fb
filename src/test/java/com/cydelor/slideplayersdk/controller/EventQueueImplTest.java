package com.cydelor.slideplayersdk.controller;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventQueueImplTest {

    @Test
    public void runsInOrderOnItsThreadAndPrepareDropsWaitingTasks() throws Exception {
        EventQueueImpl queue = new EventQueueImpl();
        List<String> ran = new CopyOnWriteArrayList<>();
        CountDownLatch blocker = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        Thread caller = Thread.currentThread();

        // Blocks the queue's thread so the next task is still waiting when prepare() runs; a task
        // run on the caller's thread would record "caller".
        queue.post(() -> {
            ran.add(Thread.currentThread() == caller ? "caller" : "first");
            try {
                blocker.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        });
        queue.post(() -> ran.add("dropped"));
        // Gives the first task time to start.
        Thread.sleep(100);
        // Drops the waiting tasks; tasks posted after it still run.
        queue.prepare();
        queue.post(() -> ran.add("second"));
        queue.post(done::countDown);
        blocker.countDown();

        done.await(5, TimeUnit.SECONDS);
        assertEquals(List.of("first", "second"), ran);
    }
}
