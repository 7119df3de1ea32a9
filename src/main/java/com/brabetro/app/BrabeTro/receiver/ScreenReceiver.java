/*
 * Receives screen-on and screen-off broadcasts and only logs which of the two arrived; any other
 * action matches neither branch and does nothing.
 */
package com.brabetro.app.BrabeTro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brabetro.app.BrabeTro.service.ClipboardMonitor;

public class ScreenReceiver extends BroadcastReceiver {

    private static final String TAG = "ScreenReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent myIntent = new Intent(context, ClipboardMonitor.class);

        // The system sends screen on and off only to receivers registered in code, not in the
        // manifest.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            Log.d(TAG,"La pantalla del dispositivo ahora est\u00e1 encendida");

        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            Log.d(TAG, "La pantalla del dispositivo ahora est\u00e1 apagada");

        }
    }
}
