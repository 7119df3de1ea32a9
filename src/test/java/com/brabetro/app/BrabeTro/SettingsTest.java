/*
 * Drives the settings screen through Robolectric. Each test seeds the service flags in "sPrefs"
 * and the stored language list, opens PreferencesActivity, and checks the four list preferences:
 * their entries, summaries and enabled state, and the values written to the default preferences.
 * services must run before openSettings, because the screen reads what it finds when it is built.
 * pick needs openSettings first, as it uses the activity field that openSettings sets. The menu
 * test instead starts MainActivity and checks the intents its Share and Settings items start.
 */
package com.brabetro.app.BrabeTro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.brabetro.app.BrabeTro.object.ListLanguages;
import com.brabetro.app.BrabeTro.preferences.PreferencesActivity;
import com.brabetro.app.BrabeTro.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(AppTestRunner.class)
public class SettingsTest {

	/**
	 * Robolectric's application for the current test; every preference store here is read and
	 * written through it.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** Services on in "sPrefs", and the language list as MainActivity has ListLanguages store it. */
	private void services(boolean translate, boolean define, boolean wikipedia, boolean map) {
		// commit writes synchronously, so the flags are in place before the screen reads them.
		app.getSharedPreferences("sPrefs", Context.MODE_PRIVATE).edit().putBoolean("Translate", translate)
				.putBoolean("Define", define).putBoolean("Wikipedia", wikipedia).putBoolean("Map", map).commit();
		// Only the "tl" object becomes the target list, in its JSON order en, es, fr. The
		// lower-case "spanish" is expected to be shown as "Spanish", and "en" is passed as the
		// default target.
		new ListLanguages(app).saveFromJson("{\"sl\":{\"auto\":\"Detect language\",\"en\":\"English\"},"
				+ "\"tl\":{\"en\":\"English\",\"es\":\"spanish\",\"fr\":\"French\"},\"al\":{}}", "en");
	}

	/**
	 * Set by openSettings and read by pick, so pick always acts on the screen opened last.
	 */
	private PreferencesActivity activity;

	/** Taps row {@code row} of the settings list and then entry {@code entry} of its dialog, as a user does. */
	private void pick(int row, int entry) {
		ListView rows = (ListView) activity.findViewById(android.R.id.list);
		// Position and id are both the row index. Idling the main looper lets the tap open the
		// preference's dialog before it is looked up.
		rows.performItemClick(null, row, row);
		ShadowLooper.idleMainLooper();
		// The dialog the tap just opened is the latest one, and its list holds the preference's
		// entries in order.
		ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		entries.performItemClick(null, entry, entry);
		// Idling again delivers the change, so summaries and enabled states can be asserted right
		// after pick returns.
		ShadowLooper.idleMainLooper();
	}

