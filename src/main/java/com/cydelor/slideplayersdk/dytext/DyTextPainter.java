/*
 * Turns one text view's parameters into bitmap-backed drawable objects: one per character other
 * than space and newline, plus one solid-colour rectangle per line when a background colour is
 * set. The constructor builds two TextPaints from the view's text parameters and derives the
 * background padding. process() then builds a StaticLayout with the measuring paint and walks its
 * lines. Each glyph is drawn with the double-size outline paint into one shared scratch bitmap,
 * and a square image is cropped from it. Background objects fill the first slots of objects and
 * glyphs follow, ready for getObjects.
 */
package com.cydelor.slideplayersdk.dytext;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;

import com.cydelor.slideplayersdk.ResProvider;

/**
 * This class encapsulates painting logic. Each instance is associated with exactly one text view.
 * It lays out the text and splits it into glyph objects and per-line background objects.
 */
class DyTextPainter
{
    // Layout, paints and other var
    DyView view;
    /**
     * Supplies canvasSizeW, which getBaseFontSize multiplies by the relative font size.
     */
    DyCombo combo;
    /**
     * Measuring paint at base size; buildLayout rescales it and lays out with it, and every glyph
     * position and ink bound comes from it.
     */
    protected TextPaint textPaint;
    /**
     * Built at twice the base size and used only to draw glyphs into the scratch bitmap, matching
     * the 2x translate in layoutGlyphs.
     */
    protected TextPaint outlinePaint;
    // Bitmap backing the text shader, recycled in initPaints
    protected Bitmap       shaderBitmap;
    /**
     * Stays null until buildLayout runs; layoutGlyphs returns early while it is null.
     */
    protected StaticLayout layout;
    protected int          layoutWidth;
    protected int          layoutHeight;
    /**
     * Pixel padding around each line's background rectangle, computed in initBgOffsets as
     * fractions of fontHeight.
     */
    protected float        bgOffsetLeft;
    protected float        bgOffsetTop;
    protected float        bgOffsetRight;
    protected float        bgOffsetBottom;

    /**
     * Ascent-to-descent height of textPaint, recorded by initBgOffsets before buildLayout rescales
     * the paint.
     */
    float fontHeight = 0;
    RectF bounds     = new RectF();

    /**
     * Background objects, if any, occupy indexes 0 to lineCount-1 and glyph objects follow; the
     * empty initial array keeps getObjects from returning null before process.
     */
    DyObject[] objects = new DyObject[0]; //后续外面要取到使用
    protected DyTextParam textParam;

    /**
     * Overwritten by each createPaint call with the value from getBaseFontSize.
     */
    protected float        baseFontSize   = 21.0f;
    /**
     * When nonzero, createPaint fills the text with this drawable as a repeating shader instead of
     * the main colour.
     */
    protected int          shaderResId   = 0;


    /**
     * Paints are built here, so the text parameters must be complete before construction.
     */
    DyTextPainter(DyView view, DyCombo combo)
    {
        this.view = view;
        this.combo = combo;
        this.textParam = view.mTextParam;
        initPaints();
    }


    /**
     * Ascent is negative, so this is the full extent; for example, ascent -16 and descent 4 give
     * 20.
     */
    protected static float measureFontHeight(TextPaint textPaint)
    {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        return fontMetrics.descent - fontMetrics.ascent;
    }


    /**
     * Keeps "#RRGGBB" as is and prefixes a bare six-character value with '#'; empty, null, 3-digit
     * or 8-digit forms return defaultColor. For example, "ff0000" becomes "#ff0000" and
     * "#80ff0000" yields the default. Hex digits are not checked here.
     */
    static String normalizeColor(String color, String defaultColor)
    {
        if(TextUtils.isEmpty(color))
        {
            return defaultColor;
        }
        if(color.startsWith("#"))
        {
            if(color.length() == 7)  // Color in format: "#XXXXXX" (no Alpha component)
            {
                return color;
            }
        }
        else
        {
            if (color.length() == 6)
            {
                return "#" + color;
            }
        }
        return defaultColor;
    }

