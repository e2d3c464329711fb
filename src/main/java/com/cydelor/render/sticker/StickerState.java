/*
 * Decoded sticker status: the directory it came from and boolean flags. The flags cover detected
 * mouth and eye state and the face, camera, orientation, video, grid, music and magic
 * requirements. StickerStateManager fills it from a native bit field.
 */
package com.cydelor.render.sticker;

/**
 * # Stk の状態
 */
public class StickerState {

    /**
     * Defaults to an empty string rather than null, so string checks such as endsWith do not fail
     * on a fresh instance.
     */
    public String stickerPath = "";

    public boolean isValid;
    public boolean isMouthOpen;
    public boolean isEyeBlink;
    public boolean isNeedFace;
    public boolean isNeedMouth;
    public boolean isNeedBlink;
    public boolean isNeedFrontCam;
    public boolean isNeedBackCam;
    public boolean isNeedLandscape;
    public boolean isNeedPortrait;
    public boolean isNeedVideo;
    public boolean isFourGrid;
    public boolean isBgm;
    public boolean isMagic;

    @Override
    public String toString() {
        return "StickerState{" +
                "stickerPath='" + stickerPath + '\'' +
                ", isValid=" + isValid +
                ", isMouthOpen=" + isMouthOpen +
                ", isEyeBlink=" + isEyeBlink +
                ", isNeedFace=" + isNeedFace +
                ", isNeedMouth=" + isNeedMouth +
                ", isNeedBlink=" + isNeedBlink +
                ", isNeedFrontCam=" + isNeedFrontCam +
                ", isNeedBackCam=" + isNeedBackCam +
                ", isNeedLandscape=" + isNeedLandscape +
                ", isNeedPortrait=" + isNeedPortrait +
                ", isNeedVideo=" + isNeedVideo +
                ", isFourGrid=" + isFourGrid +
                ", isBgm=" + isBgm +
                ", isMagic=" + isMagic +
                '}';
    }
}
