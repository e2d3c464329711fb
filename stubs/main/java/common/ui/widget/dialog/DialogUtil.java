/*
 * Stand-in for the maker's shared UI library (package common.*), which is not served: its confirm
 * dialog, one message and two buttons, with the listeners the caller gives.
 */
package common.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import instagramstory.maker.unfold.R;

public class DialogUtil {

    /** A null listener leaves that button without an action. */
    public static Dialog createConfirmDialog(Context context, String text, View.OnClickListener ok, View.OnClickListener cancel) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.common_alter_dialog);
        ((TextView) dialog.findViewById(R.id.alter_dialog_main_text)).setText(text);
        dialog.findViewById(R.id.alter_dialog_confirm).setOnClickListener(ok);
        dialog.findViewById(R.id.alter_dialog_cancel).setOnClickListener(cancel);
        return dialog;
    }
}
