/*
 * Holds a sticker's handle menus, the one a touch selected, and its rotation and flip angles, and
 * turns drags on a handle into changes to the sticker's matrix. The constructor puts the outline
 * first in the list; setSize passes the sticker size to every menu, updateLayout maps their points
 * through the current matrix, and draw paints all handles, only the outline, or nothing, by the
 * display flags. A touch goes through selectAt first, then each move calls onTouchMove, which
 * picks the transform by the selected menu's type and remaps all menus afterwards so the handles
 * stay on the sticker. Rotation drags need setAdsorption to have been called.
 */
package com.cydelor.storyart.editor.enhance;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

import com.cydelor.common.utils.ThreadUtils;
import com.cydelor.storyart.adsorption.Adsorption;
import com.cydelor.storyart.common.media.Logger;
import com.cydelor.storyart.editor.view.stick.content.StickContent;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴纸增强功能,同时提供基本的自由变化逻辑
 */
public class StickEnhance {
    /**
     * onTypeChanged gets the selected type from notifyCurrentType, only for linked types;
     * onEditStart comes from setDisplayMode when all handles are shown.
     */
    public interface Listener {
        void onTypeChanged(int i);

        void onEditStart();
    }

    private Listener listener;

    // 旋转角度
    private double rotation = 0;
    /**
     * setFlip sets these to 0 or 180, but rotateMatrix adds 180 per flip without wrapping, so they
     * can reach 360 and beyond.
     */
    private double horizontalFlipAngle = 0;
    private double verticalFlipAngle = 0;

    /**
     * Extra touch margin in pixels around each handle, 10dp converted in the constructor.
     */
    private int touchRadius = 0;
    private boolean allVisible = false;
    private boolean selectedVisible = false;
    private List<EnhanceMenu> menus = new ArrayList<>();
    private EnhanceMenu selected = null;
    /**
     * Recomputed at the start of every draw and reset to 1 at its end, so no change outlives one
     * frame.
     */
    private float drawScale = 1f;
    private float viewScale = 1f;
    /**
     * Must be set before any rotation drag, since rotateToPoint calls it without a null check.
     */
    private Adsorption adsorption = null;
    private Context context;

    public StickEnhance(Context context, int mode) {
        this.context = context;
        touchRadius = ThreadUtils.dp2px(context, 10);
        menus.add(new OutlineEnhance(mode));
    }

    /**
     * 计算按照锚点变换的缩放比例,不需要计算的轴直接返回1
     *
     * @param container      锚点位置
     * @param movingPoint    起点
     * @param fixedPoint     终点
     * @param pivot          缩放中心
     * @return 返回x,y轴的缩放尺寸
     */
    private float[] computeScale(Location.Anchor container, PointF movingPoint, PointF fixedPoint, float[] pivot, float virtualWidth, float virtualHeight) {
        // Only one axis is scaled, by the ratio of the two points' distances from the pivot; e.g.
        // pivot y 0, movingPoint y 150 and fixedPoint y 100 give scale[1] = 1.5. Corner and centre
        // anchors keep {1, 1}.
        float[] scale = {1f, 1f};
        if (container.equals(Location.BOTTOM) || container.equals(Location.TOP)) {
            scale[1] = (movingPoint.y - pivot[1]) / (fixedPoint.y - pivot[1]);
        } else if (container.equals(Location.LEFT) || container.equals(Location.RIGHT)) {
            scale[0] = (movingPoint.x - pivot[0]) / (fixedPoint.x - pivot[0]);
        }
        return scale;
    }

    private void notifyTypeChanged(int type) {
        if (listener != null) {
            listener.onTypeChanged(type);
        }
    }

    /**
     * 按两个点相对中心点的角度差旋转贴纸
     *
     * @param rawStart 原始坐标下的起点
     * @param rawEnd   原始坐标下的终点
     */
    private void rotateToPoint(PointF rawStart, PointF rawEnd, StickContent data) {
        float[] mappedCenter = selected.getMappedCenter();
        // atan only covers -90 to 90 degrees, so adding pi when the point lies left of the centre
        // turns it into a full-circle angle.
        double radiusEnd = Math.atan((double) (rawEnd.y - mappedCenter[1]) / (rawEnd.x - mappedCenter[0]));
        if (rawEnd.x - mappedCenter[0] < 0) {
            radiusEnd += Math.PI;
        }
        double radiusStart = Math.atan((double) (rawStart.y - mappedCenter[1]) / (rawStart.x - mappedCenter[0]));
        if (rawStart.x - mappedCenter[0] < 0) {
            radiusStart += Math.PI;
        }
        // Example: centre (0, 0), start (10, 0) at angle 0 and end (0, 10) at pi/2 give delta -90
        // degrees before snapping.
        float delta = (float) ((radiusStart - radiusEnd) * 180 / Math.PI);
        delta = adsorption.snapRotation((float) rotation, delta);
        addRotation(delta);
        data.rotate(delta);
        applyToMenus(data.getMatrix());
    }

