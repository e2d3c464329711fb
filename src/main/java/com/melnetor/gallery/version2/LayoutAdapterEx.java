package com.melnetor.gallery.version2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.gallery.GalleryUtil;
import com.melnetor.gallery.IStyleController;
import com.melnetor.gallery.Property;
import com.melnetor.gallery.Style;
import com.melnetor.gallery.adapter.PhotoAdapter;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.messageevent.DeleteImageEvent;
import com.melnetor.gallery.messageevent.EnsureDataValideEvent;
import com.melnetor.gallery.messageevent.ModeEvent;
import com.melnetor.gallery.viewholder.BaseViewHolder;
import com.melnetor.gallery.viewholder.CameraViewHolder;
import com.melnetor.gallery.viewholder.PhotoViewHolder;
import com.cydelor.gallery.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The four-column photo grid of one bucket: its items as GalleryUtil.collectPhotoInfos lays them
 * out (camera tile, the Property's type items), each taking getSpanSize() cells. It is also the
 * grid's style controller: SINGLE picks, DEL selects photos for clickDeleteBtn.
 */
public class LayoutAdapterEx extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IStyleController {
    /**
     * Whatever holds the list from getEditList sees every later change, because this list is never
     * replaced.
     */
    private final Activity mActivity;
    private final Property mProperty;
    private Style mStyle;
    private GalleryUtil.BucketInfo mBucketInfo;
    private List<PhotoInfo> mItems = new ArrayList<PhotoInfo>();
    private final List<PhotoInfo> mEditList = new ArrayList<PhotoInfo>();

    public LayoutAdapterEx(Style style, Activity activity, GalleryUtil.BucketInfo bucketInfo, RecyclerView recyclerView, Property property) {
        mStyle = style;
        mActivity = activity;
        mProperty = property;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager gets the lookup. It reads mItems at call time, so it follows
        // each replacement made by UpdateDataImageList.
        if (manager instanceof GridLayoutManager) {
            ((GridLayoutManager) manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return mItems.get(position).getSpanSize();
                }
            });
        }
        UpdateDataImageList(bucketInfo.innerItem, bucketInfo);
    }

    /**
     * A null photos list is treated as empty. The grid then holds only what collectPhotoInfos
     * adds.
     */
    public void UpdateDataImageList(List<PhotoInfo> photos, GalleryUtil.BucketInfo bucketInfo) {
        mBucketInfo = bucketInfo;
        List<PhotoInfo> list = photos == null ? new ArrayList<PhotoInfo>() : photos;
        mItems = GalleryUtil.collectPhotoInfos(mProperty, mActivity, list);
        // A selection that is no longer among the photos is dropped, matched by equals, so DEL
        // never acts on a photo that has gone.
        mEditList.retainAll(list);
        // The items are replaced before the notify, so the grid rebinds against the new list. The
        // event follows, flagged by whether there are no photos.
        notifyDataSetChanged();
        EventBus.getDefault().post(new EnsureDataValideEvent(list.isEmpty()));
    }

    public GalleryUtil.BucketInfo getBucketInfo() {
        return mBucketInfo;
    }

    /** Switches the style; leaving DEL clears the selection. True when the style changed. */
    public boolean changeMode(Style style) {
        // Setting the current style again returns false and sends no ModeEvent.
        if (mStyle == style) {
            return false;
        }
        mStyle = style;
        if (style == Style.SINGLE) {
            mEditList.clear();
        }
        // The holders draw differently per style, so all of them are rebound.
        notifyDataSetChanged();
        EventBus.getDefault().post(new ModeEvent(style));
        return true;
    }

    /** Deletes the selected items: they leave the bucket and the grid, the gallery deletes the files. */
    public void clickDeleteBtn() {
        // An empty selection is a no-op: the style is left unchanged and no event is posted.
        if (mEditList.isEmpty()) {
            return;
        }
        // The paths are copied out before mEditList is cleared, because the DeleteImageEvent is
        // posted only at the end.
        String[] paths = new String[mEditList.size()];
        for (int i = 0; i < paths.length; i++) {
            PhotoInfo photo = mEditList.get(i);
            paths[i] = photo._data;
            if (mBucketInfo != null) {
                mBucketInfo.deletePhotoInfo(photo);
            }
        }
        mEditList.clear();
        changeMode(Style.SINGLE);
        // The grid is reloaded from the bucket after the deletions. Without a bucket the reload is
        // of null, so the grid empties.
        UpdateDataImageList(mBucketInfo == null ? null : mBucketInfo.innerItem, mBucketInfo);
        EventBus.getDefault().post(new DeleteImageEvent(paths));
    }

    public void onDestroy() {
        mEditList.clear();
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int width = GalleryLayoutEx.mPhotoItemWidth;
        // View types 1 and 2 get a photo holder and 8 gets the camera tile. Any other type must
        // match a type item of the Property, or this throws.
        if (viewType == 1 || viewType == 2) {
            return PhotoAdapter.createPhotoHolder(mActivity, parent, width);
        }
        if (viewType == 8) {
            return new CameraViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.gallery_camera_item, parent, false), width, mActivity);
        }
        for (AbstractTypeItem item : mProperty.iTypeItemList) {
            if (item.getViewType() == viewType) {
                return item.createViewHolder(mActivity, parent, viewType);
            }
        }
        throw new IllegalArgumentException("no view for item type " + viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PhotoInfo info = mItems.get(position);
        // Every holder that is not a PhotoViewHolder must be a BaseViewHolder, or the cast throws.
        if (holder instanceof PhotoViewHolder) {
            PhotoAdapter.bindPhoto((PhotoViewHolder) holder, info, this, mActivity);
        } else {
            ((BaseViewHolder) holder).onBindViewHolder(info, position);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public boolean changeMode() {
        // DEL, or any style other than SINGLE, goes back to SINGLE.
        return changeMode(mStyle == Style.SINGLE ? Style.DEL : Style.SINGLE);
    }

    @Override
    public Style getStyle() {
        return mStyle;
    }

    @Override
    public void addIntoEditList(PhotoInfo photo) {
        // The same photo is never listed twice, so the delete paths have no repeats.
        if (!mEditList.contains(photo)) {
            mEditList.add(photo);
        }
    }

    @Override
    public void removeFromEditList(PhotoInfo photo) {
        mEditList.remove(photo);
    }

    @Override
    public boolean containsInEditList(PhotoInfo photo) {
        return mEditList.contains(photo);
    }

    /** The built-in gallery browses photos; a screen that adds its own grid items (storyart) does not. */
    @Override
    public boolean enableBrowse() {
        // A null Property also allows browsing.
        return mProperty == null || mProperty.iTypeItemList.isEmpty();
    }

    @Override
    public boolean isNormalMode() {
        return mStyle == Style.SINGLE;
    }

    @Override
    public boolean enableLongClick() {
        return true;
    }

    @Override
    public List<PhotoInfo> getEditList() {
        return mEditList;
    }
}
