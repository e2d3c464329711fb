/*
 * Stand-in for the maker's shared UI library (package common.*), which is not served: the same
 * confirm dialog as common.ui.widget.dialog.DialogUtil under the name GalleryLayoutEx uses.
 */
package common.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import common.ui.widget.dialog.DialogUtil;

public class DialogHelper {
    public static Dialog createConfirmDialog(Context context, String text, View.OnClickListener ok, View.OnClickListener cancel) {
        return DialogUtil.createConfirmDialog(context, text, ok, cancel);
    }
}
