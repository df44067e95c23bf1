/*
 * Callback for drawing extra content on a canvas using a Projector.
 */
package com.dradatra.engine;

import android.graphics.Canvas;

public interface  CustomOverlay {
	
	public void draw(Canvas canvas,Projector projector);
	
	
}
