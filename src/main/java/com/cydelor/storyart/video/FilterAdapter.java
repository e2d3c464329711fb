/*
 * Backs a horizontal filter picker as a two-level RecyclerView list: group headers built from the
 * repository's filters, each of which can expand to show its own filters in place. The constructor
 * groups filters under the parent names allowed by filterOrder, sorts the headers, and opens the
 * group that holds the preview filter if there is one. Taps, moveSelection and updateFilter all
 * end in applySelection or in a rebuild of visibleItems. Both close any open group before opening
 * another, keep selectedIndex and selectedFilterName in step, and report level-2 and Origin
 * choices to OnFilterSelectedListener. onBindViewHolder reads that shared state to draw selection
 * marks, header colours and lock icons.
 */
package com.cydelor.storyart.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.storyart.R;
import com.cydelor.storyart.config.AppConfig;
import com.cydelor.storyart.util.BitmapUtils;
import filter.repository.FilterRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
    /**
     * Static, so every adapter instance shares it; getItemCount and updateFilter synchronize on
     * it, while the other methods change visibleItems without it.
     */
    private static final Object LOCK = new Object();
    /**
     * Header background colours, picked by adapter position modulo 5.
     */
    private static final String[] thumbColors = {"#312723", "#48352F", "#77564C", "#77614C", "#5E6450"};
    private LayoutInflater inflater;
    private RecyclerView recyclerView;
    private OnFilterSelectedListener listener;
    /**
     * Every top-level entry: one header per group plus the Origin entry, sorted by order in the
     * constructor and not changed afterwards.
     */
    private List<FilterItem> items = new ArrayList<>();
    /**
     * What the RecyclerView shows: the top-level entries, with the children of an expanded group
     * inserted directly after its header.
     */
    private List<FilterItem> visibleItems = new ArrayList<>();
    /**
     * Group names in display order; a group's index here becomes its sort order, and filters whose
     * parent is not listed are dropped.
     */
    private List<String> filterOrder = new ArrayList<>();
    private HashMap<String, Integer> thumbResIds;
    /**
     * Name of the header drawn as the current group; Origin gets its own mark in onBindViewHolder.
     */
    private String currentGroupName;
    /**
     * Name of the filter last reported to the listener; used to skip repeat callbacks and to find
     * the selection again after rows shift.
     */
    private String selectedFilterName;
    private AppConfig filterManager = AppConfig.getInstance();
    /**
     * Position in visibleItems that applySelection acts on.
     */
    private int selectedIndex = 0;
    /**
     * Step direction from moveSelection (-1, 0 or +1); applySelection uses it to carry on from a
     * header into its first or last child, and taps reset it to 0.
     */
    private int pendingMove = 0;

    public FilterAdapter(Context context, OnFilterSelectedListener listener, RecyclerView recyclerView, String previewFilterName, boolean isGoldUser) {
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.recyclerView = recyclerView;

        // Thumbnail drawables for group headers, keyed by group name; every name that can enter
        // filterOrder has an entry.
        thumbResIds = new HashMap<>();
        thumbResIds.put("Origin", R.drawable.filter_origin_thumb);
        thumbResIds.put("Classic", R.drawable.filter_classical_thumb);
        thumbResIds.put("LOMO", R.drawable.filter_lomo_thumb);
        thumbResIds.put("Rainbow", R.drawable.filter_rainbow_thumb);
        thumbResIds.put("LightLeak", R.drawable.filter_lightleak_thumb);
        thumbResIds.put("Simple", R.drawable.filter_simple_thumb);
        thumbResIds.put("Time", R.drawable.filter_time_thumb);
        thumbResIds.put("Fade", R.drawable.filter_fade_thumb);
        thumbResIds.put("Default", R.drawable.filter_default_thumb);
        thumbResIds.put("Flower", R.drawable.filter_flower_thumb);
        thumbResIds.put("Sexy", R.drawable.filter_sex_thumb);
        thumbResIds.put("Smile", R.drawable.filter_smile_thumb);
        thumbResIds.put("Girlfriend", R.drawable.filter_girlfriend_thumb);
        thumbResIds.put("PartyNow", R.drawable.filter_partynow_thumb);
        thumbResIds.put("Leica", R.drawable.filter_leica_thumb);
        thumbResIds.put("Pixel", R.drawable.filter_pixel_thumb);
        thumbResIds.put("Chic", R.drawable.filter_chic_thumb);
        thumbResIds.put("Modern", R.drawable.filter_modern_thumb);
        thumbResIds.put("Texture", R.drawable.filter_texture_thumb);
        thumbResIds.put("Sketch", R.drawable.filter_sketch_thumb);
        thumbResIds.put("Urban", R.drawable.filter_urban_thumb);
        thumbResIds.put("Art", R.drawable.filter_art_thumb);
        thumbResIds.put("Cartoon", R.drawable.filter_cartoon_thumb);
        thumbResIds.put("Retro", R.drawable.filter_retro_thumb);
        thumbResIds.put("Vintage", R.drawable.filter_vintage_thumb);

        filterOrder.clear();
        filterOrder.add("Origin");
        filterOrder.add("Classic");
        // Gold users get extra groups at fixed places, which shifts the order value of every later
        // group.
        if (isGoldUser) {
            filterOrder.add("Chic");
            filterOrder.add("Modern");
            filterOrder.add("Texture");
        }
        filterOrder.add("Default");
        if (isGoldUser) {
            filterOrder.add("Sketch");
            filterOrder.add("Urban");
        }
        filterOrder.add("Rainbow");
        filterOrder.add("LightLeak");
        filterOrder.add("LOMO");
        filterOrder.add("Simple");
        filterOrder.add("Time");
        filterOrder.add("Fade");
        filterOrder.add("Flower");
        filterOrder.add("Sexy");
        filterOrder.add("Smile");
        filterOrder.add("Girlfriend");
        filterOrder.add("PartyNow");
        filterOrder.add("Leica");
        filterOrder.add("Pixel");
        if (isGoldUser) {
            filterOrder.add("Art");
            filterOrder.add("Cartoon");
            filterOrder.add("Retro");
            filterOrder.add("Vintage");
        }

        // The group that holds previewFilterName, and that filter's index among the group's
        // children.
        FilterItem foundParent = null;
        int index = 0;

        for (Filter filter : FilterRepository.getFilters()) {
            String parentName = filter.getParentName();
            // Filters without a parent name are left out of the list.
            if (parentName == null) {
                continue;
            }
            FilterItem parent = null;
            // A linear search reuses the header already made for this parent.
            for (FilterItem item : items) {
                if (parentName.equals(item.getName())) {
                    parent = item;
                    break;
                }
            }
            if (parent == null) {
                // Headers are made when the first filter of a listed group turns up.
                if (!filterOrder.contains(parentName)) {
                    continue;
                }
                // Header order is its filterOrder index, e.g. Classic is 1 for every user, while
                // Default is 2 for other users and 5 for gold users.
                parent = new FilterItem(parentName, 1, filterOrder.indexOf(parentName));
                parent.setThumbnail(BitmapUtils.decodeResource(context.getResources(),
                        thumbResIds.get(parentName)));
                items.add(parent);
            }
            String filterName = filter.getEnglishName();
            FilterItem item = new FilterItem(filterName, 2, -1);
            item.setFilter(filter);
            // The Origin filter becomes a top-level entry of its own, typed as a header but with
            // order -1, so it sorts to the front and is not added to its group's children.
            if ("Origin".equals(filterName)) {
                item.setThumbnail(BitmapUtils.decodeResource(context.getResources(),
                        R.drawable.filter_origin_thumb));
                item.setType(FilterItem.TYPE_LEVEL_1);
                items.add(item);
                continue;
            }

            item.setThumbnail(filter.getThumbnail());
            // The size is read before the add, so index is the filter's zero-based position among
            // the children.
            if (filterName.equals(previewFilterName)) {
                this.selectedFilterName = previewFilterName;
                index = parent.children.size();
                foundParent = parent;
            }
            parent.children.add(item);
            // childCount tracks children.size(); collapseExpanded uses it to shift indices.
            parent.setChildCount(parent.getChildCount() + 1);
        }

        // Ascending order puts Origin first and then the groups in filterOrder sequence; all
        // headers start collapsed.
        Collections.sort(items, new LevelComparator());
        visibleItems.addAll(items);

        // Opens the preview filter's group and selects it, e.g. a header at 3 and child index 2
        // give selectedIndex 6.
        if (isParent(foundParent)) {
            foundParent.setExpanded(true);
            currentGroupName = foundParent.getName();

            int parentIndex = visibleItems.indexOf(foundParent);

            visibleItems.addAll(parentIndex + 1, foundParent.children);
            selectedIndex = parentIndex + index + 1;

            this.recyclerView.scrollToPosition(selectedIndex);
        } else if (visibleItems.size() > 0) {
            currentGroupName = visibleItems.get(selectedIndex).getName();
        }
    }

    /**
     * Closes the first expanded header found and returns how many rows that removed before
     * selectedIndex, so the caller can shift its index; e.g. an open group of 4 at position 1
     * moves a header at 7 to 3. Returns 0 when nothing was open or the open group came after
     * selectedIndex.
     */
    private int collapseExpanded(int selectedIndex) {
        int offset = 0;
        for (int i = 0; i < visibleItems.size(); i++) {
            FilterItem item = visibleItems.get(i);
            if (isParent(item) && item.expanded) {
                if (i < selectedIndex) {
                    offset += item.getChildCount();
                }
                // removeAll matches by FilterItem.equals, that is by name and type.
                visibleItems.removeAll(item.children);
                item.setExpanded(false);
                break;
            }
        }
        return offset;
    }

    /**
     * Finds selectedFilterName again in visibleItems after rows were added or removed;
     * selectedIndex stays as it was when the name is empty or not shown.
     */
    private void updateSelectedIndex() {
        if (TextUtils.isEmpty(selectedFilterName)) {
            return;
        }
        for (int i = 0; i < visibleItems.size(); i++) {
            FilterItem item = visibleItems.get(i);
            if (selectedFilterName.equals(item.name)) {
                selectedIndex = i;
                break;
            }
        }
    }

    private boolean isParent(FilterItem item) {
        if (item == null) {
            return false;
        }
        return FilterItem.TYPE_LEVEL_1 == item.getType();
    }

    private boolean isOrigin(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        return name.equalsIgnoreCase("Origin");
    }


    /**
     * Acts on the row at selectedIndex, which must be a valid position: the Origin header closes
     * all groups and is reported as a filter, any other header toggles its group, and a level-2
     * row is reported when it differs from the current selection. Opening a group may recurse to
     * land on a child when pendingMove is set.
     */
    private void applySelection() {
        if (visibleItems.get(selectedIndex).getType() == FilterItem.TYPE_LEVEL_1) {
            currentGroupName = visibleItems.get(selectedIndex).getName();
            // With a null listener an Origin header falls through to the toggle branch below.
            if (listener != null && currentGroupName.equalsIgnoreCase("Origin")) {
                List<FilterItem> children = null;
                for (int i = 0; i < visibleItems.size(); i++) {
                    FilterItem item = visibleItems.get(i);
                    if (isParent(item)) {
                        if (item.expanded) {
                            children = item.children;
                        }
                        item.setExpanded(false);
                    }
                }
                if (children != null) {
                    visibleItems.removeAll(children);
                }
                listener.onFilterSelected(visibleItems.get(selectedIndex).getFilter());
                selectedFilterName = visibleItems.get(selectedIndex).getName();
                recyclerView.scrollToPosition(selectedIndex);
                notifyDataSetChanged();
            } else {
                if (visibleItems.get(selectedIndex).expanded) {
                    visibleItems.get(selectedIndex).setExpanded(false);
                    visibleItems.removeAll(visibleItems.get(selectedIndex).children);
                    notifyDataSetChanged();

                    // A leftward step that lands on an open header closes it and keeps moving left
                    // to the previous row.
                    if (pendingMove == -1) {
                        selectedIndex = selectedIndex - 1;
                        applySelection();
                    }
                } else {
                    // Close any other open group first; offset corrects selectedIndex if that
                    // group sat before this header.
                    int offset = collapseExpanded(selectedIndex);
                    int firstChild = selectedIndex - offset + 1;
                    visibleItems.addAll(firstChild, visibleItems.get(selectedIndex - offset).children);
                    visibleItems.get(selectedIndex - offset).setExpanded(true);

                    // The header's index among the attached child views, used to find its
                    // on-screen view.
                    int offsetInRecyclerView = selectedIndex - offset -
                            ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    selectedIndex = selectedIndex - offset;

                    // When rows before it were removed, jump to the header's new position;
                    // otherwise smooth-scroll by its view's left edge so it moves to the left
                    // side, and skip scrolling if the view is not attached.
                    if (offset > 0) {
                        recyclerView.scrollToPosition(selectedIndex);
                    } else {
                        if (offsetInRecyclerView >= 0 && offsetInRecyclerView < recyclerView.getChildCount()) {
                            int distance = recyclerView.getChildAt(offsetInRecyclerView).getLeft();
                            recyclerView.smoothScrollBy(distance, 0);
                        }
                    }
                    notifyDataSetChanged();

                    // A step into a newly opened group goes to its last child when moving left
                    // (header plus size) or to its first child when moving right (header plus 1);
                    // pendingMove is cleared first so the recursion stops on that child.
                    if (pendingMove == -1 || pendingMove == 1) {
                        selectedIndex = pendingMove == -1 ? selectedIndex + visibleItems.get(selectedIndex).children.size() : selectedIndex + pendingMove;
                        pendingMove = 0;
                        applySelection();
                    }

                }
            }
        } else if (listener != null) {
            // Picking the filter that is already selected again is ignored; with a null listener
            // level-2 rows do nothing.
            if (selectedFilterName == null || !(selectedFilterName.equals(visibleItems.get(selectedIndex).name))) {
                listener.onFilterSelected(visibleItems.get(selectedIndex).getFilter());
                selectedFilterName = visibleItems.get(selectedIndex).getName();
                recyclerView.scrollToPosition(selectedIndex);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getItemCount() {
        synchronized (LOCK) {
            return visibleItems.size();
        }
    }

    /**
     * Binds one row from visibleItems and the current selection state.
     */
    @Override
    public void onBindViewHolder(FilterViewHolder holder, final int position) {
        holder.thumbView.setImageBitmap(visibleItems.get(position).getThumbnail());
        holder.nameView.setText(visibleItems.get(position).getName());

        // Three marks: selectedView for the chosen level-2 filter, originSelectedView for Origin
        // while Origin is the current group, and level1SelectedView for the current group's
        // header.
        if (visibleItems.get(position).getType() == FilterItem.TYPE_LEVEL_2 &&
                selectedFilterName != null && selectedFilterName.equals(visibleItems.get(position).name)) {
            holder.selectedView.setVisibility(View.VISIBLE);
            holder.originSelectedView.setVisibility(View.GONE);
        } else {
            holder.selectedView.setVisibility(View.GONE);
            if (currentGroupName != null && currentGroupName.equalsIgnoreCase("Origin") &&
                    visibleItems.get(position).name.equalsIgnoreCase("Origin")) {
                holder.originSelectedView.setVisibility(View.VISIBLE);
                holder.level1SelectedView.setVisibility(View.GONE);
            } else if (currentGroupName != null && currentGroupName.equalsIgnoreCase(
                    visibleItems.get(position).name)) {
                holder.originSelectedView.setVisibility(View.GONE);
                holder.level1SelectedView.setVisibility(View.VISIBLE);
            } else {
                holder.originSelectedView.setVisibility(View.GONE);
                holder.level1SelectedView.setVisibility(View.GONE);
            }
        }

        if (visibleItems.get(position).getType() == FilterItem.TYPE_LEVEL_1) {
            // Header colours cycle with position, e.g. position 7 uses thumbColors[2].
            holder.nameView.setBackgroundColor(Color.parseColor(thumbColors[position % 5]));
            holder.nameView.setTextColor(Color.parseColor("#ffffff"));
            holder.lockView.setVisibility(View.GONE);
        } else {
            holder.nameView.setBackgroundColor(Color.WHITE);
            holder.nameView.setTextColor(Color.parseColor("#221815"));
            // Filters of type 1 show a lock unless AppConfig reports a VIP user; headers never
            // show one.
            if (visibleItems.get(position).getFilter().getType() == 1 &&
                    !filterManager.isVip()) {
                holder.lockView.setVisibility(View.VISIBLE);
            } else {
                holder.lockView.setVisibility(View.GONE);
            }
        }

        // The click uses the position captured at bind time; the size check guards against a list
        // that has shrunk since, and pendingMove is reset so a tap never chains into a group's
        // children.
        holder.thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position >= visibleItems.size()) {
                    return;
                }
                pendingMove = 0;
                selectedIndex = position;
                applySelection();
            }
        });
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterViewHolder(inflater.inflate(R.layout.filter_item, parent, false));
    }

    /**
     * Finds a filter by case-insensitive name among the children of visible rows, selects it
     * through updateFilter, then reports the row updateFilter selected. Empty names, Origin and
     * unknown names do nothing; a non-null listener is needed when a match is found.
     */
    public void selectFilterByName(String filterName) {
        Filter filter = null;
        if (!TextUtils.isEmpty(filterName) && !"Origin".equalsIgnoreCase(filterName)) {
            for (int i = 0; i < visibleItems.size(); i++) {
                List<FilterItem> filterItems = visibleItems.get(i).children;
                boolean found = false;
                for (int j = 0; j < filterItems.size(); j++) {
                    if (filterName.equalsIgnoreCase(filterItems.get(j).name)) {
                        filter = filterItems.get(j).getFilter();
                        found = true;
                        break;
                    }
                }
                if (found) {
                    break;
                }
            }
        } else {
            return;
        }
        if (filter != null) {
            updateFilter(filter);
            listener.onFilterSelected(visibleItems.get(selectedIndex).getFilter());
        }
    }

    /**
     * Steps the selection by offset and wraps at both ends (from the last row, +1 goes to 0; from
     * 0, -1 goes to the last row), then applies it.
     */
    public void moveSelection(int offset) {
        FilterItem lastSelectedItem = selectedIndex >= 0 && selectedIndex < visibleItems.size() ? visibleItems.get(selectedIndex) : null;
        // A collapsed non-Origin header under the cursor is opened before stepping.
        if (lastSelectedItem != null && isParent(lastSelectedItem) && !isOrigin(lastSelectedItem.name) && !lastSelectedItem.expanded) {
            applySelection();
        }
        // Re-anchor on the selected filter, since opening or closing groups may have moved it.
        updateSelectedIndex();

        pendingMove = offset;
        // sign comes from the unwrapped target, so a target of exactly 0 counts as negative but
        // needs no wrap.
        int sign = selectedIndex + offset > 0 ? 1 : -1;
        selectedIndex = selectedIndex + offset;
        if (sign < 0 && selectedIndex < 0) {
            selectedIndex = getItemCount() - 1;
        }
        if (sign > 0 && selectedIndex >= getItemCount()) {
            selectedIndex = 0;
        }
        applySelection();
    }

    /**
     * Selects previewFilter, or the first visible row when it is null, by rebuilding visibleItems
     * as all headers collapsed plus the children of the filter's parent group. A non-Origin filter
     * must have a parent name. The listener is not called here.
     */
    public void updateFilter(Filter previewFilter) {
        synchronized (LOCK) {
            FilterItem selectedItem;
            Filter filter;
            if (previewFilter == null) {
                selectedItem = visibleItems.get(0);
                filter = selectedItem.filter;
            } else {
                filter = previewFilter;
                // The probe matches rows by name and type 2 through equals; its order is never
                // read.
                selectedItem = new FilterItem(filter.getEnglishName(), 2, 0);
            }
            String filterName = selectedItem.name;
            // Nothing changes when the row at selectedIndex already has this name.
            if (!(visibleItems.get(selectedIndex).getName().equals(filterName))) {
                String parentName = filter.getParentName();
                List<FilterItem> items = new ArrayList<>();
                // The first row stays the current group when no parent matches, e.g. for Origin,
                // which is then marked expanded with no children shown.
                FilterItem parent = visibleItems.get(0);
                for (FilterItem item : visibleItems) {
                    if (isParent(item)) {
                        item.setExpanded(false);
                        items.add(item);
                        if (!isOrigin(filterName) && parentName.equals(item.name)) {
                            items.addAll(item.children);
                            parent = item;
                        }
                    }
                }
                visibleItems.clear();
                visibleItems.addAll(items);
                parent.setExpanded(true);
                currentGroupName = parent.getName();
                notifyDataSetChanged();

                // indexOf uses equals, so only a level-2 row with the same name matches; otherwise
                // position 0 is selected.
                selectedIndex = items.indexOf(selectedItem);
                selectedIndex = selectedIndex >= 0 ? selectedIndex : 0;

                selectedItem = visibleItems.get(selectedIndex);
                if (listener != null) {
                    if (selectedFilterName == null || !selectedFilterName.equals(selectedItem.name)) {
                        selectedFilterName = selectedItem.getName();
                        recyclerView.scrollToPosition(selectedIndex);
                        notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * One list row: a group header (TYPE_LEVEL_1, order from filterOrder, children filled in the
     * constructor) or a filter (TYPE_LEVEL_2, order -1, with a Filter). The Origin entry has
     * header type, a Filter and no children.
     */
    private class FilterItem {
        public final static int TYPE_LEVEL_1 = 1;
        public final static int TYPE_LEVEL_2 = 2;

        private String name;
        private int type;
        private int order;
        private int childCount;
        private boolean expanded;
        private Bitmap thumbnail;
        public List<FilterItem> children = new ArrayList<>();
        private Filter filter;

        public FilterItem(String name, int type, int order) {
            this.name = name;
            this.type = type;
            this.order = order;
            expanded = false;
        }

        public int getChildCount() {
            return childCount;
        }

        public Bitmap getThumbnail() {
            return thumbnail;
        }

        /**
         * Equality is by name and type only; indexOf and removeAll in the adapter depend on it.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj != null) {
                FilterItem filterItem = ((FilterItem) obj);
                return name.equals(filterItem.name) && type == filterItem.type;
            } else {
                return super.equals(obj);
            }
        }

        public Filter getFilter() {
            return filter;
        }

        public int getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public int getOrder() {
            return order;
        }

        public void setChildCount(int childCount) {
            this.childCount = childCount;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }

        public void setThumbnail(Bitmap thumbnail) {
            this.thumbnail = thumbnail;
        }

        public void setFilter(Filter filter) {
            this.filter = filter;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Sorts by ascending order value; used once on items in the constructor.
     */
    class LevelComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            FilterItem item1 = (FilterItem) o1;
            FilterItem item2 = (FilterItem) o2;
            return (item1.getOrder() > item2.getOrder()) ? 1 : -1;
        }
    }

    /**
     * Caches the views of one filter_item row for onBindViewHolder.
     */
    public class FilterViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;
        TextView nameView;
        ImageView selectedView;
        ImageView originSelectedView;
        ImageView level1SelectedView;
        ImageView lockView;

        FilterViewHolder(View itemView) {
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(R.id.filter_item_image_view);
            nameView = (TextView) itemView.findViewById(R.id.filter_item_text_view);
            selectedView = (ImageView) itemView.findViewById(R.id.filter_item_selected_view);
            originSelectedView = (ImageView) itemView.findViewById(R.id.filter_origin_selected_view);
            level1SelectedView = (ImageView) itemView.findViewById(R.id.filter_level_1_selected_view);
            lockView = (ImageView) itemView.findViewById(R.id.filter_lock_view);
        }
    }

    /**
     * Receives the Filter of the chosen level-2 row or of the Origin entry.
     */
    public interface OnFilterSelectedListener {
        void onFilterSelected(Filter filter);
    }
}
