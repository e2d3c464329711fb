/*
 * Runs a three-page introduction: a ViewPager shows one static image page and two looping video
 * pages, while a shared title, description and dot row above it change with the selected page.
 * Both the next button and page swipes go through showPage, which records currentPage, swaps the
 * texts, marks the dot, starts only the shown page's video and slides the texts in. Tapping next
 * on the last page saves first-use settings, opens the subscription screen and finishes this
 * activity. The lifecycle methods pause, resume and release the two video views held in
 * videoViews.
 */
package com.cydelor.storyart.app;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melnetor.gallery.util.ClickUtil;
import com.cydelor.advanceditor.editbase.util.DensityUtils;
import com.cydelor.bzmedia.utils.BZAssetsFileManager;
import com.cydelor.bzmedia.widget.BZVideoView2;
import com.cydelor.storyart.app.java.ResourcePreloader;
import com.cydelor.storyart.config.SettingsManager;
import com.cydelor.storyart.resource.RequestResourceHelper;
import com.cydelor.storyart.store.SubscribeActivity;
import com.cydelor.storyart.utils.LayoutUtil;

import instagramstory.maker.unfold.R;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements View.OnClickListener {

    private CustomViewPager viewPager;

    private LinearLayout dotLayout;
    private TextView titleText;

    private TextView descriptionText;

    private View nextButton;

    /**
     * Indexed by page position, so this array, descriptionResIds and pages must keep the same
     * length, because showPage reads all of them with one index.
     */
    private int[] titleResIds =
            new int[] {R.string.guide_templates, R.string.guide_music, R.string.guide_filters};

    private int[] descriptionResIds =
            new int[] {
                    R.string.guide_templates_description,
                    R.string.guide_music_description,
                    R.string.guide_filters_description
            };

    private List<View> pages;

    private View firstPageView;

    private RequestResourceHelper resourceHelper;

    String video2Path;

    String video3Path;

    private View videoPageView2;

    private View videoPageView3;

    /**
     * Holds keys 2 and 3, one per video page, which are the page positions 1 and 2 plus one; page
     * 0 has no entry.
     */
    SparseArray<BZVideoView2> videoViews = new SparseArray<BZVideoView2>();

    private SettingsManager settings = SettingsManager.getInstance();

    /**
     * Page index shared by the next button, showPage and onResume; showPage overwrites it on every
     * selection, swipes included.
     */
    private int currentPage = 0;

    private void initViews() {
        titleText = findViewById(R.id.guide_title);
        descriptionText = findViewById(R.id.guide_description);
        nextButton = findViewById(R.id.guide_next);
        nextButton.setOnClickListener(this);

        dotLayout = findViewById(R.id.ll_dot_layout);
        viewPager = findViewById(R.id.view_pager_guide);
        viewPager.setScanScroll(false);
        LayoutInflater inflater = getLayoutInflater();
        // Pages are inflated without a parent because the pager adapter adds each view to its
        // container itself.
        firstPageView = inflater.inflate(R.layout.guide_templates_layout_first, null);
        // The same layout is inflated twice so each video page gets its own video view instance.
        videoPageView2 = inflater.inflate(R.layout.guide_templates_layout, null);
        videoPageView3 = inflater.inflate(R.layout.guide_templates_layout, null);
        ImageView image = firstPageView.findViewById(R.id.imageview);
        image.setImageResource(R.drawable.guide_template_videoreplacepic);
        // initVideos looks up views inside both video pages, so it has to run after they are
        // inflated.
        initVideos();
        pages = new ArrayList<View>();
        pages.add(firstPageView);
        pages.add(videoPageView2);
        pages.add(videoPageView3);
        viewPager.setAdapter(new GuidePagerAdapter());
        viewPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                    @Override
                    public void onPageScrolled(
                            int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int pos) {
                        // Keeps the texts, dots, videos and currentPage in step when the user
                        // swipes instead of tapping next.
                        showPage(pos);
                    }
                });

        View textContentView = findViewById(R.id.ll_textcontent);
        RelativeLayout.LayoutParams textContentParams =
                (RelativeLayout.LayoutParams) textContentView.getLayoutParams();
        int statusBarHeight = DensityUtils.getStatusBarHeight(this);
        // Pushes the text block down by the status bar height, since onCreate makes the window
        // fullscreen.
        textContentParams.topMargin = statusBarHeight;
        textContentView.setLayoutParams(textContentParams);

        // At page 0 no video key equals 1, so both videos start out paused.
        showPage(currentPage);
    }

    @Override
    public void finish() {
        super.finish();
        // Cancels resourceHelper's pre-download whenever the activity finishes, including the
        // finish call at the end of onClick.
        if (resourceHelper != null) {
            resourceHelper.cancelPreDownload();
        }
    }

    @Override
    public void onClick(View v) {
        // The tap is dropped before currentPage is touched, so an ignored tap leaves the page
        // unchanged.
        if (!ClickUtil.isClickable(500)) {
            return;
        }
        if (v.getId() == R.id.guide_next) {
            currentPage++;
            // With three pages, taps on pages 0 and 1 move to pages 1 and 2; a tap on page 2 makes
            // currentPage 3, which fails this test and leads to the subscription screen.
            if (currentPage <= pages.size() - 1) {
                viewPager.setCurrentItem(currentPage);
            } else {
                if (settings != null) {
                    if (settings.getBoolean("isFirstUse", true)) {
                        settings.putBoolean("isFirstUse", false);
                    }
                    // Records when the subscription screen was entered, in milliseconds since the
                    // epoch.
                    settings.putLong("sp_key_sub_enter_time", System.currentTimeMillis());
                }
                Intent intent = new Intent(this, SubscribeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("goto_mainactivity", true);
                intent.putExtra("key_back_to_main", true);
                startActivity(intent);
                GuideActivity.this.finish();
                if (settings != null && settings.getBoolean("isFirstUse", true)) {
                    settings.putBoolean("isFirstUse", false);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide);
        resourceHelper = new RequestResourceHelper(getApplicationContext());
        resourceHelper.loadHomeResource(true);
        initViews();
        SettingsManager.getInstance().context = getApplicationContext();
        if (settings.getState() == 0) {
            SettingsManager.getInstance().initState();
        }

        if (SettingsManager.getInstance().needsPreload()) {
            ResourcePreloader.Companion.getInstance().preload();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases every video view held in videoViews.
        for (int i = 0; i < videoViews.size(); i++) {
            BZVideoView2 videoView = videoViews.valueAt(i);
            videoView.release();
        }

        // Stops a text animation that is still running and drops the reference to it.
        if (textAnimator != null && textAnimator.isRunning()) {
            textAnimator.cancel();
            textAnimator.end();
            textAnimator = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses both videos; onResume restarts only the one for the current page.
        for (int i = 0; i < videoViews.size(); i++) {
            BZVideoView2 videoView = videoViews.valueAt(i);
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (int i = 0; i < videoViews.size(); i++) {
            BZVideoView2 videoView = videoViews.valueAt(i);
            // Every view is asked to redraw, but only one is started: the view whose SparseArray
            // index equals currentPage - 1. Page 1 starts index 0 (key 2) and page 2 starts index
            // 1 (key 3), the same views showPage picks; page 0 starts none.
            videoView.requestRender();
            if (currentPage - 1 == i) {
                videoView.start();
            }
        }
    }

    private void initVideos() {
        BZVideoView2 videoView2 = videoPageView2.findViewById(R.id.videoview);
        BZVideoView2 videoView3 = videoPageView3.findViewById(R.id.videoview);
        // Width and height both come from LayoutUtil.getVideoSize(), so each video view is square,
        // and both views receive this one params object.
        RelativeLayout.LayoutParams relLayoutParams =
                new RelativeLayout.LayoutParams(LayoutUtil.getVideoSize(), LayoutUtil.getVideoSize());
        videoView2.setLayoutParams(relLayoutParams);
        videoView3.setLayoutParams(relLayoutParams);
        video2Path =
                BZAssetsFileManager.getFinalPath(
                        getApplicationContext(), "guide/guide_video_2.mp4");
        video3Path =
                BZAssetsFileManager.getFinalPath(
                        getApplicationContext(), "guide/guide_video_3.mp4");

        // Keys are page position plus one, as showPage expects: page 1 maps to key 2 and page 2
        // maps to key 3.
        videoViews.put(2, videoView2);
        videoViews.put(3, videoView3);

        // Looping keeps each clip repeating for as long as its page is shown.
        videoView2.setPlayLoop(true);
        videoView3.setPlayLoop(true);
        videoView2.setDataSource(video2Path);
        videoView3.setDataSource(video3Path);
    }

    AnimatorSet textAnimator = null;

    private void playTextAnimation() {
        // A set still running from an earlier page is stopped first, so two sets never drive the
        // same text views at once.
        if (textAnimator != null && textAnimator.isRunning()) {
            textAnimator.cancel();
            textAnimator.end();
        }
        // The status bar height in pixels is reused as the slide distance: both texts start that
        // far to the right and move back to translation 0.
        int startX = DensityUtils.getStatusBarHeight(GuideActivity.this);

        ObjectAnimator titleAnimator =
                ObjectAnimator.ofFloat(titleText, "translationX", startX, 0);
        ObjectAnimator contentAnimator =
                ObjectAnimator.ofFloat(descriptionText, "translationX", startX, 0);

        titleAnimator.setDuration(400);
        // The description lasts 600 ms against 400 ms for the title, so it settles later.
        contentAnimator.setDuration(600);

        textAnimator = new AnimatorSet();
        textAnimator.playTogether(titleAnimator, contentAnimator);

        textAnimator.start();
    }

    /**
     * Shows the texts of the page, selects its dot and animates the texts.
     */
    final void showPage(int index) {
        // Does nothing until initViews has found the dot row, so an early call touches neither the
        // texts nor the videos.
        if (dotLayout == null) {
            return;
        }
        // index must lie between 0 and 2; a larger value throws when it reads the resource id
        // arrays.
        titleText.setText(titleResIds[index]);
        descriptionText.setText(descriptionResIds[index]);

        currentPage = index;
        int dotCount = dotLayout.getChildCount();
        for (int i = 0; i < dotCount; i++) {
            // Dots are matched by child position, so the dot row needs one child per page, in page
            // order.
            View dot = dotLayout.getChildAt(i);
            dot.setSelected(index == i);
        }

        // Video views are keyed by page position plus one; only the shown page's video plays.
        for (int i = 0; i < videoViews.size(); i++) {
            BZVideoView2 videoView = videoViews.valueAt(i);
            if (videoViews.keyAt(i) == index + 1) {
                videoView.start();
            } else {
                videoView.pause();
            }
        }

        playTextAnimation();
    }

    /**
     * Serves the prebuilt views from pages instead of inflating one per position, so each page
     * keeps its video view when the pager removes and re-adds it.
     */
    class GuidePagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The same view instance is added and returned as the key object, which
            // isViewFromObject then compares by identity.
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
