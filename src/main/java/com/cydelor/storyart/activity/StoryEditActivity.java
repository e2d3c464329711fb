package com.cydelor.storyart.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.bzmedia.utils.BZLogUtil;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.storyart.R;
import com.cydelor.storyart.app.MyStoryPaths;
import com.cydelor.storyart.bean.TemplateConfigBean;
import com.cydelor.storyart.common.media.FileUtils;
import com.cydelor.storyart.config.AppConfig;
import com.cydelor.storyart.core.CollageView;
import com.cydelor.storyart.core.loader.TemplateLoader;
import com.cydelor.storyart.editor.enhance.StickWidget;
import com.cydelor.storyart.m.TemplateConfigParser;
import com.cydelor.storyart.room.AppDataBase;
import com.cydelor.storyart.room.StoryEntity;
import com.cydelor.storyart.util.BitmapUtils;
import com.cydelor.storyart.video.FilterAdapter;
import com.cydelor.storyart.video.VideoInfo;
import com.cydelor.storyart.video.VideoManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The old collage editor. It opens a template folder (template, from the templates page), a saved story (json_path, its
 * template_config.json, from My Stories) or a picked photo (file_path); the template's cells come from core/loader/TemplateLoader
 * through the CollageView, a saved story's images and videos go back into them, a video cell's menu shows the filter list, and
 * Save writes the story's template_config.json through m/TemplateConfigParser with its images and thumbnail.
 */
public class StoryEditActivity extends Activity implements CollageView.OnCellMenuListener, FilterAdapter.OnFilterSelectedListener {

