/*
 * Holds one frame's timing as public mutable fields: a time in milliseconds, a frame index and a
 * progress value, serializable and printable.
 */
package com.cydelor.slideplayersdk.bean;

import java.io.Serializable;

public class FrameTime implements Serializable {

    public long timeMs;
    public int index;
    public float progress;

    @Override
    public String toString() {
        return "FrameTime{" +
                "timeMs=" + timeMs +
                ", index=" + index +
                ", progress=" + progress +
                '}';
    }
}
