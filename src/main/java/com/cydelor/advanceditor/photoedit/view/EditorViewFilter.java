/*
 * Runs the filter step of the photo editor: it shows a list of filters, renders the chosen one
 * over the photo at an adjustable strength, and shows a short hint with the filter's name. Every
 * selection goes through selectFilter, which updates currentFilter, the shared
 * EditorConfig.filterIndex, the render view, the strength, the adapter highlight, the hint, the
 * list scroll and the seek bar, in that order. The seek bar changes the strength live, and
 * releasing it stores the value so that leaving the "original" preview restores it. A subscribe
 * banner and a shop entry are shown or hidden by what the attached ResourceListener enables and
 * whether the filter is purchased.
 */
package com.cydelor.advanceditor.photoedit.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cam.common.app.data.config.FilterCategory;
import com.melnetor.filter.BlingEffect;
import com.lanrovo.render.engine.view.FilterView;
import com.lanrovo.render.engine.viewport.FilterTypes;
import com.cydelor.advanceditor.editbase.EditorConfig;
import com.cydelor.advanceditor.editbase.EditorParams;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.base.ResourceListener;
import com.cydelor.advanceditor.editbase.base.ResourceUtils;
import com.cydelor.advanceditor.editbase.util.DensityUtils;
import com.cydelor.advanceditor.editbase.util.PurchaseUtils;
import com.cydelor.advanceditor.photoedit.LanguageManager;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.advanceditor.photoedit.filter.FilterAdapter;
import com.cydelor.advanceditor.photoedit.filter.FilterEditListView;
import com.cydelor.advanceditor.photoedit.filter.RotateImageTextView;
import com.cydelor.advanceditor.photoedit.filter.TouchControlView;
import com.cydelor.common.eventcollector.EventCollector;
import com.cydelor.mediabridgelib.bean.Filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditorViewFilter extends PhotoEditorViewBase
        implements SeekBar.OnSeekBarChangeListener, FilterView.SurfaceListener {
    /**
     * Resolved once, when the class loads, from the public DCIM directory; the temp path below is
     * built on it.
     */
    private static final String dcimPath =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
    private static final String tempImagePath = dcimPath + "/Camera/editor_filter_temp.jpg";
    /**
     * Copied onto the ResourceInfo returned by getUsedPurchaseResourceInfoList when resourceName
     * is set.
     */
    int shopType;
    CustomFilterView filterView = null;
    public FilterEditListView filterListView;
    private TouchControlView touchControlView = null;
    /**
     * Filter last applied by selectFilter; setOriginal(false) restores it, and the seek bar and
     * banner logic read it.
     */
    Filter currentFilter = null;
    public FilterAdapter filterAdapter = null;
    private TextView subscribeBanner = null;
    /**
     * Process-wide editor state; filterIndex stored here is what onInit scrolls back to.
     */
    EditorConfig editState = EditorConfig.getInstance();
    private List<Filter> filterList = null;
    String resourceName = null;
    /**
     * Reports a single resource of kind 4 named resourceName when that name is neither null nor
     * empty; in every other case the base class decides.
     */
    @Override
    public List<ResourceInfo> getUsedPurchaseResourceInfoList() {
        if (!TextUtils.isEmpty(resourceName)) {
            List<ResourceInfo> list = new ArrayList<>();
            ResourceInfo info = new ResourceInfo(4, resourceName);
            info.setShoptype(shopType);
            list.add(info);
            return list;
        }
        return super.getUsedPurchaseResourceInfoList();
    }

    protected RelativeLayout progressLayout;
    protected RotateImageTextView addHintView;
    protected Handler handler = new Handler();
    /**
     * Posted by showHintText, which removes any pending copy first, so at most one hide is queued.
     */
    private Runnable hideHintTask = new HideHintTask(this);
    /**
     * Strength in the range 0 to 1. It starts at 0.7, is replaced by the filter's own percent on
     * each selection and by the slider value on release, and is reapplied when the original
     * preview is turned off.
     */
    private float filterStrength = 0.7f;

    /**
     * filterList has to be assigned before initEditor, because initAdapter passes it to the
     * FilterAdapter.
     */
    public EditorViewFilter(final Context context, final EditorParams editorParams, List<Filter> filterList) {
        super(context, editorParams, 4);
        this.filterList = filterList;
        initEditor();
    }

    public EditorViewFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEditor();
    }

    /**
     * The order matters: the bottom panel is inflated before its views are looked up, and both the
     * adapter and the render view must exist before selectFilter uses them.
     */
    private void initEditor() {
        setTitle(R.string.adedit_edt_lbl_facetrim);

        RelativeLayout.inflate(getContext(), R.layout.adedit_editor_panel_filter_bottom, bottomPanel);

        adjustLayout();

        filterListView = (FilterEditListView) findViewById(R.id.filter_recyclerView_view);
        // setLayoutDirection exists from API 17 on; forcing LTR keeps the filter order from being
        // mirrored in right-to-left locales.
        if (Build.VERSION.SDK_INT >= 17) {
            filterListView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        displayView.setEnableScaled(false);
        initViews();

        initAdapter();
        initViews4();

        // The starting index comes from the category of the current resource type; passing varify
        // 1 makes an index past the end wrap to 0.
        int filterIndex = FilterCategory.of(EditorConfig.getInstance().resourceType).getFilterIndex();
        selectFilter(filterIndex, 1);
        // Logged after selectFilter because currentFilter is only assigned there.
        Map<String, String> map = new HashMap<>();
        map.put("category", "filter");
        map.put("type", "local");
        map.put("filter", currentFilter.getEnglishName());
        EventCollector.onEvent(context, "editpage_resource_click", map);

        // Progress 0 to 100 maps to strength progress / 100, so 70 becomes 0.7.
        filterSeekBar.setMax(100);
        filterSeekBar.setOnSeekBarChangeListener(this);

        if (handleBack()) {
            throwUnsupported();
            throw null;
        }
        // hand the adapter to the event bus
        org.greenrobot.eventbus.e.a().b(filterAdapter);
    }

    /**
     * Builds the adapter from the stored list of new filter names and the supplied filters, sets
     * FilterChangeCallback as the selection callback, and attaches a store click listener to the
     * list.
     */
    private void initAdapter() {
        String newFilterNameList = getNewFilterNameList();
        filterAdapter = new FilterAdapter((Activity) context, newFilterNameList, new FilterChangeCallback(this), 1000, filterList, filterListView);
        filterListView.setAdapter(filterAdapter);
        filterListView.setOnStoreListeren(new StoreClickListener(this));
    }

    /**
     * Reads the private preferences file "isFilterUnlocked"; if the key has never been written,
     * the result is an empty string.
     */
    private String getNewFilterNameList() {
        SharedPreferences bannerFilterPreferences = getContext().getSharedPreferences("isFilterUnlocked", 0);
        return bannerFilterPreferences.getString("newFilterNameList", "");
    }

    /**
     * For the "none" filter, hides the slider and disables the original button; otherwise it shows
     * both and sets the slider to the strength times 100, truncated, so 0.7 gives 70. A filter
     * whose strength is fixed then hides the slider again.
     */
    final void setFilterSeekView(final float defaultFilterStrength) {
        final boolean isNoneFilter = FilterTypes.isNoneFilter(currentFilter);
        if (isNoneFilter) {
            filterSeekLayout.setVisibility(View.GONE);
            originalButton.setVisibility(View.GONE);
            originalButton.setEnabled(false);
        } else {
            filterSeekLayout.setVisibility(View.VISIBLE);
            filterSeekBar.setProgress((int) (defaultFilterStrength * 100));
            originalButton.setVisibility(View.VISIBLE);
            originalButton.setBackgroundResource(R.drawable.adedit_resume_btn_select);
            originalButton.setEnabled(true);
        }

        // Runs after the first branch so that the fixed-strength check can override the visibility
        // set above.
        Filter f = currentFilter;
        if (f != null && filterView.isStrengthFixed(f.mRoot)) {
            filterSeekLayout.setVisibility(View.GONE);
        } else {
            if (!isNoneFilter) {
                filterSeekLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void throwUnsupported() {
        filterPresenter.getImage();
        throw null;
    }

    /**
     * Also called for programmatic changes, such as setProgress in setFilterSeekView, because
     * isUserInteract is not checked. That means every selection applies the strength and shows the
     * label, for example "45%" for progress 45.
     */
    @Override
    public void onProgressChanged(final SeekBar seekBar,
                                  final int progress,
                                  final boolean isUserInteract) {
        // Cancels any running label animation before the label is made visible and updated again.
        barText.clearAnimation();

        filterView.setFilterStrength(progress / 100.0f);

        barText.setVisibility(VISIBLE);
        barText.setText(progress + "%");

        showDelayed();
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
    }

    /**
     * filterStrength is stored only on release, so dragging changes the rendered view but not the
     * value that setOriginal(false) restores.
     */
    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        filterStrength = seekBar.getProgress() / 100f;

        EventCollector.onEvent(context, "edit_filter_seekbar_use");
    }


    /**
     * Does nothing until initAdapter has created the adapter.
     */
    public void setOpenFavorFilter(boolean open) {
        if(filterAdapter != null){
            filterAdapter.setOpenFavorFilter(open);
        }
    }

    /**
     * Wires cancel and confirm, and on API 21+ gives both buttons a ripple background.
     */
    @Override
    protected void initViews() {
        findViewById(R.id.editor_button_cancel).setOnClickListener(new CancelClickListener(this));

        if (Build.VERSION.SDK_INT >= 21) {
            findViewById(R.id.editor_button_cancel).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
        }

        findViewById(R.id.editor_button_confirm).setOnClickListener(new ConfirmClickListener(this));
        if (Build.VERSION.SDK_INT >= 21) {
            findViewById(R.id.editor_button_confirm).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
        }
    }

    /**
     * true shows the adapter's original filter; false reapplies currentFilter at the stored
     * strength, setting the reset flag before the filter. The button is made visible in both
     * cases, even for the "none" filter.
     */
    @Override
    protected void setOriginal(final boolean isOriginal) {
        originalButton.setVisibility(VISIBLE);

        if (isOriginal) {
            filterView.setFilter(filterAdapter.getOriginalFilter());

            originalButton.setBackgroundResource(R.drawable.adedit_but_original_pressed);
        } else {
            BlingEffect.needsReset = true;
            originalButton.setBackgroundResource(R.drawable.adedit_but_original_normal);
            filterView.setFilter(currentFilter);
            filterView.setFilterStrength(filterStrength);
        }
    }

    @Override
    public void prepareConfirm() {
        filterPresenter.getImage();
        throw null;
    }

    @Override
    public void onRenderStart() {
        filterPresenter.getImage();
        throw null;
    }

    /**
     * The shop entry is enabled only when a listener is present and reports feature 3 for this
     * edit mode; filterListView is checked for null before it is used.
     */
    @Override
    public void setResourceListener(ResourceListener resourceListener) {
        super.setResourceListener(resourceListener);

        if (this.filterListView != null) {
            boolean isOpenShopEntry = false;
            if (this.resourceListener != null) {
                isOpenShopEntry = this.resourceListener.isFeatureEnabled(this.editMode, 3);
            }
            this.filterListView.setOpenShopEntry(isOpenShopEntry);
        }
        initSubscribeBanner();
    }

    /**
     * The banner is re-evaluated only once both a listener and a current filter exist; before that
     * it keeps its layout visibility.
     */
    private void initSubscribeBanner() {
        subscribeBanner = (TextView) findViewById(R.id.tv_subscribe_banner);
        subscribeBanner.setClickable(true);
        subscribeBanner.setFocusable(true);
        subscribeBanner.setOnClickListener(new SubscribeClickListener(this));

        if (resourceListener != null && currentFilter != null) {
            updateBannerVisibility(currentFilter);
        }
    }

    /**
     * Shows the banner only when feature 2 is enabled, the filter is not purchased, and its shop
     * type is 2 or 3; every other case hides it. It needs a non-null resourceListener, which the
     * callers check.
     */
    private void updateBannerVisibility(Filter filter) {
        int shopType = ResourceUtils.getShopType(4, FilterTypes.getResourceName(filter));
        if (resourceListener.isFeatureEnabled(editMode, 2)) {
            if (!PurchaseUtils.isPurchased(context, filter.getEnglishName())) {
                if (shopType == 2
                        || shopType == 3) {
                    subscribeBanner.setVisibility(View.VISIBLE);
                } else {
                    subscribeBanner.setVisibility(View.GONE);
                }
            } else {
                subscribeBanner.setVisibility(View.GONE);
            }
        } else {
            subscribeBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the render view hidden and the touch overlay, both filling the area above the bottom
     * panel. Each is inserted at index 0, so the touch overlay ends up first in child order, with
     * the filter view next, and both come before the children inflated earlier.
     */
    private void initViews4() {
        filterView = new CustomFilterView(context);
        final RelativeLayout.LayoutParams filterParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        filterParams.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
        filterView.setVisibility(View.GONE);
        addView(filterView, 0, filterParams);

        final RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        buttonParams.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
        // The 30dp bottom margin keeps the touch area off the strip just above the bottom panel.
        buttonParams.bottomMargin = DensityUtils.dp2px(context, 30f);
        touchControlView = new TouchControlView(context);
        touchControlView.setTouchControlListener(new TouchListener(this));
        addView(touchControlView, 0, buttonParams);

        // The hint layout is attached to this view, so its progress layout and hint view can only
        // be looked up after this call.
        LayoutInflater.from(context).inflate( R.layout.adedit_layout_filter_hintview, this, true);
        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        addHintView = (RotateImageTextView) findViewById(R.id.add_hint_view);
    }

    /**
     * Fades the hint in from alpha 0.1 to 1 over 500 ms and hides it 1000 ms later; removing the
     * pending task first restarts that timer when selections come in quickly.
     */
    protected void showHintText(String text, int textSize) {
        addHintView.setTextSizeAndTxt(textSize, text);
        addHintView.setVisibility(VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        addHintView.setLightIconVisible(false);
        Animation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        alphaAnimation.setDuration(500);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(alphaAnimation);
        set.setFillEnabled(true);
        progressLayout.setAnimation(set);
        set.startNow();
        handler.removeCallbacks(hideHintTask);
        handler.postDelayed(hideHintTask, 1000);
    }

    /**
     * Converts the stored filter index to an adapter position when an adapter exists and scrolls
     * the list there, unless the flag "2_20b_filter_new" is set.
     */
    protected void onInit() {
        int selectPosition = 0;
        if (filterAdapter != null) {
            selectPosition = filterAdapter.getPosition(editState.filterIndex);
        } else {
            selectPosition = editState.filterIndex;
        }
        if (editState.isFlagSet("2_20b_filter_new")) {
            return;
        }
        filterListView.scrollToPositionSafely(selectPosition);
    }

    /**
     * Wraps out-of-range indices only in the direction given by varify. With 10 filters, (10, 1)
     * becomes 0 and (-1, -1) becomes 9; with varify 0, or with the other sign, the index is passed
     * through unchanged. Returns the index that was stored.
     */
    public int selectFilter(int filterIndex, int varify) {
        if (varify < 0 && filterIndex < 0) {
            filterIndex = filterAdapter.getCount() - 1;
        }

        if (varify > 0 && filterIndex >= filterAdapter.getCount()) {
            filterIndex = 0;
        }
        Filter filter = filterAdapter.getFilter(filterIndex);
        currentFilter = filter;
        editState.filterIndex = filterIndex;
        // The reset flag is set before setFilter so the new filter starts from a reset effect.
        BlingEffect.needsReset = true;
        filterView.setFilter(filter);
        // Each selection replaces the strength with the filter's own default, dropping the
        // previous slider value.
        filterStrength = filter.getPercent();
        filterView.setFilterStrength(filterStrength);
        filterAdapter.setSelected(filterIndex);
        showHintText(getFilterDisplayName(filterAdapter.getFilter(filterIndex)), 30);
        onInit();
        // Runs last; setProgress here goes through onProgressChanged, which applies the same
        // strength again and shows the label.
        setFilterSeekView(filterStrength);
        return editState.filterIndex;
    }

    /**
     * Uses the name in LanguageManager's language when one is set, otherwise the filter's default
     * name.
     */
    private String getFilterDisplayName(Filter filter) {
        if (LanguageManager.getInstance().getLanguage() != null) {
            return filter.getName(LanguageManager.getInstance().getLanguage());
        }
        return filter.getName();
    }

}
