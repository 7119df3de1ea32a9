/*
 * Builds the settings screen from an XML resource and fills the copy-action list at run time. The
 * list always offers "menu", plus one choice for each feature whose flag is true in the private
 * "sPrefs" store. onCreate sets each list's summary to its chosen entry and falls back to a valid
 * value when the stored one is not offered. It also enables the menu-position and default-language
 * lists only when they apply. While the fragment is resumed it listens to its preference store,
 * and onSharedPreferenceChanged keeps the summaries and the menu-position state in step with later
 * edits.
 */
package com.brabetro.app.BrabeTro.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;

import com.brabetro.app.BrabeTro.R;
import com.brabetro.app.BrabeTro.object.ListLanguages;

import java.util.ArrayList;
import java.util.Locale;

public class PreferencesFragment extends PreferenceFragment
		implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = "PreferencesFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences);
		Log.d(TAG, "onCreate");

		// Feature flags are read from the "sPrefs" file; a missing flag counts as false, so its
		// action is left out of the list.
		SharedPreferences mSharedPreferences = getActivity().getSharedPreferences("sPrefs", Context.MODE_PRIVATE);

		// Cargar preferencias CopyAction
		ArrayList<String> listServiceEntries = new ArrayList<String>();
		ArrayList<String> listServiceValues = new ArrayList<String>();

		// Entries and values are added in pairs, so index i of one list matches index i of the
		// other; "menu" is always first, so neither list is ever empty.
		listServiceEntries.add(getString(R.string.label_action_menu));
		listServiceValues.add("menu");
        if (mSharedPreferences.getBoolean("Translate", false)){
			listServiceEntries.add(getString(R.string.label_action_translate));
			listServiceValues.add("translate");
		}
		if (mSharedPreferences.getBoolean("Define", false)) {
			listServiceEntries.add(getString(R.string.label_action_dictionary));
			listServiceValues.add("define");
		}
		if (mSharedPreferences.getBoolean("Wikipedia", false)) {
			listServiceEntries.add(getString(R.string.label_action_wikipedia));
			listServiceValues.add("wikipedia");
		}
		if (mSharedPreferences.getBoolean("Map", false)) {
			listServiceEntries.add(getString(R.string.label_action_map));
			listServiceValues.add("map");
		}

        Preference preference;

		ListPreference copyAction  = (ListPreference) findPreference(getString(R.string.copy_action_text_preference_key));
		copyAction.setEntries(listServiceEntries.toArray(new String[listServiceEntries.size()]));
		copyAction.setEntryValues(listServiceValues.toArray(new String[listServiceValues.size()]));
		// getEntry returns null when the stored value is not among the new entry values, so
		// contains fails and the value is reset to "menu". Example: a stored "map" with the Map
		// flag now false finds no "map" value, getEntry gives null, and the choice becomes "menu".
		// This runs before onResume registers the listener, so the reset raises no callback here.
		if (!listServiceEntries.contains((String) copyAction.getEntry())) copyAction.setValue("menu");

		copyAction.setSummary(copyAction.getEntry());

        // -- Text size --
        preference = findPreference(getString(R.string.dialog_text_size_preference_key));
        preference.setSummary(((ListPreference) preference).getEntry());

        // Position menu
        ListPreference positionMenu  = (ListPreference) findPreference(getString(R.string.position_menu_preference_key));

        // The position menu only matters when copying opens the menu, so it is disabled for any
        // direct action. getEntry is non-null here because the step above left the value among the
        // offered ones.
        if(copyAction.getEntry().equals(getString(R.string.label_action_menu))) {
        	positionMenu.setSummary(positionMenu.getEntry());
        }else{
			positionMenu.setEnabled(false);
		}

		// Translate Default Language
		ListPreference langDefault  = (ListPreference) findPreference(getString(R.string.translation_language_default_preference_key));

		// The language list is filled only when translation is on; otherwise it is disabled and
		// left unfilled.
		if (mSharedPreferences.getBoolean("Translate", false)) {

			// Cargar lista de idiomas
			ListLanguages mListLanguages = new ListLanguages( getActivity() );
			mListLanguages.loadLanguages();
			langDefault.setEntries(mListLanguages.getLanguages());
			langDefault.setEntryValues(mListLanguages.getCodes());
			// A null entry means the stored code matches none of the loaded codes, so the device
			// language is stored instead, e.g. "es" on a Spanish locale; if that code is not
			// loaded either, the summary stays null.
			if (langDefault.getEntry() == null)
				langDefault.setValue(Locale.getDefault().getLanguage());
			langDefault.setSummary(langDefault.getEntry());
		} else {
			langDefault.setEnabled(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		// Registering here and removing in onPause limit callbacks to the time the fragment is
		// active, so findPreference and getString can run in the handler.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onPause() {
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		Log.d(TAG, "onPause");
		super.onPause();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only keys that match one of the four branches below use the looked-up preference, so
		// other keys, whose lookup may be null, do nothing.
		Preference preference = findPreference(key);

		if (key.equals(getString(R.string.dialog_text_size_preference_key))) {
			preference.setSummary(((ListPreference) preference).getEntry());
		} else if (key.equals(getString(R.string.translation_language_default_preference_key))) {
			preference.setSummary(((ListPreference) preference).getEntry());
		} else if (key.equals(getString(R.string.position_menu_preference_key))) {
			preference.setSummary(((ListPreference) preference).getEntry());
		} else if (key.equals(getString(R.string.copy_action_text_preference_key))) {
			ListPreference copyAction  = (ListPreference) preference;
			ListPreference positionMenu  = (ListPreference) findPreference(getString(R.string.position_menu_preference_key));
			preference.setSummary(copyAction.getEntry());
			if(copyAction.getEntry().equals(getString(R.string.label_action_menu))) {
				positionMenu.setSummary(positionMenu.getEntry());
				positionMenu.setEnabled(true);
			}else{
				positionMenu.setSummary("");
				positionMenu.setEnabled(false);
			}
		}
	}
}
