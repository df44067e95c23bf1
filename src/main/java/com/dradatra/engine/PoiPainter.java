package com.dradatra.engine;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * The activity holds at most one painter, set through setPoiPainter.
 */
public interface PoiPainter {
	
	/**
	 * @param p the poi to draw
	 * @param c the canvas to draw on
	 * @return the rectangle of the drawing
	 */
	public RectF draw(Poi p,Canvas c);
	
	
}
