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

	@Test
	public void touchingThePoiAnswersNoPositionTooFarThenValidate() throws Exception {
		Intent loaded = com.oblalia.TestSupport.startTrek(1);
		Trek trek = loaded.getParcelableExtra("trek");
		Challenge challenge = trek.getChallengesList().get(3);
		assertEquals("ar", challenge.getType());
		ar = Robolectric.buildActivity(ChallengeAR.class, new Intent().putExtra("trek", trek).putExtra("challenge", challenge)).setup().get();
		view = ((FrameLayout) ((FrameLayout) ar.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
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
}
