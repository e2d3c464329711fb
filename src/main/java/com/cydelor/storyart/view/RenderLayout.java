/*
 * A FrameLayout that stacks an EditorRenderView surface beneath an origin ImageView inflated from
 * a layout, and passes edit parameters from the EditorManager to that surface. setEditorManager
 * registers this view as the manager's listener, createRenderView adds the surface once, and
 * setImage then sends the bitmap to the surface, the image view and the manager. Edit parameters
 * that arrive before the surface is prepared are held, and only the most recent set is kept.
 * onRenderSurfacePrepared replays that set on the UI thread. onPause switches back to holding
 * parameters.
 */
package com.cydelor.storyart.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cydelor.common.utils.LogUtils;
import com.cydelor.storyart.R;
import com.cydelor.storyart.filter.EditorManager;
import com.cydelor.storyart.render.EditorRenderView;

import java.util.ArrayList;
import java.util.List;

public class RenderLayout extends FrameLayout
    implements EditorManager.EditorListener, EditorRenderView.OnRenderSurfaceListener {

    private OnCanvasModeChangeListener canvasModeListener;

    private ImageView originImageView;

    protected EditorManager editorManager;
    private EditorRenderView renderView;
    private float aspectRatio; //画面比
    private float imageRatio; //图片比例
    /**
     * Holds at most one parameter array: the latest one received while isRendering is false.
     */
    List<int[]> pendingParams;
    RenderSurfaceCallback renderSurfaceCallback;
    private boolean isEnabled = true;
    private float offsetValue = 0;
    /**
     * Starts at 0, so the first render after setImage sees a nonzero ratio and resizes the canvas.
     */
    private float lastAspectRatio = 0.0f; //初始化非真是画面比值
    /**
     * Becomes true only in the posted runnable of onRenderSurfacePrepared, and false in onPause.
     */
    boolean isRendering;

    private Context context;

    public RenderLayout(Context context) {
        this(context, null);
    }

    public RenderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RenderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        FrameLayout.inflate(context, R.layout.peditor_layout_render, this);
        originImageView = findViewById(R.id.iv_origin);
    }

    public void onResume() {
        LogUtils.debug("RenderLayout", "onResume");
        if (renderView != null) {
            renderView.onResume();
        }
    }

    public EditorRenderView getRenderView() {
        return renderView;
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override public void onRenderSurfacePrepared() {
        LogUtils.debug("RenderLayout", "onRenderSurfacePrepared");
        // Surface is ready: start rendering and apply params queued in the meantime
        post(new Runnable() {
            @Override public void run() {
                // Set before the replay so that onEditParamChanged takes the render path instead
                // of queuing the params again.
                isRendering = true;
                if (pendingParams != null && !pendingParams.isEmpty()) {
                    int[] params = pendingParams.get(0);
                    // The list is cleared before the replay, so a re-entrant call starts with an
                    // empty queue.
                    pendingParams.clear();
                    onEditParamChanged(params);
                }
            }
        });
        // Posted on the same handler after the replay runnable, so the callback runs after the
        // held parameters are applied.
        postDelayed(new Runnable() {
            @Override public void run() {
                if (renderSurfaceCallback != null) {
                    renderSurfaceCallback.onRenderSurfacePrepared();
                }
            }
        }, 200);
    }

    public void setEditorManager(EditorManager editorManager) {
        this.editorManager = editorManager;
        this.editorManager.setEditorListener(this);
    }

    public void setImage(Bitmap bitmap) {
        // A null bitmap is ignored and leaves the previous image and ratios in place.
        if (bitmap == null) return;
        renderView.setImage(bitmap);

        // The image view gets an immutable ARGB_8888 copy, and an exception is swallowed because
        // the surface already has the image.
        try {
            originImageView.setImageBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, false));
        } catch (Exception e) {

        }

        // The 1.0f factor forces float division; for example, 1080x1920 gives 0.5625 where integer
        // division would give 0.
        imageRatio = 1.0f * bitmap.getWidth() / bitmap.getHeight();
        aspectRatio = imageRatio;
        editorManager.setAspectRatio(aspectRatio);
    }

    public void setOnCanvasModeChangeListener(OnCanvasModeChangeListener listener) {
        canvasModeListener = listener;
    }

    public void setRenderSurfaceListener(RenderSurfaceCallback callback) {
        renderSurfaceCallback = callback;
    }

    public interface OnCanvasModeChangeListener {
    }

    public interface RenderSurfaceCallback {
        void onRenderSurfacePrepared();
    }

    public void onPause() {
        LogUtils.debug("RenderLayout", "onPause");
        if (renderView != null) {
            renderView.onPause();
        }

        isRendering = false;
    }

    public void setRenderEnabled(boolean enabled) {
        if (renderView != null) {
            renderView.setEffectEnabled(enabled);
        }
    }

    public void createRenderView(float ratio) {
        // A second call is ignored, and its ratio is not applied.
        if (renderView != null) {
            LogUtils.debug("RenderLayout", "renderview 已经添加过了！！");
            return;
        }

        renderView = new EditorRenderView(context, editorManager, ratio);
        renderView.setOnRenderSurfaceListener(this);
        FrameLayout.LayoutParams params =
            new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        // Index 0 draws the surface beneath the inflated children, including the origin image.
        addView(renderView, 0, params);
    }

    @Override public void onEditParamChanged(final int... params) {
        LogUtils.debug("RenderLayout", "onEditParamChanged");

        if (params == null || params.length == 0) return;

        // Without a filter group the params are dropped, not queued.
        if (editorManager.getFilterGroup() == null) return;
        if (!isRendering) {
            // Render surface not ready yet: keep only the latest params for later
            if (pendingParams == null) {
                pendingParams = new ArrayList<int[]>();
            }
            // Clearing and then adding keeps only the newest set; after two early calls, only the
            // second is replayed.
            pendingParams.clear();
            pendingParams.add(params);
            return;
        }

        LogUtils.debug("RenderLayout", "do render");

        // The canvas is resized only when the ratio changed since the last render.
        if (aspectRatio != lastAspectRatio){
            renderView.resizeCanvas(0.0f, aspectRatio);
            lastAspectRatio = aspectRatio;
        }
        renderView.applyFilters(params);
    }

    public void release() {
        if (renderView != null) {
            renderView.release();
        }
    }

    public void queueRenderEvent(Runnable runnable) {
        if (renderView != null) {
            // If no render view exists yet, the runnable is silently discarded.
            renderView.runOnRenderThread(runnable);
        }
    }
}
