package com.cydelor.storyart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.storyart.app.MainActivity;
import com.cydelor.storyart.app.MyStoryFragment;
import com.cydelor.storyart.app.mystory.StaticTabFragment;
import com.cydelor.storyart.bean.TemplateConfigBean;
import com.cydelor.storyart.common.media.FileUtils;
import com.cydelor.storyart.config.AppConfig;
import com.cydelor.storyart.config.SettingsManager;
import com.cydelor.storyart.core.CollageView;
import com.cydelor.storyart.core.StoryCell;
import com.cydelor.storyart.m.ResourceUtils;
import com.cydelor.storyart.m.TemplateConfigParser;
import com.cydelor.storyart.room.AppDataBase;
import com.cydelor.storyart.resource.HostProperty;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import filter.repository.FilterRepository;
import filter.template.FilterFactory;
import filter.template.NameTranslator;
import instagramstory.maker.unfold.R;

/** The old collage editor, opened by its callers, over a template whose template.json stays enciphered. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoryEditActivityTest {
    /**
     * Robolectric's application for this test; its files dir holds every story and template folder
     * written below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sleeps ten times 30 ms (about 300 ms) and runs the main looper after each sleep, so work
     * finished on background threads can post back and be handled before the test reads the
     * screen.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The template folder as downloads leave it: an enciphered template.json (not JSON until the cipher decodes it). */
    private static void encipheredTemplate(File dir) throws Exception {
        dir.mkdirs();
        // Six bytes that are not JSON. The template loader reads no elements from them, and every
        // test here relies on that, since the cells come only from template_config.json.
        Files.write(new File(dir, "template.json").toPath(), new byte[]{(byte) 0x9c, 0x3e, (byte) 0xf1, 0x07, 0x5a, (byte) 0xb2});
    }

    /**
     * Every controller started here, so tearDown can destroy each one, including the editors
     * reopened by edit().
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    private StoryEditActivity open(Intent intent) throws InterruptedException {
        // Fails here if a caller's intent names some other screen, rather than forcing that intent
        // into the editor.
        assertEquals(StoryEditActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<StoryEditActivity> controller = Robolectric.buildActivity(StoryEditActivity.class, intent).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    /** Screens are destroyed after each test, so the video players and event-bus observers they hold go with them. */
    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            // Lifecycle order matters: pause before stop before destroy, as a real screen goes.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void callersOpenTheEditorAndTheTemplateLoadStopsAtTheCipher() throws Exception {
        // The singletons MainActivity needs get this test's application before the home screen is
        // built.
        AppConfig.getInstance().appContext = app;
        HostProperty.init(app);
        // a returning user, whose onboarding is done
        SettingsManager.getInstance().context = app;
        SettingsManager.getInstance().putBoolean("isFirstUse", false);
        // Empties the database so rows left by earlier tests in the same process do not show in My
        // Stories.
        AppDataBase.Companion.getInstance(app).clearAllTables();
        encipheredTemplate(new File(ResourceUtils.getTemplateDir() + "6/1007/"));
        File story = new File(app.getFilesDir(), "my_story/100");
        story.mkdirs();
        // The thumbnail only has to exist; its name follows the <id>_thumb.jpg pattern the saves
        // below write.
        Files.write(new File(story, "100_thumb.jpg").toPath(), new byte[]{1});
        // The saved story points at the enciphered template and holds no cells and no text.
        Files.write(new File(story, "template_config.json").toPath(), ("{\"type\":\"template\",\"template_path\":\""
                + ResourceUtils.getTemplateDir() + "6/1007/\",\"cells\":[],\"text\":[]}").getBytes());

        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(home);
        MainActivity main = home.get();
        idle();
        // The tab sits inside MyStoryFragment's child manager, so both levels are searched; the
        // assert catches a changed layout.
        StaticTabFragment tab = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyStoryFragment) {
                for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                    if (child instanceof StaticTabFragment) {
                        tab = (StaticTabFragment) child;
                    }
                }
            }
        }
        assertNotNull(tab);
        List<Intent> intents = new ArrayList<>();
        // getNextStartedActivity pops started intents in order, so each is taken right after its
        // click.
        tab.getView().findViewById(R.id.add_free_puzzle_collage).performClick();
        intents.add(shadowOf(main).getNextStartedActivity());
        RecyclerView stories = tab.getView().findViewById(R.id.resource_recyclerview);
        // Position 0 is the story written above, the only one in the list.
        stories.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_my_story_image).performClick();
        intents.add(shadowOf(main).getNextStartedActivity());
        // the gallery's pick, as GalleryForBgActivity hands it on
        intents.add(new Intent(app, StoryEditActivity.class).putExtra("file_path", "/sdcard/DCIM/picked.jpg")
                .putExtra("extra_editpage_rettype", 5));

        // Each intent opens its own editor; all three stay in started until tearDown.
        for (Intent intent : intents) {
            StoryEditActivity editor = open(intent);
            // the loader read no elements, so the collage has no cells, and the screen stays up
            assertNull(((CollageView) editor.findViewById(R.id.story_edit_collage_view)).getCells());
            assertFalse(editor.isFinishing());
        }
        assertEquals("from_template", intents.get(0).getStringExtra("from"));
        assertEquals(new File(story, "template_config.json").getPath(), intents.get(1).getStringExtra("json_path"));
    }

    private static String image(File dir, String name, int color) throws Exception {
        // A solid 100 x 100 image. JPEG changes colours slightly even at quality 100, so checks on
        // these pixels compare channels against thresholds (> 200, < 60), never exact colours.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file.getPath();
    }

    /** A saved cell 100 px square whose image matrix puts it at (left, top). */
    private static String cell(int id, String media, int left, int top) {
        StringBuilder cell = new StringBuilder("{\"image_id\":" + id + "," + media);
        float[] matrix = {1, 0, left, 0, 1, top, 0, 0, 1};
        float[] local = {1, 0, 0, 0, 1, 0, 0, 0, 1};
        for (int j = 0; j < 9; j++) {
            cell.append(",\"image_matrix_").append(j).append("\":").append(matrix[j]);
            cell.append(",\"dy_image_matrix_").append(j).append("\":").append(local[j]);
            cell.append(",\"dy_video_matrix_").append(j).append("\":").append(local[j]);
        }
        return cell.append("}").toString();
    }

    /**
     * A 50 ms press and release at one point; callers move the clock 1000 ms between taps.
     */
    private static void tap(View view, float x, float y, long at) {
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The catalogue the app ships (assets/filters), loaded as the application's start does, over what other tests left in its statics. */
    private void filterCatalogue() throws Exception {
        // Non-final statics of both classes are nulled so init loads the catalogue anew instead of
        // keeping another test's; final and String[] fields keep their values.
        for (Class<?> c : new Class<?>[]{FilterFactory.class, NameTranslator.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() != String[].class) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        FilterRepository.init(app);
    }

    /** The names the filter strip shows, once the screen has laid it out. */
    private static List<String> names(RecyclerView list) {
        // Only laid-out children are read, so the strip must lay out first and off-screen names
        // are not listed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.filter_item_text_view)).getText().toString());
        }
        return names;
    }

    @Test
    @Config(application = Application.class)
    public void savedStoryCellsTouchSwapMuteDeleteShowFiltersAndSave() throws Exception {
        File dir = new File(app.getFilesDir(), "my_story/300");
        dir.mkdirs();
        String red = image(dir, "template_edit_0.jpg", Color.RED);
        String blue = image(dir, "template_edit_1.jpg", Color.BLUE);
        File video = new File(dir, "clip.mp4");
        Files.write(video.toPath(), new byte[]{0});
        // Cells: red at (0, 0), blue at (100, 0), the video at (0, 100), each 100 px square.
        Files.write(new File(dir, "template_config.json").toPath(), ("{\"type\":\"template\",\"template_path\":\"" + dir
                + "/tpl/\",\"original_image\":\"/sdcard/a.jpg\",\"cells\":[" + cell(0, "\"image\":\"" + red + "\",\"image_width\":100,"
                + "\"image_height\":100", 0, 0) + "," + cell(1, "\"image\":\"" + blue + "\",\"image_width\":100,\"image_height\":100", 100, 0)
                + "," + cell(2, "\"video\":true,\"videoPath\":\"" + video + "\",\"videoWidth\":100,\"videoHeight\":100", 0, 100)
                + "],\"text\":[]}").getBytes());
        encipheredTemplate(new File(dir, "tpl"));

        StoryEditActivity editor = open(new Intent(app, StoryEditActivity.class)
                .putExtra("json_path", new File(dir, "template_config.json").getPath()).putExtra("from", "from_mystory"));
        CollageView collage = editor.findViewById(R.id.story_edit_collage_view);
        StoryCell[] cells = collage.getCells();
        assertEquals(3, cells.length);

        // a long press on the red cell, released over the blue one, swaps their images
        long t = SystemClock.uptimeMillis();
        // Pressed at the red cell's centre and held 1000 ms by running the looper, long enough for
        // a long press, then released at the blue cell's centre.
        collage.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        collage.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 150, 50, 0));
        assertTrue(Color.blue(cells[0].getBitmap().getPixel(50, 50)) > 200 && Color.red(cells[1].getBitmap().getPixel(50, 50)) > 200);

        // a drag moves the (now blue) image 30 px right in its cell
        t += 2000;
        // Two moves of 15 px each: 30 px in all, so matrix index 2 goes from 0 to 30.
        collage.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        collage.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 65, 50, 0));
        collage.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 80, 50, 0));
        collage.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 80, 50, 0));
        assertEquals(30f, cells[0].getImageMatrixValues()[2], 0.01f);

        // a first tap shows a cell's icons, a second on one acts: delete the red image, mute the video, open its filters
        tap(collage, 150, 50, t += 1000);
        tap(collage, 165, 35, t += 1000);
        assertTrue(cells[1].getEditable());
        // Cell at (0, 100): (35, 165) is left + 35, top + 65, the bottom left icon; (65, 165)
        // below is the bottom right one.
        tap(collage, 50, 150, t += 1000);
        tap(collage, 35, 165, t += 1000);
        assertTrue(cells[2].getVideoInfo().isMute());

        // Loaded before the filters open, so the strip reads this catalogue.
        filterCatalogue();
        tap(collage, 65, 165, t += 1000);
        RecyclerView filters = editor.findViewById(R.id.story_edit_filter_list);
        assertEquals(View.VISIBLE, filters.getVisibility());
        // an unpaid user gets no paid group (Chic)
        assertEquals("[Origin, Classic, Default]", names(filters).toString());
        // Clicking the Classic group puts its filters right after it, before Default.
        filters.getChildAt(1).findViewById(R.id.filter_item_image_view).performClick();
        assertEquals("[Origin, Classic, Classic1, Classic2, Default]", names(filters).toString());
        // Child 2 is Classic1, child 3 Classic2.
        assertNotNull(((ImageView) filters.getChildAt(2).findViewById(R.id.filter_item_image_view)).getDrawable());
        // a filter of the share-to-unlock type shows its lock to an unpaid user
        assertEquals(View.VISIBLE, filters.getChildAt(2).findViewById(R.id.filter_lock_view).getVisibility());
        assertEquals(View.GONE, filters.getChildAt(3).findViewById(R.id.filter_lock_view).getVisibility());

        editor.findViewById(R.id.story_edit_save).performClick();
        // A save ends the editor.
        assertTrue(editor.isFinishing());
        TemplateConfigBean saved = TemplateConfigParser.parseTemplateConfig(FileUtils.readFile(app, new File(dir, "template_config.json").getPath()));
        assertEquals(dir + "/tpl/", saved.getTemplate_path());
        assertEquals("/sdcard/a.jpg", saved.getOriginalImage());
        // the deleted cell is gone; the swapped image was written anew, the video keeps its mute
        assertEquals(2, saved.getCells().size());
        assertEquals(0, saved.getCells().get(0).getImage_id());
        assertEquals(30f, saved.getCells().get(0).getImage_matrix_2(), 0.01f);
        Bitmap written;
        try (FileInputStream in = new FileInputStream(saved.getCells().get(0).getImage())) {
            written = BitmapFactory.decodeStream(in);
        }
        assertTrue(Color.blue(written.getPixel(50, 50)) > 200);
        assertEquals(2, saved.getCells().get(1).getImage_id());
        assertTrue(saved.getCells().get(1).isVideoMute());
        // The thumbnail is named <story id>_thumb.jpg.
        assertTrue(new File(dir, "300_thumb.jpg").exists());
    }

    @Test
    @Config(application = Application.class)
    public void theThumbnailShowsTheVideoCellsPictureAndTheCellsAfterIt() throws Exception {
        File dir = new File(app.getFilesDir(), "my_story/400");
        dir.mkdirs();
        File video = new File(dir, "clip.mp4");
        Files.write(video.toPath(), new byte[]{0});
        String size = "\",\"image_width\":100,\"image_height\":100";
        // A 2 x 2 grid: red, blue, the video with a yellow thumbnail picture, then green at (100,
        // 100).
        Files.write(new File(dir, "template_config.json").toPath(), ("{\"type\":\"template\",\"template_path\":\"" + dir
                + "/tpl/\",\"cells\":[" + cell(0, "\"image\":\"" + image(dir, "a.jpg", Color.RED) + size, 0, 0)
                + "," + cell(1, "\"image\":\"" + image(dir, "b.jpg", Color.BLUE) + size, 100, 0)
                + "," + cell(2, "\"video\":true,\"videoPath\":\"" + video + "\",\"videoThumbnailPath\":\"" + image(dir, "clip.jpg", Color.YELLOW)
                + "\",\"videoWidth\":100,\"videoHeight\":100", 0, 100)
                + "," + cell(3, "\"image\":\"" + image(dir, "d.jpg", Color.GREEN) + size, 100, 100) + "],\"text\":[]}").getBytes());
        encipheredTemplate(new File(dir, "tpl"));

        StoryEditActivity editor = open(new Intent(app, StoryEditActivity.class)
                .putExtra("json_path", new File(dir, "template_config.json").getPath()).putExtra("from", "from_mystory"));
        CollageView collage = editor.findViewById(R.id.story_edit_collage_view);
        // The collage is drawn at its own size; (150, 150) is the centre of the green cell.
        Bitmap screen = Bitmap.createBitmap(collage.getWidth(), collage.getHeight(), Bitmap.Config.ARGB_8888);
        collage.draw(new android.graphics.Canvas(screen));
        assertTrue(Color.green(screen.getPixel(150, 150)) > 200);

        editor.findViewById(R.id.story_edit_save).performClick();
        Bitmap thumb = BitmapFactory.decodeFile(new File(dir, "400_thumb.jpg").getPath());
        // The thumbnail is read at the collage's coordinates, so the same points find the same
        // cells.
        assertTrue(Color.green(thumb.getPixel(150, 150)) > 200 && Color.red(thumb.getPixel(150, 150)) < 60);
        // the video cell shows its thumbnail picture
        int picture = thumb.getPixel(50, 150);
        assertTrue(Color.red(picture) > 200 && Color.green(picture) > 200 && Color.blue(picture) < 60);
    }

    /** A saved story in dir of the given cells, over an enciphered template, opened as My Stories opens it. */
    private StoryEditActivity edit(File dir, String... cells) throws Exception {
        if (cells.length > 0) {
            Files.write(new File(dir, "template_config.json").toPath(), ("{\"type\":\"template\",\"template_path\":\"" + dir
                    + "/tpl/\",\"cells\":[" + String.join(",", cells) + "],\"text\":[]}").getBytes());
            encipheredTemplate(new File(dir, "tpl"));
        }
        return open(new Intent(app, StoryEditActivity.class)
                .putExtra("json_path", new File(dir, "template_config.json").getPath()).putExtra("from", "from_mystory"));
    }

    private static String photo(int id, String path, int left, int top) {
        return cell(id, "\"image\":\"" + path + "\",\"image_width\":100,\"image_height\":100", left, top);
    }

    private static StoryCell[] cells(StoryEditActivity editor) {
        return ((CollageView) editor.findViewById(R.id.story_edit_collage_view)).getCells();
    }

    /** Deletes the photo of the cell at (left, top), a first tap showing its icons and a second hitting the top right one, and saves. */
    private static void deleteAndSave(StoryEditActivity editor, int left, int top) {
        View collage = editor.findViewById(R.id.story_edit_collage_view);
        long t = SystemClock.uptimeMillis();
        // Centre of the cell, then its top right icon at left + 65, top + 35, 1000 ms later.
        tap(collage, left + 50, top + 50, t);
        tap(collage, left + 65, top + 35, t + 1000);
        editor.findViewById(R.id.story_edit_save).performClick();
    }

    @Test
    @Config(application = Application.class)
    public void aStorySavedAgainKeepsEachPhotoInItsOwnCell() throws Exception {
        File dir = new File(app.getFilesDir(), "my_story/500");
        dir.mkdirs();
        // red, green and blue; green deleted and saved, then reopened and saved without a change
        deleteAndSave(edit(dir, photo(0, image(dir, "template_edit_0.jpg", Color.RED), 0, 0), photo(1, image(dir, "template_edit_1.jpg",
                Color.GREEN), 100, 0), photo(2, image(dir, "template_edit_2.jpg", Color.BLUE), 0, 100)), 100, 0);
        // Reopened and saved with no change: a second save must keep red and blue in their own
        // cells.
        edit(dir).findViewById(R.id.story_edit_save).performClick();
        StoryEditActivity editor = edit(dir);
        assertEquals(2, cells(editor).length);
        assertTrue(Color.red(cells(editor)[0].getBitmap().getPixel(50, 50)) > 200);
        int blue = cells(editor)[1].getBitmap().getPixel(50, 50);
        assertTrue(Color.blue(blue) > 200 && Color.green(blue) < 60);

        // cut down to one photo, blue, which comes back after a second save
        deleteAndSave(editor, 0, 0);
        edit(dir).findViewById(R.id.story_edit_save).performClick();
        StoryCell[] left = cells(edit(dir));
        assertEquals(1, left.length);
        assertTrue(Color.blue(left[0].getBitmap().getPixel(50, 50)) > 200);
    }

    private static MotionEvent pinch(long t, int action, float x) {
        // Pointer 0 stays at x = 30, pointer 1 moves; both are at y = 50. pointers[0].id keeps its
        // default 0.
        MotionEvent.PointerProperties[] pointers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        pointers[1].id = 1;
        coords[0].x = 30;
        coords[1].x = x;
        coords[0].y = coords[1].y = 50;
        // Two pointers, no meta or button state, precision 1, device, edge flags, source and flags
        // 0.
        return MotionEvent.obtain(t, t, action, 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    @Config(application = Application.class)
    public void aPinchOutwardsEnlargesThePhotoAndTheSaveKeepsIt() throws Exception {
        File dir = new File(app.getFilesDir(), "my_story/600");
        dir.mkdirs();
        StoryEditActivity editor = edit(dir, photo(0, image(dir, "a.jpg", Color.RED), 0, 0));
        View collage = editor.findViewById(R.id.story_edit_collage_view);
        long t = SystemClock.uptimeMillis();
        collage.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30, 50, 0));
        // Marks the event as pointer index 1 going down, not the first finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        collage.dispatchTouchEvent(pinch(t + 20, MotionEvent.ACTION_POINTER_DOWN | second, 70));
        // the fingers 50 px apart, then 100
        collage.dispatchTouchEvent(pinch(t + 40, MotionEvent.ACTION_MOVE, 80));
        collage.dispatchTouchEvent(pinch(t + 60, MotionEvent.ACTION_MOVE, 130));
        collage.dispatchTouchEvent(pinch(t + 80, MotionEvent.ACTION_POINTER_UP | second, 130));
        collage.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 30, 50, 0));
        // Index 0 is the x scale.
        assertEquals(2f, cells(editor)[0].getImageMatrixValues()[0], 0.01f);

        editor.findViewById(R.id.story_edit_save).performClick();
        TemplateConfigBean saved = TemplateConfigParser.parseTemplateConfig(FileUtils.readFile(app, new File(dir, "template_config.json").getPath()));
        assertEquals(2f, saved.getCells().get(0).getImage_matrix_0(), 0.01f);
    }
}
