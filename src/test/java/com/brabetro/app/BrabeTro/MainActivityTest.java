/*
 * Builds MainActivity under Robolectric with telephony reported as present, lays out its service
 * list, and taps the first row twice. The first tap must check the row's switch, store true under
 * "Translate" in the private "sPrefs" file, and rewrite the copy-action default preference from
 * "translate" to "menu". The second tap on the same row must store false again.
 */
package com.brabetro.app.BrabeTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.widget.ListView;
import android.widget.TextView;

import com.brabetro.app.BrabeTro.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

	@Test
	public void serviceListRowTapFlipsAndStoresItsSwitch() {
		// This is set before the activity is built, so it is already in place during setup.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lvItems);
		// Robolectric does not lay out views on its own. Measuring and laying out the list in a
		// 1080x1920 box gives it real child rows, so getChildAt(0) returns the first row instead
		// of null.
		list.measure(0, 0);
		list.layout(0, 0, 1080, 1920);
		ShadowLooper.idleMainLooper();

		// Only the number of labels is used. The first row's text is checked against the string
		// resource, not against this array.
		String[] labels = {"Translate", "Dictionary", "Wikipedia", "Map", "Browser", "Share", "Call"};
		assertEquals(labels.length, list.getAdapter().getCount());
		android.view.View row = list.getChildAt(0);
		assertEquals(activity.getString(R.string.label_service_translate),
				((TextView) ((android.view.ViewGroup) row).getChildAt(1)).getText().toString());

		SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(activity);
		// Seeds the preference with "translate" so the later check shows that the tap replaced it
		// with "menu".
		defaults.edit().putString(activity.getString(R.string.copy_action_text_preference_key), "translate").commit();

		list.performItemClick(row, 0, list.getAdapter().getItemId(0));

		SwitchCompat sw = (SwitchCompat) row.findViewById(R.id.switch_btn_translate);
		assertTrue(sw.isChecked());
		assertTrue(activity.getSharedPreferences("sPrefs", Context.MODE_PRIVATE).getBoolean("Translate", false));
		assertEquals("menu", defaults.getString(activity.getString(R.string.copy_action_text_preference_key), ""));

		list.performItemClick(row, 0, list.getAdapter().getItemId(0));
		// The default of true makes a missing key fail here, so the second tap must have written
		// false.
		assertFalse(activity.getSharedPreferences("sPrefs", Context.MODE_PRIVATE).getBoolean("Translate", true));
	}
}
