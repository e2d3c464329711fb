// Stand-in for the render engine's filter component (the maker's GL library); see ComponentRenderer.
package com.lanrovo.render.engine.component;

public class FilterComponent extends ComponentRenderer {
    public FilterComponent() {
        super(ComponentType.Filter);
    }
}
