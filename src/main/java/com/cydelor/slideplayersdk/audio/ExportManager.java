/*
 * Drives a ComposeEngine over a SlideInfo project: setupTimeline turns each project layer into an
 * engine view, a collected audio path or a decoding Player. Players in the players map are
 * started, seeked and stopped together with the engine. Custom video players added through
 * applyRes are set up lazily and fed frame by frame in updateCustomPlayers according to the
 * current time. Audio paths live in an ordered map that also drives layer id allocation, and
 * getMixAudioPaths returns the existing ones. Player errors go to an optional ErrorListener.
 */
package com.cydelor.slideplayersdk.audio;

import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;

import com.cydelor.codecsdk.base.bean.DecodedFrame;
import com.cydelor.common.utils.CommonFileUtil;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.slideplayersdk.bean.FrameTime;
import com.cydelor.slideplayersdk.bean.SlideInfo;
import com.cydelor.slideplayersdk.callback.ResultCallback;
import com.cydelor.slideplayersdk.file.FileUtil;
import com.cydelor.slideplayersdk.manager.SPConfigManager;
import com.cydelor.slideplayersdk.param.SPResParam;
import com.cydelor.slideplayersdk.param.SPVideoParam;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public final class ExportManager extends BaseEngineManager implements ResultCallback<Player> {
    private static final String TAG = "ExportManager";
    /**
     * Players keyed by the engine id of type 3 and 4 layers; setupTimeline fills this map and
     * clears it first.
     */
    HashMap<EngineId, Player> players = new HashMap<>();
    /**
     * Video players added by applyRes, keyed by a copy of their parameters; they are set up only
     * while the current time is inside their window.
     */
    private HashMap<SPVideoParam, Player> customPlayers = new HashMap<>();
    /**
     * Ordered by EngineId, so lastKey feeds nextLayerId and getMixAudioPaths follows key order.
     */
    TreeMap<EngineId, String> audioPaths = new TreeMap<>(new Comparator<EngineId>() {
        @Override
        public int compare(EngineId o1, EngineId o2) {
            return o1.compareTo(o2);
        }
    });

    ErrorListener errorListener;

    public ExportManager(Context context) {
        super(context);
    }

    private Player createPlayer(String path) {
        String assetPath = FileUtil.getAssetFilePath(context.getApplicationContext(), path);
        Player player = new Player(context);
        // The listener is read when the error arrives, so a listener set after the player is
        // created still receives it.
        player.setCallback(new ResultCallback<Player>() {
            @Override
            public void onResult(Player player, int result, String msg) {
                if (null != errorListener) {
                    errorListener.onError(result, msg);
                }
            }
        });
        player.setSource(assetPath);
        return player;
    }

    private void addCustomPlayer(SPVideoParam param) {
        Player player = new Player(context);
        player.setCallback(new ResultCallback<Player>() {
            @Override
            public void onResult(Player player, int result, String msg) {
                LogUtils.error(TAG, "player onError:" + result);
                if (null != errorListener) {
                    errorListener.onError(result, msg);
                }
            }
        });
        // No source is set here; updateCustomPlayers sets it once the time window is reached.
        customPlayers.put(param, player);
    }

    void applyRes(SPResParam param) {
        if (engine == null) {
            return;
        }

        // Types 1 and 4 go straight to the engine, 2 adds a custom player, and 3 replaces an audio
        // path only if that layer is already an audio layer.
        if (param.getResType() == 1) {
            engine.applyResParam(param);
        } else if (param.getResType() == 2) {
            addCustomPlayer(((SPVideoParam)param).copy());
        } else if (param.getResType() == 3) {
            if (containsLayer(param.layerId)) {
                updateAudioPath(param.layerId, param.path);
            }
        } else if (param.getResType() == 4) {
            engine.applyResParam(param);
        }
    }

    public void setConfig(SPConfigManager config) {

    }

    /**
     * The engine and the players are seeked to the same time.
     */
    void seekTo(int time) {
        if (this.engine != null) {
            this.engine.seekTo(time);
        }
        for (Player player : players.values()) {
            player.seekTo(time);
        }
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    /**
     * Releases the engine and every player, then empties both player maps; audioPaths and project
     * are left as they are.
     */
    void destroy() {
        if (this.engine != null) {
            this.engine.destroy();
        }
        for (Player player :players.values()) {
            player.release();
        }

        for (Player player : customPlayers.values()) {
            player.release();
        }

        players.clear();
        customPlayers.clear();
    }

    @Override
    int addAudioLayer(String audioPath) {
        // At most one type 5 entry is created here: if one exists, its id is returned and the new
        // path is ignored. The path is stored as given, unlike setupTimeline, which resolves it to
        // an asset path first.
        for (EngineId id :audioPaths.keySet()) {
            if (id.getEngineType() == 5) {
                return id.getLayerId();
            }
        }
        int layerId = nextLayerId();
        audioPaths.put(new EngineId(layerId,  5), audioPath);
        project.addLayer(project.createLayer(layerId, "audio", 5, 0));
        return layerId;
    }

    @Override
    ComposeEngine createEngine() {
        return super.createEngine();
    }

    /**
     * Only players from setupTimeline are started here; custom players start in
     * updateCustomPlayers.
     */
    void startPlayers() {
        if (this.engine != null) {
            this.engine.initGL();
        }

        for (Player player :players.values()) {
            if (player != null) {
                player.start();
            }
        }
    }

    void updateCustomPlayers(FrameTime frameTime) {
        // Without a project and engine nothing happens, so this does nothing before setupTimeline.
        if (frameTime == null || customPlayers == null || project == null || engine == null) {
            return;
        }

        float lifeTime = project.getLifetime();
        // frameDuration is in milliseconds; at 25 fps it is 40.
        float frameDuration = 1000f / project.getFps();
        float currentTime = frameTime.timeMs;

        for (SPVideoParam param : customPlayers.keySet())
        {
            Player player = customPlayers.get(param);
            if (null == player) {
                continue;
            }

            // The window opens one frame early and closes three frames late, clamped to the
            // project: with resStart 1000, resDuration 2000 and 40 ms frames it runs from 960 to
            // 3120 when the lifetime is longer.
            float startTime = Math.max(param.resStart - frameDuration, 0);
            float endTime = Math.min(param.resStart + param.resDuration + frameDuration*3, lifeTime);

            if (currentTime < startTime || currentTime > endTime) {
                // Outside the window, a ready player is stopped and released.
                if (player.isReady()) {
                    player.stop();
                    player.release();
                    LogUtils.debug(TAG, "custom destroy, resId:" + param.resId);
                }
                continue;
            }

            // Setup happens only while at least one frame remains before the end, before 3080 in
            // the example; the thumbnail is pushed to the layer before the player starts.
            if (currentTime < endTime - frameDuration && !player.isReaderCreated()) {
                engine.setImageFromPath(param.layerId, param.resId, param.thumbPath, param.cropArea, 0);
                player.setSource(param.path);
                player.start();
                LogUtils.debug(TAG, "custom init, resId:" + param.resId + ", currentTime: " + currentTime + ", diff: " + (currentTime - param.resStart));
            }

            // Within one millisecond of the window end the player is released, from 3119 on in the
            // example.
            if (currentTime >= endTime - 1.0f && player.isReaderCreated()) {
                player.stop();
                player.release();
                LogUtils.debug(TAG, "custom destroy, resId:" + param.resId + ", currentTime: " + currentTime + ", diff: " + (currentTime - param.resStart));
            }

            if (!player.isReaderCreated()) {
                continue;
            }

            // Frames are pulled at the time relative to the resource start, clamped between 0 and
            // the project lifetime; at 1500 with resStart 1000 the player is asked for 500.
            float timeStamp = currentTime - param.resStart;
            float pullTime = Math.min(Math.max(timeStamp, 0), lifeTime);
            DecodedFrame frame = player.getFrame(pullTime);
            if (frame != null && frame.isValid()) {
                // Texture frames are passed by texture id and other frames by their pixel data;
                // both use the parameter's crop area.
                if (frame.isTexture()) {
                    engine.setImageTexture(param.layerId, param.resId, frame.getTextureId(), frame.getWidth(), frame.getHeight(), frame.getRotation(),
                            frame.getFormat(), param.cropArea, 0);
                } else {
                    engine.setImagePixels(param.layerId, param.resId, frame.getPixels(), frame.getWidth(), frame.getHeight(), frame.getRotation(),
                            frame.getFormat(), param.cropArea, 0);
                }
            }
        }
    }

    void stopPlayers() {
        if (this.engine != null) {
            // GL is released before the players stop, the reverse of startPlayers, which
            // initialises GL before starting them.
            this.engine.releaseGL();
        }

        for (Player player :players.values()) {
            if (player != null) {
                player.stop();
            }
        }

        for (Player player : customPlayers.values()) {
            if (player != null) {
                player.stop();
            }
        }
    }

    public HashMap<EngineId, Player> getPlayers() {
        return players;
    }

    @Override
    int nextLayerId() {
        // The next id is one past the larger layer id of the last key in audioPaths and in the
        // engine's view handles: with 3 and 5 it returns 6. It is never below 1.
        int maxId = 0;
        if (this.audioPaths != null && !this.audioPaths.isEmpty()){
            maxId = this.audioPaths.lastKey().layerId;
        }

        int maxViewId = 0;
        if(this.engine !=  null && !this.engine.viewHandles.isEmpty()){
            maxViewId= this.engine.viewHandles.lastKey().layerId;
        }
        maxId = Math.max(maxId,maxViewId);
        maxId = maxId >= 0? maxId : 0;
        return maxId + 1;
    }

    void setupTimeline(SlideInfo project, boolean previewMode) {
        if (project == null) {
            return;
        }

        // The project is stored first because createEngine reads its fps and lifetime.
        this.project = project;
        this.previewMode = previewMode;
        players.clear();

        engine = createEngine();

        for (SlideInfo.SlideLayer layer : project.getLayers()) {
            int type = layer.getTypeCode();
            String path = layer.getPath();

            LogUtils.info(TAG, "layer type:" + layer.getType() + " res path : " + path);

            // Each layer's index becomes its layer id in the engine.
            EngineId engineId = new EngineId(layer.getIndex(), type);

            // audio layers are only collected for mixing
            if ( type == 5 ) {
                // Audio layers get no engine view; their path is resolved to an asset path and
                // kept for mixing.
                String realPath = FileUtil.getAssetFilePath(context.getApplicationContext(), path);
                audioPaths.put(engineId, realPath);
                continue;
            }

            boolean success = engine.registerView(engineId);
            // A layer whose view cannot be registered is skipped entirely, with no resource, blend
            // mode or player set up for it.
            if (!success) {
                continue;
            }

            if (type == 2 || type == 6) {
                engine.loadResource(engineId, path, previewMode);

                if (type == 6) {
                    // Type 6 layers are placed by the centre and size of their normalised
                    // rectangle and take the layer tag as their text lifetime value; type 2 layers
                    // use the rectangle as their region of interest.
                    PointF center = new PointF(layer.getNormalizedRect().centerX(), layer.getNormalizedRect().centerY());
                    PointF size = new PointF(layer.getNormalizedRect().width(), layer.getNormalizedRect().height());
                    engine.setBoxParam(engineId.layerId, center, size, 0);
                    engine.setDyTextLifeTime(engineId.layerId, layer.getTag(), 0);
                } else {
                    engine.setViewRoi(engineId, layer.getNormalizedRect());
                }
            }
            engine.setBlendMode(engineId, layer.getBlend());

            // these layer types are fed by a decoding player
            if (type == 4 || type == 3) {
                // These players are started by startPlayers and seeked with the engine.
                Player player = createPlayer(path);
                players.put(engineId, player);
            }
        }

        // Filters need both engine and project, so this runs after the engine exists.
        applyOutputPath();

        initialized = true;

    }

    List<String> getMixAudioPaths() {
        List<String> paths = new ArrayList<>();

        Collection<String> audioPathSet =  audioPaths.values();

        for(String path: audioPathSet){

            // Empty paths and paths whose file is missing are dropped, so the result can be
            // shorter than audioPaths.
            if(!TextUtils.isEmpty(path) && CommonFileUtil.exists(path)){
                paths.add(path);
            }
        }

        for(String path:paths) {
            LogUtils.info(TAG, "mix audio path : " + path);
        }

        return  paths;
    }

    public boolean containsLayer(int layerId) {
        // Only audio layers are searched, so the id of a view layer returns false.
        Set<EngineId> keys = audioPaths.keySet();
        for (EngineId id: keys) {
            if (id.layerId == layerId) {
                return true;
            }
        }
        return false;
    }

    public void updateAudioPath(int layerId, String path) {
        Set<EngineId> keys = audioPaths.keySet();
        // Every key with this layer id gets the resolved path; replacing the value of an existing
        // key leaves the key set being iterated unchanged.
        for (EngineId id:keys) {
            if (id.layerId == layerId) {
                String assetPath = FileUtil.getAssetFilePath(context.getApplicationContext(), path);
                audioPaths.put(id, assetPath);
            }
        }
    }

    @Override
    public void onResult(Player player, int result, String msg) {
        // Errors reported to the manager itself are logged and forwarded just as player errors
        // are.
        LogUtils.error(TAG, "encode engine onError:" + result);
        if (null != errorListener) {
            errorListener.onError(result, msg);
        }
    }

    /**
     * Receives the result code and message of any player error; it may be left unset.
     */
    public interface ErrorListener {
        void onError(int result, String msg);
    }
}
