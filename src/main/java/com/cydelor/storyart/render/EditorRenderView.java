/*
 * Fits a centered container to a requested width-to-height ratio inside this layout and places a
 * FrontRenderView inside it, sized from the image ratio. The constructor sizes everything once
 * through layoutCanvas, which uses the screen size minus margins when the view has no size yet;
 * resizeCanvas later sizes against the real measured size. The other public methods forward
 * images, filter ids, render requests, tasks and lifecycle calls to that render view, and most of
 * them skip the call when it is null. Surface readiness reaches the external listener only through
 * notifySurfacePrepared, and only while active is true.
 */
package com.cydelor.storyart.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.lanrovo.render.engine.view.FilterView;
import com.lanrovo.render.engine.view.GLTextureView;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.ThreadUtils;
import com.cydelor.storyart.R;
import com.cydelor.storyart.filter.EditorManager;
import com.cydelor.storyart.manager.ComponentManager;

public final class EditorRenderView extends FrameLayout {

  private Context context;

  private RenderViewBase renderView;

  private OnRenderSurfaceListener renderSurfaceListener;

  // 展示容器,即外框
  private FrameLayout canvasContainer;

  /**
   * 滤镜配置表
   */
  protected EditorManager filterConfig;

  private boolean needsRedraw;

  /**
   * 屏幕适配,宽
   */
  float canvasWidth;

  /**
   * 屏幕适配,高
   */
  float canvasHeight;

  /**
   * 图片宽
   */
  float imageWidth;

  /**
   * 图片高
   */
  float imageHeight;

  boolean active;

  public EditorRenderView(Context context, EditorManager filterConfig, float ratio) {
    super(context);
    this.context = context;
    this.filterConfig = filterConfig;
    needsRedraw = true;

    // layoutCanvas creates renderView, so it must run before setupSurfaceListener, which
    // dereferences it.
    layoutCanvas(ratio);

    setupSurfaceListener();
  }

  private void setupSurfaceListener() {
    renderView.setSurfaceListener(new RenderSurfaceListener(this));
  }

  /**
   * Called through RenderSurfaceListener; while active is false, both the external listener and
   * renderView.onSurfaceReady are skipped.
   */
  void notifySurfacePrepared() {
    if (active) {
      if (renderSurfaceListener != null) {
        LogUtils.d("EditorRenderView", "RenderView 准备好了");
        renderSurfaceListener.onRenderSurfacePrepared();
      }

      if (renderView != null) {
        renderView.onSurfaceReady();
      }
    }
  }

  public void onPause() {
    LogUtils.d("EditorRenderView", "onPause");
    if (null != renderView) {
      renderView.onPause();
    }
    // Cleared after the render view is paused, so surface-ready callbacks that arrive while paused
    // are ignored; onResume here does not set it back.
    active = false;
  }

  public void onResume() {
    LogUtils.d("EditorRenderView", "onResume");
    if (null != renderView) {
      renderView.onResume();
    }
  }

  public void setImage(Bitmap bitmap) {
    // Null bitmaps, and bitmaps under 2 pixels in either dimension, are ignored without notice.
    if (bitmap != null && bitmap.getWidth() >= 2 && bitmap.getHeight() >= 2) {
      renderView.setImage(bitmap);
      LogUtils.d(
          "EditorRenderView", "input bitmap w " + bitmap.getWidth() + " h " + bitmap.getHeight());
    }
  }

  public void setOnRenderSurfaceListener(
      OnRenderSurfaceListener renderSurfaceListener) {
    this.renderSurfaceListener = renderSurfaceListener;
  }

  private void layoutCanvas(float ratio) {
    // 容器宽高
    int w = getWidth();
    // In the constructor the view has not been measured, so the fallback uses the screen width
    // minus two dp_12 margins and the screen height minus dp_55 and dp_144.
    int h = getHeight();
    // 容器还未展示
    if (w == 0 || h == 0) {
      // 最大的矩形
      w =
          (int)
              (ThreadUtils.getScreenWidth(context) - getResources().getDimension(R.dimen.dp_12) * 2);
      h =
          (int)
              (ThreadUtils.getScreenHeight(context)
                  - getResources().getDimension(R.dimen.dp_55)
                  - getResources().getDimension(R.dimen.dp_144));
    }

    // Truncates the ratio to three decimals: 0.5625 becomes 562 / 1000 = 0.562.
    float imageRatio = (int) (ratio * 1000) * 1.0f / 1000;
    float canvasRatio = w * 1.0f / h;
    // Aspect fit: for a 1000 x 1500 area, canvasRatio is about 0.667; a ratio of 0.562 is smaller,
    // so the height branch gives a canvas 1500 tall and 843 wide.
    if (imageRatio > canvasRatio) {
      // 以容器宽度为基准
      canvasWidth = w;
      canvasHeight = canvasWidth / imageRatio;
    } else {
      canvasHeight = h;
      canvasWidth = canvasHeight * imageRatio;
    }
    // 按ratio计算
    if (imageRatio > imageRatio) {
      // 以canvas为基准
      imageWidth = canvasWidth;
      imageHeight = imageWidth / imageRatio;
    } else {
      imageHeight = canvasHeight;
      imageWidth = imageHeight * imageRatio;
    }

    // 外框
    canvasContainer = new FrameLayout(context);
    FrameLayout.LayoutParams canvasLp =
        new FrameLayout.LayoutParams(
            (int) canvasWidth, (int) canvasHeight);
    canvasLp.gravity = Gravity.CENTER;
    addView(canvasContainer, canvasLp);

    // 主渲染器
    renderView = new FrontRenderView(context, filterConfig);
    FrameLayout.LayoutParams renderViewLp =
        new FrameLayout.LayoutParams(
            (int) imageWidth, (int) imageHeight);
    renderViewLp.gravity = Gravity.CENTER;
    canvasContainer.addView(renderView, renderViewLp);

    LogUtils.d(
        "EditorRenderView",
        "canvasRatio "
            + imageRatio
            + " imageRatio ");
  }

