package com.cydelor.storyart.app.mv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.cydelor.storyart.adapter.MusicAdapter;
import com.cydelor.storyart.app.MvEditorViewModel;
import com.cydelor.storyart.app.databinding.MusicPanelBinding;
import com.cydelor.storyart.app.databinding.MusicPanelBindingImpl;
import com.cydelor.storyart.bean.MusicItem;

import java.util.Arrays;

import instagramstory.maker.unfold.R;

/**
 * The MV editor's music panel (layout_music_panel): None, Local and the template's Default music.
 * A pick is heard at once; cancel goes back to the music the panel opened with, confirm keeps the
 * pick; a tap on the header (toggleVolumeSlider) shows or hides the volume slider.
 */
public class MusicPanal extends FrameLayout implements MusicAdapter.MusicSelectListener {
    private final MusicPanelBinding binding;
    private final MusicAdapter adapter;
    private Listener listener;
    private String openedWith;
    private MvEditorViewModel viewModel;

    public interface Listener {
        /** Plays the picked item: None, Local (asks for a file) or Default. */
        void onMusicSelected(MusicItem item);

        /** The panel closed; musicPath is the music it opened with on cancel. */
        void onMusicPanelClosed(boolean confirmed, String musicPath);
    }

    public MusicPanal(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The root is inflated unattached and added by hand, so the binding below can be built
        // over it.
        View root = LayoutInflater.from(context).inflate(R.layout.layout_music_panel, this, false);
        addView(root);
        // The binding wraps the root that is already inflated, with no binding component.
        // setMusicPanel lets the layout's expressions call cancel, confirm and toggleVolumeSlider.
        binding = new MusicPanelBindingImpl(null, new View[]{root});
        binding.setMusicPanel(this);
        adapter = new MusicAdapter(context);
        adapter.setMusicSelectListener(this);
        // The items always appear in the order None, Local, Default, and the last argument runs 0,
        // 1, 2 in that order.
        adapter.addMusicItems(Arrays.asList(
                new MusicItem(MusicItem.MUSIC_NONE, MusicItem.NONE.mMusicIcon, MusicItem.MUSIC_NONE, 0),
                new MusicItem(MusicItem.MUSIC_LOCAL, MusicItem.LOCAL.mMusicIcon, MusicItem.MUSIC_LOCAL, 1),
                new MusicItem(MusicItem.MUSIC_DEFAULT, MusicItem.MUSIC_DEFAULT_ICON, MusicItem.MUSIC_DEFAULT, 2)));
        binding.musicList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        binding.musicList.setAdapter(adapter);
        // Applies the panel reference at once instead of on the next frame.
        binding.executePendingBindings();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setViewModel(MvEditorViewModel viewModel) {
        this.viewModel = viewModel;
        binding.setViewModel(viewModel);
    }

    public MusicPanelBinding getBinding() {
        return binding;
    }

    /** Opens the panel over the editor, remembering the music it opens with. */
    public void show(String currentMusicPath) {
        // Kept until close so that cancel can hand it back for the listener to restore.
        openedWith = currentMusicPath;
        setVisibility(VISIBLE);
        // setViewModel must come before show or close, which use the view model without a null
        // check.
        viewModel.getProgressIndex().setValue(1);
    }

    public void showMusicName(String name) {
        binding.musicNameText.setText(name);
    }

    @Override
    public void onMusicSelected(MusicItem item) {
        // setListener must come before the first pick or close; there is no null check.
        listener.onMusicSelected(item);
    }

    private void close(boolean confirmed) {
        setVisibility(GONE);
        viewModel.getProgressIndex().setValue(0);
        // openedWith is passed on confirm as well; the listener decides from confirmed whether to
        // use it.
        listener.onMusicPanelClosed(confirmed, openedWith);
    }

    /** Cancel. */
    public void cancel() {
        close(false);
    }

    /** Confirm. */
    public void confirm() {
        close(true);
    }

    /** Header tap: shows or hides the volume slider. */
    public void toggleVolumeSlider() {
        binding.adjustView.setVisibility(binding.adjustView.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }
}
