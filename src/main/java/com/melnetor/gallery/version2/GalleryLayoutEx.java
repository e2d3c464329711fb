/*
 * A FrameLayout that stacks a 4-column photo grid under a folder panel, which is a folder list two
 * thirds of the screen high over a clickable filler. updateData builds a LayoutAdapterEx for the
 * grid on its first call with a bucket and refreshes it after that, then slides an open folder
 * panel away. updateFolders does the same for the folder adapter and then slides the panel in.
 * getType reports which of the two is showing from the panel's visibility alone. An optional
 * Property maps action names to resources or callbacks; the delete listener either runs such a
 * callback to start an activity or asks for confirmation before telling the adapter to delete.
 */
package com.melnetor.gallery.version2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.base.ui.dialog.DialogHelper;

import com.melnetor.gallery.GalleryUtil;
import com.melnetor.gallery.OnResultListener;
import com.melnetor.gallery.Property;
import com.melnetor.gallery.Style;
import com.melnetor.gallery.adapter.PhotoFolderAdapter;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.stat.OnEvent;
import com.melnetor.gallery.widget.SingleDecoration;
import com.cydelor.common.utils.ThreadUtils;
import com.cydelor.gallery.R;

import java.util.List;
import java.util.Random;

public class GalleryLayoutEx extends FrameLayout{
    public final static String TAG = GalleryLayoutEx.class.getName();

    /**
     * Values returned by getType and accepted by notifyDataSetChanged; TYPE_PHOTO_FOLDER means the
     * folder panel is visible.
     */
    public final static int TYPE_PHOTO          =1;
    public final static int TYPE_PHOTO_FOLDER   =2;

    /**
     * Ids accepted by getView: ROOT_FOLDER yields the folder panel and FOLDER_COVER the filler
     * image below its list.
     */
    public final static int ROOT_FOLDER =3;
    public final static int FOLDER_COVER = 4;

    /**
     * Static, so it is shared by every instance and set again by each initControls: screen width /
     * mPhotoColumn, e.g. 1080 / 4 = 270 px; updateFolders hands 270 * 3 / 4 = 202 to the folder
     * adapter.
     */
    public static int mPhotoItemWidth;
    /**
     * Used only for the width division above; the grid's span count is written separately as 4 in
     * initControls.
     */
    public static int mPhotoColumn = 4;

    private LinearLayout rootFolderLayout;
    private ImageView folderBottem;
    protected Context mContext = null;
    protected RecyclerView mRecyclerViewPhotoFolder = null;
    protected RecyclerView mRecyclerViewPhoto = null;

    /**
     * Null until updateData is first called with a non-null bucket, and every use checks for that.
     */
    private LayoutAdapterEx mPhotoAdapter = null;
    private PhotoFolderAdapter mPhotoFolderAdapter = null;
    protected Animation mAnimIn = null;
    protected Animation mAnimOut = null;
    private Property mProperty = null;

    /**
     * Request code last passed to startActivityForResult; -1 before the first jump.
     */
    int mCurrentRequestCode = -1;
    /**
     * Kept in a field so the dialog's own button listeners can dismiss it.
     */
    private Dialog mDeleteAlterDialog = null;


    /**
     * Both constructors set mContext before initControls, which needs it to build the child views.
     */
    public GalleryLayoutEx(@NonNull Context context) {
        super(context);
        mContext = context;
        initControls();
    }