	private SharedPreferences defaults() {
		// The list preferences keep their chosen values here, not in "sPrefs".
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	/** Opens settings as MainActivity's menu does and returns the preference of each key, in key order. */
	private ListPreference[] openSettings() {
		activity = Robolectric.buildActivity(PreferencesActivity.class,
				new Intent(app, PreferencesActivity.class)).setup().get();
		ShadowLooper.idleMainLooper();
		// The preferences sit in a fragment placed in android.R.id.content, so they are found
		// through the fragment manager.
		PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
		// This order fixes the indexes the tests use: 0 copy action, 1 dialog text size, 2 menu
		// position, 3 default translation language.
		int[] keys = {R.string.copy_action_text_preference_key, R.string.dialog_text_size_preference_key,
				R.string.position_menu_preference_key, R.string.translation_language_default_preference_key};
		ListPreference[] prefs = new ListPreference[keys.length];
		for (int i = 0; i < keys.length; i++) prefs[i] = (ListPreference) fragment.findPreference(app.getString(keys[i]));
		return prefs;
	}

	@Test
	public void menuSharesTheMessageAndOpensSettings() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		android.view.Menu menu = shadowOf(activity).getOptionsMenu();
		assertEquals("Share", menu.findItem(R.id.itemShare).getTitle());
		assertEquals("Settings", menu.findItem(R.id.itemSettings).getTitle());
		assertTrue(shadowOf(activity).clickMenuItem(R.id.itemShare));
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		// The shared text is the string resource label_message_share.
		assertEquals(activity.getString(R.string.label_message_share), share.getStringExtra(Intent.EXTRA_TEXT));

		assertTrue(shadowOf(activity).clickMenuItem(R.id.itemSettings));
		assertEquals(PreferencesActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsShowOfferedActionsEntriesAndDeviceLanguage() {
		services(true, false, true, true);
		ListPreference[] p = openSettings();
		// After the fixed "menu" entry, the values follow the services switched on, so "define" is
		// absent and index 3 is Map.
		assertArrayEquals(new CharSequence[] {"menu", "translate", "wikipedia", "map"}, p[0].getEntryValues());
		assertEquals(app.getString(R.string.label_action_map), p[0].getEntries()[3]);
		assertEquals("Menu", p[0].getSummary());
		// With nothing stored, the summaries show MEDIUM text size and LEFT menu position.
		assertEquals("MEDIUM", p[1].getSummary());
		assertEquals("LEFT", p[2].getSummary());
		assertTrue(p[2].isEnabled());
		assertArrayEquals(new CharSequence[] {"en", "es", "fr"}, p[3].getEntryValues());
		assertArrayEquals(new CharSequence[] {"English", "Spanish", "French"}, p[3].getEntries());
		assertTrue(p[3].isEnabled());
		assertEquals("English", p[3].getSummary());
		// Opening the screen stores "en", the default saved with the list, in the default
		// preferences.
		assertEquals("en", defaults().getString(app.getString(R.string.translation_language_default_preference_key), null));
	}

	@Test
	public void copyActionKeepsAnOfferedValueAndFallsBackToMenuOtherwise() {
		services(false, true, false, false);
		String key = app.getString(R.string.copy_action_text_preference_key);
		// "define" is offered because Define is on, so it is kept and its summary is the
		// dictionary label.
		defaults().edit().putString(key, "define").commit();
		ListPreference[] p = openSettings();
		assertArrayEquals(new CharSequence[] {"menu", "define"}, p[0].getEntryValues());
		assertEquals(app.getString(R.string.label_action_dictionary), p[0].getSummary());
		// With an action other than menu chosen, the position setting is disabled; with Translate
		// off, the language setting is disabled too.
		assertFalse(p[2].isEnabled());
		assertFalse(p[3].isEnabled());

		// "translate" is not offered now, so reopening resets the stored action to "menu" and
		// enables the position again.
		defaults().edit().putString(key, "translate").commit();
		p = openSettings();
		assertEquals("menu", defaults().getString(key, null));
		assertEquals("Menu", p[0].getSummary());
		assertTrue(p[2].isEnabled());
	}

	@Test
	public void summariesFollowChanges() {
		services(true, false, false, false);
		ListPreference[] p = openSettings();
		// Entry indexes: size 2 is LARGE, position 1 is RIGHT, language 2 is French, action 1 is
		// translate. The action is picked last, so the position is chosen while it is still
		// enabled.
		pick(1, 2);
		pick(2, 1);
		pick(3, 2);
		pick(0, 1);
		assertEquals("LARGE", p[1].getSummary());
		assertEquals("French", p[3].getSummary());
		assertEquals("Translate", p[0].getSummary());
		// Choosing translate disables the position and blanks its summary, but the stored RIGHT
		// stays, as the checks below show.
		assertFalse(p[2].isEnabled());
		assertEquals("", p[2].getSummary());

		pick(0, 0);
		assertTrue(p[2].isEnabled());
		assertEquals("RIGHT", p[2].getSummary());
		assertEquals("LARGE", defaults().getString(app.getString(R.string.dialog_text_size_preference_key), null));
		assertEquals("RIGHT", defaults().getString(app.getString(R.string.position_menu_preference_key), null));
	}
}
