package com.cydelor.advanceditor.photoedit;

import android.content.Context;

import com.cydelor.advanceditor.editbase.EditorParams;
import com.cydelor.advanceditor.editbase.engine.EditorEngine;

/** The engine of the photo editor views. */
public class PhotoEditEngine extends EditorEngine {
    protected final Context context;

    public PhotoEditEngine(Context context, EditorParams params) {
        super(params);
        // Kept for the photo engines built on this one; params go to the base engines.
        this.context = context;
    }
}
