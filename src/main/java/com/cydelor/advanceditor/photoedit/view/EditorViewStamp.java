/*
 * Runs the sticker panel of the photo editor. It shows a strip of local and shop sticker packages,
 * opens the chosen package's items (downloading the package first when it needs it), and adds a
 * tapped item to the engine as a stamp. Each added item is recorded as a "package/position" path.
 * On confirm, those paths decide whether an unlock or resource request goes to the resource
 * listener before prepareConfirm applies the stamps. Shop events arrive through the EventBus
 * handler and the onPackagesLoaded callback; they reload the package list and keep selectedIndex
 * pointing at the same package.
 */
package com.cydelor.advanceditor.photoedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceditor.editbase.EditorConfig;
import com.cydelor.advanceditor.editbase.EditorParams;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.base.ResourceListener;
import com.cydelor.advanceditor.editbase.base.ResourceMarkHelper;
import com.cydelor.advanceditor.editbase.category.CategoryUtil;
import com.cydelor.advanceditor.editbase.engine.EditorEngine;
import com.cydelor.advanceditor.editbase.util.LogUtil;
import com.cydelor.advanceditor.editbase.util.NetworkUtil;
import com.cydelor.advanceditor.editbase.util.PrefsUtil;
import com.cydelor.advanceditor.editbase.util.ResourceUnlockUtil;
import com.cydelor.advanceditor.editbase.util.ToastUtil;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.advanceditor.photoedit.cache.stamp.StampImage;
import com.cydelor.advanceditor.photoedit.cache.stamp.StampLoader;
import com.cydelor.advanceditor.photoedit.stamp.StampCategoryAdapter;
import com.cydelor.advanceditor.photoedit.stamp.StampListAdapter;
import com.cydelor.advanceditor.photoedit.stamp.engine.StampEditEngine;
import com.cydelor.advanceditor.photoedit.stamp.helper.StampHelper;
import com.cydelor.advanceditor.photoedit.stamp.tool.StampTool;
import com.cydelor.advanceditor.shop.mvp.model.info.ShopResourcePackageV2;
import com.cydelor.common.eventcollector.EventCollector;
import com.cydelor.mediabridgelib.util.CommonUtil;

import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import resource.sticker.core.model.StampElement;
import resource.sticker.core.model.StampGroupPackage;
import resource.sticker.core.model.StampItem;
import resource.sticker.core.model.StampPackage;
import resource.sticker.core.model.StampPackageManager;
import resource.sticker.core.shop.download.StampDownloader;
import resource.sticker.core.shop.online.callback.OnShopPackagesLoadedListener;
import resource.sticker.core.shop.online.convert.ShopResourceConverter;
import resource.sticker.core.shop.online.loader.ShopCategoryLoader;

