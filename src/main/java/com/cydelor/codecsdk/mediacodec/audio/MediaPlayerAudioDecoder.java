/*
 * Plays an audio Uri through an Android MediaPlayer behind the AbstractAudioDecoder interface,
 * keeping a numeric state and reporting failures through notifyError codes. setDataSource loads
 * the audio info and calls prepare, which rebuilds the player and starts asynchronous preparation.
 * A play or seek requested before onPrepared fires is recorded in playPending, seekPending and
 * pendingSeekPosition and replayed once preparation ends. These flags and prepared are written
 * both by the caller's methods and by the MediaPlayer callbacks. destroy releases the player, and
 * only a later setDataSource or prepare builds a new one.
 */
package com.cydelor.codecsdk.mediacodec.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.cydelor.codecsdk.base.codec.AbstractAudioDecoder;
import com.cydelor.codecsdk.base.error.ErrorMessages;
import com.cydelor.codecsdk.base.util.MediaInfoUtil;
import com.cydelor.common.utils.LogUtils;

@Deprecated
public final class MediaPlayerAudioDecoder extends AbstractAudioDecoder implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String TAG = "AudioDecoderMP";

    private MediaPlayer player;
    private Uri uri;

    private boolean prepared;
    private boolean playPending;
    /**
     * Milliseconds saved by seek while the player is not prepared; -1 until set, and only read
     * when seekPending is true.
     */
    private float pendingSeekPosition = -1f;
    private boolean seekPending;

    public MediaPlayerAudioDecoder(Context context) {
        super(context);
    }

    /**
     * Does nothing; resuming after pause goes through play, which rewinds to 0 unless a deferred
     * seek is waiting.
     */
    @Override
    public void resume() {

    }

    /**
     * Called by MediaPlayer when prepareAsync finishes; prepared is set before the deferred play
     * runs so that play takes its start branch.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        LogUtils.error(TAG, "lifecycle-operation-onPrepared prepared ");
        prepared = true;
        // 1: 已准备
        state = 1;
        if (callback != null) {
            callback.onPrepared(this);
        }

        if (playPending) {
            LogUtils.error(TAG, "lifecycle-operation-onPrepared play ");
            // If prepared were still false here, play would only set playPending again and
            // playback would never start.
            play();
            playPending = false;
        }
    }


    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Also reached after an error, because onError returns false.
        LogUtils.error(TAG, "mediaPlayer onCompletion ");
        // 5: 已停止或播放完成
        state = 5;
    }

    @Override
    public void setDataSource(Uri musicUri) {
        this.uri = musicUri;

        MediaInfoUtil.loadAudioInfo(context, uri, audioInfo);

        prepare();
    }

    /**
     * Any earlier player is reset and released before a new one is built, so each call starts from
     * a fresh instance. If setDataSource or any other step throws, error -1001 is reported and
     * state stays 0.
     */
    public void prepare() {
        // 0: 空闲
        state = 0;

        try {
            if (null != player) {
                player.reset();
                player.release();
                player = null;
            }
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(context, uri);
            // Cleared just before prepareAsync so that play or seek calls made while preparing are
            // deferred until onPrepared.
            prepared = false;
            player.prepareAsync();
        } catch (Exception e) {
            notifyError(-1001, ErrorMessages.getMessage(-1001));
        }
    }

    public void play() {
        if (null != player) {
            if (prepared) {
                LogUtils.error(TAG, "mediaPlayer:lifecycle-operation-play prepared");
                try {
                    // A seek saved before preparation is applied once, truncated to int
                    // milliseconds; otherwise playback always restarts from 0, so play after pause
                    // does not continue from the paused position.
                    if (seekPending) {
                        seekPending = false;
                        player.seekTo((int) pendingSeekPosition);
                    } else {
                        player.seekTo(0);
                    }
                    player.start();
                } catch (Throwable e) {
                    LogUtils.error(TAG, "mediaPlayer:lifecycle-operation-play start Error: " + e.getMessage());
                    notifyError(-1002, ErrorMessages.getMessage(-1002));
                }
            } else {
                //prepare没有结束，prepare后会继续play
                LogUtils.error(TAG, "mediaPlayer:lifecycle-operation-play mPlayFlag = true");
                playPending = true;
            }
        } else {
            //player还未初始化,或者播放过程中释放了，等后续的prepare后会自动播放
            LogUtils.error(TAG, "mediaPlayer:lifecycle-operation-play null == mMediaPlayer");
            playPending = true;
        }
        //无论如何，调用play之后，都算是处于播放状态
        state = 2;
    }

    @Override
    public void pause() {
        // Only acts when the player reports it is playing; otherwise nothing changes, including
        // state.
        if (isPlaying()) {
            try {
                LogUtils.debug(TAG, "mediaPlayer:lifecycle-operation-pause");
                player.pause();
                // 4: 已暂停
                state = 4;
            } catch (Throwable e) {
                notifyError(-1004, ErrorMessages.getMessage(-1004));
            }
        }
    }

    @Override
    public void stop() {
        //已经停止或播放完成时直接返回
        if (state == 5) {
            return;
        }
        // Pauses and rewinds rather than calling MediaPlayer.stop, so the player stays prepared
        // and play can start again without a new prepare.
        try {
            if (null != player) {
                LogUtils.debug(TAG, "mediaPlayer:lifecycle-operation-stop");
                player.pause();
                player.seekTo(0);
            }
        } catch (Throwable e) {
            notifyError(-1003, ErrorMessages.getMessage(-1003));
        }
        state = 5;
    }

    @Override
    public void destroy() {
        // Neither state nor prepared is changed, so a later play only sets playPending, which
        // takes effect after a new prepare.
        LogUtils.error(TAG, "mediaPlayer:lifecycle-operation-destroy");
        if (null != player) {
            try {
                if (isPlaying()) {
                    player.stop();
                }
                player.reset();
                player.release();
                player = null;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isPlaying() {
        // A throw from isPlaying is reported as error -1002 and the method returns false.
        try {
            return player != null && player.isPlaying();
        } catch (Throwable e) {
            notifyError(-1002, ErrorMessages.getMessage(-1002));
        }
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning false lets MediaPlayer go on to call onCompletion, which sets state 5; no
        // error is passed to the callback here.
        return false;
    }

    @Override
    public void seek(long position) {
        // Position is in milliseconds, cast to int. Before preparation only the last requested
        // position is kept, and play applies it.
        try {
            if (player != null && prepared) {
                LogUtils.verbose(TAG, "lifecycle-operation-seek: " + position);
                player.seekTo((int) position);
            } else {
                seekPending = true;
                pendingSeekPosition = position;
            }
        } catch (Throwable e) {
            notifyError(-1005, ErrorMessages.getMessage(-1005));
        }
    }

    @Override
    public void setLoop(boolean r) {

    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {

    }
}
