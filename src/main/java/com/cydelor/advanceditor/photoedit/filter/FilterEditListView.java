/*
 * Shows the horizontal strip of filters in the photo editor: a RecyclerView with edge arrows, a
 * store entry with "new" badges, and optional long-press detection on items. initView inflates the
 * layout, wires the click and animation listeners, and sets up a horizontal list that is reversed
 * for right-to-left layouts. The arrows and the store badges share state through the view's
 * fields: one show/hide animation for both arrows, and the ';'-separated filterIds string that
 * decides the store badge. Callers must set an adapter before the right arrow is tapped, and
 * should call setNewFilterList before the store entry is used.
 */
package com.cydelor.advanceditor.photoedit.filter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceditor.editbase.data.EditPreferences;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.advanceditor.photoedit.R.anim;
import com.cydelor.advanceditor.photoedit.R.drawable;
import com.cydelor.advanceditor.photoedit.stamp.StampManager;
import com.cydelor.mediabridgelib.util.CommonUtil;

public class FilterEditListView extends FrameLayout implements View.OnClickListener, Animation.AnimationListener {
    /**
     * Set from getContext() in initView rather than from the constructor argument.
     */
    Context context = null;
    StampManager stampManager;
    RecyclerView recyclerView = null;
    private ImageView leftArrow = null;
    private ImageView rightArrow = null;
    private Animation showHideAnimation = null;
    LongPressHelper longPressHelper = null;
    private Handler handler = new Handler();
    private Runnable scrollRunnable;
    private RelativeLayout shopEntryLayout;
    private ImageView newStoreIcon, newFilterIcon;
    private TextView moreText;
    /**
     * Semicolon-separated ids supplied by setNewFilterList and trimmed by removeFilterId; null
     * until setNewFilterList runs.
     */
    private String filterIds;
    private OnStoreListener storeListener;

    public FilterEditListView(Context context) {
        super(context);
        initView();
    }

    public FilterEditListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public interface OnItemLongClickListener {
        void onItemLongClicked();
    }

    public interface OnStoreListener {

        void onStoreClicked();
    }

    private void initView() {
        context = getContext();
        stampManager = StampManager.getInstance(context);
        FrameLayout.inflate(context, R.layout.adedit_filter_edit_list, this);

        recyclerView = findViewById(R.id.filter_list_recycler_view);
        leftArrow = findViewById(R.id.filter_list_left_arrow);
        rightArrow = findViewById(R.id.filter_list_right_arrow);
        showHideAnimation = AnimationUtils.loadAnimation(context, anim.adedit_show_hide);
        // The one animation object is shared by both arrows, so its end callback hides both arrows
        // together.
        showHideAnimation.setAnimationListener(this);
        shopEntryLayout = findViewById(R.id.rl_store_view);
        shopEntryLayout.setOnClickListener(this);
        newStoreIcon = findViewById(R.id.iv_new_store);
        newFilterIcon = findViewById(R.id.filter_image_new_icon);
        moreText = findViewById(R.id.tv_magic_cate_text);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);

