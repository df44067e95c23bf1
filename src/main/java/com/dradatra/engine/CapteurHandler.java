package com.dradatra.engine;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;

/**
 * Listens to the accelerometer, the magnetic field and the position providers: keeps the heading
 * and the side tilt, and updates the Pois' distance and bearing at each new position.
 */
public class CapteurHandler implements SensorEventListener, LocationListener
{
	private DradaTraView view;
	// 0 for a device whose natural shape is landscape, 1 for portrait.
	private int naturalScreenOrientation;

	private SensorManager sensorManager;
	private LocationManager locationManager;

	// Last readings of each sensor, null until the first event.
	private float[] gravity;
	private float[] geomagnetic;

	// Heading (azimuth) in degrees, 0 while no sensor event came.
	private float azimut = 0;
	// Side tilt (roll) in degrees.
	private float roll = 0;

	public CapteurHandler(DradaTraView view, int naturalScreenOrientation)
	{
		this.view = view;
		this.naturalScreenOrientation = naturalScreenOrientation;
		Context context = view.getContext();
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void startCapteurs()
	{
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
				SensorManager.SENSOR_DELAY_GAME);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
	}

	public void stopCapteurs()
	{
		sensorManager.unregisterListener(this);
		locationManager.removeUpdates(this);
	}

	/**
	 * The live Poi list of the activity that holds the view.
	 */
	List<Poi> getPoiList()
	{
		return ((DradaTraActivity) view.getContext()).getPoiList();
	}

	DradaTraView getView()
	{
		return view;
	}

	/**
	 * Heading of the back camera's axis in degrees east of magnetic north.
	 */
	float getAzimut()
	{
		return azimut;
	}

	/**
	 * Side tilt around the camera's axis in degrees: near 0 upright, near 180 or -180 upside down,
	 * near 90 or -90 sideways.
	 */
	float getRoll()
	{
		return roll;
	}

	public void onSensorChanged(SensorEvent event)
	{
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
			gravity = event.values.clone();
		else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
			geomagnetic = event.values.clone();

		if (gravity == null || geomagnetic == null)
			return;

		float[] rotation = new float[9];
		if (!SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic))
			return;

		// The activity is forced to landscape and looks through the back camera: the axes are
		// turned so that the heading is the camera's axis and the roll the tilt around it.
		float[] remapped = new float[9];
		if (naturalScreenOrientation == 1)
			SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_Z,
					SensorManager.AXIS_MINUS_X, remapped);
		else
			SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_X,
					SensorManager.AXIS_Z, remapped);
		rotation = remapped;

		float[] orientation = new float[3];
		SensorManager.getOrientation(rotation, orientation);
		azimut = (float) Math.toDegrees(orientation[0]);
		roll = (float) Math.toDegrees(orientation[2]);
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	public void onLocationChanged(Location location)
	{
		for (Poi poi : getPoiList())
			poi.setPlayerLocation(location);
		view.postInvalidate();
	}

	public void onProviderDisabled(String provider)
	{
	}

	public void onProviderEnabled(String provider)
	{
	}

	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}
}
