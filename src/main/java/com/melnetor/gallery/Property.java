package com.melnetor.gallery;

import android.view.View;

import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.version2.AbstractTypeItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What one gallery screen shows and does: camera tile, share and extra buttons, the media type
 * mask (1 photos, 2 videos), extra grid items, the views it binds and per-button actions.
 */
public class Property {
    public boolean enableCamera = false;
    public boolean enableShare = false;
    public boolean enableExtern = false;
    /**
     * Bit mask: 1 photos, 2 videos, 3 both.
     */
    public int type = 1;
    public ViewBinder viewBinder;
    public OnResultListener<PhotoInfo> listener;
    public List<AbstractTypeItem> iTypeItemList = new ArrayList<AbstractTypeItem>();
    /**
     * Per-button overrides by string key.
     */
    public Map<String, Action> mapActions = new HashMap<String, Action>();

    /** A button's resource (image, text or background) and what it starts instead of the default. */
    public static class Action {
        public int resId;
        /**
         * Its Intent replaces the default; a null Intent leaves the default in place.
         */
        public OnResultListener<PhotoInfo> runnable;
    }

    /** The ids of the views a gallery layout provides. */
    public static class ViewBinder {
        public View rootLayout;
        /**
         * Ids not given to the builder stay 0.
         */
        public int topLayoutId, ivBackId, tvTitleId, ivFolderId, ivAdBoxId;
        public int galleryParentLayoutId;
        public int browseLayoutId, borwse_content_contianerId, browse_btns_extraBtnId, browse_position_tvId;
        public int browse_single_deletebtnId, browse_single_sharebtnId, browse_single_confirmbtnId;

        /**
         * Starts a chain: each add call sets its ids and returns the same binder.
         */
        public static ViewBinder build() {
            return new ViewBinder();
        }

        public ViewBinder addRoot(View root) {
            rootLayout = root;
            return this;
        }

        public ViewBinder addTopLayout(int top, int back, int title, int folder, int adBox) {
            topLayoutId = top;
            ivBackId = back;
            tvTitleId = title;
            ivFolderId = folder;
            ivAdBoxId = adBox;
            return this;
        }

        public ViewBinder addGalleryPhotoLayout(int id) {
            galleryParentLayoutId = id;
            return this;
        }

        /**
         * Argument order follows the fields: layout, pager parent, extra button, position text,
         * delete, share, confirm.
         */
        public ViewBinder addSingleBrowseLayout(int layout, int pagerParent, int extraBtn, int positionTv, int delete, int share, int confirm) {
            browseLayoutId = layout;
            borwse_content_contianerId = pagerParent;
            browse_btns_extraBtnId = extraBtn;
            browse_position_tvId = positionTv;
            browse_single_deletebtnId = delete;
            browse_single_sharebtnId = share;
            browse_single_confirmbtnId = confirm;
            return this;
        }
    }
}
