package com.brabetro.app.BrabeTro.object;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.brabetro.app.BrabeTro.ApplicationLoader;

import java.util.Calendar;

/**
 * Schedules and cancels the broadcast "com.brabetro.app.BrabeTro.start". Both schedule methods use
 * request code 0 and the same action, so each replaces the other's PendingIntent.
 */
public class Alarm {
	
	private static final String TAG = "Alarm";	
	
	private Context mContext = null;
	private static AlarmManager mAlarm = null;	
	private static PendingIntent mPIntent;	
	
	public Alarm(Context context){
		mContext = context;
		mAlarm = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
    }

	/**
	 * One-shot alarm 5000 ms after now, measured on the elapsed-since-boot clock. ELAPSED_REALTIME
	 * does not wake the device.
	 */
	public void scheduleAlarm(){
		Log.d(TAG, "Creando una alarma para 5 segundos....");
	    // Construct the intent broadcast when the alarm fires
		String INTENT_ACTION = "com.brabetro.app.BrabeTro.start";
	    Intent intent = new Intent(INTENT_ACTION);
	    // Create a PendingIntent to be triggered when the alarm goes off
	    mPIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    // Setup a single alarm 5 seconds from now
	    mAlarm.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 5000, mPIntent);
	}
	
	/**
	 * Fires first at the current wall-clock time, then every 5000 ms. RTC does not wake the
	 * device.
	 */
	public void scheduleAlarmRepeat(){
	    Calendar cal = Calendar.getInstance();
	    // Construct the intent broadcast when the alarm fires
	    Intent intent = new Intent("com.brabetro.app.BrabeTro.start");
	    // Create a PendingIntent to be triggered when the alarm goes off
	    mPIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    // Setup periodic alarm every 5 seconds
	    mAlarm.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(), 5 * 1000, mPIntent);
	}
	
	public static void cancelAlarm(){
		Context appContext = ApplicationLoader.appContext;
		Intent intent = new Intent("com.brabetro.app.BrabeTro.start");
		// FLAG_NO_CREATE returns null when no matching PendingIntent exists, so this does nothing
		// if no alarm was scheduled.
		PendingIntent pIntent = PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_NO_CREATE);
		
		if(pIntent != null){
			Log.d(TAG, "Cancelando alarma...");
			AlarmManager alarm = (AlarmManager)appContext.getSystemService(Context.ALARM_SERVICE);
			alarm.cancel(pIntent);
			// Also cancels the PendingIntent itself, so a later FLAG_NO_CREATE lookup finds
			// nothing.
			pIntent.cancel();
		}
	}
}
