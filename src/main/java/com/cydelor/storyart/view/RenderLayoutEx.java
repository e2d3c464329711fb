/*
 * An editing render view that registers seven effect slots with its base class: brightness,
 * contrast, saturation, noise, vignette, a blur mask bitmap and a texture filter. It maps
 * EditorManager config changes onto those slots. setEditorManager subscribes a callback, and each
 * changed index runs changeParam. changeParam reads the matching value from the manager's config,
 * writes it into the native parameter object, then requests an update of that effect and a redraw.
 * A filter set before the surface exists is held in the filter parameter and pushed when the
 * render-prepared callback fires. That callback also notifies the OnRenderSurfaceListener 200 ms
 * later.
 */
package com.cydelor.storyart.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.cydelor.common.utils.LogUtils;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.render.param.BitmapParam;
import com.cydelor.render.param.ColorAdjustParam;
import com.cydelor.render.param.ParamTexture;
import com.cydelor.render.view.EditRenderView;
import com.cydelor.render.view.RenderViewBase;
import com.cydelor.storyart.blur.BlurParam;
import com.cydelor.storyart.blur.view.mask.MaskBlurHelper;
import com.cydelor.storyart.filter.EditorManager;
import com.cydelor.storyart.filter.FilterConfig;
import com.cydelor.storyart.m.BitmapUtils;
import com.cydelor.storyart.m.StoryConstants;

public class RenderLayoutEx extends EditRenderView {

  private static final String TAG = "RenderLayoutEx";

  // 亮度，对比度，饱和度，磨皮参数，暗角参数， 高斯模糊参数，滤镜参数
  private static final int INDEX_BRIGHT = 0, INDEX_CONSTRAT = 1, INDEX_SATURATION = 2, INDEX_NOISE = 3, INDEX_VIGNETTE = 4, INDEX_BLUR = 5, INDEX_FILTER = 6;
  /**
   * Effect type ids passed to registerEffectIds, in INDEX_ order. The first five slots share one
   * id and are told apart by the type code each update writes into value.
   */
  private static final int[] effectIds = {
      134, 134,
      134, 134, 134,
      136,
      107
  };

  private OnRenderSurfaceListener mRenderSurfaceListener;
  private BitmapParam mParamBlurAlphaMix;
  private ParamTexture mParamFilter;
  private Filter mFilter;
  private boolean mSurfaceCreated = false;
  /**
   * Native ids returned by registerEffectIds, in the same order as effectIds. Every later
   * getParamById or updateEffectParam call looks up its slot here.
   */
  private int[] mNativeIds;
  protected EditorManager mManager;
  /**
   * Set when a filter change arrives before the surface is ready, and cleared when it is applied
   * or when the surface becomes ready.
   */
  private boolean mIsUpdateEffectParam = false;

  protected EditorManager.ParamChangeCallback editParamChangeCallBack = new EditorManager.ParamChangeCallback() {
    @Override
    public void onParamChanged(int... index) {
      // A null or empty index list, or a manager without config, is ignored so that changeParam
      // never reads a missing config.
      if (index == null || index.length == 0) {
        return;
      }
      if (mManager.getConfig() == null) {
        return;
      }
      for (int i : index) {
        changeParam(i);
      }
    }
  };

  public RenderLayoutEx(Context context) {
    super(context);
    initComponents();
  }

  public RenderLayoutEx(Context context, AttributeSet attrs) {
    super(context, attrs);
    initComponents();
  }

  private void initComponents() {
    // Registration must happen first: every parameter lookup below depends on these ids.
    mNativeIds = registerEffectIds(effectIds);
    mParamFilter = (ParamTexture) getParamById(mNativeIds[INDEX_FILTER]);

    //美颜默认强度
    ColorAdjustParam mDenoise = (ColorAdjustParam) getParamById(mNativeIds[INDEX_NOISE]);
    // Starting type codes for noise (8) and vignette (2). They are the same codes setNoise and
    // setVignette write later.
    mDenoise.value = 8;

    ColorAdjustParam mVignette = (ColorAdjustParam) getParamById(mNativeIds[INDEX_VIGNETTE]);
    mVignette.value = 2;

    mParamBlurAlphaMix = (BitmapParam) getParamById(mNativeIds[INDEX_BLUR]);
    setRenderPreparedCallback(new RenderViewBase.RenderPreparedCallback() {
      @Override
      public void onRenderPrepared() {
        mSurfaceCreated = true;
        if (mIsUpdateEffectParam) {
          mIsUpdateEffectParam = false;
        }
        // Forcing a reload makes the filter texture load again on every new surface, for example
        // after onPause cleared mSurfaceCreated.
        mParamFilter.needsUpdate = true;
        // Pushes all parameters, including any filter change that was held while the surface was
        // missing.
        updateEffectParams();
        // The listener is read when the delayed runnable runs, so it must be set within those 200
        // ms to be called.
        postDelayed(new Runnable() {
          @Override
          public void run() {
            if (mRenderSurfaceListener != null) {
              mRenderSurfaceListener.onRenderSurfacePrepared();
            }
          }
        }, 200);
      }
    });
    setDebugMode(false);
  }

  ////////////////////////////////////// 高斯模糊

