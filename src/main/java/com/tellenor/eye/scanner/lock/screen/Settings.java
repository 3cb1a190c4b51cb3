/*
 * Shows the preference screen from R.xml.preferences and sets RESULT_OK as soon as it is created,
 * so leaving the screen in any way still reports OK to the caller.
 */
package com.tellenor.eye.scanner.lock.screen;

import android.os.Bundle;
import android.preference.PreferenceActivity;

// this activity lets the user change the preferences that MainActivity reloads
public class Settings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		// MainActivity reloads the settings on RESULT_OK
		setResult(RESULT_OK);
	}

}
