/*
 * A LinearLayout that, after drawing its children, paints a small filled black triangle at its
 * bottom edge under the column chosen by trianglePosition. Columns split the screen width evenly
 * by child count, with a different count once there are seven or more children. Setting the
 * position redraws the panel; a negative position hides the triangle.
 */
package com.cydelor.storyart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.cydelor.common.utils.ThreadUtils;
import com.cydelor.storyart.R;

public class TextPanelLayout extends LinearLayout {
    private int trianglePosition = 0;//0-n,-1:hide
    /**
     * Left shift applied to the triangle's x. It becomes 0 for good the first time seven or more
     * children are drawn.
     */
    private float dp6 = getResources().getDimension(R.dimen.dp_6);

    public void setDynamicText(boolean dynamicText) {
        isDynamicText = dynamicText;
    }

    private boolean isDynamicText = true;

    public TextPanelLayout(Context context) {
        super(context);

    }

    public TextPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextPanelLayout(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Any negative position, not only -1, skips the triangle.
        if (trianglePosition > -1) {

            Paint mPaint = new Paint();

            // 去除锯齿
            mPaint.setAntiAlias(true);
            // 设置画笔颜色
            mPaint.setColor(0xff000000);
            // 充满
            mPaint.setStyle(Paint.Style.FILL);
            // 设置线宽
            mPaint.setStrokeWidth(3);

            Path path = new Path();
            //widths=width/num
            int width = ThreadUtils.getScreenWidth(getContext());
            int num = getChildCount();
            //if child count>=7, drop the dp6 offset and limit the column count
            if (num >= 7) {
                dp6 = 0;
                if (isDynamicText) {
                    num = num - 2;
                } else {
                    num = 6;
                }
            }
            // For example, a 1080 px screen with 6 columns gives 180 px per column.
            int widths = width / num;
            //left point
            path.moveTo(widths / 2 - ThreadUtils.dp2px(getContext(), 3.5f) + trianglePosition * widths - dp6, getHeight() - 2);
            //right point
            path.lineTo(widths / 2 + ThreadUtils.dp2px(getContext(), 3.5f) + trianglePosition * widths - dp6, getHeight() - 2);
            //top point
            path.lineTo(widths / 2 + trianglePosition * widths - dp6, getHeight() - ThreadUtils.dp2px(getContext(), 5f) - 2);
            path.close(); // 使这些点构成封闭的三边形
            canvas.drawPath(path, mPaint);
        }
    }

    //set triangle moveTo position:0-n,-1=hide
    public void setTrianglePosition(int position) {
        // invalidate makes dispatchDraw run again, so the triangle moves at once.
        trianglePosition = position;
        invalidate();
    }

    //get triangle position
    public int getTrianglePosition() {
        return trianglePosition;
    }


}
