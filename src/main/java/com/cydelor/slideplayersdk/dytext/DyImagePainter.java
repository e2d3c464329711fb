/*
 * Builds the single drawable quad for a logo (image) layer of a combo. Its bounds are assigned by
 * the combo layout before process runs. process accepts only views of type "image", then calls
 * initPaints (a no-op here) and layoutGlyphs. layoutGlyphs decodes the bitmap from the layer's
 * image path, centres the frame across the combo's cross axis, and stores one DyObject in objects.
 */
package com.cydelor.slideplayersdk.dytext;

import android.graphics.Bitmap;
import android.util.Log;

import com.cydelor.slideplayersdk.ResProvider;

/**
 * 一个 view 只包含有一个 Logo 的绘制坐标信息。
 * 这里计算出当前 logo DyObject信息，然后得到我们最终的渲染而定点，UV 等标记信息。
 */
class DyImagePainter extends DyTextPainter {
    DyImagePainter(DyView view, DyCombo combo) {
        super(view, combo);
    }

    @Override
    protected void layoutGlyphs() {
        // Starts from the frame the combo layout assigned; bounds must already be set, as
        // getDyObjects does, before process is called.
        float x = this.bounds.left;
        float y = this.bounds.top;
        float width = this.bounds.width();
        float height = this.bounds.height();

        // An empty path, or a bitmap that fails to decode, returns before objects is assigned, so
        // no quad is built for this layer.
        if (this.view.mTextParam.mImgPath.isEmpty()) return;

        Bitmap bmp = ResProvider.decodeBitmap(view.mTextParam.mImgPath);
        if (bmp == null) return;
        // 下面只绘制默认情况的 logo, 也就是普遍的情况。
        // 从左向右依次是 text，logo，text，logo，直到使用光所有的 text

        // combo 中，如果纵向排列，则 logo 水平居中
        if (this.combo.direct == DyCombo.DISPLAY_DIRECTION_VERTICAL) {
            // Vertical stacking keeps the layout's y and centres across the full box width, e.g.
            // boxSizeW 300 and width 40 give x = 130.
            x = (this.combo.boxSizeW - width) / 2.0f;
        }

        // combo 中，如果横向排列，则 logo 纵向居中
        if (this.combo.direct == DyCombo.DISPLAY_DIRECTION_HORIZONTAL) {
            // Horizontal stacking keeps the layout's x and centres vertically, e.g. boxSizeH 100
            // and height 40 give y = 30.
            y = (this.combo.boxSizeH - height) / 2.0f;
        }

        // 创建一个 DyObject, Logo 只有一个，也就是绘制一个 TextureQuad 即可。
        this.objects = new DyObject[1];

        // 构造显示坐标信息
        DyObject dyObject = new DyObject();
        dyObject.mbUseBG = false;

        dyObject.mViewId = this.view.mIndex;
        dyObject.mRectLine.set(x, y, x + width, y + height);      // 渲染的区域，对于 text 来讲
        dyObject.mRectLineExt.set(x, y, x + width, y + height); // rc_line_ext 是为了去除字母之间的空格加入的额外区域，设置为跟 rc_line 一样就行。

        // 必要的参数，不要被误解，哪里都是共用的，替代一下直接用 0 吧
        dyObject.mLineCount = 1;
        dyObject.mIdxObject = 0;
        dyObject.mIdxWord = 0;
        dyObject.mIdxLine = 0;
        dyObject.mCountAoL = 0; // 0 表示没有特殊的 aolt 处理形式，说明是正常的绘制。
        dyObject.mIdxAoLMid = 0.5f;// 我知道这个有点烦，但不要乱使用。
        dyObject.mIdxAoL = 0;
        dyObject.mIdxAoT = 0;
        dyObject.mIdxWoT = 0;
        dyObject.mObjectBmp = bmp;
        // 坐标系统的构造有些特殊，请按照这个公式组装。
        dyObject.mPosX = x + width * 0.5f;
        // Position is the frame centre and pairs with the 0.5 anchors below, e.g. a frame from x
        // 130 to 170 gives mPosX 150.
        dyObject.mPosY = y + height * 0.5f;
        dyObject.mAnchorY = 0.5f; // 垂直居中绘制
        dyObject.mAnchorX = 0.5f; // 水平居中绘制

        // text 大小的整形版本。
        dyObject.mBoxW = (int) (width);
        dyObject.mBoxH = (int) (height);

        // Ratio of bitmap pixels to frame width, e.g. an 80 px bitmap in a 40-wide frame gives
        // 2.0.
        dyObject.mTextExtScale = bmp.getWidth() / width;

        dyObject.mBaseKerning = 0.0f;

        // 最后结果储存在自己的 objects 中。
        this.objects[0] = dyObject;
    }

    @Override
    protected void initPaints() {
        return;
    }

    @Override
    void process() {
        if (!this.view.mType.equals("image")) {
            return;
        }
        // initPaints runs before layoutGlyphs; this subclass overrides it to do nothing.
        this.initPaints();
        this.layoutGlyphs();
        Log.e(TAG, "process: ---");
    }

    private static final String TAG = "DyLogoPainter";
}
