/*
 * Background service that watches the system clipboard and, on each text copy, opens an activity
 * with the copied text in its "clip" extra. The activity is the menu overlay by default, or a
 * translate, define, Wikipedia or map screen chosen from the copy-action preference. onCreate
 * registers the listener and may run the service in the foreground, and onDestroy removes the
 * listener. START_STICKY and a restart alarm set when the task is removed ask the system to bring
 * the service back. Each clipboard change is handled on a new thread.
 */
package com.brabetro.app.BrabeTro.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.brabetro.app.BrabeTro.ApplicationLoader;
import com.brabetro.app.BrabeTro.R;
import com.brabetro.app.BrabeTro.object.Alarm;
import com.brabetro.app.BrabeTro.ui.DefineActivity;
import com.brabetro.app.BrabeTro.ui.MainActivity;
import com.brabetro.app.BrabeTro.ui.MapsOsmdroidActivity;
import com.brabetro.app.BrabeTro.ui.TranslateActivity;
import com.brabetro.app.BrabeTro.ui.WikipediaActivity;

public class ClipboardMonitor extends Service implements ClipboardManager.OnPrimaryClipChangedListener {

	private static final String TAG = "ClipboardMonitor";

	private ClipboardManager mClipboard;

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate");
		super.onCreate();

		// Registrarse al listener del Clipboard
		mClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		// The listener is added once per instance here and removed in onDestroy. onStartCommand adds
		// nothing, so repeated starts don't register it twice.
		mClipboard.addPrimaryClipChangedListener(this);

		// The same flag decides in onDestroy whether Alarm.cancelAlarm runs, so the two methods
		// read it as a pair.
		if (ApplicationLoader.notificationForegroundEnable) {
			notificationForeground();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand");
		// START_STICKY asks the system to recreate the service after killing its process; the new
		// instance runs onCreate again and registers the listener anew.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		// Removing the listener stops the clipboard manager from calling back into this destroyed
		// instance.
		mClipboard.removePrimaryClipChangedListener(this);
		if (!ApplicationLoader.notificationForegroundEnable) {
			Log.d(TAG,"Calling cancelAlarm()");
			Alarm.cancelAlarm();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onPrimaryClipChanged() {
		// A fresh thread per change keeps the activity-manager query and launch off the caller's
		// thread; two quick copies can therefore be handled at the same time.
		Thread mThread = new Thread(new Runnable() {
			public void run() {
				if (mClipboard.hasPrimaryClip()) {
					String clip = "";
					try {
						// Only the first clip item is read. A non-text item makes getText return
						// null, the exception is caught, and clip stays empty, so nothing is
						// launched.
						clip = mClipboard.getPrimaryClip().getItemAt(0).getText().toString();
					} catch (Exception ex) {
						Log.e(TAG, "error: " + ex.getMessage());
					}

					// Only send intent if local not already launched
					Log.d(TAG, "Running Menu Overlay: " + isActivityRunning("MenuOverlayActivity"));
					// The top-activity check keeps a second menu overlay from opening over one
					// already showing.
					if (clip.length() > 0 && !isActivityRunning("MenuOverlayActivity")) {
						Log.d(TAG,"Arranco Activity MenuOverlayActivity");
						Class activity = MenuOverlayActivity.class;
						SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(ClipboardMonitor.this);
						// The key is the one the settings screen writes, defaulting to "menu"; any
						// value other than the four matched below, "menu" included, keeps
						// MenuOverlayActivity.
						String action = mSharedPreferences.getString(getString(R.string.copy_action_text_preference_key), "menu");
						Log.d(TAG,"action = "+action);
						try {
							if (action.equals("translate")) {
								activity = TranslateActivity.class;
							} else if (action.equals("define")) {
								activity = DefineActivity.class;
							} else if (action.equals("wikipedia")) {
								activity = WikipediaActivity.class;
							} else if (action.equals("map")) {
								activity = MapsOsmdroidActivity.class;
							}
						}catch (Exception ex)
						{
							ex.printStackTrace();
						}

						Intent intent = new Intent(ClipboardMonitor.this, activity);
						intent.putExtra("clip", clip);
						// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service
						// context, which has no task of its own.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				}
			}
		});
		mThread.start();
	}


	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Log.d(TAG, "Se ha detectado el cierre del proceso, reiniciemos");
		// The alarm starts this same service class in this package 1000 ms of elapsed time after
		// the task is removed. FLAG_ONE_SHOT lets the pending intent fire once. ELAPSED_REALTIME
		// does not wake a sleeping device, so the start can come later.
		Intent iRestartService = new Intent(getApplicationContext(),this.getClass());
		iRestartService.setPackage(getPackageName());
		PendingIntent pendingRestartService = PendingIntent.getService(getApplicationContext(), 1, iRestartService, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, pendingRestartService);
	}

	/**
	 * Makes the service a foreground service under notification id 1, with minimum priority and
	 * secret visibility, which hides it on the lock screen; tapping it opens MainActivity.
	 */
	private void notificationForeground() {
		Log.d(TAG, "notificationForeground");

		Intent intent = new Intent(this, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

		Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

		final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setContentTitle(getResources().getString(R.string.app_name))
				.setSmallIcon(R.drawable.blank)
				.setLargeIcon(icon)
				.setPriority(NotificationCompat.PRIORITY_MIN)
				.setWhen(0)
				.setContentText("Servicio iniciado")
				.setAutoCancel(true)
				.setVisibility(NotificationCompat.VISIBILITY_SECRET)
				.setColor(getResources().getColor(R.color.white))
				.setCategory(NotificationCompat.CATEGORY_SERVICE)
				.setContentIntent(pendingIntent)
				.build();
		startForeground(1, mBuilder.build());
	}

	private boolean isActivityRunning(String activityName) {
		ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first task returned, the most recent, is checked, matching its top activity by
		// class-name suffix. Example: "a.b.MenuOverlayActivity" ends with ".MenuOverlayActivity"
		// and gives true, while "a.b.MyMenuOverlayActivity" does not.
		ActivityManager.RunningTaskInfo taskInfo = manager.getRunningTasks(Integer.MAX_VALUE).get(0);
		ComponentName componentInfo = taskInfo.topActivity;
		return componentInfo.getClassName().endsWith("." + activityName);
	}
}
