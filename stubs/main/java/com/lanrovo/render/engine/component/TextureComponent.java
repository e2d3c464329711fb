// Stand-in for the render engine's texture overlay component (the maker's GL library); see
// ComponentRenderer. It keeps the texture and its strength.
package com.lanrovo.render.engine.component;

import android.graphics.Bitmap;

public class TextureComponent extends ComponentRenderer {
    private Bitmap texture;
    private float strength;

    public TextureComponent() {
        super(ComponentType.Texture);
    }

    public boolean hasTexture() {
        return texture != null;
    }

    public void setTexture(Bitmap texture) {
        this.texture = texture;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

    public float getStrength() {
        return strength;
    }
}