    private void handleCornerDrag(PointF rawStart, PointF rawEnd, StickContent data, float virtualWidth, float virtualHeight) {
        if (selected == null || selected.getType() != 2) {
            return;
        }
        // Scaling does not remap the menus, so rotateToPoint still reads the same mapped centre
        // that the scale step used.
        scaleByDistance(rawStart, rawEnd, data, virtualWidth, virtualHeight);
        rotateToPoint(rawStart, rawEnd, data);
        applyToMenus(data.getMatrix());
    }

    private void scaleByDistance(PointF rawStart, PointF rawEnd, StickContent data, float virtualWidth, float virtualHeight) {
        float[] mappedCenter = selected.getMappedCenter();
        // Uniform factor from the distances to the mapped centre; a start 200 away and an end 100
        // away give 2.
        float scale = (float) (Math.sqrt((rawStart.x - mappedCenter[0]) * (rawStart.x - mappedCenter[0]) + (rawStart.y - mappedCenter[1]) * (rawStart.y - mappedCenter[1]))
                / Math.sqrt((rawEnd.x - mappedCenter[0]) * (rawEnd.x - mappedCenter[0]) + (rawEnd.y - mappedCenter[1]) * (rawEnd.y - mappedCenter[1])));
        data.scale(scale, scale);
    }


    private void stretchHorizontal(PointF rawStart, PointF rawEnd, StickContent data, float virtualWidth, float virtualHeight) {
        float[] mappedCenter = selected.getMappedCenter();
        double xEnd = (rawEnd.x - mappedCenter[0]);
        double xStart = (rawStart.x - mappedCenter[0]);
        double width = Math.abs(xStart) * 2;
        // The move is skipped when twice the start's x distance exceeds virtualWidth or falls
        // below virtualHeight.
        if (width > virtualWidth || width < virtualHeight) {
            return;
        }
        //在实际坐标下必须考虑旋转角
        data.rotate((float) (-rotation));
        // Undoing the rotation first makes the x scale act along the sticker's own width; xStart
        // and xEnd are still measured along the screen's x axis.
        data.scale((float) (xStart / xEnd), 1);
        data.rotate((float) (rotation));
    }

    public void addMenu(EnhanceMenu menu, int mode) {
        // With no list, a fresh one holds only a new outline and the given menu is not added.
        if (menus == null) {
            menus = new ArrayList<>();
            menus.add(new OutlineEnhance(mode));
        } else if (!menus.contains(menu)) {
            menus.add(menu);
        } else {
            Logger.logError("StickEnhance", "EnhanceMenu : " + menu.toString() + " has been added");
        }
    }

    public void addRotation(double degree) {
        rotation += degree;
        // One wrap per call: 350 plus 20 gives 10 and -350 minus 20 gives -10, so deltas under 360
        // keep the angle within plus or minus 360.
        if (rotation > 360) {
            rotation -= 360;
        }
        if (rotation < -360) {
            rotation += 360;
        }
    }

    @Override
    protected StickEnhance clone() {
        // The listener, selection and viewScale are not copied, touchRadius is recomputed, and the
        // mode-0 outline made here is replaced by the copied menus below.
        StickEnhance clone = new StickEnhance(context, 0);
        clone.setAdsorption(adsorption);
        clone.allVisible = allVisible;
        clone.selectedVisible = selectedVisible;
        // Each menu is copied, so mapping one sticker's matrix leaves the other's handles in place.
        clone.menus = new ArrayList<>();
        for (EnhanceMenu m : menus) {
            clone.menus.add(m.copy());
        }
        clone.rotation = rotation;
        clone.verticalFlipAngle = verticalFlipAngle;
        clone.horizontalFlipAngle = horizontalFlipAngle;
        clone.drawScale = drawScale;
        return clone;
    }

