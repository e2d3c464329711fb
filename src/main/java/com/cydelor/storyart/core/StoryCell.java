/*
 * StoryCell models one cell of a story layout: it holds an image bitmap or a bound video view, the
 * cell's frame rectangle, and its rotation, flip and zoom state. setFrame builds the base mapping
 * for the frame (rotate, center, scale to cover, then zoom) into mImageMatrix in screen space and
 * mDrawMatrix in frame-local content space. Touch handling (beginDrag, dragBy, onPinch, endDrag)
 * edits those matrices and mVideoMatrix, then updateVideoLayout moves and clips the video view to
 * match. draw paints the image, mask and placeholder border in layers, drawSelection paints the
 * action icons, and handleClick sends icon hits to a CellActions callback. renderCache rescales
 * mDrawMatrix to the canvas size for export, so a frame must be set before most of these calls.
 */
package com.cydelor.storyart.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.cydelor.bzmedia.widget.BZVideoView2;
import com.cydelor.common.utils.ThreadUtils;
import com.cydelor.storyart.util.BitmapUtils;
import com.cydelor.storyart.video.VideoInfo;

import java.io.File;
import java.io.IOException;

public class StoryCell {

    /**
     * Must be set before draw reaches its border step, which compares it with "media" to decide
     * whether an editable cell gets a placeholder border.
     */
    public String mediaType;
    /**
     * In draw, 0 centers the center icon on the frame; any other value centers it on mCenterRect,
     * and only when that rect has positive size.
     */
    public int layoutMode;
    private String text;
    private int index;
    private Uri mediaUri;
    /**
     * The instance initializer below runs before this body, so the null maskXfermode and
     * dashEffect it sets are replaced here with DST_IN and the dash effect.
     */
    public StoryCell(Context context) {
        new Matrix();
        zoom = 1f;
        maskXfermode = new
                PorterDuffXfermode(PorterDuff.Mode.DST_IN);

        new Handler();
        // With no context, the dash length falls back to 16 px.
        int tempSize = null == context ? 16 : ThreadUtils.dp2px(context, 3.1f);
        float measure;
        // Dash and gap lengths are both tempSize, with phase 0.
        dashEffect = new DashPathEffect(new float[]{ measure = tempSize, measure }, 0);
    }

