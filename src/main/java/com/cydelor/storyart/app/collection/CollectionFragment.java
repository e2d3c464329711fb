/*
 * Shows collected resources in a three-column grid, with a button in place of the list when it is
 * empty. The host pushes data in through setItems, setCategories and setViewModel, and these calls
 * may come before or after onCreateView. Items, category ids and the view model are kept in fields
 * so that onCreateView can hand them to the adapter once it exists. updateEmptyView sets the
 * button's visibility from the held items and the view model's loading flag, and it runs again
 * after each data change.
 */
package com.cydelor.storyart.app.collection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.R;
import com.cydelor.common.utils.ThreadUtils;
import com.cydelor.storyart.app.collection.adapter.MvCollectionAdapter;
import com.cydelor.storyart.app.vm.CollectionViewModel;
import com.cydelor.storyart.app.widget.MyGridLayoutManager;
import com.cydelor.storyart.common.bean.CateBean;
import com.cydelor.storyart.room.CltResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollectionFragment extends Fragment {
    private CollectionViewModel viewModel;
    private MvCollectionAdapter adapter;
    private TextView emptyView;
    private OnMakeWorkClickListener listener;

    /**
     * These copies belong to the fragment and outlive the view, so a later onCreateView can replay
     * them into a new adapter.
     */
    private List<CltResource> items = new ArrayList<>();
    private List<Integer> categoryIds = new ArrayList<>();

    /**
     * Redraws every row from data the adapter already holds, then rechecks the button; no new list
     * is taken.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateEmptyView();
    }

    /**
     * Copies both lists, so later edits to the caller's lists leave the held ones unchanged. The
     * adapter gets the caller's resource list and the fragment's id list, but only when the view
     * already exists.
     */
    public void setItems(List<CltResource> resources, List<Integer> categoryIds) {
        this.items.clear();
        this.items.addAll(resources);
        this.categoryIds.clear();
        this.categoryIds.addAll(categoryIds);
        if (adapter != null) {
            adapter.setData(resources, this.categoryIds);
        }
        updateEmptyView();
    }

    /**
     * The map is not stored, so a call made before onCreateView has no effect.
     */
    public void setCategories(Map<Integer, CateBean> map) {
        if (adapter != null) {
            adapter.setCacheData(map);
        }
    }

    public void setOnMakeWorkClickListener(OnMakeWorkClickListener listener) {
        this.listener = listener;
    }

    public void setViewModel(CollectionViewModel viewModel) {
        this.viewModel = viewModel;
        if (adapter != null) {
            adapter.setViewModel(viewModel);
        }
    }

    public interface OnMakeWorkClickListener {
        void onMakeWorkClick();
    }

    /**
     * Loading with no items hides the button, and any held items hide it. With no items, it shows
     * once loading is finished or when no view model is set. Before the view is built, every
     * branch does nothing.
     */
    public void updateEmptyView() {
        if (viewModel != null && viewModel.getLoading().getValue() && items.size() == 0) {
            if (emptyView != null) emptyView.setVisibility(View.GONE);
            return;
        }
        if (items.size() > 0) {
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_resource_list, container, false);
        RecyclerView recyclerView = rootView.findViewById(instagramstory.maker.unfold.R.id.main_resource_recyclerview);
        recyclerView.setLayoutManager(new MyGridLayoutManager(getActivity(), 3));
        int edgePadding = ThreadUtils.dp2px(getActivity(), 5.0F);
        recyclerView.setPadding(edgePadding, 0, edgePadding, 0);
        adapter = new MvCollectionAdapter(getContext());
        recyclerView.setAdapter(adapter);

        emptyView = rootView.findViewById(instagramstory.maker.unfold.R.id.btn_makework);
        // The text is measured in pixels with the button's own paint. Above 200 dp the width
        // becomes the text plus 12 dp per side, so 220 dp of text gives 244 dp; narrower text
        // keeps the layout's width.
        float btn_width = emptyView.getPaint().measureText(getResources().getString(instagramstory.maker.unfold.R.string.str_take_fav_collect));
        if (btn_width > ThreadUtils.dp2px(getContext(), 200.0F)) {
            btn_width += ThreadUtils.dp2px(getContext(), 12.0F) * 2;
            emptyView.getLayoutParams().width = (int) btn_width;
        }
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMakeWorkClick();
                }
            }
        });

        if (viewModel != null) {
            adapter.setViewModel(viewModel);
        }

        // Items are replayed only when some are held, so an empty list leaves the new adapter
        // untouched.
        if (items.size() > 0) {
            adapter.setData(items, categoryIds);
        }

        updateEmptyView();

        return rootView;
    }


}
