package com.cydelor.storyart.app;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.cydelor.storyart.app.collection.CollectionFragment;
import com.cydelor.storyart.app.collection.DecoratedCollectionFragment;
import com.cydelor.storyart.app.collection.FavoriteCollectionFragment;
import com.cydelor.storyart.app.databinding.CollectionBinding;
import com.cydelor.storyart.app.vm.CollectionViewModel;
import com.cydelor.storyart.app.vm.LoadingCallback;
import com.cydelor.storyart.resource.RequestResourceHelper;
import com.cydelor.storyart.room.AppDataBase;
import com.cydelor.storyart.room.CltResource;

import instagramstory.maker.unfold.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourites (table_clt) in three tabs: MV, animated and static templates. The top bar's more
 * button enters edit mode, where the selected favourites are deleted; back closes the screen, and
 * an empty tab's button returns to the templates page.
 */
public class CollectionActivity extends FragmentActivity implements LoadingCallback,
        CollectionFragment.OnMakeWorkClickListener, DecoratedCollectionFragment.OnMakeWorkClickListener,
        FavoriteCollectionFragment.OnMakeWorkClickListener {

    private static final int TYPE_MV = 12;
    private static final int TYPE_ANIMATED = 9;
    private static final int TYPE_STATIC = 7;

    private final CollectionFragment mvFragment = new CollectionFragment();
    private final DecoratedCollectionFragment animatedFragment = new DecoratedCollectionFragment();
    private final FavoriteCollectionFragment staticFragment = new FavoriteCollectionFragment();
    private final int[] tabCounts = new int[3];
    private CollectionViewModel viewModel;
    private ViewPager viewPager;
    private TextView[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Drops the saved fragment state, as MainActivity does, so the pager shows the tabs created here.
        if (savedInstanceState != null) {
            savedInstanceState.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key").remove("android:support:fragments");
        }
        // This must come after the removal above, because super.onCreate restores fragments from
        // this bundle.
        super.onCreate(savedInstanceState);
        CollectionBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_collection);
        viewModel = new CollectionViewModel(AppDataBase.Companion.getInstance(this).getItemCltDao(), this);
        viewModel.getTitle().setValue(getString(R.string.home_collect_button));
        binding.setViewModel(viewModel);
        binding.setLifecycleOwner(this);
        // Loading stays shown until loadFavourites runs for the first time.
        setLoading(true);

        mvFragment.setViewModel(viewModel);
        animatedFragment.setViewModel(viewModel);
        staticFragment.setViewModel(viewModel);
        mvFragment.setOnMakeWorkClickListener(this);
        animatedFragment.setOnMakeWorkClickListener(this);
        staticFragment.setOnMakeWorkClickListener(this);
        final Fragment[] pages = {mvFragment, animatedFragment, staticFragment};

        // The tab order must match pages and tabCounts: 0 is MV, 1 is animated, 2 is static.
        tabs = new TextView[]{findViewById(R.id.collection_tab_mv), findViewById(R.id.collection_tab_animated),
                findViewById(R.id.collection_tab_static)};
        for (int i = 0; i < tabs.length; i++) {
            final int page = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // viewPager is read when the tab is clicked, and it is assigned below before
                    // any click can arrive.
                    viewPager.setCurrentItem(page);
                }
            });
        }
        viewPager = binding.viewPager;
        // A limit of 2 keeps all three pages alive, so each fragment keeps the list it was given.
        viewPager.setOffscreenPageLimit(pages.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // The same fragment instances are always returned, so setItems in loadFavourites
                // reaches the pages actually on screen.
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // The lists load once the pager has laid out its pages, since the fragments hand the lock
        // categories only to adapters that exist; they reload whenever edit mode ends.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                // The observer stays active for the activity's lifecycle, so every change of
                // editable to false reloads all three tabs.
                viewModel.getEditable().observe(CollectionActivity.this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean editable) {
                        if (!editable) {
                            loadFavourites();
                        }
                    }
                });
            }
        });
    }

    /** Splits the table_clt rows by type; each row keeps its index in the whole list as its key. */
    private void loadFavourites() {
        // This reads the whole table on the calling thread, here the main thread, every time edit
        // mode ends.
        List<CltResource> all = AppDataBase.Companion.getInstance(this).getItemCltDao().getAll();
        List<List<CltResource>> lists = new ArrayList<>();
        List<List<Integer>> indexes = new ArrayList<>();
        for (int i = 0; i < tabCounts.length; i++) {
            lists.add(new ArrayList<CltResource>());
            indexes.add(new ArrayList<Integer>());
        }
        // For example, row types [12, 7, 9, 12] give mv indexes [0, 3], animated [2] and static
        // [1].
        for (int i = 0; i < all.size(); i++) {
            int type = all.get(i).getResourceType();
            // Any type other than 12 or 9 goes to the static tab, so rows of unknown type are
            // never dropped.
            int tab = type == TYPE_MV ? 0 : type == TYPE_ANIMATED ? 1 : 2;
            lists.get(tab).add(all.get(i));
            indexes.get(tab).add(i);
        }
        for (int i = 0; i < tabCounts.length; i++) {
            // selectTab reads these counts, so they must be updated before it runs.
            tabCounts[i] = lists.get(i).size();
        }
        setLoading(false);
        RequestResourceHelper helper = new RequestResourceHelper(this);
        mvFragment.setItems(lists.get(0), indexes.get(0));
        mvFragment.setCategories(helper.getCachedHomeCateBeans(TYPE_MV));
        animatedFragment.setItems(lists.get(1), indexes.get(1));
        animatedFragment.setCategories(helper.getCachedHomeCateBeans(TYPE_ANIMATED));
        staticFragment.setItems(lists.get(2), indexes.get(2));
        staticFragment.setCategories(helper.getCachedHomeCateBeans(TYPE_STATIC));
        // Calling this again publishes the new count for the current tab.
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
        }
        // selectedIndex receives the number of favourites in the tab, not the tab's position.
        viewModel.getSelectedIndex().setValue(tabCounts[position]);
    }

    @Override
    public void onLoadingShow() {
        setLoading(true);
    }

    @Override
    public void setLoading(boolean loading) {
        // onLoadingShow and setLoading both drive this one LiveData.
        viewModel.getLoading().setValue(loading);
    }

    /** The top bar's back button. */
    @Override
    public void onLoadingHide() {
        finish();
    }

    /** The templates page is where this screen was opened from. */
    @Override
    public void onMakeWorkClick() {
        finish();
    }
}
