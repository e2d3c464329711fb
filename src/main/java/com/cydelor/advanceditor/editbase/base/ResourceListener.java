package com.cydelor.advanceditor.editbase.base;

/** The host's resource side, handed to an editor view with setResourceListener. */
public interface ResourceListener {
}
