/*
 * Base holder for the gallery rows: it keeps the hosting Activity and a per-holder key/value map,
 * and leaves onBindViewHolder(PhotoInfo, pos) to each subclass while bindData and bindView default
 * to doing nothing.
 */
package com.melnetor.gallery.viewholder;

import android.app.Activity;
import android.view.View;

import common.base.bind.adapter.holder.BaseBindViewHolder;

import com.melnetor.gallery.data.PhotoInfo;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseViewHolder extends BaseBindViewHolder {

	private Map<String, Object> mMapDatas = null;
	protected Activity mActivity = null;
	
    public BaseViewHolder(View itemView, Activity activity) {
        super(itemView);
        mActivity = activity;
    }

    /**
     * Creates the map on the first getData or putData, so a holder that never stores data never
     * allocates one.
     */
    private void ensureMapData() {
    	if (null == mMapDatas) {
    		mMapDatas = new HashMap<String, Object>();
    	}
    }

    @Override
    public void bindData(int colum, Object rowData, int lineNum) {
    }

    @Override
    public void bindView(int lineNum) {
    }
    
    public Object getData(String key) {
    	ensureMapData();
    	
    	return mMapDatas.get(key);
    }
    
    public Object putData(String key, Object value) {
    	ensureMapData();
    	
    	return mMapDatas.put(key, value);
    }

    public abstract void onBindViewHolder(PhotoInfo photoInfo, int pos);
}
