/*
 * Runs one sticker on an editing canvas, either a bitmap (mode 1) or a text (mode 0), by pairing a
 * StickContent that holds the drawing and its matrix with a StickEnhance controller that draws the
 * outline and menus. Touch events enter through onTouchEvent: one finger either drags the content,
 * with snapping by the Adsorption, or drives a controller handle, and two fingers scale and rotate
 * a bitmap sticker. When a gesture ends, the size is clamped to radii derived from setBounds and
 * the content is pulled back near the crop rect. After every change, refreshView copies the
 * content matrix into the controller so the two stay aligned, and outcomes are reported to the
 * Listener.
 */
package com.cydelor.storyart.editor.enhance;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.util.Log;
import android.view.MotionEvent;

import com.cydelor.common.utils.ThreadUtils;
import com.cydelor.storyart.adsorption.Adsorption;
import com.cydelor.storyart.common.media.FontUtils;
import com.cydelor.storyart.editor.view.stick.content.BitmapContent;
import com.cydelor.storyart.editor.view.stick.content.StickContent;
import com.cydelor.storyart.editor.view.stick.content.TextContent;

import java.util.List;

public class StickWidget implements StickEnhance.Listener {

    protected Context context = null;
    protected StickContent content = null;
    private StickEnhance controller;
    /**
     * In a one-finger gesture firstPoint holds the previous event position and secondPoint the
     * ACTION_DOWN position; in a two-finger gesture they hold the previous positions of pointers 0
     * and 1. All three points are created lazily in onTouchEvent, so the touch handlers rely on
     * being reached through it.
     */
    private PointF firstPoint;
    private PointF secondPoint;
    private PointF touchPoint;
    /**
     * Limits on half the diagonal of the transformed content, computed in setBounds; both stay 0
     * until setBounds has run.
     */
    private float maxRadius;
    private float minRadius;
    /**
     * Says which target the current one-finger gesture hit at ACTION_DOWN; at most one is set, and
     * both are cleared when the gesture ends.
     */
    private boolean movingContent = false;
    private boolean draggingControl = false;
    private Bitmap bitmap = null;
    private String resourcePath = null;
    /**
     * Only the first setBounds call centres the content; later calls just store the new bounds.
     */
    private boolean firstLayout = true;
    private RectF bounds = null;
    /**
     * Two points, (width, height) and (0, 0), whose distance after mapping through the content
     * matrix gives the displayed diagonal used by adjustScale.
     */
    private float[] baseSize = new float[4];
    private float[] mappedPoints = new float[4];
    /**
     * No method here changes zoom, so the divisions and products by it leave touch distances as
     * they are.
     */
    private float zoom = 1f;
    private Adsorption adsorption = null;
    /**
     * Also never reassigned here, so the multiplication in adjustScale keeps the radii unchanged.
     */
    private float ratio = 1.0f;
    private boolean locked;
    private Listener listener;
    /**
     * Set to 1 by the bitmap constructor and 0 by the text constructor; only mode 1 accepts
     * two-finger gestures.
     */
    private int mode;
    private String label;
    List<FontUtils.FontInfo> fonts = null;

    /**
     * Leaves content null; the bitmap and text constructors chain here and then create it.
     * Adsorption is still null at this point, so the touch handlers, which use it without a check,
     * need setAdsorption to have been called first.
     */
    public StickWidget(Context context, int mode) {
        new RectF();
        this.context = context;
        this.mode = mode;
        controller = new StickEnhance(context, mode);
        controller.setListener(this);
        controller.setAdsorption(adsorption);
    }

    public StickWidget(Context context, Bitmap bitmap) {
        this(context, 1);
        this.bitmap = bitmap;
        content = new BitmapContent(context, bitmap);
    }

    public StickWidget(Context context, String text) {
        this(context, 0);
        resourcePath = text;
        content = new TextContent(context, text);
        // Text stickers start with a shadow radius of 20dp, converted to pixels for the current
        // display.
        content.setShadowRadius(ThreadUtils.dp2px(this.context, 20));

    }

    public int getSpacing() {
        return content.getSpacing();
    }

    public int getLineCount() {
        return content.getLineCount();
    }

    public int getMaxLength() {
        return content.getMaxLength();
    }

    public float getCurrentScale() {
        return content.getCurrentScale();
    }

    public float getSkewX() {
        return content.getSkewX();
    }

    public float getSkewY() {
        return content.getSkewY();
    }


    /**
     * Returns the content's font index, which getFontName uses to pick an entry from the loaded
     * font list.
     */
    public int getStrokeWidth() {
        return content.getFontIndex();
    }

