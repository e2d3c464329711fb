package com.cydelor.codecsdk.base.monitor;

import com.cydelor.common.utils.LogUtils;

/**
 * Names a decode job and logs which object it is attached to.
 */
public final class DecodeMonitor {
    private final String name;
    private String tag;

    private DecodeMonitor(String name) {
        this.name = name;
    }

    public static DecodeMonitor create(String name) {
        return new DecodeMonitor(name);
    }

    public void attach(Object owner) {
        // Only logs and keeps no reference to owner. tag prints as "null" until setTag is called.
        LogUtils.d(name, "attach " + tag + ": " + owner);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
