/*
 * Provides the crop step: a CropImageView placed above the bottom panel takes displayView's place
 * on screen. A row of ratio buttons switches it between free and fixed aspect ratios, with one
 * button marked as selected. On confirm the crop rectangle is read from the crop view, rescaled
 * from crop-view coordinates into displayView coordinates and passed to handleConfirm. If no
 * rectangle comes back, the step cancels instead. Each ratio click is also logged as an analytics
 * event with the ratio's label.
 */
package com.cydelor.advanceditor.photoedit.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cydelor.advanceditor.editbase.EditorParams;
import com.cydelor.advanceditor.editbase.stat.EventUtil;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.editor.crop.CropImageView;

public class EditorViewCrop extends PhotoEditorViewBase implements View.OnClickListener {
    CropImageView cropView = null;
    /**
     * Nominal crop size set with each ratio, with the shorter side kept at 200. For example, 3:4
     * gives 200 by 266, since 200 × 4 / 3 = 266.67 truncated, and 16:9 gives 355 by 200.
     */
    int cropWidth = 200, cropHeight = 200;

    /**
     * The button currently marked selected. It starts as the free button, and onClick dereferences
     * it in every branch, so it must never be null.
     */
    private View selectedButton = null;

    public EditorViewCrop(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews3();
    }

    public EditorViewCrop(Context context, EditorParams engineContext) {
        super(context, engineContext, 5);
        initViews3();
    }

    /**
     * Cancel and confirm first get this class as their listener, but initViews below replaces both
     * with its own listeners. onClick therefore only receives the ratio buttons, and it has no
     * branch for those two ids.
     */
    private void initViews3() {
        inflate(getContext(), R.layout.adedit_editor_panel_crop_bottom, bottomPanel);
        adjustLayout();
        originalButton.setVisibility(View.GONE);
        selectedButton = findViewById(R.id.btn_crop_free);

        findViewById(R.id.editor_button_cancel).setOnClickListener(this);
        findViewById(R.id.editor_button_confirm).setOnClickListener(this);

        findViewById(R.id.btn_crop_1_1).setOnClickListener(this);
        findViewById(R.id.btn_crop_4_5).setOnClickListener(this);
        findViewById(R.id.btn_crop_free).setOnClickListener(this);
        findViewById(R.id.btn_crop_3_4).setOnClickListener(this);
        findViewById(R.id.btn_crop_4_3).setOnClickListener(this);
        findViewById(R.id.btn_crop_16_9).setOnClickListener(this);
        findViewById(R.id.btn_crop_9_16).setOnClickListener(this);

        // cropView goes in at index 0, first in drawing order, and fills the area above the bottom
        // panel.
        cropView = new CropImageView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(ABOVE, R.id.editor_panel_bottom);
        addView(cropView, 0, params);

        initViews();
        // INVISIBLE rather than GONE keeps displayView laid out, and confirm relies on that
        // because it reads its width and height.
        displayView.setVisibility(View.INVISIBLE);
        if (isDataNull()) {
            reportError();
        }
    }

    private void reportError() {
        editPresenter.getEditListener();
        // always ends in a NullPointerException
        throw null;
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

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.editor_button_confirm).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
        }

        findViewById(R.id.editor_button_confirm).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                cropView.setFixedAspectRatio(true);
                cropView.setShowLine(true);
                // When no rectangle comes back, the step cancels rather than confirming.
                Rect rect = cropView.getCropRectIfCanBeCropped(CropImageView.NO_LIMIT_MIN_SIZE,
                        CropImageView.NO_LIMIT_MIN_SIZE);
                if (rect == null) {
                    handleCancel();
                } else {
                    // Each edge is scaled by displayView's size over cropView's size on its axis.
                    // For example, left 200 in a 1000-wide crop view becomes 200 / 1000 × 500 =
                    // 100 in a 500-wide displayView. The int casts truncate toward zero.
                    rect.top = (int) ((rect.top / (float) cropView.getHeight()) * displayView.getHeight());
                    rect.right = (int) ((rect.right / (float) cropView.getWidth()) * displayView.getWidth());
                    rect.bottom = (int) ((rect.bottom / (float) cropView.getHeight()) * displayView.getHeight());
                    rect.left = (int) ((rect.left / (float) cropView.getWidth()) * displayView.getWidth());
                    handleConfirm(rect);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // key stays null when the id matches no branch, and the event is still sent with that null
        // value.
        String key = null;
        int id = v.getId();
        // Each branch moves the selection mark from the previous button to v, then sets whether
        // the ratio is fixed and its terms, and records the nominal size and label. Here 1:1 is
        // passed as 10:10, which is the same ratio.
        if (id == R.id.btn_crop_1_1) {
            selectedButton.setSelected(false);
            v.setSelected(true);
            selectedButton = v;
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(10, 10);
            cropWidth = 200;
            cropHeight = 200;
            key = "1:1";
        } else if (v.getId() == R.id.btn_crop_free) {
            selectedButton.setSelected(false);
            v.setSelected(true);
            selectedButton = v;
            // Free mode passes no ratio terms; it only turns the fixed ratio off.
            cropView.setFixedAspectRatio(false);
            cropWidth = 200;
            cropHeight = 200;
            key = "free";
        } else if (v.getId() == R.id.btn_crop_3_4) {
            selectedButton.setSelected(false);
            v.setSelected(true);
            selectedButton = v;
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(3, 4);
            cropWidth = 200;
            cropHeight = 266;
            key = "3:4";
        } else if (v.getId() == R.id.btn_crop_4_3) {
            selectedButton.setSelected(false);
            v.setSelected(true);
            selectedButton = v;
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(4, 3);
            cropWidth = 266;
            cropHeight = 200;
            key = "4:3";
        } else if (v.getId() == R.id.btn_crop_16_9) {
            selectedButton.setSelected(false);
            v.setSelected(true);
            selectedButton = v;
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(16, 9);
            cropWidth = 355;
            cropHeight = 200;
            key = "16:9";
        } else if (v.getId() == R.id.btn_crop_9_16) {
            selectedButton.setSelected(false);
            v.setSelected(true);
            selectedButton = v;
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(9, 16);

            cropWidth = 200;
            cropHeight = 355;
            key = "9:16";
        } else if (v.getId() == R.id.btn_crop_4_5) {
            selectedButton.setSelected(false);
            v.setSelected(true);
            selectedButton = v;
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(4, 5);
            cropWidth = 200;
            cropHeight = 250;
            key = "4:5";
        }
        EventUtil.onEvent(context, "editpage_item_action_click", "crop", key);
    }

}
