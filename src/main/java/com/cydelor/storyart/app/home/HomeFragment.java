/*
 * Shows the home screen as a vertical list of rows: title rows, one horizontal strip of Mv
 * templates, one horizontal strip of Dy templates, and rows of up to three category covers. Data
 * enters through setItems, which replaces the adapter's list and schedules a Dy playback resume
 * 1500 ms later. The adapter keeps single Mv and Dy holders so the fragment's lifecycle callbacks
 * and scroll listener can pause and resume both strips directly. When the Mv row enters or leaves
 * the window, the adapter slides the subscribe button out or in for non-VIP users, with two flags
 * making the animations alternate. Template taps open the editor or detail screens and record
 * tracking events.
 */
package com.cydelor.storyart.app.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.cydelor.storyart.adapter.MvTemplateAdapter;
import com.cydelor.storyart.adapter.TemplateAdapter;
import com.cydelor.storyart.app.MainActivity;
import com.cydelor.storyart.app.MvEditorActivity;
import com.cydelor.storyart.app.TemplateDetailActivity;
import com.cydelor.storyart.app.widget.CustomRecyclerView;
import com.cydelor.storyart.bean.CategoryTemplate;
import com.cydelor.storyart.common.bean.CallBack;
import com.cydelor.storyart.common.bean.CateBean;
import com.cydelor.storyart.common.stat.EventTracker;
import com.cydelor.storyart.common.media.ImageUrlBuilder;
import com.cydelor.storyart.common.media.Logger;
import com.cydelor.storyart.common.media.ThumbnailPathBuilder;
import com.cydelor.storyart.config.AppConfig;
import com.cydelor.storyart.m.IntListStore;
import com.cydelor.storyart.m.StoragePathProvider;

