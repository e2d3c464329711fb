/*
 * A themed dialog, 292dp wide, that shows a close icon, a tip with part of its text coloured, and
 * a share button. initViews must be called after construction to set the content and wire the
 * clicks. Each dismiss, whether from the close icon, the share button or elsewhere, notifies the
 * listener through onDismiss. The share button dismisses first, so the listener gets onDismiss
 * before onShare.
 */
package com.cydelor.storyart.app.shareapp;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelor.common.utils.ThreadUtils;

import instagramstory.maker.unfold.R;

public class ShareDialog extends Dialog {
    private ShareDialogListener listener;

    public ShareDialog(Context context) {
        super(context, R.style.Theme_dialog);
    }

    public void initViews() {
        setContentView(R.layout.dialog_share_app);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Converts 292dp to pixels for the current screen, while the height follows the content.
        params.width = ThreadUtils.dp2px(getContext(),292.0f);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        //close
        ((ImageView) findViewById(R.id.share_dialog_close_iv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        //txt
        TextView tipsTv = ((TextView) findViewById(R.id.share_dialog_box_tip_txt));
        String fullTip = getContext().getString(R.string.str_share_link_tip);
        String colourTip = getContext().getString(R.string.str_share_link_tip_msg);
        // The highlighted message must occur inside the full tip. indexOf finds its first
        // occurrence, and the span covers exactly its length: at index 10 with length 5,
        // characters 10 through 14 are coloured.
        int index = fullTip.indexOf(colourTip);
        SpannableString spannableString = new SpannableString(fullTip);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF633B")),
                                index, index + colourTip.length(),
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tipsTv.setText(spannableString);
        //btn
        ((RelativeLayout) findViewById(R.id.share_dialog_box_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before calling back means a listener that opens a chooser does so
                // with the dialog already closing.
                dismiss();
                if (listener != null) {
                    listener.onShare();
                }
            }
        });
    }

    public void setListener(ShareDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        // Any exception from the platform dismiss is printed and swallowed, so the listener below
        // is still notified.
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (listener != null) {
            listener.onDismiss();
        }
    }

    /**
     * Callbacks for this dialog; onDismiss can fire without any onShare.
     */
    public interface ShareDialogListener {
        void onDismiss();

        void onShare();
    }
}
