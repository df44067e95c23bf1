package com.oblalia.poi;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.dradatra.engine.CustomOverlay;
import com.dradatra.engine.Poi;
import com.dradatra.engine.Projector;

/**
 * 
 * A small radar in the top left corner: each POI is a dot placed by its bearing against the
 * heading (up is ahead) and by its distance.
 *
 */
public class SonarOblaLia implements CustomOverlay {

	// Radius of the radar in pixels
	private static final float RADIUS = 50;
	// Space between the radar and the edges of the view, in pixels
	private static final float MARGIN = 10;
	// Distance shown on the rim, in kilometres; farther POIs stay on the rim
	private static final float RANGE = 1;

	/* (non-Javadoc)
	 * @see com.dradatra.engine.CustomOverlay#draw(android.graphics.Canvas, com.dradatra.engine.Projector)
	 */
	public void draw(Canvas canvas, Projector projector) {

		// The radar's centre becomes the origin
		canvas.translate(MARGIN + RADIUS, MARGIN + RADIUS);

		// Transparent background and its outline
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.rgb(100, 100, 100));
		paint.setAlpha(100);
		canvas.drawCircle(0, 0, RADIUS, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2);
		canvas.drawCircle(0, 0, RADIUS, paint);

		// The player at the centre
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(0, 0, 3, paint);

		// One dot per POI
		paint.setColor(Color.RED);
		for (Poi poi : projector.getPoiList()) {
			double angle = Math.toRadians(projector.getRelativeBearing(poi));
			float distance = Math.min(poi.getDistance() / RANGE, 1) * RADIUS;
			canvas.drawCircle((float) (Math.sin(angle) * distance),
					(float) (-Math.cos(angle) * distance), 4, paint);
		}
	}

}
