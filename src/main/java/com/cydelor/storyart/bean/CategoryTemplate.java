package com.cydelor.storyart.bean;

import android.text.TextUtils;

import com.cydelor.storyart.common.bean.CateBean;
import com.cydelor.storyart.common.bean.ListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A template category as the detail screen lists it, made from a catalogue entry. Its templates
 * (resourceList, and resourceList1_1 for those with a square thumbnail) come from the resource
 * server's detail list: setDetailResources keeps the reply and tells the callback, which applies it
 * with notifyDataSetChanged on the main thread.
 */
public class CategoryTemplate {
    private final CateBean cateBean;
    private final List<ListBean> resourceList = new ArrayList<>();
    private final List<ListBean> resourceList1_1 = new ArrayList<>();
    /**
     * The latest reply not yet applied; volatile because the worker thread writes it and the main
     * thread reads it. A second reply that arrives before notifyDataSetChanged replaces the first.
     */
    private volatile List<ListBean> arrivedList;
    /**
     * volatile so that the worker thread sees a callback added on the main thread.
     */
    private volatile CallBack callBack;
    private int indexofList;

    public interface CallBack {
        void onDetailResourceInfoAttached();
    }

    private CategoryTemplate(CateBean cateBean) {
        this.cateBean = cateBean;
    }

    public static CategoryTemplate transTo(CateBean cateBean) {
        return new CategoryTemplate(cateBean);
    }

    public CateBean getCateBean() {
        return cateBean;
    }

    /** A reply that came before the callback was added is told to it at once. */
    public void addCallBack(CallBack callBack) {
        // The callback is stored before arrivedList is checked, so a reply that arrives meanwhile
        // is reported at least once and possibly twice. Callbacks must tolerate a repeat.
        this.callBack = callBack;
        if (callBack != null && arrivedList != null) {
            callBack.onDetailResourceInfoAttached();
        }
    }

    /** Called from the request's worker thread with the category's templates. */
    public void setDetailResources(List<ListBean> list) {
        arrivedList = list;
        // Read once, so that the null check and the call use the same callback.
        CallBack current = callBack;
        if (current != null) {
            // Runs on the worker thread; the callback has to post to the main thread before it
            // touches any views.
            current.onDetailResourceInfoAttached();
        }
    }

    public boolean isNewDataArrived() {
        return arrivedList != null;
    }

    /** Moves the arrived templates into the lists the adapters show. */
    public void notifyDataSetChanged() {
        List<ListBean> list = arrivedList;
        if (list == null) {
            return;
        }
        // Cleared first so a reply is applied only once; a later reply starts a new round.
        arrivedList = null;
        resourceList.clear();
        // These lists are not synchronized, so change them only on the main thread, where the
        // adapters read them.
        resourceList.addAll(list);
        resourceList1_1.clear();
        for (ListBean bean : list) {
            // Only templates with an iconUrlV2 go into resourceList1_1, in the same order.
            if (!TextUtils.isEmpty(bean.getIconUrlV2())) {
                resourceList1_1.add(bean);
            }
        }
    }

    public List<ListBean> getResourceList() {
        return resourceList;
    }

    public List<ListBean> getResourceList1_1() {
        return resourceList1_1;
    }

    public ListBean findItemBeanByPosition(int position) {
        // A position out of range gives null instead of throwing.
        return position >= 0 && position < resourceList.size() ? resourceList.get(position) : null;
    }

    public ListBean findItemBeanByPositionFrom1_1(int position) {
        return position >= 0 && position < resourceList1_1.size() ? resourceList1_1.get(position) : null;
    }

    /** The position of the template with this package URL, or -2 (nothing to refresh). */
    public int findPositionByUrl(String url) {
        for (int i = 0; i < resourceList.size(); i++) {
            // TextUtils.equals treats two nulls as equal, so a null url matches a template that
            // has no package URL.
            if (TextUtils.equals(url, resourceList.get(i).getPackageUrl())) {
                return i;
            }
        }
        return -2;
    }

    public int getIndexofList() {
        return indexofList;
    }

    public void setIndexofList(int indexofList) {
        this.indexofList = indexofList;
    }

    public boolean isLocalResource() {
        return cateBean.isLocalResource();
    }

    /** Tip type 1 marks a VIP-only category, as on Home. */
    public boolean isPurchaseTemplate() {
        return cateBean.getTipType() == 1;
    }
}
