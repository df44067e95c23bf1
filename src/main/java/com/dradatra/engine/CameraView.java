package com.dradatra.engine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/** A SurfaceView that shows the camera preview through a CameraManager. */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback
{
	SurfaceHolder mHolder;

	CameraManager cameraManager;

	public CameraView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		mHolder = getHolder();
		mHolder.addCallback(this);
		// Push buffers let the camera write preview frames to this surface on older Android
		// versions.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		cameraManager = new CameraManager(holder);
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Assumes surfaceCreated ran, since cameraManager is null before that.
		cameraManager.stopCamera();
	}
	
	

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
	{
		// Starts the camera on every surface change, each time a new size arrives.
		cameraManager.startCamera();
	}


}
