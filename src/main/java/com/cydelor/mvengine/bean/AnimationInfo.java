/*
 * Holds a parsed animation template (canvas size, duration, frame rate, layer list, element lists)
 * and carries it between Android components as a Parcelable. The path helpers scan the layers for
 * the first entry of a given type and prefix rootPath to its path. excludeImageTypeElement saves
 * the full element list into elementsSrc the first time it runs, then keeps only non-image,
 * non-clone-media entries in elements. The art filter queries read elementsSrc, so they see
 * nothing until that method or setElementsSrc has filled it.
 */
package com.cydelor.mvengine.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AnimationInfo implements Parcelable {
    public int version;
    public String rootPath;
    /**
     * lottie 宽
     */
    public int width;
    /**
     * lottie 高
     */
    public int height;
    /**
     * 录制时长
     */
    public int duration;
    /**
     * 录制帧率
     */
    public int fps;
    /**
     * Searched by type in the path and audio helpers; when null those helpers return null.
     */
    private List<LayersBean> layers;
    private List<StaticElement> elements;
    /**
     * Full element list before filtering; filled by excludeImageTypeElement only while it is null,
     * or set directly.
     */
    private List<StaticElement> elementsSrc;
    /**
     * Defaults to true and is parcelled as the int 1 or 0.
     */
    private boolean apply_all_filter = true;
    /**
     * Picks the loop direction in excludeImageTypeElement. It is not written to the parcel, so an
     * unparcelled copy falls back to the initializer value true.
     */
    private transient boolean reverseSort = true;

    public AnimationInfo(){

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added to one must go in
     * the same position in the other, or every later read is shifted.
     */
    protected AnimationInfo(Parcel in) {
        rootPath = in.readString();
        width = in.readInt();
        height = in.readInt();
        duration = in.readInt();
        fps = in.readInt();
        version = in.readInt();
        layers = in.createTypedArrayList(LayersBean.CREATOR);
        elements = in.createTypedArrayList(StaticElement.CREATOR);
        apply_all_filter = in.readInt() == 1;
        elementsSrc = in.createTypedArrayList(StaticElement.CREATOR);
    }

    public static final Creator<AnimationInfo> CREATOR = new Creator<AnimationInfo>() {
        @Override
        public AnimationInfo createFromParcel(Parcel in) {
            return new AnimationInfo(in);
        }

        @Override
        public AnimationInfo[] newArray(int size) {
            return new AnimationInfo[size];
        }
    };

    /**
     * Returns null, not an empty list, when elementsSrc is null or empty; otherwise a new list,
     * possibly empty, of the art-filter entries in source order.
     */
    public List<StaticElement> getArtFilterItems(){
        if (elementsSrc == null || elementsSrc.isEmpty()){
            return null;
        }
        List<StaticElement> result = new ArrayList<>();
        for (StaticElement element : elementsSrc) {
            if (element.isArtFilterType()){
                result.add(element);
            }
        }

        return result;
    }

    /**
     * Stops at the first art-filter entry in elementsSrc; the filtered elements list is not
     * consulted.
     */
    public boolean isArtFilterType(){
        if (elementsSrc == null || elementsSrc.isEmpty()){
            return false;
        }
        for (StaticElement element : elementsSrc) {
            if (element.isArtFilterType()){
                return true;
            }
        }
        return  false;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isApplyAllFilter() {
        return apply_all_filter;
    }

    public void setApplyAllFilter(boolean apply_all_filter) {
        this.apply_all_filter = apply_all_filter;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public List<StaticElement> getElements() {
        return elements;
    }

    public List<StaticElement> getElementsSrc() {
        return elementsSrc;
    }

    public void setElementsSrc( List<StaticElement> elementsSrc) {
        this.elementsSrc = elementsSrc;
    }
    
    public void setReverseSort(boolean reverseSort) {
        this.reverseSort = reverseSort;
    }
    
    /**
     * With elements null nothing changes, and elementsSrc is left as it was.
     */
    public void excludeImageTypeElement(){
        if (elements == null) {
            return;
        }
        List<StaticElement> list = new ArrayList<>();
        // The snapshot is taken only while elementsSrc is null, so a second call filters the
        // already filtered list while elementsSrc keeps the first full list.
        if(elementsSrc == null){
            elementsSrc = new ArrayList<>();
            elementsSrc.addAll(elements);
        }
        
        // Example: elements [A text, B image, C text] gives [C, A] when reversed and [A, C]
        // otherwise. Calling twice with reverseSort true flips the order back to [A, C].
        if (reverseSort) {
            // 倒序
            for (int i = elements.size() - 1; i >= 0; i--) {
                StaticElement element = elements.get(i);
                if (element.getType() != StaticElementType.IMAGE && element.getType() != StaticElementType.CLONE_MEDIA) {
                    list.add(element);
                }
            }
        } else {
            // 正序
            for (int i = 0; i < elements.size(); i++) {
                StaticElement element = elements.get(i);
                if (element.getType() != StaticElementType.IMAGE && element.getType() != StaticElementType.CLONE_MEDIA) {
                    list.add(element);
                }
            }
        }
        // Swaps in a new list; elementsSrc still holds its own list of the same element objects.
        elements = list;
    }

    public void setElements(List<StaticElement> elements) {
        this.elements = elements;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rootPath);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(duration);
        dest.writeInt(fps);
        dest.writeInt(version);
        dest.writeTypedList(layers);
        // Writes the filtered elements; elementsSrc follows the flag so both lists survive the
        // parcel.
        dest.writeTypedList(elements);
        dest.writeInt(apply_all_filter ? 1 : 0);
        dest.writeTypedList(elementsSrc);
    }

    /**
     * 获取视频部分的路径
     */
    public String getVideoPath() {
        // The result joins rootPath and the layer path by plain concatenation with no separator
        // added, so the separator has to come from one of them.
        if (layers == null) {
            return null;
        }
        for (LayersBean item : layers) {
            if (AnimationLayer.TYPE_OVERLAY_VIDEO.equals(item.getType())) {
                return rootPath + item.getPath();
            }
        }
        return null;
    }

    /**
     * Returns the first audio layer itself rather than a copy, so changes to it show up in layers.
     */
    public LayersBean getAudioLayer() {
        if (layers == null) {
            return null;
        }
        for (LayersBean item : layers) {
            if (AnimationLayer.TYPE_AUDIO.equals(item.getType())) {
                return item;
            }
        }
        return null;
    }

    /**
     * 获取音乐部分的路径
     */
    public String getMusicPath() {
        if (layers == null) {
            return null;
        }
        // Matches the same first audio layer as getAudioLayer and returns its path joined to
        // rootPath.
        for (LayersBean item : layers) {
            if (AnimationLayer.TYPE_AUDIO.equals(item.getType())) {
                return rootPath + item.getPath();
            }
        }
        return null;
    }

    /**
     * 获取lottie 的路径
     */
    public String getLottiePath() {
        if (layers == null) {
            return null;
        }
        for (LayersBean item : layers) {
            if (AnimationLayer.TYPE_LOTTIE.equals(item.getType())) {
                return rootPath + item.getPath();
            }
        }
        return null;
    }


    public List<LayersBean> getLayers() {
        return layers;
    }

    public void setLayers(List<LayersBean> layers) {
        this.layers = layers;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }


    /**
     * 根据refId来找到元素
     */
    public StaticElement findByRefId(String refId) {
        // Searches the filtered elements list, so after excludeImageTypeElement image and
        // clone-media entries are no longer found here.
        if (elements == null || elements.isEmpty()) {
            return null;
        }

        for (StaticElement item : elements) {
            // The first element whose id equals refId wins; later duplicates are never returned.
            if (item.getId().equals(refId)) {
                return item;
            }
        }
        return null;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getRootPath() {
        return rootPath;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

}