    /**
     * Scales the text size to the rounded width of {@link #bounds} and builds the StaticLayout
     * that {@link #layoutGlyphs()} splits into {@link #objects}.
     */
    private void buildLayout()
    {
        // 缩放 textPaint.setTextSize
        float fScale = (int) (bounds.width() + 0.5f) / bounds.width();

        float size = textPaint.getTextSize();

        textPaint.setTextSize(size * fScale);

        // The width is the larger of the widest hard line and the rounded bounds width, so the
        // widest line fits. Leading is passed as the spacing multiplier, with no extra spacing and
        // no font padding.
        layout = new StaticLayout(textParam.getText(),
                                  textPaint,
                                  Math.max(getMaxLineWidth(), (int) (bounds.width() + 0.5f)),
                                  getAlignment(),
                                  textParam.getLeading(),
                                  0f,
                                  false);
        // layoutWidth is the width passed in above; layoutHeight spans all lines. Both are used to
        // place the layout inside bounds.
        layoutWidth = layout.getWidth();
        layoutHeight = layout.getHeight();
    }

    /**
     * Creates one object per visible glyph and, if a background color is set, one background
     * object per line.
     */
    protected void layoutGlyphs()
    {
        if (layout == null) {
            return;
        }

        Matrix mtx = new Matrix();

        float panelX = bounds.left, panelY = bounds.top;
        float panelWidth = bounds.width(), panelHeight = bounds.height();

        // Calculate text layout
        float x = 0, y = 0;
        // Offsets the whole layout inside the panel. For example, a 300x100 panel with 300x40 text
        // and "center" gives y = 30. Because layoutWidth is at least the rounded bounds width, x
        // is at most half a pixel before clamping, so horizontal placement comes mainly from
        // getAlignment. An unrecognised gravity leaves both at 0.
        if(view.mTextParam.mTextGravity.toLowerCase().equals("center"))
        {
            x = (panelWidth - layoutWidth) / 2f;
            y = (panelHeight - layoutHeight) / 2f;
        }
        else if(view.mTextParam.mTextGravity.toLowerCase().equals("left"))
        {
            x = 0;
            y = (panelHeight - layoutHeight) / 2f;
        }
        else if(view.mTextParam.mTextGravity.toLowerCase().equals("right"))
        {
            x = panelWidth - layoutWidth;
            y = (panelHeight - layoutHeight) / 2f;
        }
        else if(view.mTextParam.mTextGravity.toLowerCase().equals("top"))
        {
            x = (panelWidth - layoutWidth) / 2f;
            y = 0;
        }
        else if(view.mTextParam.mTextGravity.toLowerCase().equals("bottom"))
        {
            x = (panelWidth - layoutWidth) / 2f;
            y = panelHeight - layoutHeight;
        }
        // Text larger than the panel is pinned to its top-left corner instead of being shifted
        // outside it.
        if(x<0)
        {
            x=0;
        }
        if(y<0)
        {
            y=0;
        }

        CharSequence fullText = layout.getText();
        int lettersCount = fullText.length();

        // First pass: counts glyph objects (every character except space and newline) and finds
        // the widest one in whole pixels, with a minimum of 1.
        int letterMaxWidth = 1;
        int finalCount = 0;
        for(int i=0; i<lettersCount; i++)
        {
            String letter = String.valueOf(fullText.charAt(i));
            if(letter.equals("\n") || letter.equals(" "))
            {
                continue;
            }
            else
            {
                int letterWidth = (int)(textPaint.measureText(letter) + 0.5f);
                if(letterMaxWidth < letterWidth)
                {
                    letterMaxWidth = letterWidth;
                }
                finalCount++;
            }
        }

        // If background exists, count includes each line plus
        // the main count, otherwise simply set main count
        int lineCount = layout.getLineCount();
        int lineCountTemp = lineCount;
        // An empty or null background colour gives no background slots, so glyphs start at index
        // 0.
        if(TextUtils.isEmpty(textParam.getBgColor()) || textParam.getBgColor().equalsIgnoreCase(""))
        {
            lineCountTemp = 0;
        }

        // For example, "Hi yo" on one line with a background gives 4 glyphs + 1 = 5 slots: the
        // background at 0 and glyphs at 1 to 4.
        objects = new DyObject[finalCount + lineCountTemp];
        // Storage variables for objects

        RectF tmpRect = new RectF();

        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();

        final float scaleNum = 1.7f;

        // The crop side is twice the larger of the scaled widest glyph and the scaled first-line
        // baseline plus bottom. For example, with a width of 20 and 30 that is max(34, 51) * 2 =
        // 102.
        int imageSize = (int)(Math.max((int) (letterMaxWidth * scaleNum + 0.5f), (int)((layout.getLineBaseline(0) + fontMetrics.bottom) * scaleNum + 0.5f)) * 2f);

        // The scratch bitmap is always at least imageSize on each side, so the crop at (0,0) stays
        // inside it.
        int wUseless = (int)(layoutWidth * scaleNum * 2 + imageSize + .5f);
        int hUseless = (int)(layoutHeight * scaleNum * 2 + imageSize + .5f);
        Bitmap bitmap = Bitmap.createBitmap(wUseless, hUseless, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);

        // 单词序号：空格和换行都算分隔
        int iWordIndex = 0;
        // 字形对象序号
        int iObjectIndex = 0;
        // 整个文本中的字符序号（字和空格）
        int iTextLetterIndex = 0;
        // 分隔符（空格、换行）计数
        int iDelCount = 0;
        // Index of the first character, on or after the line's centre, that pairs with
        // iCenterIndex when the midpoint is interpolated.
        int iLetterIndex = 0;
        // 上一行计算出的 iLetterIndex
        int iPrevLetterIndex = 0;
        int iLetterCount = 0;
        // 单个句子（不含换行符）左边部分的像素宽度
        float fRangeLeft = 0;
        // 单个句子（不含换行符）右边部分的像素宽度
        float fRangeRight = 0;
        // 将单个句子平均分成左右两半，中间那个点在句子里的字符index
        int iCenterIndex = 0;

        // Calculate lines
        String lineTmp;
        Rect rect = null;
        float fCenterOffsetTemp = 0;
        float fTempLeft = 0, fTempRight = 0;
        for(int line = 0; line < lineCount; line++)
        {
            //每行预留一个空格作为“整个句子”的识别位
            if(line > 0)
            {
                // Starting a new line advances the word index, so words on different lines never
                // share an index, even without a space between them.
                iWordIndex++;
            }
            // 排版方式导致句子本身的像素位置偏移量
            float x2Temp = layout.getLineLeft(line);
            rect = new Rect();
            // Returns the baseline of the line and fills rect with the line bounds
            int baseLine = layout.getLineBounds(line, rect);
            int start = layout.getLineStart(line);
            int end = layout.getLineEnd(line);
            // realString包括字和空格字符
            String realString = fullText.subSequence(start, end).toString();

            // Line rectangle in panel coordinates: the measured width of the line text
            // horizontally, and font top to font bottom around the baseline vertically.
            tmpRect.left = x2Temp + panelX + x;
            tmpRect.right = tmpRect.left + textPaint.measureText(realString);
            tmpRect.top = fontMetrics.top + baseLine + panelY + y;
            tmpRect.bottom = baseLine + panelY + y + fontMetrics.bottom;

            // 这个是当前单个句子中央的像素位置，不考虑排版
            // 计算排版后这个位置是落在哪个字符间
            fCenterOffsetTemp = x2Temp + (tmpRect.right - tmpRect.left) * 0.5f;
            iLetterCount = realString.length();
            int i = 0;
            // Scans each character's span [fTempLeft, fTempRight] against the centre. For "abcde"
            // at 20 px each from x 0, the centre is 50. Spans [0,20] and [20,40] end before it, so
            // iCenterIndex becomes 2. Span [40,60] straddles it, giving fRangeLeft 10, fRangeRight
            // 10 and iLetterIndex 3. A span starting at or after the centre stops the scan with
            // iLetterIndex at that character.
            for (; i < iLetterCount; i++) {
                // index取的是当前字符右边的那个index
                lineTmp = realString.substring(i, i + 1);
                iLetterIndex = i + 1;
                String target = realString.substring(0, iLetterIndex);
                float targetWidth = textPaint.measureText(target);
                fTempLeft = targetWidth - textPaint.measureText(lineTmp) + x2Temp;
                fTempRight = targetWidth + x2Temp;
                if (fTempLeft < fCenterOffsetTemp && fTempRight > fCenterOffsetTemp) {
                    fRangeLeft = fCenterOffsetTemp - fTempLeft;
                    fRangeRight = fTempRight - fCenterOffsetTemp;
                    iCenterIndex = i;
                    break;
                }
                if (fTempRight <= fCenterOffsetTemp) {
                    fRangeLeft = fCenterOffsetTemp - fTempRight;
                    iCenterIndex = iLetterIndex;
                }
                if (fTempLeft >= fCenterOffsetTemp) {
                    fRangeRight = fTempLeft - fCenterOffsetTemp;
                    iLetterIndex = i;
                    break;
                }
            }
            if (i >= iLetterCount) {
                // No break: keep the index computed for the previous line
                iLetterIndex = iPrevLetterIndex;
            }

            float fPercentMidIndex = 0;
            // Weights the two indexes by their distances to the centre; the example above gives
            // 2*0.5 + 3*0.5 = 2.5. Zero total distance falls back to a plain average.
            if ((fRangeLeft + fRangeRight) > 0f) {
                fPercentMidIndex = iCenterIndex * (fRangeRight / (fRangeLeft + fRangeRight)) + iLetterIndex * (fRangeLeft / (fRangeLeft + fRangeRight));
            } else {
                fPercentMidIndex = (iCenterIndex + iLetterIndex) / 2.0f;
            }

            // Calculate letters
            int mLetterLinePositionTemp = 0, iXLeftDel = 0, iXRightDel = 0;
            // 当前行中的字符序号（字和空格）
            int iLineLetterIndex = 0;
            // Second pass over the line; only characters other than space and newline become
            // objects.
            while(mLetterLinePositionTemp < realString.length())
            {
                // Letter object
                DyObject letter = new DyObject();
                // Store current letter

                lineTmp = realString.substring(mLetterLinePositionTemp, mLetterLinePositionTemp + 1);
                String target = realString.substring(0, mLetterLinePositionTemp + 1);

                // A space creates no object but splits words and still counts toward the line and
                // text character indexes.
                if(lineTmp.equals(" "))
                {
                    // Letter position
                    mLetterLinePositionTemp += 1;
                    // One more word
                    iWordIndex += 1;
                    // One more delimiter
                    iDelCount += 1;
                    // One more letter on line
                    iLineLetterIndex += 1;
                    // One more letter in text
                    iTextLetterIndex += 1;
                }
                else if(lineTmp.equals("\n"))
                {
                    // Letter position
                    mLetterLinePositionTemp += 1;
                    // One more delimiter
                    iDelCount += 1;
                    // A newline ends the line without advancing iLineLetterIndex or
                    // iTextLetterIndex, unlike a space.
                    break;
                }
                else
                {
                    // Glyph metadata: the line rectangle, indexes within object, word, line and
                    // text, and the interpolated line midpoint.
                    letter.mViewId = view.mIndex;
                    letter.mRectLine.set(tmpRect);
                    letter.mLineCount = lineCount;
                    letter.mIdxObject = iObjectIndex;
                    letter.mIdxWord = iWordIndex;
                    letter.mIdxLine = line;
                    letter.mCountAoL = realString.length();
                    letter.mIdxAoLMid = fPercentMidIndex;
                    letter.mIdxAoL = iLineLetterIndex;
                    letter.mIdxAoT = iTextLetterIndex;
                    letter.mIdxWoT = iDelCount;

                    canvas.save();

                    // Margin added on both axes, so ink to the left of or above the glyph origin
                    // still lands inside the crop.
                    float offset = 0.20588236f * imageSize;

                    // The scratch bitmap is shared, so clearing it keeps the previous glyph out of
                    // this crop.
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                    final float scale = 2f;
                    float targetWidth = textPaint.measureText(target);
                    float letterWidth = textPaint.measureText(lineTmp);
                    // Кроп
                    float iCharNewX = x2Temp + (targetWidth - letterWidth);
                    // The translate cancels the doubled character x and line top, so the glyph
                    // lands near the origin at double size. For example, with charX 30, lineTop
                    // 40, baseline 55 and offset 21, the draw point (81,131) maps to (21,51).
                    mtx.setTranslate(-(iCharNewX * scale), -(layout.getLineTop(line) * scale));
                    canvas.concat(mtx);

                    // Draw letter to bitmap
                    canvas.drawText(lineTmp, 0, 1, iCharNewX * scale + offset, baseLine * scale + offset, outlinePaint);

                    // Letter rect
                    Rect rect2 = new Rect();
                    // Ink bounds at textPaint size; they measure how far the glyph overhangs its
                    // advance box.
                    textPaint.getTextBounds(lineTmp, 0, lineTmp.length(), rect2);

                    // The crop becomes the glyph's image. It is taken after drawing and before the
                    // next clear.
                    letter.mObjectBmp = Bitmap.createBitmap(bitmap, 0, 0, imageSize, imageSize);

                    canvas.restore();

                    // Calculate positions and set offsets
                    float offsetTemp = 0.29411763f * imageSize;
                    letter.mBaseKerning = textPaint.getTextSize();
                    letter.mTextExtScale = 2f;
                    letter.mPosX = iCharNewX + offsetTemp*0.5f + panelX + x;
                    letter.mPosY = layout.getLineTop(line) + offsetTemp*0.5f + panelY + y;
                    letter.mAnchorX = 0.5f;
                    letter.mAnchorY = 0.5f;
                    // Box

                    letter.mBoxW = this.layoutWidth;
                    letter.mBoxH = this.layoutHeight;

                    // Ink left of the origin widens this glyph's line rectangle; iXLeftDel keeps
                    // the line's most negative overhang for the background.
                    if(rect2.left < 0)
                    {
                        letter.mRectLine.left -= (float)Math.abs(rect2.left);
                        iXLeftDel = Math.min(iXLeftDel, rect2.left);
                    }
                    // Ink past the advance width widens the rectangle on the right; iXRightDel
                    // keeps the line's largest overhang, rounded.
                    if((rect2.right - letterWidth) > 0)
                    {
                        letter.mRectLine.right += (float)Math.abs(rect2.right - letterWidth);
                        double tmpXRight = Math.max(iXRightDel, rect2.right - letterWidth);
                        iXRightDel = (int)(tmpXRight + .5f);
                    }

                    // Glyphs are stored after the background slots, which hold lineCountTemp
                    // entries.
                    objects[iObjectIndex + lineCountTemp] = letter;
                    // Letter position
                    mLetterLinePositionTemp += 1;
                    // One more object
                    iObjectIndex += 1;
                    // One more letter on line
                    iLineLetterIndex += 1;
                    // One more letter in text
                    iTextLetterIndex += 1;
                }
            }
            //每行的背景
            if (lineCountTemp > 0)
            {
                // Background object for this line: a solid bitmap covering the line rectangle plus
                // padding and the widest ink overhang.
                DyObject bgObject = new DyObject();
                bgObject.mbUseBG = true;
                bgObject.mViewId = view.mIndex;
                bgObject.mLineCount = lineCount;
                bgObject.mIdxLine = line;

                bgObject.mRectLine.left = tmpRect.left - bgOffsetLeft;  // 左右上下往外扩的像素
                bgObject.mRectLine.right = tmpRect.right + bgOffsetRight;
                bgObject.mRectLine.top = tmpRect.top - bgOffsetTop;
                bgObject.mRectLine.bottom = tmpRect.bottom + bgOffsetBottom;

                bgObject.mRectLine.left -= Math.abs(iXLeftDel);
                bgObject.mRectLine.right += Math.abs(iXRightDel);
                // The width is clamped to at least 1 pixel; the height is only rounded.
                Bitmap bgBitmap = Bitmap.createBitmap(Math.max(1, (int) (bgObject.mRectLine.width() + 0.5f)), (int) (bgObject.mRectLine.height() + 0.5f), Bitmap.Config.ARGB_8888);
                // A malformed background colour falls back to black.
                bgBitmap.eraseColor(Color.parseColor(normalizeColor(textParam.getBgColor(), "#" + "000000")));
                bgObject.mObjectBmp = bgBitmap;

                bgObject.mBaseKerning = textPaint.getTextSize();
                bgObject.mTextExtScale = 1f;
                // Pixel positions instead of relative ones
                bgObject.mPosX = bgObject.mRectLine.centerX();
                bgObject.mPosY = bgObject.mRectLine.centerY();
                bgObject.mAnchorX = 0.5F;
                bgObject.mAnchorY = 0.5F;
                bgObject.mBoxW = this.layoutWidth;
                bgObject.mBoxH = this.layoutHeight;
                //背景的index 放在数组的最前面，每行一个
                objects[line] = bgObject;
            }
            // Kept so the next line can reuse it when its scan runs to the end without a break.
            iPrevLetterIndex = iLetterIndex;
        }
    }

