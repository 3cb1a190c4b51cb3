package com.tellenor.eye.scanner.lock.screen;

import android.app.Activity;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.preference.PreferenceManager;

public class CameraManager {

	// singleton instance
	private static CameraManager myInstance = null;

	private int myCameraID;
	private Camera myCamera;

	// holds the related activity
	private Activity myRelatedCameraActivity = null;

	// private ctor
	private CameraManager() {
		myCamera = null;
	}

	/**
	 * singleton
	 * 
	 * @return the shared camera manager
	 */
	public static CameraManager getInstance() {
		if (myInstance == null) {
			myInstance = new CameraManager();
		}
		return myInstance;
	}

	/**
	 * initialize my camera manager
	 * 
	 * @param aActivity
	 *            the java surface related activity
	 */
	public void initCamera(Activity aActivity) {
		myRelatedCameraActivity = aActivity;

		initCameraID();

		// create my java surface camera
		myCamera = openCamera();

		// On failure the activity is finished, but callers must still check getCamera() for null.
		if (myCamera == null) {
			myRelatedCameraActivity.finish();
		}
	}

	// which CameraID should be taken?
	private void initCameraID() {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myRelatedCameraActivity);
		final boolean useBackCamera = prefs.getBoolean(myRelatedCameraActivity.getResources().getString(R.string.prefs_use_back_camera), false);

		// search for the front camera unless the back camera is requested
		if (!useBackCamera) {

			boolean foundFront = false;

			// try to find front facing camera
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					myCameraID = i;
					foundFront = true;
				}
			}

			// No front camera found falls back to index 0, the same id used for the back-camera
			// choice.
			if (!foundFront) {
				myCameraID = 0;
			}
		} else {
			myCameraID = 0;
		}
	}

	public int getCameraID() {
		return myCameraID;
	}

	// try to open the device
	public Camera openCamera() {
		Camera c = null;

		try {
			// Open failures (camera in use or missing) are only logged; callers get null.
			c = Camera.open(myCameraID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return c;
	}

	// close the camera
	public void releaseCamera() {

		// close camera if opened
		if (myCamera != null) {
			// Release before nulling so the next initCamera can open the device again.
			myCamera.release();
			myCamera = null;
		}

	}

	public Camera getCamera() {
		return myCamera;
	}

}
