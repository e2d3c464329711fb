/*
 * Sets up the particle effect screen. initViews7 inflates the bottom panel, adds a GLSurfaceView
 * container above it and makes this view the surface's renderer. Its three renderer callbacks
 * forward to a ParticlePlayer, but only once onInit has created it. Particle descriptions come
 * from ParticleLoader and fill a horizontal ParticleAdapter list, and onItemSelect hands the
 * chosen item to the player. The player is given the undo and redo buttons, checkPurchase asks it
 * for the result bitmap, and recorded shop types are reported as category-17 resources.
 */
package com.cydelor.advanceditor.photoedit.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceditor.editbase.base.OnItemSelectListener;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.base.ResourceListener;
import com.cydelor.advanceditor.editbase.EditorParams;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.advanceditor.photoedit.particle.ParticleAdapter;
import com.cydelor.advanceditor.photoedit.particle.ParticleCallback;
import com.cydelor.advanceditor.photoedit.particle.ParticleLoader;
import com.cydelor.advanceditor.photoedit.particle.ParticlePlayer;
import com.cydelor.advanceditor.photoedit.purchase.PurchaseHelper;
import com.cydelor.advanceditor.editbase.stats.EditorStats;
import com.cydelor.common.eventcollector.EventSender;
import com.cydelor.particlelib.bean.ImageEditInfo;
import com.cydelor.particlelib.bean.ParticleImageEditInfo;

