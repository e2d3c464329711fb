/*
 * Hosts a slide-player SDK view that loads a project folder, pushes its text, image and audio
 * resources into the SDK controller, and tracks playback state from SDK callbacks. setDataSource
 * drives loading: it applies config, parses resource info into text and image lists, turns a
 * Compose into JSON, hands it to loadResource, then reads playback info and replaces text layers.
 * The preview listener sets the prepared and playing flags that gate start, pause, resume and
 * stop. On each frame it toggles the video layer around half progress and shows or hides text
 * layers by time. Static helpers build image and text parameters, crop areas and upright image
 * copies.
 */
package com.cydelor.mvengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.google.gson.Gson;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.slideplayerdemo.bean.SlideImageInfo;
import com.cydelor.slideplayerdemo.bean.SlideResInfo;
import com.cydelor.slideplayerdemo.bean.SlideResInfoType;
import com.cydelor.slideplayerdemo.bean.SlideTextInfo;
import com.cydelor.slideplayersdk.SdkInit;
import com.cydelor.slideplayersdk.audio.SlidePlayerEngine;
import com.cydelor.slideplayersdk.bean.FrameTime;
import com.cydelor.slideplayersdk.bean.SlideInfo;
import com.cydelor.slideplayersdk.callback.SlideViewListener;
import com.cydelor.slideplayersdk.playback.BasePlayback;
import com.cydelor.slideplayersdk.playback.ResourceHost;
import com.cydelor.slideplayersdk.manager.SPConfigManager;
import com.cydelor.slideplayersdk.param.SPAudioParam;
import com.cydelor.slideplayersdk.param.SPImageParam;
import com.cydelor.slideplayersdk.param.SPResParam;
import com.cydelor.slideplayersdk.param.SPTextParam;
import com.cydelor.slideplayersdk.view.SPSlideView;
import com.cydelor.storyart.common.bean.ex.Compose;
import com.cydelor.storyart.common.bean.ex.ComposeConverter;
import com.cydelor.storyart.common.bean.ex.Config;
import com.cydelor.storyart.common.bean.ex.ResInfoParser;
import com.cydelor.storyart.common.media.FileUtils;
import com.cydelor.storyart.common.media.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

public class SlidePlayerView extends SPSlideViewBase {

  /**
   * Cached result of getAudioLayer; setDataSource sets it back to null so the next lookup searches
   * the new slide info.
   */
  protected SlideInfo.SlideLayer audioLayer;

  protected SlideInfo slideInfo;
  /**
   * Folder path paired with its Compose; when the path equals the current data source,
   * setDataSource serializes this Compose instead of converting again, and loadResInfo keeps the
   * parsed resources.
   */
  protected Pair<String, Compose> composeCache;
  protected String musicPath;
  private SlidePlayerView.PreparedListener preparedListener;
  protected String dataSource;
  protected boolean prepared = false;
  protected boolean playing = false;

  protected List<SlideImageInfo> imageInfos = new ArrayList<>();  //当前slide中的所有图片
  protected List<SlideTextInfo> textInfos = new ArrayList<>();

  /**
   * Parsed resources for the last data source; only the first list is read here, and it is split
   * into textInfos and imageInfos.
   */
  protected Pair<List<SlideResInfo>,List<SlideTextInfo>> resInfoPair;

  protected Config config = new Config();

  protected BasePlayback controller;
  /**
   * Guards textInfos and imageInfos while loadResInfo refills them and applyTextRes reads them,
   * since the prepare callback can reach applyTextRes.
   */
  protected Object lock = new Object();
  /**
   * Scratch objects shared by every computeCropArea call; each call resets them before use.
   */
  private static Matrix matrix = new Matrix();
  private static RectF mappedRect = new RectF();
  private static RectF boundsRect = new RectF();

  /**
   * -1 means not looked up yet or not found. It is reset when the data source changes.
   */
  protected int videoLayerId = -1;
  protected boolean hasVideoLayer = false;
  /**
   * Last visibility sent for the video layer, so onFrame calls setLayerVisible only when the state
   * flips.
   */
  protected boolean videoLayerVisible = true;

