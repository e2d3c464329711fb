/*
 * Hosts a rendering surface with hidden animation and image overlays, and pushes editor parameter
 * changes into the surface's render engine. initSurface keeps the requested component types and
 * builds an EditorSurface. Its engine-create listener lets applyComponents rebuild the engine's
 * component list from those types. updateEditParams and bindEngineListener post tasks to the
 * surface's queue rather than touching the engine on the caller's thread. applyParamChanges reads
 * the shared editorData parameters and maps numeric edit codes onto filter, blur, noise, vignette
 * and colour settings. initSurface must have run before setImage or parameter updates can reach
 * the surface.
 */
package com.cydelor.storyart.render;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanrovo.render.engine.RenderEngine;
import com.lanrovo.render.engine.component.ComponentType;
import com.lanrovo.render.engine.component.TextureComponent;
import com.lanrovo.render.engine.component.FilterComponent;
import com.lanrovo.render.engine.view.FilterView;
import com.lanrovo.render.engine.view.RenderSurface;
import com.lanrovo.render.engine.view.animation.FilterAnimationView;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.encoder.IEncodeInterface;
import com.cydelor.storyart.adjust.ColorAdjustComponent;
import com.cydelor.storyart.config.SettingsManager;
import com.cydelor.storyart.blur.BlurParam;
import com.cydelor.storyart.blur.component.BlurComponent;
import com.cydelor.storyart.filter.FilterConfig;
import com.cydelor.storyart.manager.EditorParameters;

import java.util.ArrayList;
import java.util.List;

public class RenderViewBase extends FilterView {
    /**
     * Source of the EditorParameters read on every parameter change; when it returns null
     * parameters, updates are skipped.
     */
    protected com.cydelor.storyart.filter.EditorManager editorData;
    /**
     * Types given to initSurface and used by applyComponents to fill the engine; this differs from
     * the Filter-only list handed to the surface itself.
     */
    private ComponentType[] componentTypes;

    public RenderViewBase(Context context, com.cydelor.storyart.filter.EditorManager editorData) {
        super(context);
        this.editorData = editorData;
    }

    public void bindEngineListener() {
        // The binding runs on the surface's queue, so a surface must already exist when this is
        // called.
        getFilterSurface().postRunnable(new EngineBindTask(this));
    }

