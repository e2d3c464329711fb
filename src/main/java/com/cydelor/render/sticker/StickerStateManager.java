/*
 * Bridges native sticker callbacks to app listeners and background music. registerCallback creates
 * one callback per app-side id. Its events are posted to a Handler, so listener calls and
 * StickerMusicPlayer work run on the thread whose looper created this manager. On init the
 * callback sets up BGM for the native id. On a state change it decodes the bit field, notifies the
 * listener and lets mouth-open drive playback. Listeners are looked up as each event runs, so one
 * may be set before or after registerCallback.
 */
package com.cydelor.render.sticker;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;

import com.cydelor.common.utils.LogUtils;

import java.util.Arrays;

/**
 * <p>
 * - 负责Scene 状态的处理
 * - 负责Music 处理
 */
public class StickerStateManager {

    /**
     * Application context, kept instead of the one passed in and used only to open BGM assets.
     */
    private Context context;

    private SparseArray<NativeStkCallback> callbacks;

    private SparseArray<StickerListener> listeners; // 应用层 状态Listener

    private StickerMusicPlayer musicPlayer; // 管理Bgm 播放

    /**
     * Created with the no-argument constructor, so it binds to the current thread's Looper. The
     * constructor must therefore run on a thread that has one.
     */
    private Handler handler;

    public StickerStateManager(Context context) {
        this.context = context.getApplicationContext();

        callbacks = new SparseArray<>();
        listeners = new SparseArray<>();

        musicPlayer = new StickerMusicPlayer();
        handler = new Handler();
    }

    private NativeStkCallback createCallback(int id) {
        return new NativeStkCallback() {
            @Override
            public void onStkInit(final int nativeId, final String stickerDir, final int bgmIndex,
                                  final String bgmDir, final int initIndex) {
                LogUtils.e("StickerStateManager", "onStickerInit stkDir " + stickerDir
                        + " bgmIndex " + bgmIndex + " bgmDir " + bgmDir);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // bgmDir is passed as the BGM file name and bgmIndex as its index.
                        // isTemplate is false, so no Scene trimming happens on this path.
                        musicPlayer.setBgm(context, nativeId, stickerDir, bgmIndex, bgmDir, false);
                        StickerListener listener = listeners.get(id);
                        if (listener != null) {
                            listener.onStickerInit(stickerDir, initIndex);
                        }
                    }
                });
            }

            @Override
            public void onStkShow(int nativeId, String stickerDir, int[] showIndexs) {
                // Only logs the shown indexes, e.g. [2,5] becomes ",2,5", and changes no state.
                if (showIndexs != null && showIndexs.length > 0) {
                    String index = "";
                    for (int i : showIndexs){
                        index = index + "," + i;
                    }
                    LogUtils.trace("StickerStateManager", "onStickerShow stkDir " + stickerDir + " " + showIndexs.length + " index:" + index);
                }
            }

            @Override
            public void onStkStateChanged(final int nativeId, final String stickerDir, final int state, final int[][] index) {

                String index1 = String.format("{ ");
                if (index != null) {
                    for (int i = 0; i < index.length; i++) {
                        String elem = Arrays.toString(index[i]) + " ,";
                        index1 = index1 + elem;
                    }
                }
                index1 = index1 + String.format(" }");
                LogUtils.e("StickerStateManager", "onStickerStateChanged status " + Integer.toBinaryString(state) +  " show index " +  index1);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        StickerListener listener = listeners.get(id);
                        if (listener != null) {
                            StickerState stickerState = new StickerState();
                            // stickerPath is set before parseState because isFourGrid is derived
                            // from it.
                            stickerState.stickerPath = stickerDir;
                            parseState(stickerState, state);

                            listener.onStateChanged(stickerState, index);
                            // Mouth-open drives the music: playing while the mouth is open,
                            // rewound and paused otherwise. The native id is passed here, the
                            // same key that setBgm uses for the BGM entry.
                            musicPlayer.updatePlayback(nativeId, stickerDir, stickerState.isMouthOpen);
                        }
                    }
                });
            }
        };
    }



    /**
     * Reads one bit per flag, from bit 0 upward. Example: state 3 (binary 11) sets only isValid
     * and isMouthOpen. Bit 11 is not read. isFourGrid is instead true when the path does not end
     * in "Scene".
     */
    private StickerState parseState(StickerState stickerState, int state) {
        int flag = 1;
        stickerState.isValid = (state >> 0 & flag) == flag;
        stickerState.isMouthOpen = (state >> 1 & flag) == flag;
        stickerState.isEyeBlink = (state >> 2 & flag) == flag;
        stickerState.isNeedFace = (state >> 3 & flag) == flag;
        stickerState.isNeedMouth = (state >> 4 & flag) == flag;
        stickerState.isNeedBlink = (state >> 5 & flag) == flag;
        stickerState.isNeedFrontCam = (state >> 6 & flag) == flag;
        stickerState.isNeedBackCam = (state >> 7 & flag) == flag;
        stickerState.isNeedLandscape = (state >> 8 & flag) == flag;
        stickerState.isNeedPortrait = (state >> 9 & flag) == flag;
        stickerState.isNeedVideo = (state >> 10 & flag) == flag;
        stickerState.isFourGrid = !stickerState.stickerPath.endsWith("Scene");
        stickerState.isBgm = (state >> 12 & flag) == flag;
        stickerState.isMagic = (state >> 13 & flag) == flag;

        return stickerState;
    }

    /**
     * A later call with the same id replaces the stored callback, and the caller gets the new one
     * to hand on.
     */
    public NativeStkCallback registerCallback(int id) {
        NativeStkCallback callback = createCallback(id);
        callbacks.put(id, callback);
        return callback;
    }

    public void setStickerListener(int id, StickerListener listener) {
        listeners.put(id, listener);
    }

    /**
     * Clears callbacks and listeners, then releases every player. State-change events posted
     * earlier then find no listener and skip both notification and the playback update.
     */
    public void release() {
        callbacks.clear();
        listeners.clear();
        musicPlayer.releaseAll();
    }

    public void pauseAll() {
        musicPlayer.pauseAll();
    }
}
