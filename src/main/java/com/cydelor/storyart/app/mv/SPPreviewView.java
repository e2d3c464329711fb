package com.cydelor.storyart.app.mv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cydelor.mvengine.SlidePlayerView;
import com.cydelor.slideplayersdk.bean.FrameTime;
import com.cydelor.storyart.common.bean.CateBean;
import com.cydelor.storyart.m.ResourceUtils;
import com.cydelor.storyart.m.StoryConstants;

/**
 * A home row item that previews its template or MV. Each bind puts a fresh SlidePlayerView behind
 * the item's own views (a player keeps what it parsed for life); destroy removes it, which tears
 * the player down.
 */
public class SPPreviewView extends FrameLayout {

    private SlidePlayerView player;
    private CateBean.ResType resType = CateBean.ResType.MV;
    /**
     * True once the current player reports it is prepared; destroy resets it, and so does every
     * bind.
     */
    private boolean prepared;

    public SPPreviewView(Context context) {
        super(context);
    }

    public SPPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResType(CateBean.ResType resType) {
        this.resType = resType;
    }

    /** The player keeps the slide's own aspect, so a square item needs nothing more. */
    public void setRatio(boolean square) {
    }

    public void bindData(CateBean bean) {
        bindResource(bean);
    }

    public void bindResource(CateBean bean) {
        // The old player goes first, so there is never more than one player child and no stale
        // prepared flag.
        destroy();
        // MV items read from the MV template folder; other items read from the template sub-folder
        // named by the id.
        String folder = resType == CateBean.ResType.MV
                ? StoryConstants.getMvTemplatePath(getContext(), bean.getId())
                : ResourceUtils.getTemplateSubDir(String.valueOf(bean.getId()));
        player = new SlidePlayerView(getContext());
        player.setOnPreparedListener(new SlidePlayerView.PreparedListener() {
            @Override
            public void onPrepared() {
                prepared = true;
            }

            @Override
            public void onFrame(FrameTime state) {
            }
        });
        // Index 0 places the player beneath the item's own child views.
        addView(player, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        player.setDataSource(folder);
    }

    public boolean isLoaded() {
        // Loaded only means a player exists; isPrepared tells whether it is ready.
        return player != null;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Does nothing before the first bind or after destroy.
     */
    public void play() {
        if (player != null) {
            player.start();
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    public void destroy() {
        prepared = false;
        if (player != null) {
            // Clearing the field turns play and stop into no-ops until the next bind.
            removeView(player);
            player = null;
        }
    }
}
