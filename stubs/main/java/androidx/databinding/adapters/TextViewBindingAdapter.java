package androidx.databinding.adapters;

import android.widget.TextView;

/** Stand-in for the member of databinding-adapters (not served) that the bindings call. */
public class TextViewBindingAdapter {
    /**
     * Always sets the text; databinding's adapter skips unchanged text.
     */
    public static void setText(TextView view, CharSequence text) {
        view.setText(text);
    }
}