  /**
   * SDK callbacks feeding this view's flags: onStop marks the view prepared, onAttached and
   * onReady set playing, and onPause and onDestroy clear it.
   */
  private SlideViewListener previewListener = new SlideViewListener() {

    @Override
    public void onStart(SPSlideView view) {
      LogUtils.debug("SlidePlayerView", "glOnSlideRenderInit");
    }

    @Override
    public void onFinish(SPSlideView view) {
      LogUtils.debug("SlidePlayerView", "glOnSlideRenderUnInit");
    }

    // Text resources are replaced again before prepared becomes true, so the listener's onPrepared
    // runs after the text layers are set.
    @Override
    public void onStop(SPSlideView view) {
      applyTextRes();
      prepared = true;
      LogUtils.debug("SlidePlayerView", "onSlideReady");
      if (preparedListener != null) {
        preparedListener.onPrepared();
      }
    }

    @Override
    public void onResume(SPSlideView view) {
      LogUtils.debug("SlidePlayerView", "onSlideLoadResReady");
    }

    @Override
    public void onPause(SPSlideView view) {
      playing = false;
      LogUtils.debug("SlidePlayerView", "onSlidePause");
    }

    @Override
    public void onSeek(SPSlideView view, FrameTime state) {

    }

    @Override
    public void onReady(SPSlideView view) {
      playing = true;
      LogUtils.debug("SlidePlayerView", "onSlideResume");
    }

    @Override
    public void onError(SPSlideView view, int type, String extra) {
      LogUtils.debug("SlidePlayerView", "onSlideErrorInfo");
    }

    @Override
    public void onDestroy(SPSlideView view) {
      playing = false;
      LogUtils.debug("SlidePlayerView", "onSlideStop");
    }

    @Override
    public void onAttached(SPSlideView view) {
      playing = true;
      LogUtils.debug("SlidePlayerView", "onSlidePlay");
    }

    @Override
    public void onFrame(SPSlideView view, FrameTime state) {
      if (hasVideoLayer) { //播放过半后隐藏video图层，前半段显示
        if (state.progress > 0.5f) {
          // The id is looked up lazily because setDataSource resets it to -1; findLayerId returns
          // -1 again if no layer has type "video".
          if (videoLayerId == -1) {
            videoLayerId = findLayerId("video");
          }
          // For example, progress 0.4 then 0.6 gives one hide call at 0.6; later frames above 0.5
          // send nothing more.
          if (videoLayerVisible) {
            videoLayerVisible = false;
            setLayerVisible(videoLayerId, videoLayerVisible);
          }
        } else {
          if (videoLayerId == -1) {
            videoLayerId = findLayerId("video");
          }
          if (!videoLayerVisible) {
            videoLayerVisible = true;
            setLayerVisible(videoLayerId, videoLayerVisible);
          }
        }
      }
      // A text layer stays visible while the current time is at or before its end time (start plus
      // duration when it has none, as sent to the SDK).
      for (SlideTextInfo textInfo : textInfos) {
        // For example, start 1000 and duration 2000 with no end time give end 3000, so the layer
        // shows at 3000 ms and hides at 3001 ms.
        int end = textInfo.getEndTime() <= 0 ? textInfo.getDuration() + textInfo.getStart() : textInfo.getEndTime();
        boolean visible = state.timeMs <= end;
        setLayerVisible(textInfo.getLayerId(), visible);
      }
      // Forwarded after the layer updates above, so the listener sees the frame with visibility
      // already set.
      if (preparedListener != null) {
        preparedListener.onFrame(state);
      }
    }

    @Override
    public void onPageIndex(SPSlideView view, int index) {
      LogUtils.debug("SlidePlayerView", "onSlideSeekTo");
    }
  };

  public SlidePlayerView(Context context) {
    this(context,null);
  }