    private CollageView collageView;
    private RecyclerView filterList;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String templatePath;
    private String sourcePath;
    /** The saved story's folder, with a trailing separator; null until a new story is first saved. */
    private String storyDir;
    /**
     * A Boolean, not a boolean: it stays null for a new story, since only a saved config sets it,
     * and save() passes it on as it is.
     */
    private Boolean isLocalResource;
    private int tipType;
    private String productId;
    private boolean isFreePuzzle;
    private int freePuzzleBg;
    private String backgroundMusic;
    private String backgroundMusicName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_edit);
        collageView = findViewById(R.id.story_edit_collage_view);
        collageView.setOnCellMenuListener(this);
        filterList = findViewById(R.id.story_edit_filter_list);
        filterList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // VideoManager is one shared instance. It gets this page's video container and main-thread
        // handler before any cell is restored, is paused in onPause and is released in onDestroy.
        VideoManager.getInstance().init(this, (RelativeLayout) findViewById(R.id.story_edit_video_container), handler);
        findViewById(R.id.story_edit_back).setOnClickListener(v -> finish());
        findViewById(R.id.story_edit_save).setOnClickListener(v -> save());

        Intent intent = getIntent();
        String jsonPath = intent.getStringExtra("json_path");
        // A json_path whose file parses to null falls back to the intent's extras as a new story.
        // storyDir then stays null, so Save makes a new folder.
        final TemplateConfigBean config = jsonPath == null ? null
                : TemplateConfigParser.parseTemplateConfig(FileUtils.readFile(this, jsonPath));
        if (config != null) {
            // Ends with a separator, the same form save() builds for a new story.
            storyDir = new File(jsonPath).getParent() + File.separator;
            templatePath = config.getTemplate_path();
            sourcePath = config.getOriginalImage();
            isLocalResource = config.getIsLocalResource();
            tipType = config.getTipType();
            productId = config.getProductId();
            isFreePuzzle = config.getIs_free_puzzle_template();
            freePuzzleBg = config.getFree_puzzle_template_bg();
            backgroundMusic = config.getBackgroundMusic();
            backgroundMusicName = config.getBackgroundMusicName();
        } else {
            templatePath = intent.getStringExtra("template");
            // file_path wins whenever the extra is present, even when its value is null.
            sourcePath = intent.hasExtra("file_path") ? intent.getStringExtra("file_path") : intent.getStringExtra("original_image");
            // A new story keeps freePuzzleBg 0 and no background music.
            tipType = intent.getIntExtra("tip_type", 0);
            productId = intent.getStringExtra("product_id");
            isFreePuzzle = intent.getBooleanExtra("is_free_puzzle_template", false);
        }
        if (templatePath != null) {
            // An enciphered template.json gives no elements (StreamCipher): the collage then has no template cells.
            collageView.setTemplate(new TemplateLoader(this, templatePath));
        }
        if (config != null) {
            // the cells take their places once the view is laid out
            collageView.post(() -> collageView.restoreCells(config.getCells()));
        }
    }

    @Override
    public void onVideoMenu(int index, VideoInfo info) {
        // A new adapter is built on each video menu, so the VIP flag is read again every time the
        // menu opens.
        filterList.setAdapter(new FilterAdapter(this, this, filterList, null, AppConfig.getInstance().isVip()));
        filterList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFilterSelected(Filter filter) {
        // the cells' GL players draw nothing here (OpenGL stand-in), so the choice is only logged
        BZLogUtil.d("StoryEditActivity", "filter " + (filter == null ? null : filter.getEnglishName()));
    }

    /**
     * Writes the story: template_config.json, the cells' new images and a thumbnail, in the story's folder, or for a new story a
     * new folder under My Stories with its row. Saving hands the cells' images to files, so the editor then closes.
     */
    private void save() {
        // A story with no folder yet is new. After a failed write storyDir goes back to null, so
        // the next Save makes a new folder again.
        boolean newStory = storyDir == null;
        long time = System.currentTimeMillis();
        if (newStory) {
            // The folder is named by the save time in milliseconds. For example, time 123 gives
            // the folder "123/", and dir.getName() then names the thumbnail "123_thumb.jpg".
            storyDir = MyStoryPaths.getStoryDirectory() + time + File.separator;
        }
        File dir = new File(storyDir);
        // The result of mkdirs is not checked. A folder that could not be made shows up as an
        // IOException when the json is opened below.
        dir.mkdirs();
        // createBitmap throws on a zero size, which is what the view reports before layout, so
        // each side is at least 1.
        Bitmap thumb = Bitmap.createBitmap(Math.max(1, collageView.getWidth()), Math.max(1, collageView.getHeight()),
                Bitmap.Config.ARGB_8888);
        collageView.drawCells(new Canvas(thumb), true);
        String json = TemplateConfigParser.buildTemplateJson(templatePath, collageView.getCells(), storyDir,
                new ArrayList<StickWidget>(), sourcePath, isLocalResource, tipType, productId, isFreePuzzle, freePuzzleBg,
                false, backgroundMusic, backgroundMusicName);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "template_config.json"))) {
            // Written as UTF-8 explicitly, so the file does not depend on the platform's default
            // charset.
            out.write(json.getBytes("UTF-8"));
            String thumbPath = BitmapUtils.saveJpegToDir(thumb, storyDir, dir.getName() + "_thumb.jpg");
            // The row is added only after the json and the thumbnail are both written. A saved
            // story already has its row, which is left alone.
            if (newStory) {
                StoryEntity story = new StoryEntity();
                story.path = dir.getPath();
                story.shcutImagePath = thumbPath;
                story.setCreateTime(time);
                story.setOldTemplate(true);
                AppDataBase.Companion.getInstance(getApplicationContext()).storyCltDao().insert(story);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (newStory) {
                storyDir = null;
            }
            // On failure the editor stays open with no message, so Save can be tried again.
            return;
        }
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setView(View.inflate(getApplicationContext(), R.layout.story_save_toast, null));
        toast.show();
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Players are paused whenever the page leaves the foreground.
        VideoManager.getInstance().pauseAll();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Players are released only here, because the manager is shared.
        VideoManager.getInstance().releasePlayers();
    }
}
