package com.cydelor.storyart.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.dynamictextlib.MediaInfoReader;
import com.app.dynamictextlib.animations.DynamicAnimatorManager;
import com.app.dynamictextlib.preview.PreviewItem;
import com.app.dynamictextlib.preview.PreviewPositionAdapter;
import com.app.dynamictextlib.preview.TopGridItemDecoration;
import com.cydelor.storyart.R;
import com.cydelor.storyart.common.bean.IntentKeys;
import com.cydelor.storyart.config.AppConfig;
import com.cydelor.storyart.event.VipPromptEvent;
import com.cydelor.storyart.util.BitmapUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the animated text styles (assets texts/new) over the photo picked in the gallery
 * (file_path). A free style opens the editor with the photo, the page type it was given
 * (extra_editpage_rettype); a VIP style asks for the subscription.
 */
public class TextAniListActivity extends AppCompatActivity implements PreviewPositionAdapter.PreviewPositionClickListener {

    public static final String TEXT_DIR = "texts/new";

    private final List<PreviewItem> textItems = new ArrayList<>();
    private String filePath;
    private int pageType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_ani_list);
        filePath = getIntent().getStringExtra("file_path");
        // Defaults to 5 when the extra is missing. The value is passed on to the editor unchanged.
        pageType = getIntent().getIntExtra("extra_editpage_rettype", 5);

        ImageView photo = findViewById(R.id.iv_text_ani_photo);
        // With no photo, the image view keeps whatever the layout gives it.
        Bitmap bitmap = filePath == null ? null : BitmapUtils.loadBitmapWithDensity(filePath, Bitmap.Config.ARGB_8888);
        if (bitmap != null) {
            photo.setImageBitmap(bitmap);
        }
        findViewById(R.id.iv_text_ani_back).setOnClickListener(v -> finish());

        // Items are loaded before the adapter is built, so the grid has them on its first layout.
        loadTexts();
        RecyclerView listView = findViewById(R.id.rv_text_ani_list);
        listView.setLayoutManager(new GridLayoutManager(this, 2));
        // The 2 matches the grid's span count.
        listView.addItemDecoration(new TopGridItemDecoration(2));
        PreviewPositionAdapter adapter = new PreviewPositionAdapter(textItems);
        adapter.setOnItemClickListener(this);
        if (AppConfig.getInstance().isVip()) {
            adapter.setShowVip(true);
        }
        listView.setAdapter(adapter);
    }

    private void loadTexts() {
        String[] files;
        try {
            files = getAssets().list(TEXT_DIR);
        } catch (IOException e) {
            // An IO error is treated like a null list: nothing is added and the grid stays empty.
            files = null;
        }
        if (files == null) {
            return;
        }
        // Sorting fixes the grid order by file name.
        Arrays.sort(files);
        for (String file : files) {
            String path = TEXT_DIR + "/" + file;
            MediaInfoReader reader = new MediaInfoReader();
            reader.read(getApplicationContext(), path);
            // Each item owns an animator manager, which is released in onDestroy.
            textItems.add(new PreviewItem(path, new DynamicAnimatorManager(getApplicationContext(), reader.getMediaTextInfo())));
        }
    }

    @Override
    public void onItemClick(float itemWidth, PreviewItem item, boolean isVip) {
        if (isVip) {
            EventBus.getDefault().post(new VipPromptEvent(IntentKeys.VALUE_SUBSCRIBE_RESOURCE));
            return;
        }
        Intent intent = new Intent(this, NewStoryEditActivity.class);
        // Passed on even when it is null.
        intent.putExtra("file_path", filePath);
        intent.putExtra("extra_editpage_rettype", pageType);
        startActivity(intent);
        // Finishing here means going back from the editor skips this list.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Every item's animator is released before the activity itself is torn down.
        for (PreviewItem item : textItems) {
            item.getAnimatorManager().release();
        }
        super.onDestroy();
    }
}
