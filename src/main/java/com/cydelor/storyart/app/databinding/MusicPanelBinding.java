/*
 * Exposes the music panel's views as final fields and holds the two variables the layout can bind,
 * a MusicPanal and an MvEditorViewModel; subclasses decide how setting each variable affects the
 * views.
 */
package com.cydelor.storyart.app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.storyart.app.MvEditorViewModel;
import com.cydelor.storyart.app.mv.MusicPanal;
import com.cydelor.storyart.music.view.MusicAdjustView;

public abstract class MusicPanelBinding extends ViewDataBinding {
    public final FrameLayout musicContainer;
    public final ImageView cancelButton;
    public final ImageView confirmButton;
    public final ImageView iconImage;
    public final LinearLayout actionLayout;
    public final TextView musicNameText;
    public final RecyclerView musicList;
    public final MusicAdjustView adjustView;
    /**
     * MusicPanelBindingImpl reads this each time a button is clicked, so it may be null until
     * setMusicPanel is called.
     */
    protected MusicPanal musicPanel;
    /**
     * Only stored here and returned by getViewModel; the shown subclass never binds it to a view.
     */
    protected MvEditorViewModel viewModel;

    /**
     * Each view is assigned exactly once, so the public fields can be final and read by any caller
     * after construction.
     */
    protected MusicPanelBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                FrameLayout musicContainer, ImageView cancelButton,
                                ImageView confirmButton, ImageView iconImage,
                                LinearLayout actionLayout, TextView musicNameText,
                                RecyclerView musicList, MusicAdjustView adjustView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.musicContainer = musicContainer;
        this.cancelButton = cancelButton;
        this.confirmButton = confirmButton;
        this.iconImage = iconImage;
        this.actionLayout = actionLayout;
        this.musicNameText = musicNameText;
        this.musicList = musicList;
        this.adjustView = adjustView;
    }

    public abstract void setMusicPanel(MusicPanal musicPanel);

    public abstract void setViewModel(MvEditorViewModel viewModel);

    public MvEditorViewModel getViewModel() {
        return viewModel;
    }
}