import resource.store.online.api.request.helper.ResourceStoreHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class EditorViewParticle
        extends PhotoEditorViewBase
        implements GLSurfaceView.Renderer, OnItemSelectListener<ParticleImageEditInfo>
{

    private View particleContainer;
    private GLSurfaceView glSurfaceView;
    RecyclerView particleRecycler = null;
    /**
     * Filled by ParticleLoader in initViews7 before onInit and initRecycler read it.
     */
    private List<ParticleImageEditInfo> particleInfos = new ArrayList<>();
    /**
     * Stays null until onInit runs; the renderer callbacks, getResultBitmap and onItemSelect each
     * check it before use.
     */
    ParticlePlayer particlePlayer = null;
    ParticleAdapter particleAdapter = null;
    private ParticleImageEditInfo selectedParticle = null;
    List<String> usedResourceNames = new ArrayList<>();
    Map<String, Integer> usedResourceShopTypes = new HashMap<>();

    public EditorViewParticle(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews7();
    }

    public EditorViewParticle(Context context, EditorParams parameters)
    {
        super(context, parameters, 23);
        initViews7();
    }

    private void initViews7()
    {
        RelativeLayout.inflate(getContext(), R.layout.adedit_editor_panel_particle_bottom, editorPanel);
        // Needs only the cancel and confirm buttons from the layout inflated just above.
        initViews();
        initPanel();
        previewView.setEnableScaled(false);

        panelBar.setVisibility(View.GONE);

        particleContainer = inflate(getContext(), R.layout.adedit_editor_particle_view, null);

        glSurfaceView = (GLSurfaceView) particleContainer.findViewById(R.id.gl_surface_view);
        // previousButton and nextButton are inherited fields, assigned here from the particle
        // layout and handed to the player in onInit.
        previousButton = (ImageView) particleContainer.findViewById(R.id.particle_previous_iv);
        previousButton.setOnClickListener(new ParticlePreviousClickListener(this));

        nextButton = (ImageView) particleContainer.findViewById(R.id.particle_next_iv);
        nextButton.setOnClickListener(new ParticleNextClickListener(this));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
        addView(particleContainer, 0, layoutParams);

        glSurfaceView.setOnTouchListener(new ParticleTouchListener(this));
        // GLSurfaceView requires the client version and config chooser before setRenderer and the
        // render mode after it, so these calls cannot be reordered.
        glSurfaceView.setEGLContextClientVersion(2);
        // Requests 8 bits each for red, green, blue and alpha, with no depth or stencil buffer.
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        glSurfaceView.setRenderer(this);
        // Frames are drawn only when a render is requested, not continuously.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        particleInfos = ParticleLoader.loadParticles(context);
        // If data is not ready the player is not created here, so the renderer callbacks do
        // nothing.
        if (isDataReady())
        {
            onInit();
        }
        initRecycler();
    }

    private void initRecycler()
    {
        ResourceStoreHelper storeHelper = new ResourceStoreHelper(((Activity) context));
        storeHelper.setListener(new ParticleStoreListener(this));
        // The helper is kept only locally once its listener and category 17 are set.
        storeHelper.setCategory(17);
        particleRecycler = (RecyclerView) findViewById(R.id.particle_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        particleRecycler.setLayoutManager(layoutManager);
        particleRecycler.setVerticalFadingEdgeEnabled(false);
        particleAdapter = new ParticleAdapter(context, particleInfos);
        particleAdapter.setSource(editPresenter.getEngine().getSource());
        particleAdapter.setOnItemSelectListener(this);
        particleRecycler.setAdapter(particleAdapter);
    }

    /**
     * Asks for the result bitmap only when the purchase check passes; with no player the callback
     * is never invoked.
     */
    final void checkPurchase()
    {
        if (PurchaseHelper.canProceed())
        {
            getResultBitmap(new ParticleResultCallback(this));
        }
    }

    public void onInit()
    {
        particlePlayer = new ParticlePlayer(glSurfaceView);
        particlePlayer.setUndoRedoButtons(previousButton, nextButton);
        // With a null or empty list, selectedParticle keeps its current value (null at start), and
        // that value is passed to the player.
        if (particleInfos != null && particleInfos.size() > 0)
        {
            selectedParticle = particleInfos.get(0);
        }
        particlePlayer.setParticle(selectedParticle);
        // The click event always carries the category name and type local; the particle name is
        // added only when a selection exists.
        Map<String, String> params = new HashMap<String, String>();
        params.put("category", EditorStats.getCategoryName(17));
        params.put("type", "local");
        ImageEditInfo info = selectedParticle;
        if (info != null) params.put("particle", info.getName());
        EventSender.onEvent(context, "editpage_resource_click", params);
        particlePlayer.setListener(new ParticlePlayerListener(this));
        particlePlayer.setSourceBitmap(editPresenter.getBitmap());
    }

    @Override
    public List<ResourceInfo> getUsedPurchaseResourceInfoList()
    {
        if (usedResourceShopTypes.size() > 0)
        {
            List<ResourceInfo> list = new ArrayList<>();
            for (Map.Entry<String, Integer> item : usedResourceShopTypes.entrySet())
            {
                ResourceInfo info = new ResourceInfo(17, item.getKey());
                info.setShoptype(item.getValue());
                list.add(info);
            }
            return list;
        }
        return super.getUsedPurchaseResourceInfoList();
    }

    @Override
    public void onDrawFrame(GL10 gl10)
    {
        // These callbacks run on the GL thread and can arrive while no player exists, so each one
        // skips the null player.
        if (particlePlayer != null)
        {
            particlePlayer.onDrawFrame();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height)
    {
        if (particlePlayer != null)
        {
            particlePlayer.onSurfaceChanged(width, height);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig)
    {
        if (particlePlayer != null)
        {
            particlePlayer.onSurfaceCreated();
        }
    }

    public void getResultBitmap(ParticleCallback<Bitmap> callback)
    {
        // With no player the callback is never called.
        if (particlePlayer != null)
        {
            particlePlayer.getResultBitmap(callback);
        }
    }

    @Override
    public void onItemSelect(View view, int pos, ParticleImageEditInfo condition)
    {
        // The choice is stored even without a player; the player and the scroll position are
        // updated only when a player exists.
        selectedParticle = condition;
        if (particlePlayer != null)
        {
            particlePlayer.setParticle(condition);
            if (particleRecycler != null)
            {
                particleRecycler.scrollToPosition(pos);
            }
        }
    }

    @Override
    public void setResourceListener(ResourceListener l)
    {
        super.setResourceListener(l);
        // The adapter is created in initRecycler, so a listener set earlier reaches only the base
        // class.
        if (particleAdapter != null)
        {
            particleAdapter.setResourceListener(l);
        }
    }

    @Override
    protected void initViews()
    {
        // Cancel and confirm get their own listeners; on API 21 and above both also get the ripple
        // background.
        findViewById(R.id.editor_button_cancel).setOnClickListener(new ParticleCancelClickListener(this));
        if (Build.VERSION.SDK_INT >= 21)
        {
            findViewById(R.id.editor_button_cancel).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
        }
        if (Build.VERSION.SDK_INT >= 21)
        {
            findViewById(R.id.editor_button_confirm).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
        }
        findViewById(R.id.editor_button_confirm)
                .setOnClickListener(new ParticleConfirmClickListener(this));
    }
}
