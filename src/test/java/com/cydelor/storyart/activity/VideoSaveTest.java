package com.cydelor.storyart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieDrawable;
import com.cydelor.storyart.R;
import com.cydelor.storyart.app.MyStoryPaths;
import com.cydelor.storyart.app.collection.adapter.DynamicTemplateAdapter;
import com.cydelor.storyart.bean.StaticElement;
import com.cydelor.storyart.m.StoryConstants;
import com.cydelor.storyart.room.AppDataBase;
import com.cydelor.storyart.room.CltResource;
import com.cydelor.storyart.room.StoryEntity;
import com.cydelor.storyart.staticmodel.StaticModelRootView;
import com.cydelor.storyart.text.TextInfo;
import com.cydelor.slideplayersdk.SdkInit;
import com.cydelor.watermark.WatermarkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Saving an animated template as video from the editor: a photo slot, a Lottie text and a video
 * cell over a 10-frame slide folder made here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class VideoSaveTest {
    /**
     * Set in setUp, not at construction, so each test uses the application Robolectric made for
     * it.
     */
    private Application app;
    private File template;

    /** A Lottie composition with one text layer whose own text is its keyPath. */
    static final String TEXT_LOTTIE = "{\"v\":\"5.5.0\",\"w\":720,\"h\":1280,\"fr\":25,\"ip\":0,\"op\":10,"
            + "\"fonts\":{\"list\":[{\"fName\":\"Arial\",\"fFamily\":\"Arial\",\"fStyle\":\"Regular\",\"ascent\":75}]},"
            + "\"layers\":[{\"ty\":5,\"ind\":1,\"ip\":0,\"op\":10,\"st\":0,\"ks\":{\"o\":{\"a\":0,\"k\":100},"
            + "\"p\":{\"a\":0,\"k\":[100,600]},\"a\":{\"a\":0,\"k\":[0,0]},\"s\":{\"a\":0,\"k\":[100,100]},\"r\":{\"a\":0,\"k\":0}},"
            + "\"t\":{\"d\":{\"k\":[{\"s\":{\"s\":120,\"f\":\"Arial\",\"t\":\"text1\",\"j\":0,\"tr\":0,\"lh\":140,\"ls\":0,"
            + "\"fc\":[0,0,1]},\"t\":0}]},\"p\":{},\"m\":{\"g\":1,\"a\":{\"a\":0,\"k\":[0,0]}},\"a\":[]}}]}";

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SdkInit.init(app);
        MyStoryPaths.initDirectory(app);
        // Empties the database so the row counts below see only this test's saves.
        AppDataBase.Companion.getInstance(app).clearAllTables();
        template = new File(app.getFilesDir(), "template/9/201");
        new File(template, "images").mkdirs();
        new File(template, "text1").mkdirs();
        Bitmap photo = Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(template, "images/img_0.jpg"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The composition is 720 x 1280; the photo asset image_0 is 360 x 640, read from
        // images/img_0.jpg.
        write("data.json", "{\"w\":720,\"h\":1280,\"fr\":25,\"ip\":0,\"op\":10,\"assets\":[{\"id\":\"image_0\",\"w\":360,"
                + "\"h\":640,\"u\":\"images/\",\"p\":\"img_0.jpg\"},{\"id\":\"comp_0\"}]}");
        write("text1/data_a.json", TEXT_LOTTIE);
        write("clip.mp4", "not a real clip");
        // The clip holds text, not video. The shadow answers by full path, giving it 800 ms, which
        // sets the length of the saved video.
        ShadowMediaMetadataRetriever.addMetadata(new File(template, "clip.mp4").getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "800");
        // A photo slot with the clip over the top half (height 0.5), and a text element 70% down
        // and 10% high whose keyPath names the text1 folder.
        write("template.json", "{\"elements\":["
                + "{\"type\":\"image\",\"id\":\"1\",\"imageId\":\"image_0\",\"imageName\":\"images/img_0.jpg\",\"video\":\"clip.mp4\","
                + "\"constraints\":{\"left\":{\"percentage\":0,\"constant\":0},\"top\":{\"percentage\":0,\"constant\":0},"
                + "\"width\":{\"percentage\":1,\"constant\":0},\"height\":{\"percentage\":0.5,\"constant\":0}}},"
                + "{\"type\":\"text\",\"id\":\"2\",\"keyPath\":\"text1\",\"placeHolder\":\"Hello\",\"fontName\":\"Arial\","
                + "\"fontSize\":60,\"textColor\":\"#0000ff\",\"constraints\":{\"left\":{\"percentage\":0,\"constant\":0},"
                + "\"top\":{\"percentage\":0.7,\"constant\":0},\"width\":{\"percentage\":1,\"constant\":0},"
                + "\"height\":{\"percentage\":0.1,\"constant\":0}}}]}");
    }

    /** WatermarkManager keeps the first preferences it reads: later tests' applications need their own. */
    @After
    public void tearDown() throws Exception {
        Field prefs = WatermarkManager.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(WatermarkManager.getInstance(), null);
    }

    private void write(String name, String text) throws Exception {
        Files.write(new File(template, name).toPath(), text.getBytes("UTF-8"));
    }

    private static void freeSpace(long bytes) {
        // Blocks are 4096 bytes: 1 GiB gives 262144 free and available blocks of 262154. The int
        // cast holds up to 8 TiB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) (bytes / 4096) + 10, (int) (bytes / 4096), (int) (bytes / 4096));
    }

    /**
     * Polls for up to 20 s, running the main looper every 10 ms; the final assert turns a timeout
     * into a failure instead of a hang.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Opens the template as an animated favourite does (DynamicTemplateAdapter). */
    private NewStoryEditActivity openTemplate() throws Exception {
        // A bare host receives the intent the adapter starts. onItemClick is private, so it is
        // reached by reflection.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CltResource item = new CltResource();
        item.resourcePath = template.getPath();
        item.setId("201");
        Method click = DynamicTemplateAdapter.class.getDeclaredMethod("onItemClick", CltResource.class);
        click.setAccessible(true);
        click.invoke(new DynamicTemplateAdapter(host), item);
        Intent intent = shadowOf(host).getNextStartedActivity();
        NewStoryEditActivity activity = Robolectric.buildActivity(NewStoryEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void animatedTemplateIsSavedAsVideoToMyStories() throws Exception {
        // 1 GiB free, enough for the save.
        freeSpace(1L << 30);
        NewStoryEditActivity activity = openTemplate();
        activity.findViewById(R.id.editor_save).performClick();
        waitFor(() -> activity.findViewById(R.id.editor_save_share_list).getVisibility() == View.VISIBLE);

        List<StoryEntity> rows = AppDataBase.Companion.getInstance(app).storyCltDao().getAll();
        assertEquals(1, rows.size());
        File video = new File(rows.get(0).getFileName());
        assertTrue(video.getName().endsWith(".mp4"));
        // 800 ms of the video cell at 25 fps: 21 frames; Robolectric's codec passes 512 bytes of each.
        assertEquals(21 * 512, video.length());
        File gallery = new File(StoryConstants.outputDir, video.getName());
        assertEquals(video.length(), gallery.length());
        String config = new String(Files.readAllBytes(new File(video.getParentFile(), "template_config.json").toPath()));
        assertTrue(config.contains("\"is_dynamic_template\":true"));
        System.out.println("saved video " + video + ": " + video.length() + " bytes, lifetime 800 ms");
        RecyclerView share = activity.findViewById(R.id.editor_save_share_list);
        // Only laid-out items have view holders, so the list is given a 2000 x 200 size for
        // position 5 to exist.
        share.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        share.layout(0, 0, 2000, 200);
        share.findViewHolderForAdapterPosition(5).itemView.performClick();
        // The started intent is a chooser; the send intent sits in its EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        // No temp file is left behind: the mix fell back to copying the silent video.
        for (File f : app.getFilesDir().listFiles()) {
            assertFalse(f.getName(), f.getName().startsWith("temp_"));
        }
    }

    @Test
    public void shortStorageRefusesTheSaveAndLeavesSaving() throws Exception {
        // 100 MiB free, which this save refuses.
        freeSpace(100L << 20);
        NewStoryEditActivity activity = openTemplate();
        activity.findViewById(R.id.editor_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("Not enough storage space"));
        // The save-failed toast comes after the storage one, so it is the latest.
        assertEquals(app.getString(R.string.editor_save_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(AppDataBase.Companion.getInstance(app).storyCltDao().getAll().isEmpty());
    }

    @Test
    public void cancelStopsTheExportWithAFailure() throws Exception {
        freeSpace(1L << 30);
        // A 20 s clip: the export is still running when the first progress arrives.
        ShadowMediaMetadataRetriever.addMetadata(new File(template, "clip.mp4").getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
        NewStoryEditActivity activity = openTemplate();
        // CopyOnWriteArrayList lets the callbacks add from whatever thread they run on while
        // waitFor reads.
        List<String> events = new CopyOnWriteArrayList<>();
        List<Float> progress = new CopyOnWriteArrayList<>();
        StoryEditSaver saver = new StoryEditSaver();
        StaticModelRootView canvas = activity.findViewById(R.id.editor_canvas);
        File dir = new File(app.getFilesDir(), "out");
        saver.save(true, dir.getPath() + "/", "a.mp4", null, canvas, new StoryEditSaver.SaveCallback() {
            public void onStart() { events.add("start"); }
            public void onSuccess(String targetPath, boolean needDialog) { events.add("success"); }
            public void onFail() { events.add("fail"); }
            public void onProgress(float p) {
                progress.add(p);
                // Cancels on the first progress only.
                if (progress.size() == 1) {
                    saver.cancel();
                }
            }
        });
        waitFor(() -> events.size() >= 2);
        // Leaves time for a late success or a second fail to arrive before the exact list check.
        Thread.sleep(200);
        assertEquals(List.of("start", "fail"), events);
        assertFalse(new File(dir, "a.mp4").exists());
    }

    @Test
    public void lottieTextIsDrawnWithTheEditedText() throws Exception {
        StaticElement element = new StaticElement();
        element.setRootPath(template.getPath());
        element.setKeyPath("text1");
        TextInfo text = new TextInfo();
        text.element = element;
        text.text = "Hi";
        LottieDrawable drawable = StoryEditSaver.createLottieDrawable(app, text, 360);
        assertNotNull(drawable);
        // 360 / 720: the drawable is scaled to the 360 px width asked for.
        assertEquals(0.5f, drawable.getScale(), 0.001f);
        Bitmap frame = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        drawable.setFrame(0);
        drawable.draw(new Canvas(frame));
        int blue = 0;
        // Counts opaque, strongly blue pixels around (50, 300); more than 50 allows for
        // anti-aliased edges.
        for (int y = 250; y < 350; y++) {
            for (int x = 0; x < 200; x++) {
                blue += Color.blue(frame.getPixel(x, y)) > 200 && Color.alpha(frame.getPixel(x, y)) > 200 ? 1 : 0;
            }
        }
        assertTrue("blue text pixels: " + blue, blue > 50);
    }
}
