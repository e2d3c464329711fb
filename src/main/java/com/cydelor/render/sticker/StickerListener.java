package com.cydelor.render.sticker;

/**
 * AR Stk 状态监听
 */
public interface StickerListener {
    /**
     * Stk 初始化
     *
     * @param stickerDir 控件路径
     */
    void onStickerInit(String stickerDir, int index);

    /**
     * index carries the per-group show indexes reported with the state change, and it may be null.
     */
    void onStateChanged(StickerState stickerState, int[][] index);
}
