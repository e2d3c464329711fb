package com.cydelor.storyart.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cydelor.common.utils.GsonUtil;
import com.cydelor.storyart.R;
import com.cydelor.storyart.adapter.ColorPaletteAdapter;
import com.cydelor.storyart.adapter.FontListAdapter;
import com.cydelor.storyart.adapter.SaveShareAdapter;
import com.cydelor.storyart.adapter.StickerGroupAdapter;
import com.cydelor.storyart.adapter.TextureAdapter;
import com.cydelor.storyart.app.MyStoryPaths;
import com.cydelor.storyart.bean.StaticConstraint;
import com.cydelor.storyart.bean.StaticElement;
import com.cydelor.storyart.bean.StaticModelConfig;
import com.cydelor.storyart.bean.TemplateConfigBean;
import com.cydelor.storyart.common.bean.IntentKeys;
import com.cydelor.storyart.common.media.FileUtils;
import com.cydelor.storyart.config.AppConfig;
import com.cydelor.storyart.editor.enhance.EnhanceMenu;
import com.cydelor.storyart.editor.enhance.StickEnhance;
import com.cydelor.storyart.editor.enhance.StickWidget;
import com.cydelor.storyart.event.VipPromptEvent;
import com.cydelor.storyart.fodderbg.FodderBgAdapter;
import com.cydelor.storyart.fodderbg.FodderBgType;
import com.cydelor.storyart.fodderbg.OnFodderBgChangedListener;
import com.cydelor.storyart.fodderbg.bean.FodderBg;
import com.cydelor.storyart.fodderbg.bean.FodderImgBgInfo;
import com.cydelor.storyart.m.AssetImages;
import com.cydelor.storyart.m.ShareUtils;
import com.cydelor.storyart.m.TemplateConfigParser;
import com.cydelor.storyart.pager.StickerPagerAdapter;
import com.cydelor.storyart.room.AppDataBase;
import com.cydelor.storyart.room.StoryCltDao;
import com.cydelor.storyart.room.StoryEntity;
import com.cydelor.storyart.staticmodel.MediaLayerType;
import com.cydelor.storyart.staticmodel.StaticModelCellView;
import com.cydelor.storyart.staticmodel.StaticModelRootView;
import com.cydelor.storyart.staticmodel.TextDisplayView;
import com.cydelor.storyart.text.ElementCache;
import com.cydelor.storyart.text.TextInfo;
import com.cydelor.storyart.util.BitmapUtils;
import com.cydelor.storyart.view.LoadingProgressDialog;
import com.cydelor.storyart.view.TextPanelLayout;
import com.cydelor.watermark.WatermarkManager;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The static template editor. Opens a template folder (template.json), a saved story
 * (json_path = its template_config.json) or a picked photo (file_path); replaces photos through
 * the gallery, edits texts (font, colour, texture), adds stickers and a background, and saves the
 * story image with its folder, its template_config.json and its My Stories row.
 */
