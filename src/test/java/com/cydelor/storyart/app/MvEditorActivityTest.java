package com.cydelor.storyart.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.mvengine.SlidePlayerViewForMv;
import com.cydelor.mvengine.SlidePlayerViewTest;
import com.cydelor.common.utils.DeviceUtils;
import com.cydelor.slideplayerdemo.bean.SlideRefImageInfo;
import com.cydelor.slideplayersdk.SlideFolder;
import com.android.billingclient.api.Purchase;
import com.android.library.ufoto.billinglib.Billing;
import com.cydelor.storyart.common.bean.CateBean;
import com.cydelor.storyart.common.bean.Const;
import com.cydelor.storyart.m.StoryConstants;
import com.cydelor.storyart.store.BillingManager;
import com.cydelor.storyart.config.AppConfig;
import com.cydelor.storyart.config.SettingsManager;
import com.cydelor.storyart.resource.HostProperty;
import com.cydelor.storyart.room.AppDataBase;
import com.cydelor.storyart.room.StoryEntity;

import instagramstory.maker.unfold.R;
import instagramstory.maker.unfold.host.CloudAlgoServer;
import instagramstory.maker.unfold.host.ResourceServer;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/** The MV editor, opened from Home's MV row on a package served by the resource server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MvEditorActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    private ResourceServer server;
    /**
     * Every controller started through start() is kept here so tearDown can pause, stop and
     * destroy it.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppConfig.getInstance().appContext = app;
        HostProperty.init(app);
        // A returning user: the onboarding is done.
        SettingsManager.getInstance().context = app;
        SettingsManager.getInstance().putBoolean("isFirstUse", false);
        File mv = SlideFolder.make(folder.newFolder("mv"), 20, true);
        photo(new File(mv, "images/img_0.jpg"), 0xC83232);
        // The photo and config.json are written before the archive loop, which reads each listed
        // file with readAllBytes and throws if one is missing. The other three JSON files are
        // expected from SlideFolder.make.
        Files.write(new File(mv, "config.json").toPath(), "{}".getBytes());
        // The package lives under 12/5. The export tests look for a row of type 12 with entry id
        // 5, and the download lands in template/a_mv/5.
        File served = new File(folder.getRoot(), "served/12/5");
        served.mkdirs();
        Files.write(new File(served, "info.properties").toPath(), "name=Beat".getBytes());
        Files.write(new File(served, "thumb.png").toPath(), new byte[]{1});
        try (SevenZOutputFile out = new SevenZOutputFile(new File(served, "package.7z"))) {
            for (File file : new File[]{new File(mv, "config.json"), new File(mv, "data.json"), new File(mv, "compose.json"),
                    new File(mv, "text1.json"), new File(mv, "images/img_0.jpg")}) {
                // Entry names keep the folder layout under mv/, e.g. mv/images/img_0.jpg.
                SevenZArchiveEntry entry = out.createArchiveEntry(file, "mv/" + mv.toPath().relativize(file.toPath()));
                out.putArchiveEntry(entry);
                out.write(Files.readAllBytes(file.toPath()));
                out.closeArchiveEntry();
            }
        }
        // Started last, once every served file is in place.
        server = ResourceServer.start(new File(folder.getRoot(), "served"), Const.mHost);
    }

    @After
    public void tearDown() {
        // Billing is reached through getInstance, so purchases set by one test would carry into
        // the next unless they are cleared here.
        Billing.getInstance().setPurchases(Collections.<Purchase>emptyList());
        for (ActivityController<? extends Activity> controller : started) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /**
     * Writes a solid 36×64 JPEG of one colour. JPEG shifts the channels slightly, so pixel checks
     * on these photos use ranges, not exact values.
     */
    private static void photo(File file, int rgb) throws Exception {
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(36, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 36; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ImageIO.write(image, "jpg", file);
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Taps "use" on Home's MV row and starts the editor it asks for; it downloads and plays the package. */
    private MvEditorActivity openFromHome() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        RecyclerView rows = main.findViewById(R.id.out_recyclerview);
        // Position 1 is the MV row, so more than one row must be loaded before it can be looked
        // up.
        SlidePlayerViewTest.waitFor(() -> rows.getAdapter().getItemCount() > 1);
        // RecyclerView creates view holders only for laid-out positions. Without this explicit
        // measure and layout, findViewHolderForAdapterPosition returns null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        RecyclerView list = rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.recycler_view);
        SlidePlayerViewTest.waitFor(() -> list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 640);
        RecyclerView.ViewHolder item = list.findViewHolderForAdapterPosition(0);
        item.itemView.findViewById(R.id.mv_use_icon).performClick();
        // The click only records the start intent. The editor is then built from that same intent,
        // so it gets the extras Home put in.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MvEditorActivity.class.getName(), intent.getComponent().getClassName());
        return play(start(MvEditorActivity.class, intent));
    }

    private static MvEditorActivity play(MvEditorActivity editor) throws Exception {
        SlidePlayerViewForMv player = player(editor);
        // The slide info is awaited first, so the surface is handed over after the package has
        // loaded.
        SlidePlayerViewTest.waitFor(() -> player.getSlideInfo() != null);
        // The test makes the texture and calls the listener itself. Playback is checked only after
        // that.
        SurfaceTexture surface = new SurfaceTexture(0);
        player.setSurfaceTexture(surface);
        player.onSurfaceTextureAvailable(surface, 360, 640);
        SlidePlayerViewTest.waitFor(player::isPlaying);
        return editor;
    }

    private static SlidePlayerViewForMv player(Activity editor) {
        // Relies on the player being the first child of fl_content; any view added ahead of it
        // breaks the cast.
        return (SlidePlayerViewForMv) ((android.view.ViewGroup) editor.findViewById(R.id.fl_content)).getChildAt(0);
    }

    @Test
    public void mvTemplateFromHomeDownloadsAndPlays() throws Exception {
        MvEditorActivity editor = openFromHome();
        SlidePlayerViewForMv player = player(editor);
        // 800 ms matches the 20 frames made in setUp at 40 ms each, the same rate as the 50-frame,
        // 2000 ms template in PreviewActivityTest.
        assertEquals(800, player.getSlideInfo().getLifetime());
        assertEquals(1, player.getSlideImageInfos().size());
        // The 5 in this path is the package id served under 12/5.
        assertTrue(new File(app.getFilesDir(), "template/a_mv/5/config.json").exists());
        // The play button and the preview pause and resume.
        ((android.view.ViewGroup) editor.findViewById(R.id.layout_bottom)).getChildAt(0).performClick();
        SlidePlayerViewTest.waitFor(() -> !player.isPlaying());
        player.performClick();
        SlidePlayerViewTest.waitFor(player::isPlaying);
    }

    private static void layout(View view) {
        // Width is fixed at 1080 and height is AT_MOST 1920, so the list takes its content's
        // height and is laid out at that measured height.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    @Test
    public void musicPhotoAndWatermarkFollowTheUser() throws Exception {
        MvEditorActivity editor = openFromHome();
        SlidePlayerViewForMv player = player(editor);
        String templateMusic = player.getAudioLayer().getPath();

        // Music: the panel opens on the music button; None is heard at once, cancel goes back to the template's music.
        ((ViewGroup) editor.findViewById(R.id.layout_bottom)).getChildAt(2).performClick();
        View panel = editor.findViewById(R.id.music_panel_mg);
        assertEquals(View.VISIBLE, panel.getVisibility());
        RecyclerView music = editor.findViewById(R.id.rv_music_list);
        layout(music);
        music.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.music_normal_icon).performClick();
        assertEquals("None", ((TextView) editor.findViewById(R.id.music_name_tip)).getText().toString());
        // Choosing None marks the player for recompose, and cancel must clear that mark again.
        assertTrue(player.needsRecompose());
        // The panel's fourth child holds the action buttons: child 0 cancels and child 1 confirms.
        ViewGroup actions = (ViewGroup) ((ViewGroup) music.getParent()).getChildAt(3);
        actions.getChildAt(0).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(new File(templateMusic).getName(), ((TextView) editor.findViewById(R.id.music_name_tip)).getText().toString());
        assertFalse(player.needsRecompose());
        // Local music comes from the picker the panel starts.
        ((ViewGroup) editor.findViewById(R.id.layout_bottom)).getChildAt(2).performClick();
        layout(music);
        music.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.music_normal_icon).performClick();
        // The picker is only recorded. Its result is fed back through receiveResult with an empty
        // song file, whose name is all that is checked.
        ShadowActivity.IntentForResult audioPick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, audioPick.intent.getAction());
        File song = folder.newFile("song.m4a");
        shadowOf(editor).receiveResult(audioPick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        actions.getChildAt(1).performClick();
        assertEquals("song.m4a", ((TextView) editor.findViewById(R.id.music_name_tip)).getText().toString());

        // Photo: the selected slot takes the gallery's pick.
        ((ViewGroup) editor.findViewById(R.id.layout_image_adjust)).getChildAt(0).performClick();
        editor.findViewById(R.id.mv_change_photo_btn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picked = new File(folder.getRoot(), "picked.jpg");
        photo(picked, 0x3232C8);
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(picked.getPath(), player.getSlideImageInfos().get(0).getCurrentImgPath());
        assertEquals(picked.getPath(), player.getElements().get(0).getLocalImageTargetPath());

        // Watermark: the setting shows it with its close icon; taking it off stays paid.
        ViewGroup watermark = editor.findViewById(R.id.mv_watermark_editor_rl);
        assertEquals(1, watermark.getChildCount());
        View close = watermark.findViewById(R.id.watermark_close_iv);
        // The close icon turns visible later, so it is polled rather than asserted at once.
        SlidePlayerViewTest.waitFor(() -> close.getVisibility() == View.VISIBLE);
        close.performClick();
        Intent subscribe = shadowOf(editor).getNextStartedActivity();
        assertEquals("com.cydelor.storyart.app.ExtendSubscribeActivity", subscribe.getComponent().getClassName());
        // Without a subscription, the close tap starts the subscribe screen with key_subs_from "8"
        // and leaves the watermark in place.
        assertEquals("8", subscribe.getStringExtra("key_subs_from"));
        assertEquals(1, watermark.getChildCount());
    }

    /** Opens the MV from Home, replaces its photo with a green one and exports it: the story's My Stories row. */
    private StoryEntity exportWithGreenPhoto() throws Exception {
        MvEditorActivity editor = openFromHome();
        File picked = new File(folder.getRoot(), "picked.jpg");
        photo(picked, 0x32C832);
        pickPhoto(editor, picked);

        ((ViewGroup) editor.findViewById(R.id.mv_top_bar)).getChildAt(2).performClick();
        AppDataBase db = AppDataBase.Companion.getInstance(app);
        // A one-element array lets the polling lambda store the row it found.
        StoryEntity[] saved = new StoryEntity[1];
        SlidePlayerViewTest.waitFor(() -> {
            for (StoryEntity row : db.storyCltDao().getAll()) {
                // Only a row of type 12 whose file sits under the app's files directory counts. If
                // several match, the last one is kept.
                if (row.getType() == 12 && row.getPath().startsWith(app.getFilesDir().getPath())) {
                    saved[0] = row;
                }
            }
            return saved[0] != null;
        });
        return saved[0];
    }

    @Test
    public void exportSavesToMyStoriesAndReopens() throws Exception {
        StoryEntity story = exportWithGreenPhoto();
        File dir = new File(story.getPath()).getParentFile();
        // The video is named after its story folder: <dir>/<dir name>.mp4.
        File video = new File(dir, dir.getName() + ".mp4");
        String json = new String(Files.readAllBytes(new File(story.getPath()).toPath()));
        // Printed for diagnosis only; no assertion depends on it.
        System.out.println("MV export: " + video.length() + " bytes, story " + Arrays.toString(dir.list()) + ", json " + json);
        assertTrue(video.length() > 0);
        // The exported JSON must point at a copy of the photo inside the story folder, not at the
        // picked file in the temporary folder.
        assertTrue(json.contains("\"localImageTargetPath\":\"" + new File(dir, "picked.jpg").getPath()));
        // The entry id carries over from the package served under 12/5.
        assertEquals(5, story.getEntryInfo().getId());

        // My Stories' MV tab opens it again, with the saved photo.
        Intent reopen = new Intent(app, MvEditorActivity.class).putExtra("json_path", story.getDirPath())
                .putExtra("key_mv_entry_info", story.getEntryInfo());
        SlidePlayerViewForMv again = player(play(start(MvEditorActivity.class, reopen)));
        // The reopened slot receives its photo asynchronously, so the path is polled.
        SlidePlayerViewTest.waitFor(() -> new File(dir, "picked.jpg").getPath().equals(again.getSlideImageInfos().get(0).getCurrentImgPath()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reopenedStoryShowsItsPhotoInThePhotoRow() throws Exception {
        StoryEntity story = exportWithGreenPhoto();
        MvEditorActivity editor = play(start(MvEditorActivity.class, new Intent(app, MvEditorActivity.class)
                .putExtra("json_path", story.getDirPath()).putExtra("key_mv_entry_info", story.getEntryInfo())));
        // NATIVE graphics mode on this method keeps real pixels in the bitmap, which this read
        // depends on. (4, 8) lies inside the 36×64 photo.
        int shown = ((BitmapDrawable) ((ImageView) photoRow(editor).getChildAt(0)).getDrawable()).getBitmap().getPixel(4, 8);
        // The photo is 0x32C832, i.e. red 50 and green 200. The bounds of 150 and 100 leave room
        // for JPEG and scaling error.
        assertTrue(Color.green(shown) > 150 && Color.red(shown) < 100);
    }

    private MvEditorActivity openLocal(int tipType) throws Exception {
        // Template id 6 is written straight into the local template path, so the editor opens it
        // without a download.
        File dir = SlideFolder.make(new File(StoryConstants.getMvTemplatePath(app, 6)), 20, true);
        photo(new File(dir, "images/img_0.jpg"), 0xC8C832);
        new File(dir, "config.json").createNewFile();
        CateBean bean = new CateBean();
        bean.setId(6);
        bean.setTipType(tipType);
        return play(start(MvEditorActivity.class, new Intent(app, MvEditorActivity.class).putExtra("key_mv_entry_info", bean)));
    }

    @Test
    public void lockAndWatermarkCloseFollowTheSubscription() throws Exception {
        // A locked template: confirm shows its lock and asks for the subscription instead of exporting.
        MvEditorActivity locked = openLocal(1);
        View confirm = ((ViewGroup) locked.findViewById(R.id.mv_top_bar)).getChildAt(2);
        assertTrue(confirm.isActivated());
        confirm.performClick();
        // Confirm on a locked template starts the subscribe screen with key_subs_from "6" instead
        // of exporting.
        assertEquals("6", shadowOf(locked).getNextStartedActivity().getStringExtra("key_subs_from"));
        // Passes when my_story is absent or empty. The && keeps list(), which returns null for a
        // missing folder, from being called in that case.
        assertFalse(new File(app.getFilesDir(), "my_story").exists() && new File(app.getFilesDir(), "my_story").list().length > 0);

        // A subscriber: the template is open and the watermark's close icon takes it off.
        Billing.getInstance().setPurchases(Collections.singletonList(new Purchase(
                "{\"productId\":\"forever_vip\",\"purchaseState\":0,\"purchaseToken\":\"t\"}", "sig")));
        // init runs after the purchases are set so it can read them. The looper is then drained so
        // whatever init posted has run before the second editor opens.
        BillingManager.getInstance().init(app);
        shadowOf(Looper.getMainLooper()).idle();
        MvEditorActivity vip = openLocal(1);
        assertFalse(((ViewGroup) vip.findViewById(R.id.mv_top_bar)).getChildAt(2).isActivated());
        ViewGroup watermark = vip.findViewById(R.id.mv_watermark_editor_rl);
        watermark.findViewById(R.id.watermark_close_iv).performClick();
        // With the subscription, the close tap removes the watermark view at once.
        assertEquals(0, watermark.getChildCount());

    }

    /** The photo row once it is filled: a reopened story's photos reach the player on its own thread. */
    private static ViewGroup photoRow(MvEditorActivity editor) throws Exception {
        ViewGroup row = editor.findViewById(R.id.layout_image_adjust);
        SlidePlayerViewTest.waitFor(() -> {
            // Each poll advances the main looper by 40 ms, so delayed posts from the player's
            // thread get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            return row.getChildCount() > 0;
        });
        return row;
    }

    private static void pickPhoto(MvEditorActivity editor, File picked) throws Exception {
        // The slot is selected before the change button is tapped, as the change acts on the
        // selected slot.
        photoRow(editor).getChildAt(0).performClick();
        editor.findViewById(R.id.mv_change_photo_btn).performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cloneSlotShowsTheReplacedPhotoInItsArtStyle() throws Exception {
        // Serves art-filter requests at the host named by the cloud_algo_host metadata.
        CloudAlgoServer cloud = CloudAlgoServer.start(folder.newFolder("cloud"), DeviceUtils.getMetaDataOrDefault(app, "cloud_algo_host", null));
        MyStoryPaths.initDirectory(app); // as Home does at start
        // Tables are cleared so the single row read after export below belongs to this test.
        AppDataBase.Companion.getInstance(app).clearAllTables();
        // A downloaded package whose slot image_1 is a clone of image_0 in the "mono" style.
        File dir = SlideFolder.make(new File(StoryConstants.getMvTemplatePath(app, 7)), 20, true);
        File data = new File(dir, "data.json");
        // Inserts a clone slot image_1 just before comp_0. If that text isn't found, replace
        // changes nothing and the clone asserts below fail.
        Files.write(data.toPath(), new String(Files.readAllBytes(data.toPath())).replace("{\"id\":\"comp_0\"}", "{\"id\":\"image_1\","
                + "\"w\":360,\"h\":640,\"u\":\"images/\",\"p\":\"img_1.jpg\",\"refId\":\"image_0\",\"artFilter\":\"mono\"},{\"id\":\"comp_0\"}").getBytes());
        photo(new File(dir, "images/img_0.jpg"), 0xC8C832);
        photo(new File(dir, "images/img_1.jpg"), 0xC8C832);
        new File(dir, "config.json").createNewFile();
        CateBean bean = new CateBean();
        bean.setId(7);
        bean.setBgColor("#202020");
        MvEditorActivity editor = play(start(MvEditorActivity.class, new Intent(app, MvEditorActivity.class).putExtra("key_mv_entry_info", bean)));
        SlidePlayerViewForMv player = player(editor);
        // The clone is not a slot of its own: only image_0 is listed, and image_1 is reached
        // through getRefSlideImageInfo.
        assertEquals(1, player.getSlideImageInfos().size());
        SlideRefImageInfo clone = player.getSlideImageInfos().get(0).getRefSlideImageInfo();
        assertEquals("mono", clone.getArtFilter());

        // The replaced photo goes to the art-filter server; the clone shows the grey result.
        File picked = new File(folder.getRoot(), "picked.jpg");
        photo(picked, 0xC83232);
        pickPhoto(editor, picked);
        assertEquals(picked.getPath(), clone.getCurrentImgPath());
        // (18, 32) is the centre of the 36×64 photo.
        int styled = ImageIO.read(new File(clone.transOutArtFilterFilePath(app))).getRGB(18, 32);
        // The input is red 200 and blue 50, a gap of 150. A grey result has red and blue within 12
        // of each other.
        assertTrue(Math.abs((styled >> 16 & 0xFF) - (styled & 0xFF)) < 12);

        // Export: the story's JSON holds the clone, and reopening shows it styled again.
        ((ViewGroup) editor.findViewById(R.id.mv_top_bar)).getChildAt(2).performClick();
        AppDataBase db = AppDataBase.Companion.getInstance(app);
        // Polls until the export writes its row.
        SlidePlayerViewTest.waitFor(() -> !db.storyCltDao().getAll().isEmpty());
        StoryEntity story = db.storyCltDao().getAll().get(0);
        String json = new String(Files.readAllBytes(new File(story.getPath()).toPath()));
        // The story JSON names the reference with lower-case refid, while data.json uses refId.
        assertTrue(json.contains("\"type\":\"clone_media\"") && json.contains("\"refid\":\"image_0\"") && json.contains("\"artFilter\":\"mono\""));
        MvEditorActivity reopened = play(start(MvEditorActivity.class, new Intent(app, MvEditorActivity.class)
                .putExtra("json_path", story.getDirPath()).putExtra("key_mv_entry_info", story.getEntryInfo())));
        SlideRefImageInfo again = (SlideRefImageInfo) player(reopened).findImageInfo("image_1");
        SlidePlayerViewTest.waitFor(() -> picked.getPath().equals(again.getCurrentImgPath()));
        assertTrue(new File(again.transOutArtFilterFilePath(app)).exists());

        // With the server down the clone keeps the unstyled photo.
        cloud.stop();
        File other = new File(folder.getRoot(), "other.jpg");
        photo(other, 0x3232C8);
        pickPhoto(reopened, other);
        assertEquals(other.getPath(), again.getCurrentImgPath());
        assertFalse(new File(again.transOutArtFilterFilePath(app)).exists());
    }

    @Test
    public void packageTheServerLacksClosesTheEditor() throws Exception {
        CateBean bean = new CateBean();
        bean.setId(9);
        // setUp writes a package only for id 5, so nothing is served for 9.
        bean.setPackageUrl(Const.mHost + "files/12/9/package.7z");
        MvEditorActivity editor = start(MvEditorActivity.class, new Intent(app, MvEditorActivity.class).putExtra("key_mv_entry_info", bean));
        // Checked right after start, before the failed download finishes the activity.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.mv_download_loading_rl).getVisibility());
        SlidePlayerViewTest.waitFor(editor::isFinishing);
        // The failed download leaves nothing unpacked in the template folder.
        assertFalse(new File(app.getFilesDir(), "template/a_mv/9/config.json").exists());
    }
}
