/*
 * Opens the template detail screen for a tapped still entry after replacing the shared AppConfig
 * items with that single converted entry.
 */
package com.cydelor.storyart.store.category.adapter;

import android.content.Context;
import android.content.Intent;

import com.cydelor.storyart.app.TemplateDetailActivity;
import com.cydelor.storyart.bean.CategoryTemplate;
import com.cydelor.storyart.common.bean.CateBean;
import com.cydelor.storyart.config.AppConfig;
import com.cydelor.storyart.store.BaseStoreAdapter;

public class StillAdapter extends BaseStoreAdapter {

    public StillAdapter(Context context) {
        super(context);
    }

    @Override
    protected CateBean.ResType getResType() {
        return CateBean.ResType.STILL;
    }

    @Override
    protected void purchase(CateBean model) {
        Intent intent = new Intent(context, TemplateDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Cleared first so the list holds only this entry; unlike AniAdapter, no default-position
        // extra is sent.
        AppConfig.getInstance().items.clear();
        AppConfig.getInstance().items.add(CategoryTemplate.transTo(model));
        context.startActivity(intent);
    }
}
