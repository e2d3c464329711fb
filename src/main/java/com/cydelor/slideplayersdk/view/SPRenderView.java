package com.cydelor.slideplayersdk.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.TextureView;

import com.cydelor.slideplayersdk.controller.ControlManager;
import com.cydelor.slideplayersdk.controller.ViewHolder;
import com.cydelor.slideplayersdk.render.GLEvent;

/**
 * TextureView that owns one GL render thread from ControlManager's pool and sends it GLEvents
 * keyed by getHashKey(). It tracks the surface and lifecycle flags its subclass acts on.
 */
public class SPRenderView extends TextureView implements TextureView.SurfaceTextureListener {

    protected boolean surfaceCreated;
    protected boolean resumed;
    protected boolean paused;
    protected boolean destroyed;
    protected boolean renderReady;
    protected boolean visibilityTracked;
    protected Point previewSize = new Point();
    protected ViewHolder<SPRenderView> slideView = new ViewHolder<SPRenderView>() {
        @Override
        public SPRenderView get() {
            return SPRenderView.this;
        }
    };

    private Handler glHandler;
    private BroadcastReceiver screenReceiver;

    public SPRenderView(Context context) {
        this(context, null);
    }

    public SPRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
        glHandler = ControlManager.getInstance().getHandler();
        // The screen receiver is registered at construction on the application context. Until
        // releaseRender unregisters it, that context keeps this view reachable.
        registerScreenReceiver();
    }

    private void registerScreenReceiver() {
        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    onScreenOn();
                } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    onScreenOff();
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        getContext().getApplicationContext().registerReceiver(screenReceiver, filter);
    }

    protected int getHashKey() {
        // The identity hash by default. Every event carries it so the GL thread can tell views
        // apart.
        return hashCode();
    }

    protected void sendGlEvent(GLEvent event) {
        // After releaseRender, and for a null event, events are dropped without notice.
        Handler handler = glHandler;
        if (handler == null || event == null) {
            return;
        }
        // eventId is overwritten with this view's key, whatever the caller set.
        event.eventId = getHashKey();
        handler.sendMessage(handler.obtainMessage(event.what, event));
    }

    protected void cancelGlEvent(int what) {
        Handler handler = glHandler;
        if (handler != null) {
            // Removes every pending message with this what, whatever eventId it carries.
            handler.removeMessages(what);
        }
    }

    protected void queueEvent(Runnable runnable) {
        // The runnable travels as the payload of event 10, under this view's key.
        sendGlEvent(GLEvent.obtainWithPayload(10, getHashKey(), runnable));
    }

    /** Lets go of the GL thread and the screen receiver; SPSlideView has sent event 6 before. */
    protected void releaseRender() {
        // From here on, sendGlEvent drops everything and onSurfaceDestroyed returns true.
        glHandler = null;
        if (screenReceiver != null) {
            // Clearing the field stops a second call from unregistering again, which would throw.
            getContext().getApplicationContext().unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

    /** Clears the teardown flags, taking a GL thread again if one was released, so the view can load again. */
    protected void resetRenderState() {
        destroyed = false;
        paused = false;
        // A view that was never released keeps its handler and receiver. A released one gets both
        // back, so the receiver is registered only once.
        if (glHandler == null) {
            glHandler = ControlManager.getInstance().getHandler();
            registerScreenReceiver();
        }
    }

    public boolean isRenderEnabled() {
        // Both are needed: a resumed view without a surface, or a surface while paused, does not
        // count as enabled.
        return resumed && surfaceCreated;
    }

    /**
     * Hooks for subclasses. This class calls them only from the screen receiver.
     */
    protected void onScreenOn() {
    }

    protected void onScreenOff() {
    }

    public void onSurfaceCreated(SurfaceTexture surface, int width, int height) {
        surfaceCreated = true;
        renderReady = true;
        previewSize.set(width, height);
    }

    public void onSurfaceChanged(SurfaceTexture surface, int width, int height) {
        previewSize.set(width, height);
    }

    /** False while the GL thread is still held: it releases the SurfaceTexture with event 4. */
    public boolean onSurfaceDestroyed(SurfaceTexture surface) {
        surfaceCreated = false;
        if (glHandler != null) {
            sendGlEvent(GLEvent.obtainWithPayload(4, getHashKey(), surface));
            // Returning true would let TextureView release the texture before the GL thread is
            // done with it.
            return false;
        }
        // With no GL thread held, TextureView releases the texture itself.
        return true;
    }

    public void onPause() {
        paused = true;
        resumed = false;
    }

    public void onResume() {
        resumed = true;
        paused = false;
    }

    public void onDestroy() {
        destroyed = true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The event is queued before the flags change. The GL thread takes the size and texture
        // from the event, not from previewSize.
        sendGlEvent(GLEvent.obtainFull(2, getHashKey(), width, height, surface));
        onSurfaceCreated(surface, width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        sendGlEvent(GLEvent.obtainFull(3, getHashKey(), width, height, surface));
        onSurfaceChanged(surface, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return onSurfaceDestroyed(surface);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
