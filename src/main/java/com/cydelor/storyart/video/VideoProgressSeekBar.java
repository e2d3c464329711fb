/*
 * A SeekBar whose every constructor replaces the progress and thumb drawables with the app's own
 * resources.
 */
package com.cydelor.storyart.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.cydelor.storyart.R;

/**
 * Lint prefers AppCompat widgets; this class extends the platform SeekBar directly.
 */
@SuppressLint("AppCompatCustomView")
public class VideoProgressSeekBar extends SeekBar {

    public VideoProgressSeekBar(Context context) {
        super(context);
        initDrawables();
    }

    public VideoProgressSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables();
    }

    public VideoProgressSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawables();
    }

    /**
     * Runs after super, so these drawables replace any set by XML attributes or the style.
     */
    private void initDrawables() {
        setProgressDrawable(getResources().getDrawable(R.drawable.progress_seekbar));
        setThumb(getResources().getDrawable(R.drawable.progress_thumbnail));
    }
}
