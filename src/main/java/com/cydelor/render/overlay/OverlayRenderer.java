package com.cydelor.render.overlay;

import android.content.Context;
import android.util.SparseArray;

/** Keeps the overlay callback of each scene effect (tool 142), through which the native player draws overlays. */
public class OverlayRenderer {
    private final Context context;
    private final SparseArray<Callback> callbacks = new SparseArray<>();

    /** The native player's overlay callback; the player calls it, the app adds no methods. */
    public interface Callback {
    }

    public OverlayRenderer(Context context) {
        // Keeps the application context, not the one passed in, so no Activity is held.
        this.context = context.getApplicationContext();
    }

    public Callback registerCallback(int nativeId) {
        Callback callback = new Callback() {
        };
        // Registering the same nativeId again replaces the earlier callback.
        callbacks.put(nativeId, callback);
        return callback;
    }
}