    {
        // Runs before every constructor body: the cell starts in rescale mode, zoom 1, editable,
        // not new, not playing and not dragging, with empty matrices and a 0x0 cache size.
        scaleMode = CELL_MODE_RESCALE;
        // Cap on the cumulative zoom; scaleMatrix refuses a step that would reach it.
        maxScale = 3;
        bitmap = null;
        overlayBitmap = null;
        maskBitmap = null;
        maskScale = 0;
        mFrame = null;
        overlay_rect = null;
        mCenterRect = null;
        mImageBounds = new RectF();

        mImageMatrix = new Matrix();
        mMatrixBase = new Matrix();

        playing = false;

        mFlipMatrix = new Matrix();
        mDrawMatrix = new Matrix();
        mVideoMatrix = new Matrix();

        zoom = 1.0f;
        maskXfermode = null;
        mEditable = Boolean.TRUE;
        mIsNewImage = Boolean.FALSE;

        dashEffect = null;
        videoFrame = null;

        dragMode = NONE;
        cell_point =  new PointF();
        mid = new PointF();
        mOldDistance = 0;
        dragging = false;

        mCanvasWidth = 0;
        mCanvasHeight = 0;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public BZVideoView2 getVideoView() {
        return mVideoView;
    }

    /**
     * Returns a fresh 9-value copy in Matrix.getValues order, so the caller can change it freely;
     * setImageMatrix takes the same layout back.
     */
    public float[] getImageMatrixValues() {
        final float[] values = new float[9];
        mImageMatrix.getValues(values);
        return values;
    }
    public float[] getDrawMatrixValues() {
        final float[] values = new float[9];
        mDrawMatrix.getValues(values);
        return values;
    }
    public float[] getVideoMatrixValues() {
        final float[] values = new float[9];
        mVideoMatrix.getValues(values);
        return values;
    }
    /**
     * Size of the cache bitmap used by renderCache. It must be positive before getRenderedBitmap,
     * and because the cache is built only once, a new size takes effect only after recycleCache.
     */
    public void setCanvasSize(int width, int height) {
        mCanvasWidth = width;
        mCanvasHeight = height;
    }
    /**
     * Sends the matrix to the bound VideoInfo together with the current content size, so the
     * matrix always travels with the space it is expressed in.
     */
    public void setVideoMatrix(float[] values) {
        mVideoMatrix.setValues(values);
        if (null != mVideoInfo) {
            mVideoInfo.setVideoMatrix(mVideoMatrix);
            mVideoInfo.setDynamicViewWidth(contentWidth);
            mVideoInfo.setDynamicViewHeight(contentHeight);
        }
    }
    /**
     * Replaced again by the next setFrame, which rebuilds mDrawMatrix from identity.
     */
    public void setDrawMatrix(float[] matrixValues) {
        mDrawMatrix.setValues(matrixValues);
    }
    /**
     * In RESCALE mode a pinch step also multiplies zoom. TRANSLATE is chosen when a proposed scale
     * would leave the frame uncovered; the matrix still scales, but zoom is not updated.
     */
    private static final int CELL_MODE_RESCALE = 1;
    private static final int CELL_MODE_TRANSLATE = 2;
    private int scaleMode;
    // 最大缩放倍数
    private float maxScale;
    private Bitmap bitmap;
    private Bitmap overlayBitmap;
    private Bitmap maskBitmap;
    /**
     * Mask pixels per frame pixel, with 0 meaning no mask hit testing. For a 600 px wide mask on a
     * 300 px frame it is 2, so a touch 10 px into the frame samples mask column 20.
     */
    private float maskScale;
    // Cell frame, where the image should be displayed
    private RectF mFrame;
    private RectF overlay_rect;
    private RectF mCenterRect;
    // Frame size, used as the size of the draw matrix space
    private int contentWidth;
    private int contentHeight;

    /**
     * Maps bitmap (or video) coordinates to canvas coordinates, frame offset included; draw
     * concatenates it and getDisplayRect maps through it.
     */
    private Matrix mImageMatrix;

    /**
     * Created once and bound to cacheBitmap by renderCache.
     */
    private Canvas mCacheCanvas;
    private Paint mCachePaint;
    // Play state and dragging state
    private boolean playing;

    /**
     * Rebuilt on each draw from the flip flags.
     */
    private Matrix mFlipMatrix;

    /**
     * Same transform as mImageMatrix but without the frame's left/top offset, so it stays in
     * content space.
     */
    private Matrix mDrawMatrix;

    /**
     * Video transform in content space, kept in step with pinch and pan and handed to mVideoInfo.
     */
    private Matrix mVideoMatrix;
    // Get frame of the cell
    public RectF getFrame() {
        return mFrame;
    }
    /**
     * Degrees; setFrame and resetMatrix add a re-centering translation only for 90, 180 and 270.
     */
    public int getRotation() {
        return mRotation;
    }

    // Bitmap dimensions
    private int mImageWidth;
    private int mImageHeight;
    // Display dimensions
    private int mDisplayWidth;
    private int mDisplayHeight;
    // Icons for UI elements
    private Bitmap mTopRightIcon, mBottomRightIcon, mBottomLeftIcon, mSilentBottomLeftIcon, mCenterIcon;
    // Store the image rect
    private RectF mImageBounds;
    private int mRotation;
    /**
     * Only the horizontal flip is captured by getState and restored by restoreState.
     */
    private boolean mFlipHorizontal;
    private boolean mFlipVertical;
    /**
     * Width of the top-right icon, also used as the height of all three icon hit rects.
     */
    private int mIconSize;
    private Paint mGradientPaint;
    private Paint mStrokePaint;
    public String getText() {
        return text;
    }

    private int templateIndex;
    /**
     * Snapshot used by getState and restoreState. It holds the bitmap reference itself, not a
     * copy.
     */
    class CellState{

        float scale;
        int rotation;
        Bitmap bitmap;
        boolean flipped;

        public CellState(float scale,int rotation,Bitmap bitmap,boolean flipped) {
            this.scale = scale;
            this.rotation = rotation;
            this.bitmap = bitmap;
            this.flipped = flipped;

        }
    }
    private VideoInfo mVideoInfo;
    public VideoInfo getVideoInfo() {
        return mVideoInfo;
    }

    /**
     * mImageMatrix after the cover fit and before zoom; set only by setFrame when a bitmap exists.
     */
    private Matrix mMatrixBase;
    private Paint paint;
    /**
     * DST_IN keeps what is already in the layer only where the mask is opaque.
     */
    private PorterDuffXfermode maskXfermode;
    /**
     * Boxed flag, unboxed in conditions and starting TRUE. Editable cells draw the placeholder
     * border, skip drawSelection and always end togglePlayback playing.
     */
    private Boolean mEditable;
    /**
     * Decides in saveTemplateImage whether the bitmap is written or only the expected file path is
     * returned.
     */
    private Boolean mIsNewImage;
    private PathEffect dashEffect;
    /**
     * Ring bitmap built at the first frame size and strip width seen by drawSelection; it is
     * reused until recycled.
     */
    private Bitmap videoFrame;
    private boolean mMute;
    /**
     * Icon hit rects, rebuilt by every setFrame and also used as draw positions.
     */
    private RectF topRightRect;
    private RectF bottomRightRect;
    private RectF bottomLeftRect;
    /**
     * Gesture modes: beginDrag sets DRAG, onPinch sets ZOOM once two fingers are more than 5 px
     * apart, and endDrag and togglePlayback set NONE.
     */
    private static final int NONE = 0, ZOOM = 1, DRAG = 2;
    private int dragMode ;
    /**
     * Touch-down point from beginDrag; handleClick tests it against the icon rects.
     */
    private PointF cell_point;
    /**
     * Reused pinch midpoint, filled by computeMidPoint.
     */
    private PointF mid;
    private boolean dragging;

    private BZVideoView2 mVideoView;
    public Uri getMediaUri() {
        return mediaUri;
    }

    private RelativeLayout.LayoutParams mLayoutParams;

    /**
     * Volume captured when muting, so that unmuting in toggleMute can restore it.
     */
    private float mSilentVolume;

    int mCanvasWidth, mCanvasHeight;
    private static final String TAG = "Cell";
    /**
     * Parent view size, used to normalize rects to 0..1 and to derive the right and bottom margins
     * of the video view.
     */
    private int mViewWidth;
    private int mViewHeight;

    /**
     * Last video layout size from updateVideoLayout; initDynamicVideoMatrix needs both values to
     * be non-zero.
     */
    private int mLayoutWidth;
    private int mLayoutHeight;

    public int getTemplateIndex() {
        return templateIndex;
    }

    /**
     * Reports true for points outside the bitmap, for fully transparent pixels and when getPixel
     * fails. x equal to the width passes the range check, getPixel then throws, and the catch
     * reports transparent.
     */
    private boolean isTransparentAt(Bitmap bitmapimage, final float x, final float y) {
        if (x < 0 || y < 0 || x > bitmapimage.getWidth() || y > bitmapimage.getHeight()) {
            return true;
        }
        try {
            final int pixel = bitmapimage.getPixel((int) x, (int) y);
            // Masking as an int leaves the sign bit set for high alpha, and >> 24 sign-extends, so
            // alpha 0x80 gives -128. Only alpha 0 gives 0.
            if (((pixel & 0xff000000) >> 24) == 0x00) {
                return true;
            }
        }catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }
    /**
     * 检查bitmap 对象是否有效
     * @param bm
     * @return false时 禁止对 bitmap 操作
     */
    private boolean isValidBitmap(Bitmap bm){
        if(null != bm && !bm.isRecycled()){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Render the image into the cache bitmap at canvas size
     */
    private void renderCache() {
        // Created once at mCanvasWidth x mCanvasHeight; later setCanvasSize calls do not resize it
        // until recycleCache clears it.
        if (null == cacheBitmap) {
            cacheBitmap = Bitmap.createBitmap(mCanvasWidth, mCanvasHeight, Bitmap.Config.ARGB_8888);
        }
        if (null == mCacheCanvas) {
            mCacheCanvas = new Canvas(cacheBitmap);
            mCacheCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                    | Paint.FILTER_BITMAP_FLAG));
        }

        if (null == mCachePaint) {
            mCachePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mCachePaint.setAntiAlias(true);
        }

        // Cleared to white on each render, so any area the transformed bitmap does not cover comes
        // out white.
        mCacheCanvas.drawColor(Color.WHITE);
        // Works on a copy, so the stored mDrawMatrix is left in content space.
        Matrix matrix = new Matrix(mDrawMatrix);
        Matrix matrix2 = new Matrix();
        // 调整大小
        RectF src = new RectF();
        src.set(0, 0, contentWidth, contentHeight);
        RectF dst = new RectF();
        dst.set(0, 0, mCanvasWidth, mCanvasHeight);
        // FILL stretches content space onto the canvas, for example 300x400 onto 1080x1440 scales
        // by 3.6 on each axis. Unequal aspect ratios scale the axes differently.
        matrix2.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
        matrix.postConcat(matrix2);
        mCacheCanvas.drawBitmap(bitmap, matrix, mCachePaint);
    }
    private float zoom;
    /**
     * Reset zoom, rotation and mask scale
     */
    public void resetTransform() {
        // Only the values change; matrices and flips are untouched until the next setFrame
        // rebuilds from them.
        zoom = 1.0f;
        mRotation = 0;
        maskScale = 0;
    }
    public Bitmap getRenderedBitmap() {
        // Video cells have no rendered bitmap. Otherwise the shared cache is returned, and the
        // next call overwrites it and recycleCache recycles it.
        if (null != mVideoView) {
            return null;
        }
        renderCache();
        return cacheBitmap;
    }
    private Bitmap cacheBitmap;

    public void recycleCache() {
        if (null != cacheBitmap && !cacheBitmap.isRecycled()) {
            cacheBitmap.recycle();
            cacheBitmap = null;
        }
    }

    /**
     * Apply a rotation; the frame is rebuilt unless a video is bound and the frame is unchanged
     */
    public boolean applyRotation(final int rotation, boolean framechange) {
        // Without a bitmap the rotation is not stored at all. The result is false on every path.
        if (bitmap == null) {
            return false;
        }
        mRotation = rotation;
        // A bound video keeps its current frame layout unless the frame changed.
        if (null != mVideoView && !framechange){
            return false;
        }
        setFrame(mFrame);
        return false;
    }

    public String saveTemplateImage(String editDir, int photoCount,int templateMediaSize) {
        // The name is template_edit_<templateMediaSize>.jpg when photoCount is above 1, else
        // template_edit.jpg. editDir is joined by plain concatenation, so it must end with a
        // separator.
        String path = null;
        try {
            Log.d("qmt","mIsNewImage = : "+mIsNewImage);
            // For an image that is not new, no file is written; only the path it is expected to
            // have is returned.
            if(!mIsNewImage){
                path = photoCount > 1 ?
                        new File(editDir + "template_edit_" + String.valueOf(templateMediaSize) + ".jpg").getAbsolutePath()
                        : new File(editDir + "template_edit.jpg").getAbsolutePath();
            }else{
                // Returns null when the bitmap is missing or recycled, and also when saving throws
                // IOException, because path is still null then.
                path = bitmap != null && !bitmap.isRecycled() ?
                        photoCount > 1 ? BitmapUtils.saveJpegToDir(bitmap, editDir,
                                "template_edit_" + String.valueOf(templateMediaSize) + ".jpg")
                                : BitmapUtils.saveJpegToDir(bitmap, editDir,
                                "template_edit.jpg")
                        : null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Restore a saved state
     *
     * @param state
     */
    public void restoreState(CellState state) {
        // Sets zoom, rotation and horizontal flip, then setImage, which recycles the current
        // bitmap if the saved one differs and reruns setFrame when a frame exists so the restored
        // values apply. The vertical flip keeps its current value.
        if (null == state) {
            return;
        }

        zoom = state.scale;
        mRotation = state.rotation;
        mFlipHorizontal = state.flipped;
        setImage(state.bitmap);
    }

    public void onSizeChanged(int w, int h) {
    }
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Synchronized on the cell, and any exception is swallowed, so a failure partway through just
     * ends the draw without reporting.
     */
    public synchronized void draw(Canvas canvas, final boolean isSavingImage, final boolean mUseFrame, float mStripWidth) {
        try{
            int count = canvas.saveLayer(mFrame, null, Canvas.MATRIX_SAVE_FLAG
                    | Canvas.CLIP_SAVE_FLAG
                    | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                    | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                    | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            // When saving a video cell without frame mode, the decoded thumbnail is painted in
            // place of the live video.
            if (null != mVideoView && isSavingImage && !mUseFrame) {
                drawVideoFrameWhenSaving(canvas);
            }

            if (bitmap != null && !bitmap.isRecycled() && mFrame != null) {

                // The outer layer (count1) collects the image and then the mask, so DST_IN cuts
                // only this cell's pixels. The inner layer (count2) scopes the image matrix, and
                // restoring it returns the mask and border to canvas coordinates.
                int count1 = canvas.saveLayer(mFrame, null, Canvas.MATRIX_SAVE_FLAG
                        | Canvas.CLIP_SAVE_FLAG
                        | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                        | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
                int count2 = canvas.saveLayer(mFrame, null, Canvas.MATRIX_SAVE_FLAG
                        | Canvas.CLIP_SAVE_FLAG
                        | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                        | Canvas.CLIP_TO_LAYER_SAVE_FLAG);


                /** 1.Draw image */
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                        | Paint.FILTER_BITMAP_FLAG));
                canvas.concat(mImageMatrix);

                if(paint == null){
                    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setAntiAlias(true);
                }
                mFlipMatrix.reset();

                float sx = 1f;
                float sy = 1f;
                // The flip is applied in bitmap space before mImageMatrix rotates it, so for 90
                // and 270 the axes swap. At 90 degrees a horizontal flip on screen becomes a
                // vertical flip of the bitmap.
                boolean hFlip = (mRotation % 180 == 0) ? mFlipHorizontal : mFlipVertical;
                boolean vFlip = (mRotation % 180 == 0) ? mFlipVertical : mFlipHorizontal;
                if(hFlip) sx = -1f;
                if(vFlip) sy = -1f;
                // Scaling by -1 about the bounds center keeps the flipped image in place; for a
                // 400 px wide bitmap, x maps to 400 - x.
                mFlipMatrix.postScale(sx,sy,mImageBounds.centerX(),mImageBounds.centerY());

                // Video cells draw no bitmap here; the video view shows the content.
                if(bitmap != null && null == mVideoView) {
                    canvas.drawBitmap(bitmap, mFlipMatrix, paint);
                }
                canvas.restoreToCount(count2);

                /** 2.Draw mask */
                if (maskBitmap != null && !maskBitmap.isRecycled()) {
                    // The mask is stretched to the frame, and the xfermode is cleared right after
                    // because the paint is shared by later steps and by drawOverlay.
                    paint.setXfermode(maskXfermode);
                    canvas.drawBitmap(maskBitmap, null, mFrame, paint);
                    paint.setXfermode(null);
                }

                /** 3.Draw border */
                if (mEditable && mediaType.equals("media")) {
                    if(mUseFrame) {
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(Color.WHITE);
                        canvas.drawRect(mFrame, paint);
                    } else {
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(mStripWidth / 2);
                        paint.setPathEffect(dashEffect);
                        paint.setColor(Color.parseColor("#979797"));
                        canvas.drawRect(mFrame.left + mStripWidth / 2+4, mFrame.top + mStripWidth / 2+4,
                                mFrame.right - mStripWidth / 2-4, mFrame.bottom - mStripWidth / 2-4, paint);
                        paint.setPathEffect(null);

                        if (null != mCenterIcon && !mCenterIcon.isRecycled()) {
                            if (layoutMode == 0){
                                canvas.drawBitmap(mCenterIcon, mFrame.centerX() - mCenterIcon.getWidth() / 2, mFrame.centerY() - mCenterIcon.getHeight() / 2, paint);
                            } else {
                                if (mCenterRect != null && mCenterRect.width() > 0 && mCenterRect.height() > 0){
                                    canvas.drawBitmap(mCenterIcon, mCenterRect.centerX() - mCenterIcon.getWidth() / 2, mCenterRect.centerY() - mCenterIcon.getHeight() / 2, paint);

                                }
                            }
                        }
                    }
                }

                canvas.restoreToCount(count1);
            }
            canvas.restoreToCount(count);
        } catch (Exception e) {

        }


    }

    /**
     * Decodes the thumbnail file on each call, fills the layer white, draws the thumbnail into the
     * display rect rotated about its center, then recycles both temporary bitmaps.
     */
    private void drawVideoFrameWhenSaving(Canvas canvas) {
        if (mVideoInfo != null && mVideoInfo.getThumbnailPath() != null) {
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeFile(mVideoInfo.getThumbnailPath());
            } catch (Throwable e) {
                e.printStackTrace();
                bitmap = null;
            }
            if (null != bitmap && !bitmap.isRecycled()) {
                canvas.drawColor(Color.WHITE);
                // Depends on mRectWidth and mRectHeight set by refreshVideo.
                RectF rectF = getDisplayRect();
                int width = (int) rectF.width();
                int height = (int) rectF.height();
                Bitmap fitBitmap = BitmapUtils.fitBitmapCenter(bitmap, width, height);
                // Rotate the display rect around its center to get the area shown on screen
                Matrix matrix = new Matrix();
                // A quarter-turn swaps the rect's size about the same center; a 400x300 rect
                // becomes 300x400.
                matrix.postRotate(mRotation, rectF.centerX(), rectF.centerY());
                matrix.mapRect(rectF);
                if (null != fitBitmap && !fitBitmap.isRecycled()) {
                    canvas.drawBitmap(fitBitmap, null, rectF, paint);
                    fitBitmap.recycle();
                } else {
                    // Fallback when no fitted bitmap comes back: the raw thumbnail is stretched to
                    // the rect.
                    canvas.drawBitmap(bitmap, null, rectF, paint);
                }
            }
            if (null != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
    /**
     * Get display rect on screen
     *
     * @return displayRect
     */
    private RectF getDisplayRect() {
        // mapRect returns the axis-aligned bounds of the mapped rect, so with rotation this is the
        // on-screen bounding box.
        RectF rect = new RectF(0f, 0f, mRectWidth, mRectHeight);
        mImageMatrix.mapRect(rect);
        return rect;
    }

    /**
     * Set image bitmap
     *
     * @param bmp target image
     */
    public void setImage(Bitmap bmp) {
        // Keeps the current zoom and rotation.
        replaceImage(bmp,false);
    }
    /**
     * Strokes a white outline along the frame. Sides lying exactly on the matching bounds edge
     * move inward by half the stroke; with weight 10 and frame.left == bounds.left == 0, the line
     * runs at 5 and covers 0..10 inside the bounds. The stroke paint is created once and its width
     * updated each call.
     */
    public void drawBorder(final Canvas canvas,final float strip_weight_photo_stripping, final RectF bounds) {
        if (strip_weight_photo_stripping == 0f){
            return;
        }
        if (null == mFrame ){
            return;
        }
        if(null == bounds){
            return;
        }
        if( null == mStrokePaint){
            mStrokePaint = new Paint();
            mStrokePaint.setAntiAlias(true);
            mStrokePaint.setStyle(Paint.Style.STROKE);
            mStrokePaint.setStrokeWidth(strip_weight_photo_stripping);
            mStrokePaint.setColor(Color.WHITE);
        }else {
            mStrokePaint.setStrokeWidth(strip_weight_photo_stripping);
        }
        float left = mFrame.left;
        if (left == bounds.left){
            left = left+ strip_weight_photo_stripping/2;
        }
        float top = mFrame.top;
        if(top == bounds.top){
            top = top +strip_weight_photo_stripping/2;
        }
        float right = mFrame.right;
        if(right == bounds.right){
            right = right -strip_weight_photo_stripping/2;
        }
        float bottom = mFrame.bottom;
        if(bottom == bounds.bottom){
            bottom = bottom -strip_weight_photo_stripping/2;
        }
        canvas.drawRect(left,top,right,bottom,mStrokePaint);
    }
    public void replaceImage(Bitmap bmp, final boolean reset) {
        // The old bitmap is recycled only when replaced by a different valid one; passing null
        // drops the reference without recycling.
        if(null != bitmap && !bitmap.isRecycled()){
            if(null != bmp && !bmp.isRecycled() && bmp != bitmap){
                bitmap.recycle();
            }
        }
        bitmap = bmp;
        // With reset, zoom, rotation and mask scale go back to defaults; setFrame's
        // updateMaskScale then recomputes the mask scale if a mask is set.
        if (reset) {
            resetTransform();
        }
        if(null != mFrame) {
            setFrame(mFrame);
        }
    }
    public void setOverlayBitmap(Bitmap bitmap) {
        // A null or recycled bitmap is ignored and the previous overlay kept.
        if(null != bitmap && !bitmap.isRecycled()) {
            overlayBitmap = bitmap;
        }
    }
    public void setOverlayRect(RectF overlay_rect) {
        this.overlay_rect = overlay_rect;
    }
    public void drawOverlay(Canvas canvas) {
        if(null != overlayBitmap && !overlayBitmap.isRecycled()) {
            if(null == paint) {
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setAntiAlias(true);
            }
            // The whole overlay is stretched into overlay_rect, which must be set by
            // setOverlayRect first.
            canvas.drawBitmap(overlayBitmap,new Rect(0, 0, overlayBitmap.getWidth(), overlayBitmap.getHeight()),
                    overlay_rect,
                    paint);
        }
    }
    /**
     * Overwritten by the next setFrame or resetMatrix.
     */
    public void setImageMatrix(float[] values) {
        mImageMatrix.setValues(values);
    }

    /**
     * Draw the selection frame and the action icons while the cell is active and not editable
     */
    public void drawSelection(Canvas canvas, float stripWidth) {
        if (mEditable) {
            return;
        }
        // Drawn only while playing; hitTest misses and pauseVideo stop it.
        if (playing) {
            if (null == mGradientPaint) {
                mGradientPaint = new Paint();
                mGradientPaint.setAntiAlias(true);
                mGradientPaint.setStyle(Paint.Style.FILL);
                // Start and end colors are equal, so the gradient yields a solid fill. It is
                // positioned by the frame at the time it is first created and then reused.
                LinearGradient gradient = new LinearGradient(mFrame.left, mFrame.top, mFrame.right, mFrame.bottom,
                        Color.parseColor("#221815"), Color.parseColor("#221815"), Shader.TileMode.MIRROR);
                mGradientPaint.setShader(gradient);
            }
            // The DIFFERENCE clip removes the interior, leaving a ring stripWidth wide; for a
            // 300x400 frame and a strip of 6, only the outer 6 px band is filled.
            if (null == videoFrame || videoFrame.isRecycled()) {
                videoFrame = Bitmap.createBitmap((int) mFrame.width(), (int) mFrame.height(), Bitmap.Config.ARGB_4444);
                Canvas frameCanvas = new Canvas(videoFrame);
                frameCanvas.clipRect(0, 0, mFrame.width(), mFrame.height());
                frameCanvas.clipRect(stripWidth, stripWidth, mFrame.width() - stripWidth,
                        mFrame.height() - stripWidth, Region.Op.DIFFERENCE);
                frameCanvas.drawRect(0, 0, mFrame.width(), mFrame.height(), mGradientPaint);
            }
            canvas.save();
            if (isValidBitmap(videoFrame)) {
                // getEditable is already false past the early return, so the icons are hidden only
                // while dragging.
                if (!getEditable() && !dragging) {
                    if (isValidBitmap(mTopRightIcon)) {
                        canvas.drawBitmap(mTopRightIcon, topRightRect.left, topRightRect.top, mGradientPaint);
                    }
                    if (isValidBitmap(mBottomRightIcon)) {
                        canvas.drawBitmap(mBottomRightIcon, bottomRightRect.left, bottomRightRect.top, mGradientPaint);
                    }
                    if (null != mVideoView) {
                        // Muted video shows mBottomLeftIcon, unmuted shows mSilentBottomLeftIcon;
                        // image cells get no bottom-left icon.
                        if (mMute) {
                            if (isValidBitmap(mBottomLeftIcon)) {
                                canvas.drawBitmap(mBottomLeftIcon, bottomLeftRect.left, bottomLeftRect.top, mGradientPaint);
                            }
                        } else if (isValidBitmap(mSilentBottomLeftIcon)) {
                            canvas.drawBitmap(mSilentBottomLeftIcon, bottomLeftRect.left, bottomLeftRect.top, mGradientPaint);
                        }
                    }
                }
                // The ring is drawn after the icons, so it covers them where they overlap.
                canvas.drawBitmap(videoFrame, null, mFrame, null);
            }
            canvas.restore();
        }
    }
    /**
     * set frame
     *
     * @param rect rect
     */
    public void setFrame(RectF rect) {
        scaleMode = CELL_MODE_RESCALE;
        // Keeps the caller's RectF reference; a null rect throws here.
        mFrame = rect;
        contentWidth = (int) mFrame.width();
        contentHeight = (int) mFrame.height();
        updateMaskScale();

        // All three matrices restart from identity, so the fit is rebuilt from zoom and mRotation
        // on each call instead of accumulating.
        mImageMatrix.reset();

        mDrawMatrix.reset();

        mMatrixBase.reset();
        updateImageBounds();

        // Rotation about the origin pushes the image into negative space, and the translation
        // brings it back. For a 400x300 bitmap at 90, x spans -300..0, and adding mImageHeight
        // (300) gives 0..300, matching mDisplayWidth.
        mImageMatrix.postRotate(mRotation);
        mDrawMatrix.postRotate(mRotation);
        switch (mRotation) {
            case 90:
                mImageMatrix.postTranslate(mImageHeight, 0);
                mDrawMatrix.postTranslate(mImageHeight, 0);
                break;
            case 270:
                mImageMatrix.postTranslate(0, mImageWidth);
                mDrawMatrix.postTranslate(0, mImageWidth);
                break;
            case 180:
                mImageMatrix.postTranslate(mImageWidth, mImageHeight);
                mDrawMatrix.postTranslate(mImageWidth, mImageHeight);
                break;
        }
        // Only the screen matrix gets the frame offset; mDrawMatrix stays relative to the frame.
        mImageMatrix.postTranslate(mFrame.left, mFrame.top);

        if (bitmap != null) {
            // Cover fit: the larger ratio fills both directions and crops the overflow. For a
            // 300x400 frame and a 600x600 display, max(0.5, 0.667) gives 400x400, cropping 50 px
            // on each side.
            float scale = Math.max(mFrame.width() / mDisplayWidth, mFrame.height() / mDisplayHeight);
            // Centers the display size on the frame before scaling about the frame center; for the
            // example, x goes to -150..450, centered at 150.
            mImageMatrix.postTranslate((mFrame.width() - mDisplayWidth) / 2f,
                    (mFrame.height() - mDisplayHeight) / 2f);
            mDrawMatrix.postTranslate((mFrame.width() - mDisplayWidth) / 2f,
                    (mFrame.height() - mDisplayHeight) / 2f);

            mImageMatrix.postScale(scale, scale, mFrame.centerX(), mFrame.centerY());
            // The pivot uses integer halves of the content size, so a 301 px width pivots at 150.
            mDrawMatrix.postScale(scale, scale, contentWidth / 2, contentHeight / 2);

            mMatrixBase.set(mImageMatrix);

            mImageMatrix.postScale(zoom, zoom, mFrame.centerX(), mFrame.centerY());
            // zoom is applied on top of the fit, about the center, after mMatrixBase is taken.
            mDrawMatrix.postScale(zoom, zoom, contentWidth / 2, contentHeight / 2);
        }
        // Each icon rect is a mIconSize square inset 15 px from its corner.
        int mIconMargin = 15;
        topRightRect =
                new RectF(mFrame.right - mIconSize - mIconMargin,
                        mFrame.top + mIconMargin, mFrame.right - mIconMargin,
                        mFrame.top + mIconSize + mIconMargin);
        bottomRightRect =
                new RectF(mFrame.right - mIconSize - mIconMargin,
                        mFrame.bottom - mIconSize - mIconMargin,
                        mFrame.right - mIconMargin,
                        mFrame.bottom - mIconMargin);
        bottomLeftRect =
                new RectF(mFrame.left + mIconMargin,
                        mFrame.bottom - mIconSize - mIconMargin,
                        mFrame.left + mIconSize + mIconMargin,
                        mFrame.bottom - mIconMargin);

    }
    private void updateMaskScale() {
        if (null != maskBitmap && !maskBitmap.isRecycled() && null != mFrame) {
            // Keeps the previous value when no valid mask or frame exists.
            maskScale = (maskBitmap.getWidth() * 1f) / mFrame.width();
        }
    }
    /**
     * Has a side effect: a miss stops playback and pauses the video, so testing every cell leaves
     * only the hit one playing.
     */
    public boolean hitTest(float x, float y) {
        if (null == mFrame) {
            return false;
        }

        boolean hit;
        if (0 != maskScale && null != maskBitmap && !maskBitmap.isRecycled()) {
            // With mask scale 2 and the frame at (100, 50), a touch at (160, 80) samples mask
            // pixel (120, 60).
            hit = !isTransparentAt(maskBitmap, (x - mFrame.left) * maskScale,
                    (y - mFrame.top) * maskScale);
        } else {
            // Edges are inclusive on all four sides.
            hit = mFrame.left <= x && mFrame.right >= x && mFrame.top <= y && mFrame.bottom >= y;
        }
        if (!hit) {
            playing = false;
            updatePlayState();
        }
        return hit;
    }
    private void updatePlayState() {
        if (null != mVideoView) {
            if(playing){
                mVideoView.start();
            }else {
                mVideoView.pause();
            }
        }
    }
    public void beginDrag(float x, float y) {
        cell_point.set(x, y);
        dragMode = DRAG;
    }
    /**
     * x and y are deltas. threshold suppresses the move, but the cell still becomes playing and
     * dragging and the video layout is resynced.
     */
    public void dragBy(float x, float y, boolean threshold) {
        playing = true;
        dragging = true;
        if(!threshold && dragMode == DRAG) {
            translateMatrix(mImageMatrix, x, y);
        }
        updateVideoLayout();
        updatePlayState();
    }
    public void pauseVideo() {
        playing = false;
        updatePlayState();
    }

    public void playVideo() {
        playing = true;
        updatePlayState();
    }
    /**
     * 返回视频播放状态位
     *
     * @return
     */
    public boolean togglePlayback() {
        // Clears the gesture too, so a tap ends any drag or pinch.
        playing = !playing;
        dragging = false;
        dragMode = NONE;
        if (getEditable()) {
            // Editable cells always end up playing.
            playing = getEditable();
        }
        updatePlayState();
        return playing;
    }
    /**
     * Handle a click on the top right, bottom right or bottom left icon
     *
     * @return true if an icon was hit
     */
    public boolean handleClick(CellActions.ActionCallback callback, final int index) {
        // Uses the point from beginDrag and needs mFrame. Delete is checked first, then menu, then
        // mute; mute applies only to video cells.
        if (playing && mFrame.contains(cell_point.x, cell_point.y)) {
            if (topRightRect.contains(cell_point.x, cell_point.y)) {
                if (null != mVideoView) {
                    callback.onVideoDelete(mVideoView, index);
                    // After a video delete the cell drops its view and info and behaves as an
                    // image cell again.
                    mVideoView = null;
                    mVideoInfo = null;
                } else {
                    callback.onImageDelete(index);
                }
                return true;
            }
            if (bottomRightRect.contains(cell_point.x, cell_point.y)) {
                // menu
                if (null != mVideoView) {
                    callback.onVideoMenu(mVideoView,mVideoInfo, index, (int) mFrame.width(), (int) mFrame.height());
                } else {
                    callback.onImageMenu(index);
                }
                return true;
            }
            if (bottomLeftRect.contains(cell_point.x, cell_point.y)) {
                if (null != mVideoView) {
                    // The callback receives the mute state from before the toggle.
                    callback.onVideoMute(mVideoView,mVideoInfo,mMute);
                    toggleMute();
                    return true;
                }
            }
        }

        return false;
    }
    /**
     * threshold is not used; playing is left as it was.
     */
    public void endDrag(boolean threshold) {
        dragging = false;
        dragMode = NONE;
    }
    private float mOldDistance;
    /**
     * Enters ZOOM once the fingers are more than 5 px apart. On that first call p1 equals
     * mOldDistance, so the factor is 1. Later factors are incremental: spacing from 100 to 120
     * gives 1.2, and mOldDistance becomes 120.
     */
    public void onPinch(MotionEvent event, boolean threshold) {
        if (dragMode != ZOOM) {
            mOldDistance = spacing(event);
            if (mOldDistance > 5f) {
                dragMode = ZOOM;
            }
        }
        playing = true;
        dragging = true;
        if(!threshold && dragMode == ZOOM) {
            final float p1 = spacing(event);
            if (p1 > 5f) {
                computeMidPoint(mid, event);
                float factor = p1 / mOldDistance;
                mOldDistance = p1;
                scaleMatrix(mImageMatrix, factor, mid.x, mid.y);
            }
        }
        updateVideoLayout();
        updatePlayState();
    }
    public void setEditable(boolean editable) {
        this.mEditable = editable;
    }
    /**
     * Update the video view layout and clip bounds from the display rect
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void updateVideoLayout() {
        if (mVideoView != null) {
            final RectF rect = getDisplayRect();
            if (mVideoInfo != null) {

                mVideoInfo.setDisplayRectF(rect);
                // Normalized by the parent size; a left edge of 108 in a 1080 wide view becomes
                // 0.1.
                mVideoInfo.setNorDisplayRectF(new RectF(rect.left / mViewWidth,
                        rect.top / mViewHeight, rect.right / mViewWidth,
                        rect.bottom / mViewHeight));
            }
            mLayoutParams = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
            // Adding 0.5 before the int cast rounds non-negative values to the nearest pixel, for
            // example 10.6 becomes 11. Right and bottom margins are the parent size minus the
            // rounded edges.
            mLayoutParams.width = (int) (rect.width() + 0.5);
            mLayoutParams.height = (int) (rect.height() + 0.5);
            mLayoutParams.setMargins((int) (rect.left + 0.5), (int) (rect.top + 0.5),
                    mViewWidth - (int) (rect.right + 0.5), mViewHeight - (int) (rect.bottom + 0.5)
            );

            mLayoutWidth = mLayoutParams.width;
            mLayoutHeight = mLayoutParams.height;
            mVideoView.setLayoutParams(mLayoutParams);
            // The display rect is rotated about its center as in drawVideoFrameWhenSaving, and the
            // clip is then expressed in the view's local coordinates.
            RectF rectF = getDisplayRect();
            Matrix matrix = new Matrix();
            matrix.postRotate(mRotation, rectF.centerX(), rectF.centerY());
            matrix.mapRect(rectF);

            Rect clip = null;
            if (mRotation == 0) {

                // Clip trims whatever extends past the frame. A view spanning 0..400 on a frame
                // spanning 50..350 gives left 50 and right 400 - 50 = 350.
                int left = (rectF.left < mFrame.left) ? ((int) (mFrame.left - rectF.left)) : 0;
                int top = (rectF.top < mFrame.top) ? ((int) (mFrame.top - rectF.top)) : 0;
                int right = (rectF.right > mFrame.right) ? (int) (rectF.width() - (int) (rectF.right - mFrame.right)) : (int) rectF.width();
                int bottom = (rectF.bottom > mFrame.bottom) ? (int) (rectF.height() + (-(int) (rectF.bottom - mFrame.bottom))) : (int) rectF.height();
                clip = new Rect(left, top, right, bottom);

            } else if (mRotation == 90) {
                /**
                 * top-left
                 * x=(mFrame.top - rectF.top);
                 * y=(rectF.right - mFrame.right)
                 * right-bottom
                 * x=(rectF.height() - (int)(rectF.bottom - mFrame.bottom));
                 * y=(rectF.width() - (mFrame.left - rectF.left))
                 */
                int left = (rectF.top < mFrame.top) ? ((int) (mFrame.top - rectF.top)) : 0;
                int top = (rectF.right > mFrame.right) ? (int) (rectF.right - mFrame.right) : 0;
                int right = (rectF.bottom > mFrame.bottom) ? (int) (rectF.height() - (int) (rectF.bottom - mFrame.bottom)) : (int) rectF.height();
                int bottom = (rectF.left < mFrame.left) ? (int) (rectF.width() - (mFrame.left - rectF.left)) : (int) rectF.width();

                clip = new Rect(left, top, right, bottom);
            } else if (mRotation == 180) {
                /**
                 * top-left
                 * x=(rectF.right-mFrame.right);
                 * y=(rectF.bottom-mFrame.bottom)
                 * right-bottom
                 * x=(rectF.width() - (mFrame.left - rectF.left))
                 * y=(rectF.height() - (mFrame.top - rectF.top));
                 */
                int left = (rectF.right > mFrame.right) ? ((int) (rectF.right - mFrame.right)) : 0;
                int top = (rectF.bottom > mFrame.bottom) ? ((int) (rectF.bottom - mFrame.bottom)) : 0;
                int right = (rectF.left < mFrame.left) ? (int) (rectF.width() - (mFrame.left - rectF.left)) : (int) rectF.width();
                int bottom = (rectF.top < mFrame.top) ? (int) (rectF.height() - (mFrame.top - rectF.top)) : (int) rectF.height();
                clip = new Rect(left, top, right, bottom);
            } else if (mRotation == 270) {
                /**
                 * top-left
                 * x=(rectF.bottom - mFrame.bottom);
                 * y=(mFrame.left - rectF.left);
                 * right-bottom
                 * x=(rectF.height() - (mFrame.top - rectF.top))
                 * y=(rectF.width() - (rectF.right - mFrame.right))
                 */
                int left = (rectF.bottom > mFrame.bottom) ? ((int) (rectF.bottom - mFrame.bottom)) : 0;
                int top = (rectF.left < mFrame.left) ? ((int) (mFrame.left - rectF.left)) : 0;
                int right = (rectF.top < mFrame.top) ? (int) (rectF.height() - (mFrame.top - rectF.top)) : (int) rectF.height();
                int bottom = (rectF.right > mFrame.right) ? (int) (rectF.width() - (rectF.right - mFrame.right)) : (int) rectF.width();
                clip = new Rect(left, top, right, bottom);
            }

            mVideoView.setClipBounds(clip);

        }
    }
    /**
     * viewWidth and viewHeight must be non-zero, since they divide the frame edges. The view is
     * stored and its play state applied before the info is read.
     */
    public void bindVideo(BZVideoView2 videoView, VideoInfo videoInfo, final int viewWidth,final int viewHeight, boolean isFrameChange) {
        mVideoView = videoView;
        updatePlayState();
        mVideoInfo = videoInfo;
        if (null != mVideoInfo && null != mFrame) {
            mVideoInfo.setWindowRectF(mFrame);
            mVideoInfo.setNorWindowRectF(new RectF(mFrame.left / viewWidth,
                    mFrame.top / viewHeight, mFrame.right / viewWidth,
                    mFrame.bottom / viewHeight));
            mMute = mVideoInfo.isMute();
            // Stores the video orientation only when a bitmap is set, because applyRotation
            // returns early without one.
            applyRotation(mVideoInfo.getOrientation(),isFrameChange);
        }
        // Set before refreshVideo, whose updateVideoLayout reads them.
        mViewWidth = viewWidth;
        mViewHeight = viewHeight;
        saveAndMuteVolume();
        refreshVideo(isFrameChange);
    }

    /**
     * Needs a bound video view when muted. The current volume is recorded so toggleMute can
     * restore it.
     */
    public void saveAndMuteVolume() {
        if (mMute) {
            mSilentVolume = mVideoView.getVolume();
            mVideoView.setVolume(0);
        }
    }
    /**
     * Toggle mute
     */
    private void toggleMute() {
        // Needs a bound video view; handleClick calls this only in that case.
        if (!mMute) {
            mSilentVolume = mVideoView.getVolume();
            mVideoView.setVolume(0);
            mMute = true;
        } else {
            mVideoView.setVolume(mSilentVolume);
            mMute = false;
        }
        if (null != mVideoInfo) {
            mVideoInfo.setMute(mMute);
        }
    }

    /**
     * Applies a pinch step to the given matrix and to mDrawMatrix, plus mVideoMatrix for video. It
     * needs a bitmap, so video cells without one ignore pinches.
     */
    private void scaleMatrix(Matrix matrix, float factor, float centerX, float centerY) {
        if (bitmap == null) { return; }


        RectF nowBound = new RectF(mImageBounds);
        Matrix matrixTemp = new Matrix(matrix);
        matrixTemp.postScale(factor, factor, centerX, centerY);
        matrixTemp.mapRect(nowBound);

        // Rejects a step whose result would cover less than 20000 px²; a 150x120 result (18000) is
        // refused.
        if ((nowBound.right - nowBound.left) * (nowBound.bottom - nowBound.top) < 200 * 100) {
            return;
        }

        // Checks whether the scaled image would still cover every frame edge.
        if (nowBound.left > mFrame.left ||
                nowBound.right < mFrame.right ||
                nowBound.top > mFrame.top ||
                nowBound.bottom < mFrame.bottom) {
            scaleMode = CELL_MODE_TRANSLATE;
        } else {
            scaleMode = CELL_MODE_RESCALE;
        }

        // A step that would reach maxScale becomes 1, so zooming stops at the cap instead of
        // clamping to it.
        if (zoom * factor >= maxScale) {
            factor = 1.0f;
        }
        if (scaleMode == CELL_MODE_RESCALE) {
            zoom *= factor;
        }

        matrix.postScale(factor, factor, centerX, centerY);

        // The same pivot is shifted into frame-local space for the content-space matrices.
        mDrawMatrix.postScale(factor, factor, centerX - mFrame.left, centerY - mFrame.top);
        if (null != mVideoInfo) {
            mVideoMatrix.postScale(factor, factor, centerX - mFrame.left, centerY - mFrame.top);
            mVideoInfo.setVideoMatrix(mVideoMatrix);
        }
    }

    /**
     * Offsets mImageMatrix, mDrawMatrix and, for video, mVideoMatrix by the same screen-space
     * delta. Without a bitmap nothing moves.
     */
    private void translateMatrix(Matrix matrix, float xDiff, float yDiff) {
        if (bitmap == null) { return; }

        RectF nowBound = new RectF(mImageBounds);
        Matrix matrixTemp = new Matrix(matrix);
        matrixTemp.mapRect(nowBound);

        nowBound.offset(xDiff, yDiff);

        mImageMatrix.postTranslate(xDiff, yDiff);
        mDrawMatrix.postTranslate(xDiff, yDiff);
        if (null != mVideoInfo) {
            mVideoMatrix.postTranslate(xDiff, yDiff);
            mVideoInfo.setVideoMatrix(mVideoMatrix);
        }
    }

    /**
     * Needs video info and a prior updateVideoLayout. Transcoded sizes win when non-zero. For a
     * 300x400 layout and a 1080x1920 video, min(0.278, 0.208) = 0.208 fits the whole video,
     * centered in content space.
     */
    public void initDynamicVideoMatrix(){
        if(null != mVideoInfo && mLayoutWidth != 0 && mLayoutHeight != 0){
            int videoWidth = mVideoInfo.getTransWidth() == 0 ? mVideoInfo.getVideoWidth() : mVideoInfo.getTransWidth();
            int videoHeight = mVideoInfo.getTransHeight() == 0 ? mVideoInfo.getVideoHeight() : mVideoInfo.getTransHeight();
            float samplex = mLayoutWidth*1.0f/videoWidth;
            float sampley = mLayoutHeight*1.0f/videoHeight;
            float sample = Math.min(samplex,sampley);
            if(mVideoMatrix != null) {
                mVideoMatrix.reset();
                mVideoMatrix.postTranslate( (contentWidth-videoWidth)/2f,(contentHeight-videoHeight)/2f);
                mVideoMatrix.postScale(sample, sample, contentWidth/2f,contentHeight/2f);

                mVideoInfo.setVideoMatrix(mVideoMatrix);
                mVideoInfo.setDynamicViewWidth(contentWidth);
                mVideoInfo.setDynamicViewHeight(contentHeight);
            }
        }else {
            Log.e(TAG,"dynamic video matrix init failed.");
        }

    }


    /**
     * Loads the video size, resets the screen matrix to the cover fit, then sizes the display rect
     * to the video's aspect ratio.
     */
    private void refreshVideo(boolean framechange) {

        if (null != mVideoView && null != mVideoInfo) {
            applyVideoInfo(mVideoInfo);

            resetMatrix();

            if (mFrame != null) {
                float frameScale = mFrame.width() / mFrame.height();
                // 视频宽高

                float videoScale;
                // Quarter-turn orientations use height over width, so a 1920x1080 video at 90
                // gives 0.5625.
                if (mVideoInfo.getOrientation() % 180 == 0) {
                    videoScale = (mVideoInfo.getVideoWidth() * 1.0f) / (mVideoInfo.getVideoHeight() * 1.0f);
                } else {
                    videoScale = (mVideoInfo.getVideoHeight() * 1.0f) / (mVideoInfo.getVideoWidth() * 1.0f);
                }

                // With a 300x400 frame (0.75) and 0.5625, the frame is wider, so the width stays
                // at mDisplayWidth and the height becomes width / 0.5625; 1080 gives 1920.
                if (frameScale > videoScale) {
                    mRectWidth = mDisplayWidth;
                    mRectHeight = (int) (mRectWidth / videoScale);
                } else {
                    mRectHeight = mDisplayHeight;
                    mRectWidth = (int) (mRectHeight * videoScale);
                }
                if(framechange) {
                    centerImage();
                }

                updateVideoLayout();
            }
        }
    }

    private int mRectWidth;
    private int mRectHeight;
    /**
     * Same rotation, re-centering and cover fit as setFrame, but for mImageMatrix only, with no
     * zoom and no change to mMatrixBase.
     */
    private void resetMatrix() {
        mImageMatrix.reset();
        mImageMatrix.postRotate(mRotation);
        switch (mRotation) {
            case 90:
                mImageMatrix.postTranslate(mImageHeight, 0);
                break;
            case 270:
                mImageMatrix.postTranslate(0, mImageWidth);
                break;
            case 180:
                mImageMatrix.postTranslate(mImageWidth, mImageHeight);
                break;
        }
        if (mFrame != null) {
            mImageMatrix.postTranslate(mFrame.left, mFrame.top);

            float scale = Math.max(mFrame.width() / mDisplayWidth, mFrame.height() / mDisplayHeight);
            mImageMatrix.postTranslate((mFrame.width() - mDisplayWidth) / 2f,
                    (mFrame.height() - mDisplayHeight) / 2f);
            mImageMatrix.postScale(scale, scale, mFrame.centerX(), mFrame.centerY());
        }
    }
    private void centerImage() {
        final RectF rect = getDisplayRect();
        int dx = 0;
        // Compares truncated centers and shifts by the truncated difference, through
        // translateMatrix, which does nothing when no bitmap is set.
        if((int) rect.centerX() != (int) mFrame.centerX())
        {
            dx = (int) (mFrame.centerX() - rect.centerX());
        }

        int dy = 0;
        if((int) rect.centerY() != (int) mFrame.centerY())
        {
            dy = (int) (mFrame.centerY() - rect.centerY());
        }
        translateMatrix(mImageMatrix, dx, dy);
    }
    /**
     * Apply video dimensions
     */
    private void applyVideoInfo(VideoInfo videoInfo) {
        if (videoInfo == null) { return; }
        // Transcoded dimensions are used when non-zero, otherwise the raw video size.
        mImageWidth = mDisplayWidth = videoInfo.getTransWidth() == 0 ? videoInfo.getVideoWidth() : videoInfo.getTransWidth();
        mImageHeight = mDisplayHeight = videoInfo.getTransHeight() == 0 ? videoInfo.getVideoHeight() : videoInfo.getTransHeight();

        mImageBounds.set(0, 0, mImageWidth, mImageHeight);
        if (mRotation == 90 || mRotation == 270) {
            mDisplayWidth = mImageHeight;
            mDisplayHeight = mImageWidth;
        }
    }
    /**
     * Leaves earlier dimensions in place when there is no bitmap; video cells set them in
     * applyVideoInfo instead.
     */
    private void updateImageBounds() {
        if (bitmap == null) { return; }
        mImageWidth = mDisplayWidth = bitmap.getWidth();
        mImageHeight = mDisplayHeight = bitmap.getHeight();
        mImageBounds.set(0, 0, mImageWidth, mImageHeight);
        if (mRotation == 90 || mRotation == 270) {
            mDisplayWidth = mImageHeight;
            mDisplayHeight = mImageWidth;
        }
    }

    private static float spacing(MotionEvent event) {
        // With fewer than two pointers getX(1) throws and 0 is returned, which stays under
        // onPinch's 5 px threshold.
        try {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(Math.abs(x * x) + Math.abs(y * y));
        } catch (Exception e) {
            return 0f;
        }
    }
    /**
     * Midpoint between the first two pointers
     * @param point
     * @param event
     */
    private static void computeMidPoint(PointF point, MotionEvent event) {
        // Has no guard of its own; onPinch calls it only after spacing has exceeded 5 px, which
        // needs two pointers.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    public void setTemplateIndex(int templateIndex) {
        this.templateIndex = templateIndex;
    }

    public void setMediaUri(Uri uri) {
        mediaUri = uri;
    }
    public void setNewImage(boolean isNewImage) {
        mIsNewImage = isNewImage;
    }
    public Boolean getNewImage() {
        return mIsNewImage;
    }
    public Boolean getEditable() {
        return mEditable;
    }
    public CellState getState() {
        // The state shares the live bitmap, which replaceImage recycles once a different image is
        // set.
        return new CellState(zoom, mRotation, bitmap,
                mFlipHorizontal);
    }

    public void setMaskBitmap(Bitmap mask) {
        maskBitmap = mask;
        // Without a frame the scale is computed at the next setFrame.
        updateMaskScale();
    }
    public void setCenterRect(RectF rect) {
        mCenterRect = rect;
    }

    public void setIconBitmaps(Bitmap topright, Bitmap bottomright, Bitmap bottomleft, Bitmap slientIcon, Bitmap mStrTemplateCenter) {
        mTopRightIcon = topright;
        mBottomRightIcon = bottomright;
        mBottomLeftIcon = bottomleft;
        mSilentBottomLeftIcon = slientIcon;
        mCenterIcon = mStrTemplateCenter;
        // Icon size comes from the top-right icon's width, or 0 if it is invalid; the hit rects
        // change only at the next setFrame.
        mIconSize = isValidBitmap(topright) ? mTopRightIcon.getWidth() : 0;
    }
    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getIndex() {
        return index;
    }


    public int getBitmapWidth() {
        if(null != bitmap) {
            return bitmap.getWidth();
        }
        return 0;
    }

    public int getBitmapHeight() {
        if(null != bitmap) {
            return bitmap.getHeight();
        }
        return 0;
    }
}
