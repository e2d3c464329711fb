/*
 * Shows collected resources in a three-column grid backed by a StaticTemplateAdapter, with a
 * button shown in place of an empty list. The host calls setItems, setCategories and setViewModel
 * at any point in the lifecycle. Items, ids and the view model are kept in fields so onCreateView
 * can fill the adapter it creates. updateEmptyView reruns after each change and combines the held
 * item count with the view model's loading flag.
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
import com.cydelor.storyart.app.collection.adapter.StaticTemplateAdapter;
import com.cydelor.storyart.app.vm.CollectionViewModel;
import com.cydelor.storyart.app.widget.MyGridLayoutManager;
import com.cydelor.storyart.common.bean.CateBean;
import com.cydelor.storyart.room.CltResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FavoriteCollectionFragment extends Fragment {
    private CollectionViewModel viewModel;
    private StaticTemplateAdapter adapter;
    private TextView emptyView;
    private OnMakeWorkClickListener listener;

    /**
     * These copies are held by the fragment so data pushed before the view exists is not lost.
     */
    private List<CltResource> items = new ArrayList<>();
    private List<Integer> categoryIds = new ArrayList<>();
    /**
     * Tells the adapter every row changed without giving it new data, then rechecks the button.
     */
    public void refresh(){
        if (adapter!=null){
            adapter.notifyDataSetChanged();
        }
        updateEmptyView();
    }

    /**
     * Clears and refills the held lists, so they stay independent of the caller's. The adapter
     * receives the caller's resource list with the held ids, and only once it exists.
     */
    public void setItems(List<CltResource> resources,List<Integer> categoryIds){
        this.items.clear();this.items.addAll(resources);
        this.categoryIds.clear();this.categoryIds.addAll(categoryIds);
        if (adapter!=null){
            adapter.setData(resources,this.categoryIds);
        }
        updateEmptyView();
    }

    public void setOnMakeWorkClickListener(OnMakeWorkClickListener listener){
        this.listener = listener;
    }

    /**
     * Forwarded only when the adapter exists; the map is not stored for later.
     */
    public void setCategories(Map<Integer, CateBean> map) {
        if (adapter!=null){
            adapter.setCacheData(map);
        }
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
     * The early return keeps the button hidden while loading with no items. After that, any items
     * hide it and an empty list shows it, which also covers the case where no view model is set.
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

        adapter = new StaticTemplateAdapter(getContext());
        recyclerView.setAdapter(adapter);

        emptyView = rootView.findViewById(instagramstory.maker.unfold.R.id.btn_makework);
        // Pixel width of the label in the button's paint. Past 200 dp it is padded by 12 dp on
        // each side, so 250 dp becomes 274 dp; otherwise the layout width is kept.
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


        // Applies a view model set before the view existed. Items are sent only when some are
        // held.
        if (viewModel != null) {
            adapter.setViewModel(viewModel);
        }
        if (items.size() > 0) {
            adapter.setData(items, categoryIds);
        }

        updateEmptyView();
        return rootView;
    }
}
