/*
 * Lists still category entries vertically in a RecyclerView. The list given to setData is stored
 * and pushed to the adapter when one exists. onCreateView creates the adapter and loads any stored
 * list into it, so the caller need not wait for the view before setting data. scrollToTop and the
 * refresh in onResume are skipped while no view or adapter exists.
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
import com.cydelor.storyart.store.category.adapter.StillAdapter;

import java.util.List;

public class StillListFragment extends Fragment {

    private RecyclerView recyclerView;
    private StillAdapter adapter;
    private List<CateBean> cateBeans;

    public StillListFragment() {
    }

    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    public void setData(List<CateBean> beans) {
        // Kept even when no adapter exists yet, so onCreateView can use it later.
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
        View view = inflater.inflate(instagramstory.maker.unfold.R.layout.fragment_resource_list, container, false);
        recyclerView = view.findViewById(instagramstory.maker.unfold.R.id.main_resource_recyclerview);

        final LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);

        adapter = new StillAdapter(getContext());
        // The adapter supplies its own spacing decoration, which is added before the adapter is
        // attached.
        recyclerView.addItemDecoration(adapter.createItemDecoration());
        recyclerView.setAdapter(adapter);

        if (cateBeans != null) {
            adapter.updateData(cateBeans);
        }

        return view;
    }

    @Override
    public void onResume() {
        // Rebinds every visible row each time the fragment resumes.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        super.onResume();
    }
}
