/*
 * Saves an edited story in one of two ways: through the view's own saveMedia, or as a video
 * rendered on a background thread by a slide player engine. save picks the saver and creates the
 * output folder. It also wraps the caller's callback, so that success first ends the view's save
 * state and then publishes the file to the gallery. The video path rebuilds the template from the
 * view config and the cached edits. It feeds images, texts, per-frame Lottie text and video frames
 * into the engine, and blocks on a one-slot queue until the export ends. It then mixes clip audio
 * and background music into the output, spreading progress across these stages.
 */
package com.cydelor.storyart.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.airbnb.lottie.FontAssetDelegate;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieResult;
import com.airbnb.lottie.TextDelegate;
import com.google.gson.Gson;
import com.cydelor.bzmedia.BZMedia;
import com.cydelor.bzmedia.glutils.VideoFrameGetterUtil;
import com.cydelor.bzmedia.utils.BZAssetsFileManager;
import com.cydelor.bzmedia.utils.BZFileUtils;
import com.cydelor.bzmedia.utils.BZLogUtil;
import com.cydelor.common.utils.GsonUtil;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.ThreadUtils;
import com.cydelor.mvengine.SlidePlayerView;
import com.cydelor.slideplayerdemo.bean.SlideImageInfo;
import com.cydelor.slideplayerdemo.bean.SlideResInfo;
import com.cydelor.slideplayerdemo.bean.SlideResInfoType;
import com.cydelor.slideplayerdemo.bean.SlideTextInfo;
import com.cydelor.slideplayersdk.ResProvider;
import com.cydelor.slideplayersdk.audio.SlidePlayerEngine;
import com.cydelor.slideplayersdk.bean.FrameTime;
import com.cydelor.slideplayersdk.bean.Watermark;
import com.cydelor.slideplayersdk.manager.SPConfigManager;
import com.cydelor.slideplayersdk.param.ResCropParam;
import com.cydelor.slideplayersdk.param.SPImageParam;
import com.cydelor.slideplayersdk.param.SPResParam;
import com.cydelor.storyart.bean.MusicItem;
import com.cydelor.storyart.bean.StaticElement;
import com.cydelor.storyart.bean.StaticModelConfig;
import com.cydelor.storyart.common.bean.ex.Compose;
import com.cydelor.storyart.common.bean.ex.ComposeConverter;
import com.cydelor.storyart.common.bean.ex.LottieInfo;
import com.cydelor.storyart.common.bean.ex.ResInfoParser;
import com.cydelor.storyart.common.media.FileUtils;
import com.cydelor.storyart.common.media.FontUtils;
import com.cydelor.storyart.common.media.IoUtils;
import com.cydelor.storyart.common.media.Logger;
import com.cydelor.storyart.common.media.ToastUtils;
import com.cydelor.storyart.dynamic.DynamicConfigInfo;
import com.cydelor.storyart.dynamic.PlayerItem;
import com.cydelor.storyart.dynamic.SlidePlayerViewForStoryContainer;
import com.cydelor.storyart.m.ListConverter;
import com.cydelor.storyart.m.StoryConstants;
import com.cydelor.storyart.staticmodel.StaticModelRootView;
import com.cydelor.storyart.text.ElementCache;
import com.cydelor.storyart.text.TextInfo;
import com.cydelor.storyart.util.BitmapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;

import kotlin.Pair;

public class StoryEditSaver {

    static final String TAG = "StoryEditSaverManager";
    /**
     * Holds the saver created by the latest save call, and cancel acts only on that one. It stays
     * null until save is first called.
     */
    private BaseSaver saver;

    public interface SaveCallback {
        void onStart();

        void onSuccess(String targetPath, boolean needDialog);

        void onFail();

        void onProgress(float progress);
    }

    /**
     * Does nothing before the first save. For a video save it stops the engine export once the
     * worker thread has created the engine; the export listener's cancel handler then reports
     * onFail.
     */
    public void cancel() {
        if (saver != null) {
            saver.cancel();
        }
    }

    public void save(boolean saveVideo, String path, String fileName, final Bitmap bmMusicIcon, final StaticModelRootView view, final SaveCallback callback) {
        // A new saver per call gives each video save its own result queue and engine reference.
        saver = saveVideo ? new VideoSaver() : new BaseSaver();

        final Context context = view.getContext();

        // The directory is created before either saver writes into it.
        FileUtils.createDirectory(path);

        saver.startSave(context, path, fileName, bmMusicIcon, view, new StoryEditSaver.SaveCallback() {

            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(String targetPath, boolean needDialog) {
                // The view leaves its saving state before the file is copied to the gallery. The
                // caller gets the gallery URI string, not the local path, or an empty string when
                // the copy returns null.
                view.onSaveFinished();
                Uri uri = FileUtils.saveMediaToGallery(context, targetPath, StoryConstants.outputDir, "InstaStory");
                String result = uri == null ? "" : uri.toString();
                callback.onSuccess(result, needDialog);
            }

            @Override
            public void onFail() {
                callback.onFail();
                view.onSaveFinished();
            }

            @Override
            public void onProgress(float progress) {
                callback.onProgress(progress);
            }
        });
    }

