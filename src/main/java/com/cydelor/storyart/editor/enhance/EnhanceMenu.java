/*
 * Places one handle bitmap at a fractional anchor of a sticker's box and keeps it there as the
 * sticker moves. setSize fixes the raw anchor, its opposite corner and the centre in the sticker's
 * own coordinates, and creates the draw matrix. applyMatrix maps those points through a render
 * matrix, and updateOffset also works out where the bitmap's top-left goes so that its centre sits
 * on the mapped anchor. draw and hitTest both read that offset, so it has to be refreshed after
 * each matrix change.
 */
package com.cydelor.storyart.editor.enhance;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

public class EnhanceMenu implements Cloneable {

    //增强功能类型
    private int type;
    //选中后增强功能显示的锚点位置
    private StickEnhance.Location.Anchor location;
    /**
     * Drawn centred on the anchor; when null, draw and hitTest do nothing and no offset is
     * computed.
     */
    private Bitmap bitmap = null;
    // 锚点在变换前的坐标
    private float[] rawAnchor = new float[2];
    // 锚点在变换后的坐标
    private float[] mappedAnchor = new float[2];
    // 锚点对侧的点在变换前的坐标
    private float[] rawCorner = new float[2];
    // 锚点对侧的点在变换后的坐标
    private float[] mappedCorner = new float[2];
    // 中心点在变换前的坐标
    private float[] rawCenter = new float[2];
    //中心点在变换后的坐标
    private float[] mappedCenter = new float[2];
    //图片中心与锚点重合所需要的位移量
    private float offsetX = 0;
    private float offsetY = 0;
    /**
     * Created anew by setSize and reused by draw on every frame, so draw needs setSize to have run
     * first.
     */
    private Matrix matrix;


    /**
     * @param eType    增强功能类型
     * @param location 显示位置
     * @param normal   点击前的样式
     */
    public EnhanceMenu(int eType, StickEnhance.Location.Anchor location, Bitmap normal) {
        this.type = eType;
        this.location = location;
        this.bitmap = normal;
    }

    public void draw(Canvas canvas, float drawScale, double rotation) {
        if (bitmap == null) {
            return;
        }
        // setScale resets the matrix, so nothing from the previous frame carries over; the bitmap
        // is scaled, moved to its offset, then turned about the mapped anchor.
        matrix.setScale(drawScale, drawScale);
        matrix.postTranslate(offsetX, offsetY);
        if (rotation != 0) {
            //设置旋转角度
            matrix.postRotate((float) rotation, mappedAnchor[0], mappedAnchor[1]);
        }
        canvas.drawBitmap(bitmap, matrix, null);
    }


    /**
     * 应用矩阵后按缩放量重新计算图片的位移量
     */
    public void updateOffset(Matrix matrix, float scale) {
        applyMatrix(matrix);
        if (bitmap != null) {
            // Example: an anchor mapped to (200, 100), a 60-wide bitmap and scale 2 give offsetX =
            // 200 - 60 / 2 / 2 = 185.
            offsetX = mappedAnchor[0] - bitmap.getWidth() / scale / 2f;
            offsetY = mappedAnchor[1] - bitmap.getHeight() / scale / 2f;
        }
    }

    /**
     * A copy with its own points and matrix, for a copied sticker; the bitmap is shared.
     */
    public EnhanceMenu copy() {
        try {
            EnhanceMenu copy = (EnhanceMenu) super.clone();
            copy.rawAnchor = rawAnchor.clone();
            copy.mappedAnchor = mappedAnchor.clone();
            copy.rawCorner = rawCorner.clone();
            copy.mappedCorner = mappedCorner.clone();
            copy.rawCenter = rawCenter.clone();
            copy.mappedCenter = mappedCenter.clone();
            copy.matrix = matrix == null ? null : new Matrix(matrix);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public float[] getMappedCorner() {
        return mappedCorner;
    }

    public int getType() {
        return type;
    }

    public StickEnhance.Location.Anchor getLocation() {
        return location;
    }

    @Override
    public boolean equals(Object o) {
        // Two menus match on type and anchor alone, which addMenu relies on through contains to
        // reject a second handle at the same place.
        if (o instanceof EnhanceMenu) {
            EnhanceMenu enhance = (EnhanceMenu) o;
            if (enhance.getType() == type && enhance.getLocation().equals(location)) {
                return true;
            }
        }
        return false;
    }

    public float[] getMappedCenter() {
        return mappedCenter;
    }

    /**
     * 设置增强功能在id坐标下的位置
     *
     * @param width  父窗口的宽
     * @param height 父窗口的高
     */
    public void setSize(float width, float height) {
        // The anchor is the location fraction of the box and the corner is its mirror through the
        // centre; e.g. RIGHT on a 200x100 box gives anchor (200, 50) and corner (0, 50).
        rawAnchor[0] = width * location.x;
        rawAnchor[1] = height * location.y;
        rawCorner[0] = width * (1f - location.x);
        rawCorner[1] = height * (1f - location.y);
        rawCenter[0] = width / 2f;
        rawCenter[1] = height / 2f;
        matrix = new Matrix();
        if (bitmap != null) {
            offsetX = rawAnchor[0] - bitmap.getWidth() / 2f;
            offsetY = rawAnchor[1] - bitmap.getHeight() / 2f;
        }
    }

    public boolean hitTest(float touchX, float touchY, float scale, int radius) {
        if (bitmap == null) {
            return false;
        }
        //按缩放量放大位移量，并向四周扩展触摸半径
        RectF rect = new RectF((offsetX) * scale - radius, (offsetY) * scale - radius,
                (offsetX) * scale + bitmap.getWidth() + radius, (offsetY) * scale + bitmap.getHeight() + radius);
        return rect.contains(touchX, touchY);
    }

    /**
     * 对所有数据应用矩阵变换
     */
    public void applyMatrix(Matrix renderMatrix) {
        //原始锚点映射到实际锚点
        renderMatrix.mapPoints(mappedAnchor, rawAnchor);
        //原始对侧点映射到实际对侧点
        renderMatrix.mapPoints(mappedCorner, rawCorner);
        //原始中心点到实际中心点
        renderMatrix.mapPoints(mappedCenter, rawCenter);
    }

    @Override
    public String toString() {
        return "EnhanceMenu{mEnhanceType=" + type + ", mLocation= " + location.toString() + '}';
    }
}
