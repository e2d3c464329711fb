package com.cydelor.storyart.render;

import android.graphics.Bitmap;

import com.cydelor.mediabridgelib.gles.Texture;
import com.lanrovo.render.engine.RenderEngine;
import com.lanrovo.render.engine.component.ComponentType;

import java.util.List;

/**
 * GL thread: renders the source image with the listed components into the result bitmap, puts the
 * preview image back and wakes the caller waiting on the surface's frame lock.
 */
class SaveImageTask implements Runnable {
    private final EditorSurface surface;
    private final Bitmap source;
    private final List<ComponentType> types;
    private final Bitmap result;

    SaveImageTask(EditorSurface surface, Bitmap source, List<ComponentType> types, Bitmap result) {
        this.surface = surface;
        this.source = source;
        this.types = types;
        this.result = result;
    }

    @Override
    public void run() {
        try {
            RenderEngine engine = surface.getMainEngine();
            if (engine != null) {
                // Adds the types the engine lacks, so the saved image can use components the
                // preview has not set up.
                for (ComponentType type : types) {
                    if (engine.getComponent(type) == null) {
                        engine.addComponent(ComponentFactory.create(surface.getContext(), type));
                    }
                }
                engine.setImage(source);
                Texture texture = engine.processFrame(true);
                if (texture != null) {
                    engine.readPixels(result);
                }
                // Puts the preview image back, so the next frame shows the original rather than
                // the saved source.
                engine.setImage(surface.originalBitmap);
            }
        } finally {
            // Notifies in finally, so the waiting caller wakes even when there is no engine or
            // rendering throws; result then keeps its earlier pixels.
            synchronized (surface.frameLock) {
                surface.frameLock.notifyAll();
            }
        }
        // Runs after the waiter is released and redraws the preview with the restored image. It is
        // skipped if rendering threw.
        surface.requestRender();
    }
}