    /**
     * Default saver: hands the work to the view's saveMedia, with an adapter that maps the view's
     * listener events to the callback. It has nothing of its own to cancel.
     */
    class BaseSaver {

        private BaseSaver() {
        }

        public void startSave(final Context context, String path, String fileName, final Bitmap bmMusicIcon, final StaticModelRootView view, final SaveCallback callback) {
            // With progress hidden, onStart is skipped here and the adapter also suppresses
            // progress and failure reports, but success is still delivered.
            final boolean showProgress = view.isShowSaveProgress();
            if (showProgress) {
                callback.onStart();
            }
            view.saveMedia(path, fileName, bmMusicIcon, new SaveListenerAdapter(this, showProgress, callback, view), view.getSaveStickerBitmap());

        }

        public void cancel() {

        }
    }

    private class VideoSaver extends BaseSaver {

        /**
         * One-slot handoff from the export listener to the worker thread. It carries the finished
         * output path, or an empty string on error or cancel. A second offer into a full queue
         * returns false without blocking.
         */
        ArrayBlockingQueue<String> resultQueue = new ArrayBlockingQueue<>(1);
        /**
         * Set by the worker once the engine exists, so that cancel can reach it from another
         * thread. It is null before that point.
         */
        SlidePlayerEngine player;
        DynamicConfigInfo config;

        private VideoSaver() {
            super();
        }

        @Override
        public void cancel() {
            if (player != null) {
                player.cancelExport();
            }
        }

        @Override
        public void startSave(final Context context, final String path, final String fileName, final Bitmap bmMusicIcon, final StaticModelRootView view, final SaveCallback callback) {
            // A null view, or a config that cannot be built from the view's config, returns here
            // without calling any callback method.
            if (null == view) {
                return;
            }
            config = DynamicConfigInfo.create(view.getStaticModelConfig());
            if (null == config) {
                BZLogUtil.e(TAG, "null == mActivity||null==mDynamicConfigInfo");
                return;
            }

            long sdAvaliableSize = IoUtils.getAvailableStorageSize();
            BZLogUtil.d(TAG, "sdAvailableSize=" + sdAvaliableSize / 1024 / 1024 + "M");
            // The limit is 300 MiB. This returns before onStart; onFail lets the caller leave saving.
            if (sdAvaliableSize < 300 * 1024 * 1024) {
                ToastUtils.showToast(context, "Not enough storage space");
                callback.onFail();
                return;
            }

            // The preview is prepared and paused before onStart, so only saves that passed the
            // storage check pause it.
            view.prepareVideoSave();
            view.pausePreview();
            // The path and file name are joined directly, so path must already end with a
            // separator for the file to land inside it.
            final String saveLocalPath = path + fileName;
            callback.onStart();

            // Edits cached in ElementCache override the values copied from the view's config, but
            // only when present. An empty path, a null list or an invalid bitmap keeps the
            // config's own value.
            if (!TextUtils.isEmpty(ElementCache.getCurrentPath())) {
                config.setCurrentPath(ElementCache.getCurrentPath());
            }
            if (ElementCache.getBitmaps() != null) {
                config.setBitmaps(ElementCache.getBitmaps());
            }
            if (ElementCache.getDynamicElements() != null) {
                config.setDynamicElements(ElementCache.getDynamicElements());
            }
            if (ElementCache.getTextInfos() != null) {
                config.setTextInfos(ElementCache.getTextInfos());
            }
            if (BitmapUtils.isBitmapValid(ElementCache.getBitmap())) {
                config.setBitmap(ElementCache.getBitmap());
            }

            // Output width is the screen width, but never below 720 px. For example, a 1080-wide
            // screen gives 1080 and a 600-wide screen gives 720.
            final int videoWidth = Math.max(720, ThreadUtils.getScreenWidth(context));
            saveVideo(context, config, saveLocalPath, videoWidth, bmMusicIcon, view, callback);
        }

