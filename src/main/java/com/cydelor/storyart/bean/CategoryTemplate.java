package com.cydelor.storyart.bean;

import com.cydelor.storyart.common.bean.CateBean;

/**
 * A template category as the detail screen lists it, made from a catalogue entry. Only the part
 * the home and store screens use is here; the detail screen's members come with that screen.
 */
public class CategoryTemplate {
    private final CateBean cateBean;

    private CategoryTemplate(CateBean cateBean) {
        this.cateBean = cateBean;
    }

    public static CategoryTemplate transTo(CateBean cateBean) {
        return new CategoryTemplate(cateBean);
    }

    public CateBean getCateBean() {
        return cateBean;
    }
}
