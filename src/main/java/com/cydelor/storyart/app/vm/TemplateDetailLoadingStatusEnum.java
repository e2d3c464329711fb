/*
 * Three loading stages for template details: shown, hidden and fully finished.
 */
package com.cydelor.storyart.app.vm;

public enum TemplateDetailLoadingStatusEnum {
    LOADING(1),//loading显示
    HIDE_LOADING(2),//loading隐藏
    LOADING_FINISH(3);//loading全部完成

    private final int i;

    TemplateDetailLoadingStatusEnum(int i) {
        this.i = i;
    }

    /**
     * Returns the fixed code for each stage, from 1 for LOADING to 3 for LOADING_FINISH.
     */
    public final int getI() {
        return i;
    }
}
