/*
 * Describes one selectable music entry and offers three shared presets with positions 0, 1 and 2;
 * equality depends on the path field alone.
 */
package com.cydelor.storyart.bean;

import android.text.TextUtils;

public class MusicItem {
    public static final String MUSIC_NONE = "None";
    public static final String MUSIC_LOCAL = "Local";
    public static final String MUSIC_DEFAULT = "Default";
    public static final String MUSIC_DEFAULT_ICON = "music/mvdefault/thumbNew.webp";

    public static final MusicItem NONE = new MusicItem(MUSIC_NONE, "music/m0/thumbNew.png", MUSIC_NONE, 0);
    public static final MusicItem LOCAL = new MusicItem(MUSIC_LOCAL, "music/mLocal/thumb.png", MUSIC_LOCAL, 1);
    public static final MusicItem DEFAULT = new MusicItem(MUSIC_DEFAULT, MUSIC_DEFAULT_ICON, MUSIC_DEFAULT, 2);

    public String mMusicName;
    public String mMusicIcon;
    public String mMusicPath;
    public int mPosition;         //音乐位置

    public MusicItem() {
    }

    public MusicItem(String musicName, String musicIcon, String musicPath, int position) {
        mMusicName = musicName;
        mMusicIcon = musicIcon;

        mMusicPath = musicPath;
        mPosition = position;
    }

    @Override
    public boolean equals(Object obj) {
        // Two items with the same non-empty path are equal whatever their name, icon or position,
        // so NONE equals any new MusicItem whose path is MUSIC_NONE. A null or empty path falls
        // back to identity comparison.
        if (!TextUtils.isEmpty(mMusicPath) && obj != null && obj instanceof MusicItem) {
            return mMusicPath.equals(((MusicItem) obj).mMusicPath);
        } else {
            return super.equals(obj);
        }
    }
}
