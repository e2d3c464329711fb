// Stand-in for the render engine's collage crop (the maker's GL library). GL is the host's: the
// texture is handed back uncropped.
package com.lanrovo.render.engine.util;

import com.cydelor.mediabridgelib.bean.Collage;
import com.cydelor.mediabridgelib.gles.Texture;

public class CropTextureUtil {
    public Texture cropByCollage(Texture texture, Collage collage) {
        return texture;
    }
}
