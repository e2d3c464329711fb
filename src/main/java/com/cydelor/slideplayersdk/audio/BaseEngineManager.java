/*
 * Shares the state and layer-adding logic for code that drives a ComposeEngine over a SlideInfo
 * project. Each new view layer gets an id from the subclass's nextLayerId and is registered with
 * the engine; only when that succeeds is it also added to the project. Type 5 requests go to the
 * subclass's addAudioLayer instead. The project must be set before createEngine,
 * registerImageLayer or addLayer run, because each of them reads it.
 */
package com.cydelor.slideplayersdk.audio;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.common.utils.LogUtils;
import com.cydelor.slideplayersdk.bean.SlideInfo;
import com.cydelor.slideplayersdk.param.ResCropParam;
import com.cydelor.slideplayersdk.type.TypeMapper;

abstract class BaseEngineManager {
    private static final String TAG = "IEngineManager";
    ComposeEngine engine;
    Context context;
    SlideInfo project;

    boolean previewMode;
    boolean initialized;

    BaseEngineManager(Context context) {
        this.context = context;
    }

    /**
     * Called by addLayer for type 5; it returns the layer id used for that audio.
     */
    abstract int addAudioLayer(String audioPath);

    int registerImageLayer() {
        if (this.engine == null) {
            return -1;
        }
        int layerId = nextLayerId();
        EngineId engineId = new EngineId(layerId, 7);
        // Only a successful registration adds an "image" layer of type 7 to the project; otherwise
        // -1 is returned.
        boolean success = this.engine.registerView(engineId);
        LogUtils.error(TAG," register image layer :"+success);
        if ( success ) {
            project.addLayer(this.project.createLayer(layerId, "image", 7, 0));
            return layerId;
        } else {
            return -1;
        }
    }


    ComposeEngine createEngine() {
        ComposeEngine composeEngine = new ComposeEngine(context.getApplicationContext());
        // The engine's frame rate and lifetime come from the project, so project must be non-null
        // here.
        composeEngine.setFrameRate(this.project.getFps());
        composeEngine.setLifeTime(this.project.getLifetime());
        float durationUs = this.project.getLifetime();
        return composeEngine;
    }

    ComposeEngine getEngine() {
        return engine;
    }

    boolean hasEngine() {
        return this.engine != null;
    }

    abstract int nextLayerId();

    public boolean isInitialized() {
        return initialized;
    }

    void applyOutputPath() {
        if (project == null) {
            return;
        }
        if (engine == null) {
            return;
        }
        // Without a filter name nothing is loaded; otherwise the filter is read from the project's
        // base path and applied with the preview flag.
        if (TextUtils.isEmpty(project.getFilter())) {
            return;
        }
        String filterPath = project.getBasePath() + "/" + project.getFilter();
        engine.loadGlobalFilters(filterPath, previewMode);
    }

    public int addLayer(ResCropParam cropParam) {
        if (cropParam == null) {
            return -1;
        }
        // The rotation field of the crop parameters selects the layer type: 5 goes to
        // addAudioLayer, 6 and 7 are registered as views, and anything else yields -1.
        int type = cropParam.rotation;
        if (type == 5) {
            return addAudioLayer(cropParam.path);
        } else if (type == 7 || type == 6) {
            int layerId = nextLayerId();
            EngineId engineId = new EngineId(layerId, type);
            boolean success = engine.registerView(engineId);
            if (success) {
                SlideInfo.SlideLayer layer = project.createLayer(layerId, TypeMapper.typeName(type), type, cropParam.originalWidth);
                project.addLayer(layer);
                engine.loadResource(engineId, cropParam.path, cropParam.flipped);
                if (type == 6) {
                    // Type 6 uses originalHeight as its text lifetime value, and type 7 uses the
                    // crop area as its region of interest.
                    engine.setDyTextLifeTime(layerId, cropParam.originalHeight, 0);
                } else {
                    engine.setViewRoi(engineId, cropParam.cropArea);
                }
            }
            // The new id is returned whether or not registration succeeded; the layer, the
            // resource and the ROI or text lifetime are set up only on success.
            return layerId;
        }
        return  -1;
    }
}