    @Override
    public void setImage(Bitmap bitmap) {
        // Clearing the low bit rounds each side down to an even number, e.g. 1081x721 becomes
        // 1080x720; the layout is redone only when this even size changes.
        int bw = bitmap.getWidth() & ~1;
        int bh = bitmap.getHeight() & ~1;
        if (bw != frameWidth || bh != frameHeight) {
            frameWidth = bw;
            frameHeight = bh;
            updateLayout(fitPending);
        }
        // Without a surface the texture upload is skipped, but the frame size is still recorded
        // for the next layout.
        if (surface != null) {
            surface.setImageAsTexture(bitmap);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void initSurface(boolean previewMode, ComponentType[] components
            , boolean needSurfaceView, IEncodeInterface encoder, SurfaceListener listener) {
        // Stored before the surface is built so the engine-create listener can later feed these
        // types to applyComponents.
        this.componentTypes = components;
        surface = createSurface(context);
        surface.setEditor(editor);
        // The surface itself is configured with only the Filter component; the full list reaches
        // the engine through applyComponents.
        surface.setComponents(new ComponentType[]{ComponentType.Filter}, needSurfaceView);
        surface.setPreviewMode(previewMode);
        surface.setEncoder(encoder);
        surface.setRenderSurfaceListener(this);
        surface.setFrameSyncObj(frameLock);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Order of addView sets stacking: surface at the bottom, then the animation view, then the
        // image view on top.
        addView(surface, params);

        animationView = new FilterAnimationView(context);
        // The animation view starts at zero size and hidden.
        RelativeLayout.LayoutParams animationParams = new RelativeLayout.LayoutParams(0, 0);
        addView(animationView, animationParams);
        animationView.setVisibility(GONE);

        // init image view
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(imageView, imageParams);
        imageView.setVisibility(GONE);
    }

    private RenderSurface createSurface(Context context) {
        EditorSurface surface = new EditorSurface(context);
        surface.setOnEngineCreateListener(new EngineCreateListener(this));
        return surface;
    }

    void applyComponents(RenderEngine engine) {
        // Existing components are cleared first, so repeated calls replace the set instead of
        // adding duplicates.
        if (engine.getComponents() != null) {
            engine.getComponents().clear();
        }
        if (componentTypes != null) {
            for (ComponentType type : componentTypes) {
                // Each stored type is built through ComponentFactory with the context held by
                // SettingsManager.
                engine.addComponent(ComponentFactory.create(SettingsManager.getInstance().context, type));
            }
        }
    }

    @Override
    protected boolean computeDisplayRect(boolean update) {

        // The display rect is the whole view, whatever the image aspect ratio or the update flag;
        // the listener is told on every call.
        displayRect = new RectF(0, 0, getWidth(), getHeight());

        if (previewRectListener != null) {
            previewRectListener.onDisplayRectDone(displayRect);
        }

        return true;
    }

    public void updateEditParams(final int... editParams) {
        // Nothing is queued without codes, editor parameters or an engine.
        if (editParams == null || editParams.length == 0 || editorData.getEditorParameters() == null || getEngine() == null) {
            return;
        }
        // The codes are applied later on the surface's queue, not on the calling thread.
        this.getFilterSurface().postRunnable(new EditParamsTask(this, editParams));
    }

    /**
     * Handles each code on its own in the given order and ignores unknown codes. It returns true
     * if any branch ran, and a repeated code is applied again.
     */
    boolean applyParamChanges(final RenderEngine Engine, final int... editParams) {
        if (editorData.getEditorParameters() == null) {
            return false;
        }
        boolean change = false;
        for (int editParam : editParams) {
            LogUtils.debug("RenderViewBase", "edit param changed,mode = " + editParam);
            // 4: filter
            if (editParam == 4) {
                FilterComponent component = (FilterComponent) Engine.getComponent(ComponentType.Filter);
                if (component == null) {
                    continue;
                }
                final FilterConfig filterConfig = editorData.getEditorParameters().getFilter();
                LogUtils.debug("RenderViewBase", "filter path: " + filterConfig.getPath());
                final Filter filter;
                // A Filter object already held by the config wins; otherwise one is built from the
                // filter name.
                if (filterConfig.getFilter() == null) {
                    filter = new Filter(getContext(), filterConfig.getFilterName());
                } else {
                    filter = filterConfig.getFilter();
                }
                this.getFilterSurface().setFilter(filter, 0);
                // Filters whose parent is Pixel get half the strength, e.g. 0.8 becomes 0.4.
                if ("Pixel".equalsIgnoreCase(filter.getParentName())) {
                    this.getFilterSurface().setFilterStrength(filterConfig.getStrength() / 2.0F);
                } else {
                    this.getFilterSurface().setFilterStrength(filterConfig.getStrength());
                }
                change = true;
            // 6: blur
            } else if (editParam == 6) {
                final BlurParam blurParam = editorData.getEditorParameters().getBlur();
                if (blurParam == null) {
                    continue;
                }
                final BlurComponent blurComponent = (BlurComponent) Engine.getComponent(ComponentType.Blur);
                if (blurComponent == null) {
                    continue;
                }
                // The mask, size and strength are rebuilt only when blur is enabled; disabling
                // just switches the component off.
                if (blurParam.isEnabled()) {
                    Bitmap bitmap = com.cydelor.storyart.blur.view.mask.MaskBitmapFactory.createMask(getContext(),
                            blurParam.getMaskType(),
                            blurParam.getCenterX(),
                            blurParam.getCenterY(),
                            blurParam.getRadius(),
                            blurParam.getAngle(),
                            blurParam.getInnerRatio(),
                            blurParam.getFeather(),
                            blurParam.getWidth(),
                            blurParam.getHeight());
                    blurComponent.setSize(blurParam.getWidth(), blurParam.getHeight());
                    blurComponent.setStrength(blurParam.getStrength());
                    blurComponent.setMask(bitmap);
                }
                blurComponent.setEnabled(blurParam.isEnabled());
                change = true;
            // 10: noise texture
            } else if (editParam == 10) {
                final TextureComponent component = (TextureComponent) Engine.getComponent(ComponentType.Texture);
                if (component == null) {
                    continue;
                }
                // The noise texture is loaded once and reused on later calls.
                if (!component.hasTexture()) {
                    component.setTexture(noise.texture.loader.NoiseTextureLoader.load(getContext()));
                }
                // Stored noise strength is scaled by four, e.g. 0.25 becomes 1.0.
                component.setStrength(editorData.getEditorParameters().getNoiseStrength() * 4);
                change = true;
            // 11: vignette
            } else if (editParam == 11) {
                final float vignette = editorData.getEditorParameters().getVignetteStrength();
                this.getFilterSurface().setVignette(vignette);
                change = true;
            // 7: brightness, contrast and saturation
            } else if (editParam == 7) {
                final EditorParameters adjust = editorData.getEditorParameters();
                // Brightness goes through the surface; contrast and saturation need the
                // ColorAdjust component, yet change is reported even when it is absent.
                this.getFilterSurface().setBrightNess(adjust.getBrightnessStrength());
                ColorAdjustComponent component = (ColorAdjustComponent) Engine.getComponent(ComponentType.ColorAdjust);
                if (component != null) {
                    component.setContrast(adjust.getContrastStrength());
                    component.setSaturation(adjust.getSaturationStrength());
                }
                change = true;
            }
        }
        return change;
    }

    public void setSourceImages(Bitmap srcBitmap, Bitmap sceneBitmap) {
        // A fixed five-type list, independent of componentTypes, is passed with both bitmaps to
        // saveImage; the cast holds because createSurface builds an EditorSurface.
        final List<ComponentType> componentTypes = new ArrayList<>();
        componentTypes.add(ComponentType.Filter);
        componentTypes.add(ComponentType.Blur);
        componentTypes.add(ComponentType.Texture);
        componentTypes.add(ComponentType.Brightness);
        componentTypes.add(ComponentType.ColorAdjust);
        ((EditorSurface)this.getFilterSurface()).saveImage(componentTypes, srcBitmap, sceneBitmap);
    }

    public void runOnSurface(Runnable run) {
        // Without a surface the runnable is silently dropped.
        if (getFilterSurface() != null) {
            getFilterSurface().postRunnable(run);
        }
    }

}
