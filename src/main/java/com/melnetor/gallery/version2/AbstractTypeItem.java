/*
 * Defines one typed gallery list item: its position, view type, photo data and a view holder made
 * on demand, plus a grid span size that defaults to 4.
 */
package com.melnetor.gallery.version2;

import android.app.Activity;
import android.view.ViewGroup;

import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.viewholder.BaseViewHolder;

/**
 * 类型Item
 */
public abstract class AbstractTypeItem {
    public abstract int getPosition();

    public abstract int getViewType();
    
    public abstract PhotoInfo createPhotoInfo();
    
    public abstract BaseViewHolder createViewHolder(Activity activity,ViewGroup parent, int viewType);


    public int getSpanSize(){
        return 4;
    }
}
