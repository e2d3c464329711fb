/*
 * Square "take photo" cell: the constructor sizes the item view to width by width, and each bind
 * attaches a click listener that posts a ToCameraEvent on the default EventBus for whichever
 * subscriber handles it.
 */
package com.melnetor.gallery.viewholder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnetor.gallery.Property;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.messageevent.ToCameraEvent;
import com.cydelor.gallery.R;

import org.greenrobot.eventbus.EventBus;

public class CameraViewHolder extends BaseViewHolder {

    public RelativeLayout mRlCameraLayout = null;
    public ImageView mIvCamera = null;
    private Property mProperty = null;

    public CameraViewHolder(View itemView, int width, Activity context) {
        super(itemView, context);
        mRlCameraLayout = itemView.findViewById(R.id.rl_layout_go_to_camera);
        mIvCamera = itemView.findViewById(R.id.iv_gallery_takephoto_icon);

        // itemView must already carry layout params, for example from being inflated against a
        // parent, or getLayoutParams returns null; a width of 270 gives a 270x270 cell.
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        params.width = width;
        params.height = width;
        itemView.setLayoutParams(params);
    }

    @Override
    public void onBindViewHolder(PhotoInfo photoInfo, int pos) {
        // Setting the listener on every bind replaces the earlier one, so rebinding never stacks
        // listeners.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new ToCameraEvent());
            }
        });
    }

    @Override
    public void bindView(int lineNum) {

    }

    @Override
    public void bindData(int colum, Object rowData, int lineNum) {
    }
}
