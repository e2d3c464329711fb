/*
 * A dialog whose only content is a 90 dp square ImageView playing the loading GIF through Glide.
 * Its show and dismiss print and drop any Exception instead of passing it to the caller.
 */
package com.cydelor.storyart.view;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cydelor.common.utils.ThreadUtils;
import com.cydelor.storyart.R;

public class LoadingProgressDialog extends Dialog {

    public LoadingProgressDialog(Context context) {
        // With no theme given, the dialog uses R.style.loading_dialog.
        this(context, R.style.loading_dialog);
    }

    public LoadingProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context) {
        ImageView imageView = new ImageView(context);
        // The 90 dp size is converted to pixels once and used for both width and height.
        int dp = ThreadUtils.dp2px(context, 90.0f);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dp, dp);
        imageView.setLayoutParams(params);

        // Binding Glide to the application context ties the GIF request to the application's
        // lifetime rather than to an activity's.
        Glide.with(context.getApplicationContext())
            .setDefaultRequestOptions(new RequestOptions())
            .asGif()
            .load(R.drawable.gif_loading)
            .into(imageView);
        setContentView(imageView);
    }

    @Override
    public void dismiss() {
        // Exceptions raised while dismissing, for example when the host window is gone, are
        // printed and swallowed.
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
