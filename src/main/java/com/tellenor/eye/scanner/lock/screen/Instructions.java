package com.tellenor.eye.scanner.lock.screen;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

// this activity displays instructions to the user
public class Instructions extends Activity {

	// sharedpreferences
	private SharedPreferences preferences;

	private CheckBox checkBoxDoNotShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_instructions);

		// get the shared preferences
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		checkBoxDoNotShow = (CheckBox) findViewById(R.id.checkBoxDoNotShow);

	}

	// if user clicks the ok button
	public void okClicked(View view) {
		// if the user had checked the box, we have to save this state
		if (checkBoxDoNotShow.isChecked()) {
			// save the checked state
			SharedPreferences.Editor prefsEditor = preferences.edit();
			// Same key MainActivity.onCreate reads; once true, instructions only open from the
			// menu.
			prefsEditor.putBoolean("donotshow_instruction", true);
			// Written synchronously before finish.
			prefsEditor.commit();
		}

		// close this activity
		finish();
	}

}
