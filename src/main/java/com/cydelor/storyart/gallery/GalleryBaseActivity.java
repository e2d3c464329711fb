/*
 * An abstract gallery screen built on the library's GalleryActivity lays out a photo grid, a
 * slide-up folder list and two floating buttons, then hands the chosen media to subclasses through
 * onPhotoPicked and onVideoPicked. initViewBinder supplies the layout ids and gallery type.
 * initControls then replaces the library's gallery area with the inner GalleryFolderLayout and
 * moves the title bar and the Google Photos button into it. Picks arrive by four routes: the
 * library's photo and browse events, a Google Photos pick result (request 567), and a
 * GallerySingleActivity result (request 563) read from that class's static fields. Google Photos
 * results without a file path are copied into app storage on a background thread while a loading
 * overlay shows, and the result is passed back on the UI thread.
 */
package com.cydelor.storyart.gallery;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnetor.gallery.Property;
import com.melnetor.gallery.data.VideoInfo;
import com.melnetor.gallery.messageevent.BrowseEvent;
import com.melnetor.gallery.messageevent.PhotoEvent;
import com.melnetor.gallery.version2.AbstractTypeItem;
import com.melnetor.gallery.version2.GalleryActivity;
import com.melnetor.gallery.version2.GalleryLayoutEx;
import com.melnetor.gallery.widget.SingleDecoration;
import com.cydelor.bzmedia.BZMedia;
import com.cydelor.common.ui.util.ActivityUtil;
import com.cydelor.common.utils.CommonFileUtil;
import com.cydelor.common.utils.HashUtil;
import com.cydelor.common.utils.ThreadUtils;
import com.cydelor.storyart.R;
import com.cydelor.storyart.activity.GallerySingleActivity;
import com.cydelor.storyart.config.AppConfig;
import com.cydelor.storyart.common.stat.EventTracker;
import com.cydelor.storyart.core.MvCameraItem;
import com.cydelor.storyart.m.ShareUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

/**
 * Subclasses implement onPhotoPicked and may override onVideoPicked, getMimeType, getGalleryType,
 * createTypeItem and onBottomLayoutCreated. initControls, onPhotoEvent and onBrowseEvent are
 * final, so those routes always end in the same two hooks.
 */
public abstract class GalleryBaseActivity extends GalleryActivity {

    protected RelativeLayout rootLayout;

    protected RelativeLayout loadingLayout;

    /**
     * Gallery type that getGalleryType passes on to Property.type; 17 is kept when the launching
     * intent carries no extra_key_gallery_property.
     */
    protected int galleryProperty = 17;

    /**
     * Bottom bar that subclasses fill in onBottomLayoutCreated; its first measured height becomes
     * extra bottom margin for the grid and the two buttons.
     */
    protected FrameLayout bottomLayout;

    protected LinearLayout titleLayout;

    protected TextView tvGallery;

