/*
 * Observable event shared between a task source and its observers, carrying a type string, a tag
 * and a weak link to its owning FrameConsumer. notifyStart and notifyFinish broadcast the integers
 * 1 and -1, which EventObserver turns into onStart and onFinish. The static helpers classify type
 * strings by exact match.
 */
package com.cydelor.codecsdk.base.event;

import android.text.TextUtils;

import com.cydelor.codecsdk.base.consumer.FrameConsumer;

import java.lang.ref.WeakReference;
import java.util.Observable;

public class TaskEvent extends Observable {
    private String type = "None";
    /**
     * Held weakly so the event does not keep its consumer alive; it is null until setOwner runs,
     * and get() on it can return null once the consumer is collected.
     */
    private WeakReference<FrameConsumer> owner;

    //任务的标签（用来标记任务）
    private String tag = "";

    private TaskEvent(String type, String tag) {
        this.type = type;
        this.tag = tag;
    }

    public static TaskEvent forType(String type) {
        return new TaskEvent(type, "default");
    }

    public static TaskEvent forTypeAndTag(String type, String tag) {
        return new TaskEvent(type, tag);
    }

    public static boolean isDecodeMediaCodec(String type) {
        // TextUtils.equals treats null against a string as unequal, so a null type returns false.
        return TextUtils.equals(type, "Decode-MediaCodec");
    }

    public static boolean isEncodeMediaCodec(String type) {
        return TextUtils.equals(type, "Encode-MediaCodec");
    }

    public static boolean isMediaCodec(String type) {
        return TextUtils.equals(type, "Decode-MediaCodec") ||
                TextUtils.equals(type, "Encode-MediaCodec");
    }

    public String getType() {
        return type;
    }

    public WeakReference<FrameConsumer> getOwner() {
        return owner;
    }

    public String getTag() {
        return tag;
    }

    //负责通知开始
    public void notifyStart() {
        // Observable only notifies while its changed flag is set, and notifyObservers clears it
        // again, so each notification must set it first.
        this.setChanged();
        this.notifyObservers(1);
    }

    //负责通知结束
    public void notifyFinish() {
        this.setChanged();
        this.notifyObservers(-1);
    }

    public void setOwner(FrameConsumer owner) {
        this.owner = new WeakReference<>(owner);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
