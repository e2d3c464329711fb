/*
 * A clickable box that shares the app: VIP users go straight to the system share chooser, and
 * everyone else first sees a ShareDialog whose share button calls back through onShare into the
 * same shareApp path. The dialog is built and wired once in initView and reused on later clicks.
 * The optional badge icon can be shown or hidden through setGifIconVisible.
 */
package com.cydelor.storyart.app.shareapp;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.airbnb.lottie.R;
import com.cydelor.storyart.config.AppConfig;

/**
 * Registers itself as the dialog listener, so it gets onShare after the dialog's share button is
 * pressed.
 */
public class ShareAppBox extends RelativeLayout implements ShareDialog.ShareDialogListener {
    private ShareDialog shareDialog;

    private ImageView gifIcon;

    public ShareAppBox(Context context) {
        super(context);
        initView();
    }

    public ShareAppBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext())
            .inflate(instagramstory.maker.unfold.R.layout.layout_share_app_box, this);
        gifIcon = findViewById(instagramstory.maker.unfold.R.id.share_box_vip);
        // initViews must run before the dialog is shown, because it sets the content view and the
        // click handlers.
        shareDialog = new ShareDialog(getContext());
        shareDialog.initViews();
        shareDialog.setListener(this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppConfig.getInstance().isVip()) {
                    shareApp();
                } else if(shareDialog != null && !shareDialog.isShowing()){
                    shareDialog.show();
                }
            }
        });
    }

    private void shareApp() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared message is the localized text, a newline, and then the store link with a
        // referrer parameter.
        String text = getResources().getString(instagramstory.maker.unfold.R.string.setting_share_app_text) + "\n";
        text += "https://play.google.com/store/apps/details?id=instagramstory.maker.unfold&referrer=utm_source%3Dsetting_share";
        intent.putExtra(Intent.EXTRA_TEXT, text);
        getContext().startActivity(Intent.createChooser(intent, getResources().getText(instagramstory.maker.unfold.R.string.share_send_to_string)));

        // Sets the shared flag after the chooser starts; nothing in this class clears it.
        AppConfig.getInstance().isNeedCallbackActivityResult = true;
    }

    public void setGifIconVisible(boolean isVisible) {
        // Stays null-guarded because gifIcon comes from findViewById and is null if the layout has
        // no such view.
        if (gifIcon != null) {
            gifIcon.setVisibility(isVisible ? VISIBLE : GONE);
        }
    }

    @Override
    public void onShare() {
        shareApp();
    }

    @Override
    public void onDismiss() {

    }

}
