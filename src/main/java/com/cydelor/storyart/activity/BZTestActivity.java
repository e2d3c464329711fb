/*
 * Hosts the editor and preview for a story template, backed by a static cell editor and a
 * Lottie-driven dynamic view. onCreate sizes the preview to 9:16, then loads the static config
 * from JSON with Gson and the dynamic config through DynamicTemplateParser. startPreview leaves
 * edit mode and calls updateCells, which pushes each cell's bitmap or video geometry into the
 * dynamic view. bitmapCache and videoLayerMap, both keyed by element image id, mirror what has
 * been handed to that view. saveVideo and exportVideo gather text views and start a SaveVideoTask
 * thread. The remaining private helpers build Lottie save layers, bind video frames into image
 * assets and compute the longest composition duration.
 */
package com.cydelor.storyart.activity;

import android.Manifest;
import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.LottieResult;
import com.airbnb.lottie.TextDelegate;
import com.google.gson.Gson;
import com.cydelor.bzmedia.BZMedia;
import com.cydelor.bzmedia.glutils.VideoFrameGetterUtil;
import com.cydelor.bzmedia.utils.BZFileUtils;
import com.cydelor.bzmedia.utils.BZLogUtil;
import com.cydelor.bzmedia.widget.BZSimpleVideoView;
import com.cydelor.common.ui.permission.PermissionUtil;
import com.cydelor.common.utils.DisplayUtil;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.mediabridgelib.util.ScreenSizeUtil;
import com.cydelor.storyart.R;
import com.cydelor.storyart.bean.StaticElement;
import com.cydelor.storyart.bean.StaticModelConfig;
import com.cydelor.storyart.core.template.Template;
import com.cydelor.storyart.dynamic.DynamicConfigInfo;
import com.cydelor.storyart.dynamic.DynamicElementInfo;
import com.cydelor.storyart.dynamic.DynamicGlVideoLayer;
import com.cydelor.storyart.dynamic.DynamicTemplateParser;
import com.cydelor.storyart.dynamic.LottieSaveLayer;
import com.cydelor.storyart.dynamic.NewDynamicModelView;
import com.cydelor.storyart.staticmodel.MediaLayerType;
import com.cydelor.storyart.staticmodel.StaticModelCellView;
import com.cydelor.storyart.staticmodel.StaticModelRootView;
import com.cydelor.storyart.staticmodel.TextDisplayView;
import com.cydelor.storyart.utils.BitmapUtil;
import com.cydelor.storyart.video.VideoInfo;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Registered in onCreate as the static root view's event listener, so cell taps and edits arrive
 * through the callbacks near the end of the class.
 */
public class BZTestActivity extends AppCompatActivity implements StaticModelCellView.OnModelEventListener {

    private StaticModelRootView staticModelRootView;
    private NewDynamicModelView dynamicModelView;
    private TextDisplayView textDisplayView;

    /**
     * Parsed once in loadTemplate; while it is non-null, later loadTemplate calls reuse it and
     * keep any edits already made to its elements.
     */
    private StaticModelConfig modelConfig;
    /**
     * Created in loadDynamicTemplate; updateCells indexes its layer sizes and rects by child
     * position, so it must exist before updateCells runs.
     */
    private Template template;
    /**
     * Stays null until loadDynamicTemplate runs; exportVideo returns early while it is null.
     */
    private DynamicConfigInfo dynamicConfigInfo;
    /**
     * Template folder with a trailing slash, because file names are appended to it directly, as in
     * tempPath + "data.json".
     */
    private String tempPath;

    /**
     * Scaled layer bitmaps keyed by element image id, owned here: a bitmap is recycled when its
     * key is replaced or removed, and the whole map is handed to the dynamic view on each update.
     */
    private HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Video layers keyed by element image id. setElementBitmap drops a key from this map and
     * setVideoLayer drops it from bitmapCache, so after either call a key sits in at most one of
     * the two maps.
     */
    private HashMap<String, DynamicGlVideoLayer> videoLayerMap = new HashMap<>();

    private FrameLayout previewContainer;

