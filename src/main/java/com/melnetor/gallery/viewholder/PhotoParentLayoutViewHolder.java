/*
 * Row holder that shows either a nested photo grid or an extra layout: the constructor gives
 * rv_photo a vertical four-column GridLayoutManager, and bindViewWithData picks from the first
 * item which of the two views is visible and feeds the list to a PhotoAdapter.
 */
package com.melnetor.gallery.viewholder;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.gallery.IStyleController;
import com.melnetor.gallery.adapter.PhotoAdapter;
import com.melnetor.gallery.data.PhotoInfo;
import com.cydelor.gallery.R;

import java.util.List;

public class PhotoParentLayoutViewHolder extends BaseViewHolder {

    private Context mContext = null;
    public final RecyclerView rv_photo;
    public RelativeLayout mRlExtraLayout = null;

    public PhotoParentLayoutViewHolder(Context mContext, View itemView, Activity context) {
        super(itemView, context);
        this.mContext = mContext;
        rv_photo = itemView.findViewById(R.id.rv_photos);

        GridLayoutManager mLayoutManager = new GridLayoutManager(this.mContext, 4, RecyclerView.VERTICAL, false);
        rv_photo.setLayoutManager(mLayoutManager);
        mRlExtraLayout = itemView.findViewById(R.id.rl_extralayout);
    }

    /**
     * dataList must hold at least one item, since get(0) throws on an empty list; the nested
     * adapter is created once per holder and reused on later binds through updateImg, so a
     * recycled row keeps its adapter and only swaps data and item width.
     */
    public void bindViewWithData(RecyclerView.Adapter<RecyclerView.ViewHolder> baseAdapter, Activity activity, int photoitemwidth, List<PhotoInfo> dataList, IStyleController styleController) {
        // a first item of type 16 shows the extra layout instead of the photo grid
        boolean isExtraLayout = (dataList.get(0).getType() == 16);
        rv_photo.setVisibility(isExtraLayout ? View.GONE : View.VISIBLE);
        mRlExtraLayout.setVisibility(isExtraLayout ? View.VISIBLE : View.GONE);

        if (!isExtraLayout) {
            // The cast assumes any adapter already on rv_photo is a PhotoAdapter, which holds
            // while only this method sets it.
            if (null != rv_photo.getAdapter()) {
                ((PhotoAdapter) (rv_photo.getAdapter())).updateImg(dataList, photoitemwidth);
            } else {
                PhotoAdapter adapter = new PhotoAdapter(activity, styleController, photoitemwidth, dataList);
                rv_photo.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onBindViewHolder(PhotoInfo photoInfo, int pos) {
    }

    @Override
    public void bindData(int colum, Object rowData, int lineNum) {
        
    }

    @Override
    public void bindView(int lineNum) {
        
    }
}
