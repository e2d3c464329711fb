/*
 * Plays one audio source through a decoder obtained from CodecFactory and tracks the playback
 * state as a number. setDataSource stores the source and calls preparePlayer, which builds a fresh
 * decoder and applies the stored volume, the mute flag and any pending seek. Lifecycle calls
 * forward to the decoder when one exists, but they record the new state even when it does not. A
 * system-volume receiver, registered during preparation and dropped in destroy, feeds volume
 * changes back into setVolume.
 */
package com.cydelor.slideplayersdk.audio;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.cydelor.codecsdk.base.codec.AudioDecoder;
import com.cydelor.codecsdk.base.factory.CodecFactory;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.slideplayersdk.file.FileUtil;
import com.cydelor.slideplayersdk.receiver.SysVolumeBroadcastReceiver;

/**
 * Audio playback through an AudioDecoder. Calls made before a source is prepared only update
 * fields; seekTo stores a pending seek, and the stored volume and mute flag are reapplied in
 * preparePlayer.
 */
class AudioEngine extends BaseAudioEngine implements AudioDecoder.OnErrorListener {

    AudioDecoder mediaPlayer;
    private float volume = 1f;
    /**
     * Only values above zero are applied, so a seek to 0 made before preparation is never
     * replayed.
     */
    private float pendingSeek = -1f;            // Pending seek time, applied if > 0
    private boolean muted;                      // Mute flag, when true the volume is 0
    private SysVolumeBroadcastReceiver volumeReceiver;

    /**
     * State 0 matches the value preparePlayer uses before a decoder is ready.
     */
    AudioEngine(Context ctx) {
        super(ctx);
        state = 0;
        mode = 5;
    }

    @Override
    public void seekTo(float timeMs) {
        if (mediaPlayer != null) {
            LogUtils.debug("AudioEngine", "seekTo: " + timeMs);
            // The cast drops the fraction, so 1500.7f seeks to 1500.
            mediaPlayer.seekTo((int) timeMs);
        } else {
            pendingSeek = timeMs;
        }
    }

    /**
     * Stores the flag and then reapplies the stored volume, so unmuting restores the last volume
     * rather than 1.
     */
    void setMuted(boolean muted) {
        this.muted = muted;
        setVolume(volume);
    }

    void setVolume(float volume) {
        // Negative input is clamped, so -0.3f is stored as 0; values above 1 pass through
        // unchanged.
        this.volume = volume < 0 ? 0 : volume;
        LogUtils.debug("AudioEngine", "setVolume: " + this.volume);
        if (mediaPlayer != null) {
            // Muting sends 0 to both channels but keeps the stored volume for later.
            float _volume = muted ? 0f : this.volume;
            mediaPlayer.setVolume(_volume, _volume);
        }
    }

    void resetWithSource(int mode, String oldSource, String newSource) {
        // Releases the receiver and the decoder first, so preparePlayer builds a new decoder for
        // the new source.
        this.destroy();
        setDataSource(newSource, false);
    }

    private void registerVolumeReceiver() {
        // Guarded so that repeated preparations do not register a second receiver.
        if (volumeReceiver != null) {
            return;
        }
        volumeReceiver = new SysVolumeBroadcastReceiver(context);
        volumeReceiver.registerVolumeReceiver();
        volumeReceiver.setListener(new SysVolumeBroadcastReceiver.VolumeChangeListener() {
            @Override
            public void onVolumeChanged(float volume) {
                LogUtils.debug("AudioEngine", "onSysVolumeChangeChanged: " + volume);
                // A system volume change replaces the stored volume and is applied at once if a
                // decoder exists.
                setVolume(volume);
            }
        });
    }

    private void unregisterVolumeReceiver() {
        if (volumeReceiver != null) {
            volumeReceiver.unregisterVolumeReceiver();
            volumeReceiver.setListener(null);
            // Clearing the reference lets the next preparePlayer register a new receiver.
            volumeReceiver = null;
        }
    }

    @Override
    public void setLogLevel(int logLevel) {
    }

    @Override
    public void setLooping(boolean looping) {
    }

    public void setDataSource(String dataSource, boolean isLoop) {
        this.dataSource = dataSource;
        // An empty or null source is still stored, but the current decoder is kept as it is.
        if (TextUtils.isEmpty(dataSource)) {
            return;
        }
        preparePlayer();
    }

    @Override
    public void play() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        LogUtils.debug("AudioEngine", "lifecycle-operation-play");
        // States used here: 0 preparing, 1 prepared, 2 playing, 3 resumed, 4 paused, 5 stopped, 6
        // destroyed.
        state = 2;
    }

    @Override
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        LogUtils.debug("AudioEngine", "lifecycle-operation-pause");
        state = 4;
    }

    @Override
    public void resume() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        LogUtils.debug("AudioEngine", "lifecycle-operation-resume");
        state = 3;
    }

    @Override
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        LogUtils.debug("AudioEngine", "lifecycle-operation-stop");
        state = 5;
    }

    @Override
    public void destroy() {
        LogUtils.debug("AudioEngine", "lifecycle-operation-destroy");
        unregisterVolumeReceiver();
        if (mediaPlayer != null) {
            mediaPlayer.destroy();
            mediaPlayer = null;
        }
        state = 6;
    }

    @Override
    public void setSeeking(boolean seeking) {
        // Overwrites the muted flag, so muting set through setMuted is lost once seeking ends.
        this.muted = seeking;
        if (mediaPlayer != null) {
            mediaPlayer.setMuted(seeking);
        }
    }

    private void preparePlayer() {
        registerVolumeReceiver();

        state = 0;
        if (mediaPlayer != null) {
            // The previous decoder is released before it is replaced.
            mediaPlayer.destroy();
        }
        mediaPlayer = CodecFactory.createAudioDecoder(context, 2);
        Uri uri = Uri.parse(FileUtil.getAssetFilePath(context.getApplicationContext(), dataSource));
        mediaPlayer.setDataSource(uri);
        mediaPlayer.setOnErrorListener(this);
        // The decoder now exists, so the stored volume and mute flag take effect.
        setVolume(volume);

        // Handle pending seek operation
        if (pendingSeek > 0) {
            // For example, seekTo(2000f) before preparation is applied here and then cleared to
            // -1.
            mediaPlayer.seekTo((long) pendingSeek);
            pendingSeek = -1f;
        }

        state = 1;
    }

    @Override
    public void onError(AudioDecoder player, int errorCode, String msg) {
        // Errors are only logged, and state is not changed.
        LogUtils.error("AudioEngine", "onErrorInfo, code: " + errorCode + ", msg: " + msg);
    }

}
