package com.cydelor.storyart.app.vm;

/** Playback state of a preview. */
public enum Status {
    /**
     * START means the preview plays, which hides the status icon; RESTART shows it.
     */
    START,
    RESTART
}
