package com.cydelor.slideplayersdk.host;

import com.cydelor.slideplayersdk.playback.PlaybackHost;

/**
 * Playback host without a queue thread: posted work runs at once on the caller's thread.
 */
public class NonGlPlaybackHost implements PlaybackHost {
    @Override
    public void prepare() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void post(Runnable task) {
        // The task runs synchronously and finishes before post returns. A null task is dropped.
        if (task != null) {
            task.run();
        }
    }

    @Override
    public void release() {
    }
}
