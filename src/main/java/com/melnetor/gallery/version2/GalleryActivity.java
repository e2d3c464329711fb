/*
 * Runs a photo picker and browser: a grid that shows either a list of folders (buckets) or the
 * photos of one bucket, plus a full-screen pager for paging through one bucket with delete, share,
 * confirm and extra buttons. A Property, looked up by the "uniquekey" extra, supplies the layout
 * ids through its view binder. Its action map can replace button icons, or replace a button's
 * handling with an intent that is launched for result. GalleryDataServer reloads the bucket data
 * and calls OnRefreshCompleted. EventBus events from the grid move the screen between the folder
 * list, the photos, the pager and the camera. Storage permission gates doWithPermission, which can
 * run from onCreate, onResume or the permission result.
 */
package com.melnetor.gallery.version2;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.melnetor.gallery.Gallery;
import com.melnetor.gallery.GalleryDataServer;
import com.melnetor.gallery.GalleryUtil;
import com.melnetor.gallery.OnResultListener;
import com.melnetor.gallery.Property;
import com.melnetor.gallery.Style;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.imgbrowse.ImgViewPagerAdapter;
import com.melnetor.gallery.imgbrowse.TouchViewPager;
import com.melnetor.gallery.messageevent.BrowseEvent;
import com.melnetor.gallery.messageevent.DeleteImageEvent;
import com.melnetor.gallery.messageevent.EnsureDataValideEvent;
import com.melnetor.gallery.messageevent.ModeEvent;
import com.melnetor.gallery.messageevent.PhotoEvent;
import com.melnetor.gallery.messageevent.ToCameraEvent;
import com.melnetor.gallery.stat.OnEvent;
import com.melnetor.gallery.util.Utils;
import com.melnetor.gallery.util.ViewUtils;
import com.cydelor.common.eventcollector.EventCollector;
import com.cydelor.common.ui.permission.PermissionUtil;
import com.cydelor.common.utils.CommonFileUtil;
import com.cydelor.common.utils.ThreadUtils;
import com.cydelor.gallery.R;

import common.ui.widget.dialog.DialogUtil;

import java.io.File;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for the toolbar and browse buttons, the page listener of the browse
 * pager, and a refresh client of the data server. All three roles read and write the same fields:
 * mCurrIndex, mImgList, mBucketInfo and mIsShowPhoto.
 */
public class GalleryActivity extends FragmentActivity implements OnClickListener, ViewPager.OnPageChangeListener, GalleryDataServer.OnRefreshCompleteListener {




    public final static String TAG = "GalleryActivity";
    /**
     * Passed to every updateData call on the grid. This class never changes it.
     */
    protected Style mStyle = Style.SINGLE;
    /**
     * Holds the title text for the current bucket. It is set when a folder is picked and after
     * each refresh, and it stays empty until one of these happens.
     */
    protected String BucketName = "";
    //view
    protected GalleryLayoutEx mGalleryLayout;
    /**
     * True while the grid shows one bucket's photos and false while it shows the folder list. It
     * decides what OnRefreshCompleted redraws and which arrow switchTitleArrow draws.
     */
    protected boolean mIsShowPhoto = false;
    protected TouchViewPager mBrowseTouchViewPager;
    protected View mBrowseConfirmBtn;
    protected TextView mTvTitle;
    protected TextView mTvBrowsePosition;


    protected View mIvFolder;
    protected GalleryUtil mGalleryUtil;
    protected BitmapDrawable mBmpDrawable;
    protected FragmentManager mFragmentManager;

    protected String mEnterEditMethod = "edit";
    /**
     * Set when the activity was started with GET_CONTENT or PICK. In that case a picked photo's
     * Uri is returned as the activity result, and analytics events are tagged "thirdpart".
     */
    protected boolean mIsGetContentAction = false;
    /**
     * Guards doWithPermission, so that onResume runs it only once, after storage permission is
     * granted.
     */
    protected boolean mInitializationWithPermissionGranted = false;

    /**
     * The key into Gallery's property registry. onDestroy clears that entry with the same key.
     */
    protected long mUniqueKey = 0L;


