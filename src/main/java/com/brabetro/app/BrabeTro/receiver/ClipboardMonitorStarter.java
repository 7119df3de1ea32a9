/*
 * Broadcast receiver that, for any intent delivered to it, asks ApplicationLoader to start the
 * clipboard monitoring service. It also holds a helper that reports whether a service class is
 * among the running services.
 */
package com.brabetro.app.BrabeTro.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brabetro.app.BrabeTro.ApplicationLoader;

public class ClipboardMonitorStarter extends BroadcastReceiver {

    private static final String TAG = "ClipboardMonitorStarter";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive");

        ApplicationLoader.startMonitoringService();
    }

    private boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A service matches when its fully qualified class name equals the given class's name.
        for(ActivityManager.RunningServiceInfo serviceInfo: manager.getRunningServices(Integer.MAX_VALUE)){
            if(serviceClass.getName().equals(serviceInfo.service.getClassName())) return true;
        }
        return false;
    }
}
