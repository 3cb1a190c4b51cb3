/*
 * Brings MainActivity to the front on screen-on and user-present broadcasts, but only while the
 * enable_lockscreen preference is true, which it is not when unset.
 */
package com.tellenor.eye.scanner.lock.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Unlocker extends BroadcastReceiver
{
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean useAsLockScreen = prefs.getBoolean("enable_lockscreen", false);
		if(useAsLockScreen)
		{
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
			{
				// A receiver context needs FLAG_ACTIVITY_NEW_TASK to start an activity; CLEAR_TOP
				// removes activities above an existing MainActivity instead of stacking another.
				Intent it = new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				it.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(it);
			}
			else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT))
			{
				Intent it = new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(it);
			}
		}
	}
}
