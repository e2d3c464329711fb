/*
 * Drives NewStoryEditActivity through whole user flows on a two-element template that setUp
 * writes: opening it as a favourite or from My Stories, editing the photo, text, stickers and
 * background, saving, sharing, watermarking and subscription prompts. openTemplate and reopen
 * start the editor from the Intent the app's adapters send, editEverything performs the full edit
 * sequence that later tests save and reopen, and save clicks the save button and reads the stored
 * story back from Room. The test instance is an EventBus subscriber gathering VipPromptEvent in
 * prompts, and each test starts with empty tables. Layout runs on a 360×640 dp mdpi screen with
 * native graphics, so pixel checks read real drawing.
 */
package com.cydelor.storyart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cydelor.storyart.R;
import com.cydelor.storyart.adapter.FontListAdapter;
import com.cydelor.storyart.app.MyStoryPaths;
import com.cydelor.storyart.app.collection.adapter.StaticTemplateAdapter;
import com.cydelor.storyart.app.storyopen.StoryDirOpener;
import com.cydelor.storyart.bean.StaticElement;
import com.cydelor.storyart.common.media.FontUtils;
import com.cydelor.storyart.editor.enhance.StickWidget;
import com.cydelor.storyart.event.VipPromptEvent;
import com.cydelor.storyart.m.StoryConstants;
import com.cydelor.storyart.room.AppDataBase;
import com.cydelor.storyart.room.CltResource;
import com.cydelor.storyart.room.StoryEntity;
import com.cydelor.storyart.staticmodel.StaticModelCellView;
import com.cydelor.storyart.staticmodel.StaticModelRootView;
import com.cydelor.storyart.view.StickerSelectLogoView;
import com.cydelor.watermark.WatermarkManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The static editor on a template made here: a photo element and a text element.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class NewStoryEditActivityTest {
    /**
     * Set fresh in setUp from Robolectric's application.
     */
    private Application app;
    /**
     * Template folder written by setUp and opened by openTemplate.
     */
    private File template;
    /**
     * Filled by onVipPrompt; subscription tests read the first entry's subsFrom.
     */
    private final List<VipPromptEvent> prompts = new ArrayList<>();

    /**
     * Receives each VipPromptEvent posted while this instance is registered, from setUp to
     * tearDown.
     */
    @Subscribe
    public void onVipPrompt(VipPromptEvent event) {
        prompts.add(event);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Registered before any template opens, so prompts raised while opening are caught too.
        EventBus.getDefault().register(this);
        // Sets up the story directories that save and MyStoryPaths.getStoryDirectory use.
        MyStoryPaths.initDirectory(app);
        // Tables are emptied so save can take row 0 as the story just saved.
        AppDataBase.Companion.getInstance(app).clearAllTables();
        template = new File(app.getFilesDir(), "template/7/101");
        template.mkdirs();
        // A 90×160 red photo; its 90 px width is checked as shown.
        writePng(new File(template, "photo.png"), 90, 160, Color.RED);
        // Image element 1 at 10% left and top, 80% wide, 50% tall; text element 2 at 70% from the
        // top, full width, 10% tall, placeholder Hello, size 60, blue. The layout test checks
        // these values.
        Files.write(new File(template, "template.json").toPath(), ("{\"elements\":["
                + "{\"type\":\"image\",\"id\":\"1\",\"imageName\":\"photo.png\",\"constraints\":{"
                + "\"left\":{\"percentage\":0.1,\"constant\":0},\"top\":{\"percentage\":0.1,\"constant\":0},"
                + "\"width\":{\"percentage\":0.8,\"constant\":0},\"height\":{\"percentage\":0.5,\"constant\":0}}},"
                + "{\"type\":\"text\",\"id\":\"2\",\"placeHolder\":\"Hello\",\"fontName\":\"Arial\",\"fontSize\":60,"
                + "\"textColor\":\"#0000ff\",\"constraints\":{\"left\":{\"percentage\":0,\"constant\":0},"
                + "\"top\":{\"percentage\":0.7,\"constant\":0},\"width\":{\"percentage\":1,\"constant\":0},"
                + "\"height\":{\"percentage\":0.1,\"constant\":0}}}]}").getBytes());
    }

    /** WatermarkManager keeps the first preferences it reads: later tests' applications need their own. */
    @After
    public void tearDown() throws Exception {
        // Unregistered so the next test's instance is the only subscriber.
        EventBus.getDefault().unregister(this);
        // prefs is private, so reflection is used to clear it on the singleton.
        Field prefs = WatermarkManager.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(WatermarkManager.getInstance(), null);
    }

    /**
     * Writes a solid-colour w×h PNG; PNG is lossless, so the quality value 100 has no effect.
     */
    private static void writePng(File file, int w, int h, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Decodes the file into a Bitmap, null if it is not an image, and closes the stream.
     */
    private static Bitmap decode(File file) throws Exception {
        try (java.io.FileInputStream in = new java.io.FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * Runs main-looper tasks that are due now; steps call it after clicks so posted work lands
     * before the checks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the template as a favourite does (StaticTemplateAdapter). */
    private ActivityController<NewStoryEditActivity> openTemplate(boolean paid) throws Exception {
        // A started host Activity whose shadow records the Intent the adapter starts.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CltResource item = new CltResource();
        item.resourcePath = template.getPath();
        item.setId("101");
        // A product id marks the template as paid; null leaves it free.
        item.setProductId(paid ? "story.pack" : null);
        // onItemClick is private, so it is called by reflection with this CltResource, as a tap on
        // the item would.
        Method click = StaticTemplateAdapter.class.getDeclaredMethod("onItemClick", CltResource.class);
        click.setAccessible(true);
        click.invoke(new StaticTemplateAdapter(host), item);
        // The adapter's Intent is reused to build the editor, so the editor sees exactly the
        // extras a real tap sends.
        Intent intent = shadowOf(host).getNextStartedActivity();
        // setup runs create, start and resume; idle then lets posted layout work finish.
        ActivityController<NewStoryEditActivity> controller = Robolectric.buildActivity(NewStoryEditActivity.class, intent).setup();
        idle();
        return controller;
    }

    /**
     * Collects only the StaticModelCellView children of the canvas, in child order, and returns
     * the index-th; with this template 0 is the photo and 1 the text. An index past the cells
     * throws.
     */
    private static StaticModelCellView cell(NewStoryEditActivity activity, int index) {
        StaticModelRootView canvas = activity.findViewById(R.id.editor_canvas);
        List<StaticModelCellView> cells = new ArrayList<>();
        for (int i = 0; i < canvas.getChildCount(); i++) {
            if (canvas.getChildAt(i) instanceof StaticModelCellView) {
                cells.add((StaticModelCellView) canvas.getChildAt(i));
            }
        }
        return cells.get(index);
    }

    /**
     * Assumes the cell's first child is an ImageView showing a BitmapDrawable, and returns that
     * bitmap.
     */
    private static Bitmap shown(StaticModelCellView cell) {
        return ((BitmapDrawable) ((ImageView) cell.getChildAt(0)).getDrawable()).getBitmap();
    }

    /**
     * Clicks the whole item view.
     */
    private static void clickItem(RecyclerView list, int position) {
        clickItem(list, position, View.NO_ID);
    }

    /**
     * Measures and lays out the list at 2000×200 so holders exist for the positions clicked; with
     * a viewId it clicks that child inside the item, otherwise the item itself. A position with no
     * holder makes findViewHolderForAdapterPosition return null, and the click throws.
     */
    private static void clickItem(RecyclerView list, int position, int viewId) {
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 200);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        (viewId == View.NO_ID ? item : item.findViewById(viewId)).performClick();
        idle();
    }

    /**
     * Dispatches one single-pointer event at (x, y) with down time and event time both now, then
     * idles.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle();
    }

    /**
     * Maps a point in the sticker content's own coordinates through the content's matrix; the
     * tests use (24, 24) as its centre, (48, 48) as its scale-and-rotate corner and (48, 0) as its
     * delete corner.
     */
    private static float[] mapped(StickWidget widget, float x, float y) {
        float[] point = {x, y};
        Matrix matrix = widget.getContent().getMatrix();
        matrix.mapPoints(point);
        return point;
    }

    @Test
    public void templateOpensWithItsElementsLaidOut() throws Exception {
        NewStoryEditActivity activity = openTemplate(false).get();
        StaticModelRootView canvas = activity.findViewById(R.id.editor_canvas);
        // Integer math: a canvas 300 wide must be 300 × 16 / 9 = 533 tall.
        assertEquals(canvas.getWidth() * 16 / 9, canvas.getHeight());

        StaticModelCellView photo = cell(activity, 0);
        // Position and size follow the template's fractions, rounded, e.g. 0.8 × 300 = 240 for the
        // width.
        assertEquals(Math.round(canvas.getWidth() * 0.1f), photo.getLeft());
        assertEquals(Math.round(canvas.getHeight() * 0.1f), photo.getTop());
        assertEquals(Math.round(canvas.getWidth() * 0.8f), photo.getWidth());
        // The shown bitmap is the 90 px wide source, not scaled.
        assertEquals(90, shown(photo).getWidth());

        StaticModelCellView text = cell(activity, 1);
        assertEquals(Math.round(canvas.getHeight() * 0.7f), text.getTop());
        TextView label = text.getTextDisplayView();
        assertEquals("Hello", label.getText().toString());
        // #0000ff parses to Color.BLUE.
        assertEquals(Color.BLUE, label.getCurrentTextColor());
        // Font size scales with the canvas: 60 × 300 / 750 = 24 px for a 300 px canvas.
        assertEquals(60 * canvas.getWidth() / 750f, label.getTextSize(), 0.01f);
    }

    /** The sticker panel's Tape page, the one the pager opens on. */
    private static RecyclerView tapePage(NewStoryEditActivity activity) {
        // Returns the first pager child holding the sticker list; if none does, getChildAt returns
        // null and this throws.
        ViewPager pager = activity.findViewById(R.id.editor_sticker_pager);
        idle();
        for (int i = 0; ; i++) {
            RecyclerView page = pager.getChildAt(i).findViewById(R.id.free_puzzle_stick_recyclerview);
            if (page != null) {
                return page;
            }
        }
    }

    /** Edits every part, as a user would, and leaves the picked photo path in `picked`. */
    private File editEverything(ActivityController<NewStoryEditActivity> controller) throws Exception {
        // The steps run in order and each checks its own effect before the next begins.
        NewStoryEditActivity activity = controller.get();
        StaticModelRootView canvas = activity.findViewById(R.id.editor_canvas);

        // Photo: the cell opens the gallery, whose answer comes back as file_path.
        cell(activity, 0).performClick();
        // The photo cell starts the gallery Activity instead of editing in place.
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewStoryEditActivity.GALLERY_CLASS, gallery.getComponent().getClassName());
        assertTrue(gallery.getBooleanExtra("templete_from_new_editor", false));
        File picked = new File(app.getFilesDir(), "picked.png");
        writePng(picked, 40, 30, Color.GREEN);
        // The gallery's answer is delivered as a new Intent with file_path and return type 5.
        controller.newIntent(new Intent().putExtra("file_path", picked.getPath()).putExtra("extra_editpage_rettype", 5));
        idle();
        // The cell now shows the 40 px wide picked photo.
        assertEquals(40, shown(cell(activity, 0)).getWidth());

        // Text: content, then colour, then texture.
        cell(activity, 1).performClick();
        // Clicking the text cell opens the text panel; typing into its input updates the label.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.editor_text_panel).getVisibility());
        ((EditText) activity.findViewById(R.id.editor_text_input)).setText("Bye");
        TextView label = cell(activity, 1).getTextDisplayView();
        assertEquals("Bye", label.getText().toString());
        RecyclerView options = activity.findViewById(R.id.editor_text_options);
        // The options list first shows fonts; item 1 becomes the selected font and the element
        // stores its name.
        clickItem(options, 1);
        FontListAdapter fonts = (FontListAdapter) options.getAdapter();
        assertEquals(1, fonts.getSelectedIndex());
        assertEquals(fonts.getSelectedName(), cell(activity, 1).getElement().getFontName());
        // The colour tab reuses the same options list; item 5 gives #ff708b.
        activity.findViewById(R.id.editor_text_color).performClick();
        clickItem(options, 5);
        assertEquals(Color.parseColor("#ff708b"), label.getCurrentTextColor());
        // The texture tab reuses it again; item 3 sets texture index 3 and a shader on the label's
        // paint.
        activity.findViewById(R.id.editor_text_texture).performClick();
        clickItem(options, 3);
        assertEquals(3, cell(activity, 1).getElement().getTexBitmapIndex());
        assertNotNull(label.getPaint().getShader());

        // Stickers: a VIP one stays locked and asks to subscribe; a free one is added.
        activity.findViewById(R.id.editor_tab_sticker).performClick();
        // Tape item 1 adds nothing and posts a prompt; item 0 adds a sticker.
        RecyclerView tape = tapePage(activity);
        clickItem(tape, 1, R.id.stick_image);
        assertEquals(0, canvas.getStickers().size());
        assertEquals("6", prompts.get(0).getSubsFrom());
        clickItem(tape, 0, R.id.stick_image);
        assertEquals(1, canvas.getStickers().size());

        // Move it, then scale and rotate it by its corner handle.
        StickWidget sticker = canvas.getStickers().get(0);
        // Dragging from the centre by (30, 20) moves the mapped centre by the same amount, within
        // 1 px.
        float[] centre = mapped(sticker, 24, 24);
        touch(canvas, MotionEvent.ACTION_DOWN, centre[0], centre[1]);
        touch(canvas, MotionEvent.ACTION_MOVE, centre[0] + 30, centre[1] + 20);
        touch(canvas, MotionEvent.ACTION_UP, centre[0] + 30, centre[1] + 20);
        float[] moved = mapped(sticker, 24, 24);
        assertEquals(centre[0] + 30, moved[0], 1f);
        assertEquals(centre[1] + 20, moved[1], 1f);
        // Dragging the corner handle by (20, 40) must both scale above 1.2 and rotate by more than
        // half a degree.
        float[] corner = mapped(sticker, 48, 48);
        touch(canvas, MotionEvent.ACTION_DOWN, corner[0], corner[1]);
        touch(canvas, MotionEvent.ACTION_MOVE, corner[0] + 20, corner[1] + 40);
        touch(canvas, MotionEvent.ACTION_UP, corner[0] + 20, corner[1] + 40);
        assertTrue(sticker.getContent().getCurrentScale() > 1.2f);
        assertNotEquals(0.0, sticker.getRotation(), 0.5);

        // A second sticker, deleted by its delete handle.
        clickItem(tape, 0, R.id.stick_image);
        // A tap down and up on the second sticker's delete corner removes it, leaving only the
        // first.
        StickWidget second = canvas.getStickers().get(1);
        float[] delete = mapped(second, 48, 0);
        touch(canvas, MotionEvent.ACTION_DOWN, delete[0], delete[1]);
        touch(canvas, MotionEvent.ACTION_UP, delete[0], delete[1]);
        assertEquals(Collections.singletonList(sticker), canvas.getStickers());

        // Background.
        activity.findViewById(R.id.editor_tab_background).performClick();
        // Background item 0 paints the canvas corner rgb(250, 230, 200).
        clickItem(activity.findViewById(R.id.editor_background_list), 0);
        Bitmap drawn = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(drawn));
        assertEquals(Color.rgb(250, 230, 200), drawn.getPixel(2, 2));
        // Returned so the reopen test can compare the stored photo path.
        return picked;
    }

    @Test
    public void photoTextStickerAndBackgroundAreEdited() throws Exception {
        editEverything(openTemplate(false));
    }

    /** A copied sticker gets its own handles: placing the copy leaves the original's delete handle where it was. */
    @Test
    public void stickerCopyKeepsTheOriginalsHandles() throws Exception {
        // Copies a sticker through its private clone, then deletes the original by its delete
        // corner; the canvas must end with no stickers.
        NewStoryEditActivity activity = openTemplate(false).get();
        StaticModelRootView canvas = activity.findViewById(R.id.editor_canvas);
        activity.findViewById(R.id.editor_tab_sticker).performClick();
        clickItem(tapePage(activity), 0, R.id.stick_image);
        StickWidget sticker = canvas.getStickers().get(0);
        Method copy = StickWidget.class.getDeclaredMethod("clone");
        copy.setAccessible(true);
        // The clone's return value is not kept.
        copy.invoke(sticker);
        float[] delete = mapped(sticker, 48, 0);
        touch(canvas, MotionEvent.ACTION_DOWN, delete[0], delete[1]);
        touch(canvas, MotionEvent.ACTION_UP, delete[0], delete[1]);
        assertTrue(canvas.getStickers().isEmpty());
    }

    /**
     * Clicks save and advances main-looper time by 1 s so delayed save work runs. Returns the
     * folder of the first Room row, or null when nothing was saved, which the paid-template test
     * expects.
     */
    private File save(NewStoryEditActivity activity) {
        activity.findViewById(R.id.editor_save).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<StoryEntity> rows = AppDataBase.Companion.getInstance(app).storyCltDao().getAll();
        return rows.isEmpty() ? null : new File(rows.get(0).getPath());
    }

    @Test
    public void saveWritesTheStoryImageFolderAndMyStoriesRowAndShares() throws Exception {
        WatermarkManager.getInstance().context = app;
        ActivityController<NewStoryEditActivity> controller = openTemplate(false);
        editEverything(controller);
        NewStoryEditActivity activity = controller.get();
        File story = save(activity);

        // The folder is newtemp_ plus a suffix and the image inside is suffix_thumb.jpg; e.g.
        // newtemp_42 holds 42_thumb.jpg.
        assertTrue(story.getName().startsWith("newtemp_"));
        File image = new File(story, story.getName().substring("newtemp_".length()) + "_thumb.jpg");
        Bitmap saved = decode(image);
        // The saved image is 1080×1920 whatever the on-screen canvas size.
        assertEquals(1080, saved.getWidth());
        assertEquals(1920, saved.getHeight());
        // A file of the same name is also placed in StoryConstants.outputDir.
        assertTrue(new File(StoryConstants.outputDir, image.getName()).isFile());
        String config = new String(Files.readAllBytes(new File(story, "template_config.json").toPath()));
        // The saved config holds the edited text, Bye.
        assertTrue(config.contains("\"placeHolder\":\"Bye\""));
        // The Room row's fileName is the image path.
        assertEquals(image.getPath(), AppDataBase.Companion.getInstance(app).storyCltDao().getAll().get(0).getFileName());
        // A 360×640 scaled copy is written under target/screenshots for viewing; nothing reads it
        // back.
        new File("target/screenshots").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screenshots/saved_story.png")) {
            Bitmap.createScaledBitmap(saved, 360, 640, true).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        RecyclerView share = activity.findViewById(R.id.editor_save_share_list);
        assertEquals(View.VISIBLE, share.getVisibility());
        // Share item 5 starts a chooser wrapping an ACTION_SEND whose stream Uri ends in the saved
        // image's name.
        clickItem(share, 5);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(image.getName(), ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
    }

    @Test
    public void watermarkIsDrawnOnlyWhileTheSettingIsOn() throws Exception {
        // One singleton serves both saves, so changing its setting between rounds affects the next
        // save.
        WatermarkManager watermarks = WatermarkManager.getInstance();
        watermarks.context = app;
        int[] marked = new int[2];
        // Round 0 saves with the watermark on, round 1 with it off; tables are cleared each round
        // so save reads this round's row.
        for (int i = 0; i < 2; i++) {
            watermarks.setWatermarkEnabled(i == 0);
            AppDataBase.Companion.getInstance(app).clearAllTables();
            File story = save(openTemplate(false).get());
            // substring(8) drops "newtemp_", which is 8 characters.
            Bitmap saved = decode(new File(story, story.getName().substring(8) + "_thumb.jpg"));
            // The bottom strip is plain white canvas unless the watermark is drawn there.
            for (int y = saved.getHeight() - 300; y < saved.getHeight(); y += 2) {
                // Every second pixel of the bottom 300 rows; a pixel counts when red plus blue is
                // under 400, so white (255 + 255 = 510) does not count.
                for (int x = 0; x < 1080; x += 2) {
                    marked[i] += Color.red(saved.getPixel(x, y)) + Color.blue(saved.getPixel(x, y)) < 400 ? 1 : 0;
                }
            }
        }
        // The setting is switched back on after both rounds.
        watermarks.setWatermarkEnabled(true);
        // More than 100 marked pixels with the watermark on, none with it off.
        assertTrue(marked[0] > 100);
        assertEquals(0, marked[1]);
    }

    @Test
    public void paidTemplateAsksANonVipUserToSubscribeInsteadOfSaving() throws Exception {
        // A paid template with no VIP stores no row, so save returns null, and a prompt carries
        // subsFrom "6".
        File story = save(openTemplate(true).get());
        assertNull(story);
        assertEquals("6", prompts.get(0).getSubsFrom());
    }

    /** Opens the newest story as My Stories does (StoryDirOpener). */
    private NewStoryEditActivity reopen() {
        // Mirrors a tap in My Stories: builds StoryDirOpener over the Room rows with the first
        // row's path, creates and binds holder 0, clicks its image and builds the editor from the
        // started Intent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<StoryEntity> rows = AppDataBase.Companion.getInstance(app).storyCltDao().getAll();
        StoryDirOpener opener = new StoryDirOpener(host, rows, Collections.singletonList(rows.get(0).getPath()));
        // The holder type comes from the adapter, so var is used and the holder is cast where its
        // view is needed.
        var holder = opener.onCreateViewHolder(new FrameLayout(host), opener.getItemViewType(0));
        opener.onBindViewHolder(holder, 0);
        ((RecyclerView.ViewHolder) holder).itemView.findViewById(R.id.item_my_story_image).performClick();
        Intent reopen = shadowOf(host).getNextStartedActivity();
        assertEquals(NewStoryEditActivity.class.getName(), reopen.getComponent().getClassName());
        NewStoryEditActivity activity = Robolectric.buildActivity(NewStoryEditActivity.class, reopen).setup().get();
        idle();
        return activity;
    }

    @Test
    public void savedStoryReopensFromMyStoriesWithItsEdits() throws Exception {
        WatermarkManager.getInstance().context = app;
        ActivityController<NewStoryEditActivity> controller = openTemplate(false);
        File picked = editEverything(controller);
        save(controller.get());
        // The first editor is torn down so only the reopened one is alive.
        controller.pause().stop().destroy();

        NewStoryEditActivity activity = reopen();
        StaticElement photo = cell(activity, 0).getElement();
        // The photo element keeps the picked file's path and shows its 40 px width.
        assertEquals(picked.getPath(), photo.getLocalImageTargetPath());
        assertEquals(40, shown(cell(activity, 0)).getWidth());
        StaticElement text = cell(activity, 1).getElement();
        assertEquals("Bye", text.getPlaceHolder());
        // The colour is stored as the hex string of the picked swatch.
        assertEquals("#ff708b", text.getTextColor());
        assertEquals(3, text.getTexBitmapIndex());
        StaticModelRootView canvas = activity.findViewById(R.id.editor_canvas);
        // Only the first sticker remains; the second was deleted during editing.
        assertEquals(1, canvas.getStickers().size());
        Bitmap drawn = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(drawn));
        // The reopened canvas shows the saved background.
        assertEquals(Color.rgb(250, 230, 200), drawn.getPixel(2, 2));
    }
    /**
     * Adds two gallery logos as stickers, then picks one by its picture in the logo view.
     */
    @Test
    public void logosFromTheGalleryBecomeStickersAndTheirPicturesPickTheRightLogo() throws Exception {
        ActivityController<NewStoryEditActivity> controller = openTemplate(false);
        NewStoryEditActivity activity = controller.get();
        StaticModelRootView canvas = activity.findViewById(R.id.editor_canvas);
        activity.findViewById(R.id.editor_tab_sticker).performClick();
        ViewPager pager = activity.findViewById(R.id.editor_sticker_pager);
        // The pager is moved to page 0; the last StickerSelectLogoView child found is used.
        pager.setCurrentItem(0);
        idle();
        StickerSelectLogoView logos = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof StickerSelectLogoView) {
                logos = (StickerSelectLogoView) pager.getChildAt(i);
            }
        }
        ((ViewGroup) logos.findViewById(R.id.root_choose_sticker_single)).getChildAt(0).performClick();
        // The first single-choice child starts a gallery pick marked as a logo pick.
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("is_add_logo_widget", false));

        File square = new File(app.getFilesDir(), "square.png");
        File wide = new File(app.getFilesDir(), "wide.png");
        writePng(square, 20, 20, Color.BLUE);
        writePng(wide, 40, 20, Color.YELLOW);
        for (File logo : new File[]{square, wide}) {
            // Each logo comes back as a new Intent with file_path and return type 6.
            controller.newIntent(new Intent().putExtra("file_path", logo.getPath()).putExtra("extra_editpage_rettype", 6));
            idle();
        }
        assertEquals(2, canvas.getStickers().size());
        // With logos present, the logo view shows its multi-picture layout.
        assertEquals(View.VISIBLE, logos.findViewById(R.id.root_choose_sticker_multi).getVisibility());
        // The newest logo comes first, so the second picture is the square one.
        ((ViewGroup) logos.findViewById(R.id.layout_select_picture_two)).getChildAt(0).performClick();
        // The picture click adds a third sticker whose bitmap is square and whose label names a
        // temp logo.
        StickWidget picked = canvas.getStickers().get(2);
        assertEquals(picked.getBitmap().getWidth(), picked.getBitmap().getHeight());
        assertTrue(picked.getLabel().contains("temp_logo_"));
    }

    @Test
    public void constraintsPlaceElementsFromEitherEdgeOrTheCentre() {
        // Worked layout on a 750×1334 canvas: width 0.5 × 750 = 375; right offset 0.1 × 750 + 15 =
        // 90, so left = 750 − 90 − 375 = 285; height 0 × 1334 + 150 = 150; centre 0.5 × 1334 =
        // 667, so top = 667 − 75 = 592.
        StaticElement element = com.cydelor.common.utils.GsonUtil.fromJson("{\"constraints\":{"
                + "\"right\":{\"percentage\":0.1,\"constant\":15},\"width\":{\"percentage\":0.5,\"constant\":0},"
                + "\"centerY\":{\"percentage\":0.5,\"constant\":0},\"height\":{\"percentage\":0,\"constant\":150}}}",
                StaticElement.class);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(1, 1);
        com.cydelor.storyart.staticmodel.ElementLayoutUtils.applyLayout(element, lp, 750, 1334);
        assertEquals(750 - 75 - 15 - 375, lp.leftMargin);
        assertEquals(375, lp.width);
        assertEquals(150, lp.height);
        assertEquals(667 - 75, lp.topMargin);
    }
    @Test
    public void aPhotoPickedAloneFillsTheCanvas() throws Exception {
        // A photo given straight to the editor, with no template, must fill the whole canvas in
        // one cell.
        File photo = new File(app.getFilesDir(), "alone.png");
        writePng(photo, 30, 50, Color.CYAN);
        NewStoryEditActivity activity = Robolectric.buildActivity(NewStoryEditActivity.class, new Intent(app, NewStoryEditActivity.class)
                .putExtra("file_path", photo.getPath()).putExtra("extra_editpage_rettype", 5)).setup().get();
        idle();
        StaticModelRootView canvas = activity.findViewById(R.id.editor_canvas);
        assertEquals(canvas.getWidth(), cell(activity, 0).getWidth());
        assertEquals(canvas.getHeight(), cell(activity, 0).getHeight());
        // The shown bitmap is the 30 px wide source.
        assertEquals(30, shown(cell(activity, 0)).getWidth());
    }

    @Test
    public void aStoryWhoseConfigIsGoneClosesTheEditor() {
        // This path is never created, so the editor must finish itself during setup.
        File gone = new File(MyStoryPaths.getStoryDirectory(), "newtemp_1/template_config.json");
        NewStoryEditActivity activity = Robolectric.buildActivity(NewStoryEditActivity.class, new Intent(app, NewStoryEditActivity.class)
                .putExtra("json_path", gone.getPath())).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aReopenedStickerKeepsItsPlaceOnTheCanvas() throws Exception {
        // Moves a sticker by (−40, −60), saves, reopens, and expects its centre scaled by the
        // canvas growth.
        NewStoryEditActivity activity = openTemplate(false).get();
        StaticModelRootView canvas = activity.findViewById(R.id.editor_canvas);
        activity.findViewById(R.id.editor_tab_sticker).performClick();
        clickItem(tapePage(activity), 0, R.id.stick_image);
        StickWidget sticker = canvas.getStickers().get(0);
        float[] centre = mapped(sticker, 24, 24);
        touch(canvas, MotionEvent.ACTION_DOWN, centre[0], centre[1]);
        touch(canvas, MotionEvent.ACTION_MOVE, centre[0] - 40, centre[1] - 60);
        touch(canvas, MotionEvent.ACTION_UP, centre[0] - 40, centre[1] - 60);
        float[] moved = mapped(sticker, 24, 24);
        int width = canvas.getWidth();
        save(activity);

        // Reopened without the sticker panel, the canvas is larger than when it was saved.
        StaticModelRootView reopened = reopen().findViewById(R.id.editor_canvas);
        // E.g. a canvas 300 wide when saved and 400 when reopened gives scale 1.33, so a centre at
        // 120 should come back at 160.
        float scale = reopened.getWidth() * 1f / width;
        assertTrue(scale > 1.2f);
        float[] restored = mapped(reopened.getStickers().get(0), 24, 24);
        assertEquals(moved[0] * scale, restored[0], 1f);
        assertEquals(moved[1] * scale, restored[1], 1f);
    }

    @Test
    public void aStickerKeepsItsPlaceOnTheCanvasWhenPanelsChangeItsSize() throws Exception {
        NewStoryEditActivity activity = openTemplate(false).get();
        StaticModelRootView canvas = activity.findViewById(R.id.editor_canvas);
        activity.findViewById(R.id.editor_tab_sticker).performClick();
        clickItem(tapePage(activity), 0, R.id.stick_image);
        float[] placed = mapped(canvas.getStickers().get(0), 24, 24);
        int width = canvas.getWidth();
        // Clicking the sticker tab again, then the background tab, must leave a canvas more than
        // 10% wider, with the sticker's centre scaled to match.
        activity.findViewById(R.id.editor_tab_sticker).performClick();
        idle();
        activity.findViewById(R.id.editor_tab_background).performClick();
        idle();
        float scale = canvas.getWidth() * 1f / width;
        assertTrue(scale > 1.1f);
        float[] now = mapped(canvas.getStickers().get(0), 24, 24);
        assertEquals(placed[0] * scale, now[0], 1f);
        assertEquals(placed[1] * scale, now[1], 1f);
    }

    @Test
    public void everyStickerGroupOpensFirstToLastAndBackAndGivesASticker() throws Exception {
        NewStoryEditActivity activity = openTemplate(false).get();
        StaticModelRootView canvas = activity.findViewById(R.id.editor_canvas);
        activity.findViewById(R.id.editor_tab_sticker).performClick();
        ViewPager pager = activity.findViewById(R.id.editor_sticker_pager);
        RecyclerView groups = activity.findViewById(R.id.editor_sticker_groups);
        // Steps walk the groups from 0 to last and back: for last = 3 the groups are 0, 1, 2, 3,
        // 2, 1, 0.
        int last = NewStoryEditActivity.STICKER_GROUPS.length - 1;
        for (int step = 0; step <= 2 * last; step++) {
            int group = step <= last ? step : 2 * last - step;
            clickItem(groups, group, R.id.stick_group_name_image);
            // The pager scrolls on each frame drawn: the first frame after the scroll's time ends it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // computeScroll ends the scroll after the time advanced above, so getCurrentItem has
            // settled.
            pager.computeScroll();
            idle();
            assertEquals(group, pager.getCurrentItem());
            // Stickers are added only on forward steps after the first, one per step, so step k
            // leaves k stickers.
            if (step > 0 && step <= last) {
                // The group's page: its free sticker is added, the VIP one asks to subscribe.
                for (int i = 0; i < pager.getChildCount(); i++) {
                    // The page on screen is the child whose left edge equals the pager's scroll
                    // position.
                    if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                        RecyclerView page = pager.getChildAt(i).findViewById(R.id.free_puzzle_stick_recyclerview);
                        clickItem(page, 0, R.id.stick_image);
                        clickItem(page, 1, R.id.stick_image);
                    }
                }
                assertEquals(step, canvas.getStickers().size());
                // The newest sticker's label starts with stick/ and the group's name.
                assertTrue(canvas.getStickers().get(step - 1).getLabel().startsWith("stick/" + NewStoryEditActivity.STICKER_GROUPS[group]));
            }
        }
    }

    @Test
    public void aSecondSaveLeavesTheShareListShown() throws Exception {
        NewStoryEditActivity activity = openTemplate(false).get();
        // The share list must be visible after the second save as well as the first.
        for (int i = 0; i < 2; i++) {
            save(activity);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.editor_save_share_list).getVisibility());
        }
    }

    @Test
    public void aVipBackgroundAsksAnUnpaidUserToSubscribeAndIsNotShown() throws Exception {
        NewStoryEditActivity activity = openTemplate(false).get();
        StaticModelRootView canvas = activity.findViewById(R.id.editor_canvas);
        activity.findViewById(R.id.editor_tab_background).performClick();
        // Background item 2 posts a prompt, and the canvas corner stays white.
        clickItem(activity.findViewById(R.id.editor_background_list), 2);
        assertEquals("6", prompts.get(0).getSubsFrom());
        Bitmap drawn = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(drawn));
        assertEquals(Color.WHITE, drawn.getPixel(2, 2));
    }

    @Test
    public void aPickedFontKeepsItsNameThroughSaveAndReopen() throws Exception {
        NewStoryEditActivity activity = openTemplate(false).get();
        cell(activity, 1).performClick();
        RecyclerView options = activity.findViewById(R.id.editor_text_options);
        List<FontUtils.FontInfo> fonts = FontUtils.loadFonts(app);
        for (int i = 0; i < fonts.size(); i++) {
            // Each adapter name must equal FontUtils.getFontPath at the same index, for every
            // loaded font.
            assertEquals(FontUtils.getFontPath(i), ((FontListAdapter) options.getAdapter()).getNameAt(i));
        }
        // Font 5 is expected to be named Quentin.
        clickItem(options, 5);
        assertEquals("Quentin", cell(activity, 1).getElement().getFontName());
        save(activity);

        StaticModelCellView text = cell(reopen(), 1);
        assertEquals("Quentin", text.getElement().getFontName());
        // assertSame: the reopened label must use the very Typeface object loaded at index 5, not
        // only an equal one.
        assertSame(fonts.get(5).getTypeface(), text.getTextDisplayView().getTypeface());
    }
}
