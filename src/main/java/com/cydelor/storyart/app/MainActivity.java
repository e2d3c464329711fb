package com.cydelor.storyart.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.mod.dlg;
import com.cydelor.bzmedia.utils.BZLogUtil;
import com.cydelor.common.utils.DebugUtil;
import com.cydelor.common.utils.ThreadUtils;
import com.cydelor.storyart.app.home.HomeFragment;
import com.cydelor.storyart.app.java.sync.ResourceSync;
import com.cydelor.storyart.app.mv.MvCache;
import com.cydelor.storyart.app.shareapp.ShareAppBox;
import com.cydelor.storyart.bean.ResourceData;
import com.cydelor.storyart.bean.ResoureDownLiveData;
import com.cydelor.storyart.common.bean.CateBean;
import com.cydelor.storyart.common.media.FileUtils;
import com.cydelor.storyart.common.media.FontUtils;
import com.cydelor.storyart.common.media.IoUtils;
import com.cydelor.storyart.common.prefs.PrefsUtil;
import com.cydelor.storyart.common.stat.EventTracker;
import com.cydelor.storyart.config.AppConfig;
import com.cydelor.storyart.config.SettingsManager;
import com.cydelor.storyart.event.VipPromptEvent;
import com.cydelor.storyart.m.PackageChecker;
import com.cydelor.storyart.m.ResourceUtils;
import com.cydelor.storyart.resource.RequestResourceHelper;
import com.cydelor.storyart.setting.RateDialogHelper;
import com.cydelor.storyart.setting.RenameDialogs;
import com.cydelor.storyart.setting.SettingActivity;
import com.cydelor.storyart.store.BillingManager;
import com.cydelor.storyart.store.StoreActivity;
import com.cydelor.storyart.store.SubscribeActivity;
import com.cydelor.watermark.WatermarkManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import instagramstory.maker.unfold.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Hosts a two-page pager: index 0 is always the HomeFragment and index 1 the MyStoryFragment. The
 * getters and the page listener depend on this order.
 */
