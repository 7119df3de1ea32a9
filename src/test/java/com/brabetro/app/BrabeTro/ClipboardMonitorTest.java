/*
 * Robolectric tests of the clipboard monitor's life cycle. Finishing MainActivity or calling
 * startMonitoringService starts ClipboardMonitor, which is kept alive either by the repeating
 * Alarm or by a foreground notification. Copied text, handled per copy-action preference, opens
 * its screen from the monitor's thread. The last test checks the ScreenReceiver registered at
 * application start. The helpers stage what the monitor reads (the sPrefs switches, the copy
 * action, a faked top task) and then poll the shadow application for the intents it starts.
 */
package com.brabetro.app.BrabeTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.brabetro.app.BrabeTro.object.Clipboard;
import com.brabetro.app.BrabeTro.receiver.ScreenReceiver;
import com.brabetro.app.BrabeTro.service.ClipboardMonitor;
import com.brabetro.app.BrabeTro.service.MenuOverlayActivity;
import com.brabetro.app.BrabeTro.ui.DefineActivity;
import com.brabetro.app.BrabeTro.ui.MainActivity;
import com.brabetro.app.BrabeTro.ui.MapsOsmdroidActivity;
import com.brabetro.app.BrabeTro.ui.TranslateActivity;
import com.brabetro.app.BrabeTro.ui.WikipediaActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;

