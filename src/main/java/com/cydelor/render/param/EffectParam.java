package com.cydelor.render.param;

import android.graphics.Bitmap;

/**
 * One effect's settings as the renderers read them. dirty and needLoad start set, so the first
 * pass pushes every value and loads the effect's resources once.
 */
public abstract class EffectParam {
    public boolean dirty = true;
    public boolean needLoad = true;
    public boolean needsUpdate;
    /**
     * disabled and enabled are separate flags; neither is derived from the other.
     */
    public boolean disabled;
    public boolean enabled = true;
    public boolean encrypt;
    public boolean encrypted;
    public boolean isResUpdate;

    public int mode;
    public int action;
    public float size;
    /**
     * alpha 1 and speed 1 start as no change; the centre starts at the middle, 0.5 on each axis.
     */
    public float alpha = 1f;
    public float centerX = 0.5f;
    public float centerY = 0.5f;
    public float speed = 1f;
    public float extra;
    public Bitmap mask;

    /** True when the effect has nothing to draw. */
    public abstract boolean isEmpty();
}