  public SlidePlayerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPlayer(context);
  }

  @Override
  public boolean isPlaying() {
    return playing;
  }

  /**
   * Does nothing until applyConfig has fetched a controller.
   */
  public void setLayerVisible(int id, boolean visible) {
    if (controller != null) {
      controller.setLayerEnabled(id, visible);
    }
  }
  /**
   * The SDK is initialized with the application context before the listener and default config are
   * set.
   */
  private void initPlayer(Context context) {
    SdkInit.init(context.getApplicationContext());
    setupListeners();
    setupDefaultConfig();
  }

  private void setupListeners() {
    setOnPreviewListener(previewListener);
  }

  /**
   * Defaults used until setConfig replaces the whole Config object; they reach the SDK only in
   * applyConfig.
   */
  private void setupDefaultConfig() {
    config.setAutoPlay(true);
    config.setMLoop(true);
    config.setShowWatermark(true);
    config.setSaveWatermark(false);
    config.setSoundOff(false);
  }

  //预先load好素材信息
  private void loadResInfo(String dataSource, boolean isTemplate) {
    // The resources are parsed for each data source; a pair handed in with the compose cache is
    // kept for the folder that cache names.
    Pair<String, Compose> cachePair = this.composeCache;
    if (resInfoPair == null || cachePair == null || !dataSource.equals(cachePair.getFirst())) {
      resInfoPair = ResInfoParser.parseResInfo(getContext(), dataSource, isTemplate);
    }
    // Both lists are cleared and refilled inside one lock, so applyTextRes never reads a
    // half-filled textInfos.
    synchronized (this.lock) {
      this.textInfos.clear();  //清除旧资源
      this.imageInfos.clear();  //清除旧资源
      //对资源分类
      List<SlideResInfo> resInfos = resInfoPair.getFirst();
      if (resInfos != null) {
        for (SlideResInfo resInfo : resInfos) {
          // Resources of any type other than text or image are dropped; the casts rely on the type
          // tag matching the object's class.
          if (resInfo.getResType() == SlideResInfoType.text) {
            this.textInfos.add((SlideTextInfo) resInfo);
          } else if (resInfo.getResType() == SlideResInfoType.image) {
            this.imageInfos.add((SlideImageInfo) resInfo);
          }
        }
      }
    }
  }

  /**
   * A valid bitmap is copied as a mutable ARGB_8888 bitmap and shown uncropped. Otherwise the
   * item's current image path is made upright and cropped to the item's aspect.
   */
  public static SPImageParam createImageParam(Context context, SlideImageInfo item, Bitmap bitmap) {
    SPImageParam param = new SPImageParam();
    param.layerId = item.getLayerId();
    param.resId = item.getImgId();
    if (com.cydelor.mvengine.util.BitmapUtil.isValid(bitmap)) {
      try {
        // If the copy throws, imageBitmap stays unset but the full crop area below is still
        // applied.
        param.imageBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
      } catch (Exception e) {
        LogUtils.error("SlidePlayerView", "error createImageParam bc bitmap.copy");
        e.printStackTrace();
      }
      // The crop area is the whole image in normalized units, reusing any RectF the param already
      // holds.
      RectF cropArea = param.cropArea;
      if (cropArea == null) {
        param.cropArea = new RectF(0, 0, 1.f, 1.f);
      } else {
        cropArea.set(0, 0, 1.f, 1.f);
      }
    } else {
      // The upright path is measured for cropping, so the crop matches the rotated dimensions, not
      // the original file's.
      param.path = rotateImageToUpright(context, item.getCurrentImgPath());
      LogUtils.debug("SlidePlayerView", "getTransToRightOrientation in<" + item.getCurrentImgPath() + ">\n, out<" + param.path + ">");
      param.cropArea = computeCropArea(param.path, item.getAspect());
    }
    return param;
  }
  /**
   * Builds one text param and, when the info has a logo, a second logo param on the same layer
   * with a different index; textType 1 marks text and 2 the logo.
   */
  public static List<SPResParam> createTextParams(SlideTextInfo slideTextInfo) {
    List<SPResParam> resParams = new ArrayList<>();
    SPTextParam textParam = new SPTextParam();
    textParam.put("layerId", slideTextInfo.getLayerId());
    textParam.put("index", slideTextInfo.getSubTextLayerId());
    textParam.put("textType", 1);
    textParam.put("center", slideTextInfo.getCenter());
    textParam.put("boxSize", slideTextInfo.getSize());
    // The rotation is negated before it is sent to the SDK.
    textParam.put("rotate", -slideTextInfo.getRotation());
    float start = slideTextInfo.getStart();
    //本地单位是ms
    float end = slideTextInfo.getEndTime() <= 0
            ? slideTextInfo.getDuration() + slideTextInfo.getStart()
            : slideTextInfo.getEndTime();
    // For example, start 500 with end time 0 and duration 1500 sends startMS 500 and endMS 2000;
    // an end time of 4000 would be sent as is.
    textParam.put("startMS", start);
    textParam.put("endMS", end);
    Logger.logError("SlidePlayerView", textParam.toString() + ", time<" + start + ", " + end + ">");

    textParam.put("text", slideTextInfo.getText());
    textParam.put("textColor", slideTextInfo.getTextColor());
    textParam.put("textGravity", slideTextInfo.getTextGravity());
    textParam.put("fontPath", slideTextInfo.getFontPath());
    textParam.put("paintStyle", slideTextInfo.getPaintStyle());
    textParam.put("strokeWidth", slideTextInfo.getStrokeWidth());
    textParam.put("fontSize", slideTextInfo.getFontSize());
    textParam.put("lineSpacing", slideTextInfo.getLineSpacing());
    textParam.put("charSpacing", slideTextInfo.getCharSpacing());
    textParam.put("shadowOffset", slideTextInfo.getShadowOffset());
    textParam.put("secondColor", slideTextInfo.getSecondColor());
    resParams.add(textParam);

    if (slideTextInfo.getHasLogo()) {
      SPTextParam logoParam = new SPTextParam();
      logoParam.put("layerId", slideTextInfo.getLayerId());
      logoParam.put("index", slideTextInfo.getSubLogoId());
      logoParam.put("textType", 2);
      logoParam.put("logoPath", slideTextInfo.getLogo_path());
      resParams.add(logoParam);
    }
    return resParams;
  }

  //根据显示区域与图片尺寸,计算合适的裁剪区域
  protected static RectF computeCropArea(String imagePath, float aspect) {
    // The crop keeps the display aspect and is centered in the image. For example, a 4000x3000
    // image with aspect 1 maps (0,0,1,1) to (500,0,3500,3000), which returns (0.125, 0, 0.875, 1).
    Rect rect = com.cydelor.common.utils.bitmap.BitmapUtils.getFileBounds(imagePath);

    mappedRect.set(0, 0, aspect, 1.f);
    boundsRect.set(rect);
    matrix.reset();
    matrix.setRectToRect(mappedRect, boundsRect, Matrix.ScaleToFit.CENTER);
    matrix.mapRect(mappedRect);
    // A new RectF is returned, so callers never hold the shared scratch rects.
    return new RectF(mappedRect.left / boundsRect.width(), mappedRect.top / boundsRect.height(),
            mappedRect.right / boundsRect.width(), mappedRect.bottom / boundsRect.height());
  }

  /**
   * Reads the EXIF rotation and, for quarter turns, writes an upright JPEG into the app cache,
   * returning that path instead of the input.
   */
  public static String rotateImageToUpright(Context context, String imagePath) {
    String inPath = imagePath;
    File inFile = new File(imagePath);
    String inName = inFile.getName();
    int angle = com.cydelor.common.utils.ExifUtils.getRotation(imagePath);
    // Only 90 and 270 degree rotations are rewritten, because 0 and 180 return the input path
    // unchanged. Output is cached per path and angle, so an existing file is returned without
    // decoding again.
    if (angle % 180 != 0) {
      String outDir = context.getCacheDir().getAbsolutePath() + "/rotateCache/";
      // The name joins the input path's hash, the file name and the angle, so equal names in
      // different folders get different cache files.
      String outPath = outDir + inPath.hashCode() + "_" + inName + "_" + angle + ".jpg";
      if (FileUtils.isPathExisting(outPath)) {
        return outPath;
      }
      FileUtils.createDirectory(outDir);
      // The decoder is given 1080 by 1080, and the decoded bitmap is recycled once the JPEG is
      // saved.
      Bitmap upright = com.cydelor.common.utils.bitmap.BitmapUtils.decodeFileRotated(inPath, 1080, 1080);
      com.cydelor.common.utils.bitmap.BitmapUtils.saveJpeg(upright, outPath);
      com.cydelor.mvengine.util.BitmapUtil.recycle(upright);
      return outPath;
    } else {
      return imagePath;
    }
  }

  /**
   * Returns on a null host or an empty or null list, and skips null entries in the list.
   */
  public static void applyResParams(ResourceHost modifier, List<SPResParam> resParams) {
    if (modifier == null || resParams == null || resParams.isEmpty()) return;
    for (SPResParam param : resParams) {
      if (param != null) {
        modifier.replaceRes(param);
      }
    }
  }

  /**
   * Returns the index of the first layer whose type equals the given string, or -1 when there is
   * no slide info or no match.
   */
  public int findLayerId(String elementType) {
    List<SlideInfo.SlideLayer> slideLayers = getLayerInfos();
    if (slideLayers != null) {
      for (SlideInfo.SlideLayer layer : slideLayers) {
        if (layer.getType().equals(elementType)) {
          return layer.getIndex();
        }
      }
    }
    return -1;
  }

  // 初始化AudioLayer信息
  public SlideInfo.SlideLayer getAudioLayer() {
    // The first layer with type code 5 is cached until the data source changes. A null result is
    // not cached.
    if (audioLayer != null) return audioLayer;
    // Reads the field once so the null check and the getLayers call use the same object.
    SlideInfo info = slideInfo;
    List<SlideInfo.SlideLayer> layerList = info == null ? null : info.getLayers();
    if (layerList != null) {
      for (SlideInfo.SlideLayer layer : layerList) {
        if (layer.getTypeCode() == 5) {
          audioLayer = layer;
          return audioLayer;
        }
      }
    }
    return null;
  }

  /**
   * Returns null when the slide has no audio layer; updateMusic then passes null on, and
   * replaceRes ignores it.
   */
  protected SPAudioParam createAudioParam(String musicPath) {
    SlideInfo.SlideLayer audioLayer = getAudioLayer();
    if (audioLayer == null) {
      return null;
    }
    SPAudioParam param = new SPAudioParam();
    param.path = musicPath;
    param.layerId = audioLayer.getIndex();
    return param;
  }

  /**
   * Matches on image id and returns the first match, or null.
   */
  public SlideImageInfo findImageInfo(String imgId) {
    if (imageInfos == null) return null;
    for (SlideImageInfo info : imageInfos) {
      if (info.getImgId().equals(imgId)) {
        return info;
      }
    }
    return null;
  }

  protected Compose convertCompose(String dataSrc, boolean isTemp) {
    return ComposeConverter.Companion.convert(getContext(), dataSrc, isTemp);
  }

  /**
   * A null Compose gives the empty JSON object "{}" rather than Gson's output.
   */
  public String composeToJson(Compose compose) {
    if (compose == null) {
      return "{}";
    }
    Gson gson = new Gson();
    return gson.toJson(compose);
  }

  /*
   * 获取传入后会旋转好的图片
   * return 输出图片路径
   */
  public String rotateImage(String imagePath) {
    return rotateImageToUpright(getContext(), imagePath);
  }

  @Override
  public void export(String path, Bitmap bitmap, SlidePlayerEngine.ExportListener callback) {
  }

  @Override
  public void k() {
    super.k();
  }

  /*
   * 设置配置信息
   * */
  @Override
  public void setConfig(Config config) {
    // A null config keeps the current one. The new config reaches the SDK only in applyConfig,
    // which runs in setDataSource.
    if (config == null) {
      return;
    }
    this.config = config;
  }

  @Override
  public void start() {
    // Plays only after the prepare callback has set prepared, and only while the view is not
    // playing.
    if (prepared && !playing) {
      this.controller.play();
    }
  }

  @Override
  public void updateMusic(String musicPath) {
    // Empty or null paths are ignored; the path is stored before the audio param is built, even if
    // no audio layer exists.
    if (TextUtils.isEmpty(musicPath)) {
      return;
    }
    this.musicPath = musicPath;
    SPAudioParam audioParam = createAudioParam(this.musicPath);
    replaceRes(audioParam);
  }

  @Override
  public void replaceRes(SPResParam resParam) {
    // Does nothing without a controller, so replacements made before setDataSource are dropped.
    if (this.controller != null && resParam != null) {
      controller.replaceRes(resParam);
    }
  }

  @Override
  public void replaceRes(List<SPResParam> resParamlist) {
    if (resParamlist != null) {
      for (SPResParam resparam : resParamlist) {
        replaceRes(resparam);
      }
    }
  }

  /**
   * Fetches the controller anew each call, then copies the five Config flags onto its config
   * manager.
   */
  protected void applyConfig() {
    controller = getController();
    SPConfigManager configManager = controller.getConfigManager();
    configManager.setLogLevel(8);
    configManager.setLoop(this.config.getMLoop());
    configManager.setAutoPlay(this.config.isAutoPlay());
    configManager.setShowWatermark(this.config.isShowWatermark());
    configManager.setSaveWatermark(this.config.isSaveWatermark());
    configManager.setSoundOff(this.config.isSoundOff());
  }

  protected void applyTextRes() {
    // For each text info, the text param comes before its logo param, all sent in one batch while
    // the lists are locked.
    synchronized (this.lock) {
      List<SPResParam> resParamList = new ArrayList<>();
      for (SlideTextInfo info : textInfos) {
        List<SPResParam> tmp = createTextParams(info);
        resParamList.addAll(tmp);
      }
      replaceRes(resParamList);
    }
  }

  /**
   * Returns the live list that loadResInfo clears and refills, not a copy.
   */
  public List<SlideTextInfo> getSlideTextInfos() {
    return this.textInfos;
  }

  public List<SlideImageInfo> getSlideImageInfos() {
    return this.imageInfos;
  }

  /**
   * Null until setDataSource has read playback info from the controller.
   */
  public List<SlideInfo.SlideLayer> getLayerInfos() {
    SlideInfo info = slideInfo;
    return info == null ? null : info.getLayers();
  }

  public Config getConfig() {
    return config;
  }

  public SlideInfo getSlideInfo() {
    return slideInfo;
  }

  @Override
  public void setDataSource(String dataSource) {
    LogUtils.error("SlidePlayerView", "setDataSource " + dataSource);
    //兼容11170 mv
    this.dataSource = dataSource;
    // For data sources containing either fixed path fragment, the bundled asset folder is copied
    // into a text1 subfolder before anything is parsed.
    if (dataSource.contains("794/11170") || dataSource.contains("7738/11170")) {
      String path = dataSource.endsWith(File.separator) ? dataSource + "text1" : dataSource + "/text1";
      FileUtils.copyAssets(getContext(), "compat/11170/text1", path);
    }
    // Config is applied first so the controller exists for the resets and loading below.
    applyConfig();
    this.prepared = false;
    playing = false;
    audioLayer = null;
    videoLayerId = -1;
    // Sources whose path contains "a_mv" are loaded as non-templates; every other path is treated
    // as a template.
    boolean isTemplate = !dataSource.contains("a_mv");
    loadResInfo(dataSource, isTemplate);

    String convertComposeStr;  //转换compose
    Pair<String, Compose> cachePair = this.composeCache;
    // A cached Compose is used only when its folder equals this data source exactly, including any
    // trailing separator.
    if(cachePair != null && dataSource.equals(cachePair.getFirst())) {
      convertComposeStr = composeToJson(cachePair.getSecond());
    } else {
      Compose compose = convertCompose(dataSource, isTemplate);
      convertComposeStr = composeToJson(compose);
    }
    // A trailing separator is removed, so "/sdcard/mv/" becomes "/sdcard/mv"; a path without one
    // is passed unchanged.
    String convertSdcardPath = dataSource.endsWith(File.separator) ?
            dataSource.substring(0, dataSource.lastIndexOf(File.separator))
            :dataSource;
    Logger.logError("SlidePlayerView", "convertComposeStr: " + convertComposeStr);

    //设置路径与compose数据
    loadResource(convertSdcardPath, convertComposeStr, isTemplate);
    // A view that already played hands its controller off here and gets a new one: take it up.
    applyConfig();
    // Playback info is read from the controller fetched just above; when it is null, text
    // replacement and the video layer lookup are skipped.
    slideInfo = controller.getPlaybackInfo();
    if (this.slideInfo != null) {
      applyTextRes();  //加载文字
      LogUtils.info("SlidePlayerView", "getDuration() = " + slideInfo.getLifetime() + " ms");
      // 预先查找video图层id
      if (videoLayerId == -1) {
        videoLayerId = findLayerId("video");
      }
    }
  }

  /**
   * One listener at a time; passing null stops the prepare and frame notifications.
   */
  public void setOnPreparedListener(SlidePlayerView.PreparedListener l) {
    this.preparedListener = l;
  }

  /*
   * 暂停播放
   * */
  @Override
  public void pause() {
    // Pauses only while prepared and playing; the playing flag is cleared later by the onPause
    // callback.
    if (prepared && playing && controller != null) {
      controller.pause();
    }
  }

  /*
   * 重新开始播放
   * */
  @Override
  public void reStart() {
    // Runs only after the prepare callback has set prepared and while a controller exists.
    if (prepared) {
      if (controller != null) {
        // This seeks to 0 before resuming. Unlike resume, it does not check playing.
        controller.setSeeking(true);
        controller.seekTo(0);
        controller.setSeeking(false);
        controller.resume();
      }
    }
  }

  @Override
  public void resume() {
    // Resumes only when prepared and not already playing.
    if (prepared && !playing) {
      if (controller != null) {
        controller.resume();
      }
    }
  }

  /*
   * 终止播放
   * */
  @Override
  public void stop() {
    LogUtils.error("SlidePlayerView", "stop");
    // Stops only after preparation, and leaves the flags for the SDK callbacks to update.
    if (prepared) {
      controller.stop();
    }
  }

  @Override
  public void destroy() {
  }


  /**
   * Receives onPrepared from the SDK's onStop callback, after text layers are replaced, and
   * onFrame on every frame, after layer visibility is updated.
   */
  public interface PreparedListener {
    /**
     * 资源加载完毕回调
     */
    void onPrepared();

    /**
     * 绘图回调
     */
    void onFrame(FrameTime state);
  }
}