    /**
     * 画增强功能,在intrinsic坐标下进行
     *
     * @param canvas 要绘制到的画布
     */
    public void draw(Canvas canvas) {
        if (menus == null || menus.size() == 0) {
            return;
        }
        // Example: viewScale 2 makes drawScale 0.5, so handles shrink against a zoomed view; when
        // viewScale is 1 or less it stays 1.
        if (viewScale > drawScale) {
            drawScale = drawScale / viewScale;
        }
        // allVisible takes precedence over selectedVisible; with neither set nothing is drawn.
        if (allVisible) {
            double tempRotation = 0;
            for (EnhanceMenu m : menus) {
                // 类型3的增强功能需要带上翻转角度
                if (m.getType() == 3) {
                    if (m.getLocation() == Location.TOP || m.getLocation() == Location.BOTTOM) {
                        // Top and bottom handles add the vertical flip angle and left and right
                        // ones the horizontal angle, so they turn over with the sticker.
                        tempRotation = rotation + verticalFlipAngle;
                    }
                    if (m.getLocation() == Location.LEFT || m.getLocation() == Location.RIGHT) {
                        tempRotation = rotation + horizontalFlipAngle;
                    }
                } else {
                    tempRotation = 0;
                }
                m.draw(canvas, drawScale, tempRotation);
            }
        } else if (selectedVisible) {
            // 只画第一个轮廓
            for (EnhanceMenu m : menus) {
                if (m.getType() == 1) {
                    m.draw(canvas, drawScale, 0);
                    break;
                }
            }
        }
        drawScale = 1f;
    }

    /**
     * 必须在仿射变换矩阵改变时调用，否则会产生无法无法预料的bug
     *
     * @param matrix 当前的变换矩阵
     */
    public void updateLayout(Matrix matrix) {
        applyToMenus(matrix);
        if (menus == null || menus.size() == 0) {
            return;
        }
        for (EnhanceMenu m : menus) {
            // updateOffset maps the points again and then sets each bitmap's offset, dividing its
            // size by viewScale.
            m.updateOffset(matrix, viewScale);
        }
    }

    public void setFlip(boolean flipX, boolean flipY) {
        // Sets absolute angles, overwriting any flips rotateMatrix has accumulated.
        horizontalFlipAngle = flipX ? 180 : 0;
        verticalFlipAngle = flipY ? 180 : 0;
    }

    public double getRotation() {
        return rotation;
    }

    public int getTouchRadius() {
        return touchRadius;
    }

    public void notifyCurrentType() {
        // Only the linked types 4, 5, 6 and 9 reach the listener.
        if (selected != null && isLinkedType()) {
            notifyTypeChanged(selected.getType());
        }
    }

    /**
     * 按选中增强功能的锚点缩放矩阵，缩放比例为负时记录翻转角度
     *
     * @param rawStart
     * @param rawEnd
     * @return 变换后的矩阵
     */
    public Matrix rotateMatrix(PointF rawStart, PointF rawEnd, Matrix matrix, float virtualWidth, float virtualHeight) {
        if (selected == null || selected.getType() != 3) {
            return matrix;
        }
        // Both touch points are first mapped back into the sticker's own coordinates through the
        // inverse matrix.
        float[] start = {rawStart.x, rawStart.y, rawEnd.x, rawEnd.y};
        float[] end = new float[4];
        Matrix invert = new Matrix();
        matrix.invert(invert);
        invert.mapPoints(end, start);
        // Turning the matrix back by the tracked rotation, about the origin, lets the selected
        // menu's corner and both touch points be compared along unrotated axes.
        matrix.postRotate((float) (-rotation));
        selected.applyMatrix(matrix);
        matrix.mapPoints(start, end);

        Location.Anchor container = selected.getLocation();
        PointF movingPoint = new PointF(start[0], start[1]);
        PointF fixedPoint = new PointF(start[2], start[3]);
        float[] m = selected.getMappedCorner();
        float[] scale = computeScale(container, movingPoint, fixedPoint, m, virtualWidth, virtualHeight);
        // A negative factor means the drag crossed the pivot; computeScale sets only one axis, so
        // at most one flip angle changes.
        if (scale[1] < 0) {
            verticalFlipAngle += 180;
        } else if (scale[0] < 0) {
            horizontalFlipAngle += 180;
        }
        // Scaling about the mapped corner opposite the anchor keeps that side fixed; the rotation
        // is then put back.
        matrix.postScale(scale[0], scale[1], m[0], m[1]);
        matrix.postRotate((float) rotation);
        applyToMenus(matrix);
        return matrix;
    }