  private void updateBlurParams(Bitmap bitmap, boolean enable) {
    if (mParamBlurAlphaMix != null) {
      // The previous mask bitmap is recycled before it is replaced. Passing null still recycles it
      // and leaves the slot with no bitmap.
      BitmapUtils.recycleBitmaps(mParamBlurAlphaMix.bitmap);
      mParamBlurAlphaMix.bitmap = bitmap;
      mParamBlurAlphaMix.enabled = enable;
      updateEffectParam(mNativeIds[INDEX_BLUR]);
      requestRender();
    }
  }

  //////////////////////////////////// 亮度，饱和度，对比度

  private void updateColorAdjust(int paramId, int type, int value) {
    ColorAdjustParam param = (ColorAdjustParam) getParamById(paramId);
    // value carries the adjustment type and value2 the strength; for example setContrast(30) gives
    // value 1 and value2 30.
    param.value = type;
    param.value2 = value;
    updateEffectParam(paramId);
    requestRender();
  }

  private void updateFilterParam() {
    updateEffectParam(mNativeIds[INDEX_FILTER]);
    requestRender();
  }

  public void changeParam(int index) {
    switch (index) {
      // These case numbers are the EditorManager's change indices, not the INDEX_ constants above.
      case 4: // filter
        FilterConfig f = mManager.getConfig().getFilter();
        LogUtils.e(TAG, "filter path: " + f.getFilterPath());
        // The config's cached Filter is used if present; otherwise a new one is built from the
        // config path.
        Filter filter = f.getFilter() == null ? new Filter(getContext(), f.getPath()) : f.getFilter();
        setFilterAndStrength(filter, f.getStrength());
        break;
      case 13: // brightness
        setBrightness(mManager.getConfig().getIntBrightnessStrength());
        break;
      case 12: // contrast
        setContrast(mManager.getConfig().getIntContrastStrength());
        break;
      case 14: // saturation
        setSaturation(mManager.getConfig().getIntSaturationStrength());
        break;
      case 10: // noise
        setNoise(mManager.getConfig().getIntNoiseStrength());
        break;
      case 11: // vignette
        setVignette(mManager.getConfig().getIntVignetteStrength());
        break;
      case 6: // blur
        BlurParam blurParam = mManager.getConfig().getBlur();
        // A valid blur config is rendered by MaskBlurHelper into a mask bitmap. Otherwise the mask
        // is cleared with null.
        if (blurParam != null && blurParam.isValid()) {
          Bitmap b = MaskBlurHelper.createBlur(getContext(), blurParam.getMode(), blurParam.getRadius(), blurParam.getStrength(),
              blurParam.getCenterX(), blurParam.getCenterY(), blurParam.getSize(), blurParam.getAngle(),
              blurParam.getFeather(), blurParam.getOffset());
          setBlur(b);
        } else {
          setBlur(null);
        }
        break;
    }
  }


  public Filter getFilter() {
    return mFilter;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Later filter changes then wait for the next render-prepared callback instead of being pushed
    // to a surface that is gone.
    mSurfaceCreated = false;
  }

  public void setBlur(Bitmap blurBitmap) {
    updateBlurParams(blurBitmap, true);
  }

  public void setBrightness(int brightness) {
    updateColorAdjust(mNativeIds[INDEX_BRIGHT], 0, brightness);
  }

  public void setContrast(int contrast) {
    updateColorAdjust(mNativeIds[INDEX_CONSTRAT], 1, contrast);
  }

  public void setEditorManager(EditorManager manager) {
    // Config changes reach this view only after this registration.
    mManager = manager;
    mManager.addParamChangeCallback(editParamChangeCallBack);
  }

  public void setFilterAndStrength(Filter filter, float strength) {
    this.mFilter = filter;
    // The texture reloads only when no path is loaded yet or the path changed. A strength-only
    // change keeps the loaded texture, but dirty is still set.
    if(TextUtils.isEmpty(mParamFilter.resPath) || !mParamFilter.resPath.equals(mFilter.getPath())){
      mParamFilter.needsUpdate = true;
    }else{
      mParamFilter.needsUpdate = false;
    }
    mParamFilter.dirty = true;
    mParamFilter.resPath = this.mFilter.getPath();
    mParamFilter.alpha = StoryConstants.adjustFilterStrength(filter, strength);
    // The filter is pushed immediately only on a live surface. Otherwise the flag records that it
    // is pending for onRenderPrepared.
    if (mSurfaceCreated) {
      mIsUpdateEffectParam = false;
      updateFilterParam();
    } else {
      mIsUpdateEffectParam = true;
    }
  }

  public void setNoise(int noise) {
    // Noise strength is doubled: 10 becomes value2 20 with type 8.
    updateColorAdjust(mNativeIds[INDEX_NOISE], 8, noise * 2);
  }

  public void setRenderSurfaceListener(OnRenderSurfaceListener listener) {
    mRenderSurfaceListener = listener;
  }

  public void setSaturation(int saturation) {
    updateColorAdjust(mNativeIds[INDEX_SATURATION], 4, saturation);
  }

  public void setStrength(float f) {
    // Without a current Filter the raw strength becomes alpha. The update is pushed whether or not
    // the surface exists.
    mParamFilter.alpha = mFilter != null ? StoryConstants.adjustFilterStrength(mFilter, f) : f;
    updateFilterParam();
  }

  public void setVignette(int vignette) {
    // Vignette strength is halved with integer division: 5 becomes 2 with type 2.
    updateColorAdjust(mNativeIds[INDEX_VIGNETTE], 2, vignette / 2);
  }

  public interface OnRenderSurfaceListener {
    void onRenderSurfacePrepared();
  }

}
