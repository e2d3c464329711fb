/*
 * Contract for a frame tracker. Results for each frame passed to doTrackFrame go to the
 * ITrackerCallback set on it. Stability, tracking mode and iris detection are configured
 * separately.
 */
package com.cydelor.mediabridgelib.detect;

import android.content.Context;

public interface ITracker {

    public void init(Context ctx,boolean maxFaceCount);

    public void doTrackFrame(byte[] pixData, int width, int height, boolean front, int orientation);

    public void release();

    public void setTrackMode(boolean isOnline);

    public void setStability(int delay);

    public void setTrackerCallback(ITrackerCallback callback);

    public void enableIris(boolean enable);

}
