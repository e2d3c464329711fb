/*
 * Shows a vertical list of category entries whose data may arrive through setData before or after
 * the view exists. setData keeps the list and forwards it to the adapter once one has been built.
 * onCreateView replays any kept list into the new adapter, so the two calls can come in either
 * order. onResume redraws every row each time the fragment returns to the screen.
 */
package com.cydelor.storyart.store.category;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.storyart.common.bean.CateBean;
import com.cydelor.storyart.store.category.adapter.AniAdapter;

import java.util.List;

public class AniListFragment extends Fragment {

    private RecyclerView recyclerView;
    private AniAdapter adapter;
    private List<CateBean> cateBeans;

    public AniListFragment() {
    }

    /**
     * Does nothing until onCreateView has assigned recyclerView.
     */
    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    public void setData(List<CateBean> beans) {
        cateBeans = beans;
        if (adapter != null) {
            adapter.updateData(cateBeans);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("WrongConstant")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(instagramstory.maker.unfold.R.layout.fragment_resource_list, container, false);
        recyclerView = view.findViewById(instagramstory.maker.unfold.R.id.main_resource_recyclerview);

        final LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);

        adapter = new AniAdapter(getContext());
        recyclerView.addItemDecoration(adapter.createItemDecoration());
        recyclerView.setAdapter(adapter);

        // Replays a list handed to setData before the view existed.
        if (cateBeans != null) {
            adapter.updateData(cateBeans);
        }

        return view;
    }

    @Override
    public void onResume() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        super.onResume();
    }
}
