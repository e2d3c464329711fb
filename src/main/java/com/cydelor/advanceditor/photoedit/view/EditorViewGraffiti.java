/*
 * Sets up the graffiti editing screen. Both constructors call initViews6, which inflates the
 * bottom tool panel into editorPanel and inserts a separately inflated GraffitiView container
 * above that panel. It also wires the undo, redo, erase, paint-size, cancel and confirm controls
 * to listener objects built with this view. The canvas gets the presenter's bitmap when data is
 * ready, and selectGraffiti loads one thumbnail item's brush bitmaps, mode and name into it. Shop
 * types kept in usedResourceShopTypes are reported as category-14 resources.
 */
package com.cydelor.advanceditor.photoedit.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceditor.editbase.EditorParams;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.base.ResourceListener;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.advanceditor.photoedit.purchase.PurchaseHelper;
import com.cydelor.advanceditor.photoedit.graffiti.GraffitiAdapter;
import com.cydelor.advanceditor.photoedit.graffiti.GraffitiView;

import resource.store.online.api.request.helper.ResourceStoreHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditorViewGraffiti extends PhotoEditorViewBase
{

    GraffitiView graffitiCanvas;
    private View graffitiContainer;
    RecyclerView thumbRecyclerView;
    GraffitiAdapter adapter;
    private ImageView eraseButton;
    private float[] paintSizes;
    /**
     * Parallel to paintSizeRowIds and paintSizeIcons; the setup loop runs over this array's length
     * of 4, so both id arrays must hold at least that many entries in matching order.
     */
    private RelativeLayout[] paintSizeRows = new RelativeLayout[4];
    private int[] paintSizeRowIds = {R.id.paint_size_1_rl, R.id.paint_size_2_rl, R.id.paint_size_3_rl,
            R.id.paint_size_4_rl};
    ImageView[] paintSizeIcons = new ImageView[4];
    private int[] paintSizeIconIds = {R.id.paint_size_1, R.id.paint_size_2, R.id.paint_size_3, R.id.paint_size_4};
    /**
     * A 1-based paint size index: 2 matches the second row, whose icon initViews6 marks selected,
     * because row item is given index item + 1.
     */
    int selectedPaintSize = 2;
    private LinearLayout graffitiLayout;
    private ImageView graffitiPreviousButton;
    private ImageView graffitiNextButton;
    List<String> usedResourceNames = new ArrayList<>();
    /**
     * Maps resource name to shop type, so a name used twice yields one entry and
     * getUsedPurchaseResourceInfoList reports it once.
     */
    Map<String, Integer> usedResourceShopTypes = new HashMap<>();

    public EditorViewGraffiti(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews6();
    }

    public EditorViewGraffiti(Context context, EditorParams parameters)
    {
        super(context, parameters, 22);
        initViews6();
    }

    private void initViews6()
    {
        // This inflate must come first: the findViewById calls below for the recycler, the erase
        // button and the paint-size rows look up views from this layout.
        RelativeLayout.inflate(getContext(), R.layout.adedit_editor_panel_graffiti_bottom, editorPanel);
        initPanel();
        panelBar.setVisibility(View.GONE);
        // The standard preview is hidden because the graffiti canvas added below is given the
        // source bitmap instead.
        previewView.setVisibility(View.GONE);

        thumbRecyclerView = (RecyclerView) findViewById(R.id.graffiti_recyclerview);

        // Inflated with no parent, so its layout params are built explicitly before it is added.
        graffitiContainer = inflate(getContext(), R.layout.adedit_editor_graffiti_view, null);
        graffitiCanvas = (GraffitiView) graffitiContainer.findViewById(R.id.graffitiview);

        graffitiPreviousButton = (ImageView) graffitiContainer.findViewById(R.id.graffiti_previous_iv);
        graffitiPreviousButton.setOnClickListener(new GraffitiPreviousClickListener(this));

        graffitiLayout = (LinearLayout) graffitiContainer.findViewById(R.id.graffiti_layout);
        graffitiLayout.setVisibility(View.GONE);

        graffitiNextButton = (ImageView) graffitiContainer.findViewById(R.id.graffiti_next_iv);
        graffitiNextButton.setOnClickListener(new GraffitiNextClickListener(this));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
        // Index 0 places the canvas under the children drawn after it, and the ABOVE rule stops it
        // at editor_panel_bottom so the tools stay uncovered.
        addView(graffitiContainer, 0, layoutParams);

        eraseButton = (ImageView) findViewById(R.id.erase);
        eraseButton.setOnClickListener(new GraffitiEraseClickListener(this));

        initViews();

        for (int item = 0; item < paintSizeRows.length; ++item)
        {
            paintSizeRows[item] = (RelativeLayout) this.findViewById(paintSizeRowIds[item]);
            paintSizeIcons[item] = (ImageView) this.findViewById(paintSizeIconIds[item]);
            // Rows report 1-based indexes, so row 0 sends 1 and row 3 sends 4.
            final int index = item + 1;
            paintSizeRows[item].setOnClickListener(new GraffitiPaintSizeClickListener(this, index));
            if (item == 1)
            {
                paintSizeIcons[item].setSelected(true);
            }
        }

        // Without ready data the canvas gets no source bitmap here.
        if (isDataReady())
        {
            refreshGraffiti();
        }
        initThumbList();
    }

    private void initThumbList()
    {
        ResourceStoreHelper storeHelper = new ResourceStoreHelper(((Activity) context));
        storeHelper.setListener(new GraffitiStoreListener(this));
        storeHelper.setCategory(14);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        layoutManager.setSmoothScrollbarEnabled(false);
        thumbRecyclerView.setLayoutManager(layoutManager);
        thumbRecyclerView.setVerticalFadingEdgeEnabled(false);
        adapter = new GraffitiAdapter(context, new GraffitiItemClickListener(this));
        adapter.setSource(editPresenter.getEngine().getSource());
    }

    private void refreshGraffiti()
    {
        graffitiCanvas.setSourceBitmap(editPresenter.getBitmap());
    }

    /**
     * Does nothing unless the purchase check passes and the canvas holds a graffiti bitmap.
     * Otherwise the engine saves a history step first, then the canvas is reloaded from the
     * presenter's bitmap and redrawn.
     */
    final void applyGraffiti()
    {
        if (PurchaseHelper.canProceed() && graffitiCanvas.getGraffitiBitmap() != null)
        {
            editPresenter.getEngine().saveHistory();
            refreshGraffiti();
            graffitiCanvas.invalidate();
        }
    }

    /**
     * Sets the undo and redo icons from the canvas state: the select drawable when the action is
     * possible, the enable drawable when it is not.
     */
    public void onInit()
    {
        if (graffitiCanvas.canUndo())
        {
            graffitiPreviousButton.setImageResource(R.drawable.adedit_editor_previous_select);
        }
        else
        {
            graffitiPreviousButton.setImageResource(R.drawable.adedit_editor_previous_enable);
        }
        if (graffitiCanvas.canRedo())
        {
            graffitiNextButton.setImageResource(R.drawable.adedit_editor_next_select);
        }
        else
        {
            graffitiNextButton.setImageResource(R.drawable.adedit_editor_next_enable);
        }
    }

    @Override
    public List<ResourceInfo> getUsedPurchaseResourceInfoList()
    {
        // With no recorded shop types the base class answer is returned; otherwise one category-14
        // ResourceInfo is built per map entry.
        if (usedResourceShopTypes.size() > 0)
        {
            List<ResourceInfo> list = new ArrayList<>();
            for (Map.Entry<String, Integer> item : usedResourceShopTypes.entrySet())
            {
                ResourceInfo info = new ResourceInfo(14, item.getKey());
                info.setShoptype(item.getValue());
                list.add(info);
            }
            return list;
        }
        return super.getUsedPurchaseResourceInfoList();
    }

    /**
     * Mode 0 counts as erasing here: the erase button is highlighted and the thumbnail selection
     * is cleared. Any other mode only unhighlights erase.
     */
    public void setMode(int mode)
    {
        graffitiCanvas.setMode(mode);
        if (mode == 0)
        {
            eraseButton.setSelected(true);
            adapter.clearSelection();
        }
        else
        {
            eraseButton.setSelected(false);
        }
    }

    public void setOnPaintSizeSelect(int index)
    {
        // index is used directly as the position in paintSizes.
        graffitiCanvas.setPaintWidth(paintSizes[index]);
    }

    @Override
    public void setResourceListener(ResourceListener l)
    {
        super.setResourceListener(l);
        // The adapter is only created in initThumbList, so a listener set before then reaches only
        // the base class.
        if (adapter != null)
        {
            adapter.setResourceListener(l);
        }
    }

    /**
     * If the adapter has no thumbs for pos, nothing changes. Otherwise the mode, thumbs and name
     * go to the canvas, erase is cleared and the list scrolls to pos.
     */
    public void selectGraffiti(int pos)
    {
        Bitmap[] bitmaps = adapter.getThumbs(pos);
        if (bitmaps != null)
        {
            int mode = adapter.getMode(pos);
            graffitiCanvas.setMode(mode);
            graffitiCanvas.setThumb(bitmaps);
            graffitiCanvas.setGraffitiName(adapter.getName(pos));
            eraseButton.setSelected(false);
            thumbRecyclerView.scrollToPosition(pos);
        }
    }

    @Override
    protected void initViews()
    {
        // Cancel and confirm get their own listeners; on API 21 and above both also get the ripple
        // background.
        findViewById(R.id.editor_button_cancel).setOnClickListener(new GraffitiCancelClickListener(this));
        if (Build.VERSION.SDK_INT >= 21)
        {
            findViewById(R.id.editor_button_cancel).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
        }
        if (Build.VERSION.SDK_INT >= 21)
        {
            findViewById(R.id.editor_button_confirm).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
        }
        findViewById(R.id.editor_button_confirm).setOnClickListener(new GraffitiConfirmClickListener(this));
    }

}