    public int getStrokeColor() {
        return content.getStrokeColor();
    }

    /**
     * Handles a two-finger gesture only while pointer 0 is inside the content, and clears both
     * one-finger flags so a later ACTION_UP does not treat the gesture as a drag or tap.
     */
    protected boolean onTwoFingerTouch(MotionEvent event) {
        movingContent = false;
        draggingControl = false;
        if (!content.contains(event.getX(), event.getY())) {
            return false;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Both points get pointer 0's position, so on the first MOVE the previous distance
                // is 0: calcScale returns infinity and calcRotation NaN, and both are skipped, so
                // that move only records the two pointer positions.
                firstPoint.set(event.getX(), event.getY());
                secondPoint.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                adjustScale();
                adjustInBounds();
                refreshView();
                break;
            case MotionEvent.ACTION_MOVE:
                final float x1 = event.getX(0);
                final float y1 = event.getY(0);
                final float x2 = event.getX(1);
                final float y2 = event.getY(1);
                // The ratio of the current to the previous pointer distance, applied each MOVE so
                // the scale builds up across events.
                float scale = calcScale(x1, y1, x2, y2);
                if (content != null && !Float.isInfinite(scale)) {
                    content.scale(scale, scale);
                }
                float rotation = calcRotation(x1, y1, x2, y2);
                // Steps of 10 degrees or more are dropped, which also rejects the jump of nearly
                // 360 degrees when the angle crosses the edge of calcRotation's range.
                if (content != null && !Float.isNaN(rotation) && rotation > -10 && rotation < 10) {

                    content.rotate(rotation);

                }
                firstPoint.set(x1, y1);
                secondPoint.set(x2, y2);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Returns true when the view should redraw. A hit on a controller handle takes priority over a
     * hit on the content body.
     */
    protected boolean onSingleTouch(MotionEvent event) {
        boolean needRefresh = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                firstPoint.set(event.getX(), event.getY());
                secondPoint.set(event.getX(), event.getY());
                touchPoint.set(event.getX(), event.getY());
                if (controller.selectAt(event.getX(), event.getY())) {
                    draggingControl = true;
                    needRefresh = true;
                } else if (content.contains(event.getX(), event.getY())) {
                    movingContent = true;
                    needRefresh = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                adsorption.hideLines(event);
                touchPoint.set(event.getX(), event.getY());
                // secondPoint is set only at ACTION_DOWN in this path, so these are the total
                // displacements of the whole gesture.
                float diffX = Math.abs((event.getX() - secondPoint.x) / zoom);
                float diffY = Math.abs((event.getY() - secondPoint.y) / zoom);
                if (movingContent) {
                    // A content drag that ended within the touch radius of its start counts as a
                    // tap, so onClick fires before the usual clamping.
                    if (diffX < controller.getTouchRadius() * zoom &&
                            diffY < controller.getTouchRadius() * zoom) {
                        notifyClick();
                    }
                    adjustScale();
                    adjustInBounds();
                    refreshView();
                    needRefresh = true;
                } else if (draggingControl) {
                    // A linked handle acts like a button: it fires only when the finger is
                    // released close to where it went down, and its MOVE events are ignored.
                    if (controller.isLinkedType()) {
                        if (diffX < controller.getTouchRadius() && diffY < controller.getTouchRadius()) {
                            controller.notifyCurrentType();
                            needRefresh = true;
                        } else {
                            needRefresh = false;
                        }
                    } else if (controller.isTransformType()) {
                        adjustScale();
                        adjustInBounds();
                        refreshView();
                        needRefresh = true;
                    } else {
                        needRefresh = false;
                    }
                }
                movingContent = false;
                draggingControl = false;
                controller.clearSelection();
                break;
            case MotionEvent.ACTION_MOVE:
                // A locked sticker ignores moves, but a tap is still reported through ACTION_UP.
                if (isLocked()) {
                    return false;
                }
                if (movingContent) {
                    // firstPoint is the previous event position, so dx and dy are the step since
                    // the last MOVE, and Adsorption may snap the resulting position.
                    float dx = (event.getX() - firstPoint.x) / zoom;
                    float dy = (event.getY() - firstPoint.y) / zoom;
                    content.setPosition(adsorption.snapX(
                            content.getPositionX(), dx),
                            adsorption.snapY(content.getPositionY(), dy));
                    needRefresh = true;
                } else if (draggingControl) {
                    touchPoint.set(event.getX(), event.getY());
                    if (controller.isLinkedType()) {
                        return true;
                    }
                    if (controller.isTransformType()) {
                        // The upper radius passed for handle transforms is about √2 times
                        // maxRadius.
                        controller.onTouchMove(touchPoint, firstPoint, content, maxRadius * 1.42f, minRadius);
                        needRefresh = true;
                    }
                }
                // Updated after every move so the next step is measured from this event.
                firstPoint.set(event.getX(), event.getY());
                refreshView();
                break;
            default:
                break;
        }
        return needRefresh;
    }

    /**
     * Call after any change to the content's size (text, font, spacing, crop, shadow, corners) so
     * the clamping in adjustScale and the controller outline use the new size.
     */
    protected void updateBaseSize() {
        float contentWidth = content.getWidth();
        float contentHeight = content.getHeight();
        baseSize[0] = contentWidth;
        baseSize[1] = contentHeight;
        baseSize[2] = 0;
        baseSize[3] = 0;
        // Bitmap stickers size the controller by the bitmap's own width instead of the content
        // width.
        int startWidth = (getMode() == 1 && bitmap != null) ?
                bitmap.getWidth() : content.getWidth();
        int startHeight = content.getHeight();
        Log.d("StickWidget", "startWidth = " + startWidth + "  startHeight = " + startHeight);
        controller.setSize(startWidth, startHeight);
    }

    public void refreshMatrix() {
        controller.updateLayout(content.getMatrix());
    }

    public void setPosition(int x, int y) {
        content.setPosition(x, y);
        refreshView();
    }

    public void setScale(float sx, float sy) {
        content.scale(sx, sy);
        refreshView();
    }

    public void setAdsorption(Adsorption adsorption) {
        this.adsorption = adsorption;
        if (controller != null) {
            controller.setAdsorption(adsorption);
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setAlpha(int alpha) {
        content.setAlpha(alpha);
    }

    /**
     * Null bounds are ignored. Example of the first call: bounds 1080 wide at left 0 and content
     * 400 wide give offsetX (1080 − 400) / 2 = 340, so the content is centred horizontally.
     */
    public void setBounds(RectF bounds) {
        if (bounds == null) {
            return;
        }
        if (firstLayout) {
            this.bounds = bounds;
            float offsetX = (bounds.width() - content.getDisplayWidth()) / 2;
            float offsetY = (bounds.height() - content.getDisplayHeight()) / 2;
            content.setPosition(offsetX + this.bounds.left, offsetY + this.bounds.top);
            firstLayout = false;
        } else {
            this.bounds = bounds;
        }
        // Example: 1080×1920 bounds give a diagonal of about 2202.9, a half of about 1101.4,
        // minRadius about 110.1 and maxRadius about 2202.9.
        double longestDiagonal = Math.sqrt(
                (bounds.width() * bounds.width())
                        + (bounds.height() * bounds.height()));
        longestDiagonal = longestDiagonal / 2;
        minRadius = (float) (longestDiagonal * 0.1);
        maxRadius = (float) (longestDiagonal * 2);
        refreshView();
    }

    public void setCropRect(RectF rect) {
        content.setCropRect(rect);
        updateBaseSize();
    }

    /** Shows the outline and the menus while this sticker is the selected one. */
    public void setSelected(boolean selected) {
        controller.setDisplayMode(selected, false);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setFlip(boolean needFlip) {
        content.setFlip(needFlip);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setMatrix(float[] matrix) {
        if (content != null) {
            content.setMatrix(matrix);
        }
        refreshView();
    }

    public void setColorMatrix(float[] matrix) {
        if (content != null) {
            content.setColorMatrix(matrix);
        }
        refreshView();
    }

    public void setText(String text) {
        content.setText(text);
        updateBaseSize();
        refreshView();
    }

    @Override
    public void onEditStart() {
        if (listener != null) {
            listener.onChanged();
        }
    }

    public void setAlignment(Layout.Alignment alignment) {
        content.setAlignment(alignment);
        refreshView();
    }

    @Override
    public void onTypeChanged(int type) {
        if (listener != null) {
            switch (type) {
                // Only controller types 5 and 9 are forwarded; all others are ignored.
                case 5: {
                    listener.onLongPress(this);
                    break;
                }
                case 9: {
                    listener.onEdit(this);
                    break;
                }
                default:
                    break;
            }
        }

    }

    public void setTextStyle(int style) {
        content.setTextStyle(style);
    }


    /**
     * Creates a controller if none is set, so menus can be added at any point.
     */
    public void addItem(EnhanceMenu item) {
        if (controller == null) {
            controller = new StickEnhance(context, getMode());
            controller.setAdsorption(adsorption);
        }
        controller.addMenu(item, getMode());
    }

    public void setLineSpacing(float spacing) {
        content.setLineSpacing(spacing);
        updateBaseSize();
        refreshView();
    }

    public void addItems(List<EnhanceMenu> items) {
        if (items != null && items.size() != 0) {
            for (int i = 0; i < items.size(); i++) {
                addItem(items.get(i));
            }
        }
    }

    public void setShadowRadius(float rad) {
        // Zero and negative radii leave the shadow unchanged.
        if (rad > 0) {
            content.setShadowRadius(rad);
            updateBaseSize();
            refreshView();
        }
    }

    public void notifyClick() {
        if (listener != null) {
            listener.onClick(this);
        }
    }

    public void setCornerRadius(float rad) {
        content.setCornerRadius(rad);
        updateBaseSize();
        refreshView();
    }

    /**
     * Builds a new widget from the same bitmap or text, then replaces its content and controller
     * with copies of this one's, so size, style and transform carry over.
     */
    @Override
    protected StickWidget clone() {
        StickWidget widget;
        if (bitmap != null) {
            widget = new StickWidget(context, bitmap);
        } else {
            widget = new StickWidget(context, resourcePath);
        }
        widget.setCropRect(content.getCropRect());
        // setBounds runs its first-layout centring on the fresh content, which the copy then
        // replaces.
        widget.setBounds(bounds);
        widget.content = this.content.copy();
        widget.controller = this.controller.clone();
        // The cloned controller must report to the new widget, otherwise its events would reach
        // this one.
        widget.controller.setListener(widget);
        // Moves the copy to (50, 50), then adjustInBounds pulls it back if that lies outside the
        // crop rect.
        widget.content.setPosition(50, 50);
        widget.adjustInBounds();
        widget.refreshView();
        return widget;
    }

    public void setTextGravity(int type) {
        content.setTextGravity(type);
    }

    /**
     * Dispatches on pointer count: one pointer goes to onSingleTouch, two to onTwoFingerTouch for
     * bitmap stickers only, and every other case returns false.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (firstPoint == null) {
            firstPoint = new PointF();
        }
        if (secondPoint == null) {
            secondPoint = new PointF();
        }
        if (touchPoint == null) {
            touchPoint = new PointF();
        }

        int pointerSize = event.getPointerCount();
        switch (pointerSize) {
            case 1:
                return onSingleTouch(event);
            case 2:
                if (getMode() == 1) {
                    return onTwoFingerTouch(event);
                }
                break;
            default:
                break;
        }
        return false;
    }

    public void setBitmap(Bitmap bitmap, int index) {
        content.setBitmap(bitmap, index);
    }


    public void draw(Canvas canvas) {
        content.draw(canvas);
        controller.draw(canvas);
    }

    public void setImageResource(int resId, int index) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        content.setBitmap(bitmap, index);
        refreshView();
    }

    /**
     * Keeps the controller's outline and menus on top of the content by handing both the current
     * content matrix.
     */
    protected void refreshView() {
        controller.updateLayout(content.getMatrix());
        controller.applyToMenus(content.getMatrix());
    }


    public void setTypeface(Typeface tf) {
        content.setTypeface(tf);
        updateBaseSize();
        refreshView();

    }

    /**
     * Maps the content rect through the matrix and checks each side against the crop rect.
     * Example: if the content's right edge is at 100, the crop left is 200 and the edge is 150px,
     * x becomes 200 − 100 + 150 = 250.
     */
    protected void adjustInBounds() {
        float edge = ThreadUtils.dp2px(context, 50);
        RectF bounds = new RectF(content.getContentRect());
        content.getMatrix().mapRect(bounds);
        boolean changed = false;
        float x = 0;
        float y = 0;
        if (bounds.right < content.getCropRect().left) {
            x = content.getCropRect().left - bounds.right + edge;
            changed = true;
        }
        if (bounds.left > content.getCropRect().right) {
            x = content.getCropRect().right - bounds.left - edge;
            changed = true;
        }
        if (bounds.bottom < content.getCropRect().top) {
            y = content.getCropRect().top - bounds.bottom + edge;
            changed = true;
        }
        if (bounds.top > content.getCropRect().bottom) {
            y = content.getCropRect().bottom - bounds.top - edge;
            changed = true;
        }
        // x and y stay 0 on any axis that was not out of range, and both go to setPosition
        // together.
        if (changed) {
            content.setPosition(x, y);
        }
    }


    public void setControllerFlip(boolean flipX, boolean flipY) {
        controller.setFlip(flipX, flipY);
    }

    /**
     * Half the mapped diagonal is compared with the radius limits. Example: a 200×150 content at
     * scale 1 gives radius 125; if minRadius is 250 the content is scaled by 2, and if it lies
     * between the limits nothing changes.
     */
    protected void adjustScale() {

        content.getMatrix().mapPoints(mappedPoints, baseSize);

        float ww = mappedPoints[2] - mappedPoints[0];
        float hh = mappedPoints[3] - mappedPoints[1];
        double radius = Math.sqrt(ww * ww + hh * hh) / 2;
        Log.d("StickWidget", "radius " + radius + "  min  " + maxRadius + "  max " + minRadius);
        minRadius = minRadius * ratio;
        maxRadius = maxRadius * ratio;
        if (radius < minRadius) {
            float scale = (float) (minRadius / radius);
            content.scale(scale, scale);
            controller.updateLayout(content.getMatrix());
        } else if (radius > maxRadius) {
            float scale = (float) (maxRadius / radius);
            content.scale(scale, scale);
            controller.updateLayout(content.getMatrix());
        }

    }

    public void applyChanges() {
        if (content != null) {
            content.applyChanges();
        }
    }

    public String getLabel() {
        return label;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getContentWidth() {
        return content.getPositionX();
    }

    public float getContentHeight() {
        return content.getPositionY();
    }

    public StickContent getContent() {
        return content;
    }

    /**
     * Returns null without a context. The font list is loaded once and cached in fonts.
     */
    public String getFontName() {
        if (context == null) {
            return null;
        }
        if (fonts == null) {
            fonts = FontUtils.loadFonts(context);
        }

        int index = getStrokeWidth();
        // The index is clamped into the list: with 5 fonts, index 7 becomes 4. An empty list gives
        // −1, then 0, and the method returns "".
        if (index >= fonts.size()) {
            index = fonts.size() - 1;
        }
        if (index < 0) {
            index = 0;
        }
        if (fonts.size() <= index) {
            return "";
        }
        String fontName = fonts.get(index).getName();
        return fontName;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Each angle is atan of the slope between the two pointers, plus π when the first pointer is
     * left of the second, which places it in (−π/2, 3π/2). Example: previous pointers (0,0) and
     * (100,0) give π; current (0,0) and (100,10) give atan(0.1) + π, so the change is about 5.71
     * degrees.
     */
    protected float calcRotation(final float x1, final float y1, final float x2, final float y2) {

        double lastRotation = Math.atan((double) (firstPoint.y - secondPoint.y) / (firstPoint.x - secondPoint.x));
        if ((firstPoint.x - secondPoint.x) < 0) {
            lastRotation += Math.PI;
        }

        double currRotation = Math.atan((double) (y1 - y2) / (x1 - x2));

        if ((x1 - x2) < 0) {
            currRotation += Math.PI;
        }

        // Change between the two angles, in degrees. The controller is rotated by the same amount
        // only when the content accepts the step, so its stored rotation follows the content.
        double rotation = (currRotation - lastRotation) * 180 / Math.PI;

        // Uses the same window as onTwoFingerTouch, so the controller only records steps that the
        // content also applies.
        if (!Double.isNaN(rotation) && rotation > -10 && rotation < 10) {
            controller.addRotation(rotation);
        }

        return ((float) rotation);
    }

    /**
     * Example: pointers 100px apart before and 150px apart now give a factor of 1.5. A previous
     * distance of 0 makes the result infinite.
     */
    protected float calcScale(final float x1, final float y1, final float x2, final float y2) {


        double lastLen = Math.sqrt((firstPoint.x - secondPoint.x)
                * (firstPoint.x - secondPoint.x)
                + (firstPoint.y - secondPoint.y)
                * (firstPoint.y - secondPoint.y));

        double currLen = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2)
                * (y1 - y2));

        float sacle = (float) (currLen / lastLen);
        return sacle;
    }

    /**
     * Returns the 3×3 content matrix in row order, or nine zeros when there is no content.
     */
    public float[] getMatrixValues() {
        float[] values = new float[9];
        if (content != null) {
            content.getMatrix().getValues(values);
        }
        return values;
    }

    public float[] getInverseMatrixValues() {
        float[] values = new float[9];
        if (content != null) {
            content.getInverseMatrix().getValues(values);
        }
        return values;
    }

    public int getMode() {
        return mode;
    }


    public double getRotation() {
        return controller.getRotation();
    }

    /**
     * Returns "" for bitmap stickers, since only TextContent supplies text here.
     */
    public String getTextContent() {
        String text = "";
        if (content instanceof TextContent) {
            text = content.getText().toString();
        }
        return text;
    }

    public Layout.Alignment getAlignment() {
        return content.getAlignment();
    }

    public interface Listener {

        void onChanged();

        void onClick(StickWidget item);

        void onLongPress(StickWidget item);

        void onEdit(StickWidget item);

    }
}
