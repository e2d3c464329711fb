// Stand-in for the render engine's glReadPixels saver (the maker's GL library); see TextureImageSaver.
package com.lanrovo.render.engine.util;

public class TextureImageSaverGlReadPixels extends TextureImageSaver {
    public TextureImageSaverGlReadPixels(int width, int height) {
    }
}
