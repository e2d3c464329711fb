package com.cydelor.advanceditor.editbase.engine;

import com.cydelor.advanceditor.editbase.EditorParams;

/** The engine a plain editor view creates. */
public class DefaultEngine extends Engine {
    /**
     * Kept as passed; subclasses read it, and nothing here copies it.
     */
    protected final EditorParams params;

    public DefaultEngine(EditorParams params) {
        this.params = params;
    }
}