        LinearLayoutManager layoutManager = new FixBugLinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        if (CommonUtil.isRtlLayout()) {
            // Reversing the layout makes item 0 start at the right edge when the layout direction
            // is right-to-left.
            layoutManager.setReverseLayout(true);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new FilterScrollListener(this));
        // The flag defaults to false, so the new-filter badge stays hidden until something stores
        // true under this key; the store click writes false back.
        boolean newStatus = (boolean) EditPreferences.get(context, "spkey_shop_newtag_4_enable", false);
        newFilterIcon.setVisibility(newStatus ? VISIBLE : GONE);
    }

    public int getFirstVisibleItemPosition() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // With no linear layout manager these helpers return 0; with an empty list the linear
        // manager reports RecyclerView.NO_POSITION (-1).
        if (layoutManager != null && layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linear = (LinearLayoutManager) layoutManager;
            return linear.findFirstVisibleItemPosition();
        }
        return 0;
    }

    public int getLastVisibleItemPosition() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null && layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linear = (LinearLayoutManager) layoutManager;
            return linear.findLastVisibleItemPosition();
        }
        return 0;
    }

    public int getVisibleItemCount() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null && layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linear = (LinearLayoutManager) layoutManager;
            // Returns the difference between the positions, so items 2 through 6 on screen give 4.
            return linear.findLastVisibleItemPosition() - linear.findFirstVisibleItemPosition();
        }
        return 0;
    }

    public RecyclerView getmRecyclerView() {
        return recyclerView;
    }

    final void showLeftArrow() {
        // Arrows are not shown in right-to-left layouts, where the reversed list would put them on
        // the wrong side.
        if (CommonUtil.isRtlLayout()) {
            return;
        }
        leftArrow.setVisibility(VISIBLE);
        leftArrow.setImageResource(drawable.adedit_filter_list_left);
        leftArrow.startAnimation(showHideAnimation);
    }

    final void showRightArrow() {
        if (CommonUtil.isRtlLayout()) {
            return;
        }
        rightArrow.setVisibility(VISIBLE);
        rightArrow.startAnimation(showHideAnimation);
    }
    @Override
    public void onAnimationStart(Animation animation) {

    }
    @Override
    public void onAnimationEnd(Animation animation) {
        // Both arrows are hidden whichever one started the shared animation, so each arrow stays
        // visible only while the animation plays.
        leftArrow.setVisibility(GONE);
        rightArrow.setVisibility(GONE);
    }
    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.filter_list_left_arrow) {
            recyclerView.scrollToPosition(0);
        } else if (id == R.id.filter_list_right_arrow) {
            // Needs an adapter to be set; getAdapter() is dereferenced directly.
            recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
        } else if (id == R.id.rl_store_view) {
            // The store badge and the new-filter badge are cleared separately; only the new-filter
            // badge's state is written to preferences, so it stays hidden after the view is
            // recreated.
            if (newStoreIcon.getVisibility() == View.VISIBLE) {
                // In this path filterIds is non-null, because the icon is visible only after
                // setNewFilterList received a list containing "Store".
                removeFilterId("Store");
                FilterReporter.report(getContext(), "Store");
                newStoreIcon.setVisibility(GONE);
            }
            if (newFilterIcon.getVisibility() == View.VISIBLE) {
                EditPreferences.put(context, "spkey_shop_newtag_4_enable", false);
                newFilterIcon.setVisibility(GONE);
            }
            if (storeListener != null) {
                storeListener.onStoreClicked();
            }

        }
    }

    // filterIds holds entries separated by ';'
    public void removeFilterId(String currentFilterId) {
        String regx = ";";
        // Rebuilds the string from whole entries that differ from the given id, each followed by
        // ';'. For example, "A;Store;B" becomes "A;B;". It requires filterIds to be non-null.
        String[] ids = this.filterIds.split(regx);
        String newIds = "";
        for (int i = 0; i < ids.length; i++) {
            String tmpId = ids[i];
            if (!tmpId.equals(currentFilterId)) {
                newIds = newIds + tmpId + ";";
            }
        }
        this.filterIds = newIds;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setMoreTextColor(boolean isAdainstAr) {
        if (isAdainstAr) {
            moreText.setTextColor(Color.parseColor("#ffffff"));
        } else {
            moreText.setTextColor(Color.parseColor("#7d7d7d"));
        }
    }

    public void scrollByDelayed(boolean isLeft, int distance) {
        // A left scroll keeps the distance positive, and a right scroll negates it before handing
        // it to the runnable.
        int dis = isLeft ? distance : -distance;
        // Every call posts a new runnable 50 ms later; the field only remembers the most recent
        // one.
        scrollRunnable = new FilterScrollRunnable(this, dis);
        handler.postDelayed(scrollRunnable, 50);
    }

    public void setNewFilterList(String arFilterList) {
        this.filterIds = arFilterList;
        // A substring check, so any entry containing "Store" shows the store badge.
        if (filterIds != null && filterIds.contains("Store")) {
            newStoreIcon.setVisibility(View.VISIBLE);
        } else {
            newStoreIcon.setVisibility(View.GONE);
        }
    }

    public void scrollToPositionSafely(int position) {
        // Any position below 3, including negatives, jumps to the very start. For example, 2
        // becomes 0 while 5 stays 5.
        if (position < 3) {
            position = 0;
        }
        recyclerView.scrollToPosition(position);
    }

    public void highlightLeftArrow() {
        // Unlike showLeftArrow, this does not skip right-to-left layouts. It uses the highlighted
        // image and the same shared animation.
        leftArrow.setVisibility(VISIBLE);
        leftArrow.setImageResource(drawable.adedit_filter_list_left_light);
        leftArrow.startAnimation(showHideAnimation);
    }

    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        // A null listener leaves any earlier helper in place. Each non-null call registers another
        // item touch listener, because RecyclerView keeps every one added.
        if (listener == null) {
            return;
        }
        longPressHelper = new LongPressHelper(getHandler(), listener);
        recyclerView.addOnItemTouchListener(new FilterTouchListener(this));
    }

    public void setOnStoreListeren(OnStoreListener storeListeren) {
        this.storeListener = storeListeren;

    }

    public void setOpenShopEntry(boolean openShopEntry) {
        shopEntryLayout.setVisibility(openShopEntry ? View.VISIBLE : View.GONE);
    }

    /**
     * Detects a long press by scheduling a runnable 700 ms after touch-down. The runnable is
     * cancelled when the finger moves more than 100 px on either axis from the down point, or when
     * cancelLongPress is called.
     */
    static class LongPressHelper {
        OnItemLongClickListener listener = null;
        private Handler handler = null;
        private int touchX = 0;
        private int touchY = 0;
        /**
         * Created once per helper and reused, so removeCallbacks can cancel exactly the pending
         * post.
         */
        private Runnable longPressRunnable = new LongPressRunnable(this);

        // The passed handler is not used; a new one is created instead.
        protected LongPressHelper(Handler handler, OnItemLongClickListener listener) {
            this.handler = new Handler();
            this.listener = listener;
        }

        public void onTouchDown(MotionEvent event) {
            touchX = (int) event.getX();
            touchY = (int) event.getY();
            if (handler != null) {
                handler.postDelayed(longPressRunnable, 700);
            }
        }

        public void onTouchMove(int moveX, int moveY) {
            // The test is on each axis separately. A move of 80 px in x and 120 px in y cancels
            // the press, while 90 px in both keeps it pending.
            if (Math.abs(touchX - moveX) > 100 || Math.abs(touchY - moveY) > 100) {

                if (handler != null) {
                    handler.removeCallbacks(longPressRunnable);
                }
            }
        }

        public void cancelLongPress() {
            // Resetting the down point to 0,0 means a later move is measured from the origin until
            // the next touch-down.
            touchX = 0;
            touchY = 0;
            if (handler != null) {
                handler.removeCallbacks(longPressRunnable);
            }
        }
    }


}