    /**
     * Returns text elements
     * @return Objects
     */
    DyObject[] getObjects()
    {
        return objects;
    }

    /**
     * "left" maps to ALIGN_NORMAL and "right" to ALIGN_OPPOSITE; any other gravity, including top
     * and bottom, centres each line.
     */
    protected Layout.Alignment getAlignment()
    {
        Layout.Alignment mAlignment;
        String textGravity = textParam.getTextGravity();
        if (textGravity.equalsIgnoreCase("left"))
        {
            mAlignment = Layout.Alignment.ALIGN_NORMAL;
        }
        else if (textGravity.equalsIgnoreCase("right"))
        {
            mAlignment = Layout.Alignment.ALIGN_OPPOSITE;
        }
        else
        {
            mAlignment = Layout.Alignment.ALIGN_CENTER;
        }
        return mAlignment;
    }

    /**
     * Measures each newline-separated segment with the current textPaint and rounds the widest;
     * for example, 99.6 becomes 100, and empty text gives 0.
     */
    protected int getMaxLineWidth()
    {
        String[] arraystring = textParam.getText().split("\n");
        float width = 0;
        for(String string : arraystring)
        {
            float sublineWidth = textPaint.measureText(string);
            if(sublineWidth>width)
            {
                width = sublineWidth;
            }
        }
        // Rounded to the nearest pixel
        return (int) (width + 0.5f);
    }

