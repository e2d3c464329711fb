package com.cydelor.slideplayersdk.dytext;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * One drawn quad of a dynamic text: a letter or a line background, with its bitmap, position and
 * its indices within the object, word, line and text.
 */
public class DyObject {
    public float mPosX, mPosY, mAnchorX, mAnchorY, mBaseKerning, mTextExtScale, mIdxAoLMid;
    public int mBoxW, mBoxH, mViewId, mLineCount, mIdxObject, mIdxWord, mIdxLine, mCountAoL, mIdxAoL, mIdxAoT, mIdxWoT;
    public boolean mbUseBG;
    public Bitmap mObjectBmp;
    /**
     * These rects are final, so callers set them in place rather than replace them.
     */
    public final RectF mRectLine = new RectF();
    public final RectF mRectLineExt = new RectF();
}
