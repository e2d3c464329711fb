/*
 * Wraps one Android AudioTrack for streamed 16-bit PCM output. configure reads the sample rate and
 * channel count from a MediaFormat and builds the track through createTrack; play, pause, flush,
 * stop and release forward to it, log any exception and return, and every call does nothing while
 * no track exists. Unlike those calls, write lets exceptions from AudioTrack reach the caller.
 */
package com.cydelor.codecsdk.base.codec;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaFormat;

import com.cydelor.common.utils.LogUtils;

/**
 * AudioTrack 适配器
 */
public class AudioTrackAdapter {

    private static final String TAG = "AudioTrackAdapter";

    private AudioTrack audioTrack;

    public void release() {
        if (audioTrack == null) {
            return;
        }
        try {
            // Stop runs before release; an exception from either is logged and skips whatever is
            // left.
            audioTrack.stop();
            audioTrack.release();
        } catch (Exception e) {
            LogUtils.i(TAG, e.toString());
        }
    }

    public void flush() {
        if (audioTrack == null) {
            return;
        }
        try {
            audioTrack.flush();
        } catch (Exception e) {
            LogUtils.i(TAG, e.toString());
        }
    }

    public void pause() {
        if (audioTrack == null) {
            return;
        }
        try {
            audioTrack.pause();
        } catch (Exception e) {
            LogUtils.i(TAG, e.toString());
        }
    }

    public void play() {
        if (audioTrack == null) {
            return;
        }
        try {
            audioTrack.play();
        } catch (Exception e) {
            LogUtils.i(TAG, e.toString());
        }
    }

    public void configure(MediaFormat format) {
        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        // A sample rate of 0 falls back to 44100 Hz.
        sampleRate = sampleRate == 0 ? 44100 : sampleRate;
        int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        createTrack(channelCount, sampleRate);
    }

    public boolean createTrack(int mChannel, int sampleRate) {
        // A channel count of 1 gives mono; any other count, such as 2 or 6, is played as stereo.
        int channel = mChannel == 1 ?
                AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int bufferSize = AudioTrack.getMinBufferSize(sampleRate,
                channel, AudioFormat.ENCODING_PCM_16BIT);
        try {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channel,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
            return true;
        } catch (IllegalArgumentException ignored) {
            return false;
        }
    }

    public void setVolume(float left, float right) {
        if (audioTrack != null) {
            audioTrack.setStereoVolume(left, right);
        }
    }

    public void stop() {
        if (audioTrack == null) {
            return;
        }
        try {
            audioTrack.stop();
        } catch (Exception e) {
            LogUtils.i(TAG, e.toString());
        }
    }

    public void write(byte[] buffer, int bufferOffset, int sampleSize) {
        if (audioTrack == null) {
            return;
        }
        // sampleSize is the number of bytes written, starting at bufferOffset.
        audioTrack.write(buffer, bufferOffset, sampleSize);
    }
}
