/*
 * Holds the extra-layout container of an item view; all three bind methods are empty, so any
 * content in mRlExtraLayout must be set up by callers through the public field.
 */
package com.melnetor.gallery.viewholder;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.melnetor.gallery.data.PhotoInfo;
import com.cydelor.gallery.R;

public class AdsViewHolder extends BaseViewHolder {

    public RelativeLayout mRlExtraLayout = null;

    public AdsViewHolder(View itemView, Activity context) {
        super(itemView, context);
        mRlExtraLayout = itemView.findViewById(R.id.rl_extralayout);
    }

    @Override
    public void onBindViewHolder(PhotoInfo photoInfo, int pos) {
    }

    @Override
    public void bindView(int lineNum) {

    }

    @Override
    public void bindData(int colum, Object rowData, int lineNum) {

    }

}
