package com.cydelor.render.groupScene;

import android.content.Context;
import android.util.SparseArray;

/**
 * Keeps the group-scene callback of each scene effect (tool 142); the native player reports a
 * scene's group changes through it. Nothing is reported while paused.
 */
public class GroupSceneRenderer {
    private final Context context;
    private final SparseArray<Callback> callbacks = new SparseArray<>();
    private boolean paused;

    /** The native player's group-scene callback; the player calls it, the app adds no methods. */
    public interface Callback {
    }

    public GroupSceneRenderer(Context context) {
        // Keeps the application context, so no Activity is held.
        this.context = context.getApplicationContext();
    }

    public Callback registerCallback(int nativeId) {
        Callback callback = new Callback() {
        };
        // Registering the same nativeId again replaces the earlier callback.
        callbacks.put(nativeId, callback);
        return callback;
    }

    public void onPause() {
        // Only sets the flag read through isPaused; nothing here stops or queues reports.
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }
}