public class NewStoryEditActivity extends BaseActivity implements StaticModelCellView.OnModelEventListener,
        StickWidget.Listener {

    /**
     * The gallery is started by class name, so renaming or moving that activity breaks it without
     * a compile error.
     */
    static final String GALLERY_CLASS = "com.cydelor.storyart.activity.GalleryForBgActivity";
    static final String[] STICKER_GROUPS = {"Logo_", "Tape_", "Arrow_", "minHeart_", "Paint_", "Stamp_", "Star_"};
    /**
     * Matches STICKER_GROUPS index by index, so both arrays must keep the same length.
     */
    static final Integer[] STICKER_COUNTS = {0, 2, 2, 2, 2, 2, 2};

    private StaticModelRootView canvas;
    private View stickerPanel;
    private View textPanel;
    private RecyclerView backgroundList;
    private RecyclerView saveShareList;
    private EditText textInput;
    private TextPanelLayout textTabs;
    private RecyclerView textOptions;
    private StickerPagerAdapter stickerPagerAdapter;

    private StaticModelConfig config;
    private String templatePath;
    private String storyDir;
    private String originalImage;
    private int tipType;
    private String productId;
    private boolean freePuzzle;
    /** An animated template (`is_dynamic_template`): saved as video. */
    private boolean dynamic;
    private String backgroundPath;
    private StaticElement pendingElement;
    private StaticElement editingText;
    private Uri savedUri;
    private LoadingProgressDialog loadingDialog;
    /**
     * One saver per screen. Its cancel is tied to the loading dialog.
     */
    private final StoryEditSaver saver = new StoryEditSaver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_story_edit);
        canvas = findViewById(R.id.editor_canvas);
        stickerPanel = findViewById(R.id.editor_sticker_panel);
        textPanel = findViewById(R.id.editor_text_panel);
        backgroundList = findViewById(R.id.editor_background_list);
        saveShareList = findViewById(R.id.editor_save_share_list);
        textInput = findViewById(R.id.editor_text_input);
        textTabs = findViewById(R.id.editor_text_tabs);
        textOptions = findViewById(R.id.editor_text_options);
        canvas.setOnModelEventListener(this);

        findViewById(R.id.editor_back).setOnClickListener(v -> finish());
        findViewById(R.id.editor_save).setOnClickListener(v -> save());
        findViewById(R.id.editor_tab_sticker).setOnClickListener(v -> showPanel(stickerPanel));
        findViewById(R.id.editor_tab_text).setOnClickListener(v -> showPanel(textPanel));
        findViewById(R.id.editor_tab_background).setOnClickListener(v -> showPanel(backgroundList));
        initStickerPanel();
        initTextPanel();
        initBackgroundPanel();

        // Runs after the panels exist. When no config can be read, it finishes the screen.
        loadStory(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A gallery pick arrives as a new intent carrying file_path. An empty path is ignored.
        String path = intent.getStringExtra("file_path");
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // rettype 6 marks a logo. A missing extra counts as 5 and takes the photo branch.
        if (intent.getIntExtra("extra_editpage_rettype", 5) == 6) {
            // The logo joins the sticker panel's thumbnails and is also placed on the canvas at
            // once.
            stickerPagerAdapter.addLogoThumbnail(path);
            // If the bitmap is null, addSticker adds nothing, but the thumbnail has already been
            // added.
            addSticker(BitmapUtils.loadBitmap(path, Bitmap.Config.ARGB_8888), path);
        } else if (pendingElement != null) {
            setPhoto(pendingElement, path);
            canvas.updateElement(pendingElement);
            // Cleared so that a later pick does not land in the same slot again.
            pendingElement = null;
        }
    }

    private void loadStory(Intent intent) {
        // Intent values come first. A saved story's config then overrides tipType, productId and
        // dynamic.
        tipType = intent.getIntExtra("tip_type", 0);
        productId = intent.getStringExtra("product_id");
        freePuzzle = intent.getBooleanExtra("is_free_puzzle_template", false);
        dynamic = intent.getBooleanExtra("is_dynamic_template", false);
        originalImage = intent.getStringExtra("original_image");
        String jsonPath = intent.getStringExtra("json_path");
        String photo = intent.getStringExtra("file_path");
        List<TemplateConfigBean.TextBean> savedStickers = null;
        int savedWidth = 0;
        // Three sources are checked in order: a saved story (json_path), a template folder, then a
        // single photo. The first non-empty one wins.
        if (!TextUtils.isEmpty(jsonPath)) {
            // A saved story keeps its own folder, so save() writes over it instead of creating a
            // newtemp_ folder.
            storyDir = new File(jsonPath).getParent();
            String json = FileUtils.readFile(this, jsonPath);
            // The same JSON is read three ways: as the element config, as the parser's template
            // fields, and for the editor's own extras.
            config = GsonUtil.fromJson(json, StaticModelConfig.class);
            TemplateConfigBean saved = TemplateConfigParser.parseTemplateConfig(json);
            if (saved != null) {
                templatePath = saved.getTemplate_path();
                tipType = saved.getTipType();
                productId = saved.getProductId();
                savedStickers = saved.getTexts();
                // Overrides the intent's is_dynamic_template, so saving again uses the flag stored
                // with the story.
                dynamic = saved.getIs_dynamic_template();
            }
            SavedExtras extras = GsonUtil.fromJson(json, SavedExtras.class);
            if (extras != null) {
                backgroundPath = extras.background;
                // The width of the canvas the sticker matrices were saved on. It is 0 when absent,
                // which means no scaling.
                savedWidth = extras.canvasWidth;
            }
        } else if (!TextUtils.isEmpty(intent.getStringExtra("template"))) {
            templatePath = intent.getStringExtra("template");
            config = GsonUtil.fromJson(FileUtils.readFile(this, new File(templatePath, "template.json").getPath()),
                    StaticModelConfig.class);
            if (config != null) {
                config.setRootPath(templatePath);
            }
        } else if (!TextUtils.isEmpty(photo)) {
            config = photoConfig(photo);
        }
        // Missing or unreadable input leaves config null, and the screen closes instead of showing
        // an empty canvas.
        if (config == null) {
            finish();
            return;
        }
        canvas.setModelConfig(config);
        if (!TextUtils.isEmpty(backgroundPath)) {
            // backgroundPath comes from the fodderbg asset list, so it is loaded from assets, not
            // from disk.
            canvas.setBackgroundImage(BitmapUtils.loadAssetBitmap(this, backgroundPath));
        }
        if (savedStickers != null) {
            for (TemplateConfigBean.TextBean bean : savedStickers) {
                // Only bitmap entries are restored as stickers; other cell types in "text" are
                // skipped.
                if ("bitmap".equals(bean.getCell_type())) {
                    restoreSticker(bean, savedWidth);
                }
            }
        }
    }

    /** A picked photo alone: one picture filling the canvas. */
    private StaticModelConfig photoConfig(String photo) {
        StaticElement element = new StaticElement();
        element.setType("image");
        element.setConstraints(new StaticConstraint());
        setPhoto(element, photo);
        // Parsing {"elements":[]} gives a config with a non-null, empty element list that can be
        // added to.
        StaticModelConfig photoConfig = GsonUtil.fromJson("{\"elements\":[]}", StaticModelConfig.class);
        photoConfig.getElements().add(element);
        photoConfig.setRootPath(new File(photo).getParent());
        return photoConfig;
    }

    private static void setPhoto(StaticElement element, String path) {
        // Source and target are the same picked file; no copy is made here.
        element.setLocalImageSrcPath(path);
        element.setLocalImageTargetPath(path);
        element.setMediaLayerType(MediaLayerType.IMAGE);
    }

    private void showPanel(View panel) {
        for (View p : new View[]{stickerPanel, textPanel, backgroundList, saveShareList}) {
            // Tapping the tab of the open panel closes it. Any other tab opens its own panel and
            // closes the rest.
            p.setVisibility(p == panel && p.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
        }
    }

    private void initStickerPanel() {
        final ViewPager pager = findViewById(R.id.editor_sticker_pager);
        stickerPagerAdapter = new StickerPagerAdapter(this, Arrays.asList(STICKER_GROUPS), Arrays.asList(STICKER_COUNTS));
        stickerPagerAdapter.setListener(new StickerPagerAdapter.WidgetCallback() {
            @Override
            public void addLogoWidget() {
                openGallery(true);
            }

            @Override
            public void addBitmapWidget(Bitmap bitmap, String path) {
                addSticker(bitmap, path);
            }
        });
        pager.setAdapter(stickerPagerAdapter);
        // Opens on page 1 (Tape_), not the Logo_ page.
        pager.setCurrentItem(1);
        RecyclerView groups = findViewById(R.id.editor_sticker_groups);
        groups.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        final StickerGroupAdapter groupAdapter = new StickerGroupAdapter(this,
                Arrays.copyOf(AssetImages.stickerIconIds, STICKER_GROUPS.length));
        // The group list and the pager follow each other: tapping a group turns the page, and
        // turning a page selects the group.
        groupAdapter.setGroupSelectListener(position -> pager.setCurrentItem(position));
        groups.setAdapter(groupAdapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                groupAdapter.setSelectedPosition(position);
            }
        });
    }

    private void addSticker(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return;
        }
        StickWidget widget = new StickWidget(this, bitmap);
        widget.setMode(1);
        widget.setLabel(path);
        widget.setListener(this);
        // Type 5 at the top right is the delete menu, which arrives as onLongPress. Type 2 at the
        // bottom right is the scale menu.
        widget.addItem(new EnhanceMenu(5, StickEnhance.Location.TOP_RIGHT,
                BitmapUtils.decodeResource(getResources(), R.drawable.sticker_menu_delete)));
        widget.addItem(new EnhanceMenu(2, StickEnhance.Location.BOTTOM_RIGHT,
                BitmapUtils.decodeResource(getResources(), R.drawable.sticker_menu_scale)));
        canvas.addSticker(widget);
    }

    /**
     * Added once the canvas has its size (its first layout over), with the saved matrix scaled
     * from the width of the canvas it was saved on, as the elements follow the canvas.
     */
    private void restoreSticker(TemplateConfigBean.TextBean bean, int savedWidth) {
        String path = bean.getBitmap_path();
        // A path starting with the separator loads from disk; anything else, including null, loads
        // from assets.
        Bitmap bitmap = path != null && path.startsWith(File.separator)
                ? BitmapUtils.loadBitmap(path, Bitmap.Config.ARGB_8888) : BitmapUtils.loadAssetBitmap(this, path);
        canvas.post(() -> {
            addSticker(bitmap, path);
            List<StickWidget> stickers = canvas.getStickers();
            // A null bitmap added no sticker, so there is nothing to place.
            if (bitmap != null) {
                // Example: a sticker saved on a 720 px canvas and shown on 1080 px gets scale 1.5.
                // The first six entries grow by it and the last three are kept.
                float scale = savedWidth > 0 ? canvas.getWidth() * 1f / savedWidth : 1f;
                stickers.get(stickers.size() - 1).setMatrix(new float[]{bean.getBitmap_matrix_0() * scale,
                        bean.getBitmap_matrix_1() * scale, bean.getBitmap_matrix_2() * scale,
                        bean.getBitmap_matrix_3() * scale, bean.getBitmap_matrix_4() * scale,
                        bean.getBitmap_matrix_5() * scale, bean.getBitmap_matrix_6(), bean.getBitmap_matrix_7(),
                        bean.getBitmap_matrix_8()});
            }
        });
    }

    private void initTextPanel() {
        textTabs.setDynamicText(false);
        final FontListAdapter fontAdapter = new FontListAdapter(this, index -> {
            if (editingText != null) {
                editingText.setFontName(((FontListAdapter) textOptions.getAdapter()).getSelectedName());
                canvas.updateElement(editingText);
            }
        });
        final ColorPaletteAdapter colorAdapter = new ColorPaletteAdapter();
        colorAdapter.setOnColorSelectedListener((color, index) -> {
            if (editingText != null) {
                editingText.setTextColor(color);
                // -1 clears any texture so that the picked colour shows.
                editingText.setTexBitmapIndex(-1);
                canvas.updateElement(editingText);
            }
        });
        final TextureAdapter textureAdapter = new TextureAdapter(this);
        textureAdapter.setListener((bitmap, index) -> {
            if (editingText != null) {
                editingText.setTexBitmapIndex(index);
                canvas.updateElement(editingText);
            }
        });
        textOptions.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // options and tabs line up by index: font, colour, texture.
        final RecyclerView.Adapter<?>[] options = {fontAdapter, colorAdapter, textureAdapter};
        int[] tabs = {R.id.editor_text_font, R.id.editor_text_color, R.id.editor_text_texture};
        for (int i = 0; i < tabs.length; i++) {
            final int tab = i;
            findViewById(tabs[i]).setOnClickListener(v -> {
                textTabs.setTrianglePosition(tab);
                textOptions.setAdapter(options[tab]);
            });
        }
        textOptions.setAdapter(fontAdapter);
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The equality check stops onTextEdit's setText from writing the same text back
                // and redrawing the element.
                if (editingText != null && !s.toString().equals(editingText.getPlaceHolder())) {
                    editingText.setPlaceHolder(s.toString());
                    canvas.updateElement(editingText);
                }
            }
        });
    }

    private void initBackgroundPanel() {
        List<FodderImgBgInfo> items = new ArrayList<>();
        try {
            // Every file in assets/fodderbg becomes an image background. A name containing _vip
            // marks it as VIP.
            for (String name : getAssets().list("fodderbg")) {
                items.add(new FodderImgBgInfo(FodderBgType.IMAGE, name.contains("_vip"), "fodderbg/" + name));
            }
        } catch (IOException e) {
            // If the listing fails, the background list stays empty.
            e.printStackTrace();
        }
        FodderBgAdapter adapter = new FodderBgAdapter(this);
        adapter.setCallBack(new OnFodderBgChangedListener() {
            @Override
            public void onFodderBgChanged(FodderBg fodder) {
                // A VIP background needs isVipAdsEnabled. Otherwise a subscribe prompt event is
                // posted and the background stays as it was.
                if (fodder.isVip() && !AppConfig.getInstance().isVipAdsEnabled()) {
                    EventBus.getDefault().post(new VipPromptEvent(IntentKeys.VALUE_SUBSCRIBE_RESOURCE));
                    return;
                }
                // Kept so that template_config.json stores it and reopening restores it.
                backgroundPath = ((FodderImgBgInfo) fodder).getOriginalPath();
                canvas.setBackgroundImage(BitmapUtils.loadAssetBitmap(NewStoryEditActivity.this, backgroundPath));
            }
        });
        adapter.setItems(items);
        backgroundList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        backgroundList.setAdapter(adapter);
    }

    private void openGallery(boolean logo) {
        Intent intent = new Intent();
        intent.setClassName(this, GALLERY_CLASS);
        intent.putExtra("is_add_logo_widget", logo);
        // These keys must match what the gallery reads, spelling included.
        intent.putExtra("templete_from_new_editor", true);
        intent.putExtra("key_from_ani_dt", false);
        // Started without a result; the pick comes back through onNewIntent.
        startActivity(intent);
    }

    @Override
    public void onAddMedia(StaticElement element) {
        // Kept until the pick arrives in onNewIntent.
        pendingElement = element;
        openGallery(false);
    }

    @Override
    public void onElementChanged(StaticElement element) {
    }

    @Override
    public void onTextEdit(StaticElement element, TextDisplayView textDisplayView) {
        editingText = element;
        textInput.setText(element.getPlaceHolder());
        // Hidden first so that the toggling showPanel always opens the text panel rather than
        // closing it.
        textPanel.setVisibility(View.GONE);
        showPanel(textPanel);
    }

    @Override
    public void onEdit(StaticElement element) {
    }

    @Override
    public void onEditStateChanged(boolean editing) {
    }

    @Override
    public void onChanged() {
    }

    @Override
    public void onClick(StickWidget item) {
    }

    /** The sticker's delete menu (type 5). */
    @Override
    public void onLongPress(StickWidget item) {
        canvas.removeSticker(item);
    }

    @Override
    public void onEdit(StickWidget item) {
    }

    /**
     * Saves the story image, or the video of an animated template (its Lottie texts handed over
     * through ElementCache; callbacks come from the worker thread); a paid template asks a non-VIP
     * user to subscribe instead.
     */
    void save() {
        // Only tipType 1 is gated. The check uses isVip, not isVipAdsEnabled as the background
        // list does.
        if (tipType == 1 && !AppConfig.getInstance().isVip()) {
            EventBus.getDefault().post(new VipPromptEvent(IntentKeys.VALUE_SUBSCRIBE_RESOURCE));
            return;
        }
        // A new story gets a newtemp_<ms> folder. storyDir then stays set, so a second save on
        // this screen writes over the same folder.
        final boolean newStory = storyDir == null;
        final long time = System.currentTimeMillis();
        if (newStory) {
            storyDir = new File(MyStoryPaths.getStoryDirectory(), "newtemp_" + time).getPath();
        }
        // Example: newtemp_123 gives 123_thumb.jpg, or 123.mp4 for an animated template. A
        // reopened story's folder name is used the same way.
        final String fileName = new File(storyDir).getName().replace("newtemp_", "") + (dynamic ? ".mp4" : "_thumb.jpg");
        if (dynamic) {
            List<TextInfo> texts = new ArrayList<>();
            for (StaticElement element : config.getElements()) {
                // Only Lottie text elements are passed, each with its current placeholder as the
                // text.
                if (element.isLottieText()) {
                    TextInfo text = new TextInfo();
                    text.element = element;
                    text.text = element.getPlaceHolder();
                    texts.add(text);
                }
            }
            ElementCache.setTextInfos(texts);
        }
        WatermarkManager watermarks = WatermarkManager.getInstance();
        Bitmap watermark = watermarks.isWatermarkEnabled() ? watermarks.getWatermarkBitmap() : null;
        saver.save(dynamic, storyDir + File.separator, fileName, watermark, canvas, new StoryEditSaver.SaveCallback() {
            @Override
            public void onStart() {
                runOnUiThread(() -> {
                    loadingDialog = new LoadingProgressDialog(NewStoryEditActivity.this);
                    // Backing out of the dialog cancels the save.
                    loadingDialog.setOnCancelListener(dialog -> saver.cancel());
                    loadingDialog.show();
                });
            }

            @Override
            public void onSuccess(String targetPath, boolean needDialog) {
                runOnUiThread(() -> saved(targetPath, fileName, time));
            }

            @Override
            public void onFail() {
                runOnUiThread(() -> {
                    dismissLoading();
                    Toast.makeText(NewStoryEditActivity.this, R.string.editor_save_failed, Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onProgress(float progress) {
            }
        });
    }

    private void saved(String targetPath, String fileName, long time) {
        dismissLoading();
        // The thumbnail path is rebuilt from storyDir and fileName; targetPath is used only for
        // sharing.
        String thumb = storyDir + File.separator + fileName;
        // The config is written before the row is added, so a failed write leaves no My Stories
        // row for a folder without template_config.json.
        if (!writeStoryConfig()) {
            Toast.makeText(this, R.string.editor_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        addStoryRow(thumb, time);
        // Shares use the saver's target when it gives one, otherwise the file in the story folder.
        savedUri = TextUtils.isEmpty(targetPath) ? Uri.fromFile(new File(thumb)) : Uri.parse(targetPath);
        showSaveShare();
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * template_config.json: the template fields TemplateConfigParser writes (stickers in "text"),
     * plus the edited elements, the template folder, the background and the canvas width that the
     * sticker matrices are in, which reopening reads.
     */
    private boolean writeStoryConfig() {
        String base = TemplateConfigParser.buildTemplateJson(templatePath, null, storyDir, canvas.getStickers(),
                originalImage, false, tipType, productId, freePuzzle, 0, dynamic, "", "");
        JsonObject json = JsonParser.parseString(base).getAsJsonObject();
        Gson gson = new Gson();
        json.add("elements", gson.toJsonTree(config.getElements()));
        json.addProperty("rootPath", config.getRootPath());
        json.addProperty("background", backgroundPath);
        // restoreSticker scales the saved matrices by this width. Without it, stickers reopen
        // unscaled on a canvas of another size.
        json.addProperty("canvasWidth", canvas.getWidth());
        // The file is overwritten whole on each save. Any IOException, such as a missing folder,
        // reports failure.
        try (FileOutputStream out = new FileOutputStream(new File(storyDir, "template_config.json"))) {
            // Written as UTF-8 explicitly, not in the platform default charset.
            out.write(json.toString().getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The My Stories row; a reopened story keeps its row and gets the new thumbnail. */
    private void addStoryRow(String thumb, long time) {
        StoryCltDao dao = AppDataBase.Companion.getInstance(getApplicationContext()).storyCltDao();
        StoryEntity entity = dao.findByPath(storyDir);
        if (entity == null) {
            entity = new StoryEntity();
            entity.path = storyDir;
            // The create time is set only for a new row, so a reopened story keeps its first time.
            entity.setCreateTime(time);
            entity.setOldTemplate(false);
        }
        entity.shcutImagePath = thumb;
        dao.insert(entity);
    }

    private void showSaveShare() {
        saveShareList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        saveShareList.setAdapter(new SaveShareAdapter(this, item -> share(item.itemId)));
        // Hidden first so that the toggling showPanel opens it even when an earlier save left it
        // open.
        saveShareList.setVisibility(View.GONE);
        showPanel(saveShareList);
    }

    private void share(int itemId) {
        // Animated templates were saved as video, so their shares use the video type.
        String type = dynamic ? "video" : "image";
        if (itemId == R.id.id_save_to_album) {
            Toast.makeText(this, R.string.editor_saved, Toast.LENGTH_SHORT).show();
        } else if (itemId == R.id.id_share_to_instagram) {
            ShareUtils.shareToInstagram(this, savedUri, type, false);
        } else if (itemId == R.id.id_share_to_instagram_story) {
            ShareUtils.shareToInstagram(this, savedUri, type, true);
        } else if (itemId == R.id.id_share_to_facebook) {
            ShareUtils.shareToFacebook(this, savedUri, type);
        } else if (itemId == R.id.id_share_to_whatsapp) {
            ShareUtils.shareToWhatsApp(this, savedUri, type);
        } else {
            ShareUtils.shareToAnyApp(this, savedUri, type);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so that a save still running when the screen closes does not leave the
        // dialog on a window that is gone.
        dismissLoading();
        if (canvas != null) {
            canvas.reset();
        }
        super.onDestroy();
    }

    /** The editor's own fields of template_config.json. */
    static class SavedExtras {
        String background;
        int canvasWidth;
    }
}
