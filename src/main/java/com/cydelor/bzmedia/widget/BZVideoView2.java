package com.cydelor.bzmedia.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.Surface;

import com.cydelor.bzmedia.utils.BZLogUtil;
import com.cydelor.opengllib.filter.ExternalTextureFilter;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A GLSurfaceView that plays one video: MediaPlayer decodes into a SurfaceTexture on an
 * external OES texture, and each frame is drawn, or first handed to OnDrawFrameListener, which
 * may draw it itself. start before the player is prepared starts it once prepared.
 */
public class BZVideoView2 extends GLSurfaceView implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

    private static final String TAG = "BZVideoView2";
    private MediaPlayer player;
    private String dataSource;
    private SurfaceTexture surfaceTexture;
    private ExternalTextureFilter filter;
    private int textureId;
    private int width;
    private int height;
    private boolean playLoop;
    private float volume = 1f;
    /**
     * Volatile because the prepared callback and the calling code touch them from more than one
     * thread.
     */
    private volatile boolean prepared;
    private volatile boolean playRequested;
    private boolean renderStarted;
    private OnStartRenderListener onStartRenderListener;
    private OnPreparedListener onPreparedListener;
    private OnDrawFrameListener onDrawFrameListener;

    public BZVideoView2(Context context) {
        this(context, null);
    }

    public BZVideoView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setRenderer(this);
        // Frames are drawn only when onFrameAvailable asks for a render, never continuously.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setDataSource(String path) {
        this.dataSource = path;
        // Posted to the UI thread; the player opens only when both the source and the GL
        // SurfaceTexture exist, whichever comes last.
        post(this::openPlayer);
    }

    public void setPlayLoop(boolean playLoop) {
        this.playLoop = playLoop;
        if (player != null) {
            player.setLooping(playLoop);
        }
    }

    public void setOnStartRenderListener(OnStartRenderListener listener) {
        this.onStartRenderListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnDrawFrameListener(OnDrawFrameListener listener) {
        this.onDrawFrameListener = listener;
    }

    /**
     * Opens the source once both it and the GL surface exist.
     */
    private void openPlayer() {
        // Called from setDataSource and onSurfaceCreated; the first caller usually returns here.
        // While a player exists, a later source is ignored.
        if (dataSource == null || surfaceTexture == null || player != null) {
            return;
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(dataSource);
        } catch (Exception e) {
            BZLogUtil.e(TAG, "setDataSource failed: " + dataSource);
            // The failed player is dropped, so a later call can try again.
            player.release();
            player = null;
            return;
        }
        // Decoded frames go into the GL thread's SurfaceTexture. Loop and volume set before
        // opening carry over here.
        player.setSurface(new Surface(surfaceTexture));
        player.setLooping(playLoop);
        player.setVolume(volume, volume);
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared();
            }
            // A start made before preparation takes effect here.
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
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    public void release() {
        // Cleared first, so start and pause do not touch the player being released.
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
        // GL objects must be freed on the GL thread, so this is queued rather than done here.
        queueEvent(() -> {
            if (filter != null) {
                filter.release();
                filter = null;
            }
            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
        });
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // The SurfaceTexture is tied to this OES texture; each new frame calls onFrameAvailable,
        // which requests a render.
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        filter = new ExternalTextureFilter();
        filter.init();
        // Posted so openPlayer runs on the UI thread, like the call from setDataSource.
        post(this::openPlayer);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        // Kept so the draw listener receives the current surface size.
        this.height = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (surfaceTexture == null) {
            return;
        }
        // Latches the newest decoded frame into the texture. It must run on the GL thread that
        // created the SurfaceTexture.
        surfaceTexture.updateTexImage();
        // Never reset, so onStartRender fires once per view, even after a new source.
        if (!renderStarted) {
            renderStarted = true;
            if (onStartRenderListener != null) {
                onStartRenderListener.onStartRender();
            }
        }
        // A draw listener takes over drawing completely; its return value is ignored and the
        // built-in filter is skipped.
        if (onDrawFrameListener != null) {
            onDrawFrameListener.onDrawFrame(textureId, width, height);
        } else {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            filter.setTextureId(textureId);
            filter.draw();
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        requestRender();
    }

    public interface OnStartRenderListener {
        void onStartRender();
    }

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnDrawFrameListener {
        int onDrawFrame(int textureId, int width, int height);
    }
}
