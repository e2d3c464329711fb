/*
 * Draws the editor content by handing it to an Engine: each onDraw gives the engine the current
 * matrix and then lets it paint the canvas. Each size change stores the new height in the
 * EditorConfig singleton, passes the size to the engine and redraws. Messages posted to the
 * handler reach dispatchMessage, an empty hook for subclasses, through a handler that holds the
 * view only weakly.
 */
package com.cydelor.advanceditor.editbase.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.cydelor.advanceditor.editbase.EditorConfig;
import com.cydelor.advanceditor.editbase.engine.Engine;
import com.cydelor.advanceditor.editbase.util.LogUtil;

import java.lang.ref.WeakReference;

/**
 * 编辑器主显示 View.
 */
public class DisplayView extends View {
    protected Engine engine = null;
    /**
     * Stays null in this class; a subclass that assigns it has its transform passed to the engine
     * before every draw.
     */
    protected Matrix matrix = null;
    protected Handler handler = new DisplayHandler(this);

    private static class DisplayHandler extends Handler {
        private WeakReference<DisplayView> viewRef;
        
        public DisplayHandler(DisplayView view) {
            viewRef = new WeakReference<DisplayView>(view);
        }
        
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the view has been garbage-collected are dropped.
            if (viewRef.get() == null || msg == null) {
                return;
            }
            
            viewRef.get().dispatchMessage(msg);
        }
    }

    public DisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Engine getEngine() {
        return engine;
    }

    protected void dispatchMessage(Message msg) {
        // Override in the sub class.
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (engine != null) {
            engine.setMatrix(matrix);
            engine.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        LogUtil.log("DisplayView", "onSizeChanged w=%d h=%d", w, h);

        EditorConfig.getInstance().setDisplayHeight(h);

        super.onSizeChanged(w, h, oldw, oldh);

        if (engine != null) {
            engine.setViewSize(w, h);
            invalidate();
        }
    }

    public void setEngine(Engine engine) {
        this.engine = engine;
        requestLayout();
    }
}
