/*
 * Supplies do-nothing handlers for download failure, download progress and invalid templates,
 * leaving subclasses to implement the network-state callback.
 */
package com.cydelor.storyart.resource;

import com.cydelor.storyart.bean.CategoryTemplate;
import com.cydelor.storyart.bean.TemplateDetailBean;
import com.cydelor.storyart.k.a;

import java.util.List;

public abstract class DetailActivityResourceListenerImpl extends a {

    public abstract void onNetWorkStateChanged(boolean connected);

    public void onInvalideCategoryTemplates(List<CategoryTemplate> invalideCategoryTemplates, List<TemplateDetailBean.DBean.ListBean> invalideTemplates) {

    }

    /**
     * Failed downloads are ignored unless a subclass overrides this.
     */
    @Override
    public void onDownloadFailed(String failedId) {

    }

    @Override
    public void onDownloading(int progress) {

    }
}
