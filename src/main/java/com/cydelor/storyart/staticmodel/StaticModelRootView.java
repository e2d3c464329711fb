package com.cydelor.storyart.staticmodel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.cydelor.common.utils.ThreadUtils;
import com.cydelor.storyart.adsorption.Adsorption;
import com.cydelor.storyart.bean.StaticElement;
import com.cydelor.storyart.bean.StaticModelConfig;
import com.cydelor.storyart.editor.enhance.StickWidget;
import com.cydelor.storyart.util.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The static template canvas (9:16): a background, one StaticModelCellView per element laid out
 * from its constraints, and the stickers (StickWidget) drawn and touched on top. saveMedia renders
 * it to a JPEG story image.
 */
public class StaticModelRootView extends FrameLayout {

    public interface SaveListener {
        void start();

        void progress(float progress);

        void onSaved(String filePath, MediaLayerType type);

        void fail();
    }

    /** Width of the saved story image; the height keeps the canvas ratio. */
    public static final int SAVE_WIDTH = 1080;

    private StaticModelConfig config;
    private StaticModelCellView.OnModelEventListener listener;
    private final List<StickWidget> stickers = new ArrayList<>();
    private StickWidget selectedSticker;
    private StickWidget touchSticker;
    private final Adsorption adsorption = new Adsorption();
    private boolean editMode = true;
    private boolean drawStickers = true;
    private Bitmap backgroundBitmap;
    private int backgroundColor = Color.WHITE;

    public StaticModelRootView(Context context) {
        this(context, null);
    }

