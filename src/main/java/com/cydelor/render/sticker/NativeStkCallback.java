package com.cydelor.render.sticker;

/** Called by the native player as a sticker loads, shows its groups and changes state. */
public interface NativeStkCallback {
    void onStkInit(int nativeId, String stickerDir, int bgmIndex, String bgmName, int initIndex);

    void onStkShow(int nativeId, String stickerDir, int[] showIndexes);

    void onStkStateChanged(int nativeId, String stickerDir, int state, int[][] index);
}
