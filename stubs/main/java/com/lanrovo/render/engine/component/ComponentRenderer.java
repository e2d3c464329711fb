// Stand-in for the render engine's component base (the maker's GL library, not in the tree). GL is
// the host's: components draw nothing; each keeps its type and the values it is given.
package com.lanrovo.render.engine.component;

public class ComponentRenderer {
    private final ComponentType type;
    public boolean portrait = true;

    public ComponentRenderer(ComponentType type) {
        this.type = type;
    }

    public ComponentType getType() {
        return type;
    }

    public void updateOrientation(boolean portrait, boolean landscape) {
        this.portrait = portrait;
    }
}