    public GalleryLayoutEx(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public GalleryLayoutEx(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initControls();
    }

    /**
     * The property reaches LayoutAdapterEx only when the adapter is created, so it must be set
     * before the first updateData; the bind methods read it at call time.
     */
    public void setProperty(Property property){
        mProperty = property;
    }

    protected void initControls(){
        mPhotoItemWidth = getResources().getDisplayMetrics().widthPixels / mPhotoColumn;
        mRecyclerViewPhoto = new RecyclerView(mContext);
        mRecyclerViewPhoto.setLayoutManager(new GridLayoutManager(mContext,4,RecyclerView.VERTICAL,false));
        mRecyclerViewPhoto.setLongClickable(true);
        mRecyclerViewPhoto.addItemDecoration(new SingleDecoration(ThreadUtils.dp2px(getContext(), 2.0f)));
        mRecyclerViewPhoto.setBackgroundColor(0xFFFFFFFF);

        mRecyclerViewPhotoFolder = new RecyclerView(mContext);
        mRecyclerViewPhotoFolder.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerViewPhotoFolder.setBackgroundColor(0xFFFFFFFF);

        LayoutParams def_layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mRecyclerViewPhoto, def_layoutParams);

        // Added after the grid, so the folder panel draws above it, and it starts hidden.
        addFolderView();
        mRecyclerViewPhoto.setVisibility(View.VISIBLE);
        rootFolderLayout.setVisibility(View.GONE);


        // create animation
        mAnimIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0f);
        // mAnimIn moves the panel from one own height above into place; mAnimOut moves it up by
        // its own height.
        mAnimOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1.0f);
        mAnimIn.setDuration(200);
        mAnimOut.setDuration(200);
        // The panel becomes GONE only when the slide-out ends, so during those 200 ms it stays
        // VISIBLE and getType still reports TYPE_PHOTO_FOLDER.
        mAnimOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                if(mRecyclerViewPhotoFolder == null || rootFolderLayout == null)
                    return;

                rootFolderLayout.setVisibility(View.GONE);
            }
        });
    }

    private void addFolderView(){
        int screenHeight = ThreadUtils.getScreenHeight(mContext);
        // Integer division before the cast, e.g. 1920 * 2 / 3 = 1280 px for the folder list.
        final int rootLayoutHeight = (int) (screenHeight * 2 / 3);
        rootFolderLayout = new LinearLayout(mContext);
        rootFolderLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,rootLayoutHeight);
        rootFolderLayout.addView(mRecyclerViewPhotoFolder , lp );


        // Fills the height left under the list; because it is clickable it takes taps that would
        // otherwise reach the grid beneath, and callers can get it through getView(FOLDER_COVER).
        folderBottem = new ImageView(mContext);
        folderBottem.setClickable(true);
        folderBottem.setBackgroundColor(getResources().getColor(R.color.gallery_root_folder));
        rootFolderLayout.addView(folderBottem , new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ));

        addView(rootFolderLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ));
    }

    private void initSuspendDateBar(Context context){
    }

    /**
     * Returns true when the adapter's changeMode(Style.SINGLE) returns true, so the host can skip
     * its own back handling; with no adapter it returns false.
     */
    public boolean onBackPressed(){

        if(null != mPhotoAdapter){
            if(mPhotoAdapter.changeMode(Style.SINGLE)){
                return true;
            }
        }

        return false;
    }

    /**
     * Hiding the whole layout hides an open folder panel at once, without animation, so it is
     * closed when the layout is shown again.
     */
    @Override
    public void setVisibility(int visibility){
        super.setVisibility(visibility);

        if(visibility != View.VISIBLE && rootFolderLayout != null){
            if(rootFolderLayout.getVisibility() != View.GONE){
                rootFolderLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only the photo adapter is told to tear down; the folder adapter and views are left as they
     * are.
     */
    public void onDetach(){
        if(null != mPhotoAdapter)
            mPhotoAdapter.onDestroy();
    }

    /**
     * photoStyle and activity are used only when the adapter is created; later calls pass only
     * bucket.innerItem and bucket. A null bucket skips the adapter but still closes an open folder
     * panel.
     */
    public void updateData(Style photoStyle, GalleryUtil.BucketInfo bucket, Activity activity) {
        if (bucket != null ) {
            if (null == mPhotoAdapter) {
                mPhotoAdapter = new LayoutAdapterEx(photoStyle, activity, bucket, mRecyclerViewPhoto, mProperty);
                initSuspendDateBar(activity.getApplicationContext());


                mRecyclerViewPhoto.setAdapter(mPhotoAdapter);
            }else {
                mPhotoAdapter.UpdateDataImageList(bucket.innerItem,bucket);
            }
        }
        if(rootFolderLayout.getVisibility() != View.GONE){
            rootFolderLayout.startAnimation(mAnimOut);
        }
    }

    /**
     * Only TYPE_PHOTO triggers a refresh; TYPE_PHOTO_FOLDER and unknown values do nothing.
     */
    public void notifyDataSetChanged(int type){
        switch (type){
            case TYPE_PHOTO:
                if(mPhotoAdapter != null)
                    mPhotoAdapter.notifyDataSetChanged();
                break;
            case TYPE_PHOTO_FOLDER:
                break;
        }
    }

    /**
     * A null list leaves the current folder adapter alone but still opens the panel; bringToFront
     * keeps the panel above the grid before it slides in.
     */
    public void updateFolders(List<GalleryUtil.BucketInfo> folders){
        if(folders != null){
            if(mPhotoFolderAdapter == null){
                mPhotoFolderAdapter = new PhotoFolderAdapter(mContext, folders, mPhotoItemWidth * 3 / 4);
                mRecyclerViewPhotoFolder.setAdapter(mPhotoFolderAdapter);
            }else{
                mPhotoFolderAdapter.updateData(folders);
            }
        }
        if(rootFolderLayout.getVisibility() != View.VISIBLE){
            rootFolderLayout.bringToFront();
            rootFolderLayout.setVisibility(View.VISIBLE);
            rootFolderLayout.startAnimation(mAnimIn);
        }
    }

    /**
     * Null until updateData has been called with a bucket.
     */
    public GalleryUtil.BucketInfo getBucketInfo(){
        return mPhotoAdapter == null ? null:mPhotoAdapter.getBucketInfo();
    }

    public int getType(){
        return rootFolderLayout.getVisibility() == View.VISIBLE ? TYPE_PHOTO_FOLDER : TYPE_PHOTO;
    }

    /**
     * Any id other than ROOT_FOLDER or FOLDER_COVER gives null.
     */
    public View  getView(int id){
        switch (id){
            case ROOT_FOLDER:
                return rootFolderLayout;
            case FOLDER_COVER:
                return folderBottem;
        }
        return null;
    }

  /**
     * 根据属性值，动态设置控件的图标、文字或背景
     * @param view
     * @param propertyName 属性
     * @return 成功true，失败false
     */
    private boolean bindPropertyResId(View view,String propertyName){

        // Returns false when there is no Property, no entry for the name, a resId of 0 or a null
        // view; otherwise it applies the resource by view kind: image for ImageView, text for
        // TextView, background for anything else.
        if(mProperty == null)
            return false;

        // 判断当前是否有定义属性
        if(mProperty.mapActions.get(propertyName) != null){
            // 获取当前属性值
            int resId = mProperty.mapActions.get(propertyName).resId;
            if(resId != 0 && view != null){
                if(view instanceof ImageView){
                    ((ImageView) view).setImageResource(resId);
                }else if(view instanceof TextView){
                    ((TextView) view).setText(resId);
                }
                else{
                    view.setBackgroundResource(resId);
                }

                return true;
            }
        }

        return false;
    }

    /**
     * 通过相册跳转到其他Activity，统一调用startActivityForResult方法跳转
     * @param intent 跳转使用的intent
     * @return 成功返回true
     */
    protected boolean jumpToOtherActivityThroughGallery(Intent intent){
        // Also false when the context is not an Activity, since only an Activity can start another
        // for a result.
        if(intent == null)
            return false;

        if(mContext != null && mContext instanceof Activity){
            Activity activity = (Activity)mContext;
            // 随机生成请求码，直到其为258
            while(mCurrentRequestCode != 258){
                mCurrentRequestCode = (new Random()).nextInt((int)Math.pow(2,15));
            }
            activity.startActivityForResult(intent, mCurrentRequestCode);
            return true;
        }

        return false;
    }

    /**
     * 执行属性绑定的回调，并用回调返回的intent跳转
     * @param propertyName 属性
     * @param pi 传给回调的图片信息
     * @return 成功返回true
     */
    private boolean bindPropertyRunnable(String propertyName, PhotoInfo pi){
        // True only when the entry has a callback and jumpToOtherActivityThroughGallery succeeds,
        // so a null intent from the callback or a non-Activity context counts as not handled.
        if(mProperty == null)
            return  false;

        if(mProperty.mapActions.get(propertyName) != null){
            OnResultListener<PhotoInfo> run = mProperty.mapActions.get(propertyName).runnable;
            if(run != null){
                return jumpToOtherActivityThroughGallery(run.onResultAttached(pi));
            }
        }

        return false;
    }


    /**
     * If a "gallerydeletebtn" callback launched an activity, the click ends there; otherwise an
     * event is logged and a confirmation dialog decides whether the adapter deletes.
     */
    protected View.OnClickListener mPhotoDelListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(bindPropertyRunnable("gallerydeletebtn",null)){
                return;
            }

            OnEvent.onEventWithoutArgs(mContext, "edit_selectpage_delete_click");

            // A new dialog is built on each click and replaces the field; confirm calls
            // clickDeleteBtn and then dismisses, cancel only dismisses.
            mDeleteAlterDialog = DialogHelper.createConfirmDialog(mContext, mContext.getResources().getString(R.string.gallery_dialog_delete_alter_main_text2), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mPhotoAdapter != null){
                        mPhotoAdapter.clickDeleteBtn();
                    }

                    if(mDeleteAlterDialog != null){
                        mDeleteAlterDialog.dismiss();
                    }
                }
            }, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mDeleteAlterDialog != null){
                        mDeleteAlterDialog.dismiss();
                    }
                }
            });
            // Any exception from show is printed and swallowed, so the click cannot crash the
            // view.
            try {
                mDeleteAlterDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * True until updateData has been called with a non-null bucket.
     */
    public boolean ismPhotoAdapterNull(){
        return mPhotoAdapter == null;
    }
}
