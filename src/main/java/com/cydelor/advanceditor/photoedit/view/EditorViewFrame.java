/*
 * Runs the frame step of the photo editor: a horizontal list of frames backed by FrameAdapter, and
 * a color seek bar whose container slides and fades through animateColorBar. Layout set-up runs in
 * a fixed order: frame utilities first, then the bottom panel, the color bar, the push animations,
 * the list and the buttons. On confirm, the FrameView draws into a square bitmap whose side is the
 * larger image dimension.
 */
package com.cydelor.advanceditor.photoedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceditor.editbase.EditorConfig;
import com.cydelor.advanceditor.editbase.EditorParams;
import com.cydelor.advanceditor.editbase.util.DensityUtils;
import com.cydelor.advanceditor.filter.frame.view.FrameView;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.advanceditor.photoedit.font.ColorSeekBar;
import com.cydelor.advanceditor.photoedit.frame.FrameAdapter;
import com.cydelor.advanceditor.photoedit.frame.FrameParams;
import com.cydelor.advanceditor.photoedit.frame.FrameUtils;
import com.cydelor.common.utils.ScreenUtils;

public class EditorViewFrame extends PhotoEditorViewBase {
    FrameView frameView;
    /**
     * -1 means no frame is selected yet.
     */
    private int selectedIndex = -1;
    private RecyclerView frameRecyclerView = null;
    private FrameAdapter frameAdapter = null;
    RelativeLayout colorSeekBarContainer;
    ColorSeekBar colorSeekBar;
    protected Animation pushInAnimation = null;
    protected Animation pushOutAnimation2 = null;
    FrameParams frameParams = new FrameParams();
    /**
     * Frame color as a hex string; it defaults to white.
     */
    String selectedColor = "#ffffff";
    boolean frameApplied = false;
    /**
     * When set, animateColorBar returns without animating.
     */
    boolean animationDisabled = false;

    public EditorViewFrame(Context context, EditorParams editorParams) {
        super(context, editorParams, 16);
        initLayout();
    }

    public EditorViewFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    private void initColorSeekBar() {
        colorSeekBar = (ColorSeekBar) findViewById(R.id.color_seekbar);
        colorSeekBar.setOnSeekBarChangeListener(new ColorSeekListener(this));
    }

    /**
     * FrameUtils.init runs before any frame views are built, and the bottom panel is inflated
     * before the color bar and list are looked up.
     */
    private void initLayout() {
        FrameUtils.init();
        originalButton.setVisibility(View.GONE);
        RelativeLayout.inflate(getContext(), R.layout.adedit_editor_panel_frame_bottom,
                bottomPanel);
        adjustLayout();

        // Elevation needs API 21; the top panel gets a white background and a 4dp shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            topPanel.setBackgroundColor(Color.WHITE);
            topPanel.setElevation(DensityUtils.dp2px(getContext(), 4f));
        }

        colorSeekBarContainer = (RelativeLayout) findViewById(R.id.rl_color_seekbar);
        initColorSeekBar();


        if (handleBack()) {
            initFrameView();
            throw null;
        }
        onInit();
        initRecyclerView();
        initViews();
    }

    private void initFrameView() {
        frameView = new FrameView(getContext());
        try {
            filterPresenter.getImage();
        } catch (Exception e) {
            if (!handleBack()) {
                handleCancel(-1);
            }
            frameView.getImageInfo();
            filterPresenter.getImage();
            throw null;
        }
        throw null;
    }

    /**
     * Lays frames out horizontally with smooth scrolling and sends selections to
     * FrameSelectListener.
     */
    private void initRecyclerView() {
        frameRecyclerView = (RecyclerView) findViewById(R.id.frame_recyclerview);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        frameRecyclerView.setLayoutManager(layoutManager);

        frameRecyclerView.setVerticalFadingEdgeEnabled(false);
        frameAdapter = new FrameAdapter(context);
        frameAdapter.setOnFrameSelectListener(new FrameSelectListener(this));

        frameRecyclerView.setAdapter(frameAdapter);
    }

    /**
     * Loads the push-in and push-out animations used by the panel.
     */
    protected void onInit() {
        pushInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.adedit_push_in);
        pushOutAnimation2 = AnimationUtils.loadAnimation(getContext(), R.anim.adedit_push_out);
    }

    /**
     * The bitmap is a square whose side is the larger dimension, so a 1200x800 image gives a
     * 1200x1200 ARGB_8888 bitmap.
     */
    @Override
    protected void confirm() {
        prepareConfirm();
        int width = frameView.getImageInfo().getImageWidth();
        int height = frameView.getImageInfo().getImageHeight();
        Bitmap frameBitmap = Bitmap.createBitmap(width > height ? width : height, width > height ? width : height, Bitmap.Config.ARGB_8888);
        frameView.drawTo(frameBitmap);
        filterPresenter.getResult();
        throw null;
    }

    @Override
    protected void inflateLayout() {
        RelativeLayout.inflate(getContext(), R.layout.adedit_editor_view_base_frame, this);
    }

    /**
     * Progress 0 slides the color bar container from bottom to 0 while fading its alpha from 0 to
     * 1; progress 1 slides it from 0 to bottom while fading from 1 to 0, and is skipped if the
     * container is already GONE. bottom is half of (screen height − top height − 68dp) plus the
     * container height times progress. For example, with 800 for that half and a 150px container,
     * progress 1 moves the container 950px. Both animations last 200 ms, and the end listener
     * receives the progress.
     */
    private void animateColorBar(float progress) {
        if (animationDisabled) return;
        if (progress == 1.0f && colorSeekBarContainer.getVisibility() == View.GONE) {
            return;
        }
        int topPanelHeight = ScreenUtils.dp2px(context, 68);
        float px = (float) ((EditorConfig.getInstance().getScreenHeight() - EditorConfig.getInstance().getTopHeight() - topPanelHeight) / 2);
        float bottom = px + colorSeekBarContainer.getHeight() * progress;
        float fromY, toY;
        if (progress == 0) {
            fromY = bottom;
            toY = 0.0f;
        } else {
            fromY = 0.0f;
            toY = bottom;
        }
        Animation translateWatermark = new TranslateAnimation(0.0f, 0.0f, fromY, toY);
        translateWatermark.setDuration(200);
        Animation saturation = new AlphaAnimation(progress, 1.0f - progress);
        saturation.setDuration(200);
        AnimationSet move = new AnimationSet(true);
        move.addAnimation(translateWatermark);
        move.addAnimation(saturation);
        move.setAnimationListener(new AnimationEndListener(this, progress));
        colorSeekBarContainer.startAnimation(move);
    }
}
