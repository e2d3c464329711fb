package com.cydelor.storyart.app;

import android.app.Activity;
import android.os.Bundle;

import com.cydelor.storyart.R;
import com.cydelor.storyart.databinding.DynamicModelBinding;

import java.io.File;
import java.util.List;

/**
 * The story preview My Stories opens (is_from_my_story, file_data: the story folders). It plays
 * the first animated story of the list in a loop, and pauses while the screen is left.
 */
public class PreviewActivity extends Activity {

    private DynamicModelBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = new DynamicModelBinding(null, getLayoutInflater().inflate(R.layout.activity_new_story_preview, null));
        setContentView(binding.getRoot());
        List<File> files = (List<File>) getIntent().getSerializableExtra("file_data");
        // Without file_data the screen stays empty.
        if (files == null) {
            return;
        }
        for (File dir : files) {
            // Only the first folder for which setStory returns true plays. The rest of the list is
            // ignored.
            if (binding.slidePlayer.setStory(dir)) {
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        binding.slidePlayer.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        binding.slidePlayer.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        binding.slidePlayer.release();
    }
}
