package com.cydelor.advanceditor.editbase;

/**
 * What an editor is opened with; handed to the engine that createEngine builds.
 */
public class EditorParams {
}
