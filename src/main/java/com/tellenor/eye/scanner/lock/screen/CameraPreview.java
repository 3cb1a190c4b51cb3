/*
 * Ties the given camera's preview to this view's own surface: the constructor registers the view
 * as its holder's callback, a created surface starts the preview, and a changed surface stops the
 * preview and starts it again on the new holder, while a destroyed surface is left alone.
 */
package com.tellenor.eye.scanner.lock.screen;

import java.io.IOException;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

// shows the live preview of the given camera; CameraManager opens and releases it
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private Camera myCamera;

	public CameraPreview(Context context, Camera camera) {
		super(context);
		myCamera = camera;
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startPreview(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// restart the preview on the changed surface
		myCamera.stopPreview();
		startPreview(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			myCamera.setPreviewDisplay(holder);
			myCamera.startPreview();
		} catch (IOException e) {
			// If setPreviewDisplay throws, startPreview is skipped and the error is only printed,
			// so no preview shows and the camera stays stopped.
			e.printStackTrace();
		}
	}
}
