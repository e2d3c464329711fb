/*
 * Shows collected resources in a three-column grid with negative horizontal item offsets and a
 * fixed top gap, and a button in place of the list when it is empty. The host pushes items,
 * categories and the view model through setters that may run before or after onCreateView. Items,
 * ids and the view model are kept in fields and handed to the adapter once it exists.
 * updateEmptyView decides the button's visibility from the held items and the view model's loading
 * flag, and button clicks go to the registered listener.
 */
package com.cydelor.storyart.app.collection;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.R;
import com.cydelor.common.utils.ThreadUtils;
import com.cydelor.storyart.app.collection.adapter.DynamicTemplateAdapter;
import com.cydelor.storyart.app.vm.CollectionViewModel;
import com.cydelor.storyart.app.widget.MyGridLayoutManager;
import com.cydelor.storyart.common.bean.CateBean;
import com.cydelor.storyart.room.CltResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DecoratedCollectionFragment extends Fragment {
    private CollectionViewModel viewModel;
    private DynamicTemplateAdapter adapter;
    private TextView emptyView;
    private OnMakeWorkClickListener listener;

    /**
     * These copies outlive the view, so a new adapter built in onCreateView can be filled from
     * them.
     */
    private List<CltResource> items = new ArrayList<>();
    private List<Integer> categoryIds = new ArrayList<>();
    /**
     * Rebinds all rows from the adapter's current data; use it when item contents change in place.
     */
    public void refresh(){
        if (adapter!=null){
            adapter.notifyDataSetChanged();
        }
        updateEmptyView();
    }

    /**
     * Both lists are copied, while the adapter is given the caller's resource list alongside the
     * fragment's own id list. The adapter is updated only if the view already exists.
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
     * The map is not kept, so a call made before the adapter exists is lost.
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
     * The button is hidden while loading with nothing held, or whenever items exist. It shows for
     * an empty list once loading ends or when no view model is set, and nothing happens until
     * emptyView is found.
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

        // getDimension returns pixels as a float, and the cast drops the fraction before the
        // values are used as offsets.
        int dp_2 = (int) getResources().getDimension(instagramstory.maker.unfold.R.dimen.dp_2);
        int dp_3 = (int) getResources().getDimension(instagramstory.maker.unfold.R.dimen.dp_3);
        int dp_8 = (int) getResources().getDimension(instagramstory.maker.unfold.R.dimen.dp_8);
        // Negative horizontal offsets per column of the 3-column grid
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // The column comes from the adapter position modulo 3, so position 7 gives 1, the
                // middle column, which takes the dp_2 value off its left and the dp_3 value off
                // its right. A view with no layout position reports -1, and -1 % 3 is -1 in Java,
                // so no case matches and only the top gap is set.
                int index = parent.getChildLayoutPosition(view) % 3;
                switch (index) {
                    case 0:
                        outRect.right = dp_2 * -1;
                        break;
                    case 1:
                        outRect.left = dp_2 * -1;
                        outRect.right = dp_3 * -1;
                        break;
                    case 2:
                        outRect.left = dp_3 * -1;
                        break;
                }
                // Every item gets the same top gap, whatever its column.
                outRect.top = (dp_8);
            }
        });

        emptyView = rootView.findViewById(instagramstory.maker.unfold.R.id.btn_makework);
        // Measures the label with the button's paint. If it is wider than 200 dp, 24 dp (12 per
        // side) is added and written into the layout params, so 210 dp of text gives 234 dp;
        // otherwise the width from the layout stays.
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

        // The adapter is created only after the decoration and button are set up; state pushed
        // earlier is applied just below.
        adapter = new DynamicTemplateAdapter(getContext());
        recyclerView.setAdapter(adapter);

        if (viewModel != null) {
            adapter.setViewModel(viewModel);
        }
        // An empty held list is not sent, which leaves the fresh adapter as constructed.
        if (items.size() > 0) {
            adapter.setData(items, categoryIds);
        }

        updateEmptyView();
        return rootView;
    }
}
