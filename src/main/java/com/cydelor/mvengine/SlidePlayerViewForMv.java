/*
 * Extends the slide player for MV templates: it keeps a list of StaticElement records that mirror
 * the player's image infos, pushes edited images into the engine as replacement resources, and can
 * export a video or serialize the project. getElements builds the element list lazily from
 * imageInfos. updateElements and syncElementsAsync compare incoming elements against that cached
 * list, send the changed ones through updateElement or replaceElementImage, then store copies with
 * setElements. Image infos that reference another info get an art-filtered image from a cloud
 * style request, cached on disk, and buildImageParam prefers that image over the current one.
 * export builds a separate SlidePlayerEngine, applies the same replacements plus watermark and
 * audio, and keeps it in sdkPlayer so stopPlayer can stop it.
 */
package com.cydelor.mvengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.core.util.Pair;

import com.google.gson.Gson;
import com.lanrovo.compoent.cloudalgo.common.CloudAlgoConfig;
import com.lanrovo.component.cloudalgo.filter.CloudFilterHost;
import com.lanrovo.component.cloudalgo.filter.CloudStyleFilter;
import com.cydelor.common.utils.DeviceUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.ThreadUtils;
import com.cydelor.common.utils.bitmap.BitmapUtils;
import com.cydelor.mvengine.util.BitmapRecycler;
import com.cydelor.mvengine.bean.AnimationInfo;
import com.cydelor.mvengine.bean.AnimationLayer;
import com.cydelor.mvengine.bean.LayersBean;
import com.cydelor.mvengine.bean.StaticElement;
import com.cydelor.mvengine.bean.StaticElementType;
import com.cydelor.slideplayerdemo.bean.SlideImageInfo;
import com.cydelor.slideplayerdemo.bean.SlideRefImageInfo;
import com.cydelor.slideplayersdk.SdkInit;
import com.cydelor.slideplayersdk.audio.SlidePlayerEngine;
import com.cydelor.slideplayersdk.bean.FrameTime;
import com.cydelor.slideplayersdk.bean.SlideInfo;
import com.cydelor.slideplayersdk.bean.Watermark;
import com.cydelor.slideplayersdk.manager.SPConfigManager;
import com.cydelor.slideplayersdk.param.SPImageParam;
import com.cydelor.slideplayersdk.param.SPResParam;
import com.cydelor.storyart.common.bean.Const;
import com.cydelor.storyart.common.bean.ex.Compose;
import com.cydelor.storyart.common.bean.ex.ComposeConverter;
import com.cydelor.storyart.common.media.FileUtils;
import com.cydelor.storyart.common.media.IoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SlidePlayerViewForMv extends SlidePlayerView {

    /**
     * Output size handed to the export engine and the base for watermark scaling; 720x1280 until
     * setSaveSizePoint copies the slide's own width and height.
     */
    protected Point targetResolution = new Point(720, 1280);
    /**
     * Only written by setIncludeArtFilterType and read by isIncludeArtFilter; no other method here
     * consults it.
     */
    private boolean includeArtFilter = false;
    /**
     * Engine created by the most recent export call; null until export runs.
     */
    protected SlidePlayerEngine sdkPlayer;
    /**
     * Cached element list: built lazily by getElements from imageInfos and replaced wholesale by
     * setElements; null means it has not been built yet.
     */
    private List<StaticElement> elements = null;

    public SlidePlayerViewForMv(Context context) {
        this(context, null);
    }

    public SlidePlayerViewForMv(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing when no slide info is loaded, so the previous resolution stays; call it before
     * export so the engine and the watermark use the slide's size.
     */
    public void setSaveSizePoint() {
        if (getSlideInfo() != null) {
            targetResolution = new Point(getSlideInfo().getWidth(), getSlideInfo().getHeight());
        }
    }

    /**
     * Scales the watermark from screen pixels to target pixels and places it as a rect in 0..1
     * fractions of the target frame, centred horizontally with its bottom marginPx above the frame
     * bottom. Example with a 720x1280 target on a 1080x2340 screen: 2340/1080 is about 2.17, above
     * the limit, so expectWidth is 1080 and the scale is 720/1080 = 0.667. A 300x60 bitmap becomes
     * 200x40, left = (720-200)/1440 = 0.361 and right = 0.361 + 200/720 = 0.639.
     */
    private Watermark buildLayerInfo(Bitmap watermarkBitmap) {
        Context context = getContext();
        int width = ThreadUtils.getScreenWidth(context);
        int height = ThreadUtils.getScreenHeight(context);
        int expectWidth;
        int expectHeight;
        // Screens narrower than 720 px fall back to a fixed 720x1280 reference frame.
        if (width < 720) {
            expectWidth = 720;
            expectHeight = 1280;
        } else if (height * 1.0f / width > 1.7786666F) {
            expectWidth = width;
            expectHeight = (int) (width * 1.7786666F);
        } else {
            expectHeight = height;
            expectWidth = (int) (height * 0.5622189F);
        }
        // Width is floored to a multiple of 8 (1085 becomes 1080); only expectWidth feeds the
        // scale below.
        expectWidth = expectWidth / 8 * 8;
        expectHeight = expectHeight / 8;
        float scale = targetResolution.x * 1.0f / expectWidth;
        float newWidth = watermarkBitmap.getWidth() * scale;
        float newHeight = watermarkBitmap.getHeight() * scale;
        // The margin is computed in screen pixels but subtracted directly in target pixels when
        // the rect is placed.
        int marginPx = ThreadUtils.dp2px(context, 12);

        RectF rectFLeft = new RectF();
        rectFLeft.left = (targetResolution.x - newWidth) / (2 * targetResolution.x);
        rectFLeft.right = rectFLeft.left + newWidth / targetResolution.x;
        // With marginPx 36 in the example above: top = (1280-40-36)/1280 = 0.941 and bottom =
        // 0.941 + 40/1280 = 0.972.
        rectFLeft.top = (targetResolution.y - newHeight - marginPx) / targetResolution.y;
        rectFLeft.bottom = rectFLeft.top + newHeight / targetResolution.y;

        Watermark watermark = new Watermark();
        watermark.bitmap = watermarkBitmap;
        watermark.rect = rectFLeft;
        return watermark;
    }

    /**
     * Produces the art-filtered copy of a reference image at the path from
     * transOutArtFilterFilePath, which buildImageParam then prefers. The network request runs on
     * the calling thread. Nothing is written when offline or when the cloud call returns no
     * distinct bitmap, so the player keeps showing the unfiltered image.
     */
    private void applyArtFilter(SlideRefImageInfo imageInfo) {
        String outputPath = imageInfo.transOutArtFilterFilePath(getContext());
        // An existing output file counts as a cache hit: no request is made and the file is not
        // refreshed.
        if (FileUtils.isPathExisting(outputPath)) {
            return;
        }

        String imgPath = imageInfo.getCurrentImgPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = true;
        options.inDensity = 160;
        Bitmap srcBmp = com.cydelor.mvengine.util.BitmapUtils.loadBitmap(getContext(), imgPath, options);

        // Apply art filter.
        boolean applyResult = true;
        if (IoUtils.isNetworkConnected(getContext())) {
            // Both cloud clients get the same host before the request: the "cloud_algo_host"
            // setting (manifest meta-data), else the resource host.
            String cloudHost = DeviceUtils.getMetaDataOrDefault(getContext(), "cloud_algo_host", Const.mHost);
            CloudAlgoConfig.getInstance().setHost(cloudHost);
            CloudFilterHost.getInstance().setHost(cloudHost);
            Bitmap[] resultBmp = CloudStyleFilter.applyCloudStyle(getContext(), new Bitmap[]{srcBmp}, imageInfo.getArtFilter());

            // applyResult is false only when a non-empty array came back whose first bitmap is a
            // different object from the source; only then is the result saved as JPEG and freed.
            applyResult = !(resultBmp != null && resultBmp.length >= 1 && resultBmp[0] != srcBmp);
            if (!applyResult) {
                BitmapUtils.saveJpeg(resultBmp[0], outputPath);
                BitmapRecycler.recycle(resultBmp[0]);
            }
            // The source bitmap is recycled on both branches, so it must not be used after this
            // method.
            BitmapRecycler.recycle(srcBmp);
        } else {
            BitmapRecycler.recycle(srcBmp);
        }
    }

    /**
     * Returns true as soon as any top-level info's current path differs from its original path,
     * and false for a null or unedited list; referenced infos are not checked.
     */
    private boolean hasModifiedImages() {
        if (imageInfos != null) {
            for (SlideImageInfo imageInfo : imageInfos) {
                if (!imageInfo.getOriImgPath().equals(imageInfo.getCurrentImgPath())) {
                    return true;
                }
            }
        }
        return false;
    }

    // partition the elements into changed elements and unchanged elements.
    private Pair<ArrayList<StaticElement>, Boolean> partitionElements(ArrayList<StaticElement> list) {
        ArrayList<StaticElement> unchangedElements = new ArrayList<>();
        ArrayList<StaticElement> changedElements = new ArrayList<>();

        for (StaticElement element : list) {
            if (element.valideTargetImage()) {
                changedElements.add(element);
            } else {
                unchangedElements.add(element);
            }
        }

        // No element has a target image.
        if (unchangedElements.size() == list.size()) {
            // An empty input also ends here, since 0 equals 0; elements stay untouched, with their
            // empty targets.
            return Pair.create(list, true);
        }

        // Give each unchanged element the image of a changed one, in turn.
        for (int i = 0, j = 0; i < unchangedElements.size(); i++, j++) {
            // i and j advance together, so j % size just cycles through the changed elements;
            // changedElements is non-empty here because the early return caught the case with
            // none.
            unchangedElements.get(i).setLocalImageTargetPath(changedElements.get(j % changedElements.size())
                    .getValideImagePath());
        }
        return Pair.create(list, false);
    }

    @Override
    protected SPImageParam buildImageParam(SlideImageInfo info) {
        // Reference infos are built here rather than in the base class, so that the cached filter
        // output, when it exists on disk, replaces the current image path.
        if (info instanceof SlideRefImageInfo) {
            String outputArtFilePath = ((SlideRefImageInfo) info).transOutArtFilterFilePath(getContext());
            SPImageParam imgParam = new SPImageParam();
            imgParam.layerId = info.getLayerId();
            imgParam.resId = info.getImgId();
            imgParam.path = !FileUtils.isPathExisting(outputArtFilePath) ? info.getCurrentImgPath() : outputArtFilePath;
            // The crop area is computed from the path that rotateImage returns, so rotation has to
            // come first.
            imgParam.path = rotateImage(imgParam.path);
            imgParam.cropArea = SlidePlayerView.computeCropArea(imgParam.path, info.getAspect());
            return imgParam;
        } else {
            return super.buildImageParam(info);
        }
    }

    @Override
    public SlideImageInfo findImageInfo(String imgId) {
        if (imageInfos == null) {
            return null;
        }
        for (SlideImageInfo imageInfo : imageInfos) {
            if (imageInfo.getImgId().equals(imgId)) {
                return imageInfo;
            } else if (imageInfo.getRefSlideImageInfo() != null && imageInfo.getRefSlideImageInfo().getImgId().equals(imgId)) {
                return imageInfo.getRefSlideImageInfo();
            }
        }
        return null;
    }

    /**
     * Affects only the engine kept by the last export; does nothing before any export.
     */
    public void stopPlayer() {
        if (null != sdkPlayer) {
            sdkPlayer.stop();
        }
    }

    /**
     * Snapshot used when storing elements: copies ids, image paths, filter settings, the
     * model-effect flag and content size, but always sets type "media" and leaves refid and art
     * filter unset, so copies made here never carry the clone type.
     */
    protected StaticElement copyElement(StaticElement bean) {
        StaticElement element = new StaticElement();
        element.setId(bean.getId());
        element.setImageId(bean.getImageId());
        element.setMediaId(bean.getMediaId());
        element.setType("media");
        element.setLocalImageSrcPath(bean.getLocalImageSrcPath());
        element.setLocalImageTargetPath(bean.getLocalImageTargetPath());
        element.setLocalImageEffectPath(bean.getLocalImageEffectPath());
        element.setFilter(bean.getFilter());
        element.setFilterStrength(bean.getFilterStrength());
        element.setFilterPath(bean.getFilterPath());
        element.setModelEffect(bean.isModelEffect());
        element.setContentSize(bean.getContentSize());
        return element;
    }

    /**
     * A reference info becomes a "clone_media" element that points back through refid and uses its
     * current image as source. A plain info becomes "media", with its original image as source and
     * its current image as target only when the two differ.
     */
    public StaticElement toStaticElement(SlideImageInfo slideImageInfo) {
        StaticElement element = new StaticElement();
        element.setId(slideImageInfo.getId());
        element.setImageId(slideImageInfo.getImgId());
        element.setMediaId(slideImageInfo.getId());

        if (slideImageInfo instanceof SlideRefImageInfo) {
            SlideRefImageInfo artFilterImgInfo = (SlideRefImageInfo) slideImageInfo;
            element.setType("clone_media");
            element.setRefid(artFilterImgInfo.getRefId());
            element.setArtFilter(artFilterImgInfo.getArtFilter());
            element.setLocalImageSrcPath(artFilterImgInfo.getCurrentImgPath());
        } else {
            element.setType("media");
            element.setLocalImageSrcPath(slideImageInfo.getOriImgPath());
            // An empty target marks an unedited image: original a.jpg with current a.jpg gives "",
            // while current b.jpg gives b.jpg.
            element.setLocalImageTargetPath(slideImageInfo.getOriImgPath().equals(slideImageInfo.getCurrentImgPath()) ? "" : slideImageInfo.getCurrentImgPath());
            element.setContentSize(new float[]{slideImageInfo.getAspect(), 1});
        }
        return element;
    }

    /**
     * Music counts as changed only when musicPath and the audio layer both exist and their paths
     * differ; with no audio layer a chosen track never triggers a recompose.
     */
    public boolean needsRecompose() {
        boolean isModifyMusic = musicPath != null && audioLayer != null && !musicPath.equals(audioLayer.getPath());
        boolean isModifyImages = hasModifiedImages();
        return isModifyMusic || isModifyImages;
    }

    /**
     * Serializes the slide, its layers and the cached elements into AnimationInfo JSON, copying or
     * moving edited images into destPath and rewriting element paths to point there. It mutates
     * the cached elements (filter settings, paths, effect flags) and sorts the slide's layer list
     * in place. Returns null when no slide is loaded, when a needed target image is missing, or
     * when Gson throws.
     */
    public String buildMyStoryJson(String destPath, boolean isStory) {
        if (slideInfo == null) {
            return null;
        }
        AnimationInfo animationInfo = new AnimationInfo();
        animationInfo.duration = slideInfo.getLifetime();
        animationInfo.fps = slideInfo.getFps();
        animationInfo.width = slideInfo.getWidth();
        animationInfo.height = slideInfo.getHeight();

        // The root path ends with a slash so that the layer paths below can be bare file names.
        String rootPath = slideInfo.getBasePath() + '/';
        animationInfo.setRootPath(rootPath);

        animationInfo.version = 1;
        List<LayersBean> layers = new ArrayList<>();
        List<SlideInfo.SlideLayer> slideLayers = slideInfo.getLayers();
        Collections.sort(slideLayers, new Comparator<SlideInfo.SlideLayer>() {
            @Override
            public int compare(SlideInfo.SlideLayer lhs, SlideInfo.SlideLayer rhs) {
                return lhs.getIndex() - rhs.getIndex();
            }
        });
        LayersBean layersBean;
        for (SlideInfo.SlideLayer slideLayer : slideLayers) {
            LogUtils.d("SlidePlayerViewForMv", "layerInfo EngineType : " + slideLayer.getTypeCode());
            layersBean = new LayersBean();
            // Type code 2 is a Lottie layer whose file is always named data.json; 4 (overlay
            // video) and 5 (audio) keep only the file name of their path; any other code gets the
            // file name with no type set.
            switch (slideLayer.getTypeCode()) {
                case 2:
                    layersBean.setPath("data.json");
                    layersBean.setType(AnimationLayer.TYPE_LOTTIE);
                    break;
                case 4:
                    layersBean.setType(AnimationLayer.TYPE_OVERLAY_VIDEO);
                    layersBean.setPath(new File(slideLayer.getPath()).getName());
                    break;
                case 5:
                    layersBean.setType(AnimationLayer.TYPE_AUDIO);
                    layersBean.setPath(new File(slideLayer.getPath()).getName());
                    // The audio layer records musicPath as its replacement, which is null when no
                    // track was chosen.
                    layersBean.setReplacePath(musicPath);
                    break;
                default:
                    layersBean.setPath(new File(slideLayer.getPath()).getName());
                    break;
            }
            layers.add(layersBean);
        }
        animationInfo.setLayers(layers);
        File srcFile;
        File destFile;
        List<StaticElement> elements = getElements();
        for (StaticElement element : elements) {
            element.setFilterStrength(1f);
            element.setFilterPath(null);
            // A non-model effect image takes over the target slot further down, so copying the
            // target is skipped for it.
            boolean bModelEffect = element.valideEffectImage() && !element.isModelEffect();
            if (!element.valideTargetImage() || bModelEffect) {
            } else {
                // Copied by file name into destPath; if a file with that name is already there,
                // nothing is copied and the element keeps its old target path.
                srcFile = new File(element.getLocalImageTargetPath());
                String filename = srcFile.getName();
                destFile = new File(destPath, filename);
                if (!destFile.exists()) {
                    if (!srcFile.exists()) {
                        // Returns null partway through the loop, after earlier elements in the
                        // cached list have already been rewritten.
                        return null;
                    }
                    FileUtils.copyFile(srcFile.getAbsolutePath(), destFile.getAbsolutePath());
                    element.setLocalImageTargetPath(destFile.getAbsolutePath());
                }
            }

            if (element.valideEffectImage()) {
                srcFile = new File(element.getLocalImageEffectPath());
                String filename = srcFile.getName();
                destFile = new File(destPath, filename);
                // The effect image is moved, not copied, so the original effect file is gone
                // afterwards; a model effect becomes the element's source image, any other effect
                // its target.
                FileUtils.moveFile(srcFile, destFile);
                if (element.isModelEffect()) {
                    element.setLocalImageSrcPath(destFile.getAbsolutePath());
                } else {
                    element.setLocalImageTargetPath(destFile.getAbsolutePath());
                }
            }

            // Clearing these leaves the effect expressed only through the source or target path
            // set above.
            element.setModelEffect(false);
            element.setLocalImageEffectPath(null);
        }
        animationInfo.setElements(elements);

        List<StaticElement> elementSrcs = new ArrayList<>();
        // Referenced infos are serialized separately as source elements, since getElements builds
        // the element list from the top-level infos only.
        for (SlideImageInfo imageInfo : imageInfos) {
            if (imageInfo.getRefSlideImageInfo() != null) {
                elementSrcs.add(toStaticElement(imageInfo.getRefSlideImageInfo()));
            }
        }
        animationInfo.setElementsSrc(elementSrcs);

        Gson gson = new Gson();
        String json;
        try {
            json = gson.toJson(animationInfo);
        } catch (Exception e) {
            LogUtils.e("SlidePlayerViewForMv", "mystoryJson error");
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    public boolean isIncludeArtFilter() {
        return includeArtFilter;
    }

    @Override
    public void export(final String dstVideoPath, Bitmap waterBitmap, final SlidePlayerEngine.Listener listener) {
        SdkInit.init(getContext().getApplicationContext());

        // Init a player.
        final SlidePlayerEngine engine = new SlidePlayerEngine(getContext());
        boolean isStory = false;
        // Data sources whose path lacks "a_mv" are treated as stories; the flag is passed to both
        // the compose conversion and prepare.
        if (!dataSource.contains("a_mv")) {
            isStory = true;
        }
        FileUtils.isPathExisting(dataSource + "/" + "compose.json");

        Compose compose = ComposeConverter.Companion.convert(getContext(), dataSource, isStory);

        engine.prepare(dataSource, new Gson().toJson(compose), isStory);

        if (waterBitmap != null) {
            engine.setWatermark(buildLayerInfo(waterBitmap));
        }
        engine.setQuality(8);
        SPConfigManager configManager = engine.getConfigManager();
        // Without a config manager, none of the resolution, watermark flag, replacements or
        // listener are applied, yet the export below still starts.
        if (configManager != null) {
            configManager.setSaveWatermark(waterBitmap != null);
            configManager.setTargetResolution(targetResolution);
            // Add art filter images.
            List<SPResParam> resParamList = new ArrayList<>();
            if (imageInfos != null) {
                for (SlideImageInfo imageInfo : imageInfos) {
                    resParamList.add(buildImageParam(imageInfo));
                    if (imageInfo.getRefSlideImageInfo() != null) {
                        resParamList.add(buildImageParam(imageInfo.getRefSlideImageInfo()));
                    }
                }
            }

            SlideInfo.SlideLayer currAudioLayer = getAudioLayer();
            // Chosen music wins, otherwise the template's own audio layer; with neither, no audio
            // replacement is added.
            String audioPath = TextUtils.isEmpty(musicPath) ? currAudioLayer != null ? currAudioLayer.getPath() : null : musicPath;
            if (!TextUtils.isEmpty(audioPath)) {
                SPResParam audioParamCopy = createAudioParam(audioPath);
                resParamList.add(audioParamCopy);
            }
            for (SPResParam spResParam : resParamList) {
                // buildImageParam or createAudioParam may yield null, and such entries are
                // skipped.
                if (spResParam != null) {
                    engine.replaceRes(spResParam);
                }
            }

            // Export the video.
            engine.setListener(new SlidePlayerEngine.Listener() {
                @Override
                public void onPrepared(SlidePlayerEngine engine, String videoId) {
                    listener.onPrepared(engine, videoId);
                }

                @Override
                public void onStart(SlidePlayerEngine engine) {
                    listener.onStart(engine);
                }

                @Override
                public void onFrame(SlidePlayerEngine engine, FrameTime time) {
                    // Hides the video layer once progress passes 0.5 and shows it at or before
                    // that point. videoLayerVisible remembers the last state, so setLayerVisible
                    // is only called on a change, and the layer id is looked up only while it is
                    // still -1.
                    if (hasVideoLayer) {
                        if (time.progress > 0.5f) {
                            if (videoLayerId == -1) {
                                videoLayerId = findLayerId("video");
                            }
                            if (videoLayerVisible) {
                                videoLayerVisible = false;
                                engine.setLayerVisible(videoLayerId, false);
                            }
                        } else {
                            if (videoLayerId == -1) {
                                videoLayerId = findLayerId("video");
                            }
                            if (!videoLayerVisible) {
                                videoLayerVisible = true;
                                engine.setLayerVisible(videoLayerId, true);
                            }
                        }
                    }
                    listener.onFrame(engine, time);
                }

                @Override
                public void onPause(SlidePlayerEngine engine) {
                    listener.onPause(engine);
                }

                @Override
                public void onProgress(SlidePlayerEngine engine, float progress) {
                    listener.onProgress(engine, progress);
                }

                @Override
                public void onError(SlidePlayerEngine engine, int code, String msg) {
                    listener.onError(engine, code, msg);
                }

                @Override
                public void onStateChanged(SlidePlayerEngine engine, int state) {
                    listener.onStateChanged(engine, state);
                }

                @Override
                public void onFinish(SlidePlayerEngine engine) {
                    listener.onFinish(engine);
                }

                @Override
                public void onRelease(SlidePlayerEngine engine) {
                    listener.onRelease(engine);
                }
            });
        }
        // Assigned after startExport, so stopPlayer reaches this engine only once export has been
        // requested; a later export replaces the reference.
        engine.startExport(dstVideoPath);
        this.sdkPlayer = engine;
    }

    /**
     * Points the matching image info at the element's image and pushes it to the player. Unlike
     * updateElement, it never reverts to the original image, never touches the referenced info and
     * never runs the art filter. Unknown image ids are ignored.
     */
    public void replaceElementImage(StaticElement element) {
        String imageId = element.getImageId();
        String imagePath = element.getValideImagePath();
        SlideImageInfo imageInfo = findImageInfo(imageId);
        if (imageInfo == null) {
            return;
        }
        imageInfo.setCurrentImgPath(imagePath);
        SPResParam imageParam = buildImageParam(imageInfo);
        replaceRes(imageParam);
    }

    /**
     * Built once, in reverse order of imageInfos: infos [a, b, c] give elements [c, b, a]. Later
     * calls return the same list, including any changes made by buildMyStoryJson, until
     * setElements replaces it.
     */
    public List<StaticElement> getElements() {
        if (elements == null) {
            elements = new ArrayList<>();
            for (int i = imageInfos.size()-1; i >=0; i--) {
                StaticElement element = toStaticElement(imageInfos.get(i));
                elements.add(element);
            }
        }
        return elements;
    }

    /**
     * Applies one edited element to the player; clone elements and unknown ids are ignored. When
     * the element has neither a valid target nor a valid effect image, the image falls back to the
     * original. The same path then goes to the referenced info, whose art filter is regenerated on
     * the calling thread (a network call) before both resources are replaced.
     */
    public void updateElement(StaticElement element) {
        if (element == null) {
            return;
        }

        if (element.getType() == StaticElementType.CLONE_MEDIA) {
            return;
        }

        String imageId = element.getImageId();
        String imagePath = element.getValideImagePath();
        SlideImageInfo imageInfo = findImageInfo(imageId);
        if (imageInfo == null) {
            return;
        }

        boolean bValidTarget = element.valideTargetImage();
        boolean bValidEffect = element.valideEffectImage();
        if (!bValidTarget && !bValidEffect) {
            if (!imagePath.equals(imageInfo.getOriImgPath())) {
                imagePath = imageInfo.getOriImgPath();
            }
        }
        imageInfo.setCurrentImgPath(imagePath);
        // Update the element's own image.
        SPResParam imageParam = buildImageParam(imageInfo);
        replaceRes(imageParam);

        // Update the art filter ref element.
        if (imageInfo.getRefSlideImageInfo() != null) {
            imageInfo.getRefSlideImageInfo().setCurrentImgPath(imagePath);
            applyArtFilter(imageInfo.getRefSlideImageInfo());
            SPResParam artFilterParam = buildImageParam(imageInfo.getRefSlideImageInfo());
            replaceRes(artFilterParam);
        }
    }

    /**
     * Applies a new element list to the player and stores copies of it. The copies are taken
     * before partitionElements fills empty targets on the incoming objects, so the stored list
     * keeps the empty targets while the player receives the borrowed ones. Returns true when at
     * least one element reached updateElement; a null argument returns false and changes nothing.
     */
    public boolean updateElements(ArrayList<StaticElement> bean) {
        if (bean == null) {
            return false;
        }
        List<StaticElement> newElements = new ArrayList<>();
        for (StaticElement bean1 : bean) {
            newElements.add(copyElement(bean1));
        }
        // The cached list from before this update, compared by index below; it is replaced only at
        // the end.
        List<StaticElement> elements = getElements();
        if (elements == null) {
            return false;
        }
        Pair<ArrayList<StaticElement>, Boolean> pair = partitionElements(bean);
        ArrayList<StaticElement> arrayList = pair.first;
        boolean isModifyStyle = pair.second;
        boolean bUpdate = false;
        for (int i = 0; i < arrayList.size(); i++) {
            StaticElement element = arrayList.get(i);
            if (element == null) {
                continue;
            }
            // Check if the element need to update.
            if (!isModifyStyle
                    && TextUtils.isEmpty(element.getLocalImageEffectPath())
                    && !((TextUtils.isEmpty(element.getLocalImageTargetPath())
                    || elements.size() <= 0 || !element.getLocalImageTargetPath().equals(elements.get(i).getLocalImageTargetPath()))
                    && !element.getLocalImageSrcPath().equals(element.getLocalImageTargetPath())
                    && (elements.size() <= 0 || !elements.contains(element)))) {
                // An element is skipped when there is no forced style change and no effect image,
                // unless its target is empty or differs from the cached element at the same index
                // while also differing from its source and not being found in the cached list by
                // equals. Example: target b.jpg, equal to cached[i]'s target, no effect, some
                // changed elements present: skipped.
                continue;
            }

            // Skip a model effect without a target image.
            if (element.isModelEffect() && !element.valideTargetImage()) {
                continue;
            }

            // Update element to engine.
            updateElement(element);
            bUpdate = true;
        }
        // update config data.
        setElements(newElements);
        return bUpdate;
    }

    /**
     * Background version of updateElements for a whole AnimationInfo; it returns at once and does
     * its work on a new thread. It swaps copies into info right away, applies changed non-clone
     * elements with replaceElementImage, then re-applies every clone_media entry from the info's
     * source elements and stores the copies. No art filter is regenerated here.
     */
    public void syncElementsAsync(AnimationInfo info) {
        final AnimationInfo sourceInfo = info;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<StaticElement> list = new ArrayList<>();
                list.addAll(sourceInfo.getElements());
                List<StaticElement> newElements = new ArrayList<>();
                for (StaticElement bean1 : list) {
                    newElements.add(copyElement(bean1));
                }
                // From here on, the caller's info holds the copies, while the originals in list
                // are the objects partitionElements mutates.
                sourceInfo.setElements(newElements);

                List<StaticElement> elements = getElements();
                if (elements == null) {
                    return;
                }
                Pair<ArrayList<StaticElement>, Boolean> pair = partitionElements(list);
                ArrayList<StaticElement> arrayList = pair.first;
                boolean isModifyStyle = pair.second;
                for (int i = 0; i < arrayList.size(); i++) {
                    StaticElement element = arrayList.get(i);
                    if (element == null) {
                        continue;
                    }
                    // Check if the element need to update.
                    if (!isModifyStyle
                            && TextUtils.isEmpty(element.getLocalImageEffectPath())
                            && !((TextUtils.isEmpty(element.getLocalImageTargetPath())
                            || !element.getLocalImageTargetPath().equals(elements.get(i).getLocalImageTargetPath()))
                            && !element.getLocalImageSrcPath().equals(element.getLocalImageTargetPath())
                            && !elements.contains(element))) {
                        // Same skip rule as in updateElements, without its guard for an empty
                        // cached list.
                        continue;
                    }

                    if (element.getType() == StaticElementType.CLONE_MEDIA) {
                        continue;
                    }

                    replaceElementImage(element);
                }
                // Clone elements are taken from the source element list instead, so each
                // referenced image is pointed at its element's image path whether or not it
                // changed.
                for (StaticElement element : sourceInfo.getElementsSrc()) {
                    if (element.getType() == StaticElementType.CLONE_MEDIA) {
                        replaceElementImage(element);
                    }
                }
                // update config data
                setElements(newElements);
            }
        }).start();
    }

    /**
     * Replaces the cached list wholesale; passing null makes the next getElements rebuild it from
     * imageInfos.
     */
    public void setElements(List<StaticElement> elements) {
        this.elements = elements;
    }

    public void setIncludeArtFilterType(boolean isArtFilterType) {
        this.includeArtFilter = isArtFilterType;
    }
}