@RunWith(AppTestRunner.class)
public class ClipboardMonitorTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the alarm service, used to count the repeating Alarm's schedule and to fire it by
	 * hand.
	 */
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	@After
	public void foregroundOff() {
		// The flag is a static field, so a test that sets it true would otherwise stop later tests
		// from scheduling the Alarm.
		ApplicationLoader.notificationForegroundEnable = false;
	}

	/** Switches Translate on and finishes MainActivity, delivering its broadcast. */
	private void finishMainActivity(boolean serviceOn) {
		// The Translate flag decides whether finishing starts anything; with false, the last test
		// sees no broadcast and no started service.
		app.getSharedPreferences("sPrefs", Context.MODE_PRIVATE).edit().putBoolean("Translate", serviceOn).commit();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// The activity is marked finishing before the controller takes it through pause, stop and
		// destroy, as the host does for a finished screen.
		main.get().finish();
		main.pause().stop().destroy();
		// Receivers registered with the shadow application run on the main looper, so the starter
		// only starts the service and schedules the alarm after this idle.
		ShadowLooper.idleMainLooper();
	}

	/** The service the starter started, created and started as the host would. */
	private ServiceController<ClipboardMonitor> startedMonitor() {
		// Each call pops the oldest recorded start, so every startedMonitor call needs a start of
		// its own.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ClipboardMonitor.class.getName(), started.getComponent().getClassName());
		// startCommand(0, 1) means no flags and start id 1, as for a first start.
		return Robolectric.buildService(ClipboardMonitor.class, started).create().startCommand(0, 1);
	}

	private void topActivity(Class<?> top) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, top);
		// The monitor consults this task list; with MenuOverlayActivity on top, a copy opens
		// nothing.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** Copies text with the given copy action; returns the activity the monitor's thread started, or null. */
	private Intent copy(String action, String text, long waitMs) throws InterruptedException {
		// The copy action is written before the clip changes, so the monitor already sees the new
		// action when it handles the clip.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(app.getString(R.string.copy_action_text_preference_key), action).commit();
		((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
		// The monitor's thread starts the screen asynchronously, so recorded starts are polled
		// every 20 ms until waitMs runs out; null then means nothing was opened.
		for (long end = System.currentTimeMillis() + waitMs; System.currentTimeMillis() < end; Thread.sleep(20)) {
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) return next;
		}
		return null;
	}

	private static void assertOpens(Class<?> activity, String clip, Intent started) {
		assertNotNull(started);
		assertEquals(activity.getName(), started.getComponent().getClassName());
		assertEquals(clip, started.getStringExtra("clip"));
	}

	@Test
	public void finishingMainActivityStartsMonitorKeptAliveByAlarmAndCopiesOpenTheirScreens() throws Exception {
		finishMainActivity(true);
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		// Exactly one alarm, repeating every 5000 ms, because the foreground flag is off.
		assertEquals(1, scheduled.size());
		assertEquals(5000, scheduled.get(0).getIntervalMs());
		ServiceController<ClipboardMonitor> monitor = startedMonitor();

		topActivity(MainActivity.class);
		// Action menu opens the overlay and translate goes straight to TranslateActivity; both
		// pass the copied text as the clip extra.
		assertOpens(MenuOverlayActivity.class, "hello", copy("menu", "hello", 20000));
		assertOpens(TranslateActivity.class, "world", copy("translate", "world", 20000));

		// The alarm's broadcast comes back to the starter: the service is started again and the
		// repeating alarm goes on, not scheduled anew for "now"
		long first = scheduled.get(0).getTriggerAtMs();
		alarms.fireAlarm(scheduled.get(0));
		ShadowLooper.idleMainLooper();
		assertNotNull(shadowOf(app).getNextStartedService());
		assertEquals(1, alarms.getScheduledAlarms().size());
		// A first trigger at T now reads T + 5000, one interval on, so startMonitoringService
		// found the alarm pending and left it alone.
		assertEquals(first + 5000, alarms.getScheduledAlarms().get(0).getTriggerAtMs());

		monitor.destroy();
		// Destroying the service cancels the alarm, leaving none scheduled.
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		// MainActivity shown again stops the running monitor
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, ClipboardMonitor.class);
		// The running-service list is faked so MainActivity finds the monitor running when it is
		// set up.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(ClipboardMonitor.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void copyActionsPickTheirScreenAndEmptyCopyOrShownMenuOpensNothing() throws Exception {
		ApplicationLoader.startMonitoringService();
		startedMonitor();
		topActivity(MainActivity.class);
		assertOpens(DefineActivity.class, "word", copy("define", "word", 20000));
		assertOpens(WikipediaActivity.class, "Madrid", copy("wikipedia", "Madrid", 20000));
		assertOpens(MapsOsmdroidActivity.class, "Paris", copy("map", "Paris", 20000));
		// An empty copy opens nothing even with action menu; the 500 ms wait keeps the cases that
		// start nothing short.
		assertNull(copy("menu", "", 500));

		topActivity(MenuOverlayActivity.class);
		// With the menu itself on top, a new copy does not open a second menu.
		assertNull(copy("menu", "again", 500));
	}

	@Test
	public void stoppedMonitorLeavesCopiesAlone() throws Exception {
		ApplicationLoader.startMonitoringService();
		// Once destroyed, the monitor no longer reacts to clipboard changes.
		startedMonitor().destroy();
		topActivity(MainActivity.class);
		assertNull(copy("menu", "Brandenburger Tor", 500));
	}

	@Test
	public void clipboardGivesEmptyTextForALinkCopy() {
		((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
				.setPrimaryClip(ClipData.newRawUri("", android.net.Uri.parse("content://x/1")));
		// A clip holding only a URI gives getClip an empty string, not null and not the URI text.
		assertEquals("", new Clipboard(app).getClip());
	}

	@Test
	public void foregroundMonitorHasNotificationNoAlarmAndRestartsWhenTaskRemoved() {
		finishMainActivity(false);
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
		assertNull(shadowOf(app).getNextStartedService());

		// Set before the second finish, so startMonitoringService skips the Alarm.
		ApplicationLoader.notificationForegroundEnable = true;
		finishMainActivity(true);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		ClipboardMonitor monitor = startedMonitor().get();
		// In foreground mode the monitor posts a notification titled with the app name instead.
		Notification notification = shadowOf(monitor).getLastForegroundNotification();
		assertNotNull(notification);
		assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());

		monitor.onTaskRemoved(new Intent());
		// Removing the task makes the monitor schedule an ELAPSED_REALTIME alarm whose
		// PendingIntent is a service intent for ClipboardMonitor itself.
		ShadowAlarmManager.ScheduledAlarm restart = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME, restart.getType());
		assertEquals(ClipboardMonitor.class.getName(),
				shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());
		assertTrue(shadowOf(restart.operation).isServiceIntent());
	}

	@Test
	public void screenReceiverRegisteredAtStartLogsScreenOnAndOff() {
		// The first SCREEN_OFF receiver is the one ApplicationLoader.onCreate registered, so
		// registration happened when the application started.
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).get(0) instanceof ScreenReceiver);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ScreenReceiver");
		// One log line per broadcast, in delivery order, with the screen-on line first.
		assertEquals(2, logs.size());
		assertTrue(logs.get(0).msg.endsWith("encendida"));
		assertTrue(logs.get(1).msg.endsWith("apagada"));
	}
}
