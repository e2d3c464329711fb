/*
 * Builds two reusable dialogs once, one for messages and one to confirm removing an attached
 * image, and turns the user's choices into handler messages. Confirming removal sends code 1.
 * Closing the message dialog sends code 4 only when it was showing the success text. The activity
 * calls showMessage, showExitDialog and handleBack directly.
 */
package com.cydelor.storyart.setting.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.R;

public class FeedbackDialogs {

    private Handler handler;
    private Dialog submittedDialog;
    private Dialog exitDialog;

    private TextView submittedConfirmView;
    private TextView submittedMessageView;
    private TextView exitCancelView;
    private TextView exitSureView;

    public FeedbackDialogs(final Activity activity, Handler handler) {
        this.handler = handler;

        initSubmittedDialog(activity);

        initExitDialog(activity);
    }

    private void initSubmittedDialog(final Activity activity) {
        submittedDialog = new Dialog(activity, instagramstory.maker.unfold.R.style.Theme_dialog);
        submittedDialog.setContentView(R.layout.dialog_feedback_message);
        submittedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                String msg = activity.getResources().getString(instagramstory.maker.unfold.R.string.setting_feedback_dialog_successfully_submitted);
                // Compares by text, so closing an error or hint just closes the dialog, while
                // closing the success message makes the activity reset and finish.
                if (submittedMessageView.getText().toString().equals(msg)) {
                    handler.sendEmptyMessage(4);
                }
            }
        });
        View submittedDialogView = submittedDialog.findViewById(instagramstory.maker.unfold.R.id.dialog_feedback_conform_rl);
        // Sets the dialog body to 78% of the screen width, truncated: 1080 px gives 842 px.
        submittedDialogView.getLayoutParams().width = (int) (activity.getWindowManager().getDefaultDisplay().getWidth() * 0.78);
        submittedMessageView = (TextView) submittedDialog.findViewById(instagramstory.maker.unfold.R.id.description);

        submittedConfirmView = (TextView) submittedDialog.findViewById(instagramstory.maker.unfold.R.id.conform);
        submittedConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submittedDialog.dismiss();
            }
        });
    }

    private void initExitDialog(Activity activity) {
        exitDialog = new Dialog(activity, instagramstory.maker.unfold.R.style.Theme_dialog);
        exitDialog.setContentView(R.layout.dialog_feedback_remove_image);
        exitCancelView = (TextView) exitDialog.findViewById(instagramstory.maker.unfold.R.id.cancel);
        exitCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        exitSureView = (TextView) exitDialog.findViewById(instagramstory.maker.unfold.R.id.sure);
        exitSureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends code 1 before dismissing, so the activity removes the row that was tapped
                // to open this dialog.
                handler.sendEmptyMessage(1);
                exitDialog.dismiss();
            }
        });
    }

    /**
     * Checks the message dialog first; returns true when it closed a dialog, so the activity does
     * not also leave the screen.
     */
    public boolean handleBack() {
        if (submittedDialog.isShowing()) {
            submittedDialog.dismiss();
            return true;
        }
        if (exitDialog.isShowing()) {
            exitDialog.dismiss();
            return true;
        }
        return false;
    }

    public void showMessage(String message) {
        // While the dialog is open, a new message is dropped rather than replacing the current
        // text.
        if (!submittedDialog.isShowing()) {
            submittedMessageView.setText(message);
            submittedDialog.show();
        }
    }

    public void showExitDialog() {
        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
    }
}
