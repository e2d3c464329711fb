/*
 * Mutable holder for one dynamic-text layer's parameters: content, font, paint style, colours,
 * alpha, sizes, spacing and background margins. Fields are public and also exposed through getter
 * and setter pairs that read or write them directly, with no validation or conversion. Every
 * String field starts empty except mBgColor, which stays null until set. Numeric fields carry
 * defaults, such as font size 16, leading 1.0 and 0.1 for each background margin.
 */
package com.cydelor.slideplayersdk.dytext;

/**
 * 动态文字参数
 */
public final class DyTextParam {

    /**
     * DyImagePainter reads this field directly and skips the logo when it is empty, so the empty
     * default means no image is drawn.
     */
    public String mImgPath = "";

    // 文本框内容
    public String mText = "";

    // 字体样式
    public String mFontType = "";

    // 画笔类型
    public String mPaintStyle = "";

    // 文本框位置
    public String mTextGravity = "";


    // 文本框主色
    public String mMainColor = "";

    // 文本框副色
    public String mMinorColor = "";

    // 文本框颜色的透明度
    public float mAlpha = 0.0f;

    // 文本框字体大小
    public float mFontSize = 16.0f;

    // 文本框描边大小
    public float mStrokeSize = 0.02f;

    // 文本框阴影偏移程度
    public float mShadowOff = 0.05f;

    // 文本框距离参数
    public float mKerning = 0.0f;

    // 文本框行距离
    public float mLeading = 1.0f;

    // 文本背景框颜色
    public String mBgColor;

    // 文本背景框 margin
    public float mBgMaginT = 0.1f;
    /**
     * The four background margins default to 0.1 each and are stored exactly as given by their
     * setters.
     */
    public float mBgMaginB = 0.1f;
    public float mBgMaginL = 0.1f;
    public float mBgMaginR = 0.1f;

    /**
     * Returns null until setBgColor is called, because mBgColor has no initial value, unlike the
     * other String fields.
     */
    public String getBgColor() {
        return mBgColor;
    }

    /**
     * Stores the value as given; passing null restores the unset state.
     */
    public void setBgColor(String mBgColor) {
        this.mBgColor = mBgColor;
    }

    public float getBgMaginT() {
        return mBgMaginT;
    }

    public void setBgMaginT(float mBgMaginT) {
        this.mBgMaginT = mBgMaginT;
    }

    public float getBgMaginB() {
        return mBgMaginB;
    }

    public void setBgMaginB(float mBgMaginB) {
        this.mBgMaginB = mBgMaginB;
    }

    public float getBgMaginL() {
        return mBgMaginL;
    }

    public void setBgMaginL(float mBgMaginL) {
        this.mBgMaginL = mBgMaginL;
    }

    public float getBgMaginR() {
        return mBgMaginR;
    }

    public void setBgMaginR(float mBgMaginR) {
        this.mBgMaginR = mBgMaginR;
    }

    /**
     * Leading defaults to 1.0, while kerning defaults to 0.
     */
    public float getLeading() {
        return mLeading;
    }

    public float getKerning() {
        return mKerning;
    }

    public float getShadowOff() {
        return mShadowOff;
    }

    public float getStrokeSize() {
        return mStrokeSize;
    }

    public float getFontSize() {
        return mFontSize;
    }

    /**
     * Alpha defaults to 0 and is not clamped by its setter, so any float is kept.
     */
    public float getAlpha() {
        return mAlpha;
    }

    public String getImgPath() {
        return mImgPath;
    }

    public String getText() {
        return mText;
    }

    public String getFontType() {
        return mFontType;
    }

    public String getPaintStyle() {
        return mPaintStyle;
    }

    public String getTextGravity() {
        return mTextGravity;
    }

    public String getMainColor() {
        return mMainColor;
    }

    public String getMinorColor() {
        return mMinorColor;
    }

    /**
     * Stores the path as given, so an empty string here makes DyImagePainter skip its layer.
     */
    public void setImgPath(String mImgPath) {
        this.mImgPath = mImgPath;
    }

    public void setText(String mText) {
        this.mText = mText;
    }

    public void setFontType(String mFontType) {
        this.mFontType = mFontType;
    }

    public void setPaintStyle(String mPaintStyle) {
        this.mPaintStyle = mPaintStyle;
    }

    public void setTextGravity(String mTextGravity) {
        this.mTextGravity = mTextGravity;
    }

    public void setMainColor(String mMainColor) {
        this.mMainColor = mMainColor;
    }

    public void setMinorColor(String mMinorColor) {
        this.mMinorColor = mMinorColor;
    }

    public void setAlpha(float mAlpha) {
        this.mAlpha = mAlpha;
    }

    /**
     * Overwrites the default of 16 with no range check.
     */
    public void setFontSize(float mFontSize) {
        this.mFontSize = mFontSize;
    }

    public void setStrokeSize(float mStrokeSize) {
        this.mStrokeSize = mStrokeSize;
    }

    public void setShadowOff(float mShadowOff) {
        this.mShadowOff = mShadowOff;
    }

    public void setKerning(float mKerning) {
        this.mKerning = mKerning;
    }

    public void setLeading(float mLeading) {
        this.mLeading = mLeading;
    }

}
