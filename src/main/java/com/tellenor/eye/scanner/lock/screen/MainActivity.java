package com.tellenor.eye.scanner.lock.screen;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends Activity {

	private boolean enableVibrator = true;

	// vibrator for haptic feedback
	private Vibrator myVibrator;

	// views to display the switch, lcd and hw build state
	private ImageView imageButtonSwitch;
	private ImageView imageViewLCD;
	private TextView textViewHWBuild;

	// camera preview and the layout holding it
	private CameraPreview myCameraPreview;
	private FrameLayout myCameraPreviewLayout;
	private ImageView rotate_circle;
	private Animation rotation;

	// handles unlock
	private Unlocker myUnlocker = new Unlocker();

	private AsyncTask<Integer, String, Void> scanningTask;

	public boolean switchOn = false;

	// true if the scan should end in the locked state
	public boolean hwBuildTextLocked = false;

	// sharedpreferences to store the settings
	private SharedPreferences preferences;

	// rate dialog manager
	private RateManager rateManager;

	// house ads manager
	private HouseAdsManager manager;

	// boolean to check if we want this as lockscreen
	private boolean useAsLockscreen = true;

	private com.startapp.android.publish.StartAppAd startAppAd = new com.startapp.android.publish.StartAppAd(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		com.ironsource.mobilcore.MobileCore.init(this, "YOUR_MOBILECORE_DEV_HASH", com.ironsource.mobilcore.MobileCore.LOG_TYPE.PRODUCTION,
				com.ironsource.mobilcore.MobileCore.AD_UNITS.ALL_UNITS);
		com.startapp.android.publish.StartAppAd.init(this, "YOUR_STARTAPP_DEV_ID", "YOUR_STARTAPP_APP_ID");
		com.startapp.android.publish.StartAppAd.showSplash(this, savedInstanceState);

		setContentView(R.layout.activity_main);
		com.startapp.android.publish.StartAppAd.showSlider(this);

		rateManager = new RateManager(this);
		manager = new HouseAdsManager(this);

		// set volume control to the media stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		myVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// shared preferences
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// load the rotation animation
		rotate_circle = (ImageView) findViewById(R.id.rotate_circle);
		rotation = AnimationUtils.loadAnimation(this, R.anim.rotate_animation);
		rotation.setRepeatCount(Animation.INFINITE);

		// imageview to display the switch state
		imageButtonSwitch = (ImageView) findViewById(R.id.imageButtonSwitch);
		// imageview to display the lcd state
		imageViewLCD = (ImageView) findViewById(R.id.imageViewLCD);
		// to display the hw build state (128k or 256k)
		textViewHWBuild = (TextView) findViewById(R.id.textViewHWBuild);

		// touch listener for locking the build as hardbuild
		textViewHWBuild.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN toggles; returning true consumes the rest of the gesture so
				// move and up do not toggle again.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (enableVibrator) {
						myVibrator.vibrate(50);
					}
					if (!hwBuildTextLocked) {
						textViewHWBuild.setTextColor(Color.RED);

						textViewHWBuild.setText("HW Build: 256K");
						// Locked (256K) makes the next scan end denied; the value is saved as
						// enable_scan_lock in onPause and onDestroy.
						hwBuildTextLocked = true;
					} else {
						textViewHWBuild.setTextColor(Color.GREEN);
						textViewHWBuild.setText("HW Build: 128K");
						hwBuildTextLocked = false;
					}
				}
				return true;
			}
		});

		// layout that holds the camera preview
		myCameraPreviewLayout = (FrameLayout) findViewById(R.id.camera_preview);

		// if we should display the instructions to the user
		if (preferences.getBoolean("donotshow_instruction", false) == false) {
			// display how this app works to the user

			Intent instructions = new Intent(this, Instructions.class);
			startActivity(instructions);
		}

		manager.showRADDialog(false, null);
		com.ironsource.mobilcore.MobileCore.showStickee(this);
	}

	public void imageButtonSwitchClicked(View view) {
		if (enableVibrator) {
			myVibrator.vibrate(50);
		}

		if (switchOn) {
			// reset all
			switchOn = false;
			imageButtonSwitch.setImageResource(R.drawable.switch_off);
			imageViewLCD.setImageResource(R.drawable.lcd_init);
			rotate_circle.clearAnimation();
			if (scanningTask != null) {
				// cancel(true) interrupts the sleep; the empty catch then ends doInBackground
				// without further updates.
				scanningTask.cancel(true);
			}

		} else {
			// execute async task
			switchOn = true;
			imageButtonSwitch.setImageResource(R.drawable.switch_on);
			// A new task per switch-on; only the latest one is kept for cancelling.
			scanningTask = new ScanningTask().execute();

		}
	}

	class ScanningTask extends AsyncTask<Integer, String, Void> {

		@Override
		protected Void doInBackground(Integer... params) {
			try {

				// Five steps of sound then one second each, about 5 s, before the result; play()
				// does not block, so the sleeps set the pace.
				for (int i = 0; i < 5; i++) {
					play(R.raw.dot);
					Thread.sleep(1000);
					publishProgress("lcd_scanning");

				}

				// Read only after the loop, so touching the HW build text during a scan still
				// changes its outcome.
				if (hwBuildTextLocked) {

					publishProgress("lcd_locked");
					Thread.sleep(1000);
					play(R.raw.denied);
					// Written from the background thread, as at the end of the unlocked path.
					switchOn = false;
					return null;

				} else {
					publishProgress("lcd_unlocked");
					// The unlocked screen stays 2 s before the rate and house-ads dialogs.
					Thread.sleep(2000);
					publishProgress("finish_actions");
					switchOn = false;
				}

			} catch (InterruptedException e) {
			}

			return null;
		}

		/**
		 * Runs on the UI thread; the strings must match the publishProgress values exactly.
		 */
		protected void onProgressUpdate(String... values) {

			if (values[0].equals("lcd_scanning")) {
				imageViewLCD.setImageResource(R.drawable.lcd_scanning);
				// Called on every scanning step, restarting the rotation each second.
				rotate_circle.startAnimation(rotation);
			} else if (values[0].equals("lcd_locked")) {
				imageViewLCD.setImageResource(R.drawable.lcd_locked);
				imageButtonSwitch.setImageResource(R.drawable.switch_off);
				rotate_circle.clearAnimation();
			} else if (values[0].equals("lcd_unlocked")) {
				imageViewLCD.setImageResource(R.drawable.lcd_unlocked);
				imageButtonSwitch.setImageResource(R.drawable.switch_off);
				rotate_circle.clearAnimation();
			} else if (values[0].equals("finish_actions")) {
				rateManager.showRateDialog(true, false);
				manager.showRADDialog(false, null);
			}

		}

	}

	/**
	 * starts or stops the vibrator
	 * 
	 * @param vibrate
	 */
	protected void vibrate(boolean vibrate) {
		if (vibrate) {
			// if our vibrator is activated
			if (enableVibrator) {
				// vibrate until cancelled
				long pattern[] = { 0, 500 };
				myVibrator.vibrate(pattern, 1);
			}
		} else {
			myVibrator.cancel();
		}
	}

	/**
	 * plays sound and vibrator
	 * 
	 * @param id
	 */
	public void play(int id) {
		try {
			// create() returns null on failure; the resulting exception is caught and only logged,
			// so nothing plays or vibrates.
			MediaPlayer mp = MediaPlayer.create(MainActivity.this, id);

			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Each call creates its own player, so each frees itself when done.
					mp.stop();
					mp.release();
					vibrate(false);
				}
			});
			mp.setLooping(false);
			mp.start();
			vibrate(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {

		rateManager.onPauseActions();
		manager.onDestroyActions();

		// save the current settings
		SharedPreferences.Editor prefsEditor = preferences.edit();
		prefsEditor.putBoolean("enable_vibrator", enableVibrator);
		// onResume reads this key back, so the touch toggle survives a restart.
		prefsEditor.putBoolean("enable_scan_lock", hwBuildTextLocked);
		prefsEditor.putBoolean("enable_lockscreen", useAsLockscreen);
		prefsEditor.commit();

		// unregister the receiver
		try {
			// The receiver may never have been registered (lockscreen off or register failed), so
			// this exception is expected.
			unregisterReceiver(myUnlocker);
		} catch (IllegalArgumentException e) {
			System.out.println("Receiver is already unregistered!");
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1 is the request code used when opening Settings.
		if (requestCode == 1) {
			// if the user has done some settings, reload them
			if (resultCode == RESULT_OK) {
				// reload the vibrator setting
				enableVibrator = preferences.getBoolean("enable_vibrator", true);

				hwBuildTextLocked = preferences.getBoolean("enable_scan_lock", false);
				updateScanLock();

				// update the lockscreen
				useAsLockscreen = preferences.getBoolean("enable_lockscreen", true);
				updateLockscreen();
			}
		}
	}

	/**
	 * used to launch the screen unlock
	 */
	private void updateLockscreen() {
		// register the screen receiver for immediate action
		if (useAsLockscreen) {
			// SCREEN_ON is only delivered to receivers registered at runtime, hence registration
			// here and not in the manifest.
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_USER_PRESENT);
			try {
				registerReceiver(myUnlocker, filter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// unregister the receiver if called from settings
			try {
				unregisterReceiver(myUnlocker);
			} catch (IllegalArgumentException e) {
				System.out.println("Receiver is already unregistered!");
			}
		}
	}

	private void updateScanLock() {
		if (hwBuildTextLocked) {
			// User has hw build
			textViewHWBuild.setTextColor(Color.RED);
			textViewHWBuild.setText("HW Build: 256K");
		} else {
			// User has no hw build
			textViewHWBuild.setTextColor(Color.GREEN);

			textViewHWBuild.setText("HW Build: 128K");
		}
	}

	/**
	 * Create option menu for settings and free apps
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options_menu, menu);
		return true;
	}

	/**
	 * Menu item clicked
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;
		switch (item.getItemId()) {

		case R.id.item_settings:
			// handle 1st item - settings
			final Intent settingsIntent = new Intent(this, Settings.class);
			startActivityForResult(settingsIntent, 1);
			handled = true;
			break;

		case R.id.item_free_apps:
			// handle 2nd item - free apps
			handled = true;
			break;

		case R.id.item_rate:

			// handle 3nd item - rate!
			Toast.makeText(this, "Thank you for supporting us ;)", Toast.LENGTH_LONG).show();
			final Intent rate = new Intent(Intent.ACTION_VIEW);

			rate.setData(Uri.parse(this.getResources().getString(R.string.market_link)));

			startActivity(rate);
			handled = true;
			break;

		case R.id.item_instructions:
			// handle 4th item instructions

			Intent instructions = new Intent(this, Instructions.class);
			startActivity(instructions);
			handled = true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;

	}

	/**
	 * Settings button clicked on custom app screen (no actionbar)
	 * 
	 * @param view
	 */
	public void onSettingsPressed(View view) {
		openOptionsMenu();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloaded on every resume so settings apply even without a result from Settings.
		enableVibrator = preferences.getBoolean("enable_vibrator", true);

		hwBuildTextLocked = preferences.getBoolean("enable_scan_lock", false);
		updateScanLock();

		// for manual start provide a screenreceiver
		useAsLockscreen = preferences.getBoolean("enable_lockscreen", true);

		updateLockscreen();

		// try to open my camera
		try {
			// initCamera may itself finish this activity when the camera cannot be opened.
			CameraManager.getInstance().initCamera(this);

			if (CameraManager.getInstance().getCamera() != null) {

				// set the camera orientation according to the activity orientation
				CameraManager.getInstance().getCamera().setDisplayOrientation(90);

				// create new camera preview and add it to the layout
				myCameraPreview = new CameraPreview(this, CameraManager.getInstance().getCamera());
				myCameraPreviewLayout.addView(myCameraPreview);
			} else {
				Toast.makeText(MainActivity.this, "could not aquire camera", Toast.LENGTH_SHORT).show();
				// finish app
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(MainActivity.this, "could not aquire camera", Toast.LENGTH_SHORT).show();
			// finish app
			finish();
		}

		startAppAd.onResume();
	}

	@Override
	protected void onPause() {
		// free the camera ressources (frees camera)
		CameraManager.getInstance().releaseCamera();
		// remove the preview from the layout
		myCameraPreviewLayout.removeView(myCameraPreview);
		// delete the view
		myCameraPreview = null;

		// reset main screen
		switchOn = false;
		imageButtonSwitch.setImageResource(R.drawable.switch_off);
		imageViewLCD.setImageResource(R.drawable.lcd_init);
		rotate_circle.clearAnimation();
		// onResume reads this key back, so the touch toggle survives the pause.
		preferences.edit().putBoolean("enable_scan_lock", hwBuildTextLocked).commit();
		// Stops the scan so it does not keep updating the paused screen.
		if (scanningTask != null) {
			scanningTask.cancel(true);
		}

		super.onPause();
		startAppAd.onPause();
	}

	@Override
	protected void onStop() {

		super.onStop();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// disable back manualy !!

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is routed to onBackPressed, which shows the offer wall instead of closing the
			// activity.
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {

		showAds();

	}

	public void showAds() {
		com.ironsource.mobilcore.MobileCore.showOfferWall(this, null);
		com.ironsource.mobilcore.MobileCore.refreshOffers();
	}

}
