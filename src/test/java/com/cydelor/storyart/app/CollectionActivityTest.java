package com.cydelor.storyart.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.android.library.ufoto.billinglib.Billing;

import com.cydelor.storyart.activity.NewStoryEditActivity;
import com.cydelor.storyart.app.collection.CollectionFragment;
import com.cydelor.storyart.app.collection.DecoratedCollectionFragment;
import com.cydelor.storyart.app.collection.FavoriteCollectionFragment;
import com.cydelor.storyart.app.databinding.CollectionBinding;
import com.cydelor.storyart.app.databinding.CollectionBindingImpl;
import com.cydelor.storyart.app.databinding.ItemPreviewBindingImpl;
import com.cydelor.storyart.app.databinding.MusicPanelBindingImpl;
import com.cydelor.storyart.app.databinding.MvEditorBindingImpl;
import com.cydelor.storyart.app.databinding.MvFilterBindingImpl;
import com.cydelor.storyart.app.databinding.RoundImageBindingImpl;
import com.cydelor.storyart.common.bean.CateBean;
import com.cydelor.storyart.databinding.AnimTextLottieBinding;
import com.cydelor.storyart.databinding.DynamicModelBinding;
import com.cydelor.storyart.databinding.SlidePlayerLottieBinding;
import com.cydelor.storyart.databinding.StickerSelectLogoBinding;
import com.example.watermark.databinding.MainWatermarkEditorBinding;
import com.cydelor.storyart.common.bean.Const;
import com.cydelor.storyart.config.AppConfig;
import com.cydelor.storyart.resource.HostProperty;
import com.cydelor.storyart.resource.RequestResourceHelper;
import com.cydelor.storyart.room.AppDataBase;
import com.cydelor.storyart.room.CltResource;
import com.cydelor.storyart.room.ItemCltDao;
import com.cydelor.storyart.store.BillingManager;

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

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

