package com.cydelor.storyart.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.cydelor.bzmedia.widget.BZVideoView2;
import com.cydelor.storyart.R;
import com.cydelor.storyart.bean.TemplateConfigBean;
import com.cydelor.storyart.core.loader.TemplateLoader;
import com.cydelor.storyart.video.VideoInfo;
import com.cydelor.storyart.video.VideoManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.List;

/**
 * The collage editor's host view. It draws the cells that CellActions keeps for the template, hands CellActions the touches and
 * answers its callbacks; CellActions asks it for one control icon per type. A template whose template.json gives no elements
 * (an enciphered one, see core/loader/CipherAssetLoader) leaves CellActions without cells; a saved story's cells are then
 * restored from the placement its template_config.json keeps, and this view drives them with the same cell calls.
 */
public class CollageView extends View implements CellActions.ActionCallback {

    /**
     * One icon per type; EMPTY and any type not listed below get the add icon.
     */
    public enum ControlType {
        CANCEL, EDIT, MUTE, UNMUTE, EMPTY
    }

    /** What the editor screen does for a cell: open a video cell's menu (its filters). */
    public interface OnCellMenuListener {
        void onVideoMenu(int index, VideoInfo info);
    }

    private final CellActions cellActions;
    private final EnumMap<ControlType, Bitmap> icons = new EnumMap<>(ControlType.class);
    private final GestureDetector detector;
    private OnCellMenuListener menuListener;
    /** The cells restored from a story's config when the template gave none. */
    private StoryCell[] restoredCells;
    /** A story's saved cells kept until this view has a size to frame them in. */
    private List<TemplateConfigBean.CellBean> pendingCells;
    /**
     * The restored cell the current gesture went down on, or -1 when it went down on none.
     */
    private int touchedIndex = -1;
    /** The cell a long press picked up; releasing it over another cell swaps their images. */
    private int swapIndex = -1;

    public CollageView(Context context) {
        this(context, null);
    }

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cellActions = new CellActions(context);
        cellActions.setListener(this);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Picks the topmost cell under the finger; every later callback of this gesture
                // acts on that cell.
                touchedIndex = findCellAt(e.getX(), e.getY());
                if (touchedIndex != -1) {
                    restoredCells[touchedIndex].beginDrag(e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Only a cell holding media reacts (editable marks the empty placeholder). The
                // cell's own click handling goes first, and playback toggles only when that
                // handling does not take the tap.
                if (touchedIndex != -1 && !restoredCells[touchedIndex].getEditable()
                        && !restoredCells[touchedIndex].handleClick(CollageView.this, touchedIndex)) {
                    restoredCells[touchedIndex].togglePlayback();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent start, MotionEvent e2, float distanceX, float distanceY) {
                // No dragging while a long press holds a cell for swapping, nor on an empty cell.
                // With two pointers down the gesture pinches instead of dragging.
                if (touchedIndex != -1 && swapIndex == -1 && !restoredCells[touchedIndex].getEditable()) {
                    if (e2.getPointerCount() == 2) {
                        restoredCells[touchedIndex].onPinch(e2, false);
                    } else {
                        // GestureDetector gives the distance as the previous position minus the
                        // current one, so it is negated to move with the finger.
                        restoredCells[touchedIndex].dragBy(-distanceX, -distanceY, false);
                    }
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // A long press on no cell copies -1, so the release swaps nothing.
                swapIndex = touchedIndex;
            }
        });
    }

    public void setOnCellMenuListener(OnCellMenuListener listener) {
        this.menuListener = listener;
    }

    /** Hands CellActions the template; its cells are laid out once this view has a size. */
    public void setTemplate(TemplateLoader loader) {
        cellActions.switchTemplate(loader);
        cellActions.setTemplate(loader);
        // Lays out now only if the view is already measured; otherwise onSizeChanged does it.
        if (getWidth() > 0) {
            cellActions.layoutCells(new RectF(0, 0, getWidth(), getHeight()));
        }
        invalidate();
    }

