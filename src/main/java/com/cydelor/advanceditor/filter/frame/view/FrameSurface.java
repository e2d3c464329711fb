/*
 * Renders an image through an engine with an adjustable Frame of edit settings; the engine is
 * created and the image loaded lazily in onSurfaceCreated. Three frame references are kept: frame
 * is what onDrawFrame applies before every process and draw, baseFrame is the latest plain frame
 * not marked crop-only, and editFrame is the latest EditFrame. setFrame and the setImage variants
 * store their input in fields before queuing a task, so input given before the engine exists is
 * replayed in onSurfaceCreated. setImageSync blocks the caller on frameLock while its task is
 * queued.
 */
package com.cydelor.advanceditor.filter.frame.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.AttributeSet;

import com.lanrovo.render.engine.data.EditFrame;
import com.lanrovo.render.engine.data.Frame;
import com.lanrovo.render.engine.view.RenderSurface;
import com.cydelor.advanceditor.editbase.util.LogUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FrameSurface extends RenderSurface {
    int renderMode = -1;
    String scaleType = "fit_center";
    Frame frame;
    private Frame baseFrame;
    //last EditFrame passed to setFrame
    private EditFrame editFrame;

    public FrameSurface(Context context) {
        super(context);
    }


    public FrameSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns null while the engine reports a component applied, otherwise baseFrame, which is
     * itself null until a plain frame has been set.
     */
    public Frame getEffectFrame() {
        if (applyComponent()) {
            return null;
        }
        return baseFrame;
    }


    public Frame getFrame() {
        return frame;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (engine == null) {
            return;
        }
        LogUtil.startTiming("kvp process");
        // The current frame is reapplied on every draw, so replacing the frame field changes the
        // output at the next frame.
        engine.applyFrame(frame);
        engine.process(true);
        LogUtil.stopTiming("kvp process");
        LogUtil.startTiming("kvp draw");
        GLES20.glViewport(0, 0, getWidth(), getHeight());
        engine.draw();
        LogUtil.stopTiming("kvp draw");
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (engine != null) {
            return;
        }
        engine = createEngine();
        // Image sources are tried in a fixed order: encoded data, then a raw buffer with the
        // stored size, then a bitmap; only the first non-null one is loaded.
        if (jpegData != null) {
            engine.setImageData(jpegData);
        } else if (frameData != null) {
            engine.setImageBuffer(frameData, imageWidth, imageHeight);
        } else if (originalBitmap != null) {
            engine.setImage(originalBitmap);
        }
        engine.setRenderMode(renderMode);

        // Both stored frames have their crop-only mark cleared before being applied, editFrame
        // first and baseFrame after it.
        if (editFrame != null) {
            editFrame.clearOnlyForCrop();
            engine.applyFrame(editFrame);
        }
        if (baseFrame != null) {
            baseFrame.clearOnlyForCrop();
            engine.applyFrame(baseFrame);
        }
        //如果当前的frame不是为裁剪设置的，那么就换一个
        if (frame == null || !frame.isOnlyForCrop()) {
            // A null frame also falls back to baseFrame, while a crop-only frame is kept and
            // applied on top.
            frame = baseFrame;
            //为裁剪设置的
            if (frame != null && scaleType.equals("center_crop")) {
                // Only under center_crop is the adopted base frame marked crop-only and given that
                // scale type.
                frame.setAsOnlyForCrop();
                frame.setScaleType(scaleType);
            }
        } else {
            engine.applyFrame(frame);
        }
        engine.setScaleType(scaleType);
        refresh();
    }

    public void setFrame(Frame frame) {
        this.frame = frame;
        // A plain frame not marked crop-only becomes the base frame; an EditFrame is tracked
        // separately and never replaces baseFrame.
        if (!(frame instanceof EditFrame) && !this.frame.isOnlyForCrop()) {
            baseFrame = frame;
        }
        if (frame instanceof EditFrame) {
            editFrame = (EditFrame) frame;
        }
        // Without an engine the frame is only stored, and onSurfaceCreated applies it.
        if (engine == null) {
            return;
        }
        queueTask(
                new FrameApplyTask(
                        this));
    }

    @Override
    public synchronized void setImage(final byte[] data) {
        // Compared by reference, so passing the same array again leaves modified unchanged even if
        // its bytes were edited.
        if (data != jpegData) {
            modified = true;
        }
        jpegData = data;
        readImageSize(data);
        // Before the engine exists the data is kept in jpegData for onSurfaceCreated.
        if (engine == null) {
            return;
        }
        queueTask(
                new FrameSetDataTask(
                        this,
                        data));
    }

    @Override
    public void pauseRender() {
        queueTask(
                new FramePauseTask(this));
        super.pauseRender();
    }

    public boolean applyComponent() {
        return engine != null && engine.isComponentApplied();
    }

    public void setImageSync(Bitmap bitmap) {
        // wait until the render thread has taken the image
        try {
            synchronized (frameLock) {
                queueTask(
                        new FrameSyncImageTask(
                                this,
                                bitmap));
                frameLock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Cleared after the wait, including when it was interrupted.
        modified = false;
    }

    public synchronized void setImage(final byte[] data, final int width, final int height) {
        // The raw buffer and its size are stored for onSurfaceCreated, and the task is queued
        // whether or not the engine exists.
        frameData = data;
        imageWidth = width;
        imageHeight = height;
        queueTask(
                new FrameSetBufferTask(
                        this,
                        data,
                        width,
                        height));
    }

    public void setImage(Bitmap bitmap) {
        originalBitmap = bitmap;
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        queueTask(
                new FrameSetBitmapTask(
                        this,
                        bitmap));
    }
}
