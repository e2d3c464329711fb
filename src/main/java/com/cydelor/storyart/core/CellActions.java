/*
 * Lays out, draws and handles touch for an array of StoryCell objects built from a TemplateLoader.
 * setTemplate creates the cells and the gesture detector, layoutCells maps the template's
 * fractional rectangles into a screen rectangle, and drawCells paints cells, template overlay
 * images and selection marks. Touch events enter through handleTouch, which picks selectedIndex by
 * hit testing and then forwards the event to a GestureDetector whose listener drags, pinches or
 * taps the selected cell. The ActionCallback receives clicks and toolbar updates and supplies
 * scaled sizes and control icons. setTemplate must run before handleTouch, because it creates the
 * detector that handleTouch forwards to.
 */
package com.cydelor.storyart.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.cydelor.bzmedia.widget.BZVideoView2;
import com.cydelor.common.utils.ThreadUtils;
import com.cydelor.storyart.core.loader.TemplateLoader;
import com.cydelor.storyart.video.VideoInfo;

import java.util.Map;

public class CellActions {
    private StoryCell[] cells = null;
    private Bitmap[] bitmaps = null;
    private TemplateLoader template = null;
    /**
     * Index into cells of the cell that receives gestures, or -1 when none; handleTouch recomputes
     * it on every event.
     */
    private int selectedIndex = -1;
    /**
     * First selected index of the current touch sequence; cleared to -1 on ACTION_UP and by
     * switchTemplate.
     */
    private int activeIndex = -1;
    private RectF bounds = new RectF();
    private Paint paint = null;
    /**
     * Set by onLongPress and cleared on ACTION_UP; while set, ACTION_MOVE in handleTouch drags the
     * selected cell directly.
     */
    private boolean longPressed = false;
    /**
     * Built once in layoutCells from the template's named rects and drawn above all cells.
     */
    private  OverlayItem[] overlays = null;
    private Context context;
    private GestureDetector gestureDetector = null;
    private ActionCallback listener = null;
    /**
     * Border widths chosen by zoomIndex; entry 0 stays 0 and entries 1 to 3 are filled by
     * setListener.
     */
    private float[] zoomLevels = new float[4];
    /**
     * Passed to each cell's draw and drawSelection; 10 until setListener replaces it with
     * scaleValue(1.5f).
     */
    private float threshold = 10;
    /**
     * Last pointer position, used to turn ACTION_MOVE coordinates into a drag delta.
     */
    private PointF lastTouch = new PointF();
    private PointF touchOrigin = new PointF();
    /**
     * Selects the zoomLevels entry used for cell borders; an index at or beyond the array length
     * draws no borders.
     */
    private int zoomIndex = 0;

    /**
     * A template image paired with the screen rectangle it is stretched into.
     */
    class OverlayItem {
        Bitmap bitmap = null;
        RectF region = null;
    }

    /**
     * Host hooks; this class itself calls onCellClicked, onUpdateToolbar, onCellLongPress,
     * onPlayChanged, scaleValue and getControlIcon, and hands the listener to
     * StoryCell.handleClick.
     */
    interface ActionCallback {
        void onCellClicked(int index);
        void onCellSelected(int index);
        void onCellIndexChanged(int index);
        void onUpdateToolbar(boolean duration, RectF rect);
        void onCellLongPress();
        void onPlayChanged(boolean play);
        float scaleValue(float value);
        void onVideoPrepared(BZVideoView2 view, VideoInfo info, int index, int start, int end);
        void onVideoFrame(BZVideoView2 view, int index);
        void onVideoReady(BZVideoView2 view, VideoInfo info, boolean isJpeg);
        Bitmap getControlIcon(CollageView.ControlType controlType);
        void onVideoDelete(BZVideoView2 view, int index);
        void onImageDelete(int index);
        void onVideoMenu(BZVideoView2 view, VideoInfo info, int index, int width, int height);
        void onImageMenu(int index);
        void onVideoMute(BZVideoView2 view, VideoInfo info, boolean mute);
    }

