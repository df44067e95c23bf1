package com.oblalia.libraries;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows a picture fitted to the screen, zoomed by pinching and moved by dragging.
 */
public class ZoomImageView extends View {

	private Bitmap bitmap;
	private Matrix matrix = new Matrix();
	private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private ScaleGestureDetector scaleDetector;
	private boolean dragging;
	private float lastX, lastY;

	/**
	 * orientation is the display orientation of the screen showing the view. The display size
	 * read in setImage already follows it, so the view does not keep it.
	 */
	public ZoomImageView(Context context, int orientation) {
		super(context);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				invalidate();
				return true;
			}
		});
	}

	/**
	 * Fits the picture to the activity's screen, keeping its aspect ratio, and centres it.
	 * Throws a NullPointerException when bitmap is null.
	 */
	public void setImage(Bitmap bitmap, Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		float scale = Math.min((float) screenWidth / bitmap.getWidth(), (float) screenHeight / bitmap.getHeight());
		matrix.reset();
		matrix.postScale(scale, scale);
		matrix.postTranslate((screenWidth - bitmap.getWidth() * scale) / 2, (screenHeight - bitmap.getHeight() * scale) / 2);
		this.bitmap = bitmap;
		invalidate();
	}

	/**
	 * Two fingers zoom; one finger drags. Dragging stops once a second finger touches, until
	 * the next touch.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			dragging = true;
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
				invalidate();
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, matrix, paint);
		}
	}
}
