package com.dradatra.engine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the overlays and the visible Pois above the camera preview, and passes touched Pois to
 * the activity's listener.
 */
public class DradaTraView extends View
{
	// Set by the activity once the sensors are started; nothing is drawn before.
	Projector projector;

	public DradaTraView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (projector == null)
			return;
		DradaTraActivity activity = (DradaTraActivity) getContext();

		for (CustomOverlay overlay : activity.getBackgroundOverlays())
			drawOverlay(overlay, canvas);

		PoiPainter painter = activity.getPoiPainter();
		for (Poi poi : activity.getPoiList())
		{
			PointF place = projector.project(poi);
			if (place == null)
			{
				// Out of the field of view: not touchable until drawn again.
				poi.setTouchArea(null);
				continue;
			}
			canvas.save();
			canvas.translate(place.x, place.y);
			RectF area = painter.draw(poi, canvas);
			canvas.restore();
			// The painter's rectangle is around the Poi's place; move it to view coordinates.
			area.offset(place.x, place.y);
			poi.setTouchArea(area);
		}

		for (CustomOverlay overlay : activity.getForegroundOverlays())
			drawOverlay(overlay, canvas);

		// Redraw soon, so the heading and the toast's fade stay current.
		postInvalidateDelayed(40);
	}

	private void drawOverlay(CustomOverlay overlay, Canvas canvas)
	{
		canvas.save();
		overlay.draw(canvas, projector);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			DradaTraActivity activity = (DradaTraActivity) getContext();
			for (Poi poi : activity.getPoiList())
			{
				RectF area = poi.getTouchArea();
				if (area != null && area.contains(event.getX(), event.getY()))
				{
					if (activity.getPoiTouchListener() != null)
						activity.getPoiTouchListener().onTouch(poi);
					break;
				}
			}
		}
		return true;
	}
}
