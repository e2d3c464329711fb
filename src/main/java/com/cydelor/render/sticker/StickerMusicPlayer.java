/*
 * Plays looping background music for stickers, with one MediaPlayer per native id kept in a
 * SparseArray. setBgm releases any earlier player for the id and records the directory, name and
 * index. It then builds a player from storage or the app assets and prepares it asynchronously.
 * updatePlayback later starts the player, or rewinds and pauses it, but starts it only when the
 * caller's directory matches the recorded one. Entries are never removed, only reset.
 */
package com.cydelor.render.sticker;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.SparseArray;

import com.cydelor.common.utils.LogUtils;

import java.io.IOException;

/**
 * # 音乐处理
 */
public class StickerMusicPlayer {

    private static final String TAG = "StickerMusicPlayer";

    private SparseArray<BgmInfo> players;

    /**
     * Per-id record. An index of -1 and an empty stickerDir mark an entry that was released or
     * never set up.
     */
    private class BgmInfo {
        int nativeId;
        String stickerDir = "";
        String bgmName = "";
        MediaPlayer player = null;
        int index = -1;

        @Override
        public String toString() {
            return "BgmInfo{" +
                    "nativeId=" + nativeId +
                    ", stickerDir='" + stickerDir + '\'' +
                    ", bgmName='" + bgmName + '\'' +
                    ", index=" + index +
                    '}';
        }
    }

    public StickerMusicPlayer() {
        players = new SparseArray<>();
    }

    /**
     * Stops and releases the player, then resets the index and directory. After this,
     * updatePlayback finds no matching directory and will not start the player. The entry stays in
     * the map. A MediaPlayer in the wrong state throws IllegalStateException, which is logged.
     */
    private void releaseBgm(int nativeId) {
        if (players == null || players.size() <= 0) {
            return;
        }

        BgmInfo info = players.get(nativeId);
        if (info == null) {
            return;
        }

        info.index = -1;
        info.stickerDir = "";
        if (info.player != null) {
            try {
                info.player.stop();
                info.player.release();
            } catch (IllegalStateException e) {
                LogUtils.e(TAG, "MediaPlayer IllegalStateException");
            }
        }
    }

    /**
     * Pauses only while the player is playing and keeps the position, unlike updatePlayback, which
     * rewinds to 0 first.
     */
    private void pauseBgm(int nativeId) {
        if (players == null || players.size() <= 0) {
            return;
        }

        BgmInfo info = players.get(nativeId);
        if (info == null) {
            return;
        }

        MediaPlayer player = info.player;
        if (player != null) {
            try {
                if (player.isPlaying()) {
                    LogUtils.debug(TAG, "player pause");
                    player.pause();
                }
            } catch (IllegalStateException e) {
                LogUtils.e(TAG, "MediaPlayer IllegalStateException");
            }
        }
    }

    public void updatePlayback(int nativeId, String stickerDir, boolean isPlaying) {
        if (players == null || players.size() <= 0) {
            return;
        }

        BgmInfo info = players.get(nativeId);
        if (info == null) {
            return;
        }

        MediaPlayer player = info.player;
        if (player != null) {
            try {
                if (!isPlaying) {
                    if (player.isPlaying()) {
                        LogUtils.debug(TAG, "player pause");
                        // Rewinding before pausing makes the next start begin from the beginning.
                        player.seekTo(0);
                        player.pause();
                    }
                } else {
                    // Starting requires the same directory that setBgm stored, after any Scene
                    // trimming. TextUtils.equals treats two nulls as equal.
                    if(TextUtils.equals(stickerDir, info.stickerDir) && !player.isPlaying()) {
                        player.start();
                        LogUtils.debug(TAG, "player start");
                    }
                }
            } catch (IllegalStateException e) {
                LogUtils.e(TAG, "MediaPlayer IllegalStateException");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void releaseAll() {
        if (players == null || players.size() <= 0) {
            return;
        }

        int len = players.size();
        // releaseBgm leaves entries in place, so the size stays fixed during this loop.
        for (int i = 0 ; i < len ; i++) {
            releaseBgm(players.keyAt(i));
        }
    }

    public void setBgm(Context context, int nativeId, String stickerDir,
                       int index, String bgmName, boolean isTemplate) {
        // Runs before validation, so a call with an empty name or index -1 just stops the existing
        // music for this id.
        releaseBgm(nativeId);

        if (TextUtils.isEmpty(stickerDir) ||
                TextUtils.isEmpty(bgmName) || index == -1)
            return;

        BgmInfo info = players.get(nativeId);
        if (info == null) {
            info = new BgmInfo();
            info.nativeId = nativeId;
            players.put(nativeId, info);
        }

        // 模板的Scene目录使用上一级目录
        if (isTemplate && stickerDir.endsWith("/Scene")) {
            int length = stickerDir.lastIndexOf("/Scene");
            stickerDir = stickerDir.substring(0, length);
        }

        info.stickerDir = stickerDir;
        info.bgmName = bgmName;
        info.index = index;
        LogUtils.debug(TAG, "bgmInfo = " + info.toString());

        MediaPlayer player = new MediaPlayer();
        player.setLooping(true);

        try {
            // Example: stickerDir "pack" and name "song" give "pack/BGM/song.m4a". A name that
            // already ends in .m4a is not extended again.
            String bgmPath = stickerDir + "/BGM/" + bgmName + (!bgmName.endsWith(".m4a") ? ".m4a" : "");
            // An absolute path is read from storage; any other path is opened as an asset.
            if (stickerDir.startsWith("/")) {
                player.setDataSource(bgmPath);
            } else {
                AssetFileDescriptor descriptor = context.getAssets().openFd(bgmPath);
                player.setDataSource(descriptor.getFileDescriptor(),
                        descriptor.getStartOffset(), descriptor.getLength());
            }
            player.setVolume(1f, 1f);
            // Preparation finishes in the background. The player is stored only when setup does
            // not throw.
            player.prepareAsync();
            info.player = player;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void pauseAll() {
        if (players == null || players.size() <= 0) {
            return;
        }

        int len = players.size();
        for (int i = 0 ; i < len ; i++) {
            pauseBgm(players.keyAt(i));
        }
    }
}
