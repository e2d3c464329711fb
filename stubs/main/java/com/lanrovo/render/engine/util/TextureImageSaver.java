// Stand-in for the render engine's texture-to-file saver (the maker's GL library). GL is the
// host's: there are no pixels to read, so nothing is written and readPixelsToFile reports failure (0).
package com.lanrovo.render.engine.util;

import com.cydelor.mediabridgelib.gles.Texture;

public class TextureImageSaver {
    protected Texture texture;

    public void bindTexture(Texture texture) { this.texture = texture; }
    public int readPixelsToFile(String path) { return 0; }
    public void recycle() { texture = null; }
}
