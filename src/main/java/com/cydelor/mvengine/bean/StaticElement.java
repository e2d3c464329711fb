/*
 * Describes one static element of a template: its ids, a type string, candidate image paths, blur
 * and filter settings, plus runtime-only bitmaps and a filter object. Copies move between
 * components through Parcelable. writeToParcel writes the persisted fields in a fixed order, and
 * the Parcel constructor reads them back in that same order. The bitmap, transBmp and filter
 * fields are never written, so an element rebuilt from a parcel has them null and the caller must
 * set them again. Image lookups fall back from the effect path to the target path to the source
 * path.
 */
package com.cydelor.mvengine.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class StaticElement implements Parcelable {

    private float[] contentSize;
    private String id;
    private String imageId;
    private String keyPath;
    private String mediaId;
    private String type;
    private String imageName;

    private StaticAnimation animation;
    /**
     * Defaults to NONE, but an element read from a parcel that stored -1 gets null here, so
     * readers must allow null.
     */
    private MediaLayerType mediaLayerType = MediaLayerType.NONE;

    //config文件中指定图片地址
    public String localImageSrcPath;

    //目标图片
    private String localImageTargetPath = "";

    /**
     * Highest-priority image in getValideImagePath; null or an empty string means there is no
     * effect image.
     */
    private String localImageEffectPath = "";

    //config指定图片转换
    private transient Bitmap bitmap;

    private transient Bitmap transBmp;

    private String rootPath;
    private String refid;

    private int blur;

    private transient Object filter;
    private String filterPath;
    private float filterStrength = 1.0f;
    /** 是否是模板效果 */
    private boolean modelEffect = false;
    private String artFilter;

    /**
     * Kept apart from refid. Each has its own parcel slot and getter, but only refid has a setter.
     */
    private String refId;

    public StaticElement() {
        bitmap = null;
        transBmp = null;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or moving a
     * field in one method without the other shifts every later value. The bitmaps start null
     * because they are never parceled.
     */
    protected StaticElement(Parcel in) {
        bitmap = null;
        transBmp = null;
        contentSize = in.createFloatArray();
        id = in.readString();
        imageId = in.readString();
        keyPath = in.readString();
        mediaId = in.readString();
        type = in.readString();
        imageName = in.readString();
        // The nested Parcelable is read with StaticAnimation's class loader so its CREATOR can be
        // found.
        animation = in.readParcelable(StaticAnimation.class.getClassLoader());
        int tmpType = in.readInt();
        // -1 encodes null and any other value is an ordinal, so reordering the MediaLayerType
        // constants changes what existing parcels decode to; a stored 2 becomes the third
        // constant.
        mediaLayerType = (tmpType == -1 ? null : MediaLayerType.values()[tmpType]);
        localImageSrcPath = in.readString();
        localImageTargetPath = in.readString();
        rootPath = in.readString();
        refid = in.readString();
        blur = in.readInt();
        localImageEffectPath = in.readString();
        filterPath = in.readString();
        filterStrength = in.readFloat();
        // The boolean is stored as an int: 1 means true, and any other value reads as false.
        modelEffect = in.readInt() == 1;
        artFilter = in.readString();
        refId = in.readString();
    }

    /**
     * Used by Android to rebuild single elements and arrays of elements from a parcel.
     */
    public static final Creator<StaticElement> CREATOR = new Creator<StaticElement>() {

        @Override
        public StaticElement createFromParcel(Parcel in) {
            return new StaticElement(in);
        }

        @Override
        public StaticElement[] newArray(int size) {
            return new StaticElement[size];
        }
    };

    /**
     * Maps the raw type string to the enum. Null and any unrecognised string both fall back to
     * IMAGE, so "clone_media" gives CLONE_MEDIA while "video" gives IMAGE.
     */
    public StaticElementType getType() {
        if (type == null) return StaticElementType.IMAGE;
        switch (type) {
            case "image":
                return StaticElementType.IMAGE;
            case "media":
                return StaticElementType.MEDIA;
            case "clone_media":
                return StaticElementType.CLONE_MEDIA;
            default:
                return StaticElementType.IMAGE;
        }
    }

    public boolean isModelEffect() {
        return modelEffect;
    }

    public boolean isArtFilterType() {
        return !TextUtils.isEmpty(artFilter);
    }

    public String getArtFilter() {
        return artFilter;
    }

    public Object getFilter() {
        return filter;
    }

    public String getRefid() {
        return refid;
    }

    public String getKeyPath() {
        return keyPath;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getId() {
        return id;
    }

    public String getImageId() {
        return imageId;
    }

    public String getLocalImageSrcPath() {
        return localImageSrcPath;
    }

    public String getLocalImageTargetPath() {
        return localImageTargetPath;
    }

    public String getLocalImageEffectPath() {
        return localImageEffectPath;
    }

    /**
     * Returns the target path when it is non-empty, else the source path; unlike
     * getValideImagePath it ignores the effect path. With target "" and source "a.png" the result
     * is "a.png".
     */
    public String getImagePath() {
        if (TextUtils.isEmpty(localImageTargetPath)) {
            return localImageSrcPath;
        } else {
            return localImageTargetPath;
        }
    }

    public void setImageName(String name) {
        this.imageName = name;
    }

    public String getImageName() {
        return this.imageName;
    }

    public int getBlur() {
        return blur;
    }

    public void setRootPath(String path) {
        this.rootPath = path;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float[] getContentSize() {
        return contentSize;
    }

    public MediaLayerType getMediaLayerType() {
        return mediaLayerType;
    }

    public Bitmap getTransBmp() {
        return transBmp;
    }


    public String getRootPath() {
        return this.rootPath;
    }

    public float getFilterStrength() {
        return this.filterStrength;
    }

    public String getFilterPath() {
        return filterPath;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setContentSize(float[] contentSize) {
        this.contentSize = contentSize;
    }

    public void setBlur(int blur) {
        this.blur = blur;
    }

    public void setFilterPath(String filter) {
        this.filterPath = filter;
    }

    public void setFilterStrength(float strength) {
        filterStrength = strength;
    }

    public void setFilter(Object filter) {
        this.filter = filter;
    }

    public void setKeyPath(String keyPath) {
        this.keyPath = keyPath;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageId(String id) {
        this.imageId = id;
    }

    public void setLocalImageSrcPath(String path) {
        this.localImageSrcPath = path;
    }

    public void setLocalImageTargetPath(String path) {
        this.localImageTargetPath = path;
    }

    public void setLocalImageEffectPath(String localImageEffectPath) {
        this.localImageEffectPath = localImageEffectPath;
    }

    public void setMediaLayerType(MediaLayerType type) {
        this.mediaLayerType = type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setArtFilter(String artFilter) {
        this.artFilter = artFilter;
    }

    public void setRefid(String refid) {
        this.refid = refid;
    }

    public void setModelEffect(boolean modelEffect) {
        this.modelEffect = modelEffect;
    }

    public void setTransBmp(Bitmap transBmp) {
        this.transBmp = transBmp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the persisted fields in the order the Parcel constructor reads them; bitmap, transBmp
     * and filter are skipped.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloatArray(contentSize);
        dest.writeString(id);
        dest.writeString(imageId);
        dest.writeString(keyPath);
        dest.writeString(mediaId);
        dest.writeString(type);
        dest.writeString(imageName);
        dest.writeParcelable(animation, flags);
        dest.writeInt(mediaLayerType == null ? -1 : mediaLayerType.ordinal());
        dest.writeString(localImageSrcPath);
        dest.writeString(localImageTargetPath);
        dest.writeString(rootPath);
        dest.writeString(refid);
        dest.writeInt(blur);
        dest.writeString(localImageEffectPath);
        dest.writeString(filterPath);
        dest.writeFloat(filterStrength);
        dest.writeInt(modelEffect ? 1 : 0);
        dest.writeString(artFilter);
        dest.writeString(refId);
    }

    /**
     * Picks the first non-empty path among effect, target and source. If effect and target are
     * both null or empty, the source path is returned even when it is itself empty or null.
     */
    public String getValideImagePath() {
        if (this.valideEffectImage()) {
            return this.localImageEffectPath;
        } else if (this.valideTargetImage()) {
            return this.localImageTargetPath;
        } else {
            return this.localImageSrcPath;
        }
    }

    public boolean valideTargetImage() {
        return !TextUtils.isEmpty(localImageTargetPath);
    }

    public boolean valideEffectImage() {
        return !TextUtils.isEmpty(localImageEffectPath);
    }

    /**
     * Two elements match when imageId and localImageSrcPath are equal and their target paths are
     * equal or both null. Other fields, such as id and the filter settings, are ignored. imageId
     * and localImageSrcPath are dereferenced on this element, so both must be non-null here.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof StaticElement) {
            StaticElement element = (StaticElement) obj;
            if (imageId.equals(element.imageId) && localImageSrcPath.equals(element.localImageSrcPath)) {
                // When either target path is null, the reference comparison is true only if both
                // are null.
                if (localImageTargetPath != null && element.localImageTargetPath != null) {
                    return localImageTargetPath.equals(element.localImageTargetPath);
                } else {
                    return localImageTargetPath == element.localImageTargetPath;
                }
            } else {
                return false;
            }
        }
        // Arguments that are not a StaticElement, including null, go to Object.equals, which
        // returns false for them.
        return super.equals(obj);
    }

    public String getRefId() {
        return refId;
    }

}
