package com.cydelor.slideplayersdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Reports the music stream's volume, 0..1, whenever the system volume changes.
 */
public class SysVolumeBroadcastReceiver extends BroadcastReceiver {
    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";

    private final Context context;
    private VolumeChangeListener listener;
    private boolean registered;

    public SysVolumeBroadcastReceiver(Context context) {
        // The application context keeps the receiver from holding an activity, and register and
        // unregister use the same context.
        this.context = context.getApplicationContext();
    }

    public void setListener(VolumeChangeListener listener) {
        this.listener = listener;
    }

    public void registerVolumeReceiver() {
        // The flag stops repeated calls from registering twice. It also stops unregister from
        // throwing for a receiver that is not registered.
        if (!registered) {
            context.registerReceiver(this, new IntentFilter(VOLUME_CHANGED_ACTION));
            registered = true;
        }
    }

    public void unregisterVolumeReceiver() {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The listener is read once into a local so that a setListener(null) between the check and
        // the call cannot cause a null call.
        VolumeChangeListener l = listener;
        if (l == null || am == null) {
            return;
        }
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Example: volume 7 of max 15 gives about 0.47. A max of 0 gives 0 instead of dividing by
        // zero.
        l.onVolumeChanged(max > 0 ? am.getStreamVolume(AudioManager.STREAM_MUSIC) * 1f / max : 0f);
    }

    public interface VolumeChangeListener {
        void onVolumeChanged(float volume);
    }
}
