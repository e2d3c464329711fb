package com.cydelor.storyart.app;

import android.widget.ImageView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.cydelor.storyart.app.vm.Status;

/**
 * State of the MV editor screen that activity_mv_editor binds: whether its buttons take clicks,
 * the play status, the confirm lock and the bottom step (0 photos, 1 music). The clicks go on to
 * the screen through {@link Actions}.
 */
public class MvEditorViewModel extends ViewModel {
    /**
     * The buttons start disabled and are enabled once the player is prepared.
     */
    private final MutableLiveData<Boolean> clickable = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> showMask = new MutableLiveData<>(false);
    private final MutableLiveData<Status> status = new MutableLiveData<>(Status.RESTART);
    private final MutableLiveData<Integer> progressIndex = new MutableLiveData<>(0);
    private Actions actions;

    public interface Actions {
        void onPlayToggle();

        void onBack();

        void onMusic();

        void onConfirm();
    }

    public void setActions(Actions actions) {
        this.actions = actions;
    }

    public MutableLiveData<Boolean> getClickable() {
        return clickable;
    }

    public MutableLiveData<Boolean> getShowMask() {
        return showMask;
    }

    public MutableLiveData<Status> getStatus() {
        return status;
    }

    public MutableLiveData<Integer> getProgressIndex() {
        return progressIndex;
    }

    /**
     * setActions must come before the first click, as these calls do not check for null.
     */
    public void onPlayClick() {
        actions.onPlayToggle();
    }

    public void onPreviewClick() {
        actions.onPlayToggle();
    }

    public void onPrevClick() {
        actions.onBack();
    }

    public void onNextClick() {
        actions.onMusic();
    }

    public void onConfirmClick() {
        actions.onConfirm();
    }

    /** The binding adapters of activity_mv_editor and activity_mv_filter. */
    public static class MvBindingAdapter {
        /** The music step's button shows selected while the music panel is the current step. */
        public static void bindProgressIndex(ImageView view, int index) {
            view.setSelected(index == 1);
        }

        /** The confirm button shows its lock while the template is locked for this user. */
        public static void bindShowMask(ImageView view, boolean show) {
            view.setActivated(show);
        }

        public static void setPlayingEnabled(ImageView view, boolean enabled) {
            view.setEnabled(enabled);
            // A disabled button is drawn at 40% opacity.
            view.setAlpha(enabled ? 1f : 0.4f);
        }
    }
}