public class EditorViewStamp extends PhotoEditorViewBase
    implements StampListAdapter.OnItemClickListener, View.OnClickListener, OnShopPackagesLoadedListener {

  /**
   * Created in initPresenter and handed to every list adapter; it preloads the items of group
   * packages and loads the image for a tapped item.
   */
  StampLoader stampLoader;
  /**
   * Holds the base editPresenter cast to StampEditEngine, which works because createEngine here
   * builds a StampEditEngine.
   */
  private StampEditEngine presenter;

  StampCategoryAdapter stampAdapter = null;
  private StampPackage selectedPackage = null;
  private View detailPanel = null;
  RecyclerView stampList = null;
  ImageView loadingView = null;
  /**
   * Holds the mRoot of the open package and returns to "" in clearSelection.
   */
  String currentRoot = "";
  Map<String, View>
      viewCache = new HashMap<>();
  private boolean pending = false;
  RecyclerView categoryList = null;
  /**
   * Adapter index of the open package; -1 means no package is open.
   */
  int selectedIndex = -1;
  /**
   * Maps each online package id to false; filled in onPackagesLoaded and passed to the adapter
   * with the online packages.
   */
  Map<Integer, Boolean> selectedMap = new HashMap<Integer, Boolean>();
  private View shopEntry = null;
  private ImageView shopNewTag;
  private ShopCategoryLoader netLoader = null;
  private StampHelper stampHelper = null;
  private StampTool stampTool = null;
  private TextView limitTip = null;

  private String fromActivity;
  /**
   * One "packageName/position" entry per stamp added while a package was selected; confirm and
   * updateTipByPaths read the part before the first separator.
   */
  private List<String> usedStampPaths = new ArrayList<>();
  List<String> pendingPaths = new ArrayList<>();
  /**
   * Maps a lowercase package name to its mark type (2 or 3); cleared and rebuilt on each confirm.
   */
  Map<String, Integer> usedPurchaseMap = new HashMap<String, Integer>();

  public EditorViewStamp(Context context, EditorParams params) {
    super(context, params, 2);
    initPresenter();
    throw null;
  }

  public EditorViewStamp(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPresenter();
    throw null;
  }

  /**
   * Category 7 is the sticker category id this view passes to every shop, mark and resource call.
   */
  private void getStampCategoryFromNet(){
    netLoader.loadCategory(7);
  }

  private void initPresenter() {
    presenter = (StampEditEngine) editPresenter;
    stampLoader = new StampLoader(context);
    // Starts from fresh stamp parameters so values left by an earlier session do not carry over.
    presenter.getStampParam().reset();
    throw null;
  }

  private void openEraserGuide() {
    presenter.getStampParam().reset();
    throw null;
  }

  @Override
  public List<ResourceInfo> getUsedPurchaseResourceInfoList() {
    // Builds one category-7 ResourceInfo per used paid package, e.g. {"abc"=3} gives
    // ResourceInfo(7, "abc") with shoptype 3; with no entries it falls back to the base list.
    if(usedPurchaseMap.size() > 0){
      List<ResourceInfo> purchasedRes = new ArrayList<>();
      for (Map.Entry<String, Integer> entry : usedPurchaseMap.entrySet()) {
        ResourceInfo res = new ResourceInfo(7, entry.getKey());
        res.setShoptype(entry.getValue());
        purchasedRes.add(res);
      }
      return purchasedRes;
    }else{
      return super.getUsedPurchaseResourceInfoList();
    }
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    // The shop opens only when the listener allows request type 3. Whether or not it opens, the
    // first click hides the new-tag and stores false under its pref key.
    if (id == R.id.ll_store) {
      EventCollector.onEvent(context, "edit_sticker_shop_click");
      if (resourceListener != null) {
        if (resourceListener.isRequestEnabled(editMode, 3)) {
          resourceListener.openShop(7);
        }
      }

      if (shopNewTag.getVisibility() == View.VISIBLE) {
        shopNewTag.setVisibility(View.GONE);
        PrefsUtil.putBoolean(context, "spkey_shop_newtag_7_enable", false);
      }
    } else if (id == R.id.iv_eraser_guide) {
      openEraserGuide();
      throw null;
    }
  }

  @Subscribe
  public void onShopResourceInfoEventAttached(ResourceInfo info) {
    if (info == null) {
      return;
    }
    if (info.getCategory() != 7) {
      return;
    }
    if (stampAdapter == null) {
      return;
    }
    LogUtil.d("stamp_debug", "onShopResourceInfoEventAttached  resourceName = " + info.getResourceName());
    int action = info.getAction();
    if (action != 1) {
      if (action == 2) {
        LogUtil.d("stamp_debug",
            "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_USE");
        int index = stampAdapter.indexOf(ShopResourceConverter.fromResourceInfo(info));
        // Skipped when the package is already open, because selectItem on the same index would
        // close it.
        if (selectedIndex != index) {
          selectItem(index, stampAdapter.getItem(index));
          ViewGroup group = categoryList;
          if (group != null) {
            group.post(new CategoryScrollRunnable(this, index));
          }
        }
      }
    } else {
      refreshStampPackages();
    }
  }

  public void setFromActivity(String from) {
    fromActivity = from;
  }

  @Override
  protected void inflateLayout() {
    RelativeLayout.inflate(getContext(), R.layout.adedit_editor_view_base_stamp, this);
  }

  @Override
  protected void setOriginal(boolean original) {
    // Unlike the base version, stamp editing is locked while the original is shown, and a stamp
    // still being edited is committed before the original view is left.
    if (presenter == null) {
      return;
    }

    originalButton.setVisibility(View.VISIBLE);

    if (original) {
      presenter.setStampEditable(false);
      originalButton.setBackgroundResource(R.drawable.adedit_but_original_pressed);
      originalLabel.setVisibility(View.VISIBLE);
      overlayPanel.setVisibility(View.INVISIBLE);
    } else {
      if (presenter.isStampActive()) {
        presenter.commitActiveStamp();
      }
      originalButton.setBackgroundResource(R.drawable.adedit_but_original_normal);
      originalLabel.setVisibility(View.GONE);
      overlayPanel.setVisibility(View.VISIBLE);
    }

    presenter.setShowOriginal(original);
    displayView.invalidate();
  }

  @Override
  public void setResourceListener(ResourceListener listener) {
    super.setResourceListener(listener);
    if (shopEntry != null) {
      // The same request-type-3 check as the store click, so the entry is hidden whenever a click
      // could not open the shop.
      final boolean requestPurchase = resourceListener != null
          && resourceListener.isRequestEnabled(editMode, 3);
      shopEntry.setVisibility(requestPurchase ? VISIBLE : View.GONE);
    }
  }

  private void bindStampItems(StampPackage pkg) {
    // Only group packages are preloaded; each item is fetched with the engine's stamp load
    // parameters.
    if (pkg instanceof StampGroupPackage) {
      for (Object item : ((StampGroupPackage) pkg).getItems()) {
        stampLoader.preload(context, (StampItem) item, presenter.getStampLoadParam());
      }
    }
  }

  @Override
  protected void adjustLayout() {
    // The panel height and the display's bottom margin use the same value, so the image ends where
    // the panel begins.
    bottomPanel.getLayoutParams().height = EditorConfig.getInstance().getBottomPanelHeight();
    ((RelativeLayout.LayoutParams) displayView.getLayoutParams()).bottomMargin =
        EditorConfig.getInstance().getBottomPanelHeight();

    // If a child is missing or of another type, the exception is swallowed and the heights already
    // set stay as they are.
    try {
      // The space above the tabs is the panel height minus the tab height, e.g. 200 - 48 = 152.
      // Both of the first two panel children get 152 for their first child and 48 for their
      // second.
      int clicksSize = EditorConfig.getInstance().getBottomPanelHeight() - EditorConfig.getInstance().getTabHeight();

      // 更新布局
      ViewGroup firstTab = (ViewGroup) bottomPanel.getChildAt(0);
      firstTab.getChildAt(0).getLayoutParams().height = clicksSize;
      firstTab.getChildAt(1).getLayoutParams().height = EditorConfig.getInstance().getTabHeight();

      ViewGroup p = (ViewGroup) bottomPanel.getChildAt(1);
      p.getChildAt(0).getLayoutParams().height = clicksSize;
      p.getChildAt(1).getLayoutParams().height = EditorConfig.getInstance().getTabHeight();

    } catch (Exception ex) {
    }
  }

  @Override
  protected EditorEngine createEngine(EditorParams params) {
    return new StampEditEngine(context, params);
  }

  @Override
  protected void confirm() {
    boolean pen = false;
    String lastPackageName = "";
    usedPurchaseMap.clear();
    String penPkgName = null;
    int packageCount = 0;
    for (String p : usedStampPaths) {
      // The scan stops once two paid packages are counted, so later paths are neither logged nor
      // added to usedPurchaseMap.
      if (packageCount >= 2) {
        break;
      }
      // The first segment is the package name, because onItemClick builds each path as name +
      // separator + position.
      String[] split = p.split(File.separator);
      if (split != null && split.length > 0) {
        String name = split[0];
        Map<String, String> map = new HashMap<>();
        map.put("category", CategoryUtil.getCategoryName(7));
        map.put("sticker", name);
        EventCollector.onEvent(context, "editpage_resource_save", map);

        int type = ResourceMarkHelper.getMarkType(7, name.toLowerCase());

        if (!TextUtils.isEmpty(name) && (type == 2)) {
          usedPurchaseMap.put(name.toLowerCase(), type);
          if(!lastPackageName.equals(name) && !ResourceUnlockUtil.isUnlocked(context, name)) {
            packageCount++;
            lastPackageName = name;
          }
        }

        if (!TextUtils.isEmpty(name) && (type == 3)) {
          usedPurchaseMap.put(name.toLowerCase(), type);
          if(!lastPackageName.equals(name)) {
            packageCount++;
            lastPackageName = name;
          }
        }
        if (!TextUtils.isEmpty(name) && type == 1) {
          pen = true;
          penPkgName = name.toLowerCase();
        }
      }
    }

    // With nothing to gate, or with no adapter or listener, the edit is confirmed at once.
    if ((packageCount <= 0 && !pen) || stampAdapter == null || resourceListener == null) {
      prepareConfirm();
      return;
    }

    ConfirmResourceCallback callback = new ConfirmResourceCallback(this, pen, penPkgName);

    final String penPkg = penPkgName;
    final boolean hasPen = pen;
    // Paid packages take priority over a pen resource. The buy dialog is allowed only when the
    // count reached the cap of two. When the listener does not permit the request, the edit is
    // confirmed without it.
    if (packageCount > 0) {
      if (resourceListener.isRequestEnabled(editMode, 2)) {
        boolean canShowBuyDialog = packageCount == 2;
        resourceListener.requestUnlock(canShowBuyDialog, callback);
      } else {
        prepareConfirm();
      }
    } else if(hasPen) {
      // Reached only when no paid package was counted; it asks for the pen package as a category-7
      // resource.
      if (resourceListener.isRequestEnabled(editMode, 1)) {
        resourceListener.requestResource(new ResourceInfo(7, penPkg), callback);
      } else {
        prepareConfirm();
      }
    }
  }

  @Override
  public void prepareConfirm() {
    // Ends the edit session first, then has the engine apply the placed stamps.
    finishEdit();
    if (presenter != null) {
      presenter.applyStamps();
      throw null;
    }
  }

  /**
   * Resets the package manager, reloads the local packages while keeping selectedIndex, and then
   * asks for the shop packages. onPackagesLoaded later shifts the index to match.
   */
  public void refreshStampPackages() {
    if (stampAdapter == null) {
      return;
    }

    StampPackageManager.reset();
    List<StampPackage> packages_local = StampPackageManager.loadLocalPackages(context);
    stampAdapter.setPackages(packages_local, selectedIndex);

    getStampCategoryFromNet();
  }

  private void clearPending() {
  }

  /**
   * With listener request type 2 allowed, the limit tip shows while a locked paid package is
   * involved. With no stamps used yet, only the current package decides. Once stamps are used, a
   * locked current package shows the tip; otherwise the used paths decide. Without that permission
   * the tip is hidden.
   */
  private void updateTip(StampPackage cur_package) {
    if (cur_package != null) {
      int mark_type = ResourceMarkHelper.getMarkType(7, cur_package.getName().toLowerCase());
      if (resourceListener.isRequestEnabled(editMode, 2)) {
        if (usedStampPaths.size() == 0) {
          if (mark_type == 3 || mark_type == 2) {
            if (ResourceUnlockUtil.isUnlocked(context, cur_package.getName().toLowerCase())) {
              if (limitTip.getVisibility() != View.GONE) {
                limitTip.setVisibility(View.GONE);
              }
            } else {
              if (limitTip.getVisibility() != View.VISIBLE) {
                limitTip.setVisibility(VISIBLE);
              }
            }
          } else {
            if (limitTip.getVisibility() != View.GONE) {
              limitTip.setVisibility(View.GONE);
            }
          }
        } else {
          //已经勾选过
          if (mark_type == 3 || mark_type == 2) {
            if (ResourceUnlockUtil.isUnlocked(context, cur_package.getName().toLowerCase())) {
              updateTipByPaths(usedStampPaths);
            } else {
              limitTip.setVisibility(VISIBLE);
            }
          } else {
            updateTipByPaths(usedStampPaths);
          }
        }
      } else {
        limitTip.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Shows the tip if any used path belongs to a locked package of type 2 or 3, stopping at the
   * first one found; an empty list hides it.
   */
  private void updateTipByPaths(List<String> paths) {
    boolean valid = false;
    for (String path : paths) {
      String[] split = path.split(File.separator);
      if (split == null || split.length <= 0) {
        continue;
      }
      String pName = split[0];

      int type = ResourceMarkHelper.getMarkType(7, pName.toLowerCase());
      if ((type == 3 || type == 2) && !ResourceUnlockUtil.isUnlocked(context, pName.toLowerCase())) {
        valid = true;
        break;
      }
    }
    if (valid) {
      limitTip.setVisibility(View.VISIBLE);
    } else {
      limitTip.setVisibility(View.GONE);
    }
  }

  ///////////////////////////////////////////////////////////////////////////
  // Inner Functions
  ///////////////////////////////////////////////////////////////////////////

  public void selectItem(int index, Object rawItem) {
    // Opening an online package needs a connection; without one a toast shows and the selection is
    // left as it was.
    if (rawItem != null && rawItem instanceof StampPackage && ((StampPackage) rawItem).isOnline()) {
      if (!NetworkUtil.isConnected(context)) {
        ToastUtil.show(context, R.string.adedit_common_network_error);
        return;
      }
    }

    // A null item switches the stamp mode to 2 and closes the panel.
    if (rawItem == null) {
      EditorConfig.getInstance().setStampMode(2);
      clearSelection();
      return;
    }

    // Tapping the open package again closes it, yet updateTip still runs with the tapped package.
    if (selectedIndex != index) {
      selectedIndex = index;
      StampPackage pkg = (StampPackage) rawItem;
      showCategory(pkg);
      if (stampAdapter != null) {
        stampAdapter.setSelectedIndex(selectedIndex);
      }
    } else {
      clearSelection();
    }
    updateTip((StampPackage) rawItem);
  }


  /**
   * Hides the item panel and marks nothing open. The adapter is told only once some package has
   * been shown. selectedPackage itself is kept, so onItemClick still uses it after the panel
   * closes.
   */
  final void clearSelection() {
    detailPanel.setVisibility(View.GONE);
    selectedIndex = -1;
    if (selectedPackage != null) {
      stampAdapter.setSelectedIndex(selectedIndex);
    }
    currentRoot = "";
  }

  /**
   * The update runs on its own thread, and only when the package reports an update for its
   * version, no download was started for it, and the network is up.
   */
  private void updateServerStamps(boolean downloading, StampPackage pkg) {
    if (pkg.needUpdate(context, pkg.getVersion()) && !downloading) {
      if (!CommonUtil.isNetworkAvailable(context)) {
        return;
      }

      new Thread(new ServerStampUpdateRunnable(this, pkg), "updateServerStampsThread").start();
    }
  }

  private void showCategory(StampPackage pkg) {
    // Group packages get a translucent dark backdrop and other packages a translucent light one.
    if (pkg instanceof StampGroupPackage) {
      detailPanel.setBackgroundColor(Color.parseColor("#80000000"));
    }else {
      detailPanel.setBackgroundColor(Color.parseColor("#CCFFFFFF"));
    }
    // Cancels any download still running before another package is shown.
    StampDownloader dl = StampDownloader.getInstance();
    if (dl != null) {
      dl.cancel();
    }

    currentRoot = pkg.mRoot;

    boolean downloading = false;
    // A package that needs downloading shows the spinner in place of the list, and
    // StampDownloadCallback receives the result. Without a network the selection is cleared.
    if (pkg.needDownload()) {
      if (!CommonUtil.isNetworkAvailable(context)) {
        ToastUtil.show(context, R.string.adedit_common_network_error);
        clearSelection();
        return;
      }

      detailPanel.setVisibility(View.VISIBLE);
      stampList.setVisibility(View.GONE);
      loadingView.setVisibility(View.VISIBLE);
      ((AnimationDrawable) loadingView.getDrawable()).start();
      StampDownloader dlc = StampDownloader.getInstance();
      dlc.download(context, pkg, new StampDownloadCallback(this, pkg));
      downloading = true;
    } else {
      bindStampItems(pkg);
      detailPanel.setVisibility(View.VISIBLE);
      StampListAdapter ad = new StampListAdapter(context, pkg);
      ad.setStampLoader(stampLoader);
      stampList.setAdapter(ad);
      ad.setOnItemClickListener(this);
      stampList.setVisibility(View.VISIBLE);
      loadingView.setVisibility(View.GONE);
    }

    // selectedPackage is set even while the download is still pending.
    updateServerStamps(downloading, pkg);
    selectedPackage = pkg;
  }

  ///////////////////////////////////////////////////////////////////////////
  // Interface Functions
  ///////////////////////////////////////////////////////////////////////////

  @Override
  public void onItemClick(View v, int pos) {
    // A StampItem tag is loaded through stampLoader; any other element supplies its own bitmap. A
    // missing tag or image ends the tap without changes.
    StampElement tag = (StampElement) v.getTag();
    if (tag == null) return;

    boolean success = true;
    if (tag instanceof StampItem) {
      StampImage it = stampLoader.load(context, (StampItem) tag);
      if (it == null) return;
      // Editing is locked while the stamp is added and unlocked only after it is added.
      presenter.setStampEditable(false);
      success = presenter.addStamp(it);
    } else {
      Bitmap bmp = tag.getBitmap();
      if (bmp == null) return;
      presenter.setStampEditable(false);
      success = presenter.addBitmapStamp(bmp);
    }

    if (success) {
      presenter.setStampEditable(true);
      displayView.invalidate();
      originalButton.setVisibility(View.VISIBLE);
      originalButton.setBackgroundResource(R.drawable.adedit_resume_btn_select);
      originalButton.setEnabled(true);
    } else {
      // When the engine does not add the stamp, this view reports that the stamp limit was
      // exceeded.
      ToastUtil.show(context, R.string.adedit_edt_tst_stamp_exceed_limit);
    }
    // The item panel closes after every tap, whether or not the stamp was added.
    clearSelection();

    if (selectedPackage != null) {
      clearPending();

      presenter.getStampParam().stickerName = tag.toString();

      // The path pairs the package name with the tapped position, e.g. "hearts/4"; confirm later
      // reads "hearts" from it.
      String pkgName = selectedPackage.getName() + File.separator + pos;
      HashMap<String, String> map = new HashMap<>();
      map.put("Stickers", presenter.getStampParam().stickerName);
      EventCollector.onEvent(context, "edit_sticker_use", map);

      map = new HashMap<>();
      map.put("_ice_", fromActivity);
      map.put("StickerName", pkgName);
      EventCollector.onEvent(context, "edit_sticker_detail_click", map);

      usedStampPaths.add(pkgName);
      int type = ResourceMarkHelper.getMarkType(7, selectedPackage.getName().toLowerCase());
      // Updates the limit tip as soon as a stamp comes from a paid package, rather than waiting
      // for the next selection.
      if ((type == 3 || type == 2) && resourceListener.isRequestEnabled(editMode, 2)) {
          if (!ResourceUnlockUtil.isUnlocked(context, selectedPackage.getName().toLowerCase())) {
            if (limitTip.getVisibility() != View.VISIBLE) {
              limitTip.setVisibility(VISIBLE);
            }
          } else {
            limitTip.setVisibility(View.GONE);
          }
      }
      Log.d("tp_onevent", "onItemClick "+pkgName);
    }
  }

  @Override
  public void onPackagesLoaded(List<ShopResourcePackageV2> packages, int category) {
    // Does nothing for an empty result or before the adapter exists, and only category 7 is
    // handled.
    if (packages == null || packages.isEmpty()) return;
    if (stampAdapter == null) {
      return;
    }

    if (category == 7) {
      List<StampPackage> packages_online = new LinkedList<>();

      for (ShopResourcePackageV2 i : packages) {
        StampPackage pkg = new StampPackage(context, ShopResourceConverter.fromShopPackage(i));
        pkg.setResourceInfo(i.getResourceInfo());
        pkg.setId(i.getId());
        pkg.setImgUrl(i.getImgurl());
        pkg.setPackageUrl(i.getPackageurl());
        pkg.setEventName(i.getEventname());
        pkg.setOnline(true);

        selectedMap.put(i.getId(), false);

        packages_online.add(pkg);
      }

      StampPackageManager.reset();
      stampAdapter.addOnlinePackages(packages_online, selectedMap);
      // Moves the open index past the newly added online packages so it still points at the same
      // package, e.g. 2 with 5 online packages becomes 7.
      if (selectedIndex != -1) {
        selectedIndex += packages_online.size();
        if (stampAdapter != null) {
          stampAdapter.setSelectedIndex(selectedIndex);
        }
      }
      // Posted to run later on the view's message queue, then scrolls the category strip back to
      // its first entry.
      post(new Runnable() {
        @Override
        public void run() {
          (categoryList.getLayoutManager()).scrollToPosition(0);
        }
      });
    }
  }
}
