package com.cydelor.storyart.common.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import instagramstory.maker.unfold.R;

/**
 * Asks the user to confirm an action. The listener gets onConfirm or onCancel.
 */
public class ConfirmDialog extends DialogFragment {
    private static final String KEY_MESSAGE = "message";
    /** Two values the callers pass along with the message; what they stood for is not known. */
    private static final String KEY_ARG1 = "arg1";
    private static final String KEY_ARG2 = "arg2";

    /**
     * The listener is not in the arguments. After the fragment is recreated it is null until set
     * again, and the buttons then only dismiss.
     */
    private ConfirmDialogListener listener;

    /**
     * Message and numbers go into the arguments bundle so they survive the fragment being
     * recreated.
     */
    public static ConfirmDialog newInstance(String message, int arg1, int arg2) {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, message);
        args.putInt(KEY_ARG1, arg1);
        args.putInt(KEY_ARG2, arg2);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext(), R.style.Theme_dialog);
        // dialog_confirm must contain the message, ok and cancel ids, or the lookups below fail.
        dialog.setContentView(R.layout.dialog_confirm);
        ((TextView) dialog.findViewById(R.id.confirm_dialog_message)).setText(requireArguments().getString(KEY_MESSAGE));
        dialog.findViewById(R.id.confirm_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first and the listener called after. Both buttons work
                // the same way.
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        dialog.findViewById(R.id.confirm_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        return dialog;
    }

    public interface ConfirmDialogListener {
        void onConfirm();

        void onCancel();
    }
}