/** The favourites screen, started as the toolbar's collect button starts it, over rows put in table_clt. */
@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    private ItemCltDao dao;

    @After
    public void tearDown() {
        Billing.getInstance().setPurchases(Collections.<Purchase>emptyList());
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AppConfig needs the application context before the database or the screen is used.
        AppConfig.getInstance().appContext = app;
        AppDataBase db = AppDataBase.Companion.getInstance(app);
        // The database instance is shared, so rows from earlier tests are removed before each
        // test.
        db.clearAllTables();
        dao = db.getItemCltDao();
    }

    private static CltResource favourite(String path, int type, String productId, CateBean bean) {
        CltResource resource = new CltResource();
        resource.resourcePath = path;
        resource.setResourceType(type);
        resource.setProductId(productId);
        // The id is the last path segment, e.g. "/t/101/101" gives "101", which the editor later
        // receives as current_template_id.
        resource.setId(path.substring(path.lastIndexOf('/') + 1));
        // The event name is "t" plus the type, e.g. "t9".
        resource.setEventTemplateName("t" + type);
        resource.setDateTime(System.currentTimeMillis());
        resource.setCat(bean);
        return resource;
    }

    /**
     * Idling runs the work the screen posted while starting, such as loading the favourites into
     * the tabs.
     */
    private static CollectionActivity start() {
        CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A tab's list once its items are laid out (also used by the detail screen's test). */
    static RecyclerView list(CollectionActivity activity, Class<? extends Fragment> tab) throws Exception {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                RecyclerView list = fragment.getView().findViewById(R.id.main_resource_recyclerview);
                // Waits up to 50 × 20 ms = 1 s for the list to lay out one child per item, then
                // returns either way, so the caller's child-count assertion reports any shortfall.
                for (int i = 0; i < 50 && list.getChildCount() < list.getAdapter().getItemCount(); i++) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                return list;
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    @Test
    public void threeTabsListTheFavouritesAndLockedOnesShowTheLockUntilVip() throws Exception {
        // Served folders are named type/id. The animated template 101 carries tipType=1, and the
        // test expects that favourite to show the lock.
        File dy = new File(folder.getRoot(), "9/101");
        dy.mkdirs();
        Files.write(new File(dy, "info.properties").toPath(), "name=Neon\ntipType=1\n".getBytes());
        new File(folder.getRoot(), "7/201").mkdirs();
        HostProperty.init(app);
        ResourceServer server = ResourceServer.start(folder.getRoot(), Const.mHost);
        try {
            new RequestResourceHelper(app).loadHomeResource(false);
            // Polls up to 100 × 50 ms = 5 s until the type 9 catalogue is cached. The server is
            // stopped only afterwards, in the finally block.
            for (int i = 0; i < 100 && new RequestResourceHelper(app).getCachedHomeCateBeans(9).isEmpty(); i++) {
                Thread.sleep(50);
            }
        } finally {
            server.stop();
        }
        CateBean mv = new CateBean();
        mv.setId(301);
        mv.setBgColor("#000000");
        // One favourite each of type 12, 9 and 7, so each of the three tabs must list exactly one
        // item.
        dao.insert(favourite("/t/a_mv/301", 12, null, mv), favourite("/t/101/101", 9, null, null),
                favourite("/t/201/201", 7, null, null));

        CollectionActivity activity = start();
        assertEquals(1, list(activity, CollectionFragment.class).getChildCount());
        RecyclerView animated = list(activity, DecoratedCollectionFragment.class);
        assertEquals(1, animated.getChildCount());
        assertEquals(View.VISIBLE, animated.getChildAt(0).findViewById(R.id.img_lock).getVisibility());
        RecyclerView still = list(activity, FavoriteCollectionFragment.class);
        assertEquals(1, still.getChildCount());
        assertEquals(View.GONE, still.getChildAt(0).findViewById(R.id.img_lock).getVisibility());

        // A yearly subscription purchase makes the user VIP. tearDown resets the purchases so
        // later tests see none.
        Billing.getInstance().setPurchases(Arrays.asList(new Purchase(
                "{\"productId\":\"1_year_subscribe\",\"purchaseState\":0,\"purchaseToken\":\"t\"}", "sig")));
        BillingManager.getInstance().init(app);
        shadowOf(Looper.getMainLooper()).idle();
        // A new screen is started so the lock is drawn again with the VIP state.
        animated = list(start(), DecoratedCollectionFragment.class);
        assertEquals(View.GONE, animated.getChildAt(0).findViewById(R.id.img_lock).getVisibility());
    }

    @Test
    public void editModeDeletesTheSelectionAndCountsItInTheTopBar() throws Exception {
        dao.insert(favourite("/t/201/201", 7, null, null), favourite("/t/202/202", 7, null, null));
        CollectionActivity activity = start();
        CollectionBinding binding = DataBindingUtil.findBinding(activity.findViewById(R.id.top_layout));
        // Edit mode shows the delete indicator, but it is not clickable until something is
        // selected.
        binding.moreButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, binding.indicatorText.getVisibility());
        assertFalse(binding.indicatorText.isClickable());

        list(activity, FavoriteCollectionFragment.class).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The indicator counts the selection, here one item.
        assertEquals("Delete (1)", binding.indicatorText.getText().toString());
        assertTrue(binding.indicatorText.isClickable());
        binding.indicatorText.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Two rows were inserted and one was deleted.
        assertEquals(1, dao.getAll().size());
        assertEquals(View.GONE, binding.indicatorText.getVisibility());
        assertEquals(1, list(activity, FavoriteCollectionFragment.class).getChildCount());
    }

    @Test
    public void recreatedFavouritesComeBackAtTheirTabWithTheirItems() throws Exception {
        dao.insert(favourite("/t/101/101", 9, null, null), favourite("/t/201/201", 7, null, null));
        ActivityController<CollectionActivity> controller = Robolectric.buildActivity(CollectionActivity.class).setup();
        // The static tab is chosen before recreating; the selection must survive.
        controller.get().findViewById(R.id.collection_tab_static).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        CollectionActivity activity = controller.get();
        assertEquals(1, list(activity, DecoratedCollectionFragment.class).getChildCount());
        assertEquals(1, list(activity, FavoriteCollectionFragment.class).getChildCount());
        assertTrue(activity.findViewById(R.id.collection_tab_static).isSelected());
        // This test builds its own controller, so it destroys the screen itself.
        controller.pause().stop().destroy();
    }

    @Test
    public void withNoFavouritesTheEmptyButtonReturnsToTheTemplates() throws Exception {
        CollectionActivity activity = start();
        // The empty-state button sits in the list's parent, not in the list.
        View button = ((View) list(activity, FavoriteCollectionFragment.class).getParent()).findViewById(R.id.btn_makework);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingAFavouriteOpensTheEditorTheAdapterPicks() throws Exception {
        CateBean mv = new CateBean();
        mv.setId(301);
        mv.setBgColor("#000000");
        dao.insert(favourite("/t/a_mv/301", 12, null, mv), favourite("/t/101/101", 9, "sku1", null));
        CollectionActivity activity = start();

        // The animated favourite has product id sku1, and all of its extras must reach
        // NewStoryEditActivity.
        list(activity, DecoratedCollectionFragment.class).getChildAt(0).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewStoryEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("/t/101/101", editor.getStringExtra("template"));
        assertEquals("from_template", editor.getStringExtra("from"));
        assertEquals(1, editor.getIntExtra("tip_type", 0));
        assertEquals("sku1", editor.getStringExtra("product_id"));
        assertEquals("101", editor.getStringExtra("current_template_id"));
        assertTrue(editor.getBooleanExtra("is_dynamic_template", false));

        // The MV favourite opens MvEditorActivity with its CateBean passed as a Serializable.
        list(activity, CollectionFragment.class).getChildAt(0).performClick();
        Intent mvEditor = shadowOf(activity).getNextStartedActivity();
        assertEquals(MvEditorActivity.class.getName(), mvEditor.getComponent().getClassName());
        assertEquals(301, ((CateBean) mvEditor.getSerializableExtra("key_mv_entry_info")).getId());
    }

    @Test
    public void dataBindingFindsEveryBoundLayoutThroughTheMappersByItsRootTag() {
        LayoutInflater inflater = start().getLayoutInflater();
        // The two arrays are parallel: layouts[i] must bind to bindings[i], so both must keep the
        // same order.
        int[] layouts = {R.layout.activity_collection, R.layout.item_clt, R.layout.activity_mv_editor,
                R.layout.activity_mv_filter, R.layout.layout_music_panel, R.layout.mv_filter_photo_item_view,
                R.layout.main_watermark_editor, R.layout.activity_new_story_preview,
                R.layout.layout_slideplayer_story_container, R.layout.layout_slideplayer_story_preview,
                R.layout.layout_sticker_add_logo};
        Class<?>[] bindings = {CollectionBindingImpl.class, ItemPreviewBindingImpl.class, MvEditorBindingImpl.class,
                MvFilterBindingImpl.class, MusicPanelBindingImpl.class, RoundImageBindingImpl.class,
                MainWatermarkEditorBinding.class, DynamicModelBinding.class, SlidePlayerLottieBinding.class,
                AnimTextLottieBinding.class, StickerSelectLogoBinding.class};
        for (int i = 0; i < layouts.length; i++) {
            // bind() looks the layout up by the root's tag, then asks the mappers for its binding.
            ViewDataBinding binding = DataBindingUtil.bind(inflater.inflate(layouts[i], null, false));
            assertEquals(bindings[i], binding.getClass());
        }
        // This layout has no binding, so inflating it through DataBindingUtil gives null.
        assertNull(DataBindingUtil.inflate(inflater, R.layout.fragment_resource_list, null, false));
    }
}
