package com.cydelor.slideplayersdk.dytext;

import android.graphics.RectF;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 动态文字的 combo 信息
 */
final class DyCombo {
    // 显示方向
    static final int DISPLAY_DIRECTION_HORIZONTAL = 0;
    static final int DISPLAY_DIRECTION_VERTICAL = 1;

    // logo 和文字的间距占文字高度的比例
    static final float LOGO_TEXT_GAP_RATIO = 0.3f;

    /**
     * Only the first dyViewSize entries of dyViews are laid out, so it must not exceed
     * dyViews.length.
     */
    int dyViewSize; // dyView 中当前投放动态贴纸数量
    int canvasSizeW; // 画布宽高
    int canvasSizeH;
    // 当前 combo 中动态贴纸显示方向，0：水平方向，1：垂直方向
    int direct;
    // 单个动态文字Box大小。上下或者固定框高宽
    float boxSizeW;
    float boxSizeH;

    DyView[] dyViews = new DyView[0];

    /**
     * 计算出当前 combo 下所有 layer 的绘制区域
     *
     * @param combo    combo 数据
     * @param painters 当前 combo 中的 Dynamic Text
     * @return 返回一个Map：Key：索引，Value：此贴纸在Canvas中的框
     */
    static Map<Integer, RectF> calcLayerFrameCombo(DyCombo combo, LinkedHashMap<Integer,
            DyTextPainter> painters) {
        // painters is keyed by mIndex, but logos look up their painter by mRef.
        Map<Integer, RectF> frameMap = new HashMap<>();
        Map<Integer, RectF> canvasMap = new HashMap<>();

        float avWidth = combo.boxSizeW; // 总区域减去 logo 后，用于文字显示部分的框度， logo 占据的框度
        float avHeight = combo.boxSizeH; // 同上
        float logoW = 0.0f;
        int cntText = 0; // text 总数

        // 先计算 Logo 大小。并从总的宽高上面减去 Logo 的占用部分
        for (int i = 0; i < combo.dyViewSize; i++) {
            DyView view = combo.dyViews[i];

            if (view.mType.equals("image")) {
                DyTextPainter painter = painters.get(view.mRef);

                // 对于每一个 logo 来讲， draw rect 取决于 text height，然后根据 logo param scale 放大
                float height = painter.fontHeight;
                // The gap is 0.3 of the font height, for example 40 gives 12. With several logos,
                // the last one's gap applies to all of them.
                logoW = height * LOGO_TEXT_GAP_RATIO;

                // Adding 0.5 before ceil rounds up generously, for example 40 × 1.2 = 48 plus 0.5
                // gives 48.5, which becomes 49.
                double dblLogoSize = height * view.mScale + 0.5;
                float rawLogoSize = (float) Math.ceil(dblLogoSize);
                /**
                 * 主要调用rectf.width()和height()
                 * 由之前的left、top，right、bottom作差得到
                 */
                RectF frame = new RectF(0.0f, 0.0f, rawLogoSize, rawLogoSize);

                // 存入 logo, 保存原始 logo 的大小，因为后面输出 logo 的绘制框会根据 gap 来调整
                canvasMap.put(view.mIndex, frame);

                if (combo.direct == DISPLAY_DIRECTION_HORIZONTAL) {
                    // 如果在水平方向走，那么text width需要减去logo占据的部分
                    avWidth = avWidth - rawLogoSize - logoW;
                } else if (combo.direct == DISPLAY_DIRECTION_VERTICAL) {
                    // 如果再垂直方向走，那么 text height 需要自己占据的部分
                    avHeight = avHeight - rawLogoSize - logoW;
                }
            } else if (view.mType.equals("text")) {
                ++cntText;
            }
        }

        if (combo.direct == DISPLAY_DIRECTION_HORIZONTAL) {
            // For example, a box of 500 minus a logo of 49 and its gap of 12 leaves 439. With 2
            // texts that is (439 − 12) / 2 = 213.5, ceiled to 214. cntText must be at least 1,
            // since 0 makes the float division Infinity or NaN.
            avWidth = (float) Math.ceil((avWidth - logoW * (cntText - 1)) / cntText);
        } else if (combo.direct == DISPLAY_DIRECTION_VERTICAL) {
            avHeight = (float) Math.ceil((avHeight - logoW * (cntText - 1)) / cntText);
        }

        // 先更新每一个 text 的 draw region
        for (int i = 0; i < combo.dyViewSize; i++) {
            DyView view = combo.dyViews[i];

            if (view.mType.equals("text")) {
                // Every text gets the same box. Only the axis of travel is split, and the other
                // axis keeps the full box size.
                RectF frame = new RectF(0, 0, avWidth, avHeight);
                canvasMap.put(view.mIndex, frame);
            }
        }


        /* 渲染开始，计算每个 text layer 的绘制框体，给出的 offset 是真实的输出位置 */
        float layer_offset_w = 0.0f; // 该值根据前一个不同类型的layer不同，可以是 logo 宽度，也可以是 text 的占据的宽度
        float layer_offset_h = 0.0f; // 该值根据前一个不同类型的layer不同，可以是 logo 高度，也可以是 text 的占据的高度

        for (int i = 0; i < combo.dyViewSize; i++) {
            DyView view = combo.dyViews[i];
            RectF frame = new RectF();
            RectF canvas_region = canvasMap.get(view.mIndex);
            // Frames follow dyViews order, and each one is followed by a gap of logoW, including
            // the last.
            frame.set(layer_offset_w, layer_offset_h,
                    layer_offset_w + canvas_region.width(),
                    layer_offset_h + canvas_region.height());
            // 根据当前的方向，获取下一个图层的位置
            if (combo.direct == DISPLAY_DIRECTION_HORIZONTAL) {
                layer_offset_w += (canvas_region.width() + 1.f * logoW);
            } else if (combo.direct == DISPLAY_DIRECTION_VERTICAL) {
                layer_offset_h += (canvas_region.height() + 1.f * logoW);
            }
            frameMap.put(view.mIndex, frame);
        }

        return frameMap;
    }

