package com.cydelor.storyart.filter;

import com.cydelor.mediabridgelib.bean.Filter;

import java.io.Serializable;

/**
 * The filter an edit applies: a catalogue filter (or its name, to build one from) and its strength.
 */
public class FilterConfig implements Serializable {
    /**
     * This field is not serialized. After deserialization only filterName and strength remain, and
     * getPath falls back to filterName.
     */
    private transient Filter filter;
    private String filterName;
    private float strength = Filter.DEF_STRENGTH;

    public Filter getFilter() {
        return filter;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
        // A null filter clears the object but keeps the last name and strength.
        if (filter != null) {
            filterName = filter.getPath();
            strength = filter.getPercent();
        }
    }

    public String getFilterName() {
        return filterName;
    }

    public String getPath() {
        return filter != null ? filter.getPath() : filterName;
    }

    public float getStrength() {
        return strength;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }
}
