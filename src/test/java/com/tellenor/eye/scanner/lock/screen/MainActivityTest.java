/*
 * Drives MainActivity and its helper screens under Robolectric and checks drawables, text colours,
 * started intents, toasts, logs, and the shadow camera and vibrator. setUp registers a back camera
 * as id 0 and a front camera as id 1. It also routes every MediaPlayer data source into played, so
 * tests can count the sounds and check their order. Scans and the rate timer run on background
 * threads, so waitFor polls while it idles the main looper. All launches within one test share the
 * default preferences, which is how launch counts, the HW Build toggle and settings carry across
 * launches.
 */
package com.tellenor.eye.scanner.lock.screen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Robolectric resets application state between tests, so each test starts with empty default
	 * preferences.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	// the sounds played, in order
	private final List<DataSource> played = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		// Called once for each data source set on a shadow player; MediaInfo(100, 0) gives every
		// sound a 100 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(100, 0);
		});
	}

	@Test
	public void launchShowsMainScreenWithFrontCameraPreview() {
		// setup runs create, start, resume and visible, so the screen is fully shown before the
		// asserts.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = controller.get();
		assertEquals(R.drawable.switch_off, image(a, R.id.imageButtonSwitch));
		assertEquals(R.drawable.lcd_init, image(a, R.id.imageViewLCD));
		assertEquals(R.drawable.crosshair, image(a, R.id.rotate_circle));
		assertHWBuild(a, "HW Build: 128K", Color.GREEN);

		CameraPreview preview = (CameraPreview) ((FrameLayout) a.findViewById(R.id.camera_preview)).getChildAt(0);
		// Robolectric's fake holder never creates a surface, so the test fires surfaceCreated
		// itself on each registered callback to reach CameraPreview's startPreview.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		Camera camera = CameraManager.getInstance().getCamera();
		assertTrue(shadowOf(camera).isPreviewing());
		// Id 1 is the front camera added in setUp, so a default launch opens the front camera.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());

		// Pausing must release the camera and remove the preview view from the frame.
		controller.pause();
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(0, ((FrameLayout) a.findViewById(R.id.camera_preview)).getChildCount());
	}

	// with and without the box checked
	@Test
	public void instructionsShowUntilDoNotShowIsChecked() {
		// donotshow_instruction is unset on a first launch, so the launch starts Instructions.
		Intent started = shadowOf(launch()).getNextStartedActivity();
		assertEquals(Instructions.class.getName(), started.getComponent().getClassName());

		Instructions instructions = Robolectric.buildActivity(Instructions.class, started).setup().get();
		instructions.findViewById(R.id.buttonOK).performClick();
		assertTrue(instructions.isFinishing());
		// OK without the box leaves the setting off, so the next launch starts Instructions again.
		assertNotNull(shadowOf(launch()).getNextStartedActivity());

		instructions = Robolectric.buildActivity(Instructions.class, started).setup().get();
		((CheckBox) instructions.findViewById(R.id.checkBoxDoNotShow)).setChecked(true);
		instructions.findViewById(R.id.buttonOK).performClick();
		assertTrue(instructions.isFinishing());
		// With the box checked, the next launch starts nothing.
		assertNull(shadowOf(launch()).getNextStartedActivity());
	}

	// on the first launch: no rate dialog, so the activity finishes
	@Test
	public void scanWith128KUnlocksAndFinishes() throws Exception {
		MainActivity a = launch();
		a.findViewById(R.id.imageButtonSwitch).performClick();
		assertEquals(R.drawable.switch_on, image(a, R.id.imageButtonSwitch));
		// The LCD changes on a background thread after the tap, so the test polls for it.
		waitFor(() -> image(a, R.id.imageViewLCD) == R.drawable.lcd_scanning);
		assertNotNull(a.findViewById(R.id.rotate_circle).getAnimation());

		waitFor(a::isFinishing);
		waitFor(() -> !a.switchOn);
		assertEquals(R.drawable.lcd_unlocked, image(a, R.id.imageViewLCD));
		assertEquals(R.drawable.switch_off, image(a, R.id.imageButtonSwitch));
		assertNull(a.findViewById(R.id.rotate_circle).getAnimation());
		// The 128K scan plays five sounds, and dot is the fifth.
		assertEquals(5, played.size());
		assertEquals(sound(R.raw.dot), played.get(4));
	}

	@Test
	public void scanWith256KEndsLockedWithDeniedSound() throws Exception {
		// enable_scan_lock switches the build to 256K, as the settings test shows.
		prefs.edit().putBoolean("enable_scan_lock", true).commit();
		MainActivity a = launch();
		a.findViewById(R.id.imageButtonSwitch).performClick();
		waitFor(() -> !a.switchOn);
		// The sixth sound of a 256K scan is denied.
		assertEquals(sound(R.raw.denied), played.get(5));
		assertEquals(R.drawable.lcd_locked, image(a, R.id.imageViewLCD));
		assertEquals(R.drawable.switch_off, image(a, R.id.imageButtonSwitch));
		assertFalse(a.isFinishing());
	}

	@Test
	public void switchTapOrPauseStopsTheScan() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = controller.get();
		View switchView = a.findViewById(R.id.imageButtonSwitch);
		// The loop runs twice: the first pass stops the scan with a second tap and the second pass
		// stops it with pause.
		for (Runnable stop : new Runnable[] { switchView::performClick, controller::pause }) {
			switchView.performClick();
			waitFor(() -> image(a, R.id.imageViewLCD) == R.drawable.lcd_scanning);
			stop.run();
			int sounds = played.size();
			// Gives the scan thread 1.5 s of real time, so any sound it wrongly goes on to play
			// would raise the count checked below.
			Thread.sleep(1500);
			idle();
			assertFalse(a.switchOn);
			assertEquals(R.drawable.switch_off, image(a, R.id.imageButtonSwitch));
			assertEquals(R.drawable.lcd_init, image(a, R.id.imageViewLCD));
			assertEquals(sounds, played.size());
		}
	}

	// the toggle outlives a pause and a new launch
	@Test
	public void hwBuildToggleIsKept() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// One touch flips 128K green to 256K red.
		touch(controller.get().findViewById(R.id.textViewHWBuild));
		assertHWBuild(controller.get(), "HW Build: 256K", Color.RED);
		controller.pause().resume();
		assertHWBuild(controller.get(), "HW Build: 256K", Color.RED);
		// The activity is destroyed, so the next launch is a new instance and the 256K state has
		// to come from what was kept.
		controller.pause().stop().destroy();

		MainActivity a = launch();
		assertHWBuild(a, "HW Build: 256K", Color.RED);
		touch(a.findViewById(R.id.textViewHWBuild));
		assertHWBuild(a, "HW Build: 128K", Color.GREEN);
	}

	// each item from a new launch
	@Test
	public void optionsMenuFromSettingsButtonAndMenuKey() {
		// Skips Instructions, so the started-activity queue holds only what the menu items start.
		prefs.edit().putBoolean("donotshow_instruction", true).commit();
		MainActivity a = launch();
		// With a null view, the settings button's handler opens the options menu.
		a.onSettingsPressed(null);
		clickMenuItem("Free apps");
		assertNull(shadowOf(a).getNextStartedActivity());

		a = launch();
		a.onSettingsPressed(null);
		clickMenuItem("Settings");
		IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Settings.class.getName(), settings.intent.getComponent().getClassName());
		// The Settings screen is started for a result with request code 1.
		assertEquals(1, settings.requestCode);
		// Clears the app's queue of plain starts so the later getNextStartedActivity calls do not
		// return the Settings intent.
		shadowOf(app).clearNextStartedActivities();

		a = launch();
		a.onSettingsPressed(null);
		clickMenuItem("Rate");
		assertEquals("Thank you for supporting us ;)", ShadowToast.getTextOfLatestToast());
		Intent rate = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(Uri.parse(a.getString(R.string.market_link)), rate.getData());

		a = launch();
		// The menu key opens the same options menu as the settings button.
		press(a, KeyEvent.KEYCODE_MENU);
		clickMenuItem("Instructions");
		assertEquals(Instructions.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	// defaults, then scan lock on and lock screen off
	@Test
	public void settingsScreenChangesAreReloadedOnReturn() {
		MainActivity a = launch();
		a.onSettingsPressed(null);
		clickMenuItem("Settings");
		Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
		Settings settings = Robolectric.buildActivity(Settings.class, intent).setup().get();
		// The result is already OK before the user changes anything, because Settings sets it in
		// onCreate.
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		assertTrue(checkBox(settings, "enable_vibrator").isChecked());
		assertFalse(checkBox(settings, "enable_scan_lock").isChecked());
		assertTrue(checkBox(settings, "enable_lockscreen").isChecked());
		assertFalse(checkBox(settings, a.getString(R.string.prefs_use_back_camera)).isChecked());

		// Checking the preferences stores the new values in the shared default preferences.
		checkBox(settings, "enable_scan_lock").setChecked(true);
		checkBox(settings, "enable_lockscreen").setChecked(false);
		// Delivering RESULT_OK makes the activity reload its settings: scan lock gives 256K red,
		// and turning off the lock screen unregisters Unlocker.
		shadowOf(a).receiveResult(intent, Activity.RESULT_OK, null);
		assertHWBuild(a, "HW Build: 256K", Color.RED);
		assertFalse(unlockerRegistered());
	}

	@Test
	public void screenOnStartsMainActivityWhenUsedAsLockScreen() {
		// Set before launch so the launch registers Unlocker.
		prefs.edit().putBoolean("enable_lockscreen", true).commit();
		launch();
		// Drops the Instructions start from the launch so only the broadcast's start is checked.
		shadowOf(app).clearNextStartedActivities();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		// The broadcast is delivered on the main looper, so the looper must idle before the check.
		idle();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	// on the second launch: the dialog shows after the scan and "Rate App" opens the store page
	@Test
	public void rateDialogAfterScanOpensStorePage() throws Exception {
		// The first launch only counts; per the comment above, the dialog belongs to the second
		// launch.
		launch();
		MainActivity a = launch();
		Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + a.getPackageName()));
		ResolveInfo storeApp = new ResolveInfo();
		storeApp.activityInfo = new ActivityInfo();
		storeApp.activityInfo.applicationInfo = new ApplicationInfo();
		storeApp.activityInfo.applicationInfo.packageName = "store";
		storeApp.activityInfo.name = "Store";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, storeApp);
		a.findViewById(R.id.imageButtonSwitch).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("We are giving you this app for free.\nWould you like to help us and rate/+1 this app?",
				((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString());
		Button later = dialog.findViewById(R.id.button_dialog_left);
		// Not now starts disabled and the rate timer enables it later, so the test polls.
		waitFor(later::isEnabled);
		assertEquals("Not now", later.getText().toString());

		// Rate App must store prefsgivedrating, open the store page, close the dialog and finish
		// the activity.
		dialog.findViewById(R.id.button_dialog_right).performClick();
		assertTrue(prefs.getBoolean("prefsgivedrating", false));
		assertEquals(store.getData(), shadowOf(a).getNextStartedActivity().getData());
		assertFalse(dialog.isShowing());
		assertTrue(a.isFinishing());
	}

	@Test
	public void backKeyAsksForOfferWallAndStays() {
		MainActivity a = launch();
		press(a, KeyEvent.KEYCODE_BACK);
		assertFalse(a.isFinishing());
		// Relies on the MobileCore stub, which logs showOfferWall under the tag MobileCore instead
		// of showing anything.
		assertEquals("showOfferWall", ShadowLog.getLogsForTag("MobileCore").get(0).msg);
	}

	@Test
	public void vibratesOnTapsAndSoundsUnlessDisabled() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = controller.get();
		Vibrator vibrator = a.getSystemService(Vibrator.class);
		touch(a.findViewById(R.id.textViewHWBuild));
		// A touch vibrates for 50 ms, while play uses the pattern {0, 500}, which means no delay
		// and then 500 ms.
		assertEquals(50, shadowOf(vibrator).getMilliseconds());
		a.play(R.raw.dot);
		assertArrayEquals(new long[] { 0, 500 }, shadowOf(vibrator).getPattern());
		assertTrue(shadowOf(vibrator).isVibrating());

		prefs.edit().putBoolean("enable_vibrator", false).commit();
		// Pause and resume make the activity read enable_vibrator again.
		controller.pause().resume();
		// Cancels the earlier vibration so isVibrating reflects only the taps that follow.
		vibrator.cancel();
		touch(a.findViewById(R.id.textViewHWBuild));
		a.play(R.raw.dot);
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	// the rate dialog's other branches
	@Test
	public void rateDialogSkippedWhenOfflineOrRated() {
		MainActivity a = launch();
		// With no active network, showRateDialog takes the offline branch: no dialog, and the
		// activity finishes.
		shadowOf(a.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
		new RateManager(a).showRateDialog(true, false);
		assertTrue(a.isFinishing());
		assertNull(ShadowDialog.getLatestDialog());

		a = launch();
		// An earlier rating has the same effect as being offline.
		prefs.edit().putBoolean("prefsgivedrating", true).commit();
		new RateManager(a).showRateDialog(true, false);
		assertTrue(a.isFinishing());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void rateDialogNotNowCancelsAndFinishes() throws Exception {
		MainActivity a = launch();
		new RateManager(a).showRateDialog(true, false);
		Dialog dialog = ShadowDialog.getLatestDialog();
		Button later = dialog.findViewById(R.id.button_dialog_left);
		assertFalse(later.isEnabled());
		waitFor(later::isEnabled);
		later.performClick();
		assertFalse(dialog.isShowing());
		assertTrue(a.isFinishing());
		// Not now must leave the rating preference unwritten, so the dialog can show again later.
		assertFalse(prefs.contains("prefsgivedrating"));
	}

	// the lock screen receiver's branches
	@Test
	public void unlockerStartsMainActivityOnlyWhenEnabled() {
		Unlocker unlocker = new Unlocker();
		// enable_lockscreen is unset, so the receiver starts nothing.
		unlocker.onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
		assertNull(shadowOf(app).getNextStartedActivity());

		prefs.edit().putBoolean("enable_lockscreen", true).commit();
		unlocker.onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
		// SCREEN_ON starts the activity with CLEAR_TOP, PREVIOUS_IS_TOP and NEW_TASK.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_NEW_TASK,
				shadowOf(app).getNextStartedActivity().getFlags());
		// USER_PRESENT starts MainActivity with NEW_TASK only.
		unlocker.onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
	}

	// the camera choice's other branches
	@Test
	public void cameraZeroWhenBackCameraChosenOrNoFrontCamera() {
		// The back camera preference selects id 0 even though a front camera exists.
		prefs.edit().putBoolean(app.getString(R.string.prefs_use_back_camera), true).commit();
		launch();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());

		prefs.edit().clear().commit();
		// Replaces the setUp cameras with two back cameras, so no front camera exists and the
		// choice falls back to id 0.
		ShadowCamera.clearCameraInfo();
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK);
		launch();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	@Config(shadows = ShadowMissingCamera.class)
	public void noCameraShowsToastAndFinishes() {
		MainActivity a = launch();
		// The toast text is matched exactly, spelling included.
		assertEquals("could not aquire camera", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	// a device whose camera cannot be opened
	@Implements(Camera.class)
	public static class ShadowMissingCamera extends ShadowCamera {
		/**
		 * Every Camera.open call throws, so the activity cannot get a camera.
		 */
		@Implementation
		protected static Camera open(int cameraId) {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	/**
	 * Each call builds a new activity instance that shares the test's preferences.
	 */
	private static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static void addCamera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
	}

	private DataSource sound(int id) {
		// Builds the android.resource URI a raw resource plays from, so it compares equal to the
		// entries recorded in played.
		return DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + id);
	}

	private static int image(Activity a, int id) {
		// Gives the resource id the ImageView's drawable was created from; this works only for
		// drawables loaded from resources.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static void assertHWBuild(Activity a, String text, int color) {
		TextView hwBuild = a.findViewById(R.id.textViewHWBuild);
		assertEquals(text, hwBuild.getText().toString());
		assertEquals(color, hwBuild.getCurrentTextColor());
	}

	private static void touch(View view) {
		// Sends only ACTION_DOWN, so these checks pass only if the view reacts on the down event.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	// a key as the window gets it
	private static void press(Activity a, int keyCode) {
		// A down followed by an up, both through the decor view, as the window delivers a real
		// key.
		a.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		a.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	private static CheckBoxPreference checkBox(Settings settings, String key) {
		return (CheckBoxPreference) settings.findPreference(key);
	}

	// clicks the item with this title in the options menu panel that was opened last
	private static void clickMenuItem(String title) {
		idle();
		// The last root is the window added most recently, which here is the options menu panel.
		String[] roots = WindowManagerGlobal.getInstance().getViewRootNames();
		ArrayList<View> found = new ArrayList<>();
		WindowManagerGlobal.getInstance().getRootView(roots[roots.length - 1]).findViewsWithText(found, title,
				View.FIND_VIEWS_WITH_TEXT);
		// Throws if no view shows the title, so a misspelt title fails the test.
		found.get(0).performClick();
		idle();
	}

	private boolean unlockerRegistered() {
		return shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver instanceof Unlocker);
	}

	private static void idle() {
		// Runs every task already queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// runs the main looper until the condition holds, for the scan's and the rate timer's background threads
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 400 times at 50 ms each, about 20 s, idling the looper each time so
		// background threads' posts can run.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		// If the condition still fails after the last try, the test fails here.
		assertTrue(condition.getAsBoolean());
	}
}
