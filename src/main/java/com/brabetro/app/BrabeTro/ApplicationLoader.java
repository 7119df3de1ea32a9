package com.brabetro.app.BrabeTro;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brabetro.app.BrabeTro.object.Alarm;
import com.brabetro.app.BrabeTro.receiver.ScreenReceiver;
import com.brabetro.app.BrabeTro.service.ClipboardMonitor;

import org.mapsforge.map.android.graphics.AndroidGraphicFactory;

/**
 * The application: keeps its context and starts the clipboard monitor. Without a foreground
 * notification the monitor is kept alive by a repeating Alarm, whose broadcast comes back to
 * ClipboardMonitorStarter and which ClipboardMonitor.onDestroy cancels.
 */
public class ApplicationLoader extends Application {

	public static volatile Context appContext;
	public static volatile boolean notificationForegroundEnable = false;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();

		// Screen on/off are only delivered to receivers registered at run time
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(new ScreenReceiver(), filter);

		// The mapsforge MapView needs its graphic factory before a layout holding one is inflated
		AndroidGraphicFactory.createInstance(this);
	}

	public static void startMonitoringService() {
		appContext.startService(new Intent(appContext, ClipboardMonitor.class));

		// The repeating alarm's first run is now: schedule it only when none is pending, or each of
		// its broadcasts would schedule the next one at once
		Intent start = new Intent("com.brabetro.app.BrabeTro.start");
		if (!notificationForegroundEnable && PendingIntent.getBroadcast(appContext, 0, start, PendingIntent.FLAG_NO_CREATE) == null) {
			new Alarm(appContext).scheduleAlarmRepeat();
		}
	}
}