    /**
     * 根据选中的增强功能处理触摸移动
     *
     * @param rawStart 原始坐标下移动的起点
     * @param rawEnd   原始坐标下移动的终点
     * @param data     贴纸ｄａｔａ
     */
    public void onTouchMove(PointF rawStart, PointF rawEnd, StickContent data, float virtualWidth, float virtualHeight) {
        if (menus == null || menus.size() == 0 || selected == null) {
            return;
        }
        switch (selected.getType()) {
            case 3:
                // The content's matrix is changed in place; the return value is that same object.
                rotateMatrix(rawStart, rawEnd, data.getMatrix(), virtualWidth, virtualHeight);
                break;
            case 2:
                handleCornerDrag(rawStart, rawEnd, data, virtualWidth, virtualHeight);
                break;
            case 7:
                stretchHorizontal(rawStart, rawEnd, data, virtualWidth, virtualHeight);
                applyToMenus(data.getMatrix());
                break;
            case 8:
                rotateToPoint(rawStart, rawEnd, data);
                applyToMenus(data.getMatrix());
                break;
            default:
                break;
        }
    }

    public void setSize(float width, float height) {
        if (menus == null || menus.size() == 0) {
            return;
        }
        for (EnhanceMenu m : menus) {
            m.setSize(width, height);
        }
    }

    public boolean selectAt(float touchX, float touchY) {
        // Cleared first, so a miss leaves nothing selected; the first hit in list order wins and
        // the outline never hits.
        selected = null;
        if (menus == null || menus.size() == 0) {
            return false;
        }
        boolean b = false;
        for (EnhanceMenu m : menus) {
            if (m.hitTest(touchX, touchY, viewScale, touchRadius)) {
                selected = m;
                b = true;
                break;
            }
        }
        return b;
    }

    public boolean isLinkedType() {
        if (selected == null) {
            return false;
        }
        return selected.getType() == 4
                || selected.getType() == 5
                || selected.getType() == 6
                || selected.getType() == 9;
    }

    public boolean isTransformType() {
        if (selected == null) {
            return false;
        }
        // These four are exactly the types onTouchMove turns into a matrix change.
        return selected.getType() == 3
                || selected.getType() == 2
                || selected.getType() == 8
                || selected.getType() == 7;
    }

    public void applyToMenus(Matrix renderMatrix) {
        if (menus == null || menus.size() == 0) {
            return;
        }
        for (EnhanceMenu m : menus) {
            m.applyMatrix(renderMatrix);
        }
    }

    public void clearSelection() {
        selected = null;
    }

    public void setListener(Listener l) {
        listener = l;
    }

    public void setDisplayMode(boolean allVisible, boolean selectedVisible) {
        this.allVisible = allVisible;
        this.selectedVisible = selectedVisible;
        // onEditStart fires on every call with allVisible true, even if it already was.
        if (allVisible && listener != null) {
            listener.onEditStart();
        }
    }

    public void setAdsorption(Adsorption adsorption) {
        this.adsorption = adsorption;
    }

    public interface Location {
        final class Anchor {
            /**
             * Fractions of the box width and height; the private constructor limits anchors to the
             * eight constants below, which is why draw can compare them with ==.
             */
            public final float x;
            public final float y;

            private Anchor(float x, float y) {
                this.x = x;
                this.y = y;
            }

            @Override
            public boolean equals(Object o) {
                if (o instanceof Anchor) {
                    Anchor m = (Anchor) o;
                    if (m.x == x && m.y == y) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public String toString() {
                return "StickEnhance.Location.L {" +
                        "x = " + x +
                        "; y = " + y +
                        '}';
            }
        }

        Anchor CENTER = new Anchor(0.5f, 0.5f);
        Anchor LEFT = new Anchor(0f, 0.5f);
        Anchor TOP = new Anchor(0.5f, 0f);
        Anchor RIGHT = new Anchor(1f, 0.5f);
        Anchor BOTTOM = new Anchor(0.5f, 1f);
        Anchor TOP_RIGHT = new Anchor(1f, 0f);
        Anchor BOTTOM_RIGHT = new Anchor(1, 1f);
        Anchor BOTTOM_LEFT = new Anchor(0f, 1f);
    }

}
