/*
 * Inflates the settings screen from R.xml.preferences; the preference framework stores each check
 * box under its key when toggled.
 */
package com.jalbetix.nightclock;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.evtazo.R;

/**
 * The settings screen. Its check boxes are kept in the default shared preferences, where
 * NightClock reads them when it resumes.
 */
public class preferences extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
