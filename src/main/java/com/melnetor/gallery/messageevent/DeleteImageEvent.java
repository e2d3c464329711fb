package com.melnetor.gallery.messageevent;

/** Files deleted (or to delete) by path; the flag marks a delete already done in BrowseImgActivity. */
public class DeleteImageEvent {
    private boolean mBrowseActDeleteImg = false;
    private String[] mDelStringArray;

    /**
     * No paths: getDelStringArray returns null for an event built this way.
     */
    public DeleteImageEvent() {
    }

    public DeleteImageEvent(String[] paths) {
        mDelStringArray = paths;
    }

    public void setBrowseActDeleteImg(boolean browseActDeleteImg) {
        mBrowseActDeleteImg = browseActDeleteImg;
    }

    public String[] getDelStringArray() {
        return mDelStringArray;
    }
}
