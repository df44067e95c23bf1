package com.dradatra.engine;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Shows the camera preview on a surface.
 */
public class CameraManager
{
	private static final String LOG_TAG = "CameraManager";

	private SurfaceHolder holder;
	private Camera camera;

	public CameraManager(SurfaceHolder holder)
	{
		this.holder = holder;
	}

	/**
	 * Opens the camera the first time, then (re)starts the preview on the surface.
	 */
	public void startCamera()
	{
		if (camera == null)
			camera = Camera.open();
		else
			camera.stopPreview();
		try
		{
			camera.setPreviewDisplay(holder);
		}
		catch (IOException e)
		{
			Log.e(LOG_TAG, "Exception", e);
		}
		camera.startPreview();
	}

	/**
	 * Stops the preview and releases the camera.
	 */
	public void stopCamera()
	{
		camera.stopPreview();
		camera.release();
		camera = null;
	}
}