        /**
         * Called for each rendered frame. For each cached video item that still holds a frame
         * getter, it fetches the frame at timestamp and pushes the item's refreshed parameter to
         * the engine. Items with no video info, items whose handle was zeroed by
         * releaseVideoFrames, and empty frames are skipped.
         */
        private void updateVideoFrames(HashMap<String, PlayerItem> playerCache, SlidePlayerEngine player, long timestamp) {
            if (playerCache == null || playerCache.isEmpty()) {
                return;
            }
            for (Map.Entry<String, PlayerItem> item : playerCache.entrySet()) {
                PlayerItem playerItem = item.getValue();
                if (null == playerItem.videoInfo || playerItem.frameGetterHandle == 0) {
                    continue;
                }
                Bitmap bm = VideoFrameGetterUtil.getVideoFrame4Bitmap(playerItem.frameGetterHandle, timestamp);
                if (null != bm && bm.getWidth() > 0 && bm.getHeight() > 0) {
                    playerItem.updateFrame(bm);
                    player.replaceRes(playerItem.getResParam());
                }
            }
        }

        /**
         * Runs the whole export on a new max-priority thread, so the calling thread returns at
         * once. After the null check, outcome callbacks come from that worker thread or from the
         * engine's export listener.
         */
        private void saveVideo(final Context context, final DynamicConfigInfo config, final String outPath, final int
                videoWidth, final Bitmap bmMusicIcon, final StaticModelRootView view, final SaveCallback callback) {
            if (null == context || null == config || null == outPath) {
                BZLogUtil.e(TAG, "null==context||null == dynamicConfigInfo || null == outputPath ");
                callback.onFail();
                return;
            }
            BZLogUtil.d(TAG, "startSave outPath=" + outPath + " videoWidth=" + videoWidth);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The lock is held for the whole build, for the blocking wait on the export
                    // and for the audio mixing. Other code synchronizing on ElementCache.lock
                    // waits until this save finishes or returns early.
                    synchronized (ElementCache.lock) {

                        HashMap<String, PlayerItem> playerCache = config.getPlayerCache();
                        Map<String, SPImageParam> resParams = new HashMap<>();
                        List<TextInfo> textInfos = config.getTextInfos();
                        // Clip audio paths and the longest clip duration come from the cached
                        // video items. A non-empty audio list later forces a temporary export file
                        // and a mixing stage.
                        List<String> audioPaths = StoryConstants.getVideoPaths(playerCache);
                        long maxVideoDuration = StoryConstants.prepareVideosMaxDuration(playerCache);
                        SlidePlayerEngine player;
                        player = new SlidePlayerEngine(context);
                        ResInfoParser.Companion parser = ResInfoParser.Companion;

                        // Published to the field before any export starts, so cancel can stop this
                        // engine.
                        VideoSaver.this.player = player;
                        StaticModelConfig staticModelConfig = view.getStaticModelConfig();
                        String rootPath = new File(staticModelConfig.getRootPath()).getAbsolutePath();

                        // Root paths containing either fragment get the bundled text1 assets
                        // copied into a text1 folder inside the template before it is loaded.
                        if (rootPath.contains("794/11170") || rootPath.contains("7738/11170")) {
                            FileUtils.copyAssets(context, "compat/11170/text1", rootPath.endsWith(File.separator) ? rootPath + "text1" : rootPath + "/text1");
                        }

                        // The template's data.json must parse into LottieInfo. A read or parse
                        // failure reports onFail and returns, which releases the lock.
                        String amTmpMdl = rootPath + "/data.json";
                        LottieInfo lottieInfo = null;
                        try {
                            String amTmpMdlJson = FileUtils.readFile(context, amTmpMdl);
                            lottieInfo = GsonUtil.fromJson(amTmpMdlJson, LottieInfo.class);
                        } catch (Exception e) {
                            lottieInfo = null;
                        }
                        if (null == lottieInfo) {
                            LogUtils.error(TAG, "(lottieInfo == null");
                            callback.onFail();
                            return;
                        }

                        // Only the first list of the pair, the resource infos, is used. Cached
                        // text edits are applied onto it before any layers are built.
                        Pair<List<SlideResInfo>, List<SlideTextInfo>> resInfos = SlidePlayerViewForStoryContainer.Companion.parseResInfos(parser, context, staticModelConfig, lottieInfo);
                        if (textInfos != null && !textInfos.isEmpty()) {
                            SlidePlayerViewForStoryContainer.applyTextInfos(resInfos.getFirst(), textInfos);
                        }

                        ComposeConverter.Companion cc = ComposeConverter.Companion;
                        Compose compose = SlidePlayerViewForStoryContainer.Companion.convertCompose(cc, context, staticModelConfig, lottieInfo);
                        // The composition lasts at least as long as the longest cached video. For
                        // example, a lifetime of 12000 with a 15000 video becomes 15000, while a
                        // 9000 video leaves it at 12000.
                        compose.setLifetime((int)Math.max(maxVideoDuration, compose.getLifetime()));

                        final String bgmResource = config.getBgmResource();

                        // Height keeps the composition's aspect ratio. For example, videoWidth
                        // 1080 with a 720x1280 composition gives 1080 * 1280 / 720 = 1920.
                        Point resolution = new Point(videoWidth, (int) (videoWidth * compose.getH() / compose.getW()));
                        player.loadTemplate(rootPath, new Gson().toJson(compose), true);
                        List<SPResParam> resParamList = new ArrayList<>();
                        // Collects every text whose layer visibility onFrameRender toggles:
                        // user-added texts that got a layer, plus template texts.
                        final List<SlideTextInfo> textInfoList = new ArrayList<>();

                        // User-added texts get their own layers
                        if (textInfos != null && !textInfos.isEmpty()) {
                            List<SlideTextInfo> slideTextInfos = SlidePlayerViewForStoryContainer.toSlideTextInfos(textInfos);
                            if (slideTextInfos != null && !slideTextInfos.isEmpty()) {
                                for (SlideTextInfo textInfo : slideTextInfos) {
                                    ResCropParam textResParam = new ResCropParam();
                                    textResParam.rotation = 6;
                                    textResParam.path = textInfo.getSourcePath();
                                    textResParam.cropArea = textInfo.getRect();
                                    textResParam.flipped = false;
                                    textResParam.originalHeight = textInfo.getStart();

                                    // A negative layer id means the engine made no layer. That
                                    // text is then dropped entirely and gets no parameters or
                                    // visibility control.
                                    int layerId = player.addResLayer(textResParam);
                                    if (layerId >= 0) {
                                        textInfo.setLayerId(layerId);
                                        textInfo.setUserAdded(true);
                                        resParamList.addAll(SlidePlayerView.createTextParams(textInfo));
                                        textInfoList.add(textInfo);
                                    }
                                }
                            }
                        }

                        // Image bitmaps come from the config's map by image id, then from a decode
                        // of the image's current path. An image with neither is skipped, together
                        // with its reference image.
                        for (SlideResInfo resInfo : resInfos.getFirst()) {
                            if (resInfo.getResType() == SlideResInfoType.image) {
                                SlideImageInfo image = (SlideImageInfo) resInfo;
                                Bitmap bitmap = findBitmap(image.getImgId(), config.getImageBitmaps());
                                if (!BitmapUtils.isBitmapValid(bitmap)) {
                                    if (!TextUtils.isEmpty(image.getCurrentImgPath())) {
                                        bitmap = ResProvider.decodeBitmap(image.getCurrentImgPath(), true);
                                    }
                                    if (!BitmapUtils.isBitmapValid(bitmap)) {
                                        continue;
                                    }
                                }
                                Bitmap realBitmap = BitmapUtils.isBitmapValid(bitmap) ? bitmap : null;
                                SPImageParam param = SlidePlayerView.createImageParam(context, image, realBitmap);
                                resParamList.add(param);
                                // Only images whose id matches a cached video item are remembered,
                                // so those items can be bound to their parameters further down.
                                if (playerCache.containsKey(image.getImgId())) {
                                    resParams.put(image.getImgId(), param);
                                }
                                // A reference image is added only when its own bitmap is in the
                                // map; it has no fallback decode from a path.
                                if (image.getRefSlideImageInfo() != null) {
                                    Bitmap bitmapSpec = findBitmap(image.getRefSlideImageInfo().getImgId(), config.getImageBitmaps());
                                    if (BitmapUtils.isBitmapValid(bitmapSpec)) {
                                        SPImageParam paramSpec = SlidePlayerView.createImageParam(context, image.getRefSlideImageInfo(), bitmapSpec);
                                        resParamList.add(paramSpec);
                                        if (playerCache.containsKey(image.getRefSlideImageInfo().getImgId())) {
                                            resParams.put(image.getRefSlideImageInfo().getImgId(), paramSpec);
                                        }
                                    }
                                }
                            }
                            if (resInfo.getResType() == SlideResInfoType.text) {
                                SlideTextInfo textInfo = (SlideTextInfo) resInfo;
                                resParamList.addAll(SlidePlayerView.createTextParams(textInfo));
                                textInfoList.add(textInfo);
                            }
                        }

                        // All image and text parameters are applied to the engine in one call, and
                        // only when at least one exists.
                        if (!resParamList.isEmpty()) {
                            SlidePlayerView.applyResParams(player, resParamList);
                        }

                        LottieFrameRenderer lottieRenderer = null;

                        // Texts marked dirty or selected are left out of the Lottie overlay. If
                        // none remain, no static layer or renderer is made.
                        if (textInfos != null && !textInfos.isEmpty()) {
                            List<TextInfo> lottieTexts = new ArrayList<>();
                            for (TextInfo textInfo : textInfos) {
                                if (textInfo.dirty || textInfo.selected) {
                                    continue;
                                }
                                lottieTexts.add(textInfo);
                            }

                            if (!lottieTexts.isEmpty()) {
                                // Remaining texts are drawn frame by frame onto one static layer
                                int layerId = player.addStaticLayer(7);
                                // The overlay bitmap has the composition's size, not the output
                                // resolution. A failed layer leaves the renderer null, so no
                                // overlay is drawn per frame.
                                if (layerId >= 0)
                                    lottieRenderer = new LottieFrameRenderer(context, Bitmap.createBitmap(compose.getW(), compose.getH(), Bitmap.Config.ARGB_8888), lottieTexts, layerId);
                            }
                        }

                        // Links each cached video item to the image parameter built for the same
                        // id. Items with no such parameter, or null items, stay unbound.
                        if (playerCache != null && !playerCache.isEmpty()) {
                            Set<Map.Entry<String, PlayerItem>> entrySet = playerCache.entrySet();
                            for (Map.Entry<String, PlayerItem> entry : entrySet) {
                                SPImageParam param = resParams.get(entry.getKey());
                                PlayerItem playerItem = entry.getValue();
                                if (null == param) {
                                    continue;
                                }
                                if (playerItem != null) {
                                    playerItem.bindResParam(param, compose);
                                }
                            }
                        }

                        // A watermark is set only when a music icon is given, and the same flag is
                        // passed to the config manager.
                        boolean needAddWatermark = null != bmMusicIcon;
                        if (needAddWatermark) {
                            player.setWatermark(buildWatermarkRes(context, bmMusicIcon, resolution));
                        }
                        player.setRenderMode(8);

                        SPConfigManager manager = player.getConfigManager();
                        // When the manager is null, neither the watermark flag nor the target
                        // resolution is set here.
                        if (manager != null) {
                            manager.setSaveWatermark(needAddWatermark);
                            manager.setTargetResolution(resolution);
                        }

                        // Share of the progress taken by the video export
                        float videoRate = audioPaths.isEmpty() ? 1 : 0.8f;
                        // Without clip audio the engine writes straight to outPath. Otherwise it
                        // writes a uniquely named temp file in app storage, which the mixing step
                        // merges into outPath.
                        final String videoPath = audioPaths.isEmpty() ? outPath : context.getFilesDir().getAbsolutePath() + "/temp_" + System.nanoTime() + ".mp4";
                        final float weightA = videoRate;
                        final LottieFrameRenderer lottieRendererCopy = lottieRenderer;
                        player.setExportListener(new SlidePlayerEngine.ExportListener() {
                            @Override
                            public void onExportFinish(SlidePlayerEngine player, String outPath) {
                                // Unblocks the worker's take with the exported path.
                                resultQueue.offer(outPath);
                            }

                            @Override
                            public void onExportProgress(SlidePlayerEngine player, float progress) {
                                // Engine progress is scaled into the export share. For example,
                                // 0.5 with clip audio is reported as 0.4, and without clip audio
                                // as 0.5.
                                callback.onProgress(progress * weightA);
                            }

                            @Override
                            public void onExportPause(SlidePlayerEngine player) {

                            }

                            @Override
                            public void onExportError(SlidePlayerEngine player, int errorCode) {
                                // The empty string tells the waiting worker to return without
                                // onSuccess. onFail is sent here instead, and the cached frame
                                // getters are released.
                                resultQueue.offer("");
                                callback.onFail();
                                releaseVideoFrames(playerCache);
                            }

                            @Override
                            public void onExportStart(SlidePlayerEngine player) {

                            }

                            @Override
                            public void onFrameRender(SlidePlayerEngine player, FrameTime time) {
                                // A text layer is shown while timeMs <= its end time (start plus
                                // duration when it has none), and hidden afterwards.
                                for (SlideTextInfo textInfo : textInfoList) {
                                    int end = textInfo.getEndTime() <= 0 ? textInfo.getDuration() + textInfo.getStart() : textInfo.getEndTime();
                                    boolean show = time.timeMs <= end;
                                    // For example, start 1000, duration 2000 and no end time give
                                    // an end of 3000. The layer is visible at every time up to
                                    // 3000, including before 1000, and hidden after that.
                                    player.setLayerVisible(textInfo.getLayerId(), show);
                                }

                                // The overlay is redrawn for this frame index, and its new bitmap
                                // copy replaces the static layer's content before the video frames
                                // are updated.
                                if (lottieRendererCopy != null) {
                                    lottieRendererCopy.drawFrame(time.index);
                                    player.replaceRes(lottieRendererCopy.imageParam);
                                }
                                updateVideoFrames(playerCache, player, time.timeMs);
                            }

                            @Override
                            public void onExportCancel(SlidePlayerEngine player) {
                                // Same handling as an export error: the worker is unblocked with
                                // an empty string, onFail is sent and the frame getters are
                                // released.
                                resultQueue.offer("");
                                callback.onFail();
                                releaseVideoFrames(playerCache);
                            }

                            @Override
                            public void onExportResume(SlidePlayerEngine player) {

                            }

                            @Override
                            public void onResLayerChanged(SlidePlayerEngine player, int resLayerId, String RectFStr) {

                            }
                        });
                        // A blocking take follows, so the worker waits until a listener callback
                        // fills the queue.
                        player.startExport(videoPath);

                        // With clip audio and music, progress splits into 0 to 0.8 for the export,
                        // 0.8 to 0.9 for mixing and 0.9 to 1.0 for music. With clip audio and no
                        // music, mixing covers 0.8 to 1.0.
                        boolean addMusic = !TextUtils.isEmpty(bgmResource) && !MusicItem.MUSIC_NONE.equals(bgmResource);
                        float progressRate = 1 - videoRate;
                        if (addMusic) {
                            progressRate = progressRate / 2;
                        }

                        try {
                            // Blocks until onExportFinish, onExportError or onExportCancel offers
                            // a value. The error and cancel paths have already reported onFail.
                            String tempVideoPath = resultQueue.take();
                            if (TextUtils.isEmpty(tempVideoPath)) {
                                return;
                            }
                            LogUtils.beginTrace("addMusic");
                            // Mixes every clip's audio into the temp export and writes the result
                            // to outPath.
                            if (!audioPaths.isEmpty()) {
                                final float r = progressRate;
                                int result = BZMedia.mixAudios2Video(outPath, tempVideoPath, ListConverter.toStringArray(audioPaths), new BZMedia.OnActionListener() {
                                    @Override
                                    public void success() {
                                        BZLogUtil.d(TAG, "mixAudios2Video success");
                                    }

                                    @Override
                                    public void progress(float progress) {
                                        callback.onProgress(videoRate + progress * r);
                                    }

                                    @Override
                                    public void fail() {
                                        BZLogUtil.e(TAG, "mixAudios2Video fail");
                                    }
                                });
                                // If mixing fails, outPath is replaced with the temp export, which
                                // has no clip audio, so a video still exists at outPath. The temp
                                // file is deleted in both cases.
                                if (result >= 0) {
                                    BZFileUtils.deleteFile(tempVideoPath);
                                } else {
                                    BZFileUtils.deleteFile(outPath);
                                    BZFileUtils.fileCopy(tempVideoPath, outPath);
                                    BZFileUtils.deleteFile(tempVideoPath);
                                }
                            }

                            // Reads the current outPath and writes a new file, which replaces
                            // outPath only on success; on failure outPath keeps the previous
                            // result. Without clip audio, videoRate is 1 and progressRate is 0, so
                            // progress stays at 1 during this step.
                            if (addMusic) {
                                String backgroundMusicPath = BZAssetsFileManager.getFinalPath(context, bgmResource);
                                String bgmStreamPath = context.getFilesDir().getAbsolutePath() + "/bgm_" + System.nanoTime() + ".mp4";
                                Log.d(TAG, "backgroundMusicPath = " + backgroundMusicPath + ",\n outputPath = " + outPath + ",\n bgmStreamPath= " + bgmStreamPath);
                                final float r = progressRate;
                                final float k = videoRate + progressRate;
                                int result = BZMedia.addBackgroundMusic(outPath, bgmStreamPath, backgroundMusicPath, 1, 1, new BZMedia.OnActionListener() {
                                    @Override
                                    public void success() {
                                        BZLogUtil.d(TAG, "addBackgroundMusic success");
                                    }

                                    @Override
                                    public void progress(float progress) {
                                        callback.onProgress(k + progress * (1 - videoRate - r));
                                    }

                                    @Override
                                    public void fail() {
                                        BZLogUtil.e(TAG, "addBackgroundMusic fail");
                                    }
                                });
                                Log.d(TAG, "BZMedia.addBackgroundMusic = " + result);
                                if (result >= 0) {
                                    BZFileUtils.deleteFile(outPath);
                                    BZFileUtils.fileCopy(bgmStreamPath, outPath);
                                    BZFileUtils.deleteFile(bgmStreamPath);
                                }
                            }
                            LogUtils.endTrace("addMusic");
                        } catch (InterruptedException e) {
                            Logger.logError(TAG, "InterruptedException ");
                            e.printStackTrace();
                        }
                        Logger.logError(TAG, "callback.success");
                        // needDialog is always true for video saves. The frame getters are
                        // released only after success has been reported.
                        callback.onSuccess(outPath, true);
                        releaseVideoFrames(playerCache);
                    }
                }
            });
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.start();
        }
        /**
         * Frees each item's frame getter and zeroes its handle, which makes updateVideoFrames skip
         * that item from then on. It is reached from the error, cancel and success paths.
         */
        public void releaseVideoFrames(HashMap<String, PlayerItem> playerCache) {
            if (playerCache == null) {
                return;
            }
            Set<Map.Entry<String, PlayerItem>> entrySet = playerCache.entrySet();
            for (Map.Entry<String, PlayerItem> entry : entrySet) {
                PlayerItem playerItem = entry.getValue();
                VideoFrameGetterUtil.release(playerItem.frameGetterHandle);
                playerItem.frameGetterHandle = 0L;
            }
        }

        /**
         * Places the music icon centered near the bottom, as a rect normalized to 0..1 of
         * imageSize. The icon is scaled by output width over a clamped reference screen width. For
         * example, a 1080x2340 screen clamps to 1080 wide. With a 1080x1920 output, a 200x60 icon
         * and a 36 px margin, this gives left 0.407, right 0.593, top 0.95 and bottom 0.981.
         */
        private Watermark buildWatermarkRes(Context activity, Bitmap bmMusicIcon, Point imageSize) {
            // Reference screen size, clamped to a fixed aspect ratio
            int widthScreen = ThreadUtils.getScreenWidth(activity);
            int heightScreen = ThreadUtils.getScreenHeight(activity);
            float minWidth = 720;
            // Screens narrower than 720 px use 720x1280. Wider screens are cut to the reference
            // ratio along whichever side is too long.
            if (widthScreen < minWidth) {
                widthScreen = 720;
                heightScreen = 1280;
            } else {
                float heightRatio = heightScreen * 1.0f / widthScreen;
                float sizeRatio = 1.7786666f;
                if (heightRatio > sizeRatio) {
                    heightScreen = (int) (widthScreen * sizeRatio);
                } else {
                    widthScreen = (int) (heightScreen * 0.5622189f);
                }
            }
            // Width is rounded down to a multiple of 8; for example, 1084 becomes 1080.
            widthScreen = widthScreen / 8 * 8;
            heightScreen = heightScreen / 8;

            float ratio = imageSize.x * 1.0f / widthScreen;
            float logoWidth = bmMusicIcon.getWidth() * ratio;
            float logoHeight = bmMusicIcon.getHeight() * ratio;
            int bottomMargin = ThreadUtils.dp2px(activity, 12);
            RectF logoRect = new RectF();
            // Left is half the spare width divided by the full width, which centers the icon
            // horizontally. Top leaves the icon height plus the margin above the bottom edge.
            logoRect.left = (imageSize.x - logoWidth) / (2 * imageSize.x);
            logoRect.right = logoRect.left + logoWidth / imageSize.x;
            logoRect.top = (imageSize.y - logoHeight - bottomMargin) / imageSize.y;
            logoRect.bottom = logoRect.top + logoHeight / imageSize.y;

            Watermark resource = new Watermark();
            resource.bitmap = bmMusicIcon;
            resource.rect = logoRect;
            return resource;
        }

        /**
         * Returns null for a null or empty map or an empty id, and otherwise the map's entry for
         * that id, which may itself be null.
         */
        private Bitmap findBitmap(String imgId, HashMap<String, Bitmap> bitmapHashMap) {
            if (bitmapHashMap == null || bitmapHashMap.isEmpty() || TextUtils.isEmpty(imgId)) {
                return null;
            }
            return bitmapHashMap.get(imgId);
        }
    }

    /**
     * Draws a set of Lottie text animations onto one shared bitmap per frame. Each drawFrame hands
     * a fresh copy to imageParam, which targets the whole static layer.
     */
    class LottieFrameRenderer {
        Bitmap bitmap;
        Canvas canvas;
        List<LottieDrawable> drawables;
        SPImageParam imageParam;

        public LottieFrameRenderer(final Context context, Bitmap bitmap, List<TextInfo> textInfos, int layerId) {
            this.bitmap = bitmap;
            canvas = new Canvas(bitmap);
            // The draw filter turns on anti-aliasing and bitmap filtering for everything drawn on
            // this canvas.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            drawables = new ArrayList<>();

            for (TextInfo textInfo : textInfos) {
                // Texts whose Lottie file fails to load get no drawable and are simply not drawn.
                LottieDrawable drawable = createLottieDrawable(context, textInfo, bitmap.getWidth());
                if (null != drawable) {
                    drawables.add(drawable);
                }
            }

            imageParam = new SPImageParam();
            // A crop area of 0,0 to 1,1 makes the overlay cover the full layer.
            imageParam.cropArea = new RectF(0, 0, 1, 1);
            imageParam.layerId = layerId;
        }

        public void drawFrame(int frameIndex) {
            if (canvas != null) {
                // The bitmap is cleared to transparent each frame, so earlier frames do not remain
                // under the new one.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }

            for (LottieDrawable drawable : drawables) {
                // Each animation holds its last frame once the export passes its length. For
                // example, with maxFrame 59, frame index 75 draws frame 59.
                int frame = Math.min(frameIndex, (int) drawable.getMaxFrame());
                drawable.setFrame(frame);
                if (canvas != null) {
                    drawable.draw(canvas);
                }
            }

            if (imageParam != null) {
                try {
                    // A fresh mutable copy is handed to the engine, so the next frame's clearing
                    // does not alter the bitmap already passed in. If copying throws, the previous
                    // bitmap stays in imageParam.
                    imageParam.imageBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the longest video duration among the cached items. It returns 0 for a null or empty
     * cache, and null items or items without video info are skipped.
     */
    public static long maxVideoDuration(HashMap<String, PlayerItem> playerCache) {
        long maxVideoDuration = 0;
        if (playerCache != null && !playerCache.isEmpty()) {
            Collection<PlayerItem> itemCollection = playerCache.values();
            for (PlayerItem item : itemCollection) {
                if (null == item || null == item.videoInfo) {
                    continue;
                }
                maxVideoDuration = Math.max(maxVideoDuration, item.videoInfo.getDuration());
            }
        }
        return maxVideoDuration;
    }

    /**
     * Loads the element's data_a.json as a Lottie composition and scales it to sourceWidth. It
     * sets the element's text on the layer named by the key path, and returns null when loading
     * fails.
     */
    public static LottieDrawable createLottieDrawable(final Context context, final TextInfo textInfo, int sourceWidth) {
        LottieResult<LottieComposition> lottieResult;
        StaticElement curElement = textInfo.element;
        String amTmpTxtMdl = curElement.getRootPath() + File.separator + curElement.getKeyPath() + File.separator
                + "data_a.json";
        // A path starting with the separator is read from the file system; any other path is
        // loaded from the app assets.
        if (amTmpTxtMdl.startsWith(File.separator)) {
            try {
                InputStream inputStream = new FileInputStream(amTmpTxtMdl);
                lottieResult = LottieCompositionFactory
                        .fromJsonInputStreamSync(inputStream, null);
            } catch (Exception e) {
                e.printStackTrace();
                lottieResult = null;
            }
        } else {
            lottieResult = LottieCompositionFactory.fromAssetSync(context, amTmpTxtMdl);
        }
        if (null == lottieResult || null == lottieResult.getValue()) {
            BZLogUtil.e(TAG, "null == lottieResult || null == lottieResult.getValue()");
            return null;
        }

        LottieComposition composition = lottieResult.getValue();
        LottieDrawable drawable = new LottieDrawable();

        // The scale maps the composition width onto sourceWidth. For example, a 540-wide
        // composition with a 1080-wide bitmap gives scaleX 0.5 and a drawable scale of 2.
        float scaleX = composition.getBounds().width() * 1.0f / sourceWidth;
        drawable.setComposition(composition);
        drawable.setScale(1 / scaleX);
        drawable.setFontAssetDelegate(new FontAssetDelegate() {
            @Override
            public Typeface fetchFont(String fontFamily) {
                try {
                    // Fonts are looked up by fontFamily in assets font/<family>/typeface.otf or
                    // .ttf. Any failure falls back to Typeface.DEFAULT.
                    String name = FontUtils.isOtfFontName(fontFamily) ? "typeface.otf" : "typeface.ttf";
                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), "font/" + fontFamily + File.separator + name);
                    return typeface;
                } catch (Exception e) {
                    BZLogUtil.e(TAG, e);
                }
                return Typeface.DEFAULT;
            }
        });
        TextDelegate textDelegate = new TextDelegate(drawable);
        // Replaces the text of the layer named by the element's key path with the user's text.
        textDelegate.setText(curElement.getKeyPath(), textInfo.text);
        drawable.setTextDelegate(textDelegate);
        drawable.setCallback(new View(context));
        return drawable;
    }
}