    /**
     * Creates each paint only if it is absent, so a repeat call keeps the existing paints but
     * recomputes the background offsets.
     */
    protected void initPaints()
    {
        if(textPaint == null) {
            textPaint = createPaint(1.0f);
        }
        if(outlinePaint == null) {
            outlinePaint = createPaint(2.0f);
        }
        initBgOffsets();
        if(shaderBitmap!=null)
        {
            shaderBitmap.recycle();
        }
    }

    /**
     * Margins are fractions of fontHeight. Positive top and bottom values are halved, and zero or
     * negative ones grow by 20%: 0.4 becomes 0.2, and -0.5 becomes -0.6. When the integer part of
     * the leading is at least 2, any top or bottom value above leading-1 is replaced by 0.6 times
     * that limit. For example, top 3 with leading 2 becomes 1.5, is capped to 0.6, and is then
     * multiplied by a font height of 20 to give 12 px.
     */
    protected void initBgOffsets() {
        fontHeight = measureFontHeight(textPaint);
        bgOffsetLeft = textParam.getBgMaginL();
        bgOffsetRight = textParam.getBgMaginR();
        bgOffsetBottom = textParam.getBgMaginB();
        bgOffsetTop = textParam.getBgMaginT();

        if (bgOffsetTop > 0) {
            bgOffsetTop *= 0.5f;
        } else {
            bgOffsetTop += bgOffsetTop * 0.2f;
        }

        if (bgOffsetBottom > 0) {
            bgOffsetBottom *= 0.5f;
        } else {
            bgOffsetBottom += 0.2f * bgOffsetBottom;
        }

        int leading = (int) view.mTextParam.getLeading();
        if (leading -1 > 0) {
            float maxOffsetV = view.mTextParam.getLeading() -1;

            if (bgOffsetTop > maxOffsetV) {
                bgOffsetTop = maxOffsetV * 0.60f;
            }

            if (bgOffsetBottom > maxOffsetV) {
                bgOffsetBottom = maxOffsetV * 0.60f;
            }
        }

        bgOffsetLeft = bgOffsetLeft * fontHeight;
        bgOffsetRight = bgOffsetRight * fontHeight;
        bgOffsetBottom = bgOffsetBottom * fontHeight;
        bgOffsetTop = bgOffsetTop * fontHeight;

        Log.d("DyTextPainter", "initBgOffset: abgLeftOffset=["+ bgOffsetLeft +"]" +
                "abgRightOffset=["+ bgOffsetRight +"]bgaBottomOffset=[" + bgOffsetBottom +
                "]bagTopOffSet=[" + bgOffsetTop + "]");
    }

