package com.dradatra.engine;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.location.Location;

/**
 * A point of interest: a title and an icon at a geographic place, with its distance and bearing
 * from the player.
 */
public class Poi
{
	private String title;
	private Bitmap icon;
	private double longitude;
	private double latitude;

	// Distance from the player in kilometres, 0 until the first position fix.
	private float distance = 0;
	// Bearing from the player in degrees east of true north, from -180 to 180.
	private float bearing = 0;
	// Area the painter drew, in view coordinates; null while the Poi is not on screen.
	private RectF touchArea;

	public Poi(String title, Bitmap icon, double longitude, double latitude)
	{
		this.title = title;
		this.icon = icon;
		this.longitude = longitude;
		this.latitude = latitude;
	}

	/**
	 * Sets the distance and the bearing from the given player position.
	 */
	void setPlayerLocation(Location player)
	{
		Location here = new Location("poi");
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		distance = player.distanceTo(here) / 1000f;
		bearing = player.bearingTo(here);
	}

	public String getTitle()
	{
		return title;
	}

	public Bitmap getIcon()
	{
		return icon;
	}

	/**
	 * Distance from the player in kilometres, 0 before the first position fix.
	 */
	public float getDistance()
	{
		return distance;
	}

	/**
	 * Bearing from the player in degrees east of true north.
	 */
	public float getBearing()
	{
		return bearing;
	}

	/**
	 * The area drawn at the last frame, in view coordinates, or null if the Poi was not drawn.
	 */
	public RectF getTouchArea()
	{
		return touchArea;
	}

	void setTouchArea(RectF touchArea)
	{
		this.touchArea = touchArea;
	}
}
