/*
 * Shows a retention dialog that offers a subscription and cannot be closed by tapping outside. Its
 * title has the flag substring drawn larger and in red. Close, subscribe and dismiss actions go to
 * an optional Listener. Views are set up in the constructor, so setDetailText can be called as
 * soon as the dialog exists. A cancel and the close icon both dismiss the dialog, log the close
 * event and call onCloseClick. Every dismiss calls onDismissed, and showing the dialog logs a page
 * event.
 */
package com.cydelor.storyart.store;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.common.utils.ThreadUtils;
import com.cydelor.storyart.app.widget.RippleView;
import com.cydelor.storyart.common.stat.EventTracker;

import instagramstory.maker.unfold.R;

public class FreeTrialDialog extends Dialog {

    private RippleView rippleView;
    private Listener listener;
    private ImageView subscribeImage;
    private TextView detailView;

    public FreeTrialDialog(Context context, int theme, String layout) {
        super(context, theme);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_free_trial);
        setCanceledOnTouchOutside(false);
        // A back-press cancel is handled the same way as the close icon below.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismiss();
                EventTracker.trackEvent(getContext(), "SecRetention_close_click");
                if (listener != null) {
                    listener.onCloseClick();
                }
            }
        });

        rippleView = findViewById(R.id.free_vip_rippleview);
        // The ripple area is 292 dp wide less twice the dp_32 dimension, and dp_48 tall;
        // RippleView is given this size explicitly.
        float width = ThreadUtils.dp2px(getContext(), 292) - getContext().getResources().getDimension(R.dimen.dp_32) * 2;
        float height =  getContext().getResources().getDimension(R.dimen.dp_48);
        rippleView.setViewSize(width, height);

        TextView titleView = findViewById(R.id.check_close_title);
        String title = getContext().getString(R.string.subscribe_quit_free_trial_title);
        String flag = getContext().getString(R.string.subscribe_quit_free_trial_title_flag);
        // The flag string must occur inside the title for every translation. Otherwise indexOf
        // gives -1 and setSpan rejects the range.
        int flagIndex = title.indexOf(flag);
        SpannableString spannable = new SpannableString(title);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#E74C3C"));
        // The true argument makes 16 a size in dp, so the highlighted word scales with screen
        // density.
        spannable.setSpan(new AbsoluteSizeSpan(16, true), flagIndex, flagIndex + flag.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(span, flagIndex, flagIndex + flag.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        titleView.setText(spannable);
        detailView = findViewById(R.id.tv_subscribe_year_dialog_detail);

        ImageView closeIcon = findViewById(R.id.check_close_icon);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                EventTracker.trackEvent(getContext(), "SecRetention_close_click");

                if (listener != null) {
                    listener.onCloseClick();
                }
            }
        });

        subscribeImage = findViewById(R.id.tv_subscribe_year_dialog);
        // A subscribe click does not dismiss the dialog; the listener decides what happens next.
        subscribeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSubscribeClick();
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setDetailText(String text) {
        detailView.setText(text);
    }

    public void setSpannableTitle(SpannableString title) {
    }

    @Override
    public void show() {
        super.show();

        EventTracker.trackEventWithParam(getContext(), "subscribe_onresume", "opensource", "SecRetention");
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (listener != null) {
            listener.onDismissed();
        }
    }

    public interface Listener {
        void onCloseClick();

        void onDismissed();

        void onSubscribeClick();
    }


}
