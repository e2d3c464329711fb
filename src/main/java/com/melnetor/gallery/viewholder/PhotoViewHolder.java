/*
 * Square photo cell that looks up the photo view, browse icon, camera layout, and video layout
 * with its duration text; the bind methods are empty, so callers fill these public fields
 * themselves.
 */
package com.melnetor.gallery.viewholder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.widget.PhotoView;
import com.cydelor.gallery.R;

public class PhotoViewHolder extends BaseViewHolder {

    public PhotoView photoView = null;
    public ImageView ivBrowse = null;

    public RelativeLayout mRlCameraLayout = null;
    public ImageView mIvCamera = null;
    
	public View mVideoLayout = null;
	public TextView mTvDuration;
    
    public PhotoViewHolder(View itemView, int width, Activity context) {
        super(itemView, context);
        photoView = itemView.findViewById(R.id.photoview);
        ivBrowse = itemView.findViewById(R.id.iv_browse);

        mRlCameraLayout = itemView.findViewById(R.id.rl_layout_go_to_camera);
        mIvCamera = itemView.findViewById(R.id.iv_gallery_takephoto_icon);

        mVideoLayout = itemView.findViewById(R.id.video_layout);
        mTvDuration = itemView.findViewById(R.id.tv_duration);
        
        // itemView must already have layout params; they are reused and forced to width by width,
        // so every cell is square, and a width of 216 gives 216x216.
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        params.width = width;
        params.height = width;
        itemView.setLayoutParams(params);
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