public class MainActivity extends FragmentActivity
		implements View.OnClickListener, HomeFragment.HomeRefreshListener {

	private static final String TAG = "MainActivity";

	private List<Fragment> fragments = new ArrayList();

	private CustomViewPager viewPager;

	private TextView templatesTab;

	private TextView myStoryTab;

	private ShareAppBox shareAppBox;

	private RelativeLayout templatesTitleLayout;

	private RelativeLayout myStoryCancelLayout;

	private TextView myStoryCancelText;

	private ImageView shopButton;

	private ImageView deleteButton;

	private ImageView shopNewTagView;

	private View collectButton;

	/**
	 * This is the last selected page. onPageSelected compares against it, so the mode switch runs
	 * only when the page actually changes between 0 and 1.
	 */
	private int currentPage = 0;

	public boolean evaluateShown = false;

	private AppConfig prefs = AppConfig.getInstance();

	private List<CateBean> cateList;

	/**
	 * The first-user flag is used only once. After that, the stored version is rewritten only when
	 * it differs from the current version name.
	 */
	private void recordAppVersion() {
		String versionName = prefs.getBaseVersionName();
		if (prefs.getConfigBoolean("app_check_first_user", false)) {
			prefs.setConfigBoolean("app_check_first_user", false);
			prefs.setConfigString("app_check_update_version", versionName);
		} else if (!versionName.equals(prefs.getConfigString("app_check_update_version", ""))) {
			prefs.setConfigString("app_check_update_version", versionName);
		}
	}

	/**
	 * The copy is skipped whenever the target directory already exists. It runs on a background
	 * thread, so the files may not be there yet when onCreate returns.
	 */
	private void downloadConfigIfMissing() {
		// String concatenation appends the digit, so a template dir "X" becomes "X6".
		String template6Dir = ResourceUtils.getTemplateDir() + 6;
		File f = new File(template6Dir);
		if (!f.exists()) {
			new Thread(
					new Runnable() {
						@Override
						public void run() {
							FileUtils.copyAssets(MainActivity.this,
									"resource/6/config",
									template6Dir);
						}
					})
					.start();
		}
	}

	/**
	 * Returns null until both pages have been added to the list.
	 */
	private MyStoryFragment getMyStoryFragment() {
		return (fragments != null && fragments.size() > 1) ? (MyStoryFragment) fragments.get(1) : null;
	}

	private HomeFragment getHomeFragment() {
		return (fragments != null) ? (HomeFragment) fragments.get(0) : null;
	}

	/**
	 * The HomeFragment must be added before the MyStoryFragment, and the list must be filled
	 * before setAdapter, because the adapter reads this list for its items and count.
	 */
	private void initViewPager() {
		viewPager = findViewById(R.id.home_page_view_pager);
		HomeFragment hf = new HomeFragment();
		hf.setListener(this);
		fragments.add(hf);
		fragments.add(new MyStoryFragment());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	private void initViews() {
		collectButton = findViewById(R.id.img_to_collect);
		collectButton.setOnClickListener(this);
		View textLayout = findViewById(R.id.type_text_view);
		templatesTab = findViewById(R.id.type_template);
		myStoryTab = findViewById(R.id.type_my_story);
		String myStoryLabel = this.getString(R.string.home_page_my_story);
		String templatesLabel = this.getString(R.string.home_page_templates);
		// The bar is sized to hold two copies of the wider label plus 80dp. For example, labels of
		// 90px and 120px at density 2 give 2 * 120 + 160 = 400px.
		float myStoryLabelWidth = myStoryTab.getPaint().measureText(myStoryLabel);
		float templatesLabelWidth = templatesTab.getPaint().measureText(templatesLabel);
		float maxLabelWidth = Math.max(myStoryLabelWidth, templatesLabelWidth);
		ViewGroup.LayoutParams params = textLayout.getLayoutParams();
		params.width = (int) (2 * maxLabelWidth) + ThreadUtils.dp2px(this, 80.0F);
		textLayout.setLayoutParams(params);
		templatesTab.setOnClickListener(new TabClickListener(0));
		myStoryTab.setOnClickListener(new TabClickListener(1));
		templatesTitleLayout = findViewById(R.id.templates_title_layout);
		myStoryCancelLayout = findViewById(R.id.my_story_cancel_layout);
		myStoryCancelText = findViewById(R.id.my_story_cancel_textview);
		myStoryCancelLayout.setOnClickListener(this);
		myStoryCancelText.setOnClickListener(this);
		shopButton = findViewById(R.id.shop_btn);
		deleteButton = findViewById(R.id.delete_btn);
		shopNewTagView = findViewById(R.id.shop_new_tag_view);
		shopButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		findViewById(R.id.setting_btn).setOnClickListener(this);
		shareAppBox = findViewById(R.id.share_app_box);
		MyStoryPaths.initDirectory(getApplicationContext());
	}

	private void initResources() {
		(new Thread(
				new Runnable() {
					@Override
					public void run() {
						// Fonts are loaded on a worker thread so the UI thread is not blocked.
						FontUtils.loadFonts(MainActivity.this);
					}
				})).start();
	}

	public List<CateBean> getCateList() {
		return cateList;
	}

	/**
	 * The list is stored even when null. Rows are built in order: title, type 12 list, "ANIMATED"
	 * title, type 9 list, "STATIC" title, then type 7 and type 1 beans in rows of three. viewType
	 * 0 marks a title row.
	 */
	public void bindCateList(List<CateBean> cateList) {
		this.cateList = cateList;
		if (cateList == null) {
			return;
		}
		List<HomeFragment.HomeItem> list = new ArrayList<>();
		HomeFragment.HomeItem<String> titleItem1 = new HomeFragment.HomeItem<>();
		titleItem1.viewType = 0;
		titleItem1.data = getResources().getString(R.string.mv_title_tip);
		list.add(titleItem1);
		HomeFragment.HomeItem<List<CateBean>> exclusiveItem = new HomeFragment.HomeItem<>();
		exclusiveItem.viewType = 1;
		exclusiveItem.data = filterByType(12, cateList);
		list.add(exclusiveItem);

		// Animated item list
		HomeFragment.HomeItem<String> titleItem2 = new HomeFragment.HomeItem<>();
		titleItem2.viewType = 0;
		titleItem2.data = "ANIMATED";
		list.add(titleItem2);
		HomeFragment.HomeItem<List<CateBean>> animatedItem = new HomeFragment.HomeItem<>();
		animatedItem.viewType = 2;
		animatedItem.data = filterByType(9, cateList);
		list.add(animatedItem);

		// Static item list
		HomeFragment.HomeItem<String> titleItem3 = new HomeFragment.HomeItem<>();
		titleItem3.viewType = 0;
		titleItem3.data = "STATIC";
		list.add(titleItem3);
		List<CateBean> staticList = filterByType(7, cateList);
		staticList.addAll(filterByType(1, cateList));
		// This is ceiling division. For example, 7 static beans give 3 rows, and the last row
		// holds 1 bean.
		int rows = staticList.size() % 3 == 0
				? staticList.size() / 3 : staticList.size() / 3 + 1;
		for (int i = 0; i < rows; i++) {
			int end = i * 3 + 3;
			HomeFragment.HomeItem<List<CateBean>> item = new HomeFragment.HomeItem<>();
			item.viewType = 3;
			List<CateBean> beans = new ArrayList<>();
			item.data = beans;
			for (int j = i * 3;
					j < end; j++) {
				// Guards the last row, which may hold only 1 or 2 beans.
				if (j < staticList.size()) {
					beans.add(staticList.get(j));
				}
			}
			list.add(item);
		}
		// The row list is built on the calling thread, but the views are touched only on the UI
		// thread.
		runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						updateShopTag();
						HomeFragment fragment = getHomeFragment();
						if (fragment != null) {
							fragment.setItems(list);
						}
					}
				});
	}

	public void setEditEntryAlpha(float alpha) {
		if (deleteButton != null) {
			deleteButton.setAlpha(alpha);
		}
	}

	public int getCurrentTabIndex() {
		return currentPage;
	}

	public void updateTabState(int tabIndex) {
		if (tabIndex == 1) {
			switchToMyStoryMode();
		} else {
			switchToTemplatesMode();
		}
	}

	public void exitMyStoryEdit() {
		if (viewPager != null) {
			viewPager.setCurrentItem(0);
		}
	}

	public void setMainTabEnabled(boolean scrollable) {
		if (viewPager != null) {
			viewPager.setScanScroll(scrollable);
		}
	}

	@Override
	public void onBackPressed() {
		// In edit mode, back leaves edit mode instead of closing. Otherwise a rating dialog that
		// gets shown consumes this press.
		if (this.getMyStoryFragment().isEditMode()) {
			this.onMyStoriesDeleted();
		} else if (!this.showRatingIfNeeded()) {
			super.onBackPressed();
		}
	}

	public void onMyStoriesDeleted() {
		if (templatesTitleLayout != null && myStoryCancelLayout != null) {
			templatesTitleLayout.setVisibility(View.VISIBLE);
			myStoryCancelLayout.setVisibility(View.GONE);
		}
		MyStoryFragment fragment = getMyStoryFragment();
		fragment.exitEditMode(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.delete_btn:
				MyStoryFragment fragment = getMyStoryFragment();
				// Delete mode is entered only when there is at least one story.
				if (fragment.getStories() == null || fragment.getStories().isEmpty()) {
					return;
				}
				templatesTitleLayout.setVisibility(View.GONE);
				myStoryCancelLayout.setVisibility(View.VISIBLE);
				fragment.enterEditMode();
				break;
			case R.id.img_to_collect:
				startActivity(new Intent(this, CollectionActivity.class));
				EventTracker.onEvent(getApplicationContext(), "templates_collection_click");
				break;
			case R.id.shop_btn:
				// A true value marks the store as visited, and updateShopTag hides the new tag
				// while it stays true.
				PrefsUtil.putValue(getApplicationContext(), "shop_new_tag", true);
				EventTracker.onEvent(getApplicationContext(), "templates_store_click");
				Intent intent = new Intent(MainActivity.this, StoreActivity.class);
				startActivity(intent);
				break;
			case R.id.setting_btn:
				startActivity(new Intent(this, SettingActivity.class));
				break;
			case R.id.my_story_cancel_textview:
				onMyStoriesDeleted();
				break;
			default:
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		dlg.Show(this);
		// A new user sees the onboarding first; its last page leads back here through SubscribeActivity.
		SettingsManager.getInstance().context = getApplicationContext();
		if (SettingsManager.getInstance().needsPreload()) {
			super.onCreate(savedInstanceState);
			startActivity(new Intent(this, GuideActivity.class));
			finish();
			return;
		}
		// 初始化AppConfig
		prefs.appContext = getApplicationContext();
		WatermarkManager.getInstance().context = getApplicationContext();
		observeLiveEvents();
		DebugUtil.setDebugMode(false);
		EventBus.getDefault().register(this);
		int prevVerCode = prefs.getLastVersion();
		// Runs only on an upgrade. The rename dialog is limited to upgrades from below 177. A
		// fresh install has a previous version of 0 and is skipped.
		if (prefs.getVersionCode() > prevVerCode) {
			prefs.clearFilterFactoryPrefs();
			prefs.saveLastVersion(prefs.getVersionCode());
			if (prevVerCode != 0 && prevVerCode < 177 && prefs.getConfigFlag("sKeyReNameDialog")) {
				RenameDialogs.show(this);
				prefs.setConfigBoolean("sKeyReNameDialog", false);
			}
		}
		Log.d(TAG, "onCreate");
		// Drops the saved fragment state before super.onCreate, so restored fragment instances do
		// not sit alongside the new ones that initViewPager creates. Since fragment 1.3 it is kept
		// in the SavedStateRegistry's bundle.
		if (savedInstanceState != null) {
			savedInstanceState.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key").remove("android:support:fragments");
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		RequestResourceHelper resourceHelper = new RequestResourceHelper(getApplicationContext());
		resourceHelper.loadHomeResource(false);
		PackageChecker.checkWriteStoragePermission(this);
		prefs.incrementLaunchCount(getApplicationContext());
		prefs.updateOpenAdsByCountry(this.getApplicationContext());
		downloadConfigIfMissing();
		// initViewPager must run before initViews, because the tab listeners created there use
		// viewPager.
		initViewPager();
		initViews();
		BillingManager.getInstance().syncPurchases();
		initResources();
		if (AppConfig.getInstance().canFetchPredictionTrial()) {
			ResourceSync.getInstance().sync();
		}
		recordAppVersion();
	}

	@Override
	protected void onDestroy() {
		AppConfig.getInstance().adsEnabled = true;
		EventBus.getDefault().unregister(this);
		super.onDestroy();
		// The cache is cleared after super.onDestroy has run.
		MvCache.getInstance().clear();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves edit mode and the current selection here so that onResume can restore them.
		PrefsUtil.putObject(this, "my_story_delete_select_item", getMyStoryFragment().getSelectedItems());
		PrefsUtil.putValue(this, "is_at_my_story_delete_page", getMyStoryFragment().isEditMode());
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int i, float v, int i1) {
		}

		@Override
		public void onPageSelected(int i) {
			// Media is stopped when leaving the home page and resumed when coming back to it.
			if (i == 0 && currentPage == 1) {
				switchToTemplatesMode();
				getHomeFragment().resumeMedia();
			} else if (i == 1 && currentPage == 0) {
				switchToMyStoryMode();
				getHomeFragment().stopMedia();
			}
			currentPage = i;
		}

		@Override
		public void onPageScrollStateChanged(int i) {
		}
	}

	private void switchToMyStoryMode() {
		collectButton.setVisibility(View.GONE);
		shareAppBox.setVisibility(View.GONE);
		shopButton.setVisibility(View.INVISIBLE);
		shopNewTagView.setVisibility(View.GONE);
		deleteButton.setVisibility(View.VISIBLE);
		templatesTab.setBackgroundColor(getResources().getColor(R.color.text_template_story_white));
		myStoryTab.setBackgroundResource(R.drawable.corner_background);
		templatesTab.setTextColor(getResources().getColor(R.color.text_template_story_gray));
		myStoryTab.setTextColor(getResources().getColor(R.color.text_template_story_selected));
	}

	private void switchToTemplatesMode() {
		collectButton.setVisibility(View.VISIBLE);
		shareAppBox.setVisibility(View.VISIBLE);
		shopButton.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.INVISIBLE);
		templatesTab.setBackgroundResource(R.drawable.corner_background);
		myStoryTab.setBackgroundColor(getResources().getColor(R.color.text_template_story_white));
		templatesTab.setTextColor(getResources().getColor(R.color.text_template_story_selected));
		myStoryTab.setTextColor(getResources().getColor(R.color.text_template_story_gray));
		updateShopTag();
	}

	private class TabClickListener implements View.OnClickListener {
		private int tabIndex = 0;

		public TabClickListener(int index) {
			tabIndex = index;
		}

		@Override
		public void onClick(View view) {
			viewPager.setCurrentItem(tabIndex);
		}
	}

	/**
	 * The adapter is created during field initialization and reads the fragments list on every
	 * call, so its count follows the list.
	 */
	private PagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
		@Override
		public Fragment getItem(int i) {
			Log.i(TAG, "getItem position : " + i);
			return (Fragment) fragments.get(i);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	};

	/**
	 * Returns true only when the dialog was shown. Inside this method, prefs is the "app_data"
	 * SharedPreferences and not the AppConfig field. The dialog is shown at most once per activity
	 * instance.
	 */
	private boolean showRatingIfNeeded() {
		if (evaluateShown) {
			return false;
		}
		SharedPreferences prefs = getSharedPreferences("app_data", Context.MODE_PRIVATE);
		int launchCount = prefs.getInt("launch_count", 0);
		int shareCount = prefs.getInt("share_count", 0);
		int rejectRateCount = prefs.getInt("reject_rate_count", 0);
		boolean alreadyRated = prefs.getBoolean("already_rated", false);
		// After n rejections it takes 3 * (n + 1) launches or 2 * (n + 1) shares; no more after three rejections
		boolean frequency = launchCount >= 3 * (rejectRateCount + 1) || shareCount >= 2 * (rejectRateCount + 1);
		if (rejectRateCount <= 2 && !alreadyRated && frequency && IoUtils.isNetworkConnected(this)) {
			EventTracker.onEvent(getApplicationContext(), "evaluate_dialog_show");
			RateDialogHelper.showRateDialog(this, false);
			evaluateShown = true;
			// The counters restart from zero after each showing, so the thresholds are counted
			// again from there.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("share_count", 0);
			editor.putInt("launch_count", 0);
			editor.apply();
			return true;
		}
		return false;
	}

	/**
	 * Caps refreshHomeOnce at a single refresh per activity instance, even if the sticky copy
	 * event is delivered again.
	 */
	private int loadCount = 0;

	@Override
	public void onRefresh() {
		Log.e(TAG, "copySuccess: ");
	}

	public void refreshHomeOnce() {
		if (loadCount >= 1) {
			return;
		}
		loadCount++;
		if (getHomeFragment() != null) {
			getHomeFragment().refreshContent();
		}
	}

	@Override
	protected void onResume() {
		BZLogUtil.d(TAG, "Resume");
		if (getMyStoryFragment() != null) {
			getMyStoryFragment().refreshStories(this);
		}
		// Restores the edit mode and selection that onPause saved.
		boolean atDeletePage = (boolean) PrefsUtil.getValue(this, "is_at_my_story_delete_page", false);
		if (atDeletePage) {
			HashMap selectedItems = PrefsUtil.getObject(this, "my_story_delete_select_item", null);
			if (null != getMyStoryFragment()) {
				getMyStoryFragment().setEditMode(atDeletePage, selectedItems);
			}
		}
		if (currentPage == 0) {
			updateShopTag();
		}
		super.onResume();
		if (getHomeFragment() != null) {
			getHomeFragment().updateSubscribeVisibility();
		}
		// This is a one-shot flag: the pager returns to the templates page and the flag is
		// cleared.
		if (prefs.vipEnabled) {
			if (viewPager != null) {
				viewPager.setCurrentItem(0);
			}
			prefs.vipEnabled = false;
		}
		boolean isVipAdsEnable = prefs.isVipAdsEnabled();
		if (shareAppBox != null) {
			shareAppBox.setGifIconVisible(!isVipAdsEnable);
		}
		if (prefs.pendingUpdate && !isVipAdsEnable) {
			Intent intent = new Intent(this, SubscribeActivity.class);
			intent.putExtra("goto_mainactivity", false);
			startActivity(intent);
		}
		EventTracker.onEvent(getApplicationContext(), "templates_onresume");
	}

	/**
	 * The first two observers are sticky and receive the last value posted before they registered.
	 * The third receives only posts made after registration. All three are bound to this
	 * activity's lifecycle.
	 */
	private void observeLiveEvents() {
		LiveEventBus
				.get("HOME_DOWNLOAD_SUCCESS_KEY", ResoureDownLiveData.class)
				.observeSticky(
						this,
						new Observer<ResoureDownLiveData>() {
							@Override
							public void onChanged(ResoureDownLiveData bean) {
								runOnUiThread(
										new Runnable() {
											@Override
											public void run() {
												HomeFragment fragment = getHomeFragment();
												if (fragment != null) {
													fragment.onSizeChanged(bean.getResourceType(), bean.getPosition());
												}
											}
										});
								Log.d(TAG, "LiveEvenBus: HOME_DOWNLOAD_SUCCESS_KEY");
							}
						});

		LiveEventBus
				.get("HOME_COPY_SUCCESS_KEY", String.class)
				.observeSticky(
						this,
						new Observer<String>() {
							@Override
							public void onChanged(String s) {
								refreshHomeOnce();
								Log.d(TAG, "LiveEvenBus: HOME_COPY_SUCCESS_KEY");
							}
						});

		LiveEventBus
				.get(RequestResourceHelper.HOME_RESOURCE_INFO_ATTACHED_KEY, ResourceData.class)
				.observe(
						this,
						new Observer<ResourceData>() {
							@Override
							public void onChanged(ResourceData data) {
								// The resource list may be null; bindCateList stores it and
								// returns without building rows.
								bindCateList(data.getResourceData());
								Log.d(TAG, "LiveEvenBus: HOME_RESOURCE_INFO_ATTACHED_KEY");
							}
						});
	}

	// 订阅界面
	@Subscribe
	public void subscribeJump(VipPromptEvent event) {
		Log.d(TAG, "LiveEvenBus: JUMP_TO_SUBSCRIBE_KEY");
		Intent intent = new Intent();
		// The target activity is named by string, not by class reference.
		intent.setClassName(this, "com.cydelor.storyart.app.ExtendSubscribeActivity");
		intent.putExtra("key_subs_from", event.getSubsFrom());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		Log.d(TAG, "LiveEvenBus: JUMP_TO_SUBSCRIBE_KEY");
	}

	/**
	 * Counts of 4 or 5 are neither stored nor compared. The first count seen (stored -1) is only
	 * recorded. A change from a stored count shows the tag and resets shop_new_tag, so the tag
	 * stays until the store is opened. For example, stored 20 and new 23 stores 23 and shows the
	 * tag. Otherwise the tag is visible unless shop_new_tag is true.
	 */
	private void updateShopTag() {
		if (cateList != null) {
			int newCount = cateList.size();
			int oldCount = (int) PrefsUtil.getValue(getApplicationContext(), "resource_count", -1);
			if (newCount != 5 && newCount != 4) {
				if (newCount != oldCount) {
					PrefsUtil.putValue(getApplicationContext(), "resource_count", newCount);
				}
				if (oldCount != -1 && oldCount != newCount) {
					shopNewTagView.setVisibility(View.VISIBLE);
					PrefsUtil.putValue(getApplicationContext(), "shop_new_tag", false);
					return;
				}
			}
		}
		if ((boolean) PrefsUtil.getValue(getApplicationContext(), "shop_new_tag", false)) {
			shopNewTagView.setVisibility(View.GONE);
		} else {
			shopNewTagView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns the resources of the given type.
	 */
	private List<CateBean> filterByType(int type, List<CateBean> cateList) {
		// Returns a new list each time, so callers may append to it, as bindCateList does for the
		// static rows.
		List<CateBean> typeList = new ArrayList<>();
		for (CateBean bean : cateList) {
			if (bean.getResourceType() == type) {
				typeList.add(bean);
			}
		}
		return typeList;
	}
}
