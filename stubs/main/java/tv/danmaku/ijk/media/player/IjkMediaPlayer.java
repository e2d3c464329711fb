package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.view.Surface;

/**
 * Stand-in for ijkplayer's IjkMediaPlayer (not served): the called members, handed on to
 * android.media.MediaPlayer. A data source that cannot be opened is logged and leaves the
 * player unprepared, as ijkplayer reports it through its error callback rather than throwing.
 */
public class IjkMediaPlayer implements IMediaPlayer {

    private final MediaPlayer player = new MediaPlayer();
    private String dataSource;

    @Override
    public void setDataSource(String path) {
        dataSource = path;
        try {
            player.setDataSource(path);
        } catch (Exception e) {
            android.util.Log.e("IjkMediaPlayer", "setDataSource failed: " + path + ", " + e);
        }
    }

    @Override
    public String getDataSource() {
        return dataSource;
    }

    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    @Override
    public void prepareAsync() {
        try {
            player.prepareAsync();
        } catch (IllegalStateException e) {
            android.util.Log.e("IjkMediaPlayer", "prepareAsync: " + e);
        }
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void stop() {
        try {
            player.stop();
        } catch (IllegalStateException e) {
            android.util.Log.w("IjkMediaPlayer", "stop in state without playback");
        }
    }

    @Override
    public void reset() {
        dataSource = null;
        player.reset();
    }

    @Override
    public void release() {
        player.release();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public void seekTo(long msec) {
        // Wraps above Integer.MAX_VALUE milliseconds in this cast, unlike ijkplayer, which seeks
        // with the full long.
        player.seekTo((int) msec);
    }

    @Override
    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    @Override
    public boolean isLooping() {
        return player.isLooping();
    }

    @Override
    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        player.setOnPreparedListener(listener == null ? null : mp -> listener.onPrepared(this));
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        player.setOnCompletionListener(listener == null ? null : mp -> listener.onCompletion(this));
    }
}