    /**
     * 生成最终的 objects
     *
     * @param combo 动态文字的 combo 信息
     * @return 动态文字具体的格式（按行、单词、字母）信息
     */
    static DyObject[] getDyObjects(DyCombo combo) {
        // Returns null rather than an empty array.
        if (combo == null || combo.dyViews == null) {
            return null;
        }

        // Insertion order keeps the output in dyViews order. A duplicate mIndex replaces the
        // earlier painter.
        LinkedHashMap<Integer, DyTextPainter> painters = new LinkedHashMap<>();
        for (DyView view : combo.dyViews) {
            DyTextPainter painter;
            if (view.mType.equals("text")) {
                painter = new DyTextPainter(view, combo);
            } else if (view.mType.equals("image")) {
                painter = new DyImagePainter(view, combo);
            } else {
                continue;
            }
            painters.put(view.mIndex, painter);
        }

        // Runs after every painter exists, because logo sizing reads painter.fontHeight.
        Map<Integer, RectF> boundsMap = calcLayerFrameCombo(combo, painters);

        // 将包围盒给进每一个动态文字，并根据包围盒提前布局信息。
        int countObject = 0;
        for (DyTextPainter painter : painters.values()) {
            painter.bounds = boundsMap.get(painter.view.mIndex);
            // bounds must be set before process lays out the glyphs.
            painter.process();
            // post condition: each layer painter keeps glyph layouts in 'objects'
            countObject += painter.getObjects().length;
        }

        // The first pass sized the array and this one copies, so getObjects must return the same
        // length both times.
        DyObject[] objects = new DyObject[countObject];
        int index = 0;
        for (DyTextPainter painter : painters.values()) {
            DyObject[] layerObjects = painter.getObjects();
            for (int j = 0; j < layerObjects.length; ++j) {
                objects[index] = layerObjects[j];
                index++;
            }
        }
        return objects;
    }
}
