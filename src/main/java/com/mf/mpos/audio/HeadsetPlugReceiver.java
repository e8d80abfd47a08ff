/*
 * Keeps one public flag current: the constructor seeds it from AudioManager, and each plug
 * broadcast overwrites it.
 */
package com.mf.mpos.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/** Tracks whether something (the reader) is plugged into the headset jack. */
public class HeadsetPlugReceiver extends BroadcastReceiver {
    public boolean isHeadSetConnect;

    public HeadsetPlugReceiver(AudioManager audioManager) {
        isHeadSetConnect = audioManager.isWiredHeadsetOn();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioManager.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            // A state of 1 means plugged; any other value, including a missing extra read as 0,
            // means unplugged.
            isHeadSetConnect = intent.getIntExtra("state", 0) == 1;
        }
    }
}
