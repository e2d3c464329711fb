/*
 * Horizontal strip of photos that acts as its own IStyleController in DEL style: construction
 * fixes an item size from the screen width or the declared layout_height, and updateData sizes
 * items by the view height once laid out and builds or refreshes a single PhotoAdapter. The
 * controller keeps no edit list, allows no browsing or long click, and reports not-normal mode.
 */
package com.melnetor.gallery.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.gallery.IStyleController;
import com.melnetor.gallery.Style;
import com.melnetor.gallery.adapter.PhotoAdapter;
import com.melnetor.gallery.data.PhotoInfo;
import com.cydelor.common.utils.ThreadUtils;

import java.util.List;

public class GalleryDelLayout extends RecyclerView implements IStyleController{
    public static final String TAG = GalleryDelLayout.class.getName();
    
    /**
     * Static and public, so a change affects the default item size of every layout created
     * afterwards; a 1080px-wide screen with 5 columns gives 216px.
     */
    public static int mPhotoColumn = 5;
    public int mPhotoItemWidth;

    private Context mContext = null;
    private Activity mActivity = null;
    
    private PhotoAdapter mPhotoAdapter = null;
    
    public GalleryDelLayout(Context context) {
        super(context);
        // The context must be an Activity, or the cast throws ClassCastException; the Activity is
        // later handed to PhotoAdapter.
        mActivity = (Activity) context;
        mContext = context;
        initControls(null);
    }

    public GalleryDelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryDelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mActivity = (Activity) context;
        mContext = context;
        initControls(attrs);
    }

    private void initControls(AttributeSet attrs) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mPhotoItemWidth = (dm.widthPixels)/mPhotoColumn;

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(mLayoutManager);
        
        // item size follows the declared layout_height when it is given in dp, dip or px
        if (null != attrs) {
        	try {
        		// Only the raw attribute text is read, so a value without dp, dip or px, such as a
        		// resource reference, matches none of the checks below and keeps the screen-based
        		// width.
        		String sHeight = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_height");
        		if (null == sHeight) return ;
        		
        		if (sHeight.contains("dp")) {
        			// "80dp" splits to "80" and goes through dp2px; a malformed number throws
        			// NumberFormatException, which the catch below swallows, keeping the previous
        			// width.
        			String sValue = sHeight.split("dp")[0];
        			if (null != sValue) {
        				mPhotoItemWidth = ThreadUtils.dp2px(getContext(), Float.valueOf(sValue));
        			}
        		} else if (sHeight.contains("dip")) {
        			String sValue = sHeight.split("dip")[0];
        			if (null != sValue) {
        				mPhotoItemWidth = ThreadUtils.dp2px(getContext(), Float.valueOf(sValue));
        			}
        		} else if (sHeight.contains("px")) {
        			String sValue = sHeight.split("px")[0];
        			if (null != sValue) {
        				// Integer.valueOf rejects fractional pixels such as "12.5px", so those
        				// fall back to the earlier width through the catch.
        				mPhotoItemWidth = Integer.valueOf(sValue);
        			}
        		}
        		
        	} catch (Exception e) {
        		
        	}
        }
    }

    /**
     * Items are sized by the current view height, or by mPhotoItemWidth before layout; null data is ignored.
     */
    public void updateData(List<PhotoInfo> data) {
        if (null == data) return;
    	int itemSize = this.getHeight() > 0 ? this.getHeight() : mPhotoItemWidth;
    	
    	// The adapter gets this layout as its IStyleController and is created only once; later
    	// calls pass the new data and item size to the same adapter.
    	if (null == mPhotoAdapter) {
        	mPhotoAdapter = new PhotoAdapter(mActivity, this, itemSize, data);
        	setAdapter(mPhotoAdapter);

        } else {
        	mPhotoAdapter.updateImg(data, itemSize);
        }
    }

	@Override
	public boolean changeMode() {
		return false;
	}

	@Override
	public Style getStyle() {
		return Style.DEL;
	}

	@Override
	public void addIntoEditList(com.melnetor.gallery.data.PhotoInfo photo) {
	}

	@Override
	public void removeFromEditList(com.melnetor.gallery.data.PhotoInfo photo) {
	}

	@Override
	public boolean containsInEditList(com.melnetor.gallery.data.PhotoInfo photo) {
		return false;
	}

	@Override
	public boolean enableBrowse() {
		return false;
	}

	@Override
	public boolean isNormalMode() {
		return false;
	}

	@Override
	public boolean enableLongClick() {
		return false;
	}

	@Override
	public List<PhotoInfo> getEditList() {
		return null;
	}
}
