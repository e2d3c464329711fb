/*
 * ImageView that paints its own content: onDraw draws the current drawable, a loaded bitmap or a
 * placeholder inside a padding set by the type. It then adds a bound-colour fill and checked badge
 * when a normal view is selected, or a top-right delete badge for any other type. onPrepareLoad,
 * onBitmapLoaded and onBitmapFailed swap the drawable and invalidate.
 */
package com.melnetor.gallery.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydelor.common.utils.ThreadUtils;
import com.cydelor.common.utils.bitmap.BitmapUtils;
import com.cydelor.gallery.R;

public class PhotoView extends ImageView  {

    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_DEL = 2;
    
    /**
     * Static, so the mDelPadding written by any instance's init is shared by all; mNormalPadding
     * keeps its default of 0 here, so TYPE_NORMAL views have no padding.
     */
    private static int mNormalPadding, mDelPadding;

    // ===========================================================
    // Fields
    // ===========================================================
    private String mPath;

    private int mType = TYPE_NORMAL;

    private int mBoundColor = Color.RED;
    private Drawable mCheckedDrawable = null;
    private Drawable mBmpDrawable = null;
    private Drawable mPlaceHolderDrawable = null;
    private Drawable mDelDrawable = null;

    private float mPadding = 0f;

    private Paint mPaint = null;

    private boolean mSelect = false;
    
    private int mCheckPaddingBottom = 0;
    private int mCheckPaddingRight = 0;

    // ===========================================================
    // Constructors
    // ===========================================================

    public PhotoView(Context context) {
        super(context);
        init(null, 0);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Sets 5dp of delete padding, and badge insets of 10dp from the bottom and 12.5dp from the
        // right.
        mDelPadding = ThreadUtils.dp2px(getContext(), 5);
        mCheckPaddingBottom = ThreadUtils.dp2px(getContext(), 10);
        mCheckPaddingRight = ThreadUtils.dp2px(getContext(), (float) 12.5);
        
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.PhotoView, defStyle, 0);

        mBoundColor = ta.getColor(R.styleable.PhotoView_boundColor, mBoundColor);

        if (ta.hasValue(R.styleable.PhotoView_checkedDrawable)) {
            mCheckedDrawable = ta.getDrawable(R.styleable.PhotoView_checkedDrawable);
            mCheckedDrawable.setCallback(this);
        }

        ta.recycle();

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(2 * mPadding);
        mPaint.setColor(mBoundColor);
        mPaint.setAntiAlias(true);

        setPaddingWithType();

        setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    private void setPaddingWithType() {
        switch (mType) {
            case TYPE_NORMAL:
                mPadding = mNormalPadding;
                break;

            case TYPE_DEL:
                mPadding = mDelPadding;
                break;

            default:
                break;
        }

        // The same padding goes on all four sides, and onDraw subtracts it twice from width and
        // height to get the drawing area.
        setPadding((int) mPadding, (int) mPadding, (int) mPadding, (int) mPadding);
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================
    public int getBoundColor() {
        return mBoundColor;
    }

    public Drawable getCheckedDrawable() {
        return mCheckedDrawable;
    }

    public void setBoundColor(int boundColor) {
        mBoundColor = boundColor;
        mPaint.setColor(mBoundColor);
    }

    public void setCheckedDrawable(Drawable checkedDrawable) {
        mCheckedDrawable = checkedDrawable;
    }

    public void setDelDrawable(Drawable drawable) {
        mDelDrawable = drawable;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }

    // ===========================================================
    // Methods from SuperClass/Interfaces
    // ===========================================================

    @Override
    protected void onDraw(Canvas canvas) {
        // A drawable set through the ImageView API wins over one stored by the loading callbacks;
        // when none is set, the last loaded bitmap or placeholder stays in use.
        if (this.getDrawable() != null) {
            mBmpDrawable =  this.getDrawable();
        }
        
        int iWidth = (int) (getWidth() - mPadding - mPadding);
        int iHeight = (int) (getHeight() - mPadding - mPadding);

        // With an identity matrix the drawable is stretched into the padded box; otherwise the
        // canvas is shifted by the padding and the ImageView's matrix for its scale type is
        // applied, and the saved count restores the canvas afterwards.
        if (this.getImageMatrix().isIdentity()) {
            //没有变换，按照View的宽高绘制
            if (mBmpDrawable != null) {
                mBmpDrawable.setBounds((int) mPadding, (int) mPadding, (int) mPadding + iWidth, (int) mPadding + iHeight);
                mBmpDrawable.draw(canvas);
            } else if (mPlaceHolderDrawable != null) {
                mPlaceHolderDrawable.setBounds((int)mPadding, (int)mPadding, (int)mPadding + iWidth, (int)mPadding + iHeight);
                mPlaceHolderDrawable.draw(canvas);
            }
        } else {
            //有变换，按照最终视图的宽高绘制
            int saveCount = canvas.getSaveCount();
            canvas.save();
            canvas.translate(mPadding, mPadding);
            canvas.concat(this.getImageMatrix());
            if (mBmpDrawable != null) {
                mBmpDrawable.draw(canvas);
            } else if (null != mPlaceHolderDrawable) {
                mPlaceHolderDrawable.draw(canvas);
            }
            canvas.restoreToCount(saveCount);
        }

        switch (mType) {
            case TYPE_NORMAL: {
                if (mSelect) {
                    // The selection fill covers the whole padded area with mBoundColor, so an
                    // opaque colour hides the photo and a translucent one tints it.
                    canvas.drawRect(mPadding, mPadding, iWidth + mPadding, iHeight + mPadding, mPaint);

                    if (mCheckedDrawable != null) {
                    	// The badge's bottom-right corner sits mCheckPaddingRight and
                    	// mCheckPaddingBottom inside the padded box: with width 100, padding 0, a
                    	// 20px badge and a 25px right inset, left is 55 and right is 75.
                    	int left = ((int) this.mPadding + iWidth - mCheckedDrawable.getIntrinsicWidth()) - mCheckPaddingRight;
                        int top = ((int) this.mPadding + iHeight - mCheckedDrawable.getIntrinsicHeight()) - mCheckPaddingBottom;
                        int right = (int) this.mPadding + iWidth - mCheckPaddingRight;
                        int bottom = (int) this.mPadding + iHeight - mCheckPaddingBottom;
                        mCheckedDrawable.setBounds(left, top, right, bottom);
                        mCheckedDrawable.draw(canvas);
                    }
                }
            }
                break;

            case TYPE_DEL:
            // Any type other than TYPE_NORMAL draws the delete badge, whether or not the view is
            // selected.
            default: {
                if (mDelDrawable != null) {
                    float x = iWidth - mDelDrawable.getIntrinsicWidth();
                    float y = 0;
                    // Adding twice the padding puts the badge's right edge at getWidth(): width
                    // 100, padding 10 and a 20px badge give iWidth 80, left 80, right 100 and top
                    // 0, covering the top-right corner including the padding.
                    mDelDrawable.setBounds((int)(x+mPadding*2), (int)y, (int)(iWidth+mPadding*2), (int)(y + mDelDrawable.getIntrinsicHeight()));
                    mDelDrawable.draw(canvas);
                }
            }
                break;
        }
    }

    // ============================================================================
    // 加载
    // ============================================================================

    public void setPath(String path) {
        mPath = path;
    }

    public void setSelect(boolean isSelect) {
        mSelect = isSelect;

        invalidate();
    }

    public void setType(int type) {
        mType = type;

        setPaddingWithType();
    }

    public void onBitmapLoaded(Bitmap bitmap) {
        // Replaces whatever placeholder or bitmap was shown, though a drawable set through
        // ImageView still takes precedence at the next draw.
        mBmpDrawable = new BitmapDrawable(bitmap);

        invalidate();
    }

    /**
     * Falls back to decoding mPath directly at about 60dp square; failures, including
     * OutOfMemoryError, are swallowed and leave the previous drawable in place.
     */
    public void onBitmapFailed(Drawable drawable) {
        try {
            if (null != mPath) {
                int size = ThreadUtils.dp2px(getContext(), 60);

                Bitmap bitmap = BitmapUtils.decodeFileRotated(mPath, size, size);

                if (null != bitmap) {
                    // 裁剪
                    int w = bitmap.getWidth(), h = bitmap.getHeight();
                    // Centre crop to a square: an 80x60 decode gives p = 60 and a crop starting at
                    // x 10, y 0; the source bitmap is recycled once the copy exists.
                    if (w != h) {
                        int p = Math.min(w, h);
                        Bitmap bmpSrc = bitmap;
                        bitmap = Bitmap.createBitmap(bmpSrc, (w-p)/2, (h-p)/2, p, p);
                        bmpSrc.recycle();
                    }
                    mBmpDrawable = new BitmapDrawable(bitmap);

                    invalidate();
                }
            }

        } catch (OutOfMemoryError e) {

        } catch (Exception e) {

        }
    }

    public void onPrepareLoad(Drawable drawable) {
        // Clearing the bitmap makes onDraw fall back to the placeholder until a load callback
        // supplies one.
        mPlaceHolderDrawable = drawable;
        mBmpDrawable = null;
        invalidate();
    }
}
