/*
 * Lists MV stories in a three-column grid backed by an MvEditorOpener adapter, and passes the
 * adapter's selection events on to the StorySelectionListener supplied at construction. Its owner
 * pushes new data with updateData, which also writes the selected-item map under
 * my_story_delete_select_item_mv; setDeleteMode reads that same key back before updating the
 * adapter's selection. Because these calls can precede onCreateView, stories and selected names
 * live in fields, and the adapter is created from them when the view is inflated.
 */
package com.cydelor.storyart.app.mystory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.R;
import com.cydelor.storyart.adapter.MyStoryAdapter;
import com.cydelor.storyart.app.MyStoryFragment.StorySelectionListener;
import com.cydelor.storyart.app.storyopen.MvEditorOpener;
import com.cydelor.storyart.app.widget.MyGridLayoutManager;
import com.cydelor.storyart.common.prefs.PrefsUtil;
import com.cydelor.storyart.common.stat.EventTracker;
import com.cydelor.storyart.config.AppConfig;
import com.cydelor.storyart.room.StoryEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MvTabFragment extends Fragment implements MyStoryAdapter.OnSelectionChangedListener {

    private List<StoryEntity> stories;
    private StorySelectionListener listener;
    private TextView addButton;
    private RelativeLayout emptyView;
    private MvEditorOpener adapter;
    private boolean deleteMode;

    /**
     * The field is never reassigned: updateData clears and refills this same list object, and
     * onCreateView hands this object to the adapter's constructor.
     */
    private List<String> selectedNames = new ArrayList<>();
    private HashMap<Integer, Integer> selectedItemMap = new HashMap<>();

    public MvTabFragment(List<StoryEntity> stories, StorySelectionListener listener) {
        this.stories = stories;
        this.listener = listener;
        this.deleteMode = false;
    }

    /**
     * With delete mode on, the empty view is hidden when the grid has no items and otherwise left
     * unchanged. With it off, the empty view is VISIBLE for zero items or no adapter, and GONE for
     * one or more items.
     */
    private void updateEmptyView() {
        if (deleteMode) {
            if (adapter == null || adapter.getItemCount() == 0) {
               if (emptyView != null) {
                 emptyView.setVisibility(View.GONE);
               }
            }
            return;
        }

        if (adapter != null && adapter.getItemCount() > 0) {
           if (emptyView != null) {
             emptyView.setVisibility(View.GONE);
           }
        } else {
           if (emptyView != null) {
             emptyView.setVisibility(View.VISIBLE);
           }
        }
    }

    @Override
    public void onSelectionChanged(HashMap<Integer, Boolean> checkedItems, List<String> selectedNames, int totalSize) {
        if (listener != null) {
            listener.onSelectionChanged(checkedItems, selectedNames, totalSize);
        }
    }

    public HashMap<Integer, Integer> getSelectedItemMap() {
        return selectedItemMap;
    }

    public void setDeleteMode(boolean deleteMode, HashMap<Integer, Boolean> listMap) {
        // The flag is stored before updateEmptyView so the check sees the new mode.
        this.deleteMode = deleteMode;
        updateEmptyView();
        if (adapter != null) {
            // Reloads the map stored by the last updateData instead of using the current field.
            selectedItemMap = PrefsUtil.getObject(getContext(), "my_story_delete_select_item_mv", null);
            adapter.updateSelection(deleteMode, listMap, selectedItemMap);
        }
    }

    public void updateData(boolean deleteMode, List<StoryEntity> newDatas, List<String> names, HashMap<Integer, Integer> newItemMap) {
        this.deleteMode = deleteMode;
        this.stories = newDatas;
        selectedNames.clear();
        selectedNames.addAll(names);
        selectedItemMap = newItemMap;
        // The application context from AppConfig is used here, so the save works even when this
        // fragment has no context of its own.
        PrefsUtil.putObject(AppConfig.getInstance().appContext, "my_story_delete_select_item_mv", selectedItemMap);
        if (adapter != null) {
            adapter.refreshData(deleteMode, newDatas, names, selectedItemMap);
        }
        // Runs after refreshData so that getItemCount already counts newDatas.
        updateEmptyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(instagramstory.maker.unfold.R.layout.fragment_my_story_tab, container, false);
        
        RecyclerView recyclerView = (RecyclerView) view.findViewById(instagramstory.maker.unfold.R.id.resource_recyclerview);
        recyclerView.setLayoutManager(
            new MyGridLayoutManager(getActivity(), 3));
        int margin = (int)getResources().getDimension(instagramstory.maker.unfold.R.dimen.dp_7);
        recyclerView.setPadding(margin, 0, margin, 0);

        // Uses whatever stories and names were set earlier, including any set through updateData
        // before this point.
        adapter = new MvEditorOpener(getContext(), stories, selectedNames);
        adapter.setSelectionListener(this);
        recyclerView.addItemDecoration(adapter.createItemDecoration());
        recyclerView.setAdapter(adapter);
        
        emptyView = (RelativeLayout) view.findViewById(instagramstory.maker.unfold.R.id.my_story_empty_view);
        addButton = (TextView) view.findViewById(instagramstory.maker.unfold.R.id.my_story_add_btn);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The owner is asked to exit edit mode before the click event is logged.
                if (listener != null) {
                    listener.onExitEdit();
                }

                EventTracker.onEvent(getContext(),"myStory_makeStory_click");
            }
        });

        updateEmptyView();
        return view;
    }
}
