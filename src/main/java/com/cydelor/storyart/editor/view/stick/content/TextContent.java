package com.cydelor.storyart.editor.view.stick.content;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.cydelor.common.utils.ThreadUtils;

/**
 * A text sticker laid out with a StaticLayout; its size is the layout's, plus a margin for the
 * shadow.
 */
public class TextContent extends StickContent {
    private final TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private String text;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private float lineSpacing = 1f;
    private StaticLayout layout;

    public TextContent(Context context, String text) {
        super(context);
        this.text = text == null ? "" : text;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(ThreadUtils.dp2px(context, 32));
        relayout();
    }

    private void relayout() {
        int width = 0;
        // The -1 limit keeps trailing empty lines, so "a\n" counts as two lines. The width is that
        // of the widest line.
        for (String line : text.split("\n", -1)) {
            width = Math.max(width, (int) Math.ceil(textPaint.measureText(line)));
        }
        // Laid out at the widest line's width, so only \n breaks lines. The minimum of 1 covers
        // empty text, which measures 0.
        layout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, Math.max(width, 1))
                .setAlignment(alignment)
                .setLineSpacing(0, lineSpacing)
                .setIncludePad(false)
                .build();
    }

    private int margin() {
        // Room for the shadow on every side. For example, radius 4.5 gives 5 per side and adds 10
        // to each dimension.
        return (int) Math.ceil(shadowRadius);
    }

    @Override
    public int getWidth() {
        return layout.getWidth() + 2 * margin();
    }

    @Override
    public int getHeight() {
        return layout.getHeight() + 2 * margin();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // The layout draws with textPaint, so alpha and the colour filter set on paint are copied
        // across here.
        textPaint.setAlpha(paint.getAlpha());
        textPaint.setColorFilter(paint.getColorFilter());
        if (shadowRadius > 0) {
            // The blur is half the radius, which keeps it inside the margin; the colour is
            // half-transparent black.
            textPaint.setShadowLayer(shadowRadius / 2, 0, 0, 0x80000000);
        } else {
            textPaint.clearShadowLayer();
        }
        // Shifts past the margin so the shadow on the left and top stays inside the content rect.
        canvas.translate(margin(), margin());
        layout.draw(canvas);
    }

    @Override
    public CharSequence getText() {
        return text;
    }

    @Override
    public void setText(String text) {
        this.text = text == null ? "" : text;
        relayout();
    }

    @Override
    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        relayout();
    }

    @Override
    public Layout.Alignment getAlignment() {
        return alignment;
    }

    @Override
    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
        relayout();
    }

    /** Typeface style: Typeface.NORMAL, BOLD, ITALIC or BOLD_ITALIC. */
    @Override
    public void setTextStyle(int style) {
        // Keeps the current family and changes only the style.
        textPaint.setTypeface(Typeface.create(textPaint.getTypeface(), style));
        relayout();
    }

    @Override
    public void setLineSpacing(float spacing) {
        lineSpacing = spacing;
        relayout();
    }

    @Override
    public int getLineCount() {
        return layout.getLineCount();
    }

    @Override
    public int getMaxLength() {
        // The current text length in chars.
        return text.length();
    }

    @Override
    public StickContent copy() {
        // The constructor lays out with default paint settings, so after copying paint and spacing
        // the layout is rebuilt.
        TextContent copy = new TextContent(context, text);
        copy.textPaint.set(textPaint);
        copy.alignment = alignment;
        copy.lineSpacing = lineSpacing;
        copyTo(copy);
        copy.relayout();
        return copy;
    }
}
