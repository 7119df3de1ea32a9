/*
 * Robolectric tests of MenuOverlayActivity, the overlay opened on a clip. They check which buttons
 * it builds from the clip's kind, the sPrefs switches and telephony support, and where the band
 * sits under the position preference. They also check what a tap inside, a tap outside or Back
 * does. Each menu is built fresh with setup. A tap is replayed as DOWN and UP events at the
 * button's window position, and the looper then runs for two seconds of looper time so the closing
 * animation ends before the finishing state and the started intent are read.
 */
package com.brabetro.app.BrabeTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.brabetro.app.BrabeTro.service.MenuOverlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** A phone tall enough for all five buttons to fit the menu band unscrolled. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class FloatingMenuTest {

	static void idle() {
		// Advances the main looper's clock two seconds, so posted animation steps and delayed
		// finishes run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void services(boolean on, String... names) {
		// Mode 0 is MODE_PRIVATE, the same sPrefs file the service list's switches use.
		SharedPreferences.Editor e = app().getSharedPreferences("sPrefs", 0).edit();
		for (String n : names) e.putBoolean(n, on);
		e.commit();
	}

	private static void allServicesAndTelephony() {
		services(true, "Translate", "Define", "Wikipedia", "Map", "Call", "Browser", "Share");
		// Without the telephony feature the call button is left out.
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
	}

	private static MenuOverlayActivity menu(String clip) {
		return Robolectric.buildActivity(MenuOverlayActivity.class,
				new Intent(app(), MenuOverlayActivity.class).putExtra("clip", clip)).setup().get();
	}

	/** The menu's buttons, top to bottom, as their id names. */
	private static String buttons(String clip) {
		LinearLayout icons = (LinearLayout) menu(clip).findViewById(R.id.layoutIcons);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < icons.getChildCount(); i++)
			names.append(' ').append(app().getResources().getResourceEntryName(icons.getChildAt(i).getId()).substring(12));
		return names.toString().trim();
	}

	@Test
	public void buttonsFollowClipTypeSwitchesAndTelephony() {
		allServicesAndTelephony();

		// A single word gets define and several words lose it. Digits count as a phone number and
		// offer call, and a web address offers url; share comes last throughout.
		assertEquals("tanslate define wikipedia map share", buttons("hello"));
		assertEquals("tanslate wikipedia map share", buttons("hello big world"));
		assertEquals("call share", buttons("600123456"));
		assertEquals("url share", buttons("www.example.com"));

		services(false, "Translate", "Wikipedia", "Share");
		// Switched-off services vanish; without telephony, a number gets no button at all.
		assertEquals("define map", buttons("hello"));
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
		assertEquals("", buttons("600123456"));
	}

	/** Left by default; RIGHT: at the right edge, tapped there; a tap left of it exits. */
	@Test
	public void menuSitsLeftOrRightByPreference() {
		services(true, "Share");
		// By default the band is centred vertically on the start edge.
		assertEquals(Gravity.CENTER_VERTICAL | Gravity.START,
				((FrameLayout.LayoutParams) menu("hi").findViewById(R.id.scrollview).getLayoutParams()).gravity);

		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putString(app().getString(R.string.position_menu_preference_key), "RIGHT").commit();
		MenuOverlayActivity right = menu("hi");
		int[] xy = new int[2];
		right.findViewById(R.id.btn_overlay_share).getLocationInWindow(xy);
		// With RIGHT, the share button's left edge lies past the middle of the window.
		assertTrue(xy[0] > right.getWindow().getDecorView().getWidth() / 2);
		assertEquals("ShareActivity hi", opens("hi", R.id.btn_overlay_share));

		// x=5 on the button's row is left of the band, so the touch closes the menu without
		// starting anything.
		right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, xy[1] + 5, 0));
		idle();
		assertTrue(right.isFinishing());
		assertNull(shadowOf(right).getNextStartedActivity());
	}

	/** A finger taps the button; after the out animation, the screen started and its clip. */
	private static String opens(String clip, int button) {
		MenuOverlayActivity menu = menu(clip);
		View view = menu.findViewById(button);
		int[] xy = new int[2];
		view.getLocationInWindow(xy);
		float x = xy[0] + view.getWidth() / 2f, y = xy[1] + view.getHeight() / 2f;
		menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// An UP 10 ms after the DOWN at the same spot makes a click.
		menu.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		idle();
		assertTrue(menu.isFinishing());
		Intent started = shadowOf(menu).getNextStartedActivity();
		// ".ui.ShareActivity" becomes "ShareActivity", followed by the clip.
		return started.getComponent().getShortClassName().replace(".ui.", "") + " " + started.getStringExtra("clip");
	}

	/** Offline, a network target opens the warning. */
	@Test
	public void clickOpensTargetWithClipOrWarningWhenOffline() {
		allServicesAndTelephony();
		// The translate button opens TranslateMyMemoryActivity, not TranslateActivity.
		assertEquals("TranslateMyMemoryActivity hello", opens("hello", R.id.btn_overlay_tanslate));
		assertEquals("DefineActivity hello", opens("hello", R.id.btn_overlay_define));
		assertEquals("WikipediaActivity hello", opens("hello", R.id.btn_overlay_wikipedia));
		assertEquals("MapsOsmdroidActivity hello", opens("hello", R.id.btn_overlay_map));
		assertEquals("ShareActivity hello", opens("hello", R.id.btn_overlay_share));
		assertEquals("CallActivity 600123456", opens("600123456", R.id.btn_overlay_call));
		assertEquals("BrowserActivity www.example.com", opens("www.example.com", R.id.btn_overlay_url));

		// With no active network, a network target opens WarningMessageActivity with the
		// no-connectivity text as its clip, while Share still opens.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		String warning = "WarningMessageActivity " + app().getString(R.string.label_warning_no_connectivity);
		assertEquals(warning, opens("hello", R.id.btn_overlay_wikipedia));
		assertEquals("ShareActivity hello", opens("hello", R.id.btn_overlay_share));
	}

	@Test
	public void outsideTouchOrBackClosesAndOpensNothing() {
		services(true, "Translate");
		MenuOverlayActivity touched = menu("hello");
		// (300, 2) is near the top of the window, away from the vertically centred band.
		touched.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 2, 0));
		idle();
		assertTrue(touched.isFinishing());
		assertNull(shadowOf(touched).getNextStartedActivity());

		MenuOverlayActivity back = menu("hello");
		// Back is consumed and closes the menu just as an outside touch does.
		assertTrue(back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		idle();
		assertTrue(back.isFinishing());
		assertNull(shadowOf(back).getNextStartedActivity());
	}
}