  public void setEffectEnabled(boolean enabled) {
    if (renderView == null) {
      return;
    }
    // The render view is used through its FilterView type to switch effects, and then its GL
    // surface is asked for a new frame so the change shows.
    final FilterView filterView = renderView;
    final boolean enableFinal = enabled;
    filterView.setOpenEffect(enableFinal);
    GLTextureView glTextureView = renderView.surface;
    if (glTextureView != null) {
      glTextureView.requestRender();
    }
  }

  /**
   * 向render引擎提交滤镜id数组
   */
  public void applyFilters(int... filterIds) {
    if (filterIds == null || filterIds.length == 0) {
      return;
    }

    // Ids are dropped while filterConfig has no current filter.
    if (filterConfig.getCurrentFilter() == null) {
      return;
    }

    // needsRedraw is raised only when ComponentManager reports a change, but the ids are forwarded
    // either way.
    if (!ComponentManager.isUnchanged(filterIds)) {
      needsRedraw = true;
    }

    renderView.updateEditParams(filterIds);
  }

  /**
   * @param ratio canvas区域的宽高比
   */
  public void resizeCanvas(float ratio, float imageRatio) {
    // 容器宽高
    int w = getWidth();
    int h = getHeight();
    // Unlike layoutCanvas, this has no screen-size fallback, so a call made before layout does
    // nothing.
    if (w == 0 || h == 0) {
      return;
    }

    LogUtils.d("EditorRenderView", "resizeCanvas " + w + " x " + h);

    float canvasRatio = w * 1.0f / h;
    // A ratio of 0 means the canvas follows the image ratio.
    if (ratio == 0) {
      ratio = imageRatio;
    }
    ratio = (int) (ratio * 1000) * 1.0f / 1000;
    imageRatio = (int) (imageRatio * 1000) * 1.0f / 1000;
    // Canvas fit against the measured view: a ratio above canvasRatio fills the width, otherwise
    // the canvas fills the height.
    if (ratio > canvasRatio) {
      // 以容器宽度为基准
      canvasWidth = w;
      canvasHeight = canvasWidth / ratio;
    } else {
      canvasHeight = h;
      canvasWidth = canvasHeight * ratio;
    }
    // 按imgRatio计算
    if (imageRatio > ratio) {
      // 以canvas为基准
      imageWidth = canvasWidth;
      imageHeight = imageWidth / imageRatio;
    } else {
      // Height-bound image fit: with a 1000 x 1000 canvas and an image ratio of 0.5, which is
      // below ratio 1, the image is 1000 tall and 500 wide.
      imageHeight = canvasHeight;
      imageWidth = imageHeight * imageRatio;
    }

    // The existing layout params are changed in place, so requestLayout is needed before the new
    // sizes take effect.
    canvasContainer.getLayoutParams().width = (int) canvasWidth;
    canvasContainer.getLayoutParams().height = (int) canvasHeight;
    canvasContainer.requestLayout();

    renderView.getLayoutParams().width = (int) imageWidth;
    renderView.getLayoutParams().height = (int) imageHeight;
    renderView.requestLayout();

    LogUtils.d(
        "EditorRenderView",
        "canvasRatio " + ratio + " imageRatio ");
  }

  public Bitmap captureBitmap(Bitmap sourceBitmap) {
    LogUtils.d("EditorRenderView", "保存的原图尺寸,不包括画布  w " + sourceBitmap.getWidth() + " h " + sourceBitmap.getHeight());
    // The destination bitmap matches the source size and is handed to the render view together
    // with it; the method returns that same destination object.
    Bitmap dstBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
    renderView.setSourceImages(sourceBitmap, dstBitmap);
    return dstBitmap;
  }

  /**
   * 通知GL进行下一帧绘制
   */
  public void renderFrame() {
    if (renderView != null) {
      renderView.requestRender();
    }
  }

  public void release() {
    if (renderView != null) {
      renderView.release();
    }
  }

  /**
   * 提交任务到渲染线程中
   */
  public void runOnRenderThread(Runnable task) {
    // Tasks are dropped silently when there is no render view.
    if (renderView != null) {
      renderView.runOnSurface(task);
    }
  }

  public interface OnRenderSurfaceListener {
    void onRenderSurfacePrepared();
  }
}
