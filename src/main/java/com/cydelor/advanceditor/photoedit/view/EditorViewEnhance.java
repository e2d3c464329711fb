/*
 * Provides the enhance step: seven adjustments held as progress values in a SparseIntArray, one
 * SeekBar that edits whichever adjustment is current, and a horizontal list that picks it. Every
 * change goes through refreshValues. That method moves the bar to the current value and converts
 * all seven values through EnhanceParamUtil into an EnhanceFilterView. The original button shows
 * fixed settings on that view without touching the stored values. Confirm compares the values
 * against their defaults to decide whether anything changed.
 */
package com.cydelor.advanceditor.photoedit.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceditor.editbase.EditorParams;
import com.cydelor.advanceditor.editbase.stat.EventUtil;
import com.cydelor.advanceditor.editbase.util.LogUtil;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.advanceditor.photoedit.enhance.EnhanceAdapter;
import com.cydelor.advanceditor.photoedit.enhance.EnhanceParamUtil;

public class EditorViewEnhance extends PhotoEditorViewBase implements SeekBar.OnSeekBarChangeListener {

    private EnhanceFilterView enhanceView;

    private SparseIntArray values;

    private RecyclerView valueList;

    /**
     * Key into values of the adjustment the SeekBar edits, from 1 to 7; it starts at brightness.
     */
    int currentType = 1;

    public EditorViewEnhance(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPanel();
    }

    public EditorViewEnhance(Context context, EditorParams engineContext) {
        super(context, engineContext, 41);
        initPanel();
    }

    private void addEnhanceView() {
        enhanceView = new EnhanceFilterView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(ABOVE, R.id.editor_panel_bottom);
        enhanceView.setVisibility(View.GONE);
        addView(enhanceView, 0, params);
    }

    /**
     * Reads values by key, so initDefaultValues and addEnhanceView must both have run first; a
     * missing key would read as 0. Moving the bar to a new value fires onProgressChanged, which
     * stores that same value back under currentType and calls this method again.
     */
    final void refreshValues() {
        int progress = values.get(currentType);
        LogUtil.debug("EditorViewEnhance", "progress " + progress + " type " + currentType);
        filterSeekBar.setProgress(progress);
        enhanceView.setBrightness(EnhanceParamUtil.toBrightness(values.get(1)));
        enhanceView.setVignette(EnhanceParamUtil.toVignette(values.get(2)));
        enhanceView.setContrast(EnhanceParamUtil.toContrast(values.get(3)));
        enhanceView.setShadow(EnhanceParamUtil.toShadow(values.get(4)));
        enhanceView.setColortemprature(EnhanceParamUtil.toColorTemperature(values.get(5)));
        enhanceView.setSaturation(EnhanceParamUtil.toSaturation(values.get(6)));
        enhanceView.setSharpness(EnhanceParamUtil.toSharpness(values.get(7)));
    }

    /**
     * Order matters: defaults and enhanceView must exist before refreshValues pushes them. The
     * listener attached here already receives the first setProgress if that call changes the bar.
     */
    private void initPanel() {
        setTitle(R.string.adedit_edt_lbl_facetrim);
        inflate(getContext(), R.layout.adedit_editor_panel_enhance_bottom, bottomPanel);
        adjustLayout();
        initViews();
        displayView.setEnableScaled(false);

        filterSeekBar.setMax(100);
        filterSeekBar.setOnSeekBarChangeListener(this);
        initDefaultValues();
        initTypeList();
        addEnhanceView();
        refreshValues();
        if (isDataNull()) {
            reportError();
        }
    }

    private void initTypeList() {
        valueList = (RecyclerView) findViewById(R.id.rl_enhance);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            valueList.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        LinearLayoutManager myLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        valueList.setLayoutManager(myLayoutManager);
        EnhanceAdapter adapter = new EnhanceAdapter(context);
        valueList.setAdapter(adapter);
        adapter.setOnItemClickListener(new StringItemClickListener() {
            @Override
            public void onClick(int position) {
                // List position p selects key p + 1; for example, position 2 selects contrast. A
                // position past 6 falls outside this array.
                int types[] = {1, 2, 3, 4, 5, 6, 7};
                currentType = types[position];
                refreshValues();
                reportItemClick(EnhanceAdapter.enhanceNames[position]);
            }
        });
    }

    // keys: 1 brightness, 2 vignette, 3 contrast, 4 shadow, 5 color temperature, 6 saturation, 7 sharpness
    private void initDefaultValues() {
        // These defaults are the baseline that hasEditChanges compares against, so the two must
        // change together.
        values = new SparseIntArray();
        values.put(1, 50);
        values.put(2, 0);
        values.put(3, 50);
        values.put(4, 0);
        values.put(5, 50);
        values.put(6, 50);
        values.put(7, 0);
    }

    private void resetEnhanceView() {
        // Writes fixed settings straight to the view, bypassing EnhanceParamUtil and leaving
        // values untouched, so a later refreshValues brings the user's edits back.
        enhanceView.setBrightness(0.5f);
        enhanceView.setVignette(0);
        enhanceView.setContrast(1);
        enhanceView.setShadow(0);
        enhanceView.setColortemprature(6600);
        enhanceView.setSaturation(1f);
        enhanceView.setSharpness(0);
    }

    private void reportError() {
        editPresenter.getEditListener();
        // always ends in a NullPointerException
        throw null;
    }

    @Override
    public boolean hasEditChanges() {
        // Any value away from the initDefaultValues baseline counts as a change, as does any
        // change the base class reports.
        return values.get(1) != 50
                || values.get(2) != 0
                || values.get(3) != 50
                || values.get(4) != 0
                || values.get(5) != 50
                || values.get(6) != 50
                || values.get(7) != 0
                || super.hasEditChanges();
    }

    @Override
    public void prepareConfirm() {
        if (hasEditChanges()) {
            editPresenter.getEditListener();
            throw null;
        } else {
            // With every value at its default, confirm hands null to handleConfirm.
            handleConfirm(null);
        }
    }

    @Override
    protected void initViews() {

        findViewById(R.id.editor_button_cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                handleCancel();
            }
        });

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.editor_button_cancel).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
        }

        findViewById(R.id.editor_button_confirm).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                prepareConfirm();
            }
        });
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.editor_button_confirm).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The progress is stored under the current key before refreshing, so the bar and the
        // filter view agree. This also runs for programmatic changes, where fromUser is false.
        values.put(currentType, progress);
        refreshValues();
        barText.clearAnimation();
        barText.setVisibility(View.VISIBLE);
        // brightness, contrast, color temperature and saturation are centered at 50
        if (currentType == 3 || currentType == 1 || currentType == 5 || currentType == 6) {
            barText.setText((progress - 50) + "%");
        } else {
            barText.setText(progress + "%");
        }
        showDelayed();
    }

    @Override
    protected void setOriginal(boolean original) {
            originalButton.setVisibility(View.VISIBLE);
            // While the button is held, the view shows the reset settings. On release,
            // refreshValues pushes the stored values again and resets the bar to the current one.
            if (original) {
                resetEnhanceView();
                originalButton.setBackgroundResource(R.drawable.adedit_but_original_pressed);
            } else {
                originalButton.setBackgroundResource(R.drawable.adedit_but_original_normal);
                refreshValues();
            }
    }

    private void reportItemClick(String value) {
        EventUtil.onEvent(context, "editpage_item_action_click", "enhance", value);
    }
}
