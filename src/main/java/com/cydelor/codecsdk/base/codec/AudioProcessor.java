package com.cydelor.codecsdk.base.codec;

/**
 * AudioTrackAdapter under the names the MediaCodec audio decoder uses.
 */
public class AudioProcessor extends AudioTrackAdapter {

    public void start() {
        // Only calls play; nothing else is set up here.
        play();
    }

    /**
     * Drops the audio queued in the track.
     */
    public void clear() {
        flush();
    }
}
