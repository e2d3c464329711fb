package com.cydelor.storyart.editor.view.stick.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * An image sticker. It holds one bitmap per layer index and draws them over each other, the
 * first giving the size; a corner radius rounds the drawn rect.
 */
public class BitmapContent extends StickContent {
    /**
     * Slot 0 gives the size; the other slots are layers drawn over it.
     */
    private Bitmap[] bitmaps = new Bitmap[1];

    public BitmapContent(Context context, Bitmap bitmap) {
        super(context);
        bitmaps[0] = bitmap;
    }

    @Override
    public int getWidth() {
        // An empty first slot gives size 0, even when later slots hold bitmaps.
        return bitmaps[0] == null ? 0 : bitmaps[0].getWidth();
    }

    @Override
    public int getHeight() {
        return bitmaps[0] == null ? 0 : bitmaps[0].getHeight();
    }

    @Override
    public void setBitmap(Bitmap bitmap, int index) {
        // Grows the array to index + 1 and keeps the layers already set. For example, index 2 on a
        // one-slot array gives three slots, and slot 1 stays null.
        if (index >= bitmaps.length) {
            Bitmap[] grown = new Bitmap[index + 1];
            System.arraycopy(bitmaps, 0, grown, 0, bitmaps.length);
            bitmaps = grown;
        }
        bitmaps[index] = bitmap;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // The clip lives inside draw's save and restore, so it ends with this content.
        if (cornerRadius > 0) {
            Path path = new Path();
            path.addRoundRect(new RectF(getContentRect()), cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.clipPath(path);
        }
        // Null and recycled slots are skipped, so a gap left by setBitmap draws nothing.
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, null, getContentRect(), paint);
            }
        }
    }

    @Override
    public StickContent copy() {
        BitmapContent copy = new BitmapContent(context, null);
        // Only the array is cloned, so the copy shares the same Bitmap objects.
        copy.bitmaps = bitmaps.clone();
        copyTo(copy);
        return copy;
    }
}
