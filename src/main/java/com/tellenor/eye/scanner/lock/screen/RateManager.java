/*
 * Decides, each time the main activity asks, whether to show a rate-this-app dialog or go straight
 * on to finishing the activity or showing ads. The constructor bumps a launch count kept in the
 * default shared preferences. showRateDialog then checks connectivity, that count and a stored
 * rated flag, and only when all pass does it build a dialog. That dialog's Later button stays
 * locked while a one-second Timer counts down, and its rate button stores the flag and opens the
 * store page. onPauseActions drops the dialog and stops the timer.
 */
package com.tellenor.eye.scanner.lock.screen;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class RateManager
{
	public static final String TAG = "RateManager";
	
	private Dialog rateDialog;
	private static final String PREFS_LAUNCH_COUNT = "prefslaunchcount";
	private static final String PREFS_GIVED_RATING = "prefsgivedrating";
	/**
	 * Launch count including the current one, read and stored once in the constructor.
	 */
	private int launchCounter = 0;
	private MainActivity activity;
	private SharedPreferences preferences;
	/**
	 * Seconds left before Later becomes usable; read and changed only on the UI thread by the
	 * timer's posted runnable.
	 */
	private int waitCounter = 0;
	private Timer timer = null;
	
	public RateManager(MainActivity activityI)
	{
		activity = activityI;
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		
		launchCounter = preferences.getInt(PREFS_LAUNCH_COUNT, 0);
		// Each construction counts as a launch: a stored 0 becomes 1 on the first run, so the
		// dialog is skipped then and becomes possible from the second construction (count 2).
		launchCounter++;		
		preferences.edit().putInt(PREFS_LAUNCH_COUNT, launchCounter).commit();
		Log.i(RateManager.TAG, "launchCounter: " + launchCounter);
	}
	
	/**
	 * onExit makes every path, including both dialog buttons, finish the activity; showAds is used
	 * only when onExit is false, and only on the launch-count, already-rated and Later paths.
	 */
	public void showRateDialog(final boolean onExit, final boolean showAds)
	{
		Log.i(RateManager.TAG, "showRateDialog");
		if (isOnline() == false)
		{
			Log.i(RateManager.TAG, "condition isOnline failed");
			if(onExit)
			{
				activity.finish();
			}
		}
		else if(launchCounter < 2)
		{
			Log.i(RateManager.TAG, "condition launch counter false: " + launchCounter);
			if(onExit)
			{
				activity.finish();
			}
			else if(showAds)
			{
				activity.showAds();
			}
		}
		else if (preferences.getBoolean(PREFS_GIVED_RATING, false)) // Check if the user has rated the app until now
		{
			Log.i(RateManager.TAG, "already rated");
			if(onExit)
			{
				activity.finish();
			}
			else if(showAds)
			{
				activity.showAds();
			}
		}
		else
		{
			rateDialog = new Dialog(new ContextThemeWrapper(activity, android.R.style.Theme_Dialog));
			rateDialog.setContentView(R.layout.rate_dialog);
			// With both cancel routes off, the dialog closes only through its two buttons or
			// onPauseActions.
			rateDialog.setCancelable(false);
			rateDialog.setCanceledOnTouchOutside(false);
			rateDialog.getWindow().getAttributes().dimAmount = 0.6f;
			rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));			
			
			TextView text = (TextView)rateDialog.findViewById(R.id.dialog_text);
			text.setText("We are giving you this app for free.\n" + 
								 "Would you like to help us and rate/+1 this app?");
			
			rateDialog.show();
			
			final Button leftButton = (Button) rateDialog.findViewById(R.id.button_dialog_left);
			leftButton.setText("Later");
			Button rightButton = (Button) rateDialog.findViewById(R.id.button_dialog_right);
			rightButton.setText("Rate App");
			
			// Timer runs on a background thread; from waitCounter 3 the ticks show 2s, 1s, 0s and
			// the fourth enables the button, about 3 seconds in.
			waitCounter = 3;
			leftButton.setEnabled(false); //disable later button
			// Counts down once per second, then enables the later button
			timer = new Timer("RateWaitTimer");
			timer.schedule(new TimerTask()
			{						
				@Override
				public void run()
				{
					// TimerTask runs on the Timer's own thread, so the view changes are posted to
					// the UI thread.
					activity.runOnUiThread(new Runnable() 
					{
						@Override
						public void run()
						{
							if(waitCounter == 0)
							{
								leftButton.setEnabled(true);
								leftButton.setText("Not now");															
								leftButton.setOnClickListener(new View.OnClickListener() 
								{
									@Override
									public void onClick(View v)
									{										
										Log.i(RateManager.TAG, "left click");
										rateDialog.cancel();
											
										if(onExit)
										{
											activity.finish();
										}
										else if(showAds)
										{
											activity.showAds();
										}
									}
								});								
								// The Later listener is attached only once the count reaches zero;
								// cancelling here stops further ticks.
								timer.cancel();
							}
							else
							{								
								waitCounter--;
								leftButton.setText("Wait: " + waitCounter + "s");									
							}
						}										
					});						
				}
			}, 0L, 1000L);
			
			rightButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					Log.i(RateManager.TAG, "right click");
					SharedPreferences.Editor prefsEditor = preferences.edit();
					// The flag is saved before the store is launched, so the dialog is not offered
					// again even when no store app resolves the link.
					prefsEditor.putBoolean(PREFS_GIVED_RATING, true);
					prefsEditor.commit();	
					
					try
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);						
						intent.setData(Uri.parse("market://details?id=" + activity.getApplicationContext().getPackageName().trim()));
						// Starting only when some activity handles the market: URI avoids
						// ActivityNotFoundException on devices without a store app.
						if(intent.resolveActivity(activity.getPackageManager()) != null)
						{
							activity.startActivity(intent);
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					
					rateDialog.cancel();
					if(onExit)
					{
						activity.finish();
					}
				}
			});			
		}
	}
	
	public boolean isOnline()
	{
		ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A null NetworkInfo means no active network and counts as offline; a network still
		// connecting counts as online.
		if (netInfo != null && netInfo.isConnectedOrConnecting())
		{
			return true;
		}
		return false;
	}
	
	public void onPauseActions()
	{
		// Dismissed rather than cancelled through a button, so no button path runs and the
		// activity is not finished here.
		if(rateDialog != null && rateDialog.isShowing())
		{
			rateDialog.dismiss();
			Log.i(RateManager.TAG, "rateDialog dismiss");
		}
		if(timer != null)
		{
			// Cancelling an already cancelled Timer has no further effect, so this is fine after
			// the countdown has ended.
			timer.cancel();
			Log.i(RateManager.TAG, "timer interrupt");
		}
	}
}
