package com.cydelor.storyart.setting;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import instagramstory.maker.unfold.R;

/**
 * Simple message dialogs: the notice shown once after upgrading from a version that had the app's
 * old name, and a general title/message/ok/cancel dialog.
 */
public class RenameDialogs {

    /**
     * Only an OK button is shown: the null cancel text hides the cancel view, and the null
     * listeners make OK only dismiss.
     */
    public static void show(Activity activity) {
        showDialog(activity, activity.getString(R.string.rename_dialog_title), activity.getString(R.string.rename_dialog_message),
                activity.getString(R.string.dialog_confirm), null, null, null);
    }

    /**
     * A null title or cancel text hides that view. Either button dismisses the dialog before its
     * listener runs.
     */
    public static Dialog showDialog(Activity activity, String title, String msg, String ok, String cancel,
                                    final View.OnClickListener okListener, final View.OnClickListener cancelListener) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_rename);
        TextView titleView = dialog.findViewById(R.id.rename_dialog_title);
        TextView cancelView = dialog.findViewById(R.id.rename_dialog_cancel);
        TextView okView = dialog.findViewById(R.id.rename_dialog_ok);
        titleView.setText(title);
        // Only null hides the title. An empty string leaves an empty but visible view.
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        ((TextView) dialog.findViewById(R.id.rename_dialog_message)).setText(msg);
        okView.setText(ok);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (okListener != null) {
                    okListener.onClick(v);
                }
            }
        });
        cancelView.setText(cancel);
        // The cancel view keeps its click listener even when hidden. The listener just dismisses
        // when cancelListener is null.
        cancelView.setVisibility(cancel == null ? View.GONE : View.VISIBLE);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });
        dialog.show();
        // Returned already showing, so the caller can dismiss it itself.
        return dialog;
    }
}
