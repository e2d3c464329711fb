// Stand-in for the render engine's watermark drawer (the maker's GL library). GL is the host's:
// it keeps its inputs and draws nothing.
package com.lanrovo.render.engine.drawing;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.cydelor.mediabridgelib.gles.Texture;

public class WatermarkDrawer {
    private Bitmap image;
    private Matrix matrix;
    private Texture texture;

    public void setImage(Bitmap image) { this.image = image; }
    public void setMatrix(Matrix matrix) { this.matrix = matrix; }
    public void setTexture(Texture texture) { this.texture = texture; }
    public void draw() { }
    public void recycle() { image = null; }
}
