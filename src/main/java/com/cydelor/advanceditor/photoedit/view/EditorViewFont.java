/*
 * Runs the text step of the photo editor: a FontEngine draws the text layer on the photo, and a
 * FontManager supplies the chosen typeface and font name through FontChangeListener. onInit loads
 * the current text and applies the typeface; if loading fails, it posts RefreshTask to try again.
 * On confirm, unchanged placeholder text cancels the step. A font with a nonzero shop type can
 * instead go to the resource handler for a subscribe or resource request, with ConfirmCallback
 * handling the result, while shop types 2 and 3 are recorded in purchaseTypes for
 * getUsedPurchaseResourceInfoList.
 */
package com.cydelor.advanceditor.photoedit.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceditor.editbase.EditorParams;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.base.ResourceListener;
import com.cydelor.advanceditor.editbase.base.ResourceUtils;
import com.cydelor.advanceditor.editbase.category.FontCategory;
import com.cydelor.advanceditor.editbase.engine.Engine;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.advanceditor.photoedit.font.FontManager;
import com.cydelor.advanceditor.photoedit.font.engine.FontEngine;
import com.cydelor.common.eventcollector.EventCollector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditorViewFont extends PhotoEditorViewBase {
    RecyclerView recyclerView;
    private FontEngine fontProcessor;
    private FontManager fontAdapter;
    private String currentText;
    /**
     * Starts at -1 and is passed to setSelection when the text loads.
     */
    private int lastPosition = -1;
    /**
     * Cleared once onInit has loaded the text.
     */
    boolean needsRefresh = true;
    private String fontName = null;
    List<String> fontNames = new ArrayList<>();
    /**
     * Maps a font name to its shop type (2 or 3). It is filled by confirm and emptied at the start
     * of each confirm.
     */
    Map<String, Integer> purchaseTypes = new HashMap<>();

    public EditorViewFont(final Context context, final EditorParams editorParams) {
        super(context, editorParams, 21);
        initView();
    }

    public EditorViewFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Returns "" while the text is still the "add text" placeholder; otherwise it returns
     * currentText as is, including null.
     */
    public String getText() {
        return context.getResources().getString(R.string.adedit_adv_editor_text_add).equals(currentText) ?
                "" : currentText;
    }

    @Override
    protected Engine createEngine(final EditorParams editorParams) {
        return new FontEngine(context, editorParams);
    }

    /**
     * Returns one ResourceInfo of kind 12 per recorded font, with its shop type; when none are
     * recorded, the base class decides.
     */
    @Override
    public List<ResourceInfo> getUsedPurchaseResourceInfoList() {
        if (purchaseTypes.size() > 0) {
            List<ResourceInfo> list = new ArrayList<>();
            for (Map.Entry<String, Integer> entry : purchaseTypes.entrySet()) {
                ResourceInfo info = new ResourceInfo(12, entry.getKey());
                info.setShoptype(entry.getValue());
                list.add(info);
            }
            return list;
        }
        return super.getUsedPurchaseResourceInfoList();
    }

    @Override
    protected void inflateLayout() {
        RelativeLayout.inflate(getContext(), R.layout.adedit_editor_view_base_font, this);
    }

    /**
     * Placeholder text means nothing was entered, so the step is cancelled. An empty font name
     * saves directly. Shop types 2 and 3 are recorded with fallbackType 1. Type 0, or a missing
     * resource handler, also saves directly.
     */
    @Override
    protected void confirm() {
        purchaseTypes.clear();

        if (context.getResources().getString(R.string.adedit_adv_editor_text_add).equals(currentText)) {
            handleCancel(-1);
            return;
        }

        if (TextUtils.isEmpty(fontName)) {
            saveDefault();
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("category", FontCategory.getName(12));
            map.put("font", fontName);
            EventCollector.onEvent(context, "editpage_resource_save", map);

            int type = ResourceUtils.getShopType(12, fontName);
            int fallbackType = 0;
            // fallbackType only ever takes 0 or 1 here, so the check fallbackType >= 2 in
            // handleConfirmEntry receives false.
            if (type == 2 || type == 3) {
                purchaseTypes.put(fontName, type);
                fallbackType = 1;
            }
            //handle resource
            if (type == 0 || fontAdapter.getResourceHandler() == null) {
                saveDefault();
                return;
            }

            handleConfirmEntry(type, fallbackType);
        }
    }

    /**
     * Types 2 and 3 with feature 2 enabled request a subscription, type 1 with feature 1 enabled
     * requests the font as a resource, and anything else saves directly. ConfirmCallback carries
     * the type so it can act on the result. A non-null resourceListener is assumed.
     */
    private void handleConfirmEntry(int type, int fallbackType) {
        ConfirmCallback listener = new ConfirmCallback(this, type);
        if (type == 2
                && resourceListener.isFeatureEnabled(editMode, 2)) {
            fontAdapter.getResourceHandler().requestSubscribe(fallbackType >= 2, listener);
        } else if (type == 3
                && resourceListener.isFeatureEnabled(editMode, 2)) {
            fontAdapter.getResourceHandler().requestSubscribe(fallbackType >= 2, listener);
        } else if (type == 1 && resourceListener.isFeatureEnabled(editMode, 1)) {
            fontAdapter.getResourceHandler().requestResource(new ResourceInfo(12, fontName), listener);
        } else {
            saveDefault();
        }
    }

    private void saveDefault() {
        super.confirm();
    }

    /**
     * filterPresenter is cast to FontEngine, which holds because createEngine returns one. The
     * bottom panel is inflated before initViews looks up its buttons.
     */
    public void initView() {
        fontProcessor = (FontEngine) filterPresenter;

        RelativeLayout.inflate(getContext(), R.layout.adedit_editor_panel_font_bottom, bottomPanel);

        initViews();

        adjustLayout();

        fontAdapter = new FontManager(context, new FontChangeListener(this));
        fontProcessor.getTextLayer().prepare();
    }

    /**
     * Hides the text while it loads and shows it again only after the selection and typeface are
     * applied.
     */
    public void onInit() {
        fontProcessor.setTextVisible(false);
        if (fontProcessor.loadText(currentText)) {
            fontProcessor.setSelection(lastPosition);
            fontName = fontAdapter.getFontName();
            fontProcessor.setTypeface(fontAdapter.getTypeface());
            fontProcessor.setTextVisible(true);
            displayView.invalidate();
            needsRefresh = false;
        } else {
            post(new RefreshTask(this));
        }
    }

    /**
     * Does nothing before the engine exists. Original mode hides the text and overlay and shows
     * the "original" label; normal mode reverses that.
     */
    @Override
    protected void setOriginal(boolean isOriginal) {
        if (fontProcessor == null) {
            return;
        }
        originalButton.setVisibility(VISIBLE);
        if (isOriginal) {
            fontProcessor.setTextVisible(false);
            originalButton.setBackgroundResource(R.drawable.adedit_but_original_pressed);
            originalLabel.setVisibility(VISIBLE);
            overlayPanel.setVisibility(INVISIBLE);
        } else {
            originalButton.setBackgroundResource(R.drawable.adedit_but_original_normal);
            originalLabel.setVisibility(GONE);
            overlayPanel.setVisibility(VISIBLE);
        }
        fontProcessor.showOriginal(isOriginal);
    }

    /**
     * Also passes the listener to the font manager once it exists, so font entries can use it.
     */
    @Override
    public void setResourceListener(ResourceListener resourceListener) {
        super.setResourceListener(resourceListener);
        if (fontAdapter != null) {
            fontAdapter.setResourceListener(resourceListener);
        }
    }

    /**
     * Applies the manager's current typeface only when it has one and the engine is ready.
     */
    public void refreshFont() {
        if (fontAdapter.getTypeface() != null && fontProcessor != null) {
            fontName = fontAdapter.getFontName();
            fontProcessor.setTypeface(fontAdapter.getTypeface());
            fontProcessor.setTextVisible(true);
            displayView.invalidate();
        }
    }
}
