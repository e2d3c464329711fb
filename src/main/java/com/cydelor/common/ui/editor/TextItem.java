/*
 * Draws a centred block of text, possibly several lines, as a StaticLayout on an editor item. Its
 * size comes from the paint: width is the widest line, and height is the line count times the font
 * line height, each multiplied by lineSpacing. Setting the display rect grows the text size to
 * fill 60% of the rect width, unless setTextSize has locked the size. Each change of size, text or
 * typeface shifts the matrix by half the size change, so the block stays centred where it was.
 */
package com.cydelor.common.ui.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

public class TextItem extends EditorItem {
    /**
     * Set once setTextSize receives a positive size; after that, fitTextToRect leaves the size
     * alone.
     */
    protected boolean sizeLocked;
    private CharSequence text = "";

    protected TextPaint paint = null;

    /**
     * Multiplier on both the measured width and the height; draw splits the extra height into
     * equal top and bottom margins.
     */
    protected float lineSpacing = 1.2f;
    /**
     * copy carries this over and resetLayout clears it.
     */
    protected boolean needsFit = false;

    public TextItem(Context context, String text) {
        super(context);
        this.text = text;
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#ffffff"));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setDither(true);
    }

    /**
     * For example, a widest line of 100 px gives int(1.2 * 100) = 120.
     */
    public int getLayoutWidth(Paint paint) {
        return (int) (lineSpacing * measureTextWidth(paint));
    }

    protected TextPaint getPaint() {
        return paint;
    }

    public CharSequence getText() {
        return text;
    }

    /**
     * Splits on line breaks and keeps the widest line, truncating each measurement to int; null or
     * empty text gives 0.
     */
    public int measureTextWidth(Paint paint) {
        int re = 0;
        if (TextUtils.isEmpty(text)) {
            return re;
        }
        String[] ss = text.toString().split("\\n");

        for (String item : ss) {
            int m = (int) paint.measureText(item);
            if (m > re) {
                re = m;
            }
        }
        return re;
    }

    /**
     * Starts at one eighteenth of the rect width and adds 4 px per step until the layout width
     * reaches the target. For example, a rect 360 wide gives a start size of 20 and a target of
     * 216. Each step re-centres through applyTextSize.
     */
    protected void fitTextToRect(RectF rect) {
        if (TextUtils.isEmpty(text) || sizeLocked) {
            return;
        }
        float rectWidth = rect.width();
        if (rectWidth == 0) {
            return;
        }
        float targetWidth = rectWidth * 0.6f;

        float textSize = rectWidth / 18f;
        applyTextSize(textSize);
        // Text made only of line breaks has no lines to measure, so its width never grows.
        if (text.toString().split("\\n").length == 0) {
            return;
        }

        // Grow the text until it fills 60% of the rect width
        while (getWidth() < targetWidth) {
            applyTextSize(paint.getTextSize() + 4);
        }
    }

    /**
     * Measures the item before and after the change and shifts by half the difference, so the
     * centre stays fixed. For example, a width going from 120 to 160 shifts x by -20.
     */
    protected void applyTextSize(float textSize) {
        float w = getWidth();
        float h = getHeight();

        paint.setTextSize(textSize);

        float w2 = getWidth();
        float h2 = getHeight();

        translateMatrix((w - w2) / 2, (h - h2) / 2);
    }

    /**
     * Re-runs setDisplayRect on the current rect, which may refit the size and rebuilds the
     * content rect. It then centres the block relative to the size it had before the change.
     */
    protected void resetLayout(String text, float oldWidth, float oldHeight) {
        setDisplayRect(getDisplayRect());
        float w = getWidth();
        float h = getHeight();
        translateMatrix((oldWidth - w) / 2, (oldHeight - h) / 2);
        needsFit = false;
    }

    @Override
    public int getWidth() {
        return getLayoutWidth(getPaint());
    }

    @Override
    public int getHeight() {
        return (int) (lineSpacing * getContentHeight());
    }

    @Override
    public int getContentWidth() {
        return measureTextWidth(getPaint());
    }

    @Override
    public int getContentHeight() {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }

        // descent minus ascent is one line's height, since ascent is negative. For example, 3
        // lines with ascent -30 and descent 8 give 114, and getHeight gives int(136.8) = 136.
        return text.toString().split("\\n").length * (getPaint().getFontMetricsInt().descent - getPaint().getFontMetricsInt().ascent);
    }

    protected void drawContent(Canvas canvas) {

    }

    @Override
    public void draw(Canvas canvas) {
        // The clip is set before concat, so it applies in view coordinates and the transform does
        // not move it.
        canvas.save();
        RectF rect = getDisplayRect();
        if (rect != null) {
            canvas.clipRect(rect);
        }
        canvas.concat(getMatrix());
        drawContent(canvas);
        StaticLayout layout = new StaticLayout(
                text,
                paint,
                getWidth(),
                Layout.Alignment.ALIGN_CENTER,
                1,
                0,
                false
        );
        float height = getHeight();
        // For example, a height of 120 with lineSpacing 1.2 leaves 100 for the text and a margin
        // of 10 above it.
        float marginHeight = (height - height / lineSpacing) / 2;

        canvas.translate(0, marginHeight);
        layout.draw(canvas);

        if (rect != null) {
            canvas.translate(-rect.width() / 2, -rect.height() / 2 + marginHeight);
        }

        canvas.restore();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override
    public TextItem copy() {
        // Only the text size, colour and typeface are copied onto the paint; every other paint
        // setting comes from the constructor defaults.
        TextItem item = new TextItem(getContext(), text.toString());
        item.paint.setTextSize(paint.getTextSize());
        item.paint.setColor(paint.getColor());
        item.paint.setTypeface(paint.getTypeface());
        item.sizeLocked = sizeLocked;
        item.needsFit = needsFit;
        copyStateTo(this, item);
        return item;
    }

    @Override
    public void flip(boolean flipX, boolean flipY) {
    }

    @Override
    public void setColor2(int color) {

        paint.setColor(color);
    }

    @Override
    public void setDisplayRect(RectF display) {
        // The fit runs first, so that the base class builds the content rect and pivot from the
        // new text size.
        fitTextToRect(display);
        super.setDisplayRect(display);
    }

    @Override
    public void setText(String text) {
        float w = getWidth();
        float h = getHeight();

        this.text = text;

        resetLayout(text, w, h);
    }

    @Override
    public void setTextSize(float textSize) {
        // A zero or negative size is ignored and does not lock the size.
        if (textSize > 0) {
            applyTextSize(textSize);
            sizeLocked = true;
        }
    }

    @Override
    public void setTypeface(Typeface typeface) {
        // Re-running setDisplayRect rebuilds the content rect for the new glyph widths; the shift
        // afterwards keeps the centre fixed.
        float w = getWidth();
        float h = getHeight();

        paint.setTypeface(typeface);

        setDisplayRect(getDisplayRect());

        float w2 = getWidth();
        float h2 = getHeight();

        translateMatrix((w - w2) / 2, (h - h2) / 2);
    }
}
