package tv.danmaku.ijk.media.player;

/**
 * Stand-in for ijkplayer's player interface (the library is not served): the members the app
 * calls. IjkMediaPlayer implements it over android.media.MediaPlayer.
 */
public interface IMediaPlayer {

    void setDataSource(String path);

    String getDataSource();

    void prepareAsync();

    void start();

    void pause();

    void stop();

    void reset();

    void release();

    boolean isPlaying();

    void seekTo(long msec);

    void setLooping(boolean looping);

    boolean isLooping();

    void setVolume(float left, float right);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer player);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer player);
    }
}
