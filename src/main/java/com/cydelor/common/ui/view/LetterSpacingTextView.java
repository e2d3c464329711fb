/*
 * Displays text with adjustable gaps between letters. It puts a non-breaking space between each
 * pair of characters and narrows or widens each space with a ScaleXSpan. The view keeps the
 * unspaced text in originalText and rebuilds the spaced text each time the text or the spacing
 * changes. Both values can come from XML attributes.
 */
package com.cydelor.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cydelor.common.ui.R;

public class LetterSpacingTextView extends TextView {
    private float spacing = 0;
    /**
     * The text before the spaces are inserted; this is what applySpacing rebuilds from.
     */
    private CharSequence originalText = null;

    public LetterSpacingTextView(Context context) {
        this(context, null);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    /**
     * For example, "abc" becomes "a", space, "b", space, "c", with the spaces at indices 1 and 3.
     * A null text returns early and leaves the displayed text unchanged.
     */
    private void applySpacing() {
        if (originalText == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < originalText.length(); i++) {
            builder.append(originalText.charAt(i));
            if (i + 1 < originalText.length()) {
                // non-breaking space between characters, scaled below to set the spacing
                builder.append("\u00A0");
            }
        }
        SpannableString finalText = new SpannableString(builder.toString());
        if (builder.toString().length() > 1) {
            for (int i = 1; i < builder.toString().length(); i += 2) {
                // The scale is (spacing + 1) / 10, so a spacing of 0 gives each space one tenth of
                // its width and a spacing of 9 gives full width.
                finalText.setSpan(new ScaleXSpan((spacing + 1) / 10), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setSpannedText(finalText, BufferType.SPANNABLE);
    }

    /**
     * Calls super.setText directly, so the override below does not reset originalText and start
     * another rebuild.
     */
    protected void setSpannedText(SpannableString text, BufferType type) {
        super.setText(text, BufferType.SPANNABLE);
    }

    /**
     * Without attributes, the text and spacing keep their defaults; the styled array is recycled
     * after it is read.
     */
    public void readAttributes(Context context, AttributeSet attributeSet) {
        if (attributeSet == null) {
            return;
        }

        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.LetterSpacingTextView);
        originalText = typedArray.getString(R.styleable.LetterSpacingTextView_letterText);
        setSpacing(typedArray.getFloat(R.styleable.LetterSpacingTextView_textSpacing, 0));
        typedArray.recycle();
    }

    public CharSequence getOriginalText() {
        return originalText;
    }

    public float getSpacing() {
        return spacing;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
        applySpacing();
    }

    /**
     * Keeps the unspaced text and shows only the spaced version through setSpannedText.
     */
    public void setText(CharSequence text, BufferType type) {
        originalText = text;
        applySpacing();
    }
}
