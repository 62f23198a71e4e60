package com.qualaro.robin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives the abandoned-cart reminder broadcast. */
public class AbandonedCartReceiver extends BroadcastReceiver {
    /**
     * Runs on the main thread, so any work here must finish quickly.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
