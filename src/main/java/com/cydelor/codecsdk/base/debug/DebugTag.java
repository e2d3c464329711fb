package com.cydelor.codecsdk.base.debug;

/**
 * A module name and a scene name that label a codec's log lines.
 */
public final class DebugTag {
    public final String module;
    public final String scene;

    private DebugTag(String module, String scene) {
        this.module = module;
        this.scene = scene;
    }

    public static DebugTag create(String module, String scene) {
        return new DebugTag(module, scene);
    }

    @Override
    public String toString() {
        // Example: module "Decoder" and scene "Edit" give "Decoder-Edit". A null part prints as
        // "null".
        return module + "-" + scene;
    }
}
