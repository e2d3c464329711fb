package com.cydelor.storyart.filter;

import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.storyart.manager.EditorParameters;

import java.util.List;

import filter.repository.FilterRepository;

/**
 * Holds one photo edit's parameters and tells its listener (the render layout) which effect to
 * redraw when a menu changes one: 4 filter, 6 blur, 7 brightness/contrast/saturation, 10 noise,
 * 11 vignette.
 */
public class EditorManager {
    private final EditorParameters parameters = new EditorParameters();
    private EditorListener editorListener;
    /**
     * The ratio is 0 until setAspectRatio is called.
     */
    private float aspectRatio;

    public interface EditorListener {
        void onEditParamChanged(int... params);
    }

    public void setEditorListener(EditorListener listener) {
        editorListener = listener;
    }

    /**
     * Both getters return the same instance, so edits made through either are seen by both.
     */
    public EditorParameters getEditParam() {
        return parameters;
    }

    public EditorParameters getEditorParameters() {
        return parameters;
    }

    public FilterConfig getCurrentFilter() {
        return parameters.getFilter();
    }

    /** The catalogue's filters. */
    public List<Filter> getFilterGroup() {
        return FilterRepository.getFilters();
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    /**
     * With no listener the change is dropped, not queued. The ids are passed on as given, e.g.
     * updateEffect(7, 11).
     */
    public void updateEffect(int... effects) {
        if (editorListener != null) {
            editorListener.onEditParamChanged(effects);
        }
    }
}
