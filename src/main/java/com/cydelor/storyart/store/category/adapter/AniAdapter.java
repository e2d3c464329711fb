/*
 * Opens the template detail screen when an animated entry is tapped, first preparing the shared
 * AppConfig items list. That list is cleared and then filled from AppConfig otherItems when it
 * holds entries. Otherwise it is filled from this adapter's entries of resource type 9, each
 * converted by CategoryTemplate.transTo.
 */
package com.cydelor.storyart.store.category.adapter;

import android.content.Context;
import android.content.Intent;

import com.cydelor.storyart.app.TemplateDetailActivity;
import com.cydelor.storyart.bean.CategoryTemplate;
import com.cydelor.storyart.common.bean.CateBean;
import com.cydelor.storyart.config.AppConfig;
import com.cydelor.storyart.store.BaseStoreAdapter;

public class AniAdapter extends BaseStoreAdapter {

    public AniAdapter(Context context) {
        super(context);
    }

    @Override
    protected CateBean.ResType getResType() {
        return CateBean.ResType.ANI;
    }

    @Override
    protected void purchase(CateBean model) {
        Intent intent = new Intent(context, TemplateDetailActivity.class);
        // Needed for startActivity when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppConfig.getInstance().items.clear();
        // The extra carries the tapped entry's id, not a list index.
        intent.putExtra(TemplateDetailActivity.EXTRA_DEFAULT_POS, model.getId());
        if (AppConfig.getInstance().otherItems != null && !AppConfig.getInstance().otherItems.isEmpty()) {
            AppConfig.getInstance().items.addAll(AppConfig.getInstance().otherItems);
        } else {
            // collect every template-type entry of this list for the detail page
            for (CateBean cateBean : items) {
                if (cateBean.getResourceType() == 9) {
                    if (model.getId() == cateBean.getId()) {
                        intent.putExtra(TemplateDetailActivity.EXTRA_DEFAULT_POS, model.getId());
                    }

                    // Entries keep their list order; for example, of five entries with two of type
                    // 9, only those two are added.
                    AppConfig.getInstance().items.add(CategoryTemplate.transTo(cateBean));
                }
            }
        }

        context.startActivity(intent);
    }
}
