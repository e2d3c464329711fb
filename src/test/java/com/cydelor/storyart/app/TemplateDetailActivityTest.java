package com.cydelor.storyart.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.android.library.ufoto.billinglib.Billing;
import com.cydelor.storyart.activity.NewStoryEditActivity;
import com.cydelor.storyart.app.collection.FavoriteCollectionFragment;
import com.cydelor.storyart.common.bean.Const;
import com.cydelor.storyart.config.AppConfig;
import com.cydelor.storyart.config.SettingsManager;
import com.cydelor.storyart.m.ResourceUtils;
import com.cydelor.storyart.resource.HostProperty;
import com.cydelor.storyart.room.AppDataBase;
import com.cydelor.storyart.room.CltResource;
import com.cydelor.storyart.room.ItemCltDao;
import com.cydelor.storyart.store.BillingManager;

import instagramstory.maker.unfold.R;
import instagramstory.maker.unfold.host.ResourceServer;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.commons.io.FileUtils;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The detail screen, opened from the launcher's Home rows over a catalogue served by the resource
 * server stand-in: animated entries are their own only template, static categories hold template
 * folders.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateDetailActivityTest {
    /**
     * Each test gets a fresh root, which holds the catalogue the resource server serves.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Every controller built through start(), so tearDown can pause, stop and destroy each one.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    private Application app;
    private ResourceServer server;
    private MainActivity main;

    /**
     * The catalogue files are all written before the server starts and Home is built, so Home's
     * first load sees them. The context fields are set before any of these reads them.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppConfig.getInstance().appContext = app;
        HostProperty.init(app);
        SettingsManager.getInstance().context = app;
        SettingsManager.getInstance().putBoolean("isFirstUse", false);
        // Animated entries under 9: 11 is Neon, and 12 is Wave, which is locked by tipType=1. Home
        // lists them in that order, so Wave sits at adapter position 1.
        entry("9/11", "name=Neon\n");
        entry("9/12", "name=Wave\ntipType=1\n");
        // Static categories under 7. Paper (21) has template 1 with a package and template 2
        // without one, so only 21/1 can be downloaded.
        entry("7/21", "name=Paper\n");
        template("7/21/1", true);
        template("7/21/2", false);
        // Film (22) is locked by tipType=1 and has one downloadable template.
        entry("7/22", "name=Film\ntipType=1\n");
        template("7/22/1", true);
        // Square (23) asks for 1:1 templates.
        entry("7/23", "name=Square\nvideoRatio=1:1\n");
        template("7/23/1", true);
        template("7/23/2", true);
        // Only 23/2 gets a thumb_1_1.png, so only it belongs in the 1:1 list.
        Files.write(new File(folder.getRoot(), "7/23/2/thumb_1_1.png").toPath(), new byte[]{1});
        server = ResourceServer.start(folder.getRoot(), Const.mHost);
        main = start(Robolectric.buildActivity(MainActivity.class));
    }

    @After
    public void tearDown() {
        // setUp may have failed before the server was assigned.
        if (server != null) {
            server.stop();
        }
        for (ActivityController<? extends Activity> controller : started) {
            controller.pause().stop().destroy();
        }
        // Billing is a shared instance, so a purchase set by one test would otherwise carry into
        // the next.
        Billing.getInstance().setPurchases(Collections.<Purchase>emptyList());
    }

    private <T extends Activity> T start(ActivityController<T> controller) {
        // setup() runs create, start and resume. The controller is recorded for tearDown.
        started.add(controller.setup());
        return controller.get();
    }

    /**
     * Writes a catalogue entry: its info.properties text and a one-byte thumb.png.
     */
    private void entry(String path, String info) throws Exception {
        File dir = new File(folder.getRoot(), path);
        dir.mkdirs();
        Files.write(new File(dir, "info.properties").toPath(), info.getBytes());
        Files.write(new File(dir, "thumb.png").toPath(), new byte[]{1});
    }

    /**
     * Without a package there is nothing to download, which is what the failed-download test
     * relies on for 21/2.
     */
    private void template(String path, boolean withPackage) throws Exception {
        File dir = new File(folder.getRoot(), path);
        dir.mkdirs();
        Files.write(new File(dir, "thumb.png").toPath(), new byte[]{1});
        if (withPackage) {
            // The archive holds t/template.json. The download test expects template.json directly
            // in the template folder, so the leading t/ is not kept on unpack.
            try (SevenZOutputFile out = new SevenZOutputFile(new File(dir, "package.7z"))) {
                SevenZArchiveEntry entry = new SevenZArchiveEntry();
                entry.setName("t/template.json");
                out.putArchiveEntry(entry);
                out.write("{}".getBytes(StandardCharsets.UTF_8));
                out.closeArchiveEntry();
            }
        }
    }

    /**
     * Polls at most 100 times with 50 ms between rounds, so about 5 s. It returns quietly when
     * time runs out, and the caller's assertions then fail. Idling the main looper each round runs
     * the callbacks that background loads have posted.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Home's row of the given view type once the catalogue is in, scrolled to and bound. */
    private RecyclerView.ViewHolder homeRow(int type) throws Exception {
        RecyclerView rows = main.findViewById(R.id.out_recyclerview);
        await(() -> rows.getAdapter().getItemCount() > 0);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            if (rows.getAdapter().getItemViewType(i) == type) {
                final int position = i;
                // RecyclerView binds only laid-out rows, so the row is scrolled to before its
                // holder is read.
                rows.scrollToPosition(position);
                await(() -> rows.findViewHolderForAdapterPosition(position) != null);
                return rows.findViewHolderForAdapterPosition(position);
            }
        }
        throw new AssertionError("no row of type " + type);
    }

    /** Taps the static cover of the given slot and opens the detail screen it starts. */
    private TemplateDetailActivity openStaticCover(int slot) throws Exception {
        View row = homeRow(3).itemView;
        // Going by the tests, slot 0 opens Paper (21), 1 opens Film (22) and 2 opens Square (23).
        row.findViewById(new int[]{R.id.cover_image0, R.id.cover_image1, R.id.cover_image2}[slot]).performClick();
        return openDetail(lastStarted());
    }

    /** The latest started screen (Robolectric hands them back newest first); older ones are dropped. */
    private Intent lastStarted() {
        Intent last = shadowOf(main).getNextStartedActivity();
        // Drains the queue so that the next read does not pick up an older start.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        return last;
    }

    private TemplateDetailActivity openDetail(Intent intent) throws Exception {
        assertEquals(TemplateDetailActivity.class.getName(), intent.getComponent().getClassName());
        TemplateDetailActivity detail = start(Robolectric.buildActivity(TemplateDetailActivity.class, intent));
        // Waits until the list is filled and the loading view is gone.
        await(() -> list(detail).getChildCount() > 0 && detail.findViewById(R.id.detail_loading).getVisibility() == View.GONE);
        return detail;
    }

    private static RecyclerView list(Activity detail) {
        return detail.findViewById(R.id.detail_recycler_view);
    }

    /** The screen started by a tap on a template, or null; the permission request and earlier starts are dropped first. */
    private static Intent tap(TemplateDetailActivity detail, int position) throws Exception {
        // Drains the queue so only a start caused by this tap is returned.
        while (shadowOf(detail).getNextStartedActivity() != null) {
        }
        list(detail).getChildAt(position).findViewById(R.id.template_detail_image).performClick();
        // Stops on whichever comes first, the editor or subscribe start, or the loading view going
        // away after a failed download.
        await(() -> shadowOf(detail).peekNextStartedActivity() != null
                || detail.findViewById(R.id.detail_loading).getVisibility() == View.GONE);
        return shadowOf(detail).getNextStartedActivity();
    }

    @Test
    public void anAnimatedTemplateOnHomeOpensTheDetailAtItWithLockAndDownloadState() throws Exception {
        RecyclerView dyList = homeRow(2).itemView.findViewById(R.id.recycler_view);
        RecyclerView.Adapter dyAdapter = dyList.getAdapter();
        // The holder is built and bound by hand at position 1 (Wave) instead of scrolling the
        // inner list.
        RecyclerView.ViewHolder item = dyAdapter.createViewHolder(dyList, dyAdapter.getItemViewType(1));
        dyAdapter.bindViewHolder(item, 1);
        item.itemView.findViewById(R.id.item_context_rl).performClick();
        Intent intent = lastStarted();
        // 12 is Wave's entry folder, 9/12.
        assertEquals(12, intent.getIntExtra(TemplateDetailActivity.EXTRA_DEFAULT_POS, 0));

        TemplateDetailActivity detail = openDetail(intent);
        LinearLayout tabs = detail.findViewById(R.id.detail_tabs);
        // One tab per animated entry (Neon, Wave). The default position selects Wave's tab.
        assertEquals(2, tabs.getChildCount());
        assertFalse(tabs.getChildAt(0).isSelected());
        assertTrue(tabs.getChildAt(1).isSelected());
        assertEquals("Wave", ((TextView) tabs.getChildAt(1)).getText().toString());
        View wave = list(detail).getChildAt(0);
        assertEquals(1, list(detail).getChildCount());
        // Wave is locked by tipType=1 and is not on disk yet.
        assertEquals(View.VISIBLE, wave.findViewById(R.id.detail_lock_flag).getVisibility());
        assertEquals(View.VISIBLE, wave.findViewById(R.id.detail_download_flag).getVisibility());

        tabs.getChildAt(0).performClick();
        await(() -> list(detail).getChildCount() > 0 && detail.findViewById(R.id.detail_loading).getVisibility() == View.GONE);
        // Neon has no tipType, so it shows no lock.
        assertEquals(View.GONE, list(detail).getChildAt(0).findViewById(R.id.detail_lock_flag).getVisibility());
    }

    /** The last opened screen after a recreate, once its list is in. */
    private TemplateDetailActivity recreateLast() throws Exception {
        // The most recently started controller is the detail screen that was opened last.
        ActivityController<? extends Activity> controller = started.get(started.size() - 1);
        controller.recreate();
        // recreate() replaces the instance, so it is read from the controller again.
        TemplateDetailActivity detail = (TemplateDetailActivity) controller.get();
        await(() -> list(detail).getChildCount() > 0 && detail.findViewById(R.id.detail_loading).getVisibility() == View.GONE);
        return detail;
    }

    @Test
    public void aRecreatedDetailKeepsItsTemplatesAndTab() throws Exception {
        openStaticCover(0);
        TemplateDetailActivity still = recreateLast();
        assertFalse(still.isFinishing());
        // Paper's two templates, 21/1 and 21/2, are still listed.
        assertEquals(2, list(still).getChildCount());

        RecyclerView dyList = homeRow(2).itemView.findViewById(R.id.recycler_view);
        RecyclerView.ViewHolder item = dyList.getAdapter().createViewHolder(dyList, dyList.getAdapter().getItemViewType(1));
        dyList.getAdapter().bindViewHolder(item, 1);
        item.itemView.findViewById(R.id.item_context_rl).performClick();
        LinearLayout tabs = openDetail(lastStarted()).findViewById(R.id.detail_tabs);
        tabs.getChildAt(0).performClick();
        tabs = recreateLast().findViewById(R.id.detail_tabs);
        // The tab picked by hand survives the recreate, not only the one chosen by the default
        // position.
        assertTrue(tabs.getChildAt(0).isSelected());
        assertFalse(tabs.getChildAt(1).isSelected());
    }

    @Test
    public void aTemplateDownloadsFirstThenOpensTheEditorAndOnDiskOpensAtOnce() throws Exception {
        TemplateDetailActivity detail = openStaticCover(0);
        assertEquals(2, list(detail).getChildCount());

        Intent editor = tap(detail, 0);
        // The folder is Paper's category 21 plus template 1.
        String dir = ResourceUtils.getTemplateDir() + "21/1/";
        // The first tap downloads and unpacks the package before the editor starts.
        assertTrue(new File(dir, "template.json").exists());
        assertEquals(NewStoryEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(dir, editor.getStringExtra("template"));
        assertEquals("from_template", editor.getStringExtra("from"));
        // Paper's info.properties has no tipType, so 0 is sent.
        assertEquals(0, editor.getIntExtra("tip_type", -1));
        assertEquals("Paper", editor.getStringExtra("current_template_name"));
        // The id is the template folder's name.
        assertEquals("1", editor.getStringExtra("current_template_id"));
        assertFalse(editor.getBooleanExtra("is_dynamic_template", true));
        assertEquals(View.GONE, list(detail).getChildAt(0).findViewById(R.id.detail_download_flag).getVisibility());

        // Now on disk, it opens again with no download.
        Intent again = tap(detail, 0);
        assertEquals(dir, again.getStringExtra("template"));
    }

    @Test
    public void theSaveToggleActsOnceTheTemplateIsOnDiskAndItsFavouriteOpensTheEditor() throws Exception {
        // The database instance is shared across tests in this JVM.
        AppDataBase.Companion.getInstance(app).clearAllTables();
        ItemCltDao dao = AppDataBase.Companion.getInstance(app).getItemCltDao();
        // The template folder outlives a test in this JVM: start with none downloaded.
        FileUtils.deleteDirectory(new File(ResourceUtils.getTemplateDir()));
        // Neither a template not yet downloaded nor a locked one an unpaid user can't download is saved.
        list(openStaticCover(1)).getChildAt(0).findViewById(R.id.detail_collect_flag).performClick();
        TemplateDetailActivity detail = openStaticCover(0);
        list(detail).getChildAt(1).findViewById(R.id.detail_collect_flag).performClick();
        TextView save = list(detail).getChildAt(0).findViewById(R.id.detail_collect_flag);
        save.performClick();
        // Only the unsaved 21/1 toggle is checked here; both earlier clicks stored nothing either.
        assertEquals(0, dao.getAll().size());
        assertFalse(save.isSelected());

        // Downloading 21/1 makes the save toggle act.
        tap(detail, 0);
        save.performClick();
        String dir = ResourceUtils.getTemplateDir() + "21/1/";
        CltResource row = dao.findByResourcePath(dir);
        // 7, 21 and the icon path all match the catalogue path 7/21/1.
        assertEquals(7, row.getResourceType());
        assertEquals("1", row.getId());
        assertEquals(21, row.getCat().getId());
        assertTrue(row.getIconUrl().endsWith("7/21/1/thumb.png"));
        assertTrue(save.isSelected());
        main.findViewById(R.id.img_to_collect).performClick();
        CollectionActivity favourites = start(Robolectric.buildActivity(CollectionActivity.class, lastStarted()));
        shadowOf(Looper.getMainLooper()).idle();
        // The saved row is the first in the favourites list.
        CollectionActivityTest.list(favourites, FavoriteCollectionFragment.class).getChildAt(0).performClick();
        Intent editor = shadowOf(favourites).getNextStartedActivity();
        assertEquals(NewStoryEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(dir, editor.getStringExtra("template"));

        // A second click removes the row.
        save.performClick();
        assertNull(dao.findByResourcePath(dir));
        assertFalse(save.isSelected());
    }

    @Test
    public void aLockedTemplateGoesToTheSubscribeScreenUntilTheUserIsVip() throws Exception {
        TemplateDetailActivity detail = openStaticCover(1);
        assertEquals(View.VISIBLE, list(detail).getChildAt(0).findViewById(R.id.detail_lock_flag).getVisibility());
        Intent subscribe = tap(detail, 0);
        // Before paying, a tap on the locked Film template opens the subscribe screen.
        assertEquals("com.cydelor.storyart.app.ExtendSubscribeActivity", subscribe.getComponent().getClassName());
        assertEquals("6", subscribe.getStringExtra("key_subs_from"));

        Billing.getInstance().setPurchases(Arrays.asList(new Purchase(
                "{\"productId\":\"1_year_subscribe\",\"purchaseState\":0,\"purchaseToken\":\"t\"}", "sig")));
        // init() re-reads the purchases from Billing. Idling delivers the result before the detail
        // screen opens again.
        BillingManager.getInstance().init(app);
        shadowOf(Looper.getMainLooper()).idle();
        TemplateDetailActivity vip = openStaticCover(1);
        assertEquals(View.GONE, list(vip).getChildAt(0).findViewById(R.id.detail_lock_flag).getVisibility());
        // As VIP, the same tap downloads 22/1 and opens the editor.
        assertEquals(ResourceUtils.getTemplateDir() + "22/1/", tap(vip, 0).getStringExtra("template"));
    }

    @Test
    public void aSquareCategoryListsItsOneToOneTemplatesAndATapOpensThatOne() throws Exception {
        TemplateDetailActivity detail = openStaticCover(2);
        // 23/1 has no 1:1 thumb, so only 23/2 is listed.
        assertEquals(1, list(detail).getChildCount());
        assertEquals(ResourceUtils.getTemplateDir() + "23/2/", tap(detail, 0).getStringExtra("template"));
    }

    @Test
    public void aFailedDownloadSaysSoAndOpensNothing() throws Exception {
        TemplateDetailActivity detail = openStaticCover(0);
        // 21/2 has no package.7z, so its download fails and nothing starts.
        assertNull(tap(detail, 1));
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        // The download flag stays, since the template is still not on disk.
        assertEquals(View.VISIBLE, list(detail).getChildAt(1).findViewById(R.id.detail_download_flag).getVisibility());
    }
}
