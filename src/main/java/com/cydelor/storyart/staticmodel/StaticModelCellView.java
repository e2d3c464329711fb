package com.cydelor.storyart.staticmodel;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.cydelor.storyart.bean.StaticElement;
import com.cydelor.storyart.bean.StaticElementType;

/**
 * One template element on the canvas: a text (TextDisplayView) or a picture (StaticImageView). A
 * tap asks the listener to edit the text or to replace the picture.
 */
public class StaticModelCellView extends FrameLayout {

    public interface OnModelEventListener {
        void onAddMedia(StaticElement element);

        void onElementChanged(StaticElement element);

        void onTextEdit(StaticElement element, TextDisplayView textDisplayView);

        void onEdit(StaticElement element);

        void onEditStateChanged(boolean editing);
    }

    private final StaticElement element;
    private StaticImageView imageView;
    private TextDisplayView textDisplayView;
    private float ratio = 1f;

    public StaticModelCellView(Context context, final StaticElement element, final OnModelEventListener listener) {
        super(context);
        this.element = element;
        // Only TEXT gets a text view. Every other element type is treated as a picture.
        if (element.getType() == StaticElementType.TEXT) {
            textDisplayView = new TextDisplayView(context);
            addView(textDisplayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            imageView = new StaticImageView(context);
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, taps do nothing.
                if (listener == null) {
                    return;
                }
                // A tap on a text cell edits the text. Any other cell asks for a new picture.
                if (textDisplayView != null) {
                    listener.onTextEdit(element, textDisplayView);
                } else {
                    listener.onAddMedia(element);
                }
            }
        });
        // Draws at once with ratio 1. setRatio redraws at the canvas scale once the cell is laid
        // out.
        update();
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        // Re-applies the element with the new ratio. For a picture cell this reloads the bitmap
        // from disk.
        update();
    }

    /** Shows the element's current state again, after an edit or a new picture. */
    public void update() {
        if (textDisplayView != null) {
            textDisplayView.apply(element, ratio);
        } else {
            imageView.load(element);
        }
    }

    public StaticElement getElement() {
        return element;
    }

    public TextDisplayView getTextDisplayView() {
        return textDisplayView;
    }

    public void release() {
        // Text cells hold no bitmap to free.
        if (imageView != null) {
            imageView.release();
        }
    }
}