    public StaticModelRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // Fits 9:16 into the space given. If too wide, the width shrinks to h * 9 / 16, and the
        // height always follows the width. 1080 x 1500 gives 843 x 1498. A height of 0 lets the
        // width decide alone.
        if (h > 0 && w * 16 > h * 9) {
            w = h * 9 / 16;
        }
        h = w * 16 / 9;
        super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stickers keep their place on the canvas: their matrices follow its width, as a reopened
        // story's are scaled from the width they were saved at.
        if (oldw > 0) {
            for (StickWidget widget : stickers) {
                // The scale is uniform and comes from the width alone. Going from 540 to 1080 wide
                // doubles each sticker.
                widget.getContent().getMatrix().postScale(w * 1f / oldw, w * 1f / oldw);
            }
        }
        // Posted so the children's layout params change after the current layout pass rather than
        // inside it.
        post(new Runnable() {
            @Override
            public void run() {
                layoutCells();
            }
        });
    }

    private void layoutCells() {
        int w = getWidth();
        int h = getHeight();
        // Before the first measure the size is 0. onSizeChanged calls this again later.
        if (w == 0 || h == 0) {
            return;
        }
        adsorption.attach(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), w, h);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof StaticModelCellView) {
                StaticModelCellView cell = (StaticModelCellView) child;
                LayoutParams lp = (LayoutParams) cell.getLayoutParams();
                ElementLayoutUtils.applyLayout(cell.getElement(), lp, w, h);
                cell.setLayoutParams(lp);
                // The same width / DEFAULT_WIDTH scale that ElementLayoutUtils uses for constants.
                cell.setRatio(w * 1.0f / TextConstants.DEFAULT_WIDTH);
            }
        }
        RectF bounds = new RectF(0, 0, w, h);
        for (StickWidget widget : stickers) {
            placeSticker(widget, bounds);
        }
        invalidate();
    }

    public void setOnModelEventListener(StaticModelCellView.OnModelEventListener listener) {
        this.listener = listener;
    }

    /** Shows the template: one cell per element that is not ignored. */
    public void setModelConfig(StaticModelConfig config) {
        // Clears cells and stickers, so nothing from the previous template carries over. The
        // background is kept.
        reset();
        this.config = config;
        if (config.getElements() != null) {
            for (StaticElement element : config.getElements()) {
                // Elements with a non-zero ignore get no cell and never show.
                if (element.getIgnore() != 0) {
                    continue;
                }
                element.setRootPath(config.getRootPath());
                // Each cell takes the listener set at this moment. A later setOnModelEventListener
                // does not reach it. The 1 x 1 size holds until layoutCells places it.
                addView(new StaticModelCellView(getContext(), element, listener), new LayoutParams(1, 1));
            }
        }
        // Takes effect only if the view is already sized. Otherwise onSizeChanged lays the cells
        // out.
        layoutCells();
    }

    public StaticModelConfig getStaticModelConfig() {
        return config;
    }

    public void updateElement(StaticElement element) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Cells are matched by identity, so an equal copy updates no cell. The listener is
            // told either way.
            if (child instanceof StaticModelCellView && ((StaticModelCellView) child).getElement() == element) {
                ((StaticModelCellView) child).update();
            }
        }
        if (listener != null) {
            listener.onElementChanged(element);
        }
    }

    public void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof StaticModelCellView) {
                ((StaticModelCellView) child).update();
            }
        }
        invalidate();
    }

    public void reset() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof StaticModelCellView) {
                ((StaticModelCellView) child).release();
            }
        }
        removeAllViews();
        stickers.clear();
        selectedSticker = null;
        config = null;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) {
            // Leaving edit mode deselects the current sticker.
            selectSticker(null);
        }
        if (listener != null) {
            listener.onEditStateChanged(editMode);
        }
        invalidate();
    }

    public void setBackgroundImage(Bitmap bitmap) {
        backgroundBitmap = bitmap;
        invalidate();
    }

    public void setCanvasColor(int color) {
        // A colour replaces any background image.
        backgroundBitmap = null;
        backgroundColor = color;
        invalidate();
    }

    public void addSticker(StickWidget widget) {
        widget.setAdsorption(adsorption);
        stickers.add(widget);
        // Before the first layout a sticker gets no bounds. layoutCells gives them when the size
        // is known.
        if (getWidth() > 0) {
            placeSticker(widget, new RectF(0, 0, getWidth(), getHeight()));
        }
        // A newly added sticker becomes the selected one.
        selectSticker(widget);
    }

    private void placeSticker(StickWidget widget, RectF bounds) {
        widget.setCropRect(bounds);
        widget.setBounds(bounds);
    }

    public void removeSticker(StickWidget widget) {
        stickers.remove(widget);
        if (selectedSticker == widget) {
            selectedSticker = null;
        }
        invalidate();
    }

    public List<StickWidget> getStickers() {
        return stickers;
    }

    private void selectSticker(StickWidget widget) {
        if (selectedSticker != null) {
            selectedSticker.setSelected(false);
        }
        selectedSticker = widget;
        if (widget != null) {
            widget.setSelected(true);
        }
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Outside edit mode, stickers get no touches.
        if (!editMode) {
            return super.dispatchTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchSticker = null;
            // Searched from the end, so the sticker drawn last (on top) gets the first chance.
            // Only the first one that accepts DOWN owns the gesture.
            for (int i = stickers.size() - 1; i >= 0; i--) {
                if (stickers.get(i).onTouchEvent(event)) {
                    touchSticker = stickers.get(i);
                    break;
                }
            }
            // A DOWN that hits no sticker deselects the current one and passes on to the cells.
            selectSticker(touchSticker);
            if (touchSticker != null) {
                return true;
            }
        } else if (touchSticker != null) {
            touchSticker.onTouchEvent(event);
            invalidate();
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The colour shows only where there is no image, since the centre-cropped image covers the
        // whole canvas.
        canvas.drawColor(backgroundColor);
        if (BitmapUtils.isBitmapValid(backgroundBitmap)) {
            canvas.drawBitmap(backgroundBitmap, null, centerCrop(backgroundBitmap, getWidth(), getHeight()), null);
        }
    }

    private static Rect centerCrop(Bitmap bitmap, int w, int h) {
        // The larger ratio makes the image cover the canvas, with the overflow split evenly. A
        // 1000 x 1000 bitmap on 900 x 1600 scales by 1.6 and gives the rect (-350, 0, 1250, 1600).
        float scale = Math.max(w * 1f / bitmap.getWidth(), h * 1f / bitmap.getHeight());
        int dw = Math.round(bitmap.getWidth() * scale);
        int dh = Math.round(bitmap.getHeight() * scale);
        return new Rect((w - dw) / 2, (h - dh) / 2, (w - dw) / 2 + dw, (h - dh) / 2 + dh);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Stickers are drawn after the children, so they sit above the cells.
        super.dispatchDraw(canvas);
        if (drawStickers) {
            for (StickWidget widget : stickers) {
                widget.draw(canvas);
            }
        }
    }

    /** Image saves show their progress. */
    public boolean isShowSaveProgress() {
        return true;
    }

    /** The stickers alone, at the canvas size, for saveMedia to draw over the elements. */
    public Bitmap getSaveStickerBitmap() {
        if (stickers.isEmpty() || getWidth() == 0) {
            return null;
        }
        // Deselects first so the stickers are drawn in their unselected state.
        selectSticker(null);
        // The bitmap is at view size, not SAVE_WIDTH. saveMedia draws it under its own scale.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (StickWidget widget : stickers) {
            widget.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Renders background, elements and the sticker bitmap at SAVE_WIDTH, puts the watermark (when
     * given) centred 12 dp above the bottom, and writes dir + name as JPEG.
     */
    public void saveMedia(String dir, String name, Bitmap watermark, SaveListener saveListener, Bitmap stickerBitmap) {
        saveListener.start();
        if (getWidth() == 0) {
            saveListener.fail();
            return;
        }
        // Edit mode stays off after a save or a failure until onSaveFinished turns it back on.
        setEditMode(false);
        float scale = SAVE_WIDTH * 1f / getWidth();
        // A 540 x 960 view gives scale 2 and a 1080 x 1920 image.
        Bitmap out = Bitmap.createBitmap(SAVE_WIDTH, Math.round(getHeight() * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.scale(scale, scale);
        // Stickers are left out of draw() and come from stickerBitmap instead. The flag is
        // restored straight after.
        drawStickers = false;
        draw(canvas);
        drawStickers = true;
        if (stickerBitmap != null) {
            // Drawn in view coordinates. The canvas scale brings it to the output size.
            canvas.drawBitmap(stickerBitmap, 0, 0, null);
        }
        saveListener.progress(0.5f);
        if (watermark != null) {
            // The position is in view units, so the scale applies to the watermark too: it is
            // saved at its bitmap size times scale.
            float left = (getWidth() - watermark.getWidth()) / 2f;
            float top = getHeight() - watermark.getHeight() - ThreadUtils.dp2px(getContext(), 12);
            canvas.drawBitmap(watermark, left, top, null);
        }
        File file = new File(dir, name);
        try (FileOutputStream stream = new FileOutputStream(file)) {
            out.compress(Bitmap.CompressFormat.JPEG, 95, stream);
        } catch (Exception e) {
            // Any exception reports failure. A partly written file is left in place.
            saveListener.fail();
            return;
        } finally {
            // The output bitmap is recycled on success and on failure.
            out.recycle();
        }
        // A static canvas always saves an image.
        saveListener.onSaved(file.getAbsolutePath(), MediaLayerType.IMAGE);
    }

    public void onSaveFinished() {
        setEditMode(true);
    }

    /** Static canvases have no video to prepare or pause. */
    public void prepareVideoSave() {
    }

    public void pausePreview() {
    }
}
