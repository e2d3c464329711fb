/*
 * Sets up the rotate and flip screen. initViews8 inflates the bottom panel, wires its four
 * transform buttons to onClick, hides the preview and inserts a RotateImageView above the panel.
 * The presenter's bitmap is loaded into that view when data is ready. onClick turns each button
 * into a rotation or flip on the view and sends a stats event naming the action, while cancel and
 * confirm get their own listeners from initViews.
 */
package com.cydelor.advanceditor.photoedit.view;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cydelor.advanceditor.editbase.EditorParams;
import com.cydelor.advanceditor.editbase.stats.EditorStats;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.advanceditor.photoedit.rotate.RotateImageView;

public class EditorViewRotate extends PhotoEditorViewBase implements View.OnClickListener
{

    RotateImageView rotateImageView;

    public EditorViewRotate(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.initViews8();
    }

    public EditorViewRotate(Context context, EditorParams parameters)
    {
        super(context, parameters, 20);
        this.initViews8();
    }

    private void initViews8()
    {
        RelativeLayout.inflate(this.getContext(), R.layout.adedit_editor_panel_rotate_bottom, this.editorPanel);
        this.initPanel();
        this.panelBar.setVisibility(View.GONE);

        // Cancel and confirm point at this view only until initViews below replaces their
        // listeners, because a view holds a single click listener.
        this.findViewById(R.id.editor_button_cancel).setOnClickListener(this);
        this.findViewById(R.id.btn_rotate_left).setOnClickListener(this);
        this.findViewById(R.id.btn_rotate_right).setOnClickListener(this);
        this.findViewById(R.id.btn_rotate_mirrorx).setOnClickListener(this);
        this.findViewById(R.id.btn_rotate_mirrory).setOnClickListener(this);
        this.findViewById(R.id.editor_button_confirm).setOnClickListener(this);
        if (Build.VERSION.SDK_INT >= 21)
        {
            this.findViewById(R.id.editor_button_cancel).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
            this.findViewById(R.id.btn_rotate_left).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
            this.findViewById(R.id.btn_rotate_right).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
            this.findViewById(R.id.btn_rotate_mirrorx).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
            this.findViewById(R.id.btn_rotate_mirrory).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
            this.findViewById(R.id.editor_button_confirm).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
        }

        // The preview is hidden because the RotateImageView added next shows the bitmap.
        this.previewView.setVisibility(View.GONE);

        this.rotateImageView = new RotateImageView(this.context);
        RelativeLayout.LayoutParams params_rotateImageView = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params_rotateImageView.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
        // Index 0 keeps the image view under the children added later, and the ABOVE rule keeps it
        // clear of the bottom panel.
        this.addView(this.rotateImageView, 0, params_rotateImageView);
        this.initViews();
        // Without ready data the image view starts with no source bitmap.
        if (this.isDataReady())
        {
            this.refreshRotate();
        }
    }

    private void refreshRotate()
    {
        // Always reads the presenter's current bitmap, so calling it again reloads whatever the
        // presenter holds.
        this.rotateImageView.setSourceBitmap(this.editPresenter.getBitmap());
    }

    @Override
    protected void initViews()
    {
        // Replaces the onClick listener set in initViews8 with a dedicated cancel listener.
        this.findViewById(R.id.editor_button_cancel).setOnClickListener(new RotateCancelClickListener(this));
        if (Build.VERSION.SDK_INT >= 21)
        {
            this.findViewById(R.id.editor_button_cancel).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
        }
        if (Build.VERSION.SDK_INT >= 21)
        {
            this.findViewById(R.id.editor_button_confirm).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
        }
        this.findViewById(R.id.editor_button_confirm).setOnClickListener(new RotateConfirmClickListener(this));
    }

    @Override
    public void onClick(View v)
    {
        // Taps during a running animation are dropped, so neither a transform nor an event is
        // recorded for them.
        if (this.rotateImageView.isAnimating())
        {
            return;
        }
        String tag = null;
        if (v.getId() == R.id.btn_rotate_left)
        {
            // The left button turns by -90 degrees and the right button by 90.
            this.rotateImageView.rotate(-90);
            tag = "noneclockwise";
        }
        if (v.getId() == R.id.btn_rotate_right)
        {
            this.rotateImageView.rotate(90);
            tag = "clockwise";
        }
        if (v.getId() == R.id.btn_rotate_mirrorx)
        {
            this.rotateImageView.flipHorizontal();
            tag = "horizonalflip";
        }
        if (v.getId() == R.id.btn_rotate_mirrory)
        {
            this.rotateImageView.flipVertical();
            tag = "verticalflip";
        }
        // Any other id, including cancel or confirm if they still reach here, leaves tag null, so
        // no stats event is sent.
        if (!TextUtils.isEmpty(tag))
        {
            EditorStats.onEvent(context, "editpage_item_action_click",
                    "rotate", tag);
        }
    }

}
