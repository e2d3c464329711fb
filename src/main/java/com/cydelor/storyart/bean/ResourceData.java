package com.cydelor.storyart.bean;

import com.cydelor.storyart.common.bean.CateBean;

import java.util.List;

/**
 * The home catalogue as posted under HOME_RESOURCE_INFO_ATTACHED_KEY.
 */
public class ResourceData {
    private final List<CateBean> resourceData;

    public ResourceData(List<CateBean> resourceData) {
        // The list is kept as given, not copied, so later changes to it show through.
        this.resourceData = resourceData;
    }

    public List<CateBean> getResourceData() {
        return resourceData;
    }
}
