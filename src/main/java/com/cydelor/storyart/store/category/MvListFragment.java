/*
 * Shows a vertical list of MV category entries with the same setup as the other category list
 * fragments, but builds an MvAdapter that needs a RequestResourceHelper. Data passed to setData is
 * kept and forwarded to the adapter if one exists. onCreateView feeds any kept list to the fresh
 * adapter, so setData may come first or last. onResume redraws all rows.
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
import com.cydelor.storyart.resource.RequestResourceHelper;
import com.cydelor.storyart.store.category.adapter.MvAdapter;

import java.util.List;

public class MvListFragment extends Fragment {

    private RecyclerView recyclerView;
    private MvAdapter adapter;
    private List<CateBean> cateBeans;
    /**
     * Set only by the one-argument constructor and passed unchanged to each MvAdapter that
     * onCreateView builds.
     */
    private RequestResourceHelper resHelper;

    public MvListFragment() {
    }

    public MvListFragment(RequestResourceHelper requestResHelper) {
        resHelper = requestResHelper;
    }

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

    @SuppressLint("WrongConstant")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(instagramstory.maker.unfold.R.layout.fragment_resource_list, container, false);
        recyclerView = view.findViewById(instagramstory.maker.unfold.R.id.main_resource_recyclerview);

        final LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);

        // A new adapter is built each time the view is created, so its cached entries are loaded
        // again each time.
        adapter = new MvAdapter(getContext(), resHelper);
        recyclerView.addItemDecoration(adapter.createItemDecoration());
        recyclerView.setAdapter(adapter);

        if (cateBeans != null) {
            adapter.updateData(cateBeans);
        }

        return view;
    }

    @Override
    public void onResume() {
        // Null before the first onCreateView, so the redraw is skipped then.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        super.onResume();
    }
}
