package com.cydelor.storyart.app.vm;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import com.cydelor.storyart.room.CltResource;
import com.cydelor.storyart.room.ItemCltDao;

import instagramstory.maker.unfold.R;

import java.util.HashMap;
import java.util.Map;

/**
 * State of the favourites screen: the title, edit mode and the favourites selected in it, keyed by
 * their index in the whole table_clt list, and the count of favourites on the current tab.
 */
public class CollectionViewModel {
    private final ItemCltDao dao;
    private final LoadingCallback loadingCallback;
    private final MutableLiveData<String> title = new MutableLiveData<>();
    /** Edit mode; the adapters read it as delete mode. */
    private final MutableLiveData<Boolean> editable = new MutableLiveData<>(false);
    private final MutableLiveData<Integer> selectedCount = new MutableLiveData<>(0);
    /**
     * Holds the number of favourites on the current tab, which enables or disables the edit icon.
     */
    private final MutableLiveData<Integer> selectedIndex = new MutableLiveData<>(0);
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);
    /**
     * Keyed by index, so selecting the same favourite twice replaces the entry instead of adding a
     * second one.
     */
    private final Map<Integer, CltResource> selectedItems = new HashMap<>();

    public CollectionViewModel(ItemCltDao dao, LoadingCallback loadingCallback) {
        this.dao = dao;
        this.loadingCallback = loadingCallback;
    }

    public MutableLiveData<String> getTitle() {
        return title;
    }

    public MutableLiveData<Boolean> getEditable() {
        return editable;
    }

    /**
     * This is the same LiveData as getEditable, so setting one changes the other.
     */
    public MutableLiveData<Boolean> getDeleteMode() {
        return editable;
    }

    /** The number of selected favourites; the indicator deletes them only when there are some. */
    public MutableLiveData<Integer> getTabIndex() {
        // This is the same LiveData as getSelectedCount.
        return selectedCount;
    }

    public MutableLiveData<Integer> getSelectedCount() {
        return selectedCount;
    }

    /** The number of favourites on the current tab. */
    public MutableLiveData<Integer> getSelectedIndex() {
        return selectedIndex;
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    public Map<Integer, CltResource> getSelectedItems() {
        return selectedItems;
    }

    public LoadingCallback getLoadingCallback() {
        return loadingCallback;
    }

    /** Entering or leaving edit mode starts with nothing selected. */
    public void setEditable(boolean editable) {
        // The selection is cleared before editable changes, so observers of the mode never see the
        // old selection.
        selectedItems.clear();
        selectedCount.setValue(0);
        this.editable.setValue(editable);
    }

    /** Deletes the selected favourites and leaves edit mode. */
    public void onIndicatorClick() {
        // The array is built before setEditable empties the map; an empty selection passes an
        // empty array.
        dao.delete(selectedItems.values().toArray(new CltResource[0]));
        setEditable(false);
    }

    public static class CollectionBindingAdapter {
        public static void bindTabIndex(TextView view, int selectedCount) {
            // Shows the selected count through collection_delete_count.
            view.setText(view.getResources().getString(R.string.collection_delete_count, selectedCount));
        }

        /** There is nothing to edit on an empty tab. */
        public static void bindSelectedIndex(ImageView view, int count) {
            view.setEnabled(count > 0);
            // A disabled icon is dimmed to 40 percent alpha.
            view.setAlpha(count > 0 ? 1f : 0.4f);
        }
    }
}