import instagramstory.maker.unfold.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HomeFragment extends Fragment implements View.OnClickListener {
    private HomeAdapter adapter;
    /**
     * Pixel spacings filled in onCreateView and read by the item decorations of both horizontal
     * strips; they stay zero until the view has been created.
     */
    private int smallSpacing;
    private int mediumSpacing;
    private int largeSpacing;
    private int edgeSpacing;
    /**
     * Loaded by initAnimations. The adapter starts pushIn when the Mv row detaches and pushOut
     * when it attaches, so the subscribe button is away while that row is on screen.
     */
    private Animation pushInAnimation = null;
    private Animation pushOutAnimation = null;
    private ImageView subscribeButton;
    /**
     * canPushOut and canPushIn flip together, so attach and detach each fire at most once in turn.
     * Both start true, so the first Mv attach plays pushOut and the following detach plays pushIn.
     */
    private boolean canPushOut = true;
    private boolean canPushIn = true;
    private HomeRefreshListener listener;
    /**
     * Set while the Dy holder is attached; the scroll listener resumes Dy playback on idle only
     * when this is true.
     */
    private boolean isDyAttached = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    /**
     * The adapter starts these animations when the Mv row attaches or detaches, so both must be
     * loaded before that can happen.
     */
    private void initAnimations() {
        pushInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_in);
        pushInAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                if (subscribeButton == null) {
                    return;
                }
                // VIP state is read again at animation start, so a user who became VIP since the
                // last check keeps the button hidden.
                subscribeButton.setVisibility(AppConfig.getInstance().isVip() ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
            }

        });

        pushOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_out);
        pushOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Hiding at the end leaves the button gone once it has slid out; without this the
                // view would show again when the animation finishes.
                subscribeButton.setVisibility(View.GONE);
            }

        });
    }

    private CustomRecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        recyclerView = rootView.findViewById(R.id.out_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        adapter = new HomeAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Dy playback resumes only once scrolling settles and the Dy row is on screen, not
                // on every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && adapter != null) {
                    if (isDyAttached) {
                        adapter.resumeDyPlayback();
                    }

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

        });


        getResources().getDimensionPixelSize(R.dimen.dp_250);
        // Dimension resources are converted to pixels for the current screen density.
        smallSpacing = getResources().getDimensionPixelSize(R.dimen.dp_5);
        mediumSpacing = getResources().getDimensionPixelSize(R.dimen.dp_6);
        largeSpacing = getResources().getDimensionPixelSize(R.dimen.dp_7);
        edgeSpacing = getResources().getDimensionPixelSize(R.dimen.home_row_edge_spacing);
        getResources().getDimensionPixelSize(R.dimen.dp_198);
        getResources().getDimensionPixelSize(R.dimen.dp_8);
        getResources().getDimensionPixelSize(R.dimen.sp_11);
        getResources().getDimensionPixelSize(R.dimen.dp_11);
        getResources().getDimensionPixelSize(R.dimen.dp_60);
        initAnimations();

        subscribeButton = rootView.findViewById(R.id.subscribe_btn);
        subscribeButton.setOnClickListener(this);
        // Called after the listener is set. It only hides the button for VIP users; for others the
        // layout's visibility stands until an animation changes it.
        updateSubscribeVisibility();

        // The cast requires the host to be MainActivity.
        MainActivity activity = (MainActivity) getActivity();
        activity.updateTabState(activity.getCurrentTabIndex());
        // A catalogue that arrived before this view existed is bound now.
        if (activity.getCateList() != null) {
            activity.bindCateList(activity.getCateList());
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The pending delayed Dy resume is cancelled before pausing; otherwise the task posted by
        // setItems could restart Dy playback while the fragment is paused.
        if (adapter != null) {
            adapter.stopRefresh();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both strips resume here, and subscribe visibility is checked again in case VIP state
        // changed while the fragment was away.
        if (adapter != null) {
            adapter.resumePlayback();
        }
        updateSubscribeVisibility();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    public void onSizeChanged(int w, int h) {

    }

    /**
     * A call that arrives before onCreateView is dropped, because the adapter does not exist yet.
     */
    public void setItems(List<HomeItem> items) {
        if (adapter != null) {
            adapter.setItems(items);
        }
    }

    /**
     * viewType selects the holder in onCreateViewHolder. 0 is a title with String data, 1 the Mv
     * strip and 2 the Dy strip with List<CateBean>, and 3 a group of up to three categories.
     */
    public static class HomeItem<T> {

        public int viewType;
        public T data;

    }


    public class HomeAdapter extends RecyclerView.Adapter<BaseViewHolder2> {
        /**
         * A copy-on-write list, so the clear-then-add in setItems never throws a concurrent
         * modification error if the list is iterated at the same time.
         */
        private List<HomeItem> items = new CopyOnWriteArrayList<>();
        private Activity activity;
        /**
         * Each of these holders is created once and returned again for later requests of its type.
         * The fragment can then pause or resume its strip directly, and its dataLoaded flag
         * survives rebinds.
         */
        private MvViewHolder mvHolder;
        private DyViewHolder dyHolder;

        /**
         * refreshTask only resumes Dy playback. setItems posts it on the main thread and
         * stopRefresh removes it.
         */
        private Handler mainHandler = new Handler(Looper.getMainLooper());
        private Runnable refreshTask = new Runnable() {
            @Override
            public void run() {
                resumeDyPlayback();
            }
        };

        public HomeAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onBindViewHolder(BaseViewHolder2 holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public BaseViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder2 holder = null;

            switch (viewType) {
                case 0:
                    holder = new TitleViewHolder(activity, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_title, parent, false));
                    break;
                case 1:
                    // Created once; later type-1 requests return this same instance, so its loaded
                    // list and playback state carry over.
                    if (mvHolder == null) {
                        mvHolder = new MvViewHolder(activity, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_template_list, parent, false));
                    }
                    holder = mvHolder;
                    break;
                case 2:
                    if (dyHolder == null) {
                        dyHolder = new DyViewHolder(activity, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_template_list, parent, false));
                    }
                    holder = dyHolder;
                    break;
                case 3:
                    holder = new TemplateGroupViewHolder(activity, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_template_group, parent, false));
                    break;
            }
            return holder;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).viewType;
        }

        @Override
        public void onViewAttachedToWindow(BaseViewHolder2 holder) {
            super.onViewAttachedToWindow(holder);
            // When the Mv row scrolls into view, the subscribe button slides out for non-VIP users
            // and Mv playback resumes. The canPushIn check keeps a second attach without a detach
            // in between from replaying the animation.
            if (holder instanceof MvViewHolder) {
                if (canPushIn) {
                    canPushIn = false;
                    canPushOut = true;
                    if (!AppConfig.getInstance().isVip()) {
                        subscribeButton.startAnimation(pushOutAnimation);
                    }
                }
                resumeMvPlayback();
            } else if (holder instanceof DyViewHolder) {
                // The Dy row gets no playback call on attach; it resumes on the next idle scroll
                // state or when refreshTask fires.
                isDyAttached = true;
            }
        }

        @Override
        public void onViewDetachedFromWindow(BaseViewHolder2 holder) {
            super.onViewDetachedFromWindow(holder);
            // The mirror of attach: Mv playback pauses and the button slides back in once for
            // non-VIP users. A Dy detach clears isDyAttached and pauses that strip.
            if (holder instanceof MvViewHolder) {
                Logger.logVerbose("SPSlideView", "mvItem onViewDetachedFromWindow HomeMvViewHolder");
                pauseMvPlayback();
                if (canPushOut) {
                    canPushOut = false;
                    canPushIn = true;
                    if (!AppConfig.getInstance().isVip()) {
                        subscribeButton.startAnimation(pushInAnimation);
                    }
                }
            } else if (holder instanceof DyViewHolder) {
                isDyAttached = false;
                Logger.logVerbose("SPSlideView", "mvItem onViewDetachedFromWindow HomeDyViewHolder");
                pauseDyPlayback();
            }

        }


        /**
         * Redraws every cell of the Dy strip from the list the strip already holds, without
         * loading new data.
         */
        public void refreshDy() {
            if (dyHolder != null) {
                dyHolder.adapter.notifyDataSetChanged();
            }
        }

        public void pauseDyPlayback() {
            if (dyHolder != null) {
                dyHolder.pauseAll();
            }
        }

        public void resumeDyPlayback() {
            if (dyHolder != null) {
                dyHolder.resumeAll();
            }
        }

        public void resumeMvPlayback() {
            if (mvHolder != null) {
                mvHolder.adapter.onResume();
            }
        }

        /**
         * Used by onResume and resumeMedia to restart both strips at once.
         */
        public void resumePlayback() {
            resumeMvPlayback();
            resumeDyPlayback();
        }


        public void pauseMvPlayback() {
            if (mvHolder != null) {
                mvHolder.adapter.onPause();
            }
        }

        /**
         * Handler.hasCallbacks exists only from API 29 (Q). Below that, removeCallbacks is called
         * directly, and it does nothing when no task is queued.
         */
        public void stopRefresh() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (mainHandler.hasCallbacks(refreshTask)) {
                    mainHandler.removeCallbacks(refreshTask);
                }
            } else {
                mainHandler.removeCallbacks(refreshTask);
            }
            pauseMvPlayback();
            pauseDyPlayback();
        }

        /**
         * Replaces the whole list, redraws, and restarts the 1500 ms timer. Three calls 500 ms
         * apart therefore resume Dy playback once, 1500 ms after the last call.
         */
        public void setItems(List<HomeItem> items) {
            this.items.clear();
            this.items.addAll(items);
            this.notifyDataSetChanged();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (mainHandler.hasCallbacks(refreshTask)) {
                    mainHandler.removeCallbacks(refreshTask);
                }
            } else {
                mainHandler.removeCallbacks(refreshTask);
            }
            mainHandler.postDelayed(refreshTask, 1500);
        }
    }

    /**
     * Holds the activity through a SoftReference; TemplateGroupViewHolder checks get() for null
     * before it loads images or starts activities.
     */
    abstract class BaseViewHolder2<T> extends RecyclerView.ViewHolder {

        protected SoftReference<Activity> activityRef;

        public BaseViewHolder2(Activity activity, View itemView) {
            super(itemView);
            this.activityRef = new SoftReference<>(activity);
        }

        public abstract void bind(HomeItem<T> item);
    }

    class MvViewHolder extends BaseViewHolder2<List<CateBean>> {
        /**
         * MvTemplateAdapter
         */
        public MvTemplateAdapter adapter;
        public RecyclerView recyclerView;

        /**
         * Set after the first non-empty bind. Later binds return early, so this strip keeps the
         * first list it received even when setItems supplies another.
         */
        private boolean dataLoaded = false;

        public MvViewHolder(Activity activity, View itemView) {
            super(activity, itemView);
            recyclerView = itemView.findViewById(R.id.recycler_view);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            adapter = new MvTemplateAdapter(recyclerView, getContext());
            // Ties the Mv adapter to the fragment's lifecycle, not to any single row binding.
            adapter.bindLifecycle(getLifecycle());
            recyclerView.setAdapter(adapter);


            // The first cell gets edgeSpacing on the left and the last gets it on the right.
            // Between cells the left offset is minus smallSpacing and the right offset is
            // mediumSpacing, so neighbours sit mediumSpacing minus smallSpacing apart. For
            // example, with 5 px and 6 px the gap is 1 px.
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    int itemCount = adapter.getItemCount();
                    int position = parent.getChildLayoutPosition(view);

                    if (position == 0) {
                        outRect.left = edgeSpacing;
                    } else {
                        outRect.left = smallSpacing * -1;
                    }

                    outRect.top = largeSpacing;
                    if (position == itemCount - 1) {
                        outRect.right = edgeSpacing;
                    } else {
                        outRect.right = mediumSpacing;
                    }
                    outRect.bottom = edgeSpacing;
                }
            });

            // A tapped Mv entry opens MvEditorActivity with the entry as an extra, then reports
            // the use to tracking.
            adapter.setCallback(new CallBack<CateBean>() {
                @Override
                public void onCallBack(CateBean entity) {
                    Intent startIntent = new Intent(getContext(), MvEditorActivity.class);
                    startIntent.putExtra("key_mv_entry_info", entity);
                    startActivity(startIntent);
                    reportMaterialUse(entity);
                }
            });
        }

        @Override
        public void bind(HomeItem<List<CateBean>> item) {
            if (adapter == null) {
                return;
            }
            if (dataLoaded) {
                return;
            }
            // A null or empty list leaves dataLoaded false, so a later bind with real data still
            // fills the strip.
            if (item.data == null || item.data.size() <= 0) {
                return;
            }
            adapter.setResources(item.data);
            dataLoaded = true;
        }
    }

    /**
     * Sends one tracking event whose single parameter is the entry's description.
     */
    private void reportMaterialUse(CateBean entity) {
        HashMap<String, String> params = new HashMap<>(1);
        params.put("MVmaterial_name", entity.getDescription());
        EventTracker.trackEventWithParams(getContext(), "templates_MVmaterial_use_click", params);
    }

    class DyViewHolder extends BaseViewHolder2<List<CateBean>> {
        public TemplateAdapter adapter;
        public RecyclerView recyclerView;

        private boolean dataLoaded = false;

        public DyViewHolder(Activity activity, View itemView) {
            super(activity, itemView);
            recyclerView = itemView.findViewById(R.id.recycler_view);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            adapter = new TemplateAdapter(recyclerView, getContext(), new CallBack<CateBean>() {
                @Override
                public void onCallBack(CateBean entity) {
                    onTemplateClick(entity);
                }
            });
            recyclerView.setAdapter(adapter);
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    int itemCount = adapter.getItemCount();
                    int position = parent.getChildLayoutPosition(view);

                    if (position == 0) {
                        outRect.left = edgeSpacing;
                    } else {
                        outRect.left = smallSpacing * -1;
                    }

                    outRect.top = largeSpacing;
                    if (position == itemCount - 1) {
                        outRect.right = edgeSpacing;
                    } else {
                        outRect.right = mediumSpacing;
                    }
                    outRect.bottom = edgeSpacing;
                }
            });

            // The Dy adapter supplies its own scroll listener, so it can react to the strip's
            // horizontal scrolling.
            recyclerView.addOnScrollListener(adapter.getScrollListener());
        }

        @Override
        public void bind(HomeItem<List<CateBean>> item) {
            if (adapter == null) {
                return;
            }
            if (item.data == null || item.data.isEmpty()) {
                return;
            }

            // Loading is re-enabled only when the adapter's item count differs from the incoming
            // list size. If the adapter shows 8 and the new list has 10, it reloads; a new list of
            // 8 is treated as already loaded and skipped.
            if (adapter.getItemCount() != item.data.size()) {
                dataLoaded = false;
            }

            if (dataLoaded) {
                return;
            }

            // AppConfig.dyTemplates is rebuilt from the same list before the adapter gets it, so
            // the shared copy mirrors this strip. If a conversion throws, the entries added before
            // it stay, the error is only printed, and the adapter is still filled.
            try {
                AppConfig.getInstance().dyTemplates.clear();
                for (CateBean template : item.data) {
                    AppConfig.getInstance().dyTemplates.add(CategoryTemplate.transTo(template));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            adapter.setResources(item.data, -1);
            dataLoaded = true;
        }

        /**
         * Logs the tap, then opens TemplateDetailActivity with the entry's id under
         * EXTRA_DEFAULT_POS.
         */
        public void onTemplateClick(CateBean entity) {
            EventTracker.trackEvent(getContext(), "templates_material_click",
                    "material_name", entity.getDescription());

            Intent intent = new Intent(getContext(), TemplateDetailActivity.class);
            intent.putExtra(TemplateDetailActivity.EXTRA_DEFAULT_POS, entity.getId());
            startActivity(intent);
        }

        /**
         * Does nothing when the strip view was not found; otherwise it forwards the pause to the
         * Dy adapter. resumeAll below mirrors it.
         */
        public void pauseAll() {
            if (recyclerView == null) {
                return;
            }

            if (adapter != null) {
                adapter.onPause();
            }
        }

        public void resumeAll() {
            if (recyclerView == null) {
                return;
            }
            if (adapter != null) {
                adapter.onResume();
            }
        }
    }


    class TitleViewHolder extends BaseViewHolder2<String> {
        /**
         * 分类名称
         */
        public TextView nameText;
        /**
         * 分类前面的new图标
         */
        public View newIcon;

        public View divider;

        public TitleViewHolder(Activity activity, View itemView) {
            super(activity, itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            newIcon = itemView.findViewById(R.id.iv_new);
            divider = itemView.findViewById(R.id.v_splite_line);
        }

        /**
         * The count in AppConfig is shared by all title rows. Each bind while it is below 2 raises
         * it by one and leaves the icon as laid out. From 0, two title binds raise it to 2, and
         * the third hides the icon. This method never makes the icon visible again.
         */
        private void updateNewFlag(View newIcon) {
            Context context = getContext();
            if (context == null) {
                return;
            }

            // 模板分类前面的new只显示2次。
            int newCount = 2;
            int mvEntryCount = AppConfig.getNewFlagShowCount(context);
            if (mvEntryCount >= newCount) {
                newIcon.setVisibility(View.INVISIBLE);
                return;
            }
            AppConfig.increaseNewFlagShowCount(context);
        }

        @Override
        public void bind(HomeItem<String> item) {
            // Visibility is set on every bind, not only in the layout.
            nameText.setVisibility(View.VISIBLE);
            nameText.setText(item.data);
            updateNewFlag(newIcon);
        }

    }

    /**
     * Shows three fixed slots, each with a cover, name, lock flag and New/Hot badge, filled from
     * the first three categories in the item's list.
     */
    class TemplateGroupViewHolder extends BaseViewHolder2<List<CateBean>> {
        public ImageView[] coverImages = new ImageView[3];

        public TextView[] groupNames = new TextView[3];

        public ImageView[] lockFlags = new ImageView[3];

        public TextView[] newFlags = new TextView[3];

        RelativeLayout[] contentViews = new RelativeLayout[3];

        public TemplateGroupViewHolder(Activity activity, View itemView) {
            super(activity, itemView);
            coverImages[0] = itemView.findViewById(R.id.cover_image0);
            coverImages[1] = itemView.findViewById(R.id.cover_image1);
            coverImages[2] = itemView.findViewById(R.id.cover_image2);

            groupNames[0] = itemView.findViewById(R.id.group_name0);
            groupNames[1] = itemView.findViewById(R.id.group_name1);
            groupNames[2] = itemView.findViewById(R.id.group_name2);

            lockFlags[0] = itemView.findViewById(R.id.lock_flag0);
            lockFlags[1] = itemView.findViewById(R.id.lock_flag1);
            lockFlags[2] = itemView.findViewById(R.id.lock_flag2);

            newFlags[0] = itemView.findViewById(R.id.new_flag0);
            newFlags[1] = itemView.findViewById(R.id.new_flag1);
            newFlags[2] = itemView.findViewById(R.id.new_flag2);

            contentViews[0] = itemView.findViewById(R.id.content_view0);
            contentViews[1] = itemView.findViewById(R.id.content_view1);
            contentViews[2] = itemView.findViewById(R.id.content_view2);
        }

        @Override
        public void bind(HomeItem<List<CateBean>> item) {
            List<CateBean> categories = item.data;
            if (categories == null) {
                return;
            }
            if (activityRef.get() == null) {
                return;
            }
            // Slots past the end of the list turn INVISIBLE, so the row keeps its width;
            // categories past the third are not shown. A list of 2 fills slots 0 and 1 and hides
            // slot 2.
            for (int index = 0; index < 3; index++) {
                if (index < categories.size()) {
                    contentViews[index].setVisibility(View.VISIBLE);
                    CateBean cate = categories.get(index);
                    coverImages[index].setVisibility(View.VISIBLE);
                    String path = ThumbnailPathBuilder.buildPath(false, cate.getIconUrl(), StoragePathProvider.getRootPath());
                    if (cate.isLocalResource() && path != null && path.startsWith("resource/")) {
                        path = "file:///android_asset/" + path;
                    }
                    Glide.with(activityRef.get()).load(ImageUrlBuilder.INSTANCE.build(activityRef.get().getApplicationContext(), path)).into(coverImages[index]);
                    groupNames[index].setText(cate.getDisplayDescription());
                    // The lock shows only for tipType 1 and only for non-VIP users, and it is
                    // reset on every bind because holders are recycled.
                    if (cate.getTipType() == 1 && !AppConfig.getInstance().isVip()) {
                        lockFlags[index].setVisibility(View.VISIBLE);
                    } else {
                        lockFlags[index].setVisibility(View.GONE);
                    }
                    // subscriptType 2 shows New unless this category's id is in the stored list of
                    // clicked ids. Type 1 always shows Hot, and any other value hides the badge.
                    if (cate.getSubscriptType() == 2) {
                        newFlags[index].setText("New");
                        newFlags[index].setVisibility(View.VISIBLE);
                        final List<Integer> ids = IntListStore.getIntList(getContext(), "template_new_resource_name", "template_new_resource_click_position");
                        if (ids != null && !ids.isEmpty()) {
                            for (int i = 0; i < ids.size(); i++) {
                                if (ids.get(i) == cate.getId()) {
                                    newFlags[index].setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    } else if (cate.getSubscriptType() == 1) {
                        newFlags[index].setText("Hot");
                        newFlags[index].setVisibility(View.VISIBLE);
                    } else {
                        newFlags[index].setVisibility(View.INVISIBLE);
                    }
                    // A final copy of the loop index, so the click listener refers to this slot's
                    // badge.
                    final int finalIndex = index;
                    coverImages[index].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            EventTracker.trackEvent(activityRef.get(), "templates_material_click",
                                    "material_name", cate.getDescription());

                            // The id is stored only while a New badge is visible, so each badge is
                            // recorded once. The badge is then hidden at once, without waiting for
                            // a rebind.
                            if (newFlags[finalIndex].getVisibility() == View.VISIBLE && cate.getSubscriptType() == 2) {
                                final List<Integer> ids = IntListStore.getIntList(getContext(), "template_new_resource_name", "template_new_resource_click_position");
                                if (ids != null) {
                                    ids.add(cate.getId());
                                    IntListStore.saveIntList(getContext(), "template_new_resource_name", "template_new_resource_click_position", ids);
                                }
                                newFlags[finalIndex].setVisibility(View.INVISIBLE);
                            }
                            // The tapped category is passed through AppConfig.selectedTemplates,
                            // not as an intent extra, and replaces any earlier selection.
                            Intent intent = new Intent(activityRef.get(), TemplateDetailActivity.class);
                            AppConfig.getInstance().selectedTemplates.clear();
                            AppConfig.getInstance().selectedTemplates.add((CategoryTemplate.transTo(cate)));

                            activityRef.get().startActivity(intent);
                        }
                    });
                } else {
                    contentViews[index].setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.subscribe_btn) {
            Intent intent = new Intent();
            // Opens the subscription screen by class name and adds the two extras that mark where
            // the launch came from.
            intent.setClassName(getActivity(), "com.cydelor.storyart.app.ExtendSubscribeActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("goto_mainactivity", false);
            intent.putExtra("key_subs_from", "7");
            startActivity(intent);
        }
    }

    /**
     * Only ever hides the button. Showing it again is left to pushInAnimation's start listener.
     */
    public void updateSubscribeVisibility() {
        if (subscribeButton == null) {
            return;
        }
        if (AppConfig.getInstance().isVip()) {
            subscribeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike onPause, this leaves a pending refreshTask queued, so Dy playback can still resume
     * when that task fires.
     */
    public void stopMedia() {
        if (adapter != null) {
            adapter.pauseMvPlayback();
            adapter.pauseDyPlayback();
        }
    }

    public void setListener(HomeRefreshListener listener) {
        this.listener = listener;
    }

    public void resumeMedia() {
        if (adapter != null) {
            adapter.resumePlayback();
        }
    }

    /**
     * Redraws the Dy strip from its current data, then notifies the listener registered through
     * setListener, if there is one.
     */
    public void refreshContent() {
        if (adapter != null) {
            adapter.refreshDy();
        }
        if (listener != null) listener.onRefresh();
    }

    /**
     * Implemented by whoever should react to refreshContent; set through setListener.
     */
    public interface HomeRefreshListener {
        void onRefresh();
    }
}
