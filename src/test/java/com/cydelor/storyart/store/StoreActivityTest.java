package com.cydelor.storyart.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.android.library.ufoto.billinglib.Billing;
import com.cydelor.storyart.app.TemplateDetailActivity;
import com.cydelor.storyart.common.bean.CateBean;
import com.cydelor.storyart.common.bean.Const;
import com.cydelor.storyart.config.AppConfig;
import com.cydelor.storyart.resource.HostProperty;
import com.cydelor.storyart.store.category.AniListFragment;
import com.cydelor.storyart.store.category.MvListFragment;
import com.cydelor.storyart.store.category.adapter.AniAdapter;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The store lists the resource server's catalogue; prices and new flags follow their rules. */
@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppConfig.getInstance().appContext = app;
    }

    @After
    public void tearDown() {
        Billing.getInstance().setPurchases(Collections.<Purchase>emptyList());
    }

    /**
     * Writes dir/info.properties under the temp folder. The first part of dir is the resource type
     * and the last part is the id: "9/101" is type 9, id 101.
     */
    private void item(String dir, String info) throws Exception {
        File d = new File(folder.getRoot(), dir);
        d.mkdirs();
        Files.write(new File(d, "info.properties").toPath(), info.getBytes());
    }

    @Test
    public void storeListsTheCatalogueAndATapOpensTheDetailScreen() throws Exception {
        // Only the type 9 item lands in the first page's list. Its subscriptType 2 and price make
        // the price show, and 7/201 and 12/301 are not listed there.
        item("9/101", "name=Neon\nsubscriptType=2\nprice=$1.99\n");
        item("7/201", "name=Paper\n");
        item("12/301", "name=Beat\n");
        HostProperty.init(app);
        // The server serves the temp folder at Const.mHost, once HostProperty has been
        // initialised.
        ResourceServer server = ResourceServer.start(folder.getRoot(), Const.mHost);
        try {
            StoreActivity activity = Robolectric.buildActivity(StoreActivity.class).setup().get();
            // The first fragment is the page of the tab the store opens on.
            View page = activity.getSupportFragmentManager().getFragments().get(0).getView();
            RecyclerView list = page.findViewById(R.id.main_resource_recyclerview);
            // The catalogue arrives from another thread. Polling for up to 100 × 50 ms = 5 s, with
            // the main looper idled each round, lets the posted results bind.
            for (int i = 0; i < 100 && list.getChildCount() == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(1, list.getChildCount());
            View row = list.getChildAt(0);
            assertEquals("Neon", ((TextView) row.findViewById(R.id.resource_name_view)).getText().toString());
            assertEquals("$1.99", ((TextView) row.findViewById(R.id.resource_price_view)).getText().toString());
            assertEquals(View.VISIBLE, row.findViewById(R.id.resource_new_flag).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.store_subscribe_entry).getVisibility());

            row.findViewById(R.id.holder_root).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(TemplateDetailActivity.class.getName(), started.getComponent().getClassName());
            // The tapped item's id, 101, is passed as the default position.
            assertEquals(101, started.getIntExtra("categorytemplate_defaultpos", 0));
            // After the tap AppConfig.items holds the listed items, here the single one.
            assertEquals(1, AppConfig.getInstance().items.size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void recreatedStoreComesBackAtItsTabWithItsList() throws Exception {
        item("12/301", "name=Beat\n");
        HostProperty.init(app);
        ResourceServer server = ResourceServer.start(folder.getRoot(), Const.mHost);
        try {
            ActivityController<StoreActivity> controller = Robolectric.buildActivity(StoreActivity.class).setup();
            // The mv tab is chosen before the recreate, so the restored activity must come back
            // with that tab selected and its list loaded.
            controller.get().findViewById(R.id.store_tab_mv).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            controller.recreate();
            StoreActivity activity = controller.get();
            RecyclerView list = null;
            // The restored fragments are found by type, not by index.
            for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
                if (page instanceof MvListFragment) {
                    list = page.getView().findViewById(R.id.main_resource_recyclerview);
                }
            }
            for (int i = 0; i < 100 && list.getChildCount() == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(1, list.getChildCount());
            assertTrue(activity.findViewById(R.id.store_tab_mv).isSelected());
            // The recreated activity is taken through teardown before the finally block stops the
            // server.
            controller.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }

    private static CateBean bean(int id, int type, int subscriptType, String price) {
        CateBean bean = new CateBean();
        bean.setId(id);
        bean.setResourceType(type);
        bean.setSubscriptType(subscriptType);
        bean.setPrice(price);
        // The description is JSON keyed by language.
        bean.setDescription("{\"en\":\"t" + id + "\"}");
        return bean;
    }

    private static RecyclerView.ViewHolder bind(AniAdapter adapter, int position) {
        // View type 2 is passed directly, because the holder is bound outside any RecyclerView.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(adapter.context), 2);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void newFlagClearsOnceTappedAndPricesHideForVip() throws Exception {
        AniAdapter adapter = new AniAdapter(Robolectric.setupActivity(StoreActivity.class));
        // Three beans go in but only the two of type 9 are counted; the type 7 one is dropped.
        adapter.updateData(new ArrayList<>(Arrays.asList(bean(1, 9, 2, "$1"), bean(2, 9, 2, "$2"),
                bean(3, 7, 2, "$3"))));
        assertEquals(2, adapter.getItemCount());
        RecyclerView.ViewHolder first = bind(adapter, 0);
        assertEquals(View.VISIBLE, first.itemView.findViewById(R.id.resource_new_flag).getVisibility());
        // The tap clears the new flag for that item only; item 1 keeps its flag on a rebind.
        first.itemView.findViewById(R.id.holder_root).performClick();
        assertEquals(View.GONE, bind(adapter, 0).itemView.findViewById(R.id.resource_new_flag).getVisibility());
        assertEquals(View.VISIBLE, bind(adapter, 1).itemView.findViewById(R.id.resource_new_flag).getVisibility());
        assertEquals(View.VISIBLE, bind(adapter, 1).itemView.findViewById(R.id.resource_price_view).getVisibility());

        // A subscription purchase makes the user VIP. That hides prices on rebind and the
        // subscribe entry on a newly set up store.
        Billing.getInstance().setPurchases(Arrays.asList(BillingManagerTest.purchase("1_year_subscribe")));
        BillingManager.getInstance().init(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, bind(adapter, 1).itemView.findViewById(R.id.resource_price_view).getVisibility());
        assertEquals(View.GONE, Robolectric.setupActivity(StoreActivity.class)
                .findViewById(R.id.store_subscribe_entry).getVisibility());
    }
}
