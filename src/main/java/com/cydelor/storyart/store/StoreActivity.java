package com.cydelor.storyart.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.cydelor.storyart.bean.ResourceData;
import com.cydelor.storyart.common.bean.CateBean;
import com.cydelor.storyart.common.bean.IntentKeys;
import com.cydelor.storyart.config.AppConfig;
import com.cydelor.storyart.resource.RequestResourceHelper;
import com.cydelor.storyart.store.category.AniListFragment;
import com.cydelor.storyart.store.category.MvListFragment;
import com.cydelor.storyart.store.category.StillListFragment;
import com.jeremyliao.liveeventbus.LiveEventBus;

import instagramstory.maker.unfold.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The store: the catalogue from the resource server in three tabs (animated, static, MV), each
 * list adapter keeping its own resource type. Non-VIP users also get the subscribe entry.
 */
public class StoreActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * The animated and static lists need nothing at construction. The MV list needs the helper, so
     * it is built in onCreate.
     */
    private final AniListFragment aniFragment = new AniListFragment();
    private final StillListFragment stillFragment = new StillListFragment();
    private MvListFragment mvFragment;
    private ViewPager viewPager;
    private TextView[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Drops the saved fragment state, as MainActivity does, so the pager shows the tabs created here.
        if (savedInstanceState != null) {
            savedInstanceState.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key").remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        RequestResourceHelper helper = new RequestResourceHelper(getApplicationContext());
        mvFragment = new MvListFragment(helper);
        // This order is the tab order and the order scrollToTop uses: 0 animated, 1 static, 2 MV.
        final Fragment[] pages = {aniFragment, stillFragment, mvFragment};

        tabs = new TextView[]{findViewById(R.id.store_tab_animated), findViewById(R.id.store_tab_static),
                findViewById(R.id.store_tab_mv)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        findViewById(R.id.store_back).setOnClickListener(this);
        View subscribeEntry = findViewById(R.id.store_subscribe_entry);
        subscribeEntry.setOnClickListener(this);
        // This is decided once here, so becoming VIP while the store is open leaves the entry
        // shown.
        subscribeEntry.setVisibility(AppConfig.getInstance().isVip() ? View.GONE : View.VISIBLE);

        viewPager = findViewById(R.id.store_view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // The pager gets the same fragment instances that setData and scrollToTop address.
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        // Swipes and setCurrentItem both end here, so the tab highlight follows either way.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // The pager reports no selection for its starting page, so the first tab is marked by
        // hand.
        selectTab(0);

        LiveEventBus.get(RequestResourceHelper.HOME_RESOURCE_INFO_ATTACHED_KEY, ResourceData.class)
                .observe(this, new Observer<ResourceData>() {
                    @Override
                    public void onChanged(ResourceData data) {
                        setData(data.getResourceData());
                    }
                });
        // The observer is registered first, so the result of this load reaches it.
        helper.loadHomeResource(false);
    }

    /** Each list gets its own copy, because an adapter appends the stored purchases to it. */
    private void setData(List<CateBean> beans) {
        // A null list leaves the three lists as they were.
        if (beans == null) {
            return;
        }
        aniFragment.setData(new ArrayList<>(beans));
        stillFragment.setData(new ArrayList<>(beans));
        mvFragment.setData(new ArrayList<>(beans));
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.store_back) {
            finish();
        } else if (id == R.id.store_subscribe_entry) {
            Intent intent = new Intent();
            intent.setClassName(this, "com.cydelor.storyart.app.ExtendSubscribeActivity");
            intent.putExtra(IntentKeys.KEY_SUBSCRIBE_FROM, IntentKeys.VALUE_SUBSCRIBE_STORE);
            startActivity(intent);
        } else {
            for (int i = 0; i < tabs.length; i++) {
                if (v == tabs[i]) {
                    // Tapping the tab already shown scrolls its list back to the top.
                    if (viewPager.getCurrentItem() == i) {
                        scrollToTop(i);
                    }
                    viewPager.setCurrentItem(i);
                }
            }
        }
    }

    private void scrollToTop(int position) {
        if (position == 0) {
            aniFragment.scrollToTop();
        } else if (position == 1) {
            stillFragment.scrollToTop();
        } else {
            mvFragment.scrollToTop();
        }
    }
}