    protected ViewGroup mBrowseTouchViewPagerParent;
    /**
     * * 所有的技术信息存放在bucketinfo中，这个bucketinfo就对应的就是文件夹目录 *
     */
    protected GalleryUtil.BucketInfo mBucketInfo = new GalleryUtil.BucketInfo();
    /**
     * The folder list from the latest refresh. It stays null until the first OnRefreshCompleted,
     * so onFolderClick cannot show folders before then.
     */
    protected List<GalleryUtil.BucketInfo> mDataBuckets;
    /**
     * Set from mBucketInfo.innerItem when browsing starts, so it is the same list object as the
     * bucket's. Deleting from it also shrinks the bucket.
     */
    protected List<PhotoInfo> mImgList;
    protected ImgViewPagerAdapter mImgViewPagerAdapter;
    /**
     * The index of the page in mImgList that is shown. onPageSelected updates it, and the delete
     * confirmation clamps it.
     */
    protected int mCurrIndex = 0;
    protected View mViewBrowseLayout;
    protected View mRlViewNullData;
    protected View mTvBack;
    protected View mBrowseExtraBtn;
    protected View mBrowseDelBtn;
    protected View mBrowseShareBtn;
    protected GalleryDataServer mGalleryDataServer;
    protected RelativeLayout mRootView;
    /**
     * The last pager scroll state (the ViewPager constants: 1 is dragging, 0 is idle) and the page
     * that was last reported as scrolled. Together they detect a drag that ends at an edge.
     */
    protected int preState = 0;
    protected int scrolledPosition = -1;
    /**
     * Kept in a field so that both of the dialog's button listeners can dismiss it.
     */
    private Dialog mDeleteAlterDialog = null;
    /**
     * Created with the thread that builds the activity, so the posted refresh runs on the UI
     * thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Registers this activity as a client again and reloads the data. The delete confirmation
     * posts it 400 ms after a delete, removing any pending copy first, so several quick deletes
     * cause a single refresh.
     */
    Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (mGalleryDataServer != null) {
                mGalleryDataServer.addClientListener(GalleryActivity.this);
                mGalleryDataServer.refreshData();
            }
        }
    };

    /**
     * A value of -1 means no launch through the gallery is pending. Otherwise it holds the random
     * request code whose result is passed straight back as this activity's result.
     */
    int mCurrentRequestCode = -1;
    /**
     * The capture Uri taken from the camera intent's EXTRA_OUTPUT, or null when the intent carries
     * none. onActivityResult prefers it over returned data, and deletes it when the camera returns
     * without RESULT_OK.
     */
    protected Uri mUriThridPart = null;

    protected Property mProperty;
    protected Property.ViewBinder mViewBinder;

    /**
     * Initialization that needs storage access. It takes the shared data server and drops the
     * clients left by earlier instances. When the intent carries no data Uri, it shows the
     * recent-photos mode and registers this activity for refresh callbacks. In that mode the
     * folder icon also gets its click listener.
     */
    protected void doWithPermission() {
        mGalleryDataServer = GalleryDataServer.getInstance(this);
        mGalleryDataServer.removeAllClients();
        initAds();
        Uri galleryUri = getIntent().getData();
        try {
            String enter_edit = getIntent().getStringExtra("enter_edit");
            // A missing "enter_edit" extra keeps the default "edit".
            mEnterEditMethod = (enter_edit == null) ? mEnterEditMethod : enter_edit;

        } catch (Exception e) {
            e.printStackTrace();
        }

        mFragmentManager = getSupportFragmentManager();
        if (galleryUri == null) {
            jumpToRecentPhotoFolder();
            if (mGalleryDataServer != null) {
                mGalleryDataServer.addClientListener(this);
            }
        }
        // Set last, so that onResume does not run this method again once it has completed.
        mInitializationWithPermissionGranted = true;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Paired with the unregister call in onDestroy. The activity therefore receives grid
        // events even while it is paused.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Must run before the content is inflated. initControls and the mode selection below both
        // read mProperty and mViewBinder.
        initViewBinder(inflater);

        mRootView = (RelativeLayout) inflater.inflate(R.layout.activity_gallery_snd, null);
        setContentView(mRootView);
        String action = getIntent().getAction();
        // A GET_CONTENT or PICK launch forces the camera on and sets media mode 1. Any other
        // launch takes the media mode from the property's type.
        if (!TextUtils.isEmpty(action)
                && (action.equals("android.intent.action.GET_CONTENT") || action.equals("android.intent.action.PICK"))) {
            mIsGetContentAction = true;
            mProperty.enableCamera = true;
            GalleryDataServer.getInstance(this).setMediaMode(1);
        } else {
            GalleryDataServer.getInstance(this).setMediaMode(mProperty.type);
        }
        initControls(inflater);
        // The delete-selection mode's button lies over the gallery and deletes through its confirm dialog.
        findViewById(R.id.btn_gallery_delete).bringToFront();
        // The button uses the grid's own delete listener rather than onBrowseDeleteImg.
        // onModeEvent shows it only in Style.DEL.
        findViewById(R.id.btn_gallery_delete).setOnClickListener(mGalleryLayout.mPhotoDelListener);

        // When the check fails, initialization waits for the permission result with code 10, or
        // for an onResume that finds the permission granted.
        if (PermissionUtil.checkStoragePermission(this)) {
            doWithPermission();
        }
        if (Build.VERSION.SDK_INT < 21) {
            View view = findViewById(R.id.view_topline);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads the Property stored under the "uniquekey" extra, or uses a default Property. When that
     * Property has no view binder, one is built from gallery_single_content_layout and stored back
     * on the property. The share layout is hidden unless enableShare is set.
     */
    protected void initViewBinder(LayoutInflater inflater) {
        mUniqueKey = getIntent().getLongExtra("uniquekey", 0L);
        mProperty = Gallery.getProperty(mUniqueKey);
        if (mProperty == null) {
            mProperty = new Property();
        }
        if (mProperty.viewBinder == null) {
            View root = inflater.inflate(R.layout.gallery_single_content_layout, null);
            mProperty.viewBinder = Property.ViewBinder.build()
                    .addRoot(root)
                    .addTopLayout(R.id.rl_top_layout_gallery, R.id.top_back, R.id.top_title, R.id.top_other_bucket, R.id.box_ad)
                    .addGalleryPhotoLayout(R.id.fm_gallerylayout)
                    .addSingleBrowseLayout(R.id.viewpage_li, R.id.fm_touchviewpager_parent, R.id.iv_extra, R.id.top_title, R.id.ibtn_delete, R.id.ibtn_share, R.id.ibtn_editor);
            root.findViewById(R.id.fm_sharelayout).setVisibility(mProperty.enableShare ? View.VISIBLE : View.GONE);
        }
        mViewBinder = mProperty.viewBinder;
    }

    /**
     * Adds the binder's root at full size. Below API 21 it adds a 0.5 dp grey line under the top
     * layout. It also adds a hidden empty-data view under the top layout. Next it looks up the
     * browse views by the binder's ids, lets the property override their icons, and makes this
     * activity their click listener. Finally it creates the pager and the grid.
     */
    protected void initControls(LayoutInflater inflater) {
        mRootView.addView(mViewBinder.rootLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        if (Build.VERSION.SDK_INT < 21) {
            View lineView = new View(this);
            lineView.setBackgroundColor(Color.parseColor("#d4d4d4"));
            LayoutParams parans = new LayoutParams(LayoutParams.MATCH_PARENT, ThreadUtils.dp2px(this, 0.5f));
            parans.addRule(RelativeLayout.BELOW, mViewBinder.topLayoutId);
            mRootView.addView(lineView, parans);
        }
        // This view is shown or hidden only by onEnsureDataValideEvent.
        mRlViewNullData = inflater.inflate(R.layout.gallery_layout_null_data, null);
        LayoutParams parans = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        parans.addRule(RelativeLayout.BELOW, mViewBinder.topLayoutId);
        parans.addRule(RelativeLayout.CENTER_IN_PARENT);
        mRootView.addView(mRlViewNullData, parans);
        mRlViewNullData.setVisibility(View.GONE);

        mViewBrowseLayout = findViewById(mViewBinder.browseLayoutId);
        mTvBrowsePosition = (TextView) findViewById(mViewBinder.browse_position_tvId);
        mBrowseTouchViewPagerParent = (ViewGroup) findViewById(mViewBinder.borwse_content_contianerId);
        mBrowseExtraBtn = findViewById(mViewBinder.browse_btns_extraBtnId);

        mBrowseDelBtn = findViewById(mViewBinder.browse_single_deletebtnId);
        bindPropertyResId(mBrowseDelBtn, "browsedeletebtn");
        if (mBrowseDelBtn != null) {
            mBrowseDelBtn.setOnClickListener(this);
        }

        mBrowseShareBtn = findViewById(mViewBinder.browse_single_sharebtnId);
        bindPropertyResId(mBrowseShareBtn, "browsesharebtn");
        if (mBrowseShareBtn != null) {
            mBrowseShareBtn.setVisibility(mProperty.enableShare ? View.VISIBLE : View.GONE);
            mBrowseShareBtn.setOnClickListener(this);
        }
        mBrowseConfirmBtn = findViewById(mViewBinder.browse_single_confirmbtnId);
        bindPropertyResId(mBrowseConfirmBtn, "browseconfirmbtn");
        if (mBrowseConfirmBtn != null) {
            mBrowseConfirmBtn.setOnClickListener(this);
        }
        mBrowseTouchViewPager = new TouchViewPager(this);

        mBrowseTouchViewPager.setOnPageChangeListener(this);
        mBrowseTouchViewPagerParent.addView(mBrowseTouchViewPager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The browse layout stays hidden until jumpToBrowsePhoto shows it.
        mViewBrowseLayout.setVisibility(View.GONE);

        mGalleryLayout = new GalleryLayoutEx(this);
        // Must come after the grid is created, because onCoverClick reads views from it.
        onCoverClick();
        mGalleryLayout.setProperty(mProperty);
        ViewGroup mgeViewGroup = (ViewGroup) findViewById(mViewBinder.galleryParentLayoutId);
        if (mgeViewGroup != null) {
            mgeViewGroup.addView(mGalleryLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        mBmpDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.gallery_image_loding_cover);
        mGalleryUtil = GalleryUtil.getInstance(getApplicationContext());

        mTvBack = findViewById(mViewBinder.ivBackId);
        bindPropertyResId(mTvBack, "gallerybackicon");
        if (mTvBack != null) {
            mTvBack.setOnClickListener(this);
        }

        // The folder icon gets no click listener here. jumpToRecentPhotoFolder adds one, and only
        // when the intent carried no data Uri.
        mIvFolder = findViewById(mViewBinder.ivFolderId);
        bindPropertyResId(mIvFolder, "galleryfoldericon");

        if (Build.VERSION.SDK_INT >= 21 && mTvBack != null && mIvFolder != null) {
            mTvBack.setBackgroundResource(R.drawable.commonui_ripple_round_bg);
        }
        mTvTitle = (TextView) findViewById(mViewBinder.tvTitleId);
    }

    /**
     * Looks up the action in the property's map and applies a nonzero resId. An ImageView gets it
     * as an image, a TextView gets it as text (so it must then be a string resource), and any
     * other view gets it as a background. For example, "browsedeletebtn" mapped to a drawable on
     * an ImageView calls setImageResource. The method returns true only when something was
     * applied.
     */
    protected boolean bindPropertyResId(View view, String action) {
        if (mProperty != null && mProperty.mapActions.get(action) != null) {
            int resId = mProperty.mapActions.get(action).resId;
            if (resId != 0 && view != null) {
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageResource(resId);
                } else if (view instanceof TextView) {
                    ((TextView) view).setText(resId);
                } else {
                    view.setBackgroundResource(resId);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when the action has a runnable and the runnable returns a non-null intent
     * that is then launched. Otherwise the caller goes on to the default handling, so a runnable
     * returning null does not block it.
     */
    protected boolean bindPropertyRunnable(String action, PhotoInfo photoInfo) {
        if (mProperty != null && mProperty.mapActions.get(action) != null) {
            OnResultListener<PhotoInfo> runnable = mProperty.mapActions.get(action).runnable;
            if (runnable != null) {
                return jumpToOtherActivityThroughGallery(runnable.onResultAttached(photoInfo));
            }
        }
        return false;
    }

    /**
     * Launches the intent with a request code that onActivityResult recognises, so that the
     * target's result becomes this activity's result.
     */
    protected boolean jumpToOtherActivityThroughGallery(Intent intent) {
        if (intent == null) {
            return false;
        }
        // draws random request codes until one is set and differs from 258
        while (mCurrentRequestCode == -1 || mCurrentRequestCode == 258) {
            // nextInt(2^15) gives a value from 0 to 32767, which fits the 16-bit limit
            // FragmentActivity places on request codes. An existing code that is not -1 and not
            // 258 is reused until onActivityResult resets it.
            mCurrentRequestCode = new Random().nextInt((int) Math.pow(2.0, 15.0));
        }
        startActivityForResult(intent, mCurrentRequestCode);
        return true;
    }

    public void clearAdView() {
        View adBox = findViewById(mViewBinder.ivAdBoxId);
        if (adBox != null) {
            adBox.setVisibility(View.GONE);
        }
    }

    /**
     * Both ad checks return false here, and initAds does nothing. Subclasses may override them.
     */
    public boolean canShowAd() {
        return false;
    }

    public boolean canLoadAd() {
        return false;
    }

    public void initAds() {
    }

    /**
     * Builds the camera intent, records its output Uri, and restricts it to this package. If
     * starting it throws, for example because nothing in the package handles it, the method falls
     * back to doWithCameraPermission, which launches without that restriction.
     */
    protected void onGalleryCameraBtnClick() {
        onEvent("gallery_camerabtn_click");

        Intent intent = Utils.getIntent(getApplicationContext(), Utils.TYPE.CAMERA);
        mUriThridPart = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        intent.setPackage(getPackageName());
        try {
            startActivityForResult(intent, 258);
        } catch (Exception e) {
            doWithCameraPermission();
        }
    }

    /**
     * Handles back in two modes. While the browse layout is visible, it returns to the grid: it
     * hides the pager and its position text, pauses the adapter, and restores the title and the
     * folder icon. Otherwise the grid gets the first chance to consume back. When the grid reports
     * type 2, the current bucket's photos are shown again. In every other case the activity
     * finishes with RESULT_OK. isOnback only decides whether the toolbar analytics event is sent.
     */
    private void OnBackClick(boolean isOnback) {
        if (mViewBrowseLayout != null && mViewBrowseLayout.getVisibility() == View.VISIBLE) {
            if (mTvBrowsePosition != null) {
                mTvBrowsePosition.setVisibility(View.GONE);
            }

            mGalleryLayout.setVisibility(View.VISIBLE);

            mViewBrowseLayout.setVisibility(View.GONE);

            if (mImgViewPagerAdapter != null) {
                mImgViewPagerAdapter.onPause();
            }
            if (mTvTitle != null) {
                mTvTitle.setVisibility(View.VISIBLE);
                mTvTitle.setText(BucketName);
            }
            if (mBrowseExtraBtn != null) {
                mBrowseExtraBtn.setVisibility(View.GONE);
            }

            if (mIvFolder != null) {
                mIvFolder.setVisibility(View.VISIBLE);
            }
        } else {
            onEvent("gallery_backpressed");

            // The grid returns true when it handled back itself, and then nothing else happens.
            if (mGalleryLayout != null && mGalleryLayout.onBackPressed()) {
                return;
            }


            if (mGalleryLayout != null && mGalleryLayout.getType() == 2) {
                mGalleryLayout.updateData(mStyle, mBucketInfo, this);
                if (mTvTitle != null) {
                    mTvTitle.setText(BucketName);
                }
                mIsShowPhoto = true;
            } else {
                if (isOnback) {
                    OnEvent.onEventWithoutArgs(getApplicationContext(), "edit_selectpage_back_click");
                }
                setResult(RESULT_OK);
                finish();
            }
            EventCollector.onEvent(this, "gallery_click_back");
        }

    }

    /**
     * Switches the grid between the folder list and the current bucket's photos, then updates the
     * arrow. The grid's back handling runs first, and its return value is ignored here.
     */
    protected void onFolderClick() {
        OnEvent.onEventWithoutArgs(getApplicationContext(), "edit_selectpage_file_click");
        mGalleryLayout.onBackPressed();

        if (mIsShowPhoto) {
            if (mGalleryDataServer != null) {
                // Going to the folder list also starts a reload. The cached mDataBuckets are shown
                // right away, and OnRefreshCompleted replaces them when the reload finishes.
                mGalleryDataServer.refreshData();
            }
            if (mTvTitle != null) {
                mTvTitle.setText(R.string.gallery_selbucket);
            }

            mIsShowPhoto = false;
            if (mDataBuckets != null) {
                mGalleryLayout.updateFolders(mDataBuckets);
            }

        } else {
            if (mTvTitle != null) {
                mTvTitle.setText(BucketName);
            }
            mIsShowPhoto = true;
            if (mBucketInfo != null) {
                mGalleryLayout.updateData(mStyle, mBucketInfo, this);
            }
        }
        switchTitleArrow();


    }

    /**
     * Casts mIvFolder to ImageView, so the binder's folder id must refer to an ImageView. The down
     * arrow means photos are shown, and the up arrow means folders are shown.
     */
    private void switchTitleArrow() {
        if (mIsShowPhoto) {
            ((ImageView) mIvFolder).setImageResource(R.drawable.gallery_down_arrow_icon);
        } else {
            ((ImageView) mIvFolder).setImageResource(R.drawable.gallery_up_arrow_icon);
        }
    }

    /**
     * Wires the grid's view 4 to animate view 3 out with mAnimOut and to switch back to photo
     * mode. It does nothing unless both views exist.
     */
    public void onCoverClick() {
        if (mGalleryLayout.getView(3) != null && mGalleryLayout.getView(4) != null) {
            mGalleryLayout.getView(4).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mGalleryLayout.getView(3).startAnimation(mGalleryLayout.mAnimOut);
                    mIsShowPhoto = true;
                    if (mTvTitle != null) {
                        mTvTitle.setText(BucketName);
                    }
                    switchTitleArrow();
                }
            });
        }
    }

    /**
     * Disables the confirm button when the photo at the index has type 2, and enables it
     * otherwise. An index outside the list leaves the button unchanged: with 5 photos, index 5
     * does nothing.
     */
    public void checkEditorEnable(int index) {
        if (mImgList != null && mImgList.size() > index && index >= 0) {
            PhotoInfo photoInfo = mImgList.get(index);
            if (photoInfo != null && photoInfo.getType() == 2) {
                if (mBrowseConfirmBtn != null) {
                    mBrowseConfirmBtn.setEnabled(false);
                }
            } else if (mBrowseConfirmBtn != null) {
                mBrowseConfirmBtn.setEnabled(true);
            }
        }
    }

    /**
     * Uses mBucketInfo when it is set, and otherwise looks the bucket up by the photo's
     * _bucket_id. indexOf relies on PhotoInfo equality. The method returns -1 when there is no
     * server, no photo, no bucket, or no match.
     */
    public int getPhotoIndexInBucket(PhotoInfo photoInfo) {
        if (mGalleryDataServer != null && photoInfo != null) {
            GalleryUtil.BucketInfo bucketInfo = mBucketInfo;
            if (bucketInfo == null) {
                bucketInfo = mGalleryDataServer.getBucket(photoInfo._bucket_id);
            }
            if (bucketInfo != null && bucketInfo.innerItem != null) {
                return bucketInfo.innerItem.indexOf(photoInfo);
            }
        }

        return -1;
    }

    /**
     * Handles a picked photo in priority order. If the property has a listener, the intent it
     * returns is launched for result, and a null intent finishes the activity. Otherwise, a
     * GET_CONTENT or PICK launch, or the "from_web" extra, returns the photo's Uri as the result
     * and finishes. In any other case nothing happens here.
     */
    @Subscribe
    public void onPhotoEvent(PhotoEvent photoEvent) {

        PhotoInfo photoInfo = photoEvent.getPhotoInfo();

        if (mProperty != null && mProperty.listener != null) {
            Intent retIntent = mProperty.listener.onResultAttached(photoInfo);
            if (retIntent == null) {
                finish();
            } else {
                jumpToOtherActivityThroughGallery(retIntent);
            }
            return;
        }
        if (mIsGetContentAction || getIntent().getBooleanExtra("from_web", false)) {
            Intent retIntent = new Intent();
            retIntent.setData(photoEvent.getUri());
            setResult(RESULT_OK, retIntent);
            finish();
        }
    }

    @Subscribe
    public void onEnsureDataValideEvent(EnsureDataValideEvent ensureDataValideEvent) {
        // Shows the empty-data view when the grid reports an empty list, and hides it otherwise.
        mRlViewNullData.setVisibility(ensureDataValideEvent.mIsDataListEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * Launches the camera only when camera permission is already held. If it is not, the camera is
     * started later from onRequestPermissionsResult with code 1.
     */
    public void callCameraThroughtThirdPartIntent() {
        if (PermissionUtil.checkCameraPermission(this)) {
            doWithCameraPermission();
        }
    }

    /**
     * Launches the camera without restricting the package. mUriThridPart is recorded even when the
     * launch throws, because that exception is only printed.
     */
    private void doWithCameraPermission() {
        Intent intent = Utils.getIntent(getApplicationContext(), Utils.TYPE.CAMERA);
        mUriThridPart = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            startActivityForResult(intent, 258);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enters photo mode with the current bucket name. It is the only place that makes the folder
     * icon clickable.
     */
    protected void jumpToRecentPhotoFolder() {
        mIsShowPhoto = true;
        if (mTvTitle != null) {
            mTvTitle.setText(BucketName);
        }
        if (mIvFolder != null) {
            mIvFolder.setVisibility(View.VISIBLE);
            mIvFolder.setOnClickListener(this);
        }
    }

    /**
     * *
     * 从相册到图片浏览的过度
     *
     */
    protected void jumpToBrowsePhoto(PhotoInfo p_photoInfo) {
        if (mIvFolder != null) {
            mIvFolder.setVisibility(View.GONE);
        }
        if (mViewBrowseLayout != null) {
            mViewBrowseLayout.setVisibility(View.VISIBLE);
        }
        if (mBrowseExtraBtn != null && mProperty != null && mProperty.enableExtern) {
            bindPropertyResId(mBrowseExtraBtn, "browseextrabtn");
            mBrowseExtraBtn.setVisibility(View.VISIBLE);
            mBrowseExtraBtn.bringToFront();
            mBrowseExtraBtn.setOnClickListener(this);

        }

        final PhotoInfo photoInfo = p_photoInfo;
        ViewUtils.getViewSize(mBrowseTouchViewPager, new ViewUtils.Call() {
            @Override
            public void success(int viewWidth, int viewHeight) {
                if (viewWidth == 0 || viewHeight == 0) {
                    return;
                }
                initViewPageDateAdapter(photoInfo, viewWidth, viewHeight);
            }
        });

    }

    /**
     * Uses the grid's current bucket, or else the bucket of the tapped photo, and stops if neither
     * exists. mImgList then shares the bucket's list. The position text is 1-based: index 2 in a
     * bucket of 10 shows "3/10". A new adapter starts at that index and is also added as a page
     * listener. The dispatch listener disables the toolbar buttons while the pager reports true.
     * When it reports false, the buttons are enabled again, with confirm enabled only for a
     * current item that is not a video.
     */
    private void initViewPageDateAdapter(PhotoInfo p_photoInfo, int width, int height) {

        mBucketInfo = mGalleryLayout.getBucketInfo();

        if (mBucketInfo == null) {
            mBucketInfo = mGalleryDataServer.getBucket(p_photoInfo._bucket_id);
        }

        if (mBucketInfo == null) {
            return;
        }


        if (mBucketInfo != null) {

            mImgList = mBucketInfo.innerItem;
            mCurrIndex = getPhotoIndexInBucket(p_photoInfo);
            if (mTvBrowsePosition != null) {
                mTvBrowsePosition.setVisibility(View.VISIBLE);
                mTvBrowsePosition.setText((mCurrIndex + 1) + "/" + mBucketInfo.innerItem.size());
            }

            mImgViewPagerAdapter = new ImgViewPagerAdapter(this, mImgList);
            mImgViewPagerAdapter.setSize(width, height);
            mImgViewPagerAdapter.initPosition(mCurrIndex);
            mBrowseTouchViewPager.setAdapter(mImgViewPagerAdapter);
            mBrowseTouchViewPager.addOnPageChangeListener(mImgViewPagerAdapter);
            mBrowseTouchViewPager.setCurrentItem(mCurrIndex);


            mBrowseTouchViewPager.setDispatchListener(new TouchViewPager.IDisPatchListener() {
                @Override
                public void dispatch(boolean disPatch) {
                    if (mTvBack != null) {
                        mTvBack.setEnabled(!disPatch);
                    }
                    if (mBrowseExtraBtn != null) {
                        mBrowseExtraBtn.setEnabled(!disPatch);
                    }
                    if (mBrowseDelBtn != null) {
                        mBrowseDelBtn.setEnabled(!disPatch);
                    }
                    if (mBrowseShareBtn != null) {
                        mBrowseShareBtn.setEnabled(!disPatch);
                    }
                    if (mBrowseConfirmBtn != null) {
                        boolean enable = false;
                        if (!disPatch) {
                            if (mImgList != null && mCurrIndex >= 0 && mImgList.size() > mCurrIndex) {
                                enable = !mImgList.get(mCurrIndex).isVideo();
                            }
                        }
                        mBrowseConfirmBtn.setEnabled(enable);
                    }
                }
            });
        }
        // Sets the confirm button's state for the starting page. The dispatch listener changes it
        // again only when the pager reports.
        checkEditorEnable(mCurrIndex);
    }

    /**
     * Routes clicks by the binder's ids, and each route first offers the click to the property's
     * runnable for that action. Share, confirm and extra pass the current photo only when
     * mCurrIndex is inside mImgList and the photo has a non-empty _data; otherwise they pass null.
     * For example, with an empty list, confirm passes null to the "browseconfirmbtn" runnable.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == mViewBinder.ivBackId) {
            if (bindPropertyRunnable("gallerybackicon", null)) {
                return;
            }
            OnBackClick(true);
        } else if (v.getId() == mViewBinder.browse_single_deletebtnId) {
            if (bindPropertyRunnable("browsedeletebtn", null)) {
                return;
            }
            onBrowseDeleteImg();
        } else if (v.getId() == mViewBinder.browse_single_sharebtnId) {
            PhotoInfo photoInfo = null;
            if (mImgList != null && mImgList.size() > 0 && mCurrIndex >= 0 && mCurrIndex < mImgList.size() && !TextUtils.isEmpty(mImgList.get(mCurrIndex)._data)) {
                photoInfo = mImgList.get(mCurrIndex);
            }
            if (bindPropertyRunnable("browsesharebtn", photoInfo)) {
                return;
            }
            onBrowseShareImg();
        } else if (v.getId() == mViewBinder.browse_single_confirmbtnId) {
            PhotoInfo photoInfo = null;
            if (mImgList != null && mImgList.size() > 0 && mCurrIndex >= 0 && mCurrIndex < mImgList.size() && !TextUtils.isEmpty(mImgList.get(mCurrIndex)._data)) {
                photoInfo = mImgList.get(mCurrIndex);
            }
            if (bindPropertyRunnable("browseconfirmbtn", photoInfo)) {
                return;
            }
            onBrowseConfirmImg();
        } else if (v.getId() == mViewBinder.ivFolderId) {
            if (bindPropertyRunnable("galleryfoldericon", null)) {
                return;
            }
            onFolderClick();
        } else if (v.getId() == mViewBinder.browse_btns_extraBtnId) {
            PhotoInfo photoInfo = null;
            if (mImgList != null && mImgList.size() > 0 && mCurrIndex >= 0 && mCurrIndex < mImgList.size() && !TextUtils.isEmpty(mImgList.get(mCurrIndex)._data)) {
                photoInfo = mImgList.get(mCurrIndex);
            }
            if (bindPropertyRunnable("browseextrabtn", photoInfo)) {
                return;
            }

            onExtraBtnClick();
        }
    }

    /**
     * An empty hook; the extra button does nothing here unless the property's runnable takes the
     * click.
     */
    protected void onExtraBtnClick() {

    }

    /**
     * Asks for confirmation before deleting the current page. On confirm in browse mode with a
     * valid index, the method records the photo's path and one neighbour's path. It then removes
     * the photo from the shared list, removes both paths from the adapter, and moves to a clamped
     * index. Last it deletes the file as an image and as a video, and schedules a refresh.
     */
    protected void onBrowseDeleteImg() {
        OnEvent.onEventWithoutArgs(getApplicationContext(), "browseImage_delete_click");
        mDeleteAlterDialog = DialogUtil.createConfirmDialog(this, getResources().getString(R.string.gallery_dialog_delete_alter_main_text2), new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mViewBrowseLayout != null && mViewBrowseLayout.getVisibility() == View.VISIBLE) {
                    if (mImgList != null && mImgList.size() > 0 && mCurrIndex >= 0 && mCurrIndex < mImgList.size() && !TextUtils.isEmpty(mImgList.get(mCurrIndex)._data)) {
                        String[] deleteImage = new String[1];
                        deleteImage[0] = mImgList.get(mCurrIndex)._data;

                        String beforeImagePath = null;
                        // Picks the neighbour path. With 5 items, deleting index 3 (the
                        // second-to-last) picks item 4. Deleting index 1 picks item 2. Deleting
                        // index 4 picks none, because index 5 is out of range.
                        if (mCurrIndex == (mImgList.size() - 2)) {
                            if ((mImgList.size() - 1) >= 0) {
                                beforeImagePath = mImgList.get(mImgList.size() - 1)._data;
                            }

                        } else {
                            if ((mCurrIndex + 1) < mImgList.size()) {
                                beforeImagePath = mImgList.get(mCurrIndex + 1)._data;
                            }
                        }


                        mImgList.remove(mCurrIndex);


                        if (beforeImagePath != null) {
                            mImgViewPagerAdapter.remove(beforeImagePath);
                            mImgViewPagerAdapter.notifyDataSetChanged();
                        }
                        mImgViewPagerAdapter.remove(deleteImage[0]);
                        mImgViewPagerAdapter.notifyDataSetChanged();


                        // Clamps the index to the shortened list. Deleting index 4 of 5 gives
                        // min(4, 3) = 3. Deleting the only item gives -1, and the following check
                        // then returns to the grid.
                        mCurrIndex = Math.min(mCurrIndex, mImgList.size() - 1);
                        mBrowseTouchViewPager.setCurrentItem(mCurrIndex);
                        if (mImgList.size() == 0) {
                            GalleryActivity.this.OnBackClick(false);
                        }

                        // The path is passed to both helpers because the item may be a photo or a
                        // video.
                        Utils.deleteImage(GalleryActivity.this, deleteImage);
                        Utils.deleteVideo(GalleryActivity.this, deleteImage);
                        if (mHandler != null) {
                            mHandler.removeCallbacks(mRefreshRunnable);
                            mHandler.postDelayed(mRefreshRunnable, 400);
                        }

                        checkEditorEnable(mCurrIndex);
                    } else {
                        // With an invalid index the dialog stays open. Outside browse mode it is
                        // only dismissed.
                        return;
                    }
                }

                if (mDeleteAlterDialog != null) {
                    mDeleteAlterDialog.dismiss();
                }
            }
        }, new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mDeleteAlterDialog != null) {
                    mDeleteAlterDialog.dismiss();
                }
            }
        });
        try {
            mDeleteAlterDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the confirm button visible, then hands the current photo directly to onPhotoEvent
     * without going through the bus. It does nothing when the index is invalid or the photo's
     * _data is empty.
     */
    protected void onBrowseConfirmImg() {
        if (mBrowseConfirmBtn != null) {
            mBrowseConfirmBtn.setVisibility(View.VISIBLE);
        }
        if (mImgList != null && mImgList.size() > 0) {
            if ((mCurrIndex >= 0 && mCurrIndex < mImgList.size()) && !TextUtils.isEmpty(mImgList.get(mCurrIndex)._data)) {
                onPhotoEvent(new PhotoEvent(Style.SINGLE, mImgList.get(mCurrIndex)));

            }
        }
    }

    /**
     * An empty hook; sharing does nothing here unless the property's runnable takes the click.
     */
    protected void onBrowseShareImg() {

    }

    /**
     * Any BucketInfo posted on the bus selects that folder. The title, BucketName, mBucketInfo and
     * the grid all move to that folder, in photo mode.
     */
    @Subscribe
    public void onPhotoFolderClick(GalleryUtil.BucketInfo bucketInfo) {
        if (bucketInfo != null) {
            Log.d(TAG, "bucketInfo=" + bucketInfo.bucket_display_name + "," + bucketInfo.bucket_id);


            if (mTvTitle != null) {
                mTvTitle.setText(bucketInfo.bucket_display_name);
            }
            BucketName = bucketInfo.bucket_display_name;
            mBucketInfo = bucketInfo;
            mGalleryLayout.updateData(mStyle, bucketInfo, this);
            mIsShowPhoto = true;
            if (mIvFolder != null) {
                mIvFolder.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe
    public void onToCameraEvent(ToCameraEvent toCameraEvent) {
        // A "gallerycamerabtn" runnable that launches an intent replaces the built-in camera.
        if (bindPropertyRunnable("gallerycamerabtn", null)) {
            return;
        }
        onGalleryCameraBtnClick();
    }

    @Subscribe
    public void onBrowseEvent(BrowseEvent browseEvent) {
        jumpToBrowsePhoto(browseEvent.getPhotoInfo());
        onEvent("gallery_browsebtn_click");
    }

    /**
     * The "gallerydeletebtn" runnable is offered the event only while the browse layout is hidden.
     * When it launches an intent, nothing is deleted. Otherwise every path is removed as both an
     * image and a video.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onDeleteImageEvent(DeleteImageEvent deleteImageEvent) {
        if (mViewBrowseLayout != null && mViewBrowseLayout.getVisibility() != View.VISIBLE) {
            if (bindPropertyRunnable("gallerydeletebtn", null)) {
                return;
            }
        }

        if (deleteImageEvent == null) {
            return;
        }
        final String[] delStringArray = deleteImageEvent.getDelStringArray();
        if (delStringArray != null && delStringArray.length > 0) {
            Utils.deleteImage(this, delStringArray);
            Utils.deleteVideo(this, delStringArray);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onModeEvent(ModeEvent modeEvent) {
        // The grid's delete button is visible only in Style.DEL.
        findViewById(R.id.btn_gallery_delete).setVisibility(modeEvent.mStyle == Style.DEL ? View.VISIBLE : View.GONE);
    }

    /**
     * The draw loop never leaves mCurrentRequestCode at 258, so a result passed back through the
     * gallery and a camera result cannot be confused. For example, code 1234 returning RESULT_OK
     * resets the code to -1, passes its data on as this activity's result, and finishes. Code 258
     * returning RESULT_OK becomes a PhotoInfo whose uri is mUriThridPart, or the returned data
     * when that is null. Its path is resolved from that uri, and the photo is handled as a pick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // A camera given EXTRA_OUTPUT returns no data; its shot is at mUriThridPart.
            if (null == data && !(requestCode == 258 && mUriThridPart != null)) {
                return;
            }

            if (requestCode == mCurrentRequestCode) {
                mCurrentRequestCode = -1;
                setResult(RESULT_OK, data);
                finish();
                return;
            } else if (requestCode == 258 && (mUriThridPart != null || data.getData() != null)) {
                PhotoInfo photoInfo = new PhotoInfo();
                photoInfo.uri = (mUriThridPart == null ? data.getData() : mUriThridPart);
                photoInfo._data = CommonFileUtil.getPathFromUri(this, photoInfo.uri);
                onPhotoEvent(new PhotoEvent(Style.SINGLE, photoInfo));
            }
        } else if (requestCode == 258 && requestCode != mCurrentRequestCode && mUriThridPart != null) {
            // No shot came back: the media row and file made for it are removed.
            Utils.deleteImage(this, new String[]{CommonFileUtil.getPathFromUri(this, mUriThridPart)});
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stops refresh callbacks while the activity is paused, and onResume adds them back.
     * mIsShowPhoto becomes false only when the grid reports type 2, so the refresh after resume
     * redraws the folder list in that case and the photos otherwise.
     */
    @Override
    protected void onPause() {
        if (mGalleryDataServer != null) {
            mGalleryDataServer.removeClient(this);
        }
        mIsShowPhoto = (mGalleryLayout == null || mGalleryLayout.getType() != 2 ? true : false);
        super.onPause();
        if (mImgViewPagerAdapter != null) {
            mImgViewPagerAdapter.onPause();
        }
    }

    @Override
    protected void onResume() {
        // Covers a storage permission granted while the activity was in the background, for
        // example in system settings. Either way, the activity registers again and reloads on
        // every resume.
        super.onResume();
        if (PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && !mInitializationWithPermissionGranted) {
            doWithPermission();
        }
        if (mGalleryDataServer != null) {
            mGalleryDataServer.addClientListener(this);
            mGalleryDataServer.refreshData();
        }
        OnEvent.onEventWithoutArgs(getApplicationContext(), "gallery_onresume");
        if (mImgViewPagerAdapter != null) {
            mImgViewPagerAdapter.onResume();
        }
    }

    /**
     * Clearing the property by mUniqueKey also releases the view binder stored on it.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();

        if (mGalleryLayout != null) {
            mGalleryLayout.onDetach();
        }
        if (mImgViewPagerAdapter != null) {
            mImgViewPagerAdapter.onDestroy();
        }
        Gallery.clearPropery(mUniqueKey);
    }

    @Override
    public void onBackPressed() {
        OnBackClick(false);
    }

    /**
     * Tags every analytics event with where the gallery was opened from.
     */
    protected void onEvent(String type) {
        String from = (mIsGetContentAction ? "thirdpart" : "homepage");
        OnEvent.onEventWithArgs(getApplicationContext(), type, "from", from);
    }

    /**
     * Shows a toast when a drag ends (state 1, then 0) while the last scrolled page is the first
     * or the last page. For example, with 4 photos, a drag stopped at page 3 shows it.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (preState == 1 && state == 0) {
            if (scrolledPosition == 0) {
                Toast.makeText(this, getResources().getString(R.string.gallery_browse_img_last), Toast.LENGTH_SHORT).show();
            } else if (scrolledPosition == mImgList.size() - 1) {
                Toast.makeText(this, getResources().getString(R.string.gallery_browse_img_last), Toast.LENGTH_SHORT).show();
            }

        }
        preState = state;
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // The first argument is the leftmost visible page. The position text uses mCurrIndex,
        // which onPageSelected keeps up to date.
        scrolledPosition = arg0;
        if (mTvBrowsePosition != null) {
            mTvBrowsePosition.setText((mCurrIndex + 1) + "/" + mImgList.size());
        }
    }

    @Override
    public void onPageSelected(int index) {
        mCurrIndex = index;
        checkEditorEnable(mCurrIndex);
    }

    @Override
    public void OnRefreshCompleted(GalleryDataServer gds) {

        mDataBuckets = gds.getDataBuckets();
        if (mBucketInfo != null && mBucketInfo.innerItem != null) {

            if (mBucketInfo.innerItem.size() == 0) {
                mBucketInfo = gds.getCustomBucket();

            } else {
                mBucketInfo = gds.getBucket(mBucketInfo.bucket_id);
            }
        }

        if (mBucketInfo == null) {
            mBucketInfo = new GalleryUtil.BucketInfo();
        }

        if (mIsShowPhoto) {
            Log.e("Layout", "isShow Photo update photo");
            if (mGalleryLayout != null) {
                mGalleryLayout.updateData(mStyle, mBucketInfo, this);
            }

            BucketName = mBucketInfo.bucket_display_name;
            // The title is left alone while the browse layout is visible.
            if (mViewBrowseLayout != null && mViewBrowseLayout.getVisibility() != View.VISIBLE) {
                if (mTvTitle != null) {
                    mTvTitle.setText(BucketName);
                }
            }
        } else {
            mGalleryLayout.updateFolders(mDataBuckets);
        }
    }

    /**
     * Every launch from this activity passes through here and gets the slide transition. From API
     * 24 on, file Uris handed to another app throw, so the data Uri and EXTRA_STREAM are rewritten
     * as FileProvider content Uris under "<package>.provider", with read access granted.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (Build.VERSION.SDK_INT >= 24) {
            Uri output = intent.getData();
            if (output != null && output.getScheme().equals("file")) {
                File file = new File(output.getPath());
                try {
                    output = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                } catch (Exception e) {
                    // If the data Uri cannot be converted, the launch is dropped without any error
                    // being reported.
                    return;
                }
                intent.setData(output);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            Uri extra = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (extra != null && extra.getScheme().equals("file")) {
                File file = new File(extra.getPath());
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_in,
                R.anim.slide_out);
    }

    /**
     * Code 1 comes from the camera request and code 10 from the storage request. A grant runs the
     * matching action. A denial shows one of two dialogs, chosen by whether the system still
     * suggests showing a rationale for that permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doWithCameraPermission();
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        PermissionUtil.showPermissionDeniedDialog(this, 1, true);
                    } else {
                        PermissionUtil.showPermissionDeniedDialog(this, 4, true);
                    }
                }
                break;
            case 10:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doWithPermission();
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        PermissionUtil.showPermissionDeniedDialog(this, 2, true);
                    } else {
                        PermissionUtil.showPermissionDeniedDialog(this, 5, true);
                    }
                }
                break;
        }
    }
}
