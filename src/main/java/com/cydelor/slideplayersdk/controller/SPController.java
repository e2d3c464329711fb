/*
 * Abstract playback controller driven by a small state: 0 when built, 1 after activate, 2 when the
 * pool freezes it, 3 after destroy. The manager renders it and frees its GL resources on a render
 * thread with that thread's context current. It holds its view only weakly.
 */
package com.cydelor.slideplayersdk.controller;

import com.cydelor.opengllib.texture.TextureParams;
import com.cydelor.slideplayersdk.callback.SlideEventListener;
import com.cydelor.slideplayersdk.playback.BasePlayback;
import com.cydelor.slideplayersdk.view.SPRenderView;

import java.lang.ref.WeakReference;

public abstract class SPController extends BasePlayback {

    WeakReference<ViewHolder<SPRenderView>> viewRef;
    /**
     * -1 until the pool assigns the key it was created for.
     */
    volatile int poolKey = -1;
    volatile int state = 0;

    /* 播放控制器 暂停 */
    public abstract void onPause();
    /* 播放控制器 恢复（激活） */
    public abstract void onActiveResume();


    public abstract void configure(SlideEventListener eventListener);

    public void setView(ViewHolder<SPRenderView> viewRef) {
        this.viewRef = null;
        if (viewRef != null) {
            this.viewRef = new WeakReference<>(viewRef);
        }
    }

    @Override
    public void destroy() {
        state = 3;
        configure(null);
        setView(null);
    }

    public void activate() {
        state = 1;
    }

    public ViewHolder<SPRenderView> getView() {
        // Read once into a local, so a concurrent setView cannot clear it between the check and
        // the get.
        WeakReference<ViewHolder<SPRenderView>> viewRef = this.viewRef;
        if (viewRef != null) {
            return viewRef.get();
        }
        return null;
    }

    /* glThread function start */

    public abstract TextureParams getRenderer();
    public abstract void render();
    public abstract void resize(int width, int height);
    /* glThread release gl resource */
    public abstract void releaseGl();

    /* glThread function end */

    public boolean isActive() {
        return state == 1;
    }

    public abstract boolean needsRender();

    public boolean isUsable() {
        return state == 1 || state == 0;
    }

    public abstract void setSource(String path, String param, boolean isEncrypt);
}