    /**
     * Runs inside gestureDetector.onTouchEvent at the end of handleTouch, so selectedIndex already
     * reflects the current event.
     */
    GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        public boolean onDown(MotionEvent detector) {
            try {
                // Starts a drag on the selected cell and hides the toolbar by passing false and
                // null.
                if(selectedIndex != -1 && cells != null) {
                    cells[selectedIndex].beginDrag(detector.getX(), detector.getY());
                    if (listener != null)
                        listener.onUpdateToolbar(false, null);
                }
                touchOrigin.set(0, 0);
                // Seeds the delta used by long-press drags in handleTouch's ACTION_MOVE.
                lastTouch.set(detector.getX(), detector.getY());
            }catch(Exception e) {
            }

            return super.onDown(detector);
        }

        public boolean onSingleTapUp(MotionEvent detector) {
            try {
                if (listener != null) {
                    if (selectedIndex != -1 && cells != null) {
                        // When the cell does not consume the tap itself, its playback is toggled
                        // and the toolbar is shown over its frame with the new playback state.
                        if (!cells[selectedIndex].handleClick(listener, selectedIndex)) {
                            listener.onUpdateToolbar(cells[selectedIndex].togglePlayback(), cells[selectedIndex].getFrame());
                        }
                    } else
                        listener.onUpdateToolbar(false, null);
                }
            }catch(Exception e) {}

            return super.onSingleTapUp(detector);
        }

        public void onLongPress(MotionEvent detector)
        {
            // Switches later ACTION_MOVE events to direct dragging until the finger lifts.
            longPressed = true;
            if(listener != null)
                listener.onCellLongPress();
        }

