package com.cydelor.slideplayersdk.audio;

import android.content.Context;

import com.cydelor.slideplayersdk.controller.EventQueueImpl;
import com.cydelor.slideplayersdk.controller.SPController;
import com.cydelor.slideplayersdk.host.NonGlPlaybackHost;
import com.cydelor.slideplayersdk.playback.PlaybackHost;

/**
 * Entry point for building controllers and choosing the render host they post work to.
 */
public final class SPControllerFactory {

    /**
     * Create a slide render controller, same as
     * {@link #createControllerWithMode(Context, boolean)} with <code>false</code>.
     *
     * @param context Context.
     * @return Instance of {@link SPController}.
     * @deprecated use {@link #createControllerWithMode(Context, boolean)}.
     */
    @Deprecated
    public static SPController createController(Context context) {
        return new ControllerImpl(context);
    }

    /**
     * Create a slide render controller with specified mode.
     *
     * @param context             Context.
     * @param pauseUntilAvailable Whether to use the event queue render host.
     * @return Instance of {@link SPController}.
     */
    public static SPController createControllerWithMode(Context context, boolean pauseUntilAvailable) {
        return new ControllerImpl(context, pauseUntilAvailable);
    }

    /**
     * When waitForResource is true, posted work goes through an EventQueueImpl host; otherwise a
     * NonGlPlaybackHost is used. The flag comes from the pauseRenderOnWait argument of the
     * controller constructor.
     */
    public static PlaybackHost createRenderer(boolean waitForResource) {
        if (waitForResource) {
            return new EventQueueImpl();
        } else {
            return new NonGlPlaybackHost();
        }
    }

}
