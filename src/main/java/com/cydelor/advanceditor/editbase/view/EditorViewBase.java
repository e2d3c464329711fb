/*
 * Hosts the editor screen: it inflates a layout, looks up the display view, the top, bottom and
 * overlay panels, the filter seek bar, the navigation images and the before/after button, and
 * connects the display view to the engine. The engine comes from the overridable createEngine
 * factory in the params constructor, while the XML constructor leaves it null. confirm runs the
 * prepareConfirm hook, then either saves through the engine's save handler when there are edits or
 * reports mode 0 to the action listener. setOriginal switches the display and its controls between
 * the edited and the original image.
 */
package com.cydelor.advanceditor.editbase.view;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydelor.advanceditor.editbase.EditorConfig;
import com.cydelor.advanceditor.editbase.EditorParams;
import com.cydelor.advanceditor.editbase.R;
import com.cydelor.advanceditor.editbase.base.ActionListener;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.base.ResourceListener;
import com.cydelor.advanceditor.editbase.engine.DefaultEngine;
import com.cydelor.advanceditor.editbase.engine.Engine;
import com.cydelor.advanceditor.editbase.util.LogUtil;

import java.util.List;

public class EditorViewBase extends RelativeLayout {

    protected ScaledDisplayView displayView = null;

    protected FrameLayout topPanel = null;
    protected FrameLayout bottomPanel = null;
    protected RelativeLayout overlayPanel = null;

    public RelativeLayout filterSeekLayout;
    public SeekBar filterSeekBar;
    public TextView barText;

    public Engine engine = null;
    public EditorConfig config = null;

    protected ImageView previousImage;
    protected ImageView nextImage;
    protected View originalButton = null;
    protected View originalLabel = null;
    protected boolean originalShown = false;
    public int editMode = 0;

    protected Thread workThread = null;

    private Uri uri;

    public Context context;
    
    public ActionListener actionListener;

    public ResourceListener resourceListener;

    Animation pushOutAnimation;

    /**
     * Field initializers run before any constructor body, so this listener already exists when
     * init attaches it to the panels.
     */
    private View.OnClickListener clickListener = new PanelClickListener(this);

    private Animation.AnimationListener animationListener = new EditorAnimationListener(this);

    private boolean backVisible = true;

    public EditorViewBase(Context context, EditorParams params, int editMode) {
        super(context);
        this.editMode = editMode;
        this.context = context;
        // Created before init because init passes it straight to the display view.
        engine = createEngine(params);
        init();
    }

