/*
 * Holds the settings of one layer of a template (image, text, media, animated text or cloned
 * image, as decoded by getType) and carries them between Android components as a Parcelable. Most
 * state is plain getters and setters, but a few getters derive values: getImageName joins rootPath
 * and imageName, getAngle folds negative angles, and getTextAlignment and getLoop_mode map stored
 * strings to enums. getDefaultImage reads data.json under rootPath, finds the asset whose id
 * matches imageId and decodes it at half size. writeToParcel and the Parcel constructor must list
 * the same fields in the same order; the transient fields (animator manager, bitmaps and two
 * flags) are never parcelled.
 */
package com.cydelor.storyart.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;
import android.text.TextUtils;

import com.app.dynamictextlib.animations.DynamicAnimatorManager;
import com.app.dynamictextlib.animations.LOOPMODE;
import com.app.dynamictextlib.logo.ex.BitmapUtil;
import com.app.dynamictextlib.logo.ex.LogoTemplate;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cydelor.bzmedia.utils.BZAssetsFileManager;
import com.cydelor.bzmedia.utils.BZLogUtil;
import com.cydelor.storyart.blur.BlurParam;
import com.cydelor.storyart.common.media.FileUtils;
import com.cydelor.storyart.dynamic.TemplateRegistry;
import com.cydelor.storyart.staticmodel.MediaLayerType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class StaticElement implements Parcelable {
    private StaticConstraint constraints;
    private float[] contentSize;
    private String id;
    private String imageId;
    private String keyPath;
    private String video;
    private String mediaId;
    private String type;
    private String imageName;
    private String fontName;
    private int canvasWidth;
    /**
     * Set only by this initializer and by the Parcel constructor; the no-arg constructor does not
     * reset it, so a new element starts at 20.
     */
    private float fontSize = 20;
    private String placeHolder;
    private String textAlignment;
    private String textColor;
    private int textScaleWidth;
    private int textScaleHeight;
    private String textId;
    private StaticAnimation animation;
    /**
     * Transient and absent from writeToParcel, so an element rebuilt from a Parcel has a null
     * manager until setDynamicAnimatorManager is called again.
     */
    private transient DynamicAnimatorManager animatorManager;
    private int ignore = 0;
    /**
     * Parcelled as its ordinal, with -1 standing for null, so the enum's declaration order is part
     * of the parcel format.
     */
    private MediaLayerType mediaLayerType;
    private String localImageSrcPath;//本地图片src
    private String localImageTargetPath;//本地图片target
    private String localVideoSrcPath;//本地视频src
    private String localVideoTargetPath;//本地视频target
    private boolean videoIsMute;//视频舍去声音
    private int videoWidth;
    private int videoHeight;
    private int lastParentWidth;
    /**
     * Cleared to null by the no-arg constructor and by setElementMediaPropertys; a null value
     * passes through writeParcelable/readParcelable as null.
     */
    private RectF lastLocationConstraint;
    private boolean defaultType;  //是否是默认类型
    private float[] textMatrixValues;
    private float[] lottietextMatrixValues;
    private float[] saveTextMatrixValues;
    private int lottieRotation;
    /**
     * Prefix used by getImageName and getDefaultImagePath; getImageName falls back to the bare
     * imageName when this is null.
     */
    private String rootPath;//当前根目录
    private long videoFrameGetterHandle;
    private String filter;
    private String filterName;
    private int filterStrength;
    private int editFilterStrength;  //current filter strength
    /**
     * Owned by this element: setEffectBitmap recycles the previous one. Being transient and
     * unparcelled, both bitmaps come back null after a Parcel round trip.
     */
    private transient Bitmap effectBitmap;
    private transient Bitmap saveLayerBitmap;
    private int typefaceIndex = 0;//字体的下标
    /**
     * Starts at -1 rather than 0, both here and in the no-arg constructor.
     */
    private int texBitmapIndex = -1;
    private float lineSpacing = 1.1f;
    private float textSpacing = 0;
    private int orientation = 0;  //定向
    private long videoEndtime;
    private long videoStarttime;
    private String artFilter;
    private float centerX              = 0;
    /**
     * isBlur treats any value of 1 or more as on, so 0 and negatives mean off.
     */
    private int   blur                 = 0;
    private String refId;
    private float noiseStrength       = 0;
    private float vignetteStrength    = 0;
    private BlurParam blurParam;
    private String    dynamicConfigPath       = null;
    private int       useTextTexture          = 0;
    private int       originalDyTextWidth = 0;    // 动态模板文本绘制原始宽度（原比例宽度）
    private float     brightness    = 0.5f;
    private float     contrast      = 1.0f;
    private float     saturation    = 1.0f;
    /**
     * Stored as given, possibly negative; getAngle returns it shifted into the positive range.
     */
    private float     angle         = 0.0f;     //修改文字旋转的角度
    private int startFrame         = 0;
    private String sourcePath;
    private float rotation;  //旋转角度
    private float pivotX;
    private float pivotY;
    private long startDelayTime = 1000L;  //开始播放时间
    private long dynamicTextAnimationTime = 0; //动态模板动画总时长
    /**
     * Kept as the raw string from setLoop_mode or the parcel; getLoop_mode turns it back into a
     * LOOPMODE and defaults to ONCE.
     */
    private String loop_mode = null; //动画循环模式
    /**
     * Transient and not parcelled, so after unparcelling the field initializer puts it back to
     * false whatever it was before.
     */
    private transient boolean enableReplaceBackground = false;  //是否允许替换背景
    private float version = 0;
    /**
     * Transient and not parcelled; an unparcelled element gets true again from this initializer.
     */
    private transient boolean defaultTextTypeInConfig = true; //是否配置中的默认字体
    private LogoTemplate logoTemplate;//模板
    /**
     * Repeats the field initializers and also sets values that have no initializer: mediaLayerType
     * NONE, videoIsMute true and a 480x960 video size. Fields it does not name keep Java defaults
     * (null, 0, false). The Parcel constructor does not call this one; it runs only the field
     * initializers and then reads every parcelled value.
     */
    public StaticElement() {
        ignore = 0;
        mediaLayerType = MediaLayerType.NONE;
        videoIsMute = true;
        videoWidth = 480;
        videoHeight = 960;
        lastParentWidth = 0;
        lastLocationConstraint = null;
        textMatrixValues = null;
        lottietextMatrixValues = null;
        saveTextMatrixValues = null;
        lottieRotation = 0;
        videoFrameGetterHandle = 0;
        effectBitmap = null;
        saveLayerBitmap = null;
        typefaceIndex = 0;
        texBitmapIndex = -1;
        lineSpacing = 1.1f;
        textSpacing = 0;
        orientation = 0;
        videoEndtime = 0;
        videoStarttime = 0;
        centerX = 0;
        blur = 0;
        noiseStrength = 0;
        vignetteStrength = 0;
        dynamicConfigPath = null;
        useTextTexture = 0;

        brightness = 0.5f;
        contrast = 1.0f;
        saturation = 1.0f;
        startFrame = 0;
        angle = 0;
        startDelayTime = 1 * 1000;
        dynamicTextAnimationTime = 0;
        enableReplaceBackground = false;
        version = 0;
        defaultTextTypeInConfig = true;
    }

    public boolean isDefaultType() {
        return defaultType;
    }

    public void setDefaultType(boolean defaultType) {
        this.defaultType = defaultType;
    }

    /**
     * True for any non-null, non-empty artFilter; the string itself is not checked against known
     * filters.
     */
    public boolean isArtFilterType() {
        return !TextUtils.isEmpty(artFilter);
    }

    public void setArtFilter(String artFilter) {
        this.artFilter = artFilter;
    }

    /**
     * 是否允许替换背景
     *
     * @return
     */
    public boolean isEnableReplaceBackground() {
        return enableReplaceBackground;
    }

    /**
     * 是否允许替换背景
     *
     * @param enableReplaceBackground
     */
    public void setEnableReplaceBackground(boolean enableReplaceBackground) {
        this.enableReplaceBackground = enableReplaceBackground;
    }

    /**
     * Returns null after the element has crossed a Parcel, because the manager is transient and is
     * not written.
     */
    public DynamicAnimatorManager getDynamicAnimatorManager() {
        return animatorManager;
    }

    public void setDynamicAnimatorManager(DynamicAnimatorManager animatorManager) {
        this.animatorManager = animatorManager;
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them; a Parcel has no field names, so
     * one read out of place shifts every later value. Any new field must go in at the same
     * position in both methods.
     */
    protected StaticElement(Parcel in) {
        constraints = in.readParcelable(
                StaticConstraint.class.getClassLoader());
        contentSize = in.createFloatArray();
        id = in.readString();
        imageId = in.readString();
        keyPath = in.readString();
        video = in.readString();
        mediaId = in.readString();
        type = in.readString();
        imageName = in.readString();
        fontName = in.readString();
        canvasWidth = in.readInt();
        fontSize = in.readFloat();
        placeHolder = in.readString();
        textAlignment = in.readString();
        textColor = in.readString();
        textScaleWidth = in.readInt();
        textScaleHeight = in.readInt();
        textId = in.readString();
        animation = in.readParcelable(
                StaticAnimation.class.getClassLoader());
        ignore = in.readInt();
        int ordinal = in.readInt();
        // -1 is the marker writeToParcel uses for a null mediaLayerType; any other value indexes
        // MediaLayerType.values().
        mediaLayerType = ordinal == -1 ? null : MediaLayerType.values()[ordinal];
        localImageSrcPath = in.readString();
        localImageTargetPath = in.readString();
        localVideoSrcPath = in.readString();
        localVideoTargetPath = in.readString();
        // The boolean travels as a byte, where any non-zero value reads as true.
        videoIsMute = in.readByte() != 0;
        videoWidth = in.readInt();
        videoHeight = in.readInt();
        lastParentWidth = in.readInt();
        lastLocationConstraint = in.readParcelable(RectF.class.getClassLoader());
        textMatrixValues = in.createFloatArray();
        lottietextMatrixValues = in.createFloatArray();
        saveTextMatrixValues = in.createFloatArray();
        lottieRotation = in.readInt();
        rootPath = in.readString();
        videoFrameGetterHandle = in.readLong();
        typefaceIndex = in.readInt();
        texBitmapIndex = in.readInt();
        lineSpacing = in.readFloat();
        textSpacing = in.readFloat();
        filter = in.readString();
        filterName = in.readString();
        filterStrength = in.readInt();
        editFilterStrength = in.readInt();
        orientation = in.readInt();
        videoEndtime = in.readLong();
        videoStarttime = in.readLong();
        centerX = in.readFloat();
        blur = in.readInt();
        refId = in.readString();
        noiseStrength = in.readFloat();
        vignetteStrength = in.readFloat();
        blurParam = in.readParcelable(BlurParam.class.getClassLoader());
        dynamicConfigPath = in.readString();
        useTextTexture = in.readInt();
        originalDyTextWidth = in.readInt();
        brightness = in.readFloat();
        contrast = in.readFloat();
        saturation = in.readFloat();
        angle = in.readFloat();
        startFrame = in.readInt();
        sourcePath = in.readString();
        rotation = in.readFloat();
        pivotX = in.readFloat();
        pivotY = in.readFloat();
        startDelayTime = in.readLong();
        dynamicTextAnimationTime = in.readLong();
        version = in.readFloat();
        loop_mode = in.readString();
        // defaultType travels as an int, 1 for true and 0 for false.
        defaultType = in.readInt() == 1;
        logoTemplate = in.readParcelable(LogoTemplate.class.getClassLoader());
        artFilter = in.readString();
    }

    public float getAngle() {
        // Adds 360 once to a negative angle, so -30 becomes 330 and 45 stays 45. Angles below -360
        // stay negative, for example -400 gives -40.
        return angle < 0 ? 360 + angle : angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public float[] getLottietextMatrixValues() {
        return lottietextMatrixValues;
    }

    public void setLottietextMatrixValues(float[] lottietextMatrixValues) {
        this.lottietextMatrixValues = lottietextMatrixValues;
    }

    public long getVideoFrameGetterHandle() {
        return videoFrameGetterHandle;
    }

    public void setVideoFrameGetterHandle(long videoFrameGetterHandle) {
        this.videoFrameGetterHandle = videoFrameGetterHandle;
    }

    public String getRootPath() {
        return rootPath;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public StaticConstraint getConstraints() {
        return constraints;
    }

    public void setConstraints(StaticConstraint constraints) {
        this.constraints = constraints;
    }

    public float[] getContentSize() {
        return contentSize;
    }

    public void setContentSize(float[] contentSize) {
        this.contentSize = contentSize;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getKeyPath() {
        return keyPath;
    }

    public void setKeyPath(String keyPath) {
        this.keyPath = keyPath;
    }

    /**
     * Any non-empty keyPath marks the element as Lottie text, whatever getType reports.
     */
    public boolean isLottieText() {
        return !TextUtils.isEmpty(keyPath);
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public StaticElementType getType() {
        // A missing type counts as an image, while a present but unrecognised one maps to NONE.
        if (type == null) {
            return StaticElementType.IMAGE;
        }
        // String switch matching is case-sensitive, so "Text" falls to the default and yields
        // NONE, not TEXT.
        switch (type) {
            case "image":
                return StaticElementType.IMAGE;
            case "text":
                return StaticElementType.TEXT;
            case "media":
                return StaticElementType.MEDIA;
            case "animation_text":
                return StaticElementType.ANIMATION_TEXT;
            case "clone_image":
                return StaticElementType.CLONEIMAGE;
            default:
                return StaticElementType.NONE;
        }
    }

    /**
     * Returns the raw stored string, which can be null or a value getType maps to NONE.
     */
    public String getTypeString() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImageName() {
        // A null or empty imageName is returned unchanged and never gets the rootPath prefix.
        if (TextUtils.isEmpty(imageName)) {
            return imageName;
        } else {
            if (rootPath != null) {
                // For example rootPath "/data/tpl" and imageName "img_0.png" give
                // "/data/tpl/img_0.png".
                return rootPath + File.separator + imageName;
            } else {
                return imageName;
            }
        }
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getFontName() {
        return fontName;
    }



    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public int getCanvasWidth() {
        return canvasWidth;
    }

    public void setCanvasWidth(int canvasWidth) {
        this.canvasWidth = canvasWidth;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public String getPlaceHolder() {
        return placeHolder;
    }

    public void setPlaceHolder(String placeHolder) {
        this.placeHolder = placeHolder;
    }

    /**
     * Lowercases the stored field in place, so after the first call getTextAlignmentTxt and
     * writeToParcel see the lowercase form.
     */
    public Layout.Alignment getTextAlignment() {

        if (!TextUtils.isEmpty(textAlignment)) {
            textAlignment = textAlignment.toLowerCase();
        }
        // "left" maps to ALIGN_NORMAL and "right" to ALIGN_OPPOSITE; null, empty, "center" or any
        // other value falls through to ALIGN_CENTER.
        if ("left".equals(textAlignment)) {
            return Layout.Alignment.ALIGN_NORMAL;
        } else if ("right".equals(textAlignment)) {
            return Layout.Alignment.ALIGN_OPPOSITE;
        } else {
            return Layout.Alignment.ALIGN_CENTER;
        }
    }

    /**
     * Returns a lowercased copy without touching the field, and null rather than an empty string
     * when nothing is set.
     */
    public String getTextAlignmentTxt() {
        if (!TextUtils.isEmpty(textAlignment)) {
            return textAlignment.toLowerCase();
        }
        return null;
    }

    public void setTextAlignment(String textAlignment) {
        this.textAlignment = textAlignment;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public int getTextScaleWidth() {
        return textScaleWidth;
    }

    public void setTextScaleWidth(int textScaleWidth) {
        this.textScaleWidth = textScaleWidth;
    }

    public int getTextScaleHeight() {
        return textScaleHeight;
    }

    public void setTextScaleHeight(int textScaleHeight) {
        this.textScaleHeight = textScaleHeight;
    }

    public String getTextId() {
        return textId;
    }

    public void setTextId(String textId) {
        this.textId = textId;
    }

    public StaticAnimation getAnimation() {
        return animation;
    }

    public void setAnimation(StaticAnimation animation) {
        this.animation = animation;
    }

    public int getIgnore() {
        return ignore;
    }

    public void setIgnore(int ignore) {
        this.ignore = ignore;
    }

    public MediaLayerType getMediaLayerType() {
        return mediaLayerType;
    }

    public void setMediaLayerType(MediaLayerType mediaLayerType) {
        this.mediaLayerType = mediaLayerType;
    }

    public String getLocalImageSrcPath() {
        return localImageSrcPath;
    }

    public void setLocalImageSrcPath(String localImageSrcPath) {
        this.localImageSrcPath = localImageSrcPath;
    }

    public String getLocalImageTargetPath() {
        return localImageTargetPath;
    }

    public void setLocalImageTargetPath(String localImageTargetPath) {
        this.localImageTargetPath = localImageTargetPath;
    }

    public String getLocalVideoSrcPath() {
        return localVideoSrcPath;
    }

    public void setLocalVideoSrcPath(String localVideoSrcPath) {
        this.localVideoSrcPath = localVideoSrcPath;
    }

    public String getLocalVideoTargetPath() {
        return localVideoTargetPath;
    }

    public void setLocalVideoTargetPath(String localVideoTargetPath) {
        this.localVideoTargetPath = localVideoTargetPath;
    }

    public boolean isVideoIsMute() {
        return videoIsMute;
    }

    public void setVideoIsMute(boolean videoIsMute) {
        this.videoIsMute = videoIsMute;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public RectF getLastLocationConstraint() {
        return lastLocationConstraint;
    }

    public void setLastLocationConstraint(RectF lastLocationConstraint) {
        this.lastLocationConstraint = lastLocationConstraint;
    }

    public int getLastParentWidth() {
        return lastParentWidth;
    }

    public void setLastParentWidth(int lastParentWidth) {
        this.lastParentWidth = lastParentWidth;
    }

    public float[] getTextMatrixValues() {
        return textMatrixValues;
    }

    public void setTextMatrixValues(float[] textMatrixValues) {
        this.textMatrixValues = textMatrixValues;
    }

    public int getLottieRotation() {
        return lottieRotation;
    }

    public void setLottieRotation(int lottieRotation) {
        this.lottieRotation = lottieRotation;
    }

    public float[] getSaveTextMatrixValues() {
        return saveTextMatrixValues;
    }

    public void setSaveTextMatrixValues(float[] saveTextMatrixValues) {
        this.saveTextMatrixValues = saveTextMatrixValues;
    }

    public String getDefaultFilter() {
        return filter;
    }


    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }


    public Bitmap getEffectBitmap() {
        return effectBitmap;
    }

    public Bitmap getSaveLayerBitmap() {
        return saveLayerBitmap;
    }

    public void setSaveLayerBitmap(Bitmap saveLayerBitmap) {
        this.saveLayerBitmap = saveLayerBitmap;
    }

    /**
     * Parses data.json and decodes the image on every call, and returns a new bitmap each time.
     * The result is null when no asset matches imageId or when opening or decoding fails.
     */
    public Bitmap getDefaultImage(Context context) {
        String path = getDefaultImagePath(context);
        if (path == null) {
            return null;
        }
        return createSmallerBitmap(context, path);
    }

    /**
     * The method's own comment already sets out the ownership rule for the effect bitmap.
     */
    public void setEffectBitmap(Bitmap effectBitmap) {
        // Recycles the previous bitmap before replacing it, so this element owns the effect bitmap
        // it is given. A caller must not use an old effect bitmap after setting a new one. Passing
        // the same bitmap that is already set keeps it as it is.
        if (this.effectBitmap != effectBitmap && BitmapUtil.isEnable(this.effectBitmap)) {
            BitmapUtil.recycleBitmap(this.effectBitmap);
        }

        this.effectBitmap = effectBitmap;
    }

    /**
     * inSampleSize 2 decodes at half width and half height, about a quarter of the pixels, so a
     * 1080x1920 image comes back as 540x960. Any exception while opening or decoding is logged and
     * gives null, and the stream is closed in finally on every path.
     */
    private Bitmap createSmallerBitmap(Context context, String src) {
        Bitmap tempBitmap = null;
        InputStream inputStream = null;
        try {
            inputStream = FileUtils.openStream(context, src, true);
            if (inputStream != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                // decodeStream itself returns null when the data cannot be decoded, which also
                // ends in a null result.
                tempBitmap = BitmapFactory.decodeStream(inputStream, null, options);
            }
        } catch (Exception e) {
            BZLogUtil.e(e.toString());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return tempBitmap;
    }

    /**
     * Loads rootPath/data.json and parses it as LottieAssets with Gson. Malformed JSON is caught
     * and printed, which leaves lottieAssets null and leads to the null return. The first asset
     * whose id equals imageId wins, and no match also gives null.
     */
    private String getDefaultImagePath(Context context) {
        String json = TemplateRegistry.readFile(context, getRootPath() + File.separator + "data.json");
        if (!TextUtils.isEmpty(json)) {
            LottieAssets lottieAssets = null;
            try {
                lottieAssets = new Gson().fromJson(json, LottieAssets.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            if (lottieAssets != null) {
                List<LottieAssets.Image> images = lottieAssets.getAssets();
                if (images != null) {
                    for (LottieAssets.Image image : images) {
                        // The null check on each entry skips gaps in the asset list.
                        if (image != null && image.id.equals(getImageId())) {
                            // u and p are joined with no separator between them, only after
                            // rootPath; for example u "images/" and p "img_0.png" give rootPath +
                            // "/images/img_0.png".
                            return getRootPath() + File.separator + image.u + image.p;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Copies the local source and target paths and the video settings from another element onto
     * this one, and leaves text, filter and layout fields as they are.
     */
    public void setElementMediaPropertys(StaticElement layer) {
        setLocalImageSrcPath(layer.getLocalImageSrcPath());
        setLocalImageTargetPath(layer.getLocalImageTargetPath());
        setLocalVideoSrcPath(layer.getLocalVideoSrcPath());
        setLocalVideoTargetPath(layer.getLocalVideoTargetPath());
        // Only VIDEO is carried over; any other media layer type from the source, including null,
        // becomes NONE here.
        setMediaLayerType(layer.getMediaLayerType() != MediaLayerType.VIDEO ? MediaLayerType.NONE : MediaLayerType.VIDEO);
        setOrientation(layer.getOrientation());
        setVideoIsMute(layer.isVideoIsMute());
        setVideoWidth(layer.getVideoWidth());
        setVideoHeight(layer.getVideoHeight());
        setVideoEndtime(layer.getVideoEndtime());
        setVideoStarttime(layer.getVideoStarttime());
        // The cached location rect is cleared rather than copied from the source layer.
        setLastLocationConstraint(null);
    }

    public int getTypefaceIndex() {
        return typefaceIndex;
    }

    public void setTypefaceIndex(int typefaceIndex) {
        this.typefaceIndex = typefaceIndex;
    }

    public int getTexBitmapIndex() {
        return texBitmapIndex;
    }

    public void setTexBitmapIndex(int texBitmapIndex) {
        this.texBitmapIndex = texBitmapIndex;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(float space) {
        this.lineSpacing = space;
    }

    public float getTextSpacing() {
        return textSpacing;
    }

    public void setTextSpacing(float space) {
        this.textSpacing = space;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public long getVideoEndtime() {
        return videoEndtime;
    }

    public void setVideoEndtime(long videoEndtime) {
        this.videoEndtime = videoEndtime;
    }

    public long getVideoStarttime() {
        return videoStarttime;
    }

    public void setVideoStarttime(long videoStarttime) {
        this.videoStarttime = videoStarttime;
    }

    public float getCenterX() {
        return centerX;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    /**
     * Derived from the int blur field: 1 or more is true.
     */
    public boolean isBlur() {
        return blur >= 1;
    }

    public int getBlur() {
        return blur;
    }

    public void setBlur(int blur) {
        this.blur = blur;
    }

    public String getRefId() {
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public float getNoiseStrength() {
        return noiseStrength;
    }

    public void setNoiseStrength(float noiseStrength) {
        this.noiseStrength = noiseStrength;
    }

    public float getVignetteStrength() {
        return vignetteStrength;
    }

    public void setVignetteStrength(float vignetteStrength) {
        this.vignetteStrength = vignetteStrength;
    }

    /**
     * Returns the int flag as stored, not a boolean, despite the is- prefix.
     */
    public int isUseTextTexture() {
        return useTextTexture;
    }

    public void setUseTextTexture(int useTextTexture) {
        this.useTextTexture = useTextTexture;
    }

    public String getDynamicConfigPath() {
        return dynamicConfigPath;
    }

    public void setDynamicConfigPath(String dynamicConfigPath) {
        this.dynamicConfigPath = dynamicConfigPath;
    }


    /**
     * Null, empty and absolute paths (those starting with File.separator) come back unchanged; any
     * other path goes to BZAssetsFileManager.getFinalPath. For example "/sdcard/t/config.json" is
     * returned as is, while "dynamic/config.json" is passed on.
     */
    public String getLocalDynamicConfigPath(Context context) {
        return TextUtils.isEmpty(dynamicConfigPath) || dynamicConfigPath.startsWith(File.separator) ? dynamicConfigPath : BZAssetsFileManager.getFinalPath(context, dynamicConfigPath);
    }

    public int getDefaultFilterStrength() {
        return filterStrength;
    }

    public int getEditFilterStrength() {
        return editFilterStrength;
    }

    public void setEditFilterStrength(int editFilterStrength) {
        this.editFilterStrength = editFilterStrength;
    }

    public float getBrightness() {
        return brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public float getContrast() {
        return contrast;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public float getSaturation() {
        return saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public int getOriginalDyTextWidth() {
        return originalDyTextWidth;
    }

    public void setOriginalDyTextWidth(int w) {
        this.originalDyTextWidth = w;
    }

    public int getStartFrame() {
        return startFrame;
    }

    public void setStartFrame(int startFrame) {
        this.startFrame = startFrame;
    }

    public BlurParam getBlurParam() {

        return blurParam;
    }

    public void setBlurParam(BlurParam blurParam) {
        this.blurParam = blurParam;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public float getRotation() {
        return rotation;
    }

    /**
     * Takes an int, so this setter can only store whole-degree values, while the parcel reads and
     * writes the field as a float.
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public float getPivotX() {
        return this.pivotX;
    }

    public float getPivotY() {
        return this.pivotY;
    }

    /**
     * Sets both pivot coordinates together; there are no separate setters.
     */
    public void setPivot(float pivotX, float pivotY) {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }


    public long getStartDelayTime() {
        return startDelayTime;
    }

    public void setStartDelayTime(long startDelayTime) {
        this.startDelayTime = startDelayTime;
    }

    /**
     * Backed by dynamicTextAnimationTime, which starts at 0 and is parcelled as a long.
     */
    public long getAnimTotalTime() {
        return dynamicTextAnimationTime;
    }

    public void setAnimTotalTime(long dynamicTextAnimationTime) {
        this.dynamicTextAnimationTime = dynamicTextAnimationTime;
    }

    public boolean isDefaultTextTypeInConfig() {
        return defaultTextTypeInConfig;
    }

    public void setDefaultTextTypeInConfig(boolean defaultTextTypeInConfig) {
        this.defaultTextTypeInConfig = defaultTextTypeInConfig;
    }

    /**
     * 获取版本号
     *
     * @return
     */
    public float getVersion() {
        return version;
    }

    /**
     * 设置版本号
     *
     * @param version
     */
    public void setVersion(float version) {
        this.version = version;
    }

    /**
     * 获取循环模式
     *
     * @return
     */
    public LOOPMODE getLoop_mode() {
        // An empty or null stored mode means ONCE.
        if (TextUtils.isEmpty(loop_mode)) {
            return LOOPMODE.ONCE;
        } else {
            // Compared without regard to case against each mode's value string, so "Infinite" and
            // "INFINITE" both give INFINITE; anything unrecognised falls back to ONCE.
            if (loop_mode.equalsIgnoreCase(LOOPMODE.INFINITE.getValue())) {
                return LOOPMODE.INFINITE;
            } else if (loop_mode.equalsIgnoreCase(LOOPMODE.ALWAYSTAY.getValue())) {
                return LOOPMODE.ALWAYSTAY;
            } else {
                return LOOPMODE.ONCE;
            }
        }
    }

    /**
     * 设置循环模式
     *
     * @param loop_mode
     */
    public void setLoop_mode(LOOPMODE loop_mode) {
        // Needs a non-null mode, because it calls getValue() on the argument before storing the
        // string.
        this.loop_mode = loop_mode.getValue();
    }

    public LogoTemplate getLogoTemplate() {
        return logoTemplate;
    }

    public void setLogoTemplate(LogoTemplate logoTemplate) {
        this.logoTemplate = logoTemplate;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written values are flagged as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(
                constraints, flags);
        dest.writeFloatArray(contentSize);
        dest.writeString(id);
        dest.writeString(imageId);
        dest.writeString(keyPath);
        dest.writeString(video);
        dest.writeString(mediaId);
        dest.writeString(type);
        dest.writeString(imageName);
        dest.writeString(fontName);
        dest.writeInt(canvasWidth);
        dest.writeFloat(fontSize);
        dest.writeString(placeHolder);
        dest.writeString(textAlignment);
        dest.writeString(textColor);
        dest.writeInt(textScaleWidth);
        dest.writeInt(textScaleHeight);
        dest.writeString(textId);
        dest.writeParcelable(
                animation, flags);
        dest.writeInt(ignore);
        // A null mediaLayerType is written as -1, the marker the Parcel constructor turns back
        // into null.
        dest.writeInt(
                mediaLayerType == null ? -1 : mediaLayerType.ordinal());
        dest.writeString(localImageSrcPath);
        dest.writeString(localImageTargetPath);
        dest.writeString(localVideoSrcPath);
        dest.writeString(localVideoTargetPath);
        // Stored as a byte, 1 or 0, because the constructor reads the flag with readByte.
        dest.writeByte((byte) (videoIsMute ? 1 : 0));
        dest.writeInt(videoWidth);
        dest.writeInt(videoHeight);
        dest.writeInt(lastParentWidth);
        dest.writeParcelable(lastLocationConstraint, flags);
        dest.writeFloatArray(textMatrixValues);
        dest.writeFloatArray(lottietextMatrixValues);
        dest.writeFloatArray(saveTextMatrixValues);
        dest.writeInt(lottieRotation);
        dest.writeString(rootPath);
        dest.writeLong(videoFrameGetterHandle);
        dest.writeInt(typefaceIndex);
        dest.writeInt(texBitmapIndex);
        dest.writeFloat(lineSpacing);
        dest.writeFloat(textSpacing);
        dest.writeString(filter);
        dest.writeString(filterName);
        dest.writeInt(filterStrength);
        dest.writeInt(editFilterStrength);
        dest.writeInt(orientation);
        dest.writeLong(videoEndtime);
        dest.writeLong(videoStarttime);
        dest.writeFloat(centerX);
        dest.writeInt(blur);
        dest.writeString(refId);
        dest.writeFloat(noiseStrength);
        dest.writeFloat(vignetteStrength);
        dest.writeParcelable(blurParam, flags);
        dest.writeString(dynamicConfigPath);
        dest.writeInt(useTextTexture);
        dest.writeInt(originalDyTextWidth);
        dest.writeFloat(brightness);
        dest.writeFloat(contrast);
        dest.writeFloat(saturation);
        dest.writeFloat(angle);
        dest.writeInt(startFrame);
        dest.writeString(sourcePath);
        dest.writeFloat(rotation);
        dest.writeFloat(pivotX);
        dest.writeFloat(pivotY);
        dest.writeLong(startDelayTime);
        dest.writeLong(dynamicTextAnimationTime);
        dest.writeFloat(version);
        dest.writeString(loop_mode);
        // Written as 1 or 0, matching the readInt() == 1 check in the Parcel constructor.
        dest.writeInt(defaultType ? 1 : 0);
        dest.writeParcelable(logoTemplate, flags);
        dest.writeString(artFilter);
    }

    /**
     * Android needs this static CREATOR to rebuild elements from a Parcel; createFromParcel hands
     * off to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<StaticElement> CREATOR
            = new Parcelable.Creator<StaticElement>() {
        @Override
        public StaticElement createFromParcel(Parcel in) {
            return new StaticElement(in);
        }

        @Override
        public StaticElement[] newArray(int size) {
            // Returns an array of nulls of the requested size for the framework to fill.
            return new StaticElement[size];
        }
    };

}
