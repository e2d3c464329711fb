/*
 * Opens the MV editor for a tapped MV entry, using a map of cached entries keyed by id that the
 * constructor loads on the disk IO executor. A tap does nothing while the map is still null or
 * when the tapped id is missing from it.
 */
package com.cydelor.storyart.store.category.adapter;

import android.content.Context;
import android.content.Intent;

import androidx.arch.core.executor.ArchTaskExecutor;

import com.cydelor.storyart.app.MvEditorActivity;
import com.cydelor.storyart.common.bean.CateBean;
import com.cydelor.storyart.resource.RequestResourceHelper;
import com.cydelor.storyart.store.BaseStoreAdapter;

import java.util.Map;

public class MvAdapter extends BaseStoreAdapter {

    private Map<Integer, CateBean> cachedBeans = null;

    public MvAdapter(Context context, RequestResourceHelper resHelper) {
        super(context);
        // load the cached MV beans off the main thread
        ArchTaskExecutor.getInstance().executeOnDiskIO(new Runnable() {
            @Override
            public void run() {
                cachedBeans = resHelper.getCachedHomeCateBeans(12);
            }
        });
    }

    @Override
    protected CateBean.ResType getResType() {
        return CateBean.ResType.MV;
    }

    @Override
    protected void purchase(CateBean model) {
        // Read once into a local so the null check and the lookup use the same map, even if the
        // background load assigns the field in between.
        Map<Integer, CateBean> beans = cachedBeans;
        if (beans != null) {
            CateBean bean = beans.get(model.getId());
            if (bean != null) {
                Intent intent = new Intent(context, MvEditorActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("key_mv_entry_info", bean);
                context.startActivity(intent);
            }
        }
    }
}
