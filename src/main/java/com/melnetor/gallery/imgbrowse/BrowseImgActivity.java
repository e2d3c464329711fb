/*
 * Shows the photos of one gallery bucket in a swipeable pager and lets the user delete the current
 * item, pick it, or go back to the camera. On create it checks storage permission. It then reads
 * launch flags from the intent and either builds the pager at once from buckets GalleryDataServer
 * already holds, or registers as a refresh listener and builds it when the refresh completes. The
 * pager is measured before the adapter is made. mImgList and mCurrIndex are the state that page
 * callbacks, deletion, picking and the editor checks all read. Outcomes go back to the caller
 * through setResult with a "shareActivityReturnType" or "toback" extra, followed by finish.
 */
package com.melnetor.gallery.imgbrowse;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import androidx.core.app.ActivityCompat;

import com.cydelor.common.ui.permission.PermissionUtil;

import common.ui.widget.dialog.DialogUtil;

import com.melnetor.gallery.GalleryDataServer;
import com.melnetor.gallery.GalleryUtil;
import com.melnetor.gallery.Style;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.messageevent.DeleteImageEvent;
import com.melnetor.gallery.messageevent.PhotoEvent;
import com.melnetor.gallery.stat.OnEvent;
import com.melnetor.gallery.util.ClickUtil;
import com.melnetor.gallery.util.Utils;
import com.melnetor.gallery.util.ViewUtils;
import com.cydelor.gallery.R;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BrowseImgActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener , TouchViewPager.IDisPatchListener, GalleryDataServer.OnRefreshCompleteListener {
	/**
	 * Flags for showAskDialog that pick the dialog text and the confirm action: the PERMISSION
	 * ones ask again through PermissionUtil, and the SETTING ones open this app's system settings
	 * page.
	 */
	private final static int FLAG_REQ_PERMISSION_CAMERA=1;
	private final static int FLAG_REQ_PERMISSION_STORE=2;
	private final static int FLAG_REQ_SETTING_CAMERA = 3;
	private final static int FLAG_REQ_SETTING_STORE = 4;
	
	private ImageView iv_back, iv_camera,iv_editor;
	private ImageButton ibtn_delete, ibtn_share;
	private TextView mTvTopImgPosition = null;
	private LinearLayout ll_editor;
	private TextView tv_editor;
	private TouchViewPager pager_img;
	private ImgViewPagerAdapter adapter;
	/**
	 * This is the same list object as the bucket's innerItem, so removals made in deleteImg also
	 * show through that bucket.
	 */
	private List<PhotoInfo> mImgList;
	/**
	 * Index of the page on screen, set from the "index" extra, then by onPageSelected, and clamped
	 * after a delete; deleting the last item makes it -1, which is why readers test for a negative
	 * index.
	 */
	private int mCurrIndex;
	/**
	 * Extra key whose int value is the bucket id looked up in initAdapter; when it is absent,
	 * bucket 0 is used.
	 */
	public static final String KEY_IMG_LIST = "img_list_dir";

	private boolean isPhotoEvent = false;
	private boolean mIsFromMKCamera = false;
	private boolean mIsGoToSticker = false;
	private boolean isFromCamera;
	/**
	 * Last position reported by onPageScrolled and the previous scroll state, kept so
	 * onPageScrollStateChanged can tell when a drag settles at either end of the list.
	 */
	private int scrolledPosition = -1, preState = 0;
	int mBucketId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browse_img);
		// Controls are built only when this check returns true; otherwise the bare layout stays
		// until onRequestPermissionsResult gets a grant for request code 10 and calls
		// initControls.
		if(PermissionUtil.checkStoragePermission(this)) {
			initControls();
		}
	}
	
	private void initControls() {
		// Each launch flag defaults to false when the caller did not set it.
		isPhotoEvent = getIntent().getBooleanExtra("isPhotoEvent", false);
		mIsFromMKCamera = getIntent().getBooleanExtra("mIsFromMKCamera", false);
		mIsGoToSticker = getIntent().getBooleanExtra("mIsGoToSticker", false);
		isFromCamera = getIntent().getBooleanExtra("isFromCamera",false);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_camera = (ImageView) findViewById(R.id.iv_camera);
		ibtn_delete = (ImageButton) findViewById(R.id.ibtn_delete);
		ll_editor = (LinearLayout) findViewById(R.id.ibtn_editor);
		ibtn_share = (ImageButton) findViewById(R.id.ibtn_share);
		iv_editor = (ImageView) findViewById(R.id.iv_editor);
		tv_editor = (TextView) findViewById(R.id.tv_editor);

		mTvTopImgPosition = (TextView) findViewById(R.id.tv_image_position);
	
		// Picking mode hides camera and share and shows the pick label, the camera flags show the
		// same pick label with every button, and any other launch gets the other editor icon and
		// label.
		if (isPhotoEvent){
			iv_camera.setVisibility(View.GONE);
			ibtn_share.setVisibility(View.GONE);
			iv_editor.setImageResource(R.drawable.gallery_browse_pre_editor_selector);
			tv_editor.setText(R.string.gallery_choose_picture);
		}else{
			if (isFromCamera||mIsFromMKCamera) {
				iv_editor.setImageResource(R.drawable.gallery_browse_pre_editor_selector);
				tv_editor.setText(R.string.gallery_choose_picture);
			}else{
				iv_editor.setImageResource(R.drawable.gallery_browse_advance_editor_selector);
				tv_editor.setText(R.string.gallery_from_share_to_galler);
			}
		}

		iv_back.setOnClickListener(this);
		iv_camera.setOnClickListener(this);
		ibtn_delete.setOnClickListener(this);
		ll_editor.setOnClickListener(this);
		ibtn_share.setOnClickListener(this);
		
		// Ripple drawables need API 21, so older devices keep the layout's own backgrounds.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			iv_back.setBackgroundResource(R.drawable.commonui_ripple_round_bg);
			iv_camera.setBackgroundResource(R.drawable.commonui_ripple_round_bg);
			ll_editor.setBackgroundResource(R.drawable.commonui_ripple_bg);
			ibtn_delete.setBackgroundResource(R.drawable.commonui_ripple_round_bg);
			ibtn_share.setBackgroundResource(R.drawable.commonui_ripple_round_bg);
		}
		pager_img = (TouchViewPager) findViewById(R.id.pager_img);
		pager_img.addOnPageChangeListener(this);
		// Keeps one page on each side of the current one alive in the pager.
		pager_img.setOffscreenPageLimit(1);
		
		mBucketId =  getIntent().getIntExtra(KEY_IMG_LIST, 0) ;
		GalleryDataServer server = GalleryDataServer.getInstance(this);

		// When buckets are already loaded the pager is built now; otherwise refreshData leads to
		// OnRefreshCompleted, which calls initViewPager.
		List<GalleryUtil.BucketInfo> data = server.getDataBuckets();
		if(data != null && data.size() > 0) {
			initViewPager();
		} else {
			server.addClientListener(this);
			server.refreshData();
		}

		// setLayoutDirection exists from API 17, so the RTL choice from Utils applies only there.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
			this.getWindow().getDecorView().setLayoutDirection(Utils.isRtlLayout()? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
	}
	
	/**
	 * Waits for ViewUtils to report the pager's measured size so the adapter can be given page
	 * dimensions; a zero width or height drops the call and the pager stays without an adapter.
	 */
	private void initViewPager() {
		ViewUtils.getViewSize(pager_img, new ViewUtils.Call() {
            @Override
            public void success(int w, int h) {
                if(w == 0 || h == 0) return;
                initAdapter(w,h);
            }
        });

	}
	
	private void initAdapter(int w, int h) {
		// If the bucket is missing, mImgList stays null and the checkEditorEnable call below
		// returns without change.
		GalleryUtil.BucketInfo bucket = GalleryDataServer.getInstance(this).getBucket(mBucketId);
		if(bucket != null) {
			mImgList = bucket.innerItem;
		
			// Defaults to 1, not 0, so a launch without "index" opens the second item.
			mCurrIndex  = getIntent().getIntExtra("index", 1);
			adapter = new ImgViewPagerAdapter(this, mImgList);
			adapter.setSize(w,h);
			adapter.initPosition(mCurrIndex);
			pager_img.setAdapter(adapter);
			// The adapter is added as a second page-change listener, so both it and this activity
			// get every page event.
			pager_img.addOnPageChangeListener(adapter);
			pager_img.setCurrentItem(mCurrIndex);
			pager_img.setDispatchListener(this);
		}
		checkEditorEnable(mCurrIndex);
	}

	@Override
	public void OnRefreshCompleted(GalleryDataServer server) {
		initViewPager();
	}

	public void checkEditorEnable(int position) {
		// With no list or an index out of range, the editor button keeps whatever state it had.
		if (mImgList == null || mImgList.size() <= position || position < 0)
			return;

		PhotoInfo photoInfo = mImgList.get(position);
		// type 2 entries cannot be edited
		if (photoInfo != null && photoInfo.getType() == 2) {
			ll_editor.setEnabled(false);
		} else {
			ll_editor.setEnabled(true);
		}
	}
	

	@Override
	public void dispatch(boolean onTouch) {
		if(onTouch)
		{
			Log.e("tp","viewpager onTouch");
			iv_back.setEnabled(false);
			iv_camera.setEnabled(false);
			ibtn_delete.setEnabled(false);
			ibtn_share.setEnabled(false);
			ll_editor.setEnabled(false);
			iv_editor.setEnabled(false);
		}
		else
		{
			Log.e("tp","viewpager not onTouch");
			iv_back.setEnabled(true);
			iv_camera.setEnabled(true);
			ibtn_delete.setEnabled(true);
			ibtn_share.setEnabled(true);

			// On release the editor is turned back on only when the current item exists and is not
			// a video; otherwise it stays disabled.
			if(mImgList!=null && mCurrIndex >= 0 && mImgList.size()>mCurrIndex && !mImgList.get(mCurrIndex).isVideo())
			{
				ll_editor.setEnabled(true);
				iv_editor.setEnabled(true);
			}
		}
	}

	@Override
	public void finish() {
		// Every close path from this activity gets the same push-out exit animation.
		super.finish();
		overridePendingTransition(0, R.anim.gallery_push_out);
	}

	@Override
	public void onClick(View v) {
		// Taps are handled only when ClickUtil.isClickable returns true.
		if(ClickUtil.isClickable()){
		    int id = v.getId();
		    if (id == R.id.iv_back) {
			// 返回键
			finish();
		    } else if (v.getId() == R.id.iv_camera) {
			goToCamera();
		    } else if (v.getId() == R.id.ibtn_delete) {
			deleteImg();
		    } else if (v.getId() == R.id.ibtn_editor) {
			clickEditor();
		    } else if (v.getId() == R.id.ibtn_share) {
			clickShare();
		    }
		}
	}

	/**
	 * 去照相页面
	 */
	private void goToCamera() {
		// Returns result type 2 to the caller, the same type onActivityResult passes on for
		// request 4097.
		Intent intent = new Intent();
		int toCameraAct = 2;
		intent.putExtra("shareActivityReturnType", toCameraAct);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
    
    Dialog mDeleteAlterDialog;
    /**
     * 删除图片
     */
    private void deleteImg() {
    	OnEvent.onEventWithoutArgs(getApplicationContext(), "browseImage_delete_click");
        // Only the confirm dialog is built here; deletion runs in its confirm listener.
        mDeleteAlterDialog = DialogUtil.createConfirmDialog(BrowseImgActivity.this,
    	    	    getResources().getString(R.string.gallery_dialog_delete_alter_main_text2),
    	    	    new View.OnClickListener() {
    	    		@Override
    	    		public void onClick(View v) {
    	    			// str1 takes the path of the item after the deleted one, and that path is
    	    			// also removed from the adapter. Example: with 5 items, index 3 equals
    	    			// size-2 and picks item 4, and index 1 picks item 2; at index 4 neither
    	    			// branch applies and str1 stays null.
    	    			String str1 = null,tempFilePath=null;
	    			if (mImgList != null&&mImgList.size() > 0) {
     	    		    if ( mCurrIndex >= 0 && mCurrIndex < mImgList.size()){
     	    			if(!TextUtils.isEmpty(mImgList.get(mCurrIndex)._data)){
     	    			    tempFilePath = mImgList.get(mCurrIndex)._data;
     	    			    
     	    			    if (mCurrIndex == mImgList.size()-2) {
     	    				if(mImgList.size()-1>=0) {
     	    				    str1 = mImgList.get(mImgList.size()-1)._data;
     	    			    }
     	    			    
     	    			} else if (mCurrIndex+1 < mImgList.size()) {
     	    			    str1 = mImgList.get(mCurrIndex+1)._data;
     	    			}
     	    			
     	    			// The list entry is removed before the clamp below, so the new size is
     	    			// what bounds the index.
     	    			mImgList.remove(mCurrIndex);
     	    			if(str1 != null) {
     	    			    adapter.remove(str1);
     	    			    adapter.notifyDataSetChanged();
     	    			}
     	    			adapter.remove(tempFilePath);
     	    			adapter.notifyDataSetChanged();
     	    			// Example: deleting index 4 of 5 leaves 4 items and the index becomes 3;
     	    			// deleting the only item gives -1.
     	    			mCurrIndex = Math.min(mCurrIndex, mImgList.size()-1);
     	    			pager_img.setCurrentItem(mCurrIndex);
     	    			// finish does not return here, so file deletion and the event below still
     	    			// run for the last item.
     	    			if (mImgList.size() == 0) {
     	    			    finish();
     	    			}
     	    			String[] paths = {tempFilePath};
     	    			// The same path goes to both deleteImage and deleteVideo, whatever the
     	    			// item's type.
     	    			Utils.deleteImage(BrowseImgActivity.this, paths);
						Utils.deleteVideo(BrowseImgActivity.this, paths);
     	    			DeleteImageEvent deleteImageEvent = new DeleteImageEvent();
     	    			deleteImageEvent.setBrowseActDeleteImg(true);
     	    			// Posted on the default EventBus with setBrowseActDeleteImg(true) set for
     	    			// subscribers elsewhere.
     	    			EventBus.getDefault().post(deleteImageEvent);
						checkEditorEnable(mCurrIndex);
						
						// This dismissal sits inside the checks above, so the dialog closes on
						// confirm only when a delete actually ran.
						if (mDeleteAlterDialog!=null) {
							mDeleteAlterDialog.dismiss();
						}
     	    		    }
	    		    }
	    		}
			    }
			},new View.OnClickListener() {
    	    		@Override
    	    		public void onClick(View v) {
				if (mDeleteAlterDialog!=null) {
					mDeleteAlterDialog.dismiss();
				}
			    }
			});
		// A failure in show is printed and the dialog simply does not appear.
		try {
			mDeleteAlterDialog.show();		
		} catch(Exception e) {
		    e.printStackTrace();
		}
    }
    
    /**
     * 点击套用
     */
    private void clickEditor() {
		OnEvent.onEventWithoutArgs(getApplicationContext(), "browseImage_edit_click");
		
		// Together these checks need a non-null list and an index in range.
		if (mCurrIndex >= 0){
			if (mImgList == null || mCurrIndex < mImgList.size()){
				if(null != mImgList){
					Uri.fromFile(new File(mImgList.get(mCurrIndex)._data));
					// Only the picking modes act: they post a PhotoEvent with Style.SINGLE for the
					// current item and close; other launches only log the stat event.
					if (isPhotoEvent || mIsFromMKCamera||mIsGoToSticker) {
						PhotoEvent mPhotoEvent = new PhotoEvent(Style.SINGLE, mImgList.get(mCurrIndex));
						EventBus.getDefault().post(mPhotoEvent);
						finish();
					}
				}
			}
		}
		
    }
    
    /**
     * 点击分享
     */
    private void clickShare() {
    	
		File file = null;

		if (mCurrIndex >= 0) {
			if (mImgList == null || mCurrIndex < mImgList.size()) {
				if (null != mImgList) {
					file = new File(mImgList.get(mCurrIndex)._data);
					// A missing file shows a toast and stops, so the share stat is logged only for
					// files that exist.
					if (!file.exists()) {
						Toast.makeText(this, getResources().getString(R.string.gallery_edt_tst_load_failed), Toast.LENGTH_SHORT).show();
						return;
					}
					OnEvent.onEventWithoutArgs(getApplicationContext(), "browseImage_share_click");
					Uri.fromFile(file);
				}
			}
		}
    
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is null until initAdapter has run, so lifecycle calls are forwarded only
		// after the pager is built.
		if(adapter != null){
			adapter.onResume();
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(adapter != null){
			adapter.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(adapter != null){
			adapter.onDestroy();
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		// dragging (1) ended in idle (0) at either end of the list
		if ((this.preState == 1) && (arg0 == 0))
			if (this.scrolledPosition == 0) {
				Toast.makeText(this, getResources().getString(R.string.gallery_browse_img_last), Toast.LENGTH_SHORT).show();
		        } else if (this.scrolledPosition == mImgList.size() - 1) {
				Toast.makeText(this, getResources().getString(R.string.gallery_browse_img_last), Toast.LENGTH_SHORT).show();
			}
		preState = arg0;
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		scrolledPosition = arg0;
		mTvTopImgPosition.setText((mCurrIndex+1)+"/"+mImgList.size());
	}

	@Override
	public void onPageSelected(int arg0) {
		mCurrIndex = arg0;
		
		checkEditorEnable(mCurrIndex);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode){
			case 10: {
			if (grantResults.length > 0&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				initControls();
			}else{
				if (ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
					showAskDialog(FLAG_REQ_PERMISSION_STORE);
				}else{
					showAskDialog(FLAG_REQ_SETTING_STORE);
				}
			}
			break;
			}
			default:
				break;
			}
	}
	/**
	 * The dialog is created with no texts, and its views are then filled by id. PERMISSION flags
	 * hide cancel, leaving only confirm; SETTING flags relabel confirm. Cancel closes the dialog
	 * and this activity, and the dialog cannot be dismissed any other way.
	 */
	private void showAskDialog(final int flag) {
		Dialog dialog = DialogUtil.createConfirmDialog(this,  null, null, null);
		dialog.setCancelable(false);
		TextView tvContent = (TextView) dialog.findViewById(R.id.alter_dialog_main_text);
		TextView tvConfirm = (TextView) dialog.findViewById(R.id.alter_dialog_confirm);
		TextView tvCancel = (TextView) dialog.findViewById(R.id.alter_dialog_cancel);
		dialog.setCancelable(false);
		if (flag == FLAG_REQ_PERMISSION_STORE){
			tvContent.setText(getString(R.string.request_storage_show_tips));
			tvCancel.setVisibility(View.GONE);
		}else if (flag == FLAG_REQ_PERMISSION_CAMERA){
			tvContent.setText(R.string.request_camera_show_tips);
			tvCancel.setVisibility(View.GONE);
		}else if (flag == FLAG_REQ_SETTING_CAMERA){
			tvContent.setText(R.string.request_setting_camera_permission);
			tvConfirm.setText(getString(R.string.request_permission_setting));
		}else if (flag == FLAG_REQ_SETTING_STORE){
			tvContent.setText(R.string.request_setting_storage_permission);
			tvConfirm.setText(getString(R.string.request_permission_setting));
		}
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flag == FLAG_REQ_PERMISSION_CAMERA){
					PermissionUtil.checkCameraPermission(BrowseImgActivity.this);
				}else if (flag == FLAG_REQ_PERMISSION_STORE){
					PermissionUtil.checkStoragePermission(BrowseImgActivity.this);
				}else if (flag == FLAG_REQ_SETTING_STORE || flag == FLAG_REQ_SETTING_CAMERA){
					getAppDetailSettingIntent(BrowseImgActivity.this);
				}
				dialog.dismiss();
			}
		});
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		try {
			dialog.show();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private  void getAppDetailSettingIntent(Context context){
		// FLAG_ACTIVITY_NEW_TASK lets the settings screen start from any Context passed in.
		Intent localIntent = new Intent();
		localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// API 9 and up use the application-details action with a package URI; older versions open
		// the InstalledAppDetails class with the package name as an extra.
		if(Build.VERSION.SDK_INT >= 9){
			localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			localIntent.setData(Uri.fromParts("package", getPackageName(), null));
		} else if(Build.VERSION.SDK_INT <= 8){
			localIntent.setAction(Intent.ACTION_VIEW);
			localIntent.setClassName("com.android.settings","com.android.settings.InstalledAppDetails");
			localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
		}
		startActivity(localIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK with a non-null intent is handled here; every other result code goes to
		// super.
		if (resultCode == Activity.RESULT_OK) {
		    if (data == null) {
			return;
		    }
		    int typeInt = data.getIntExtra("shareActivityReturnType", 0);
		    // 从分享页面返回后跳转到其他页面的处理
		    switch (typeInt) {
			case 1:
			    Intent intent1 = new Intent();
				int toCameraAct1 = 1;
				intent1.putExtra("shareActivityReturnType", toCameraAct1);
			    setResult(Activity.RESULT_OK, intent1);
			    finish();
			    break;
			case 4:
			    Intent intent2 = new Intent();
				int toCameraAct2 = 4;
				intent2.putExtra("shareActivityReturnType", toCameraAct2);
			    setResult(Activity.RESULT_OK, intent2);
			    finish();
			    break;
			case 5:
			    Intent intent5 = new Intent();
				int toCameraAct5 = 5;
				intent5.putExtra("shareActivityReturnType", toCameraAct5);
			    setResult(Activity.RESULT_OK, intent5);
			    finish();
			    break;
			default:
			    break;
		    }
		    
		    switch (requestCode) {
		    case 0:
			// A "toback" naming any activity other than this one is passed on up, and this
			// activity closes.
			if (data != null && data.hasExtra("toback") && !BrowseImgActivity.class.getCanonicalName().equals(data.getStringExtra("toback"))) {
			    Intent intent = new Intent();
			    intent.putExtra("toback", data.getStringExtra("toback"));
			    setResult(Activity.RESULT_OK, intent);
			    finish();
			}
			break;
		    case 101:
			if (data != null && data.hasExtra("toback") && !BrowseImgActivity.class.getCanonicalName().equals(data.getStringExtra("toback"))) {
			    Intent intent = new Intent();
			    intent.putExtra("toback", data.getStringExtra("toback"));
			    setResult(Activity.RESULT_OK, intent);
			    finish();
			}
			// For request 101, type 5 is passed on; otherwise the returned data URI and
			// "shareImagePath" extra are copied into this activity's result.
			if (typeInt == 5) {
			    Intent intent5 = new Intent();
				int toCameraAct3 = 5;
				intent5.putExtra("shareActivityReturnType", toCameraAct3);
			    setResult(Activity.RESULT_OK, intent5);
			    finish();
			    break;
			}
			Uri uri = data.getData();
			String shareImagePath = data.getStringExtra("shareImagePath");
			Intent intent = new Intent();
			intent.putExtra("shareImagePath", shareImagePath);
			intent.setData(uri);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		    case 4097:
			if (data != null && data.hasExtra("toback") && !BrowseImgActivity.class.getCanonicalName().equals(data.getStringExtra("toback"))) {
			    Intent intent2 = new Intent();
			    intent2.putExtra("toback", data.getStringExtra("toback"));
			    setResult(Activity.RESULT_OK, intent2);
			    finish();
			}
			// For request 4097, type 2 is passed on to the caller; any other type falls through to
			// default and does nothing more.
			if (typeInt == 2) {
			    Intent intent3 = new Intent();
				int toCameraActivity = 2;
				intent3.putExtra("shareActivityReturnType", toCameraActivity);
			    setResult(Activity.RESULT_OK, intent3);
			    finish();
			    break;
			}
		    default:
		    break;
		    }
		    return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
