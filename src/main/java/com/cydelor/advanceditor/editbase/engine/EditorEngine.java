package com.cydelor.advanceditor.editbase.engine;

import com.cydelor.advanceditor.editbase.EditorParams;

/** Base of the engines that edit a picture. */
public class EditorEngine extends DefaultEngine {
    /**
     * Adds no state; params go straight to DefaultEngine unchanged.
     */
    public EditorEngine(EditorParams params) {
        super(params);
    }
}
