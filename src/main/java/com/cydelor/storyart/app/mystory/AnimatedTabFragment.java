/*
 * Shows the animated stories as a three-column grid through a StoryDirOpener adapter and passes
 * the adapter's selection changes on to the StorySelectionListener given at construction. The
 * owner calls updateData to replace the stories and selection. updateData also saves the
 * selected-item map under the key my_story_delete_select_item_animate, and setDeleteMode reads
 * that key back before passing the map to the adapter. Either call may come before onCreateView:
 * the data waits in fields, and the adapter is built from those fields once the view exists.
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
import com.cydelor.storyart.app.storyopen.StoryDirOpener;
import com.cydelor.storyart.app.widget.MyGridLayoutManager;
import com.cydelor.storyart.common.prefs.PrefsUtil;
import com.cydelor.storyart.common.stat.EventTracker;
import com.cydelor.storyart.config.AppConfig;
import com.cydelor.storyart.room.StoryEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnimatedTabFragment extends Fragment implements MyStoryAdapter.OnSelectionChangedListener {

    private List<StoryEntity> stories;
    private StorySelectionListener listener;
    private TextView addButton;
    private RelativeLayout emptyView;
    private StoryDirOpener adapter;
    private boolean deleteMode;

    private List<String> selectedNames = new ArrayList<>();
    private HashMap<Integer, Integer> selectedItemMap = new HashMap<>();

    public AnimatedTabFragment(List<StoryEntity> stories, StorySelectionListener listener) {
        this.stories = stories;
        this.listener = listener;
        this.deleteMode = false;
    }

    /**
     * In delete mode the empty view can only be hidden: with no adapter or zero items it becomes
     * GONE, and otherwise it is left alone. Outside delete mode, zero items shows it and any items
     * hide it. For example, 0 items gives VISIBLE normally but GONE in delete mode. Before
     * onCreateView emptyView is null, so nothing changes.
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

    /**
     * The adapter calls this because onCreateView registers the fragment on it; the arguments pass
     * through unchanged, and they are dropped when there is no listener.
     */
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
        this.deleteMode = deleteMode;
        updateEmptyView();
        if (adapter != null) {
            // Swaps the in-memory map for whatever updateData last saved under this key, so the
            // adapter gets the saved selection; this is skipped while no adapter exists.
            selectedItemMap = PrefsUtil.getObject(getContext(), "my_story_delete_select_item_animate", null);
            adapter.updateSelection(deleteMode, listMap, selectedItemMap);
        }
    }

    public void updateData(boolean deleteMode, List<StoryEntity> newDatas, List<String> names, HashMap<Integer, Integer> newItemMap) {
        this.deleteMode = deleteMode;
        this.stories = newDatas;
        selectedNames.clear();
        selectedNames.addAll(names);
        selectedItemMap = newItemMap;
        // Saved with the application context from AppConfig rather than the fragment's own, so the
        // write does not depend on the fragment being attached.
        PrefsUtil.putObject(AppConfig.getInstance().appContext, "my_story_delete_select_item_animate", selectedItemMap);
        if (adapter != null) {
            adapter.refreshData(deleteMode, newDatas, names, selectedItemMap);
        }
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

        // Built from the current fields, so data given to updateData before the view existed shows
        // up here.
        adapter = new StoryDirOpener(getContext(), stories, selectedNames);
        adapter.setSelectionListener(this);
        recyclerView.addItemDecoration(adapter.createItemDecoration());
        recyclerView.setAdapter(adapter);
        
        emptyView = (RelativeLayout) view.findViewById(instagramstory.maker.unfold.R.id.my_story_empty_view);
        addButton = (TextView) view.findViewById(instagramstory.maker.unfold.R.id.my_story_add_btn);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The add button asks the owner to leave edit mode first, then logs the click.
                    listener.onExitEdit();
                }

                EventTracker.onEvent(getContext(),"myStory_makeStory_click");
            }
        });

        updateEmptyView();
        return view;
    }
}
