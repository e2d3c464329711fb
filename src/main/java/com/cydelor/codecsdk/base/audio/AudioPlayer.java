package com.cydelor.codecsdk.base.audio;

import com.cydelor.codecsdk.base.codec.AudioTrackAdapter;

/**
 * AudioTrackAdapter under the names the FFmpeg audio decoder uses.
 */
public class AudioPlayer extends AudioTrackAdapter {

    public boolean init(int channels, int sampleRate) {
        // Channels and sample rate pass straight to createTrack, and its result is returned.
        return createTrack(channels, sampleRate);
    }
}
