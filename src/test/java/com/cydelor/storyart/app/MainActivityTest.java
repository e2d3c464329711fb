/*
 * Starts MainActivity under Robolectric and checks, through its views, fragments, preferences and
 * started intents, the Home rows built from a catalogue, the toolbar buttons, My Stories listing
 * and deleting, the rating prompt on back and the rename notice. Catalogue tests write template
 * folders into a temporary directory and serve them with ResourceServer on Const.mHost. Story
 * tests insert rows with story() or leave bare folders under my_story. Every screen opened through
 * start() is kept in a list and torn down after the test, and idle() is the shared way to let
 * background work post its results to the main thread.
 */
package com.cydelor.storyart.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cydelor.storyart.common.bean.Const;
import com.cydelor.storyart.common.prefs.PrefsUtil;
import com.cydelor.storyart.config.AppConfig;
import com.cydelor.storyart.config.SettingsManager;
import com.cydelor.storyart.resource.HostProperty;
import com.cydelor.storyart.room.AppDataBase;
import com.cydelor.storyart.room.StoryEntity;
import com.cydelor.storyart.setting.SettingActivity;
import com.cydelor.storyart.store.StoreActivity;

import instagramstory.maker.unfold.R;
import instagramstory.maker.unfold.host.ResourceServer;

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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The main screen: Home rows from the catalogue, My Stories, the rating prompt and the rename notice. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() {
        // The app context is given to the singletons before any activity starts, because the
        // activity and the helpers read through them.
        app = RuntimeEnvironment.getApplication();
        AppConfig.getInstance().appContext = app;
        HostProperty.init(app);
        // A returning user: the onboarding is done.
        SettingsManager.getInstance().context = app;
        // Without this flag set to false, MainActivity finishes at once and starts the guide, as
        // the first test shows.
        SettingsManager.getInstance().putBoolean("isFirstUse", false);
    }

    @Test
    public void firstStartShowsTheGuideUntilItIsDone() {
        SettingsManager.getInstance().putBoolean("isFirstUse", true);
        // Android skips the rest of the start for an activity that finishes in onCreate.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).create().get();
        // Only create() is run here, because an activity that finishes in onCreate is not started
        // or resumed.
        assertTrue(first.isFinishing());
        assertEquals(GuideActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        SettingsManager.getInstance().putBoolean("isFirstUse", false);
        assertFalse(start().get().isFinishing());
    }

    /**
     * Holds every controller opened through start(), so tearDown can destroy them in order.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    /** Screens are destroyed after each test, so their event-bus observers don't hear later tests. */
    private ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        return controller;
    }

    @After
    public void tearDown() {
        for (ActivityController<MainActivity> controller : started) {
            // The order pause, stop, destroy repeats the lifecycle a real screen goes through when
            // it closes.
            controller.pause().stop().destroy();
        }
    }

    /**
     * Ten rounds of a 30 ms sleep followed by draining the main looper, about 300 ms, give
     * background threads time to post and let those posts run.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Builds one catalogue entry under "type/id" in the temporary folder: an info.properties with
     * the given text and a one-byte thumb.png.
     */
    private void template(String typeAndId, String info) throws Exception {
        File dir = new File(folder.getRoot(), typeAndId);
        dir.mkdirs();
        Files.write(new File(dir, "info.properties").toPath(), info.getBytes());
        Files.write(new File(dir, "thumb.png").toPath(), new byte[]{1});
    }

    @Test
    public void homeRowsComeFromTheCatalogue() throws Exception {
        // Six entries: one of type 12, one of type 9 and four of type 7. Only 7/21 sets tipType
        // and subscriptType.
        template("12/1", "name=Beat");
        template("9/11", "name=Neon");
        template("7/21", "name=Paper\ntipType=1\nsubscriptType=1");
        template("7/22", "name=Film");
        template("7/23", "name=Retro");
        template("7/24", "name=Mono");
        // The server is stopped in the finally block, so a failing assertion does not leave it
        // running into the next test.
        ResourceServer server = ResourceServer.start(folder.getRoot(), Const.mHost);
        try {
            MainActivity activity = start().get();
            RecyclerView rows = activity.findViewById(R.id.out_recyclerview);
            // Polls until the catalogue has filled the rows, at most 100 rounds of idle(), about
            // 30 seconds.
            for (int i = 0; i < 100 && rows.getAdapter().getItemCount() == 0; i++) {
                idle();
            }
            RecyclerView.Adapter adapter = rows.getAdapter();
            List<Integer> types = new ArrayList<>();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                types.add(adapter.getItemViewType(i));
            }
            // The list records the view type of each row in adapter order. The last two positions,
            // 5 and 6, are the type-3 rows bound below.
            assertEquals("[0, 1, 0, 2, 0, 3, 3]", types.toString());

            RecyclerView.ViewHolder first = adapter.createViewHolder(rows, 3);
            adapter.bindViewHolder(first, 5);
            // Position 5 starts with 7/21, the entry with tipType and subscriptType set, so its
            // first cell shows the lock and the "Hot" label and its second cell has no lock.
            assertEquals(View.VISIBLE, first.itemView.findViewById(R.id.lock_flag0).getVisibility());
            assertEquals("Hot", ((TextView) first.itemView.findViewById(R.id.new_flag0)).getText().toString());
            assertEquals(View.GONE, first.itemView.findViewById(R.id.lock_flag1).getVisibility());
            RecyclerView.ViewHolder last = adapter.createViewHolder(rows, 3);
            adapter.bindViewHolder(last, 6);
            // In the last type-3 row the second cell's view is INVISIBLE, not GONE.
            assertEquals(View.INVISIBLE, last.itemView.findViewById(R.id.content_view1).getVisibility());

            first.itemView.findViewById(R.id.cover_image0).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(TemplateDetailActivity.class.getName(), next.getComponent().getClassName());
            // Tapping the first cover opens the detail screen with template 21 as the first entry
            // of AppConfig's selectedTemplates.
            assertEquals(21, AppConfig.getInstance().selectedTemplates.get(0).getCateBean().getId());
        } finally {
            server.stop();
        }
    }

    @Test
    public void toolbarOpensItsScreensAndTheShopTagFollowsTheCatalogueCount() throws Exception {
        template("7/21", "name=Paper");
        template("7/22", "name=Film");
        template("7/23", "name=Retro");
        // A stored count of 2 against three served templates is the mismatch that should show the
        // shop tag.
        PrefsUtil.putValue(app, "resource_count", 2);
        ResourceServer server = ResourceServer.start(folder.getRoot(), Const.mHost);
        try {
            MainActivity activity = start().get();
            RecyclerView rows = activity.findViewById(R.id.out_recyclerview);
            for (int i = 0; i < 100 && rows.getAdapter().getItemCount() == 0; i++) {
                idle();
            }
            // A catalogue count other than the stored one shows the tag until the store is visited.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.shop_new_tag_view).getVisibility());
            // After the load the stored count is replaced by the catalogue's count of 3.
            assertEquals(3, PrefsUtil.getValue(app, "resource_count", -1));
            activity.findViewById(R.id.shop_btn).performClick();
            assertEquals(StoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            idle(); // PrefsUtil writes on its own background thread
            assertEquals(true, PrefsUtil.getValue(app, "shop_new_tag", false));
            activity.findViewById(R.id.setting_btn).performClick();
            assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            activity.findViewById(R.id.img_to_collect).performClick();
            assertEquals(CollectionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            activity.findViewById(R.id.subscribe_btn).performClick();
            Intent subscribe = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.cydelor.storyart.app.ExtendSubscribeActivity", subscribe.getComponent().getClassName());
            // The subscribe screen is checked by its class name string, with "7" as the
            // key_subs_from extra.
            assertEquals("7", subscribe.getStringExtra("key_subs_from"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void myStoriesMigrateFoldersAndDeleteTheSelection() throws Exception {
        // Clearing the tables keeps rows left by other tests out of the story list and out of the
        // final row count.
        AppDataBase.Companion.getInstance(app).clearAllTables();
        File stories = new File(app.getFilesDir(), "my_story");
        // The two folders under my_story have no database rows, so the list built at start comes
        // only from them: an animated one (newtemp_200 with is_dynamic_template) and a still one
        // (100).
        File animated = new File(stories, "newtemp_200");
        animated.mkdirs();
        Files.write(new File(animated, "200_thumb.jpg").toPath(), new byte[]{1});
        // The edited copy of a picked photo goes with the story; the photo itself stays.
        File picked = new File(app.getFilesDir(), "picked.jpg");
        File edited = new File(app.getFilesDir(), "edited.jpg");
        Files.write(picked.toPath(), new byte[]{1});
        Files.write(edited.toPath(), new byte[]{1});
        Files.write(new File(animated, "template_config.json").toPath(), ("{\"is_dynamic_template\":true,\"elements\":[{\"localImageSrcPath\":\""
                + picked + "\",\"localImageTargetPath\":\"" + edited + "\"}]}").getBytes());
        File still = new File(stories, "100");
        still.mkdirs();
        Files.write(new File(still, "100_thumb.jpg").toPath(), new byte[]{1});

        MainActivity activity = start().get();
        idle();
        MyStoryFragment myStories = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyStoryFragment) {
                myStories = (MyStoryFragment) fragment;
            }
        }
        assertNotNull(myStories);
        // Both folders become stories, with the animated one first.
        assertEquals(2, myStories.getStories().size());
        assertEquals(animated.getPath(), myStories.getStories().get(0).getPath());
        List<Integer> tabCounts = new ArrayList<>();
        for (Fragment tab : myStories.getChildFragmentManager().getFragments()) {
            tabCounts.add(((RecyclerView) tab.getView().findViewById(R.id.resource_recyclerview)).getAdapter().getItemCount());
        }
        // Tab order is MV, animated, static, so one story each in the last two tabs gives [0, 1,
        // 1].
        assertEquals("[0, 1, 1]", tabCounts.toString());

        activity.findViewById(R.id.delete_btn).performClick();
        assertTrue(myStories.isEditMode());
        HashMap<Integer, Boolean> selection = new HashMap<>();
        selection.put(0, true);
        // Selecting position 0 selects the animated story, the first in the list.
        myStories.updateSelection(selection, new ArrayList<String>());
        myStories.onConfirm();
        idle();

        assertFalse(animated.exists());
        // Deleting that story removes its folder and the file named as localImageTargetPath, but
        // not the one named as localImageSrcPath, and the still story and its row stay.
        assertFalse(edited.exists());
        assertTrue(picked.exists());
        assertTrue(still.exists());
        assertEquals(1, AppDataBase.Companion.getInstance(app).storyCltDao().getAll().size());
        assertFalse(myStories.isEditMode());
    }

    private static MyStoryFragment myStories(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyStoryFragment) {
                return (MyStoryFragment) fragment;
            }
        }
        throw new AssertionError("no My Stories");
    }

    /** The grid of each My Stories tab: MV, animated, static. */
    private static List<RecyclerView> storyTabs(MainActivity activity) {
        List<RecyclerView> lists = new ArrayList<>();
        for (Fragment tab : myStories(activity).getChildFragmentManager().getFragments()) {
            lists.add(tab.getView().findViewById(R.id.resource_recyclerview));
        }
        return lists;
    }

    /** A story saved by the editor: its folder, thumbnail and config (null for an MV story's JSON file). */
    private void story(long time, int type, String config) throws Exception {
        File dir = new File(app.getFilesDir(), "my_story/" + time);
        dir.mkdirs();
        Files.write(new File(dir, time + "_thumb.jpg").toPath(), new byte[]{1});
        StoryEntity story = new StoryEntity();
        story.path = config == null ? new File(dir, "config.json").getPath() : dir.getPath();
        story.shcutImagePath = new File(dir, time + "_thumb.jpg").getPath();
        story.setCreateTime(time);
        story.setResourceType(type);
        if (config != null) {
            Files.write(new File(dir, "template_config.json").toPath(), config.getBytes());
        }
        AppDataBase.Companion.getInstance(app).storyCltDao().insert(story);
    }

    @Test
    public void deletingOneStoryOfATabKeepsTheOthersListed() throws Exception {
        AppDataBase.Companion.getInstance(app).clearAllTables();
        // These tests set this flag and insert rows with story(); the folder test above does not
        // set it.
        AppConfig.getInstance().putBoolean("sp_key_trans_story2db", true);
        for (int i = 1; i <= 3; i++) {
            // Three type-7 stories with a cells config all land in the static tab, index 2 of
            // storyTabs.
            story(100 + i, 7, "{\"cells\":[]}");
        }
        MainActivity activity = start().get();
        activity.findViewById(R.id.type_my_story).performClick();
        idle();
        RecyclerView still = storyTabs(activity).get(2);
        assertEquals(3, still.getChildCount());
        // Each round enters edit mode, taps the first cell and confirms, so the static grid
        // shrinks from 3 children to 2, then to 1.
        for (int left = 2; left >= 1; left--) {
            activity.findViewById(R.id.delete_btn).performClick();
            idle();
            still.getChildAt(0).findViewById(R.id.item_my_story_image).performClick();
            myStories(activity).onConfirm();
            idle();
            assertEquals(left, still.getChildCount());
        }
    }

    @Test
    public void aTappedStoryStaysMarkedWhenItsCellIsBoundAgain() throws Exception {
        AppDataBase.Companion.getInstance(app).clearAllTables();
        AppConfig.getInstance().putBoolean("sp_key_trans_story2db", true);
        for (int i = 1; i <= 3; i++) {
            story(100 + i, 7, "{\"cells\":[]}");
        }
        ActivityController<MainActivity> controller = start();
        controller.get().findViewById(R.id.type_my_story).performClick();
        idle();
        controller.get().findViewById(R.id.delete_btn).performClick();
        idle();
        RecyclerView still = storyTabs(controller.get()).get(2);
        // With no selection restored, then with one restored on return (a later tap joins it).
        for (int cell = 0; cell < 2; cell++) {
            still.getChildAt(cell).findViewById(R.id.item_my_story_image).performClick();
            // Rebinding every cell checks that the mark comes from the kept selection and not from
            // the view state left by the tap.
            still.getAdapter().notifyDataSetChanged();
            idle();
            assertEquals(View.VISIBLE, still.getChildAt(cell).findViewById(R.id.item_my_story_selected_layout).getVisibility());
            assertEquals(cell + 1, myStories(controller.get()).getSelectedItems().size());
            controller.pause().resume();
            idle();
        }
    }

    @Test
    public void recreatedMainComesBackAtMyStoriesWithEveryTab() throws Exception {
        AppDataBase.Companion.getInstance(app).clearAllTables();
        AppConfig.getInstance().putBoolean("sp_key_trans_story2db", true);
        // One story of each type, 12, 9 and 7, should give one item in each of the three tabs
        // after recreation.
        story(101, 12, null);
        story(102, 9, "{\"is_dynamic_template\":true}");
        story(103, 7, "{\"cells\":[]}");
        ActivityController<MainActivity> controller = start();
        controller.get().findViewById(R.id.type_my_story).performClick();
        idle();
        controller.recreate();
        idle();
        MainActivity activity = controller.get();
        // Page 1 of the pager is My Stories, the page chosen before recreate().
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.home_page_view_pager)).getCurrentItem());
        List<Integer> counts = new ArrayList<>();
        for (RecyclerView list : storyTabs(activity)) {
            counts.add(list.getAdapter().getItemCount());
        }
        assertEquals("[1, 1, 1]", counts.toString());
    }

    @Test
    public void ratingIsOfferedOnBackAfterThreeLaunches() {
        // With a stored count of 2, the first back press is expected to keep the screen open and
        // reset launch_count to 0.
        app.getSharedPreferences("app_data", Context.MODE_PRIVATE).edit().putInt("launch_count", 2).commit();
        ActivityController<MainActivity> controller = start();
        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());
        assertEquals(0, app.getSharedPreferences("app_data", Context.MODE_PRIVATE).getInt("launch_count", -1));

        app.getSharedPreferences("app_data", Context.MODE_PRIVATE).edit()
                .putInt("launch_count", 4).putInt("reject_rate_count", 1).commit();
        MainActivity second = start().get();
        second.onBackPressed();
        assertTrue(second.isFinishing());
    }

    @Test
    public void renameNoticeOnlyAfterAnUpgradeFromBelow177() {
        // The installed versionCode is set to 200. With no lower last version saved, the first
        // start shows no dialog and saves 200.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 200;
        start();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(200, AppConfig.getInstance().getLastVersion());

        // A saved last version of 176, below 177, makes the next start show the rename notice and
        // leaves the sKeyReNameDialog flag false.
        AppConfig.getInstance().saveLastVersion(176);
        start();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(app.getString(R.string.rename_dialog_title),
                ((TextView) notice.findViewById(R.id.rename_dialog_title)).getText().toString());
        assertFalse(AppConfig.getInstance().getConfigFlag("sKeyReNameDialog"));
    }
}
