package com.dradatra.engine;

import android.graphics.PointF;

import java.util.List;

/**
 * Places the Pois on the view from their bearing and the compass heading, and gives the
 * overlays the view size, the heading and the side tilt.
 */
public class Projector
{
	/** Horizontal field of view of the camera, in degrees. */
	public static final float FIELD_OF_VIEW = 60f;

	private CapteurHandler capteurHandler;

	public Projector(CapteurHandler capteurHandler)
	{
		this.capteurHandler = capteurHandler;
	}

	public float getViewWidth()
	{
		return capteurHandler.getView().getWidth();
	}

	public float getViewHeigth()
	{
		return capteurHandler.getView().getHeight();
	}

	/**
	 * Side tilt of the device in degrees.
	 */
	public float getCapteurGaucheDroite()
	{
		return capteurHandler.getRoll();
	}

	/**
	 * Compass heading in degrees, 0 while no sensor event came.
	 */
	public float getAzimut()
	{
		return capteurHandler.getAzimut();
	}

	public List<Poi> getPoiList()
	{
		return capteurHandler.getPoiList();
	}

	/**
	 * Bearing of the Poi against the heading, from -180 to 180 degrees; negative is to the left.
	 */
	public float getRelativeBearing(Poi poi)
	{
		float relative = (poi.getBearing() - getAzimut()) % 360;
		if (relative > 180)
			relative -= 360;
		else if (relative < -180)
			relative += 360;
		return relative;
	}

	/**
	 * The Poi's place on the view: horizontal from its relative bearing, at the vertical centre.
	 * Returns null when the Poi is outside the field of view.
	 */
	public PointF project(Poi poi)
	{
		float relative = getRelativeBearing(poi);
		if (Math.abs(relative) > FIELD_OF_VIEW / 2)
			return null;
		float width = getViewWidth();
		return new PointF(width / 2 + relative / FIELD_OF_VIEW * width, getViewHeigth() / 2);
	}
}