    /**
     * The size is canvasSizeW times the relative font size times scaleFactor; for example, 720 *
     * 0.05 * 2 = 72. Each call stores its decoded shader bitmap in shaderBitmap, replacing the
     * previous one.
     */
    protected TextPaint createPaint(float scaleFactor)
    {
        baseFontSize = getBaseFontSize();
        float realfontSize = baseFontSize * scaleFactor;
        TextPaint pt = new TextPaint();
        pt.setAntiAlias(true);
        pt.setTextSize(realfontSize);
        Typeface typeface = FontLoader.getTypeface(textParam.getFontType());
        if(typeface != null)
        {
            pt.setTypeface(typeface);
        }
        if(shaderResId != 0)
        {
            shaderBitmap = BitmapFactory.decodeResource(ResProvider.getContext().getResources(), shaderResId);
            if(shaderBitmap != null)
            {
                pt.setShader(new BitmapShader(shaderBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            }
        }
        else
        {
            pt.setColor(Color.parseColor(normalizeColor(textParam.getMainColor(), "#ffffff")));
        }

        if(Build.VERSION.SDK_INT >= 21)
        {
            // Letter spacing is in ems, so a kerning of 1 gives 0.1 em.
            pt.setLetterSpacing(textParam.getKerning() / 10f);
        }
        // Stroke width scales with the text size, so the outline paint's stroke is twice the
        // measuring paint's.
        pt.setStrokeWidth((realfontSize * textParam.getStrokeSize()));
        if(textParam.getShadowOff() > 0f && !TextUtils.isEmpty(textParam.getMinorColor()))
        {
            String color = normalizeColor(textParam.getMinorColor(), "#" + "000000");
            // Drawn only when the offset is positive and a minor colour is set. The tiny radius
            // gives a near-hard edge, and the offset on both axes is shadowOff times the size; for
            // example, 0.05 * 36 = 1.8 px down and right.
            pt.setShadowLayer(1E-6f,
                              textParam.getShadowOff() * pt.getTextSize(),
                              textParam.getShadowOff() * pt.getTextSize(),
                              Color.parseColor(color));
        }
        pt.setTextAlign(Paint.Align.LEFT);
        String mPaintStyle = textParam.getPaintStyle();
        // Any other style leaves the paint's default fill style in place.
        if("fill".equals(mPaintStyle))
        {
            pt.setStyle(Paint.Style.FILL);
        }
        else if("outline_fill".equals(mPaintStyle))
        {
            pt.setStyle(Paint.Style.FILL_AND_STROKE);
        }
        else if("outline".equals(mPaintStyle))
        {
            pt.setStyle(Paint.Style.STROKE);
        }
        return pt;
    }

    protected float getBaseFontSize()
    {
        // For example, a 720 px canvas and a font size of 0.05 give 36.
        return combo.canvasSizeW * textParam.getFontSize();
    }

    /**
     * Main processing, do not call this method directly!
     */
     void process()
    {
         if (!view.mType.equals("text")) {
             return;
         }
        buildLayout();
        layoutGlyphs();
         Log.e("DyTextPainter","process: ---");
    }
}
