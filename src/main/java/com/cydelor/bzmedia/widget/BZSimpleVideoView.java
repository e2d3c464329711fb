package com.cydelor.bzmedia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays one video into a TextureView and hands each shown frame on as a Bitmap. start before
 * the player is prepared starts it once prepared.
 */
public class BZSimpleVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * One player serves the view's whole life; release does not replace it, and no other player is
     * ever created.
     */
    private final IjkMediaPlayer player = new IjkMediaPlayer();
    private OnVideoBitmapListener bitmapListener;
    private boolean prepared;
    private boolean playRequested;
    private boolean useSoftDecode;

    public BZSimpleVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    /**
     * Software decoding is an ijkplayer option; the MediaPlayer behind this view chooses its
     * decoder itself.
     */
    public void setUseSoftDecode(boolean useSoftDecode) {
        this.useSoftDecode = useSoftDecode;
    }

    public void setOnVideoBitmapListener(OnVideoBitmapListener listener) {
        this.bitmapListener = listener;
    }

    public IMediaPlayer getMediaPlayer() {
        return player;
    }

    public void setDataSource(String path) {
        // Cleared before the new source so start waits for this source's preparation;
        // playRequested is kept, so an earlier start still applies.
        prepared = false;
        player.setDataSource(path);
        player.setOnPreparedListener(mp -> {
            prepared = true;
            // A start made before preparation takes effect here, unless pause cleared the request
            // first.
            if (playRequested) {
                mp.start();
            }
        });
        player.prepareAsync();
    }

    public void start() {
        playRequested = true;
        if (prepared) {
            player.start();
        }
    }

    public void pause() {
        playRequested = false;
        // An unprepared or stopped player is left alone; the pending start is still cancelled.
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public void setVolume(float volume) {
        player.setVolume(volume, volume);
    }

    public void release() {
        prepared = false;
        player.release();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        player.setSurface(new Surface(surface));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The player stops drawing first; returning true lets the TextureView release the
        // SurfaceTexture itself.
        player.setSurface(null);
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (bitmapListener != null) {
            // getBitmap makes a new Bitmap on every frame update, and the listener receives that
            // copy.
            Bitmap bitmap = getBitmap();
            if (bitmap != null) {
                bitmapListener.onVideoBitmap(bitmap);
            }
        }
    }

    public interface OnVideoBitmapListener {
        void onVideoBitmap(Bitmap bitmap);
    }
}