    /**
     * Waits for the first layout pass that gives the bottom bar a positive height, then detaches
     * itself, so setBottomMargins, which adds to the button margins cumulatively, runs only once.
     * Zero-height passes, such as while the bar is still empty, are ignored and the listener stays
     * attached.
     */
    private View.OnLayoutChangeListener bottomLayoutChangeListener
            = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int height = bottom - top;
            if (height > 0) {
                bottomLayout.removeOnLayoutChangeListener(this);
                ((GalleryFolderLayout) mGalleryLayout).setBottomMargins(height);
            }
        }
    };

    /**
     * Replacement gallery area: a 4-column photo grid below a 44dp top strip, the title (folder)
     * button centered at the bottom, the Google Photos button at bottom right, and above all of
     * them a dimming shade plus the folder list that slides up from below.
     */
    class GalleryFolderLayout extends GalleryLayoutEx {

        public LinearLayout folderLayout;

        protected LinearLayout pickButtonLayout;
        protected View fabLayout;

        /**
         * Semi-transparent cover behind the folder list; tapping it closes the list the same way
         * as tapping the title.
         */
        protected View shadeView;

        /**
         * The whole view tree is built here, so pickLayout and pickButton must already be detached
         * from any parent when this runs.
         */
        public GalleryFolderLayout(Context context, LinearLayout pickLayout, View pickButton) {
            super(context);

            setUpLayout(pickLayout, pickButton);
        }

        /**
         * Adds the shade and the folder list after the grid and buttons, so they draw above them.
         * The list's top margin is a third of the screen height, for example 640 px on a 1920 px
         * screen, which leaves the upper third covered only by the shade.
         */
        private void initFolderView(LinearLayout pickLayout) {
            final int topMargin = ThreadUtils.getScreenHeight(mContext) / 3;

            folderLayout = new LinearLayout(mContext);
            // The base layout keeps its folder container in a private field.
            try {
                // If the field can't be found or set, only a stack trace is printed and
                // construction goes on.
                Field field = GalleryLayoutEx.class.getDeclaredField("rootFolderLayout");
                field.setAccessible(true);
                field.set(this, folderLayout);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            folderLayout.setOrientation(LinearLayout.VERTICAL);

            shadeView = new View(mContext);
            shadeView.setClickable(true);
            shadeView.setBackgroundColor(Color.parseColor("#b3000000"));
            shadeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routes the tap to the title layout's click listener, which calls
                    // onFolderClick, so closing through the shade behaves like tapping the title.
                    pickLayout.performClick();
                }
            });
            shadeView.setVisibility(GONE);
            // -1 is MATCH_PARENT, so the shade covers the whole gallery area.
            addView(shadeView, new FrameLayout.LayoutParams(-1, -1));

            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(-1, -1);
            folderLayout.addView(mRecyclerViewPhotoFolder, params);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                folderLayout.setElevation(getContext().getResources().getDimension(R.dimen.dp_2));
            }
            params = new FrameLayout.LayoutParams(-1, -1);
            params.topMargin = topMargin;
            addView(folderLayout, params);
        }

        /**
         * Order matters: the grid and both buttons are added before initFolderView, so the folder
         * overlay stacks on top of them.
         */
        private void setUpLayout(LinearLayout pickLayout, View pickButton) {
            pickButtonLayout = pickLayout;
            fabLayout = pickButton;

            int thumbnailSize = (int) getResources().getDimension(R.dimen.dp_72);
            // Item width is 4/3 of the 72dp thumbnail dimension, which is 96dp; at 3 px per dp,
            // 216 px becomes 288 px.
            mPhotoItemWidth = thumbnailSize * 4 / 3;
            mRecyclerViewPhoto = new RecyclerView(mContext);
            RecyclerView.LayoutManager lmm = new GridLayoutManager(mContext, 4, LinearLayoutManager.VERTICAL, false);
            mRecyclerViewPhoto.setLayoutManager(lmm);
            mRecyclerViewPhoto.setLongClickable(true);
            mRecyclerViewPhoto.addItemDecoration(new SingleDecoration(ThreadUtils.dp2px(getContext(), 2)));
            mRecyclerViewPhoto.setBackgroundColor(Color.WHITE);

            mRecyclerViewPhotoFolder = new RecyclerView(mContext);
            lmm = new LinearLayoutManager(mContext);
            mRecyclerViewPhotoFolder.setLayoutManager(lmm);
            mRecyclerViewPhotoFolder.setBackgroundColor(Color.WHITE);
            final int topSpacing = (int) getResources().getDimension(R.dimen.dp_8);
            // Only the row at adapter position 0 gets the 8dp top offset, so the list opens with a
            // gap under its top edge and the other rows sit flush.
            mRecyclerViewPhotoFolder.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    if (parent.getChildAdapterPosition(view) == 0) {
                        outRect.top = topSpacing;
                    }
                }
            });
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
            // The grid starts one pixel below the 44dp top strip.
            params.topMargin = (int) getResources().getDimension(R.dimen.dp_44) + 1;
            addView(mRecyclerViewPhoto, params);

            Resources res = getContext().getResources();
            params = new FrameLayout.LayoutParams(
                    (int) res.getDimension(R.dimen.dp_116),
                    (int) res.getDimension(R.dimen.dp_56));
            // The title button is 116dp wide by 56dp high, centered 12dp above the bottom; 116dp
            // is also the minimum width used when it is resized to fit the folder name.
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            params.bottomMargin = (int) res.getDimension(R.dimen.dp_12);
            addView(pickLayout, params);

            params = new FrameLayout.LayoutParams(
                    (int) res.getDimension(R.dimen.dp_56),
                    (int) res.getDimension(R.dimen.dp_56));
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            params.bottomMargin = (int) res.getDimension(R.dimen.dp_12);
            params.rightMargin = (int) res.getDimension(R.dimen.dp_10);
            addView(pickButton, params);

            initFolderView(pickLayout);

            mRecyclerViewPhoto.setVisibility(VISIBLE);
            folderLayout.setVisibility(GONE);

            // The button shows only when Google Photos is installed, because pickFromGooglePhotos
            // targets that package alone.
            pickButton.setVisibility(ShareUtils.isAppInstalled(getApplicationContext(),
                    "com.google.android.apps.photos") ? VISIBLE : GONE);

            // Slide-in moves the list from one full own height below its place up to its place
            // over 300 ms; slide-out is the reverse.
            mAnimIn = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 1,
                    TranslateAnimation.RELATIVE_TO_SELF, 0);

            mAnimOut = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 1);

            mAnimIn.setDuration(300);
            mAnimOut.setDuration(300);

            // The shade fades in over 250 ms when the slide-in starts. It fades out over 300 ms,
            // matching the slide-out, and is then set GONE so it stops catching taps.
            final AlphaAnimation aniIn = new AlphaAnimation(0, 1);
            aniIn.setDuration(250);
            final AlphaAnimation aniOut = new AlphaAnimation(1, 0);
            aniOut.setDuration(300);
            aniOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (shadeView != null) {
                        shadeView.setVisibility(GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // Whenever mAnimIn is started, the shade is made visible and begins its fade-in at the
            // same moment.
            mAnimIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (shadeView != null) {
                        shadeView.setVisibility(VISIBLE);
                        shadeView.startAnimation(aniIn);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            mAnimOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (shadeView != null) {
                        shadeView.startAnimation(aniOut);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The folder list is hidden only after the slide-out ends, so it stays visible
                    // while it moves away.
                    if (mRecyclerViewPhotoFolder != null && folderLayout != null) {
                        folderLayout.setVisibility(GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        @Override
        protected void initControls() {
            // Raises the whole gallery layout by 2dp on API 21 and above, the first level where
            // setElevation exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setElevation(getContext().getResources().getDimension(R.dimen.dp_2));
            }
        }

        /**
         * The grid's bottom margin is replaced by the value, but the value is added to the two
         * buttons' margins, so their 12dp gap stays above the bottom bar. For example, a 150 px
         * bar moves a 36 px margin to 186 px. A second call would raise the buttons again, which
         * is why the listener detaches after one call.
         */
        public void setBottomMargins(int bottomMargins) {
            ViewGroup.LayoutParams layoutParams = mRecyclerViewPhoto.getLayoutParams();
            ((FrameLayout.LayoutParams) layoutParams).bottomMargin = bottomMargins;
            mRecyclerViewPhoto.setLayoutParams(layoutParams);

            layoutParams = pickButtonLayout.getLayoutParams();
            ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin += bottomMargins;
            pickButtonLayout.setLayoutParams(layoutParams);

            layoutParams = fabLayout.getLayoutParams();
            ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin += bottomMargins;
            fabLayout.setLayoutParams(layoutParams);
        }

    }

    /**
     * Receives the path of each picked photo, and by default of each video too; the background
     * Google Photos path also calls it on the UI thread.
     */
    abstract protected void onPhotoPicked(String photoPath);

    /**
     * The default treats a video as a photo by its file path; override it to use the duration,
     * size or dimensions.
     */
    protected void onVideoPicked(VideoInfo videoInfo) {
        onPhotoPicked(videoInfo._data);
    }

    /**
     * The single type item put into Property.iTypeItemList by initViewBinder; here it is the
     * MvCameraItem whose camera opens after permission request 1 is granted.
     */
    protected AbstractTypeItem createTypeItem() {
        return new MvCameraItem(this);
    }

    @Override
    protected final void initControls(final LayoutInflater inflater) {
        super.initControls(inflater);
        loadingLayout = (RelativeLayout) findViewById(R.id.load_iv_rl);
        loadingLayout.setClickable(false);

        if (mFragmentManager == null) {
            mFragmentManager = getSupportFragmentManager();
        }

        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);

        titleLayout = (LinearLayout) findViewById(R.id.ll_titlelayout);
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFolderClick();
            }
        });
        // titleLayout and pickButton are detached from rootLayout because a view can have only one
        // parent; GalleryFolderLayout re-adds them, and addView would throw if they were still
        // attached.
        rootLayout.removeView(titleLayout);

        View pickButton = findViewById(R.id.iv_google_gallery);
        rootLayout.removeView(pickButton);
        pickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pick is launched only while ActivityUtil reports the activity as valid, but
                // the click is tracked either way.
                if (ActivityUtil.isValid(GalleryBaseActivity.this)) {
                    pickFromGooglePhotos();
                }

                EventTracker.onEvent(getApplicationContext(), "gallery_googleG_click");

            }
        });

        // The library's gallery container is emptied and filled with GalleryFolderLayout; if no
        // view has that id, the replacement doesn't happen.
        View view = findViewById(mViewBinder.galleryParentLayoutId);
        if (view != null) {
            ViewGroup parent = (ViewGroup) view;
            parent.removeAllViews();
            mGalleryLayout = new GalleryFolderLayout(this, titleLayout, pickButton);
            mGalleryLayout.setProperty(mProperty);
            parent.addView(mGalleryLayout, new FrameLayout.LayoutParams(-1, -1));
            onCoverClick();
        }

        bottomLayout = (FrameLayout) findViewById(R.id.layout_bottom);

        // The listener is attached before onBottomLayoutCreated, so the layout pass caused by
        // whatever the subclass adds to the bar is seen.
        bottomLayout.addOnLayoutChangeListener(bottomLayoutChangeListener);

        onBottomLayoutCreated(bottomLayout);

        tvGallery = (TextView) findViewById(R.id.tv_gallery);

        // The title button is widened to fit the folder name. Its width is the text width plus
        // 14dp extra plus 12dp padding at each end, at least 116dp, and then 10 px more. At one
        // pixel per dp, a 120 px title gives max(120+14+24, 116)+10 = 168 px, and a 60 px title
        // gives 116+10 = 126 px.
        final float minWidth = getResources().getDimension(R.dimen.dp_116);
        final float extra = getResources().getDimension(R.dimen.dp_14);
        final float paddingEnds = getResources().getDimension(R.dimen.dp_12) * 2;
        final float extraWidth = extra + paddingEnds;
        mTvTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                float width = Math.max(Layout.getDesiredWidth(s.toString(), mTvTitle.getPaint())
                        + extraWidth, minWidth);
                ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
                params.width = (int) (width) + 10;
                titleLayout.setLayoutParams(params);
            }
        });
    }

    /**
     * Hook for subclasses to fill the bottom bar; it runs once, after the layout-change listener
     * is attached.
     */
    protected void onBottomLayoutCreated(FrameLayout bottomLayout) {
    }
    /**
     * Builds the Property, with its gallery type from getGalleryType and one type item from
     * createTypeItem, and the ViewBinder that maps the library's roles to ids in
     * activity_gallery_base_content_layout. R.id.top_title is bound both as the top title and as
     * the single-browse title.
     */
    @Override
    protected void initViewBinder(LayoutInflater inflater) {
        Property property = new Property();
        property.type = getGalleryType();
        property.iTypeItemList.add(createTypeItem());

        View contentView = LayoutInflater.from(this).inflate(
                R.layout.activity_gallery_base_content_layout, null);
        Property.ViewBinder binder = Property.ViewBinder.build()
                .addRoot(contentView)
                .addTopLayout(R.id.rl_top_layout_gallery, R.id.top_back, R.id.top_title,
                        R.id.top_other_bucket, R.id.box_ad)
                .addGalleryPhotoLayout(R.id.fm_gallerylayout)
                .addSingleBrowseLayout(R.id.viewpage_li,
                        R.id.fm_touchviewpager_parent, R.id.iv_extra, R.id.top_title,
                        R.id.ibtn_delete, R.id.ibtn_share, R.id.ibtn_editor);
        mProperty = property;
        mViewBinder = binder;
    }

    /**
     * Returns without effect until initControls has found the overlay; otherwise it shows the
     * overlay and plays the loading GIF through Glide with the application context.
     */
    protected void showLoading() {
        RelativeLayout layout = loadingLayout;
        if (layout == null) {
            return;
        }
        layout.setVisibility(View.VISIBLE);
        ImageView loading = (ImageView) loadingLayout.findViewById(R.id.editor_iv_loading);
        Glide.with(this.getApplicationContext())
                .setDefaultRequestOptions(new RequestOptions())
                .asGif()
                .load(R.drawable.gif_loading)
                .into(loading);
    }

    /**
     * Does nothing before the overlay is found, so the background result runnables can call it
     * unconditionally.
     */
    protected void hideLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is added before super.onCreate sets up the window content.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }

        // Read before super.onCreate, so getGalleryType already returns the intent's value during
        // the base class's creation.
        galleryProperty = getIntent().getIntExtra("extra_key_gallery_property", 17);

        super.onCreate(savedInstanceState);

        AppConfig.getInstance();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 1 opens the camera only when the first result is granted. Empty
            // results, which a cancelled request gives, do nothing, and every other code goes to
            // the base class.
            case 1: {
                //If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //Permission was granted.
                    MvCameraItem.openCamera(this);
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Asks only Google Photos to pick content of getMimeType; the result returns to
     * onActivityResult as request 567. If the app is missing, the exception is only printed and
     * nothing else happens.
     */
    protected void pickFromGooglePhotos() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(getMimeType());
        intent.setPackage("com.google.android.apps.photos");
        try {
            startActivityForResult(intent, 567);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The default accepts all types; subclasses narrow it to limit what Google Photos offers.
     */
    protected String getMimeType() {
        return "*/*";
    }

    /**
     * Override this to fix a type regardless of the intent extra.
     */
    protected int getGalleryType() {
        return galleryProperty;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results and unknown codes fall through to the base class. Request 567 returns
        // early without calling super, while 563 breaks and still reaches it.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 567: {
                    Uri uri = data.getData();
                    if (uri != null) {
                        // When the URI resolves to a file path, that path is used directly. A path
                        // ending in mp4, in any case, is looked up in MediaStore and dropped if no
                        // row matches; anything else is handed over as a photo.
                        String path = CommonFileUtil.getPathFromUri(this, uri);
                        if (!TextUtils.isEmpty(path)) {
                            if (path.toLowerCase().endsWith("mp4")) {
                                VideoInfo info = queryVideoInfo(path);
                                if (info != null) {
                                    onVideoPicked(info);
                                }
                            } else {
                                onPhotoPicked(path);
                            }
                        } else if (isGooglePhotosUri(uri)) {
                            showLoading();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The media type is taken from MIME text in the decoded URI.
                                    // Type 1 is video with .mp4 and type 2 is JPEG. Type 3 is PNG
                                    // and, because it is checked separately, it wins even when the
                                    // text also names a video or JPEG. Type 0 keeps .jpg but ends
                                    // by only hiding the overlay.
                                    String str = Uri.decode(uri.toString());
                                    if (!TextUtils.isEmpty(str)) {
                                        int type = 0;
                                        String ext = ".jpg";
                                        if (str.contains("video/mpeg") || str.contains("video/mp4")) {
                                            type = 1;
                                            ext = ".mp4";
                                        } else if (str.contains("image/jpeg")) {
                                            type = 2;
                                            ext = ".jpg";
                                        }
                                        if (str.contains("image/png")) {
                                            type = 3;
                                            ext = ".png";
                                        }

                                        // copyUriToFile may return a copy cached by an earlier
                                        // pick of the same URI, so that pick isn't copied again.
                                        final String path = copyUriToFile(ext, uri);
                                        if (!TextUtils.isEmpty(path)) {
                                            switch (type) {
                                                case 1: {
                                                    // Duration and dimensions come from BZMedia reading
                                                    // the copied file, because no MediaStore row is
                                                    // queried for it.
                                                    long mVideoDuration = BZMedia.getMediaDuration(path);
                                                    long mVideoWidth = BZMedia.getVideoWidth(path);
                                                    long mVideoHeight = BZMedia.getVideoHeight(path);
                                                    final VideoInfo info = new VideoInfo();
                                                    info._data = path;
                                                    info.setDuration(mVideoDuration);
                                                    info.setWidth((int) mVideoWidth);
                                                    info.setHeight((int) mVideoHeight);

                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            hideLoading();
                                                            onVideoPicked(info);
                                                        }
                                                    });
                                                    break;
                                                }
                                                case 2:
                                                case 3: {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            hideLoading();
                                                            onPhotoPicked(path);
                                                        }
                                                    });
                                                    break;
                                                }
                                                default: {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            hideLoading();
                                                        }
                                                    });
                                                }
                                            }
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    hideLoading();
                                                }
                                            });
                                        }
                                    }
                                }
                            }).start();
                        }
                    }
                    return;
                }

                case 563: {
                    // GallerySingleActivity leaves its result in static fields. Each field is
                    // cleared before the callback so a later result can't pick it up again. An
                    // image takes precedence if both are set, and the video's VideoInfo carries
                    // only its path.
                    if (GallerySingleActivity.pickedImageFile != null) {
                        // 图片文件
                        String path = GallerySingleActivity.pickedImageFile.getAbsolutePath();
                        GallerySingleActivity.pickedImageFile = null;
                        onPhotoPicked(path);
                    } else if (GallerySingleActivity.pickedVideoFile != null) {
                        // 视频文件
                        String path = GallerySingleActivity.pickedVideoFile.getAbsolutePath();
                        GallerySingleActivity.pickedVideoFile = null;
                        VideoInfo info = new VideoInfo();
                        info._data = path;
                        onVideoPicked(info);
                    }
                    break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean isGooglePhotosUri(Uri uri) {
        // Compares the URI authority exactly with the Google Photos content provider authority.
        return "com.google.android.apps.photos.contentprovider".equals(uri.getAuthority());
    }

    /**
     * Caches the content under the files directory, in a file named by a hash of the URI string
     * plus ext, so the same URI always maps to the same file. An existing file is returned without
     * reading the URI. Otherwise the content is copied in 512-byte chunks and the path is
     * returned; on an open, read or write failure the partial file is deleted and null is
     * returned.
     */
    private String copyUriToFile(String ext, Uri uri) {
        String cacheFile = getFilesDir().getAbsolutePath() +
                File.separator + HashUtil.hash(uri.toString()) + ext;
        if (!new File(cacheFile).exists()) {
            boolean result = false;
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                inputStream = getContentResolver().openInputStream(uri);
                byte[] buffer = new byte[512];
                int leng = -1;
                fileOutputStream = new FileOutputStream(cacheFile);

                // read returns -1 at the end of the stream, which ends the loop.
                while ((leng = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, leng);
                    fileOutputStream.flush();
                }
                result = true;
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            } finally {
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                }
            }

            if (result) {
                return cacheFile;
            }
            // Reached only when copying failed.
            new File(cacheFile).delete();
        } else {
            return cacheFile;
        }

        return null;
    }

    /**
     * Null cursors are skipped, and exceptions from close are only printed.
     */
    private void closeCursor(Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the MediaStore video row whose DATA column equals the path and returns null when
     * there is none. Columns are read through projection indexes, so the array's order must stay
     * in step with indexes 1, 3, 6, 10, 11, 12 and 13 below.
     */
    private VideoInfo queryVideoInfo(String path) {
        String[] projection = new String[]{
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.LATITUDE,
                MediaStore.Video.Media.LONGITUDE,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.RESOLUTION,
                MediaStore.Video.Media._ID
        };
        ContentResolver cr = getContentResolver();
        Cursor c = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Video.Media.DATA + "=?",
                new String[]{path},
                null);

        if (null != c && c.getCount() > 0) {
            c.moveToFirst();
            String name = c.getString(c.getColumnIndex(projection[1]));
            int bucket_id = c.getInt(c.getColumnIndex(projection[3]));
            long date_added = c.getLong(c.getColumnIndex(projection[6]));
            long size = c.getLong(c.getColumnIndex(projection[10]));
            long duration = c.getLong(c.getColumnIndex(projection[11]));
            String resolution = c.getString(c.getColumnIndex(projection[12]));
            int id = c.getInt(c.getColumnIndex(projection[13]));

            VideoInfo info = new VideoInfo();
            info._data = path;
            info.mName = name;
            info._bucket_id = bucket_id;
            info.date_added = date_added;
            info.setSize(size);
            info.setDuration(duration);
            info._id = id;
            try {
                int width = 0;
                int height = 0;
                // RESOLUTION is parsed as width x height, so 1920x1080 gives width 1920 and height
                // 1080. An empty or x-less value leaves both at 0, and a parse failure skips both
                // setters.
                if (!TextUtils.isEmpty(resolution) && resolution.contains("x")) {
                    String[] split = resolution.split("x");
                    width = Integer.valueOf(split[0]);
                    height = Integer.valueOf(split[1]);
                }
                info.setWidth(width);
                info.setHeight(height);
            } catch (Exception e) {
                e.printStackTrace();
            }

            closeCursor(c);
            return info;

        } else {
            closeCursor(c);
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // After the base class handles back, the folder arrow is refreshed: down while photos are
        // shown, up otherwise.
        ImageView folderIcon = (ImageView) mIvFolder;
        if (folderIcon != null) {
            folderIcon.setImageResource(mIsShowPhoto ? R.drawable.gallery_down_arrow_icon : R.drawable.gallery_up_arrow_icon);
        }
    }

    @Override
    public final void onPhotoEvent(PhotoEvent event) {
        if (event == null) {
            return;
        }
        onPhotoPicked(event.getPhotoInfo()._data);
    }

    @Override
    public final void onBrowseEvent(BrowseEvent event) {
        if (event == null) {
            return;
        }
        // Browse events are treated as carrying a VideoInfo, which is cast here and passed to
        // onVideoPicked.
        VideoInfo photoInfo = (VideoInfo) event.getPhotoInfo();
        onVideoPicked(photoInfo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener detaches itself after a positive height, but it stays attached if the bar
        // never got one, so it is removed here too.
        if (bottomLayout != null) {
            bottomLayout.removeOnLayoutChangeListener(bottomLayoutChangeListener);
        }
    }
}
