/*
 * Grid of story thumbnails that works in two modes. Normally a tap logs an event and hands the
 * story to the subclass's onItemClick. In selection mode a tap toggles the cell's selection
 * instead. Selection state lives in three shared structures. selectedPositions and checkedFlags
 * are keyed by the values of positionMap rather than by adapter positions, and selectedPaths holds
 * ids from itemIds. The full state is sent to the selection listener after each tap and on each
 * selection-mode bind. updateSelection switches mode and restores flags, and refreshData swaps in
 * new data and reports the changed ranges to RecyclerView.
 */
package com.cydelor.storyart.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cydelor.common.utils.ThreadUtils;
import com.cydelor.storyart.common.stat.EventTracker;
import com.cydelor.storyart.common.media.ImageUrlBuilder;
import com.cydelor.storyart.common.media.ThumbnailPathBuilder;
import com.cydelor.storyart.room.StoryEntity;
import com.cydelor.storyart.m.StoragePathProvider;

import instagramstory.maker.unfold.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class MyStoryAdapter extends RecyclerView.Adapter<MyStoryAdapter.MyStoryViewHolder> {

    public Context context;

    /**
     * Created as a CopyOnWriteArrayList by the first non-null replaceItems call; until then it is
     * null and getItemCount returns 0.
     */
    private List<StoryEntity> items;
    /**
     * A key present with value true means selected; deselecting removes the key rather than
     * storing false.
     */
    private HashMap<Integer, Boolean> selectedPositions = new HashMap<>();
    private boolean selectable;
    /**
     * Flags restored through updateSelection. While this map is non-empty, each bind lets the
     * cell's flag decide its mark and its entry in selectedPositions.
     */
    private HashMap<Integer, Boolean> checkedFlags = new HashMap<>();
    private OnSelectionChangedListener selectionListener;
    private List<String> selectedPaths = new ArrayList<>();
    /**
     * Read by adapter position alongside items, so it needs at least as many entries as items.
     */
    private List<String> itemIds = new ArrayList<>();
    /**
     * Translates an adapter position into the key used by selectedPositions and checkedFlags. In
     * selection mode it needs an entry for every bound position, because updateSelectionState
     * unboxes the value.
     */
    private HashMap<Integer, Integer> positionMap = new HashMap<>();
    private int itemSpacing;
    private int itemWidth;

    /**
     * A null argument leaves the current contents untouched. Otherwise the existing list object is
     * cleared and refilled rather than replaced.
     */
    private void replaceItems(List<StoryEntity> items) {
        if (items == null) return;
        if (this.items == null) {
            this.items = new CopyOnWriteArrayList<>();
        } else {
            this.items.clear();
        }
        this.items.addAll(items);
    }

    public MyStoryAdapter(Context context, List<StoryEntity> items, List<String> ids) {
        this.context = context;
        itemIds.addAll(ids);
        replaceItems(items);
        itemSpacing = this.context.getResources().getDimensionPixelSize(R.dimen.dp_8);
        // Three columns across the screen minus two dp_7 margins. For example, a 1080 px screen
        // with dp_7 = 21 px gives (1080 - 42) / 3 = 346 px per cell.
        itemWidth = (int) ((ThreadUtils.getScreenWidth(context) - context.getResources().getDimension(R.dimen.dp_7) * 2) / 3);
    }

    @Override
    public int getItemCount() {
        return null == items ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(final MyStoryViewHolder holder, final int position) {
        // Skips binding when the position is past the end of items.
        if (null != items && items.size() > position) {
            final StoryEntity storyItem = items.get(position);
            final String itemID = itemIds.get(position);

            // A cell selected by tap keeps its mark when it is bound again.
            holder.selectedMark.setVisibility(selectable && positionMap != null && Boolean.TRUE.equals(selectedPositions.get(positionMap.get(position))) ? View.VISIBLE : View.INVISIBLE);

            // The signature is the current time, so every bind uses a new Glide cache key and
            // earlier cached results for the same thumbnail file are never matched.
            String time = String.valueOf(System.currentTimeMillis()); //Cache update key
            RequestOptions options = new RequestOptions()
                    .signature(new ObjectKey(time))
                    .skipMemoryCache(false)
                    .dontAnimate();
            // Both branches set the background and scale type, because a recycled holder keeps the
            // previous story's values. Square stories are fitted on black; the others are
            // center-cropped.
            if (null != storyItem.getConfig() && storyItem.getConfig().isRatioSquare()) {
                holder.image.setBackgroundColor(Color.BLACK);
                holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                holder.image.setBackground(null);
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            Glide.with(context)
                    .load(ImageUrlBuilder.INSTANCE.build(context.getApplicationContext(), ThumbnailPathBuilder.buildPath(false, items.get(position).getFileName(), StoragePathProvider.getStorageDir())))
                    .apply(options)
                    .into(holder.image);

            // Runs after the mark set above, so restored checkedFlags take precedence over
            // selectedPositions for this cell.
            updateSelectionState(holder, position);

            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectable && selectedPositions != null) {
                        Log.d("MyStoryAdapter", "position : " + position);
                        // toggle the selection of the clicked item
                        if (selectedPositions.isEmpty()) {
                            holder.selectedMark.setVisibility(View.VISIBLE);
                            selectedPositions.put(positionMap.get(position), true);
                        } else {
                            boolean isSelected = false;
                            Set set = selectedPositions.entrySet();
                            Iterator it = set.iterator();
                            while (it.hasNext()) {
                                Map.Entry entry = (Map.Entry) it.next();
                                if (Objects.equals(entry.getKey(), positionMap.get(position)) && (Boolean) entry.getValue()) {
                                    isSelected = true;
                                }
                            }
                            if (isSelected) {
                                holder.selectedMark.setVisibility(View.INVISIBLE);
                                selectedPositions.remove(positionMap.get(position));
                            } else {
                                holder.selectedMark.setVisibility(View.VISIBLE);
                                selectedPositions.put(positionMap.get(position), true);
                            }
                        }

                        // Restored flags follow the tap, so a later bind keeps this choice.
                        if (!checkedFlags.isEmpty()) {
                            checkedFlags.put(positionMap.get(position), selectedPositions.containsKey(positionMap.get(position)));
                        }

                        // Empty ids are not tracked. The toggle goes by contains, so two cells
                        // with the same id share one entry.
                        if (!TextUtils.isEmpty(itemID)) {
                            if (selectedPaths.contains(itemID)) {
                                selectedPaths.remove(itemID);
                            } else {
                                selectedPaths.add(itemID);
                            }
                        }

                        // Passes the adapter's own map and list, so the listener sees later
                        // changes to them.
                        if (selectionListener != null) {
                            selectionListener.onSelectionChanged(selectedPositions, selectedPaths, getSelectionMode());
                        }
                    } else {
                        EventTracker.onEvent(context, "myStory_works_click");
                        onItemClick(storyItem);
                    }
                }

            });
        }
    }

    /**
     * Acts only in selection mode. With restored flags present, the cell's flag sets both its mark
     * and its selectedPositions entry. The listener is notified on every selection-mode bind, even
     * when nothing changed.
     */
    private void updateSelectionState(MyStoryViewHolder vh, int position) {
        if (selectable) {
            if (checkedFlags != null) {
                if (!checkedFlags.isEmpty()) {
                    boolean isSelected = false;
                    Set set = checkedFlags.entrySet();
                    Iterator it = set.iterator();
                    while (it.hasNext()) {
                        Map.Entry entry = (Map.Entry) it.next();
                        if (((Integer) entry.getKey()).intValue() == positionMap.get(position).intValue() && (Boolean) entry.getValue()) {
                            isSelected = true;
                        }
                    }
                    if (isSelected) {
                        vh.selectedMark.setVisibility(View.VISIBLE);
                        selectedPositions.put(positionMap.get(position), true);
                    } else {
                        vh.selectedMark.setVisibility(View.INVISIBLE);
                        selectedPositions.remove(positionMap.get(position));
                    }
                }
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged(selectedPositions, selectedPaths, getSelectionMode());
                }
            }
        }
    }

    @Override
    public MyStoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_story_layout, parent, false);
        MyStoryViewHolder vh = new MyStoryViewHolder(v);
        vh.layoutRoot.getLayoutParams().width = itemWidth;
        return vh;
    }

    /**
     * Puts itemSpacing above every cell and a 70 dp gap below cells in the last row. Every other
     * cell gets no bottom offset.
     */
    public RecyclerView.ItemDecoration createItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildLayoutPosition(view);

                outRect.top = itemSpacing;
                if (isInLastRow(position, parent)) {
                    outRect.bottom = ThreadUtils.dp2px(context, 70f);
                } else {
                    outRect.bottom = 0;
                }
            }
        };
    }

    /**
     * Returns -1 when the layout manager is not a GridLayoutManager.
     */
    private int getGridSpanCount(RecyclerView parent) {
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    /**
     * Compares the item's 1-based row with the row count. With 7 items and 3 spans there are
     * ceil(7/3) = 3 rows. Position 5 is in row ceil(6/3) = 2, so it returns false; position 6 is
     * in row ceil(7/3) = 3, so it returns true. With a non-grid layout manager every item counts
     * as last.
     */
    private boolean isInLastRow(int pos, RecyclerView parent) {
        int spanCount = getGridSpanCount(parent);
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            int allCount = parent.getAdapter().getItemCount();
            int lastRowMinCount = (int) Math.ceil(allCount / (double) spanCount);
            int temp = (int) Math.ceil((pos + 1) / (double) spanCount);
            if (temp < lastRowMinCount) {
                return false;
            }
        }
        return true;
    }

    /**
     * Null or empty flags keep the previous checkedFlags. positionMap is replaced even when null,
     * and every cell is then rebound.
     */
    public void updateSelection(boolean selectable, HashMap<Integer, Boolean> flags, HashMap<Integer, Integer> positionMap) {
        this.selectable = selectable;
        if (flags != null && !flags.isEmpty()) {
            this.checkedFlags = flags;
        }
        this.positionMap = positionMap;
        notifyDataSetChanged();
    }

    public void setSelectionListener(OnSelectionChangedListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Leaving selection mode clears the selections and clears the previous positionMap in place,
     * before the new map replaces it. Restored flags are always dropped so they cannot apply to
     * the new list.
     */
    public void refreshData(boolean selectable, List<StoryEntity> items, List<String> ids, HashMap<Integer, Integer> positionMap) {
        if (selectedPositions == null) return;

        this.selectable = selectable;
        if (!selectable) {
            selectedPositions.clear();
            this.positionMap.clear();
            selectedPaths.clear();
        }
        itemIds.clear();
        itemIds.addAll(ids);

        checkedFlags.clear();
        this.positionMap = positionMap;

        // Read before replaceItems so the range notifications below can compare the old and new
        // sizes.
        int oldCount = getItemCount();
        replaceItems(items);
        // Rebinds the rows both lists share, then removes the extra rows of a longer previous list
        // or inserts those of a longer new one.
        if (items == null || items.isEmpty()) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeChanged(0, Math.min(oldCount, items.size()));
            if (oldCount > items.size()) {
                notifyItemRangeRemoved(items.size(), oldCount - items.size());
            } else if (items.size() > oldCount) {
                notifyItemRangeInserted(oldCount, items.size() - oldCount);
            }
        }
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(HashMap<Integer, Boolean> selectedPositions, List<String> ids, int selectionMode);
    }

    /**
     * Sent as the third argument of every onSelectionChanged call.
     */
    protected abstract int getSelectionMode();

    protected abstract void onItemClick(StoryEntity storyEntity);

    class MyStoryViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layoutRoot;
        ImageView image;
        FrameLayout selectedMark;

        public MyStoryViewHolder(View itemView) {
            super(itemView);
            layoutRoot = (RelativeLayout) itemView.findViewById(R.id.item_my_story_layout);
            image = (ImageView) itemView.findViewById(R.id.item_my_story_image);
            selectedMark = (FrameLayout) itemView.findViewById(R.id.item_my_story_selected_layout);
        }
    }
}
