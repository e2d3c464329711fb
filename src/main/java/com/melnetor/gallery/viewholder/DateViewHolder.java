/*
 * Date header holder whose item view and text view start hidden; binding writes the DateInfo name
 * into tv_date only when the given PhotoInfo is a DateInfo, and any other item leaves the text as
 * it was.
 */
package com.melnetor.gallery.viewholder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.melnetor.gallery.data.DateInfo;
import com.melnetor.gallery.data.PhotoInfo;
import com.cydelor.gallery.R;

public class DateViewHolder extends BaseViewHolder {

    public final TextView tv_date;

    public DateViewHolder(View itemView, Activity context) {
        super(itemView, context);

        // No code in this class makes either view visible again.
        itemView.setVisibility(View.GONE);
        tv_date = itemView.findViewById(R.id.tv_one);
        tv_date.setVisibility(View.GONE);
    }

    @Override
    public void bindData(int colum, Object rowData, int lineNum) {
        
    }

    @Override
    public void onBindViewHolder(PhotoInfo photoInfo, int pos) {
        if (photoInfo instanceof DateInfo) {
            if (null != tv_date && photoInfo != null) {
                tv_date.setText(((DateInfo) photoInfo).mName);
            }
        }
    }

	@Override
	public void bindView(int lineNum) {
		
	}
}
