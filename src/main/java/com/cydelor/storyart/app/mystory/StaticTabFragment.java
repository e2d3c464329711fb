/*
 * Shows static stories in a three-column grid through a LegacyStoryDirOpener adapter, together
 * with an add button and a free-collage entry that opens the story editor on a fixed template. The
 * adapter's selection events go through this fragment to the StorySelectionListener. updateData
 * replaces the stories and selection and saves the selected-item map under
 * my_story_delete_select_item_static; setDeleteMode reloads the map from that key before updating
 * the adapter. Both click targets share one onClick, which tells them apart by view id.
 */
package com.cydelor.storyart.app.mystory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jeremyliao.liveeventbus.utils.AppUtils;
import com.cydelor.storyart.activity.StoryEditActivity;
import com.cydelor.storyart.adapter.MyStoryAdapter;
import com.cydelor.storyart.app.MyStoryFragment.StorySelectionListener;
import com.cydelor.storyart.app.storyopen.LegacyStoryDirOpener;
import com.cydelor.storyart.app.widget.MyGridLayoutManager;
import com.cydelor.storyart.common.prefs.PrefsUtil;
import com.cydelor.storyart.common.stat.EventTracker;
import com.cydelor.storyart.config.AppConfig;
import com.cydelor.storyart.m.ResourceUtils;
import com.cydelor.storyart.room.StoryEntity;

import instagramstory.maker.unfold.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StaticTabFragment extends Fragment implements MyStoryAdapter.OnSelectionChangedListener, View.OnClickListener {

    private List<StoryEntity> stories;
    private StorySelectionListener listener;
    private TextView addButton;
    private RelativeLayout emptyView;
    private RelativeLayout freePuzzleView;
    private TextView freePuzzleLabel;
    private LegacyStoryDirOpener adapter;
    private boolean deleteMode;

    /**
     * The same list object passed to the adapter in onCreateView; updateData changes its contents
     * rather than replacing it.
     */
    private List<String> selectedNames = new ArrayList<>();
    private HashMap<Integer, Integer> selectedItemMap = new HashMap<>();

    public StaticTabFragment(List<StoryEntity> stories, StorySelectionListener listener) {
        this.stories = stories;
        this.listener = listener;
        this.deleteMode = false;
    }

    /**
     * In delete mode the empty view can only be hidden: it becomes GONE when the grid is empty and
     * is otherwise untouched. Out of delete mode it shows for zero items and hides once there is
     * at least one. All of this is a no-op before onCreateView, since emptyView is still null
     * then.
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
        this.deleteMode = deleteMode;
        updateEmptyView();
        if (adapter != null) {
            // The map saved by updateData under this key replaces the field before it goes to the
            // adapter; this only happens once the adapter exists.
            selectedItemMap = PrefsUtil.getObject(getContext(), "my_story_delete_select_item_static", null);
            adapter.updateSelection(deleteMode, listMap, selectedItemMap);
        }
    }

    /**
     * This has no effect before onCreateView has found the view; onCreateView itself always starts
     * the view as VISIBLE.
     */
    public void setFreePuzzleVisible(boolean freePuzzleVisible) {
        if (freePuzzleView != null) {
            freePuzzleView.setVisibility(
                    freePuzzleVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void updateData(boolean deleteMode, List<StoryEntity> newDatas, List<String> names, HashMap<Integer, Integer> newItemMap) {
        this.deleteMode = deleteMode;
        this.stories = newDatas;
        selectedNames.clear();
        selectedNames.addAll(names);
        selectedItemMap = newItemMap;
        // Saved through the application context from AppConfig, which does not depend on this
        // fragment being attached; setDeleteMode reads it back later.
        PrefsUtil.putObject(AppConfig.getInstance().appContext, "my_story_delete_select_item_static", selectedItemMap);
        if (adapter != null) {
            adapter.refreshData(deleteMode, newDatas, names, selectedItemMap);
        }
        updateEmptyView();
    }

    @Override
    public void onClick(View view) {
        // Both the add button and the free-collage row register this fragment as their listener,
        // so the view id decides which action runs.
        int id = view.getId();
        if (id == R.id.my_story_add_btn) {
            if (listener != null) {
                listener.onExitEdit();
            }

            EventTracker.onEvent(getContext(),"myStory_makeStory_click");
        } else if (id == R.id.add_free_puzzle_collage) {
            EventTracker.onEvent(AppUtils.getApp(), "templates_freecollage_click");
            // Open the free puzzle collage template in the editor
            Intent intent = new Intent(getActivity(), StoryEditActivity.class);
            // The template path is the shared template directory with a fixed subfolder appended.
            // The extras mark the launch as coming from a template with file data and flag the
            // free collage template.
            intent.putExtra("template", ResourceUtils.getTemplateDir()+"6/1007/");
            intent.putExtra("from", "from_template");
            intent.putExtra("file_data", true);
            intent.putExtra("is_free_puzzle_template", true);
            // getActivity returns null once the fragment is detached, in which case the editor is
            // not started.
            Activity activity = getActivity();
            if (activity != null) {
                activity.startActivity(intent);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_story_tab, container, false);
        
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.resource_recyclerview);
        recyclerView.setLayoutManager(
            new MyGridLayoutManager(getActivity(), 3));
        int margin = (int)getResources().getDimension(R.dimen.dp_7);
        recyclerView.setPadding(margin, 0, margin, 0);

        // Created from the current stories and selectedNames, so updates given before the view
        // existed are not lost.
        adapter = new LegacyStoryDirOpener(getContext(), stories, selectedNames);
        adapter.setSelectionListener(this);
        recyclerView.addItemDecoration(adapter.createItemDecoration());
        recyclerView.setAdapter(adapter);
        
        emptyView = (RelativeLayout) view.findViewById(R.id.my_story_empty_view);
        addButton = (TextView) view.findViewById(R.id.my_story_add_btn);
        // Registered after the adapter exists, so the updateEmptyView call that follows can see
        // the item count.
        addButton.setOnClickListener(this);
        updateEmptyView();

        freePuzzleView = (RelativeLayout)view.findViewById(R.id.add_free_puzzle_collage);
        freePuzzleLabel = (TextView)view.findViewById(R.id.tv_free_puzzle_collage);
        // Fake bold draws a bolder label through the text's Paint without needing a bold typeface.
        freePuzzleLabel.getPaint().setFakeBoldText(true);
        freePuzzleView.setOnClickListener(this);
        // The free-collage row starts visible; setFreePuzzleVisible can hide it afterwards.
        freePuzzleView.setVisibility(View.VISIBLE);

        return view;
    }
}
