package com.cydelor.slideplayersdk.dytext;

/**
 * One view of a dynamic text combo: its index, the view it refers to, scale, type and text params.
 */
public class DyView {
    public int mIndex;
    public int mRef;
    public float mScale;
    public String mType;
    public DyTextParam mTextParam;
}