    boolean started;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bztest);
        ScreenSizeUtil.initScreenSize(this);
        staticModelRootView = findViewById(R.id.static_mode_view);
        staticModelRootView.setOnModelEventListener(this);
        dynamicModelView = findViewById(R.id.dynamic_model_view);
        textDisplayView = findViewById(R.id.text_display_view);
        previewContainer = findViewById(R.id.preview_container);

        // Fits the preview to a 9:16 box, width first. A 1080x1920 screen gives height (int)(1080
        // / 0.5625 + 0.5) = 1920, which fits. On a 1080x1800 screen that height exceeds 1800, so
        // height becomes 1800 and width (int)(1800 * 0.5625 + 0.5) = 1013.
        ViewGroup.LayoutParams layoutParams = previewContainer.getLayoutParams();

        int width = DisplayUtil.getScreenWidth(getBaseContext());
        int height = DisplayUtil.getScreenHeight(getBaseContext());

        layoutParams.width = width;
        layoutParams.height = (int) (width / 0.5625f + 0.5f);
        if (layoutParams.height > height) {
            layoutParams.height = height;
            layoutParams.width = (int) (height * 0.5625f + 0.5f);
        }
        previewContainer.setLayoutParams(layoutParams);

        previewContainer.setOnClickListener(new PreviewClickListener(this));
        // The permission request is only started here; both template loads run straight after it
        // in the same call, without waiting for the user's answer.
        checkPermissions();
        loadTemplate();
        loadDynamicTemplate();

    }

    /**
     * Test hook. It needs modelConfig to be loaded and to hold at least four elements, or get(3)
     * throws. The first four elements get the same image file and IMAGE type, then every element
     * is pushed back so its cell redraws.
     */
    public void addTestData(View view) {
        List<StaticElement> staticElements = modelConfig.getElements();
        staticElements.get(0).setLocalVideoTargetPath("/sdcard/DCIM/InstaStory/story_1547291153775.jpg");
        staticElements.get(0).setMediaLayerType(MediaLayerType.IMAGE);

        staticElements.get(1).setLocalVideoTargetPath("/sdcard/DCIM/InstaStory/story_1547291153775.jpg");
        staticElements.get(1).setMediaLayerType(MediaLayerType.IMAGE);

        staticElements.get(2).setLocalVideoTargetPath("/sdcard/DCIM/InstaStory/story_1547291153775.jpg");
        staticElements.get(2).setMediaLayerType(MediaLayerType.IMAGE);

        staticElements.get(3).setLocalVideoTargetPath("/sdcard/DCIM/InstaStory/story_1547291153775.jpg");
        staticElements.get(3).setMediaLayerType(MediaLayerType.IMAGE);

        for (StaticElement staticElement : staticElements) {
            staticModelRootView.updateElement(staticElement);
        }
    }


    /**
     * 显示静态编辑的静态预览图
     */
    final void clearStaticPreview() {
        // Returns to the static editor. Video views are paused and released while they are still
        // reachable as children, before removeAllViews detaches them.
        staticModelRootView.setVisibility(View.VISIBLE);
        previewContainer.setVisibility(View.INVISIBLE);
        //释放view
        for (int i = 0; i < previewContainer.getChildCount(); i++) {
            View view = previewContainer.getChildAt(i);
            if (view instanceof BZSimpleVideoView) {
                BZSimpleVideoView bzSimpleVideoView = (BZSimpleVideoView) view;
                bzSimpleVideoView.pause();
                bzSimpleVideoView.release();
            }
        }
        previewContainer.removeAllViews();
        // Each element's save-layer bitmap is recycled and its reference cleared, so no later code
        // can draw from a recycled bitmap.
        if (modelConfig != null && modelConfig.getElements() != null && !modelConfig.getElements().isEmpty()) {
            List<StaticElement> elements = modelConfig.getElements();
            for (StaticElement element : elements) {
                Bitmap saveLayerBitmap = element.getSaveLayerBitmap();
                if (saveLayerBitmap != null && !saveLayerBitmap.isRecycled()) {
                    saveLayerBitmap.recycle();
                }
                element.setSaveLayerBitmap(null);
            }
        }

    }

    public void showStaticView() {
        //把视图恢复到静态模版编辑UI上。
        dynamicModelView.stop();
        dynamicModelView.setAnimatorListener(null);
        dynamicModelView.setVisibility(View.GONE);
        staticModelRootView.setVisibility(View.VISIBLE);
        staticModelRootView.refresh();
    }

    /**
     * 加载静态模版。
     */
    public void loadTemplate() {
        long start = System.currentTimeMillis();
        // The root view is reset before the config is set again, so repeated calls rebuild its
        // cells instead of adding to them.
        staticModelRootView.reset();
        String templatePath = "/sdcard/DCIM/10102/template.json";
        if (modelConfig == null) {
            String templateStr = BZFileUtils.readFile(templatePath);
            // Gson returns null for empty input, and an unreadable file then ends the method
            // before setModelConfig.
            modelConfig = new Gson().fromJson(templateStr, StaticModelConfig.class);
            if (modelConfig == null) {
                return;
            }
            // Root path is the JSON file's folder: "/sdcard/DCIM/10102/template.json" gives
            // "/sdcard/DCIM/10102".
            String rootFilePath = templatePath.substring(0, templatePath.lastIndexOf("/"));
            modelConfig.setRootPath(rootFilePath);
        }

        staticModelRootView.setModelConfig(modelConfig);

        long duration = System.currentTimeMillis() - start;
        BZLogUtil.d("bz_BZTestActivity", "耗时=" + duration);
    }

    /**
     * 加载动态模版
     */
    private void loadDynamicTemplate() {
        dynamicModelView.setOnClickListener(new DynamicViewClickListener(this));
        dynamicModelView.setLoopPlay(true);
        dynamicConfigInfo = new DynamicConfigInfo();
        tempPath = "/sdcard/DCIM/10102/";
        String dynamicTemplate = tempPath + "data.json";
        dynamicConfigInfo.setMainJsonPath(dynamicTemplate);
        String dynamicInit = tempPath + "template.json";
        // The parser keeps its results in static lists. They are read here pairwise by index, then
        // reset and cleared so a later parse starts empty. If either list is empty, no element
        // infos are set on the config.
        DynamicTemplateParser.parse(this, dynamicInit);
        if (!DynamicTemplateParser.getLayerNames().isEmpty()
                && !DynamicTemplateParser.getKeyPaths().isEmpty()) {
            List<DynamicElementInfo> dynamicConfigList = buildDynamicConfigs(tempPath);
            dynamicConfigInfo.setElementInfos(dynamicConfigList);
            DynamicTemplateParser.reset();
            DynamicTemplateParser.clear();
        }

        // tempPath is assigned just above, so createTemplate does not take its null branch here;
        // getLayerRects is called once and its result dropped.
        template = createTemplate();
        template.getLayerRects();
        dynamicModelView.setDynamicConfig(dynamicConfigInfo, true);
        dynamicWidth = dynamicModelView.getWidth();
    }

    int frameIndex = 0;
    int defaultCount = 16;

    public void testsetframe(View view) {

    }

    /**
     * The listener may be null, as startPreview passes; setting it replaces any earlier one.
     */
    public void showDynamicView(Animator.AnimatorListener animatorListener) {
        dynamicModelView.setVisibility(View.VISIBLE);
        dynamicModelView.setAnimatorListener(animatorListener);

    }

    /**
     * Pushes every cell into the dynamic view. Child index i also indexes the template's layer
     * sizes and rects, so child order must follow the template's layer order, and non-cell
     * children still consume an index.
     */
    public void updateCells() {
        List<StaticModelCellView> modelCellViews = new ArrayList<>();
        for (int i = 0; i < staticModelRootView.getChildCount(); i++) {
            View view = staticModelRootView.getChildAt(i);
            if (view instanceof StaticModelCellView) {
                StaticModelCellView modelCellView = (StaticModelCellView) view;

                StaticElement staticElement = modelCellView.getStaticElement();
                // A cell with neither an image nor a video path has its layer bitmap dropped; a
                // cell with content but no template layer at index i is left untouched.
                if (TextUtils.isEmpty(staticElement.getLocalImageTargetPath()) && TextUtils.isEmpty(staticElement.getLocalVideoTargetPath())) {
                    Log.e("bz_BZTestActivity", "remove id: " + staticElement.getImageId());
                    removeElementBitmap(staticElement.getImageId());
                } else if (template.getLayerSizes().length > i) {
                    Log.e("bz_BZTestActivity", "update id: " + staticElement.getImageId());
                    // A still bitmap is set first even for video cells. setVideoLayer then removes
                    // it for the same key, so a video cell ends up with only its video layer.
                    setElementBitmap(modelCellView.getDynamicLayerBitmap(),
                            staticElement.getImageId(),
                            template.getLayerSizes()[i][0],
                            template.getLayerSizes()[i][1]);
                    if (staticElement.getLocalVideoTargetPath() != null && !TextUtils.isEmpty(staticElement.getLocalVideoTargetPath())) {
                        VideoInfo videoInfo = buildVideoInfo(modelCellView, staticElement, template.getLayerSizes()[i][0],
                                template.getLayerSizes()[i][1], template.getLayerRects()[i]);
                        setVideoLayer(videoInfo, staticElement.getImageId());

                    }
                }
                // Cells carrying a text view are collected and refreshed together after the loop.
                TextDisplayView textDisplayView1 = modelCellView.getTextDisplayView();
                if (textDisplayView1 != null) {
                    modelCellViews.add(modelCellView);
                }
            }
        }

        refreshTextViews(modelCellViews);
        modelCellViews.clear();

    }

    /**
     * Returns null when tempPath is unset, after logging, so callers must run after tempPath is
     * assigned.
     */
    private Template createTemplate() {
        if (tempPath == null) {
            LogUtils.log("bz_BZTestActivity", "getTemplate fail: tempPath is null");
            return null;
        }
        return new Template(getApplicationContext(), tempPath);
    }

    /**
     * Pairs layer names with key paths by index, so the key path list must be at least as long as
     * the name list. For key path k each JSON path is path + k + "/data_a.json", e.g.
     * "/sdcard/DCIM/10102/k/data_a.json".
     */
    private List<DynamicElementInfo> buildDynamicConfigs(String path) {
        List<DynamicElementInfo> dynamicConfigList = new ArrayList<>();
        for (int i = 0; i < DynamicTemplateParser.getLayerNames().size(); ++i) {
            DynamicElementInfo dynamicInfo =
                    new DynamicElementInfo();
            dynamicInfo.setName(DynamicTemplateParser.getLayerNames().get(i));
            dynamicInfo.setKeyPath(DynamicTemplateParser.getKeyPaths().get(i));
            dynamicInfo.setJsonPath(path + DynamicTemplateParser.getKeyPaths().get(i) + File.separator + "data_a.json");
            dynamicConfigList.add(dynamicInfo);
        }
        return dynamicConfigList;
    }

    public void saveVideo(View view) {
        // The folder ends with a separator because exportVideo joins folder and file name by plain
        // concatenation; the file name is "story_" plus the current milliseconds plus ".mp4".
        String videoName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DCIM" + File.separator + "InstaStory" + File.separator;
        String fileName = "story_" + String.valueOf(System.currentTimeMillis()) + ".mp4";
        exportVideo(videoName, fileName, new SaveFinishRunnable(this));
    }

    public void startTest(View view) {
        startPreview();
    }

    /**
     * 隐藏静态编辑并播放动态预览
     */
    private void startPreview() {
        // Leaves edit mode and resets the static cells before updateCells reads them, then shows
        // the dynamic view with no animator listener.
        staticModelRootView.setEditMode(false);
        staticModelRootView.reset();
        dynamicModelView.setVisibility(View.VISIBLE);
        View view = new View(this);
        view.setBackgroundColor(getResources().getColor(R.color.transparent));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dynamicModelView.addView(view, params);
        updateCells();
        showDynamicView(null);
    }


    /**
     * 更新某个layer的bitmap
     *
     * @param bitmap
     * @param key
     */
    public void setElementBitmap(Bitmap bitmap, String key, int bw, int bh) {
        // A null or already recycled source is ignored, leaving any cached bitmap for the key in
        // place.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // The cache stores a scaled bitmap sized to the template layer's w x h, not the caller's
        // bitmap, and that scaled bitmap is the one recycled on replacement.
        Bitmap dstBitmap = BitmapUtil.scaleBitmap(bitmap, bw, bh);

        // The key is dropped only from the local video map; the dynamic view is not asked to
        // remove its video layer here.
        if (videoLayerMap.containsKey(key)) {
            videoLayerMap.remove(key);
        }

        if (bitmapCache.containsKey(key)) {
            //释放Bitmap的内存
            Bitmap cache = bitmapCache.get(key);
            if (cache != null && !cache.isRecycled()) {
                cache.recycle();
            }
            bitmapCache.remove(key);
            // The dynamic view is reset with the map minus this key before the new bitmap is
            // added, so it never draws the bitmap just recycled.
            dynamicModelView.resetImages(bitmapCache);
        }

        bitmapCache.put(key, dstBitmap);
        dynamicModelView.updateImages(bitmapCache);

    }

    public void setVideoLayer(VideoInfo videoInfo, String key) {
        if (videoInfo == null) {
            return;
        }
        DynamicGlVideoLayer glVideoLayer =
                new DynamicGlVideoLayer(null, videoInfo);
        // A video layer replaces any still image for the key. The old bitmap is dropped from the
        // dynamic view and recycled.
        if (bitmapCache.containsKey(key)) {
            //释放Bitmap的内存
            Bitmap cache = bitmapCache.get(key);
            bitmapCache.remove(key);
            dynamicModelView.removeImage(key);
            if (cache != null && !cache.isRecycled()) {
                cache.recycle();
            }
        }

        // An earlier video layer for the key is removed from the dynamic view before the new one
        // is added; the full map is passed along with it.
        if (videoLayerMap.containsKey(key)) {
            videoLayerMap.remove(key);
            dynamicModelView.removeVideoLayer(key);
        }
        videoLayerMap.put(key, glVideoLayer);
        dynamicModelView.addVideoLayer(glVideoLayer, key, videoLayerMap);
    }


    /**
     * Builds a VideoInfo sized for the dynamic view. The video's width and height must be
     * non-zero, or videoRatio becomes NaN or infinite.
     */
    private VideoInfo buildVideoInfo(StaticModelCellView cellView, StaticElement staticElement,
                                     int dw, int dh, RectF rectF) {

        // Scales template units to root-view pixels: a root width of 1080 gives ratio 1.44, so a
        // 500x500 layer becomes a 720x720 dynamic area.
        float ratio = staticModelRootView.getWidth() * 1.0f / 750;

        int dynWidth = (int) (dw * ratio);
        int dynHeight = (int) (dh * ratio);

        VideoInfo videoInfo = new VideoInfo();
        cellView.getVideoView();

        float videoRatio = 1.0f * staticElement.getVideoWidth() / staticElement.getVideoHeight();
        float viewRatio = 1.0f * dw / dh;

        int scaleVideoWidth = 0;
        int scaleVideoHeigth = 0;
        // If the layer is relatively wider than the video, the layer width is used and height is
        // derived; otherwise the reverse. For example, a 1080x1920 video in a 500x500 layer gives
        // videoRatio 0.5625 and viewRatio 1.0, so width 500 is used and height becomes 888.
        if (viewRatio > videoRatio) {
            scaleVideoWidth = dw;
            scaleVideoHeigth = (int) (scaleVideoWidth / videoRatio);

        } else {
            scaleVideoHeigth = dh;
            scaleVideoWidth = (int) (scaleVideoHeigth * videoRatio);
        }

        Matrix videoMatrix = computeVideoMatrix(staticElement, scaleVideoWidth, scaleVideoHeigth, dynWidth, dynHeight, ratio);
        // The cell's own video matrix is applied after the centering scale, so the user's pan and
        // zoom in the cell carry into the preview.
        videoMatrix.postConcat(cellView.getVideoDynamicMatrix());

        videoInfo.setVideoMatrix(videoMatrix);

        videoInfo.setDynamicViewWidth(dynWidth);
        videoInfo.setDynamicViewHeight(dynHeight);
        videoInfo.setVideoPath(staticElement.getLocalVideoTargetPath());
        return videoInfo;
    }

    /**
     * Moves the video's center onto the center of the dw x dh area, then scales uniformly about
     * that center. With a 1080x1920 video scaled to 500x888: scale1x = 0.463, scale1y = 0.4625,
     * the min divided by 1.44 gives about 0.321. For dw = dh = 720 the translate is (-180, -600)
     * and the pivot is (360, 360).
     */
    public Matrix computeVideoMatrix(StaticElement ele, int videoScaleWidth, int videoScaleHeigth, int dw, int dh, float dynamicRatio) {
        Matrix videoMatrix = new Matrix();
        float scale1x = videoScaleWidth * 1.0f / ele.getVideoWidth();
        float scale1y = videoScaleHeigth * 1.0f / ele.getVideoHeight();
        float scale2 = Math.min(scale1x, scale1y) / dynamicRatio;
        videoMatrix.reset();
        videoMatrix.postTranslate((dw - ele.getVideoWidth()) / 2f, (dh - ele.getVideoHeight()) / 2f);//中心缩放
        videoMatrix.postScale(scale2, scale2, dw / 2f, dh / 2f);
        return videoMatrix;
    }


    /**
     * 移除某个layer关联的bitmap
     *
     * @param key
     */
    public void removeElementBitmap(String key) {
        // Removing a key that is not cached does nothing; otherwise the bitmap is recycled and the
        // dynamic view drops the image.
        if (bitmapCache.containsKey(key)) {
            //释放Bitmap的内存
            Bitmap cache = bitmapCache.get(key);
            if (cache != null && !cache.isRecycled()) {
                cache.recycle();
            }
            bitmapCache.remove(key);
            dynamicModelView.removeImage(key);
        }
    }

    /**
     * @param savePath：视频保存路径
     * @param fileName：视频名字
     * @param runnable：保存结束之后的回调
     */
    public void exportVideo(String savePath, String fileName, Runnable runnable) {
        if (dynamicConfigInfo == null) {
            BZLogUtil.e("bz_BZTestActivity", "null == mActivity||null==mDynamicConfigInfo");
            return;
        }
        List<TextDisplayView> textViews = new ArrayList<>();
        List<StaticElement> textElements = new ArrayList<>();

        // Text views and their elements are collected as parallel lists, so index n in one matches
        // index n in the other; the Lottie text layers are built from that pairing.
        for (int i = 0; i < staticModelRootView.getChildCount(); i++) {
            View childAt = staticModelRootView.getChildAt(i);
            if (childAt instanceof StaticModelCellView) {
                StaticModelCellView modelCellView = (StaticModelCellView) childAt;
                TextDisplayView textDisplayView = modelCellView.getTextDisplayView();
                if (textDisplayView != null) {
                    textViews.add(textDisplayView);
                    textElements.add(modelCellView.getStaticElement());
                }
            }
        }

        //去除图片
        if (dynamicConfigInfo.getImageMap() != null && !dynamicConfigInfo.getImageMap().isEmpty()) {
            if (dynamicConfigInfo.getVideoLayerMap() != null && !dynamicConfigInfo.getVideoLayerMap().isEmpty()) {
                HashMap<String, Bitmap> imageMaps = dynamicConfigInfo.getImageMap();
                Iterator<Map.Entry<String, DynamicGlVideoLayer>> entryIterator =
                        dynamicConfigInfo.getVideoLayerMap().entrySet().iterator();
                while (entryIterator.hasNext()) {
                    Map.Entry<String, DynamicGlVideoLayer> next = entryIterator.next();
                    imageMaps.remove(next.getKey());
                }
            }
        }

        String outFolderPath = savePath;
        File file = new File(outFolderPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        // Plain concatenation, so savePath must end with a separator, as saveVideo's does.
        String outputPath = outFolderPath + fileName;

        // The output width is fixed at 1080 and no extra layer bitmap is passed.
        saveDynamicVideo(getBaseContext(),
                dynamicConfigInfo,
                outputPath,
                1080,
                null,
                textViews,
                textElements,
                new SaveActionListener(this));

    }

    public void refreshTextViews(List<StaticModelCellView> modelCellViews) {
        // An empty or null list returns before touching the dynamic view; text layers are updated
        // only once the config has layer configs.
        if (modelCellViews == null || modelCellViews.isEmpty()) {
            return;
        }
        if (dynamicConfigInfo != null && dynamicConfigInfo.getLayerConfigs() != null) {
            dynamicModelView.updateTextLayers(modelCellViews);
        }
    }


    private void saveDynamicVideo(Context context,
                                  DynamicConfigInfo dynamicConfigInfo,
                                  String outputPath,
                                  int videoWidth,
                                  Bitmap layerBitmap,
                                  List<TextDisplayView> saveViews,
                                  List<StaticElement> staticElements,
                                  BZMedia.OnActionListener runnable) {
        // Missing inputs are reported through fail() rather than by throwing, so the caller's
        // listener always hears back on this path.
        if (null == context || null == dynamicConfigInfo || null == outputPath) {
            BZLogUtil.e("bz_BZTestActivity", "null==context||null == dynamicConfigInfo || null == outputPath ");
            if (runnable != null) {
                runnable.fail();
            }
            return;
        }
        BZLogUtil.d("bz_BZTestActivity", "startSave outPath=" + outputPath + " videoWidth=" + videoWidth);
        // Saving runs on its own thread at maximum priority; this method returns at once and the
        // result comes only through the listener.
        Thread thread = new Thread(
                new SaveVideoTask(this, dynamicConfigInfo, context, videoWidth, saveViews, staticElements, runnable, outputPath, layerBitmap));
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();

    }


    /**
     * 把视频当前帧绘制到对应的lottie图片资源上
     */
    private void updateVideoBitmaps(HashMap<String, DynamicGlVideoLayer> videoLayers,
                                    LottieSaveLayer lottieSaveLayer,
                                    long time) {
        // For each video layer, draws the frame at the given time into the Lottie image asset that
        // shares its key. The key must equal the composition's image asset id, or the layer is
        // skipped.
        if (videoLayers == null || videoLayers.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<String, DynamicGlVideoLayer>> iterator = videoLayers.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, DynamicGlVideoLayer> next = iterator.next();
            DynamicGlVideoLayer videoLayer = next.getValue();
            String filterID = next.getKey();

            if (videoLayer.videoInfo == null) {
                continue;
            }
            // A handle of 0 means no frame getter is open for this layer, so no frame is
            // requested.
            if (videoLayer.frameGetterHandle == 0) {
                continue;
            }
            Bitmap bitmapVideo = VideoFrameGetterUtil.getVideoFrame4Bitmap(videoLayer.frameGetterHandle, time);
            Log.e("bz_BZTestActivity", "updateVideoBitmap: " + (bitmapVideo == null ? null : bitmapVideo.getWidth()));
            if (bitmapVideo == null || bitmapVideo.getWidth() <= 0 || bitmapVideo.getHeight() <= 0) {
                continue;
            }
            if (lottieSaveLayer.getComposition() == null)
                continue;
            Map<String, LottieImageAsset> lottieImages = lottieSaveLayer.getComposition().getImages();
            if (lottieImages == null || lottieImages.isEmpty()) {
                continue;
            }
            LottieImageAsset lottieImageAsset = lottieImages.get(filterID);
            if (lottieImageAsset == null
                    || lottieImageAsset.getWidth() <= 0
                    || lottieImageAsset.getHeight() <= 0) {
                continue;
            }
            if (videoLayer.videoInfo.getVideoMatrix() != null) {
                // Both bitmaps, the paint and both canvases are made on first use and then reused
                // for every later frame of this layer.
                if (videoLayer.getVideoBitmap() == null) {
                    Bitmap temp = Bitmap.createBitmap(videoLayer.videoInfo.getDynamicViewWidth(),
                            videoLayer.videoInfo.getDynamicViewHeight(), Bitmap.Config.ARGB_8888);
                    videoLayer.setVideoBitmap(temp);
                }
                if (videoLayer.getAssetBitmap() == null) {
                    Bitmap temp = Bitmap.createBitmap(lottieImageAsset.getWidth(),
                            lottieImageAsset.getHeight(), Bitmap.Config.ARGB_8888);
                    videoLayer.setAssetBitmap(temp);
                }
                if (videoLayer.getPaint() == null) {
                    Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
                    pt.setAntiAlias(true);
                    videoLayer.setPaint(pt);
                }
                if (videoLayer.getVideoCanvas() == null) {
                    videoLayer.setVideoCanvas(new Canvas(videoLayer.getVideoBitmap()));
                }
                if (videoLayer.getAssetCanvas() == null) {
                    videoLayer.setAssetCanvas(new Canvas(videoLayer.getAssetBitmap()));
                }
                Canvas canvas = videoLayer.getVideoCanvas();
                // White is filled first, so areas the matrix leaves uncovered are white, not left
                // over from the previous frame.
                canvas.drawColor(Color.WHITE);
                Paint paint = videoLayer.getPaint();
                canvas.drawBitmap(bitmapVideo, videoLayer.videoInfo.getVideoMatrix(), paint);

                Canvas dstCanvas = videoLayer.getAssetCanvas();
                dstCanvas.drawColor(Color.WHITE);
                // The whole dynamic-sized bitmap is stretched into the asset's rect on each axis
                // on its own: a 720x720 frame into a 500x400 asset scales by 500/720 across and
                // 400/720 down.
                dstCanvas.drawBitmap(videoLayer.getVideoBitmap(), new Rect(0, 0, videoLayer.getVideoBitmap().getWidth(), videoLayer.getVideoBitmap().getHeight()),
                        new Rect(0, 0, videoLayer.getAssetBitmap().getWidth(), videoLayer.getAssetBitmap().getHeight()), paint);
                lottieSaveLayer.getLottieDrawable().updateBitmap(filterID, videoLayer.getAssetBitmap());
            } else {
                // Without a matrix the raw frame goes to Lottie as is, at the video's own size.
                lottieSaveLayer.getLottieDrawable().updateBitmap(filterID, bitmapVideo);
            }
        }

    }

    int dynamicWidth = 0;

    private void bindImageDelegate(DynamicConfigInfo dynamicConfigInfo,
                                   List<LottieSaveLayer> lottieSaveLayers,
                                   long videoDuration) {
        if (null == dynamicConfigInfo || null == lottieSaveLayers || lottieSaveLayers.isEmpty()) {
            BZLogUtil.e("bz_BZTestActivity", "null==dynamicConfigInfo||null==lottieSaveLayerList||lottieSaveLayerList.isEmpty()");
            return;
        }
        // Only the first save layer, the main composition, gets the video image delegate; text
        // layers keep default image loading.
        LottieSaveLayer lottieSaveLayer = lottieSaveLayers.get(0);
        LottieDrawable lottieDrawable = lottieSaveLayer.getLottieDrawable();
        if (lottieDrawable == null) {
            return;
        }
        lottieDrawable.setImageAssetDelegate(new VideoImageAssetDelegate(this, dynamicConfigInfo, lottieDrawable, videoDuration));
    }


    /**
     * Builds one save layer for the main composition, then one per text view. Null is returned
     * only on bad input or when the main JSON fails to load.
     */
    private List<LottieSaveLayer> buildLottieDrawables(Context context, DynamicConfigInfo dynamicConfigInfo,
                                                       int savedBitmapWidth, List<TextDisplayView> textDisplayViews, List<StaticElement> elementsList) {
        if (null == context || null == dynamicConfigInfo || null == dynamicConfigInfo.getMainJsonPath()) {
            BZLogUtil.d("bz_BZTestActivity", "null==context||null == dynamicConfigInfo || null == dynamicConfigInfo.getMainJsonPath()");
            return null;
        }
        List<LottieSaveLayer> glSaveLayers = new ArrayList<>();
        //加载第一层json
        LottieDrawable lottieDrawableMain = new LottieDrawable();
        LottieResult<LottieComposition> lottieResult = null;
        String dynamicMainJsonPath = dynamicConfigInfo.getMainJsonPath();
        if (dynamicMainJsonPath == null) {
            BZLogUtil.e("bz_BZTestActivity", "null==lottieJsonPath");
            return null;
        }
        // A path starting with "/" is read from the file system; any other path is loaded from app
        // assets.
        if (dynamicMainJsonPath.startsWith("/")) {
            try {
                lottieResult = LottieCompositionFactory.fromJsonInputStreamSync(true, new FileInputStream(dynamicMainJsonPath), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            lottieResult = LottieCompositionFactory.fromAssetSync(getBaseContext(), dynamicMainJsonPath, true);
        }
        if (lottieResult == null || lottieResult.getValue() == null) {
            BZLogUtil.e("bz_BZTestActivity", "null == lottieResult || null == lottieResult.getValue()");
            return null;
        }

        lottieDrawableMain.setComposition(lottieResult.getValue());
        int imageMainIndex = dynamicMainJsonPath.lastIndexOf("/");
        // Images are looked up in an "images" folder beside the main JSON:
        // "/sdcard/DCIM/10102/data.json" gives "/sdcard/DCIM/10102/images".
        String imagesFolderPath = dynamicMainJsonPath.substring(0, imageMainIndex) + "/images";
        //设置图片的加载路径
        lottieDrawableMain.setImagesAssetsFolder(imagesFolderPath, true);
        LottieSaveLayer glLayerMain =
                new LottieSaveLayer();
        glLayerMain.setLottieDrawable(lottieDrawableMain);
        glLayerMain.setComposition(lottieResult.getValue());
        lottieDrawableMain.setContext(context);

        //设置缩放系数
        Rect layerRect = lottieResult.getValue().getBounds();
        // Scales the composition to the requested output width. A 540-wide composition saved at
        // 1080 gives viewRatio 0.5 and scale 2, and the layer bitmap becomes 1080 by twice the
        // composition height.
        float viewRatio = layerRect.width() * 1.0f / savedBitmapWidth;
        float dynamicScale = 1.0f / viewRatio;
        lottieDrawableMain.setScale(dynamicScale);


        Bitmap layerBitmap = Bitmap.createBitmap((int) (layerRect.width() / viewRatio), (int) (layerRect.height() / viewRatio),
                Bitmap.Config.ARGB_8888);
        Canvas layerCanvas = new Canvas(layerBitmap);
        // Only the main layer gets a backing bitmap and canvas; text layers are added without
        // them.
        glLayerMain.setBitmap(layerBitmap);
        glLayerMain.setCanvas(layerCanvas);
        glSaveLayers.add(glLayerMain);

        for (int jsonIndex = 0; jsonIndex < textDisplayViews.size(); jsonIndex++) {
            TextDisplayView textDisplayView = textDisplayViews.get(jsonIndex);
            // elementsList must hold at least as many entries as textDisplayViews, or get throws.
            StaticElement element = elementsList.get(jsonIndex);
            String textJsonPath = element.getRootPath()
                    + File.separator
                    + element.getKeyPath()
                    + File.separator
                    + "data_a.json";
            if (textJsonPath == null) {
                continue;
            }
            LottieResult<LottieComposition> lottieResTextLayer = null;
            if (textJsonPath.startsWith("/")) {
                try {
                    lottieResTextLayer = LottieCompositionFactory.fromJsonInputStreamSync(true, new FileInputStream(textJsonPath), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                lottieResTextLayer = LottieCompositionFactory.fromAssetSync(getBaseContext(), textJsonPath, true);
            }
            // A text layer that fails to load is skipped, so the returned list can be shorter than
            // one plus the number of text views, and its positions then stop matching
            // textDisplayViews.
            if (lottieResTextLayer == null || lottieResTextLayer.getValue() == null) {
                BZLogUtil.e("bz_BZTestActivity", "null == lottieResult || null == lottieResult.getValue()");
                continue;
            }

            LottieDrawable lottieDrawableLayer = new LottieDrawable();
            // Text layers use the main layer's scale so they line up with it in the output.
            lottieDrawableLayer.setScale(dynamicScale);
            lottieDrawableLayer.setComposition(lottieResTextLayer.getValue());
            lottieDrawableLayer.setTextDrawDelegate(new TextViewDrawDelegate(this, textDisplayView));

            lottieDrawableLayer.setFontAssetDelegate(new ContextFontAssetDelegate(this, context));

            TextDelegate textDelegate = new TextDelegate(lottieDrawableLayer);

            if (textDisplayView.getText() != null) {
                // Text replacement is keyed by the element's key path, and is only set when the
                // view holds text.
                textDelegate.setText(element.getKeyPath(), textDisplayView.getText());
            }
            lottieDrawableLayer.setTextDelegate(textDelegate);

            LottieSaveLayer glSaveLayer =
                    new LottieSaveLayer();
            glSaveLayer.setLottieDrawable(lottieDrawableLayer);
            glSaveLayer.setComposition(lottieResTextLayer.getValue());
            lottieDrawableLayer.setContext(context);
            glSaveLayers.add(glSaveLayer);
        }
        return glSaveLayers;
    }

    /**
     * Returns the larger of the given duration and every composition's duration, truncated to
     * long. For a duration of 3000 with compositions of 2500.7 and 4000.9 it returns 4000; a null
     * or empty list returns the duration unchanged.
     */
    private long maxDuration(List<LottieSaveLayer> lottieDrawables, long duration) {

        if (lottieDrawables == null || lottieDrawables.isEmpty()) {
            return duration;
        }
        long maxDuration = duration;
        Iterator<LottieSaveLayer> iterator = lottieDrawables.iterator();
        while (iterator.hasNext()) {
            LottieSaveLayer glLayer = iterator.next();
            LottieComposition composition = glLayer.getComposition();
            if (composition != null) {
                if (composition.getDuration() > maxDuration) {
                    maxDuration = (long) composition.getDuration();
                }
            }
        }
        return maxDuration;
    }

    @Override
    public void onAddMedia(StaticElement staticElement) {
        BZLogUtil.d("bz_BZTestActivity", "onAddMedia staticElement=" + staticElement);
        String testPath = "/sdcard/bzmedia/test2.jpg";
        staticElement.setLocalImageTargetPath(testPath);
        staticElement.setMediaLayerType(MediaLayerType.IMAGE);
        staticModelRootView.updateElement(staticElement);
    }

    @Override
    public void onElementChanged(StaticElement staticElement) {

    }

    @Override
    public void onTextEdit(StaticElement staticElement, TextDisplayView textDisplayView) {

    }

    @Override
    public void onEdit(StaticElement staticElement) {
        BZLogUtil.d("bz_BZTestActivity", "onEdit staticElement=" + staticElement);
    }

    @Override
    public void onEditStateChanged(boolean b) {

    }

    /**
     * Collects every missing permission and requests them all in one call with request code 1100.
     * It returns false when a request was made and true when all were already granted.
     * READ_EXTERNAL_STORAGE is only checked from API 16 on, the level where it was added.
     */
    private boolean checkPermissions() {
        boolean result = true;
        ArrayList<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (!PermissionUtil.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }

        if (!PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!PermissionUtil.hasPermission(this, Manifest.permission.CAMERA)) {
            permissions.add(Manifest.permission.CAMERA);
        }

        if (!PermissionUtil.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }

        String[] permissionsArray = new String[permissions.size()];
        permissions.toArray(permissionsArray);

        if (permissions.size() > 0) {
            PermissionUtil.requestPermissions(this, permissionsArray, 1100);
            result = false;
        } else {
            BZLogUtil.d("bz_BZTestActivity", "所要的权限全都有了");
        }
        return result;
    }
}
