/*
 * Replaces the window's content root with a new PreferencesFragment on each onCreate, so the
 * fragment supplies the whole settings screen.
 */
package com.brabetro.app.BrabeTro.preferences;

import android.app.Activity;
import android.os.Bundle;

/**
 * Settings screen: shows PreferencesFragment.
 */
public class PreferencesActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getFragmentManager().beginTransaction().replace(android.R.id.content, new PreferencesFragment()).commit();
	}
}
