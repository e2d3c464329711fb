package androidx.databinding.adapters;

import android.view.View;

/** Stand-in for the member of databinding-adapters (not served) that the bindings call. */
public class ViewBindingAdapter {
    public static void setOnClick(View view, View.OnClickListener clickListener, boolean clickable) {
        view.setOnClickListener(clickListener);
        view.setClickable(clickable);
    }
}