        public boolean onScroll(MotionEvent start, MotionEvent e2, float distanceX, float distanceY) {
            try {
                int startPoints = start.getPointerCount();
                int endPoints = e2.getPointerCount();

                // Only a cell whose getEditable() is false is moved or pinched.
                if (selectedIndex != -1 && cells != null && (!cells[selectedIndex].getEditable())) {
                    switch (endPoints) {
                        case 1:
                            // GestureDetector reports distance as previous minus current position,
                            // so the sign is flipped: a finger moving 5px right gives distanceX -5
                            // and dragBy(5, ...).
                            cells[selectedIndex].dragBy(-distanceX, -distanceY, longPressed);
                            break;
                        case 0:
                            break;
                        case 2:
                            // findCellAt keeps the selected cell when it contains the point, so
                            // two fingers on the selected cell compare equal; two fingers that
                            // both miss every non-image cell also compare equal as -1.
                            int index1 = findCellAt(e2.getX(0), e2.getY(0));
                            int index2 = findCellAt(e2.getX(1), e2.getY(1));
                            if (index1 == index2)
                                cells[selectedIndex].onPinch(e2, longPressed);
                            break;
                        default:
                            break;  //No handling for gestures with more than 2 points
                    }
                }
                // Every scroll hides the toolbar and reports playback as started, whether or not a
                // cell moved.
                if (listener != null) {
                    listener.onUpdateToolbar(false, null);
                    listener.onPlayChanged(true);
                }
            }catch(Exception e) {
            }

            return super.onScroll(start, e2, distanceX, distanceY);
        }
    };

    public CellActions() {
    }

    public CellActions(Context context) {
        super();

        this.context = context;
    }

    /**
     * Ends any drag, clears selection, and returns 1 when the loader's base path equals the
     * current template's, 2 otherwise, or 3 if an exception is thrown; it does not install the
     * loader, which setTemplate does.
     */
    public int switchTemplate(TemplateLoader loader) {
        int rc = 0;
        try {
            // Bounds check keeps endDrag from running on a stale or negative index.
            if (cells != null && selectedIndex < cells.length && selectedIndex >= 0)
                cells[selectedIndex].endDrag(true);
            selectedIndex = -1;
            activeIndex = -1;
            if (template != null && loader.getBasePath().equals(template.getBasePath()))
                return 1;  //No switch because same template
            return 2;

        } catch (Exception e) {
            rc = 3;
        }
        return rc;

    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * These selected-cell setters do nothing when no cell is selected, and otherwise expect cells
     * to be non-null.
     */
    public void setSelectedVisible(boolean show) {
        if(selectedIndex != -1)
            cells[selectedIndex].setNewImage(show);
    }

    /**
     * The mute flag is stored through setEditable, the same flag isSelectedReady and isCellReady
     * read back.
     */
    public void setSelectedMuted(boolean mute) {
        if(selectedIndex != -1)
            cells[selectedIndex].setEditable(mute);
    }

    public void pauseSelectedVideo() {
        if(selectedIndex != -1)
            cells[selectedIndex].pauseVideo();
    }

    public void playSelectedVideo() {
        if(selectedIndex != -1)
            cells[selectedIndex].playVideo();
    }

    public RectF getBounds() {return this.bounds;}

    /**
     * The getters below catch any exception, including index -1 and null cells, and return a fixed
     * fallback instead.
     */
    public Uri getSelectedUri() {
        try {
            return cells[selectedIndex].getMediaUri();
        }catch(Exception e) {
            return null;
        }
    }

    public VideoInfo getVideoInfo(int index) {
        try{
            return cells[index].getVideoInfo();
        }catch(Exception e) {
            return null;
        }
    }

    public String getSelectedPath() {
        try {
            return cells[selectedIndex].getText();
        }catch(Exception e) {
            return null;
        }
    }

    /**
     * Falls back to 100 when no cell is selected.
     */
    public int getSelectedProgress() {
        try {
            return cells[selectedIndex].getIndex();
        }catch(Exception e) {
            return 100;
        }
    }

    public Bitmap getCellBitmap(int index) {
        try {
            return cells[index].getBitmap();
        }catch(Exception e) {
            return null;
        }
    }

    /**
     * Falls back to true when the index or cells are invalid.
     */
    public Boolean isCellReady(int index) {
        try {
            return cells[index].getEditable();
        }catch(Exception e) {
            return true;
        }
    }

    /**
     * Returns the cell's template index, or 0 on failure.
     */
    public int getCellCount(int index) {
        try {
            return cells[index].getTemplateIndex();
        }catch(Exception e) {
            return 0;
        }
    }

    public StoryCell[] getCells() {
        return cells;
    }

    /**
     * Returns false at the first "media" cell whose getEditable() is false; no cells, null cells
     * or any exception give true.
     */
    public Boolean isAllMediaReady() {
        try {
            for(int i=0; i < cells.length; i++) {
                if( cells[i].mediaType.equals("media"))
                    if( !cells[i].getEditable())
                        return false;
            }
        }catch(Exception e) {
            return true;
        }

        return true;
    }

    public Bitmap getCellThumbnail(int index) {
        try {
            return cells[index].getRenderedBitmap();
        }catch(Exception e) {
            return null;
        }
    }

    public void setZoomIndex(int zoomIndex) {
        this.zoomIndex = zoomIndex;
    }

    public Bitmap getSelectedBitmap() {
        try {
            return cells[selectedIndex].getBitmap();
        }catch(Exception e) {
            return null;
        }
    }

    public Boolean isSelectedEnabled() {
        try {
            return cells[selectedIndex].getNewImage();
        }catch(Exception e) {
            return true;
        }
    }

    public Boolean isSelectedReady() {
        try {
            return cells[selectedIndex].getEditable();
        }catch(Exception e) {
            return true;
        }
    }

    public int getSelectedPosition() {
        try {
            return cells[selectedIndex].getRotation();
        }catch(Exception e) {
            return 0;
        }
    }

    public void setSelectedLabel(String text) {
        if(selectedIndex != -1)
            cells[selectedIndex].setText(text);
    }

    public void setSelectedOption(int progress) {
        if(selectedIndex != -1)
            cells[selectedIndex].setIndex(progress);
    }

    /**
     * No guard: index must be a valid cell index.
     */
    public void setCellVideo(BZVideoView2 videoView, VideoInfo info, int index,
                             int startPosition, int endPosition, boolean reset) {

        cells[index].bindVideo(videoView, info, startPosition, endPosition, reset);
    }

    /**
     * An index of -1 or a null uri leaves the cell unchanged.
     */
    public void setCellUri(int index, Uri media) {
        if(index != -1 && media != null) {
            if (cells != null && cells[index] != null)
                cells[index].setMediaUri(media);
        }
    }

    /**
     * A cycle of -1 means keep the current template index.
     */
    public void setCellOption(int index, int cycle) {
        if(cycle != -1)
            cells[index].setTemplateIndex(cycle);
    }

    public void setCellMuted(int index, boolean mute) {
        if(index != -1 && cells != null) {
            cells[index].setEditable(mute);
        }
    }

    /**
     * Resets the cell's dynamic video matrix.
     */
    public void pauseCell(int index) {
        cells[index].initDynamicVideoMatrix();
    }


    public void setSelectedUri(Uri media) {
        if(selectedIndex != -1)
            cells[selectedIndex].setMediaUri(media);
    }

    /**
     * Width and height are truncated from bounds, which stay zero until layoutCells runs.
     */
    public int getWidth() {
        return (int)bounds.width();
    }

    public int getHeight() { return (int)bounds.height();}

    /**
     * Each float edge is truncated toward zero.
     */
    public Rect getBoundsRect() { return new Rect((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom);}

    /**
     * Scans from the last cell to the first, so a cell drawn later (on top) wins; returns the
     * first hit whose template type is "media", otherwise keeps the current selection.
     */
    private int findMediaCellAt(float x, float y) {
        int last = selectedIndex;
        // apply to 'media' type only, topmost first
        for(int i = cells.length; i > 0; i--) {
            if (cells[i-1].hitTest(x, y)) {
                if(template.getElementTypes()[i-1].equals("media")) {
                    return i - 1;
                }
            }
        }

        return last;
    }

    /**
     * If the selected cell contains the point it stays selected; otherwise the first non-"image"
     * cell in array order containing the point is returned, or -1 when none does.
     */
    private int findCellAt(float x, float y) {
        if(selectedIndex == -1 || (selectedIndex != -1 && !cells[selectedIndex].hitTest(x, y))) {
            for (int i = 0; i < cells.length; i++) {
                if (cells[i].hitTest(x, y)) {
                    if (!template.getElementTypes()[i].equals("image")) {
                        return i;
                    }
                }
            }
        }
        else
            return selectedIndex;
        return -1;
    }

    /**
     * Sums the custom icon ids of the first mediaCount elements; a nonzero total makes handleTouch
     * use media-only hit testing.
     */
    private int sumCounts() {
        int total = 0;

        for(int i=0; i < template.mediaCount; i++)
            total += template.getCustomIconIds()[i];

        return total;
    }

    /**
     * Runs for every event: reselects a cell, notifies the listener, handles long-press dragging
     * and release, then feeds the gesture detector; exceptions are swallowed and the current
     * selectedIndex is returned.
     */
    public int handleTouch(MotionEvent event) {
        try {
            float x = event.getX();
            float y = event.getY();

            if (cells != null){
                if(sumCounts() != 0) {
                    selectedIndex = findMediaCellAt(x, y);
                    // Whenever the touch selects any cell other than cell 0, cell 0's video is
                    // paused.
                    if(selectedIndex != 0)
                        cells[0].pauseVideo();
                }
                else
                    selectedIndex = findCellAt(x, y);

                // Image elements can be hit by findMediaCellAt's fallback to the old selection, so
                // they are cleared here.
                if(selectedIndex != -1 && template.getElementTypes()[selectedIndex].equals("image"))
                    selectedIndex = -1;       //To prevent image elements being selected
                if (selectedIndex != -1 && activeIndex == -1)
                    activeIndex = selectedIndex;
            }
            // Fires on every event of a touch with a selection, moves included; ACTION_UP without
            // a long press fires it again.
            if(listener != null && selectedIndex != -1)
                listener.onCellClicked(selectedIndex);
            int action = event.getAction();
            int action2 = action & MotionEvent.ACTION_MASK;
            switch(action2) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (longPressed && selectedIndex != -1 && cells != null) {
                        cells[selectedIndex].playVideo();
                        // Long-press drags use the raw delta from lastTouch and pass !longPressed,
                        // which is false inside this branch.
                        cells[selectedIndex].dragBy(x - lastTouch.x, y - lastTouch.y, !longPressed);
                        lastTouch.set(x, y);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (selectedIndex != -1 && cells != null)
                        cells[selectedIndex].endDrag(longPressed);
                    if (listener != null && selectedIndex != -1 && !longPressed) {
                        listener.onCellClicked(selectedIndex);
                    }
                    // Reset so the next gesture starts without long-press dragging.
                    longPressed = false;
                    activeIndex = -1;
                    break;
                default:
                    break;
            }
            // The detector sees the event only after selection has been updated.
            gestureDetector.onTouchEvent(event);
        }catch(Exception e) {}
        return selectedIndex;
    }

    /**
     * Recycles template images and overlay bitmaps and nulls their arrays so the next layoutCells
     * reloads them; cells are kept and only their caches are recycled.
     */
    public void release() {
        if (bitmaps != null && bitmaps.length > 0) {
            for (int i = 0; i < bitmaps.length; i++) {
                if (bitmaps[i] != null && !bitmaps[i].isRecycled()) {
                    bitmaps[i].recycle();
                    bitmaps[i] = null;
                }
            }
            bitmaps = null;
        }

        if(overlays != null && overlays.length > 0) {
            for(int i=0; i < overlays.length; i++) {
                if(overlays[i].bitmap != null && !overlays[i].bitmap.isRecycled()) {
                    overlays[i].bitmap.recycle();
                    overlays[i].bitmap = null;
                }
                overlays[i] = null;
            }
            overlays = null;
        }
        if(cells != null && cells.length > 0) {
            for (int i = 0; i < cells.length; i++)
                cells[i].recycleCache();
        }
    }

    /**
     * On-screen drawing: no background fill, selection marks drawn.
     */
    public void draw(Canvas canvas) {
        drawCells(canvas, false, false);
    }

    /**
     * Paint order is optional background, then each cell's content, overlay and border, then
     * template overlays, then a separate selection pass; fill skips selection, and export skips
     * the background.
     */
    public void drawCells(Canvas canvas, boolean fill, boolean export) {
        if(cells == null)
            return;

        // A white fill paint created lazily on first draw.
        if(paint == null) {
            paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xffffffff);
        }

        if(fill && !export) {
            canvas.drawRect(bounds, paint);
        }

        for (StoryCell cell : cells) {
            cell.draw(canvas, fill, export, threshold);
            cell.drawOverlay(canvas);
            // Border width comes from zoomLevels[zoomIndex]; index 0 gives width 0.
            if (zoomLevels != null && zoomLevels.length > zoomIndex)
                cell.drawBorder(canvas, zoomLevels[zoomIndex], bounds);
        }

        try {
            if(overlays != null && overlays.length > 0) {
                for(OverlayItem icon : overlays)
                    canvas.drawBitmap(icon.bitmap, null, icon.region, null);
            }
        }catch(Exception e) {
        }

        if(!fill) {
            // Selection is drawn after all cells and overlays so later cells cannot cover it.
            for (StoryCell cell : cells)
                cell.drawSelection(canvas, threshold);
        }

    }

    public void setCellRegion(int index, float[] transform) {

        cells[index].setVideoMatrix(transform);
    }

    public void setCellDrawMatrix(int index, float[] transform) {
        cells[index].setDrawMatrix(transform);
    }

    public void setCellBitmap(Bitmap bitmap, int index, boolean mirror) {
        if( cells != null && index >= 0 && index < cells.length && cells[index] != null)
            cells[index].replaceImage(bitmap, mirror);
    }

    /**
     * Resets each cell's transform and assigns bitmaps cyclically: 5 cells and 2 bitmaps get 0, 1,
     * 0, 1, 0; the array needs at least one entry.
     */
    public void setBitmaps(Bitmap[] bitmaps) {
        if(bitmaps == null)
            return;
        for (int i = 0; i < cells.length; i++) {
            cells[i].resetTransform();
            cells[i].setImage(bitmaps[i % bitmaps.length]);
        }
    }

    /**
     * Only the first cell gets the bitmap.
     */
    public void setBitmap(Bitmap bitmap) {
        if(bitmap == null)
            return;

        cells[0].resetTransform();
        cells[0].setImage(bitmap);
    }

    public void setCellPoints(int index, float[] points) {
        cells[index].setImageMatrix(points);
    }

    /**
     * Derives border widths and the selection threshold through scaleValue, e.g. q = 2 gives
     * scaleValue(5.0f); a null listener keeps the previous values.
     */
    public void setListener(ActionCallback closure) {
        this.listener = closure;
        if (closure != null) {
            zoomLevels[0] = 0; // Min zoom has no border decoration
            for (int q = 1; q < 4; q++)
                zoomLevels[q] = listener.scaleValue(q * 2.5f);
            threshold = closure.scaleValue(1.5f);
        }
    }

    /**
     * Element, clip and overlay rects are fractions of the layout; because FILL maps srcRect
     * exactly onto rect, srcRect and bounds end up equal to rect, and an element spanning 0.5 to
     * 1.0 horizontally in a 1080px rect covers 540 to 1080.
     */
    public void layoutCells(RectF rect) {
        if(this.template == null)
            return;

        float duration = this.template == null?1:(float)this.template.getDuration();
        Matrix matrix = new Matrix();
        RectF srcRect = new RectF(0, 0, duration, 1);
        matrix.setRectToRect(srcRect, rect, Matrix.ScaleToFit.FILL);
        matrix.mapRect(srcRect);
        bounds.set(srcRect);
        float width = srcRect.width();
        float height = srcRect.height();
        RectF[] coords = template.getElementRects();

        // Template images are loaded once and kept until release.
        if(bitmaps == null) {
            bitmaps = template.loadImages();
        }

        // Overlay regions are fixed by the rect of the first layout after creation or release.
        if(overlays == null)
        {
            Map<String, RectF> namedRects = template.getNamedRects();
            if(namedRects != null)
            {
                overlays = new OverlayItem[namedRects.size()];
                int q=0;
                if(namedRects != null)  {
                    for(String name : namedRects.keySet()) {
                        RectF screenRect = new RectF(namedRects.get(name));

                        // Overlay edges are truncated to whole pixels.
                        screenRect.left = (int)(srcRect.left + screenRect.left * width);
                        screenRect.right = (int)(srcRect.left + screenRect.right * width);
                        screenRect.top = (int)(srcRect.top + screenRect.top * height);
                        screenRect.bottom = (int)(srcRect.top + screenRect.bottom * height);

                        overlays[q] = new OverlayItem();
                        overlays[q].bitmap = template.getNamedImage(name);
                        overlays[q].region = screenRect;
                        q++;
                    }
                }
            }
        }

        if(coords != null) {
            // Cells are recreated only when the count changes, copying state from the old cell at
            // the same index.
            if (cells == null || (cells != null && coords.length != cells.length)) {
                StoryCell[] newCells = new StoryCell[coords.length];
                for (int i = 0; i < coords.length; i++) {
                    newCells[i] = new StoryCell(context);
                    if (cells != null && i < cells.length && cells[i] != null)
                        newCells[i].restoreState(cells[i].getState());
                }
                cells = newCells;
            }
        }

        RectF[] clips = template.getClipRects();

        // When isReady() is true the overlay rect is the cell frame; otherwise it comes from the
        // template's clip rects.
        boolean masked = template.isReady();

        if(coords != null) {
            for (int i = 0; i < coords.length; i++) {

                RectF dimensions = new RectF(coords[i]);

                // Adding 0.5 before the int cast rounds to the nearest pixel: 0.5 * 1081 = 540.5
                // becomes 541, while 0.25 * 1081 = 270.25 becomes 270.
                dimensions.left = (int)(srcRect.left + dimensions.left * width + 0.5f);
                dimensions.right = (int)(srcRect.left + dimensions.right * width + 0.5f);
                dimensions.top = (int)(srcRect.top + dimensions.top * height + 0.5f);
                dimensions.bottom = (int)(srcRect.top + dimensions.bottom * height + 0.5f);
                int iconType = template.getCustomIconIds()[i];
                // A nonzero custom icon id places the icon rect from the template's fractional
                // mediaIconBounds plus dp offsets converted to pixels.
                if(iconType != 0) {
                    RectF iconRect = new RectF();
                    iconRect.left = (int)(srcRect.left + template.mediaIconBounds.left * width);
                    iconRect.right = (int)(srcRect.left + template.mediaIconBounds.right * width);
                    iconRect.top = (int)(srcRect.top + template.mediaIconBounds.top * height + ThreadUtils.dp2px(context, template.mediaIconTopConstant));
                    iconRect.bottom = (int)(srcRect.top + template.mediaIconBounds.bottom * height + ThreadUtils.dp2px(context, template.mediaIconHeightConstant));
                    cells[i].setCenterRect(iconRect);
                }
                cells[i].setMaskBitmap(template.getMask(i));
                cells[i].setFrame(dimensions);
                cells[i].onSizeChanged(template.getContentSizes()[i][0], template.getContentSizes()[i][1]);
                if(masked) {
                    cells[i].setOverlayRect(dimensions);
                }
                else {
                    RectF clip = new RectF(clips[i]);
                    clip.left = (int)(srcRect.left + clip.left * width);
                    clip.right = (int)(srcRect.left + clip.right * width);
                    clip.top = (int)(srcRect.top + clip.top * height);
                    clip.bottom = (int)(srcRect.top + clip.bottom * height);

                    cells[i].setOverlayRect(clip);
                }

                // bitmaps must hold at least one entry per element rect.
                if(bitmaps != null)
                    cells[i].setOverlayBitmap(bitmaps[i]);
            }
        }

    }

    /**
     * Stores the loader and rebuilds cells only when the element count differs, copying old state
     * and setting icons (only if a listener is already set), media type, layout mode and canvas
     * size; with an unchanged count, existing cells keep their previous settings.
     */
    public void setTemplate(TemplateLoader tmp) {
        this.template = tmp;
        int nCount = tmp.getElementCount();
        if(cells == null || (cells != null && cells.length != nCount)){
            if(nCount > 0) {
                StoryCell[] newCells = new StoryCell[nCount];
                for (int i = 0; i < nCount; i++) {
                    newCells[i] = new StoryCell(context);
                    if(listener != null) {
                        newCells[i].setIconBitmaps(
                                listener.getControlIcon(CollageView.ControlType.CANCEL),
                                listener.getControlIcon(CollageView.ControlType.EDIT),
                                listener.getControlIcon(CollageView.ControlType.MUTE),
                                listener.getControlIcon(CollageView.ControlType.UNMUTE),
                                listener.getControlIcon(CollageView.ControlType.EMPTY)
                        );
                    }
                    if(cells != null && i < cells.length )
                        newCells[i].restoreState(cells[i].getState());
                    newCells[i].mediaType = template.getElementTypes()[i];
                    newCells[i].layoutMode = template.getCustomIconIds()[i];
                    newCells[i].setCanvasSize(tmp.getContentSizes()[i][0], tmp.getContentSizes()[i][1]);
                }
                cells = newCells;
            }
        }

        // A new detector is created on every call, bound to gestureListener.
        gestureDetector = new GestureDetector(gestureListener);
    }


}
