package com.lanrovo.render.engine.view;

import com.cydelor.mediabridgelib.bean.Filter;

/** GL thread: hands the filter to the engine and redraws. */
class FilterTask implements Runnable {
    private final RenderSurface rs;
    private final Filter filter;
    private final int index;

    FilterTask(RenderSurface rs, Filter filter, int index) {
        this.rs = rs;
        this.filter = filter;
        this.index = index;
    }

    @Override
    public void run() {
        if (rs.engine != null) {
            // The index goes with the filter unchanged. Without an engine, neither is kept on rs.
            rs.engine.setFilter(filter, index);
        }
        rs.requestRender();
    }
}
