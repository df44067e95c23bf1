package com.oblalia.poi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dradatra.engine.Poi;
import com.oblalia.ChallengeAR;
import com.oblalia.ChallengeAnswer;
import com.oblalia.NewDb.ScoreManager;
import com.oblalia.R;
import com.oblalia.datastorage.Challenge;
import com.oblalia.datastorage.Trek;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChallengeARTest {

	private ChallengeAR ar;
	private View view;

	/** Moves the player to this many metres south of the challenge, then draws and touches the Poi. */
	private void touchFrom(Challenge challenge, double metresSouth) {
		if (metresSouth >= 0) {
			Location here = new Location(LocationManager.GPS_PROVIDER);
			here.setLatitude(challenge.getLatitude() - metresSouth / 111195);
			here.setLongitude(challenge.getLongitude());
			shadowOf((LocationManager) ar.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
			shadowOf(Looper.getMainLooper()).idle();
		}
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		Poi poi = ar.getPoiList().get(0);
		RectF area = poi.getTouchArea();
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, area.centerX(), area.centerY(), 0));
	}

	private Trek trek;
	private Challenge challenge;

	/** Opens the AR challenge of trek 1, started from the server. */
	private void openArChallenge() throws Exception {
		trek = com.oblalia.TestSupport.startTrek(1).getParcelableExtra("trek");
		challenge = trek.getChallengesList().get(3);
		assertEquals("ar", challenge.getType());
		ar = Robolectric.buildActivity(ChallengeAR.class, new Intent().putExtra("trek", trek).putExtra("challenge", challenge)).setup().get();
		view = ((FrameLayout) ((FrameLayout) ar.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
	}

	@Test
	public void touchingThePoiAnswersNoPositionTooFarThenValidate() throws Exception {
		openArChallenge();
		OrientableToast toast = (OrientableToast) ar.getForegroundOverlays()[0];

		touchFrom(challenge, -1);
		assertEquals(ar.getString(R.string.no_localize), toast.text);
		touchFrom(challenge, 500);
		assertEquals(ar.getString(R.string.too_far), toast.text);
		assertNull(shadowOf(ar).getNextStartedActivity());
		touchFrom(challenge, 100);
		Intent answer = shadowOf(ar).getNextStartedActivity();
		assertEquals(ChallengeAnswer.class.getName(), answer.getComponent().getClassName());
		assertEquals("validate", answer.getStringExtra("answer"));
		assertTrue(ar.isFinishing());

		Robolectric.buildActivity(ChallengeAnswer.class, answer).setup();
		assertEquals(25, ScoreManager.getScoreFromDB(ar, getClass(), trek, 0));
		assertTrue(com.oblalia.TestSupport.queued("ar").get(0).getInfo().contains("challenge=4&state=ar&score=25&bonus=25"));
	}

	@Test
	public void aPoiOutsideTheFieldOfViewIsNeitherDrawnNorTouchable() throws Exception {
		openArChallenge();
		Location west = new Location(LocationManager.GPS_PROVIDER);
		west.setLatitude(challenge.getLatitude());
		west.setLongitude(challenge.getLongitude() - 0.002);
		shadowOf((LocationManager) ar.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(west);
		shadowOf(Looper.getMainLooper()).idle();
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		assertNull(ar.getPoiList().get(0).getTouchArea());
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, view.getWidth() / 2, view.getHeight() / 2, 0));
		assertNull(shadowOf(ar).getNextStartedActivity());
	}
}