    /** The template's cells, else the restored ones (null when there are none). */
    public StoryCell[] getCells() {
        // The template's cells always take precedence over restored ones.
        return cellActions.getCells() != null ? cellActions.getCells() : restoredCells;
    }

    /**
     * Puts a saved story's images and videos into its cells: the template's cells by image_id, or, when the template gave none,
     * one restored cell per saved cell, framed where its saved image matrix puts the media inside this view.
     */
    public void restoreCells(List<TemplateConfigBean.CellBean> saved) {
        // A null or empty list changes nothing, and earlier restored cells stay.
        if (saved == null || saved.isEmpty()) {
            return;
        }
        boolean restore = cellActions.getCells() == null;
        // Restored cells are framed in view coordinates, so they wait in pendingCells until
        // onSizeChanged gives a size.
        if (restore && (getWidth() == 0 || getHeight() == 0)) {
            pendingCells = saved;
            return;
        }
        if (restore) {
            // A new array each call replaces any cells restored before.
            restoredCells = new StoryCell[saved.size()];
        }
        for (int i = 0; i < saved.size(); i++) {
            TemplateConfigBean.CellBean bean = saved.get(i);
            // Restored cells go by list position; template cells by image_id, and ids past the
            // cell count are skipped.
            int index = restore ? i : bean.getImage_id();
            if (index >= getCells().length) {
                continue;
            }
            // The nine values in row-major order, as Matrix.setValues reads them.
            float[] imageMatrix = {bean.getImage_matrix_0(), bean.getImage_matrix_1(), bean.getImage_matrix_2(),
                    bean.getImage_matrix_3(), bean.getImage_matrix_4(), bean.getImage_matrix_5(),
                    bean.getImage_matrix_6(), bean.getImage_matrix_7(), bean.getImage_matrix_8()};
            StoryCell cell;
            if (restore) {
                cell = new StoryCell(getContext());
                cell.mediaType = "media";
                cell.setIconBitmaps(getControlIcon(ControlType.CANCEL), getControlIcon(ControlType.EDIT),
                        getControlIcon(ControlType.MUTE), getControlIcon(ControlType.UNMUTE), getControlIcon(ControlType.EMPTY));
                // A video is framed by its transcoded size when that is nonzero, else by its
                // original size.
                int width = bean.isVideo() ? (bean.getTransVideoWidth() != 0 ? bean.getTransVideoWidth() : bean.getVideoWidth()) : bean.getImage_width();
                int height = bean.isVideo() ? (bean.getTransVideoHeight() != 0 ? bean.getTransVideoHeight() : bean.getVideoHeight()) : bean.getImage_height();
                // The saved matrix maps the media rect into the view, clipped to it. Example: a
                // 1000x500 image scaled by 0.5 and moved by (100, 200) maps to (100, 200, 600,
                // 450); in a 540-wide view that clips to (100, 200, 540, 450).
                RectF frame = new RectF(0, 0, width, height);
                Matrix matrix = new Matrix();
                matrix.setValues(imageMatrix);
                matrix.mapRect(frame);
                if (!frame.intersect(0, 0, getWidth(), getHeight())) {
                    // Media lying wholly outside the view gets an empty frame.
                    frame.setEmpty();
                }
                cell.setFrame(frame);
                // The canvas is never 0 wide or high, even for an empty frame.
                cell.setCanvasSize(Math.max(1, (int) frame.width()), Math.max(1, (int) frame.height()));
                restoredCells[i] = cell;
            } else {
                cell = getCells()[index];
            }
            if (bean.isVideo()) {
                VideoInfo info = new VideoInfo();
                info.setVideoPath(bean.getVideoPath());
                info.setClipPath(bean.getVideoClipPath());
                info.setThumbnailPath(bean.getVideoThumbnailPath());
                info.setTransPath(bean.getTransVideoPath());
                info.setVideoWidth(bean.getVideoWidth());
                info.setVideoHeight(bean.getVideoHeight());
                info.setTransWidth(bean.getTransVideoWidth());
                info.setTransHeight(bean.getTransVideoHeight());
                info.setDuration(bean.getVideoDuration());
                info.setStartTime(bean.getVideoStartTime());
                info.setEndTime(bean.getVideoEndTime());
                info.setMute(bean.isVideoMute());
                // Each video cell gets its own player view, registered with VideoManager before
                // the cell binds it.
                BZVideoView2 videoView = new BZVideoView2(getContext());
                VideoManager.getInstance().addPlayer(videoView, info);
                cell.bindVideo(videoView, info, getWidth(), getHeight(), true);
                cell.setVideoMatrix(new float[]{bean.getDy_video_matrix_0(), bean.getDy_video_matrix_1(),
                        bean.getDy_video_matrix_2(), bean.getDy_video_matrix_3(), bean.getDy_video_matrix_4(),
                        bean.getDy_video_matrix_5(), bean.getDy_video_matrix_6(), bean.getDy_video_matrix_7(),
                        bean.getDy_video_matrix_8()});
            } else {
                // A file that cannot be opened is only logged; the cell still gets its draw matrix
                // below.
                try (InputStream in = new FileInputStream(bean.getImage())) {
                    cell.replaceImage(BitmapFactory.decodeStream(in), false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                cell.setDrawMatrix(new float[]{bean.getDy_image_matrix_0(), bean.getDy_image_matrix_1(),
                        bean.getDy_image_matrix_2(), bean.getDy_image_matrix_3(), bean.getDy_image_matrix_4(),
                        bean.getDy_image_matrix_5(), bean.getDy_image_matrix_6(), bean.getDy_image_matrix_7(),
                        bean.getDy_image_matrix_8()});
            }
            // Set for images and videos alike, after the media is in place.
            cell.setImageMatrix(imageMatrix);
            // Not editable: the cell now holds media, not the placeholder.
            cell.setEditable(false);
            // a restored cell's place can differ from the one its file was named by, so the save writes it anew
            cell.setNewImage(restore);
        }
        invalidate();
    }

    /**
     * -1 when there are no cells or no cell is under the point.
     */
    private int findCellAt(float x, float y) {
        StoryCell[] cells = getCells();
        if (cells == null) {
            return -1;
        }
        // the last cell is drawn on top, so it is hit first
        for (int i = cells.length - 1; i >= 0; i--) {
            if (cells[i] != null && cells[i].hitTest(x, y)) {
                return i;
            }
        }
        return -1;
    }

    /** Swaps two image cells' images, which both save anew; video cells keep theirs. */
    private void swapCells(int from, int to) {
        // Video cells, and cells without a bitmap, keep what they have.
        StoryCell a = getCells()[from];
        StoryCell b = getCells()[to];
        if (a.getVideoView() != null || b.getVideoView() != null || a.getBitmap() == null || b.getBitmap() == null) {
            return;
        }
        // replaceImage recycles the image it replaces, so each cell takes a copy of the other's
        Bitmap fromCopy = a.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
        Bitmap toCopy = b.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
        // The empty flags swap with the images, so a placeholder carries its empty state to its
        // new cell.
        boolean fromEmpty = a.getEditable();
        a.replaceImage(toCopy, true);
        b.replaceImage(fromCopy, true);
        a.setEditable(b.getEditable());
        b.setEditable(fromEmpty);
        a.setNewImage(true);
        b.setNewImage(true);
    }

    /** The cell's media is gone: it shows the template's empty placeholder again and saves no more. */
    private void clearCell(int index) {
        StoryCell cell = getCells()[index];
        // The placeholder is decoded anew on each clear.
        cell.replaceImage(BitmapFactory.decodeResource(getResources(), R.drawable.collage_empty), true);
        cell.setEditable(true);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // VideoManager gets the size before the cells are laid out.
        VideoManager.getInstance().setScreenSize(w, h);
        cellActions.layoutCells(new RectF(0, 0, w, h));
        if (pendingCells != null && w > 0 && h > 0) {
            List<TemplateConfigBean.CellBean> saved = pendingCells;
            // Cleared before the replay, so the pending cells restore only once.
            pendingCells = null;
            restoreCells(saved);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCells(canvas, false);
    }

    /** Draws the cells; saving, as the saved thumbnail has them: a video cell shows its thumbnail picture, no cell its selection. */
    public void drawCells(Canvas canvas, boolean saving) {
        if (cellActions.getCells() != null) {
            // Restored cells: all cells are drawn first, then the selections, so no later cell
            // covers a selection.
            cellActions.drawCells(canvas, saving, false);
        } else if (restoredCells != null) {
            // 1.5 dp in pixels, e.g. 4.5 px at density 3.
            float stripWidth = scaleValue(1.5f);
            for (StoryCell cell : restoredCells) {
                cell.draw(canvas, saving, false, stripWidth);
            }
            for (StoryCell cell : restoredCells) {
                if (!saving) {
                    cell.drawSelection(canvas, stripWidth);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        boolean end = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        // Template cells take their touches through CellActions; restored cells go through the
        // detector.
        if (cellActions.getCells() != null) {
            cellActions.handleTouch(event);
        } else if (restoredCells != null) {
            detector.onTouchEvent(event);
            if (end && touchedIndex != -1) {
                // Every up or cancel ends the drag, telling the cell whether the gesture ended as
                // a swap.
                restoredCells[touchedIndex].endDrag(swapIndex != -1);
            }
        }
        // Either path's long press can set swapIndex; the swap target is the cell under the
        // release point.
        if (end && swapIndex != -1) {
            int target = findCellAt(event.getX(), event.getY());
            if (target != -1 && target != swapIndex) {
                swapCells(swapIndex, target);
            }
            swapIndex = -1;
        }
        invalidate();
        // Always true, so this view receives the whole gesture.
        return true;
    }

    @Override
    public void onCellClicked(int index) {
        invalidate();
    }

    @Override
    public void onCellSelected(int index) {
        invalidate();
    }

    @Override
    public void onCellIndexChanged(int index) {
        invalidate();
    }

    @Override
    public void onUpdateToolbar(boolean duration, RectF rect) {
        invalidate();
    }

    @Override
    public void onCellLongPress() {
        // CellActions' long press holds its selected cell for swapping.
        swapIndex = cellActions.getSelectedIndex();
    }

    @Override
    public void onPlayChanged(boolean play) {
        invalidate();
    }

    @Override
    public float scaleValue(float value) {
        // Converts dp to pixels.
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    public void onVideoPrepared(BZVideoView2 view, VideoInfo info, int index, int start, int end) {
        invalidate();
    }

    @Override
    public void onVideoFrame(BZVideoView2 view, int index) {
        invalidate();
    }

    @Override
    public void onVideoReady(BZVideoView2 view, VideoInfo info, boolean isJpeg) {
        invalidate();
    }

    @Override
    public Bitmap getControlIcon(ControlType controlType) {
        // Each icon is decoded once and kept for the view's life. Restored cells all share these
        // same bitmaps.
        Bitmap icon = icons.get(controlType);
        if (icon == null) {
            int id;
            switch (controlType) {
                case CANCEL:
                    id = R.drawable.collage_icon_delete;
                    break;
                case EDIT:
                    id = R.drawable.collage_icon_menu;
                    break;
                case MUTE:
                    id = R.drawable.collage_icon_mute;
                    break;
                case UNMUTE:
                    id = R.drawable.collage_icon_unmute;
                    break;
                default:
                    id = R.drawable.collage_icon_add;
                    break;
            }
            icon = BitmapFactory.decodeResource(getResources(), id);
            icons.put(controlType, icon);
        }
        return icon;
    }

    @Override
    public void onVideoDelete(BZVideoView2 view, int index) {
        // The player leaves VideoManager before the cell shows the placeholder.
        VideoManager.getInstance().removeView(view);
        clearCell(index);
    }

    @Override
    public void onImageDelete(int index) {
        clearCell(index);
    }

    @Override
    public void onVideoMenu(BZVideoView2 view, VideoInfo info, int index, int width, int height) {
        if (menuListener != null) {
            menuListener.onVideoMenu(index, info);
        }
    }

    @Override
    public void onImageMenu(int index) {
    }

    @Override
    public void onVideoMute(BZVideoView2 view, VideoInfo info, boolean mute) {
        invalidate();
    }
}
