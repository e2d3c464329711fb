/*
 * Wires the music panel's cancel, confirm and volume-slider controls to a MusicPanal. The
 * constructor finds the views across the layout's several root views and creates one click
 * listener per control, and the first rebind attaches them. Each click reaches onClick with its
 * listener's id and is forwarded to whatever panel is set at that moment, so replacing the panel
 * needs no new listeners. Only setMusicPanel goes through setVariable; setViewModel just stores
 * its argument.
 */
package com.cydelor.storyart.app.databinding;

import android.view.View;

import com.cydelor.storyart.app.MvEditorViewModel;
import com.cydelor.storyart.app.click.MusicClickListener;
import com.cydelor.storyart.app.mv.MusicPanal;

import instagramstory.maker.unfold.R;

public class MusicPanelBindingImpl extends MusicPanelBinding implements MusicClickListener.ClickHandler {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views without a binding tag get slots 6 to 8 here; slots 0 to 5 come from tags in the
     * layout, giving the 9 slots that mapBindings is told to fill.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        sViewsWithIds.put(R.id.iv_music_icon, 6);
        sViewsWithIds.put(R.id.music_name_tip, 7);
        sViewsWithIds.put(R.id.rv_music_list, 8);
    }

    private final android.widget.LinearLayout mboundView1;
    private final android.view.View.OnClickListener mCallback3;
    private final android.view.View.OnClickListener mCallback1;
    private final android.view.View.OnClickListener mCallback2;
    private long mDirtyFlags = -1L;

    public MusicPanelBindingImpl(androidx.databinding.DataBindingComponent bindingComponent,
                                 View[] roots) {
        // The layout has more than one root view, so mapBindings scans all of them, and the first
        // root becomes the binding's root.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 9, sIncludes, sViewsWithIds));
    }

    @SuppressWarnings("unchecked")
    private MusicPanelBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View[] roots,
                                  Object[] bindings) {
        super(bindingComponent, roots[0], 0
                , (android.widget.FrameLayout) bindings[0]
                , (android.widget.ImageView) bindings[3]
                , (android.widget.ImageView) bindings[4]
                , (android.widget.ImageView) bindings[6]
                , (android.widget.LinearLayout) bindings[2]
                , (android.widget.TextView) bindings[7]
                , (androidx.recyclerview.widget.RecyclerView) bindings[8]
                , (com.cydelor.storyart.music.view.MusicAdjustView) bindings[5]
        );
        // Clears the tags that were used to locate these views once they are found.
        this.musicContainer.setTag(null);
        this.cancelButton.setTag(null);
        this.confirmButton.setTag(null);
        this.actionLayout.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.adjustView.setTag(null);
        setRootTag(roots);
        // The ids 1 to 3 are the cases onClick switches on: 1 toggles the volume slider, 2 cancels
        // and 3 confirms.
        mCallback3 = new MusicClickListener(this, 3);
        mCallback1 = new MusicClickListener(this, 1);
        mCallback2 = new MusicClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Id 3 is the only variable this binding accepts; any other id returns false so the caller
        // knows it was ignored.
        if (variableId != 3) {
            return false;
        }
        setMusicPanel((MusicPanal) variable);
        return true;
    }

    @Override
    public void setMusicPanel(MusicPanal MusicPanel) {
        this.musicPanel = MusicPanel;
        synchronized (this) {
            // Bit 0x1 is marked, but executeBindings acts only on 0x4, so a new panel changes no
            // view; the listeners pick it up at the next click.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void setViewModel(MvEditorViewModel ViewModel) {
        this.viewModel = ViewModel;
    }

    public void invalidateAll() {
        synchronized (this) {
            // 0x4 is the bit that makes executeBindings attach the three listeners.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void onClick(int callbackId, android.view.View callbackArg_0) {

        switch (callbackId) {
            case 1: {
                // localize variables for thread safety
                com.cydelor.storyart.app.mv.MusicPanal musicPanel = this.musicPanel;
                // A null panel makes the click a no-op instead of throwing.
                boolean musicPanelJavaLangObjectNull = (musicPanel) != (null);
                if (musicPanelJavaLangObjectNull) {



                    musicPanel.toggleVolumeSlider();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                com.cydelor.storyart.app.mv.MusicPanal musicPanel = this.musicPanel;
                boolean musicPanelJavaLangObjectNull = (musicPanel) != (null);
                if (musicPanelJavaLangObjectNull) {



                    musicPanel.cancel();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                com.cydelor.storyart.app.mv.MusicPanal musicPanel = this.musicPanel;
                boolean musicPanelJavaLangObjectNull = (musicPanel) != (null);
                if (musicPanelJavaLangObjectNull) {



                    musicPanel.confirm();
                }
                break;
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x4L) != 0) {

            // Listeners are set only on a full rebind: cancel goes to id 2, confirm to id 3 and
            // the layout in slot 1 to id 1.
            this.cancelButton.setOnClickListener(mCallback2);
            this.confirmButton.setOnClickListener(mCallback3);
            this.mboundView1.setOnClickListener(mCallback1);
        }
    }
}