    public EditorViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // No engine is created on this path, so the display view receives null and the
        // engine-dependent methods return early.
        init();
    }

    private void init() {
        // Must run first: a subclass layout has to supply every id looked up below with a
        // compatible view type, or a cast or a later call fails.
        inflateLayout();
        setBackgroundColor(Color.parseColor("#f5f5f5"));
        displayView = (ScaledDisplayView) findViewById(R.id.editor_display_view);
        displayView.setEngine(engine);
        topPanel = (FrameLayout) findViewById(R.id.editor_panel_top);
        topPanel.setOnClickListener(clickListener);
        bottomPanel = (FrameLayout) findViewById(R.id.editor_panel_bottom);
        bottomPanel.setOnClickListener(clickListener);
        overlayPanel = (RelativeLayout) findViewById(R.id.editor_panel_overlay);
        filterSeekLayout = (RelativeLayout) findViewById(R.id.editor_filter_seek_rl);
        filterSeekBar = (SeekBar) findViewById(R.id.editor_filter_seek);
        barText = (TextView) findViewById(R.id.editor_bar_txt);
        barText.setShadowLayer(3.0f, 0.0f, 1.0f, Color.parseColor("#4D000000"));
        config = EditorConfig.getInstance();
        previousImage = (ImageView) findViewById(R.id.base_previous_iv);
        nextImage = (ImageView) findViewById(R.id.base_next_iv);
        originalButton = findViewById(R.id.editor_button_ba);
        originalLabel = findViewById(R.id.editor_label_ba);
        originalButton.setOnTouchListener(new OriginalTouchListener(this));
    }

    /**
     * Called from the constructor, so an override runs before its own class's field initializers.
     */
    protected Engine createEngine(EditorParams params) {
        return new DefaultEngine(params);
    }

    protected void handleConfirm(int mode) {
        if (actionListener != null) {
            LogUtil.log("OnEditActionListener", "handleConfirm, mode : " + mode);
            actionListener.onConfirm(mode);
        }
    }

    public void handleCancel(int what) {
        if (actionListener != null) {
            LogUtil.log("OnEditActionListener", "handleCancel, what : " + what);
            actionListener.onCancel(what);
        }
    }

    public void confirm() {
        prepareConfirm();
        // Read before the engine check; with no engine it is false and confirm returns without
        // notifying anyone.
        boolean changed = hasEditChanges();
        if (engine == null) {
            return;
        }
        engine.setOutput(engine.getOutput());
        if (changed) {
            // With edits present the result goes through the save handler, and handleConfirm is
            // not called here.
            engine.getSaveHandler().save();
            return;
        }
        handleConfirm(0);
    }

    protected boolean handleBack() {
        if (engine != null && engine.getBackHandler() != null) {
            // Returning true tells the caller that the engine's handler consumed the back press.
            engine.getBackHandler().onBack();
            return true;
        }
        return false;
    }

    protected void inflateLayout() {
        RelativeLayout.inflate(getContext(), R.layout.adedit_editor_view_base, this);
    }

    protected void adjustLayout(){
        // Sizes the bottom area from EditorConfig. For example, a 300 px panel and a 100 px bar
        // give a 300 px panel, a 300 px bottom margin on the display so it ends above the panel,
        // and heights of 200 and 100 for the two children of the panel's first child.
        bottomPanel.getLayoutParams().height = EditorConfig.getInstance().getBottomPanelHeight();

        ((LayoutParams)displayView.getLayoutParams()).bottomMargin = EditorConfig.getInstance().getBottomPanelHeight();
        // Any exception here, such as the first child not being a ViewGroup or having fewer than
        // two children, is swallowed, and the panel height and display margin already applied stay
        // in place.
        try {
            ViewGroup sp = (ViewGroup)bottomPanel.getChildAt(0);
            int height = EditorConfig.getInstance().getBottomPanelHeight() - EditorConfig.getInstance().getBottomBarHeight();
            sp.getChildAt(0).getLayoutParams().height = height;
            sp.getChildAt(1).getLayoutParams().height = EditorConfig.getInstance().getBottomBarHeight();
        } catch (Exception e) {
        }
    }
    
    public boolean hasEditChanges() {
        if (engine != null) {
            return engine.isModified();
        }
        
        return false;
    }

    public int getEditMode() {
        return editMode;
    }

    public Engine getEngine() {
        return engine;
    }

    public Uri getUri() {
        return uri;
    }

    public Thread getWorkThread() {
        return workThread;
    }

    public void startPushOutAnimation() {
        // The animation and its listener are created once and reused on later calls.
        if (pushOutAnimation == null) {
            pushOutAnimation = AnimationUtils.loadAnimation(context, R.anim.adedit_push_out);
            pushOutAnimation.setAnimationListener(new PushOutAnimationListener(this));
        }
        barText.startAnimation(pushOutAnimation);
    }

    public void postDelayedAction() {
        postDelayed(new DelayedAction(this), 500L);
    }

    public void setBackVisible(boolean backVisible) {
        this.backVisible = backVisible;
    }

    public void setOnActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    protected void setOriginal(boolean original) {
        if (engine == null) {
            return;
        }
        // The button becomes visible on every call, whichever state is chosen.
        originalButton.setVisibility(View.VISIBLE);
        if (original) {
            originalButton.setBackgroundResource(R.drawable.adedit_but_original_pressed);
            originalLabel.setVisibility(View.VISIBLE);
            overlayPanel.setVisibility(View.INVISIBLE);
        } else {
            originalButton.setBackgroundResource(R.drawable.adedit_but_original_normal);
            originalLabel.setVisibility(View.GONE);
            overlayPanel.setVisibility(View.VISIBLE);
        }
        // The engine gets the flag and the display view is redrawn, so the switch shows at once.
        engine.setShowOriginal(original);
        displayView.invalidate();
    }

    public void setResourceListener(ResourceListener resourceListener) {
        this.resourceListener = resourceListener;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void refresh() {
    }

    public List<ResourceInfo> getUsedPurchaseResourceInfoList() {
        // The base class returns null, so callers must handle a null list.
        return null;
    }

    public void prepareConfirm() {
    }

    public void setTitle(int title) {
    }
}
