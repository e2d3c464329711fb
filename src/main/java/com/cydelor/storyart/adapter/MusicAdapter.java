/*
 * Binds a list of music items to icon-and-name cells, keeps one selected position and reports
 * clicks to a listener. The selected cell is lifted 10dp and faded to full opacity with its shadow
 * shown, and its icon is spun by one shared AnimatorSet. Other cells are reset either at once or
 * with a short 50 ms animation. selectedPosition, selectedHolder and rotateAnimator are shared by
 * binding, click handling and the animator callbacks. Each callback writes only when the held
 * cell's tag still equals selectedPosition, so a recycled holder now showing another item is left
 * alone.
 */
package com.cydelor.storyart.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cydelor.common.utils.ThreadUtils;
import com.cydelor.storyart.R;
import com.cydelor.storyart.bean.MusicItem;
import com.cydelor.storyart.common.stat.EventTracker;

import java.util.ArrayList;
import java.util.List;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicViewHolder> {

    private Context context;
    private List<MusicItem> musicItems;
    /**
     * Cell currently treated as selected; the animation callbacks write to it, so it must be
     * re-pointed whenever a bind or a click moves the selection.
     */
    private MusicViewHolder selectedHolder;
    /**
     * -1 means no item is selected; positions 0 and 1 get special handling in onBindViewHolder.
     */
    private int selectedPosition = -1;
    private MusicSelectListener listener;
    /**
     * Shared lift, fade-in and spin animation for the selected cell; null means it is built and
     * started on the next call to startSelectedAnimation.
     */
    private AnimatorSet rotateAnimator = null;
    /**
     * When true, icon clicks are not logged to EventTracker.
     */
    private boolean isPreview = false;
    /**
     * Asset paths whose m4a suffix addMusicItems swaps for aac before storing them.
     */
    private String[] builtinMusicPaths = new String[] {"music/m21/music.m4a", "music/m22/music.m4a"};

    public MusicAdapter(Context context) {
        this.context = context;
        musicItems = new ArrayList<>();
    }

    public MusicAdapter(Context context, boolean isPreview) {
        this(context);
        this.isPreview = isPreview;
    }

    /**
     * Animates a lifted cell back to the unselected look in 50 ms. The lift goes from -10dp to 0,
     * icon and name alpha go from 1 to 0.8, shadow alpha goes from 1 to 0, and the icon's current
     * rotation returns to 0. Except for rotation, the start values are fixed rather than read from
     * the cell.
     */
    private void animateReset(MusicViewHolder holder) {
        if (holder == null) {
            return;
        }

        View _normalLayout = holder.normalLayout;
        View _icon = holder.icon;
        View _iconShadow = holder.iconShadow;
        View _nameLayout = holder.nameText;

        ObjectAnimator translationY =
                ObjectAnimator.ofFloat(
                        _normalLayout,
                        "translationY",
                        -1.0f * ThreadUtils.dp2px(context, 10.0f),
                        0);
        ObjectAnimator alpha0 = ObjectAnimator.ofFloat(_icon, "alpha", 1.0f, 0.8f);
        ObjectAnimator alpha1 = ObjectAnimator.ofFloat(_iconShadow, "alpha", 1.0f, 0f);
        ObjectAnimator alpha2 = ObjectAnimator.ofFloat(_nameLayout, "alpha", 1.0f, 0.8f);
        ObjectAnimator rotation = ObjectAnimator.ofFloat(_icon, "rotation", _icon.getRotation(), 0);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translationY, alpha1, alpha0, alpha2, rotation);
        animatorSet.setDuration(50);
        animatorSet.start();
    }

    /**
     * Sets the resting look at once with no animation: icon and name at alpha 1 when selected or
     * 0.8 otherwise, shadow hidden, no lift and no rotation.
     */
    private void applyItemState(MusicViewHolder holder, boolean isSelected) {
        if (holder == null) {
            return;
        }

        View _normalLayout = holder.normalLayout;
        View _icon = holder.icon;
        View _nameLayout = holder.nameText;
        View _iconShadow = holder.iconShadow;

        _icon.setAlpha(isSelected ? 1.0f : 0.8f);
        _nameLayout.setAlpha(isSelected ? 1.0f : 0.8f);
        _iconShadow.setAlpha(0);
        _normalLayout.setTranslationY(0);
        _icon.setRotation(0);
    }

    /**
     * Builds and starts the selected-cell animation when none exists; otherwise it snaps
     * selectedHolder straight to the final lifted, opaque state without restarting the spin. The
     * animators drive plain values through update listeners instead of targeting a view, so one
     * running set follows whatever cell selectedHolder points to.
     */
    private void startSelectedAnimation() {
        if (rotateAnimator == null) {
            ValueAnimator y =
                    ValueAnimator.ofFloat(0, -1.0f * ThreadUtils.dp2px(context, 10.0f));
            y.setDuration(500);
            y.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            float translationY = (float) valueAnimator.getAnimatedValue();
                            // Skips frames once the held cell has been recycled for another
                            // position, which shows up in the tag set on bind or click.
                            if (selectedHolder == null
                                    || (int) selectedHolder.itemView.getTag() != selectedPosition) {
                                return;
                            }
                            selectedHolder.normalLayout.setTranslationY(translationY);
                        }
                    });
            ValueAnimator alpha =
                    ObjectAnimator.ofFloat(0.8f, 1.0f);
            alpha.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            float value = (float) valueAnimator.getAnimatedValue();
                            if (selectedHolder == null
                                    || (int) selectedHolder.itemView.getTag() != selectedPosition) {
                                return;
                            }
                            selectedHolder.icon.setAlpha(value);
                            selectedHolder.nameText.setAlpha(value);
                            // Maps the 0.8 to 1.0 fade onto a shadow alpha of 0 to 1; for example,
                            // 0.9 gives (0.9 - 0.8) / 0.2 = 0.5.
                            selectedHolder.iconShadow.setAlpha((value - 0.8f) / 0.2f);
                        }
                    });
            alpha.setDuration(500);
            ValueAnimator rotateAni =
                    ObjectAnimator.ofFloat(0, 360.0f);
            rotateAni.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            float value = (float) valueAnimator.getAnimatedValue();
                            if (selectedHolder == null
                                    || (int) selectedHolder.itemView.getTag() != selectedPosition || selectedPosition == 1) {
                                return;
                            }
                            selectedHolder.icon.setRotation(value);
                        }
                    });
            // One full 360 degree turn every 5 seconds at constant speed, repeated until the set
            // is cancelled.
            rotateAni.setDuration(5000);
            rotateAni.setRepeatCount(ValueAnimator.INFINITE);
            rotateAni.setInterpolator(new LinearInterpolator());
            rotateAnimator = new AnimatorSet();
            // The lift and the fade run together for 500 ms before the spin starts.
            if (y != null) {
                rotateAnimator.playTogether(y, alpha);
            } else {
                rotateAnimator.play(alpha);
            }
            // Keep spinning the icon once the lift/fade-in has finished
            rotateAnimator.play(rotateAni).after(alpha);
            rotateAnimator.addListener(
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            super.onAnimationCancel(animation);
                        }
                    });
            rotateAnimator.start();
        } else {
            // Reached when a rebind finds the animation already built. The new holder gets the end
            // state directly, and the running spin then reaches it through the listeners above.
            if (selectedHolder != null) {
                selectedHolder.normalLayout.setTranslationY(-1.0f * ThreadUtils.dp2px(context, 10.0f));
                selectedHolder.icon.setAlpha(1.0f);
                selectedHolder.nameText.setAlpha(1.0f);
                selectedHolder.iconShadow.setAlpha(1.0f);
            }
        }
    }

    /**
     * Exact string match against builtinMusicPaths; a null path never matches.
     */
    private boolean isBuiltinMusic(String path) {
        for (String p : builtinMusicPaths) {
            if (p.equals(path)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return musicItems.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Appends the items after rewriting built-in paths in place on the caller's objects; for
     * example, music/m21/music.m4a becomes music/m21/music.aac, and every occurrence of m4a in the
     * path is replaced. A null list adds nothing but still refreshes every row.
     */
    public void addMusicItems(List<MusicItem> items) {
        if (items != null) {
            for (MusicItem item : items) {
                if (isBuiltinMusic(item.mMusicPath)) {
                    item.mMusicPath = item.mMusicPath.replace("m4a", "aac");
                }
            }
            musicItems.addAll(items);
        }

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MusicViewHolder holder, int position) {
        int p = position;
        // A null item leaves the holder showing whatever it last displayed.
        final MusicItem item = musicItems.get(p);
        if (item == null) {
            return;
        }
        // Only icons whose asset path starts with music are loaded, named and made clickable;
        // other items keep the holder's previous icon, text and click listener.
        if (!TextUtils.isEmpty(item.mMusicIcon) && item.mMusicIcon.startsWith("music")) {
            if (holder.normalLayout.getVisibility() == View.GONE) {
                holder.normalLayout.setVisibility(View.VISIBLE);
            }
            if (holder.icon.getVisibility() == View.GONE) {
                holder.icon.setVisibility(View.VISIBLE);
            }
            if (holder.iconShadow.getVisibility() == View.GONE) {
                holder.iconShadow.setVisibility(View.VISIBLE);
            }

            Glide.with(context)
                    .load("file:///android_asset/" + item.mMusicIcon)
                    .into(holder.icon);

            String nameStr = item.mMusicName;
            // Placeholder names are swapped for localized strings; any other name is shown as
            // given.
            if (MusicItem.MUSIC_NONE.equals(nameStr)) {
                nameStr = context.getString(R.string.music_item_none);
            } else if (MusicItem.MUSIC_LOCAL.equals(nameStr)) {
                nameStr = context.getString(R.string.music_item_local);
            } else if (MusicItem.MUSIC_DEFAULT.equals(nameStr)) {
                nameStr = context.getString(R.string.music_item_default);
            }

            holder.nameText.setText(nameStr);

            holder.icon.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!isPreview) {
                                EventTracker.logEvent(context, "ANIedit_musicItem_click", "music_item", item.mMusicName);
                            }
                            // Without a listener the click is only logged and the selection does
                            // not change.
                            if (listener != null) {
                                boolean isLocal = MusicItem.MUSIC_LOCAL.equals(item.mMusicName);
                                // A second click on the current item does nothing. The local item
                                // always reaches the listener, because it never becomes the
                                // selection.
                                if (selectedPosition == position && !isLocal) {
                                    return;
                                }
                                int lastPosition = selectedPosition;
                                if (!isLocal) {
                                    selectedPosition = position;
                                    // The clicked holder becomes selectedHolder and is tagged with
                                    // its position so the animation callbacks accept it.
                                    selectedHolder = holder;
                                    selectedHolder.itemView.setTag(selectedPosition);

                                    // Cancelling and dropping the animator makes the rebind of the
                                    // new position start a fresh lift, fade and spin instead of
                                    // snapping.
                                    if (rotateAnimator != null && rotateAnimator.isRunning()) {
                                        rotateAnimator.cancel();
                                        rotateAnimator = null;
                                    }

                                    // Rebinding the old position resets it, and rebinding the new
                                    // one starts its animation.
                                    notifyItemChanged(lastPosition);
                                    notifyItemChanged(selectedPosition);
                                }

                                listener.onMusicSelected(item);
                            }
                        }
                    });
        }

        // A selected position 0 is shown with the check mark and no animation. Position 1 shows
        // the check mark and animates without spinning, and any other position animates with the
        // check mark hidden.
        if (selectedPosition == p) {
            if (selectedPosition == 0) {
                holder.selectIcon.setVisibility(View.VISIBLE);
                applyItemState(holder, true);
            } else {
                if (selectedPosition == 1) {
                    holder.selectIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.selectIcon.setVisibility(View.GONE);
                }
                // Re-points selectedHolder in case the selected position is now drawn by a
                // different holder.
                selectedHolder = holder;
                selectedHolder.itemView.setTag(selectedPosition);
                startSelectedAnimation();
            }
        } else {
            holder.selectIcon.setVisibility(View.GONE);
            // Retagging holders that already carry a tag makes a stale selectedHolder fail the tag
            // test. The running animation then stops writing to a cell that now shows another
            // item.
            if ((Integer) holder.itemView.getTag() != null) {
                holder.itemView.setTag(p);
            }

            // A cell still lifted from an earlier selection animates back; a cell with no lift is
            // set directly.
            if (holder.normalLayout.getTranslationY() != 0) {
                animateReset(holder);
            } else {
                applyItemState(holder, false);
            }
        }

        // Only the first cell shows the leading margin.
        if (p == 0) {
            holder.leftMarginLayout.setVisibility(View.VISIBLE);
        } else {
            holder.leftMarginLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView =
                LayoutInflater.from(context).inflate(R.layout.music_item_layout, viewGroup, false);

        MusicViewHolder holder = new MusicViewHolder(itemView);
        return holder;
    }

    /**
     * Holds the views of music_item_layout that binding and the animations change.
     */
    public static class MusicViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout normalLayout;
        private ImageView icon;
        private ImageView iconShadow;
        private TextView nameText;
        private ImageView selectIcon;

        private RelativeLayout leftMarginLayout;

        public MusicViewHolder(View itemView) {
            super(itemView);

            leftMarginLayout = (RelativeLayout) itemView.findViewById(R.id.item_left_margin_rl);
            normalLayout = (RelativeLayout) itemView.findViewById(R.id.music_normal_layout);
            iconShadow = (ImageView) itemView.findViewById(R.id.music_normal_icon_shadow);
            icon = (ImageView) itemView.findViewById(R.id.music_normal_icon);
            nameText = (TextView) itemView.findViewById(R.id.music_name_txt);
            selectIcon = (ImageView) itemView.findViewById(R.id.music_normal_icon_select);
        }
    }

    /**
     * Resets the selected cell to the unselected look and stops the animation. selectedPosition is
     * kept, so the next bind of that position shows it as selected again.
     */
    public void clearSelection() {
        if (selectedHolder == null) {
            return;
        }
        applyItemState(selectedHolder, false);
        selectedHolder = null;

        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }

    public void setMusicSelectListener(MusicSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the selection without calling the listener and rebinds both the old and the new
     * position; the position is not range-checked.
     */
    public void setSelectedPosition(int position) {
        int lastPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(lastPosition);
        notifyItemChanged(selectedPosition);
    }

    public interface MusicSelectListener {
        void onMusicSelected(MusicItem item);
    }
}
