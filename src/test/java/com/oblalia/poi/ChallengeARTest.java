package com.oblalia.poi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;

import com.dradatra.engine.Poi;
import com.dradatra.engine.Projector;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;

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

	/** What the view draws with, caught by an overlay of the test's. */
	private Projector projector;

	/**
	 * Sends what the accelerometer and the magnetometer read when the device is held upright in
	 * landscape, its back camera facing this bearing and tilted this many degrees up.
	 */
	private void aim(double bearing, double tilt, boolean landscapeNatural) {
		double b = Math.toRadians(bearing), t = Math.toRadians(tilt);
		// The landscape screen's right, its top and the way it faces (toward the eyes), as (east, north, up).
		double[] right = {Math.cos(b), -Math.sin(b), 0};
		double[] up = {-Math.sin(b) * Math.sin(t), -Math.cos(b) * Math.sin(t), Math.cos(t)};
		double[] eyes = {-Math.sin(b) * Math.cos(t), -Math.cos(b) * Math.cos(t), -Math.sin(t)};
		// The device's own x, y and z: a portrait-natural phone turned to landscape has its x up and its y to the left.
		double[][] axes = landscapeNatural ? new double[][] {right, up, eyes} : new double[][] {up, {-right[0], -right[1], 0}, eyes};
		float[] gravity = new float[3], magnetic = new float[3];
		for (int i = 0; i < 3; i++) {
			gravity[i] = (float) (9.81 * axes[i][2]);
			// The earth's field: 22 uT to the north, 42 down.
			magnetic[i] = (float) (22 * axes[i][1] - 42 * axes[i][2]);
		}
		SensorManager sensors = (SensorManager) ar.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(gravity).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)).setValues(magnetic).build());
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** The angle from -180 to 180 degrees. */
	private static float angle(double degrees) {
		return (float) (((degrees % 360) + 540) % 360 - 180);
	}

	/** With the Poi straight ahead at two bearings, the camera level, 10 degrees up and 10 down. */
	private void headingFollowsTheCamera(boolean landscapeNatural) throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		openArChallenge();
		ar.addForegroundOverlay((canvas, projector) -> this.projector = projector);
		for (double bearing : new double[] {40, 250}) {
			Location here = new Location(LocationManager.GPS_PROVIDER);
			here.setLatitude(challenge.getLatitude() - 100 * Math.cos(Math.toRadians(bearing)) / 111195);
			here.setLongitude(challenge.getLongitude() - 100 * Math.sin(Math.toRadians(bearing)) / 111195 / Math.cos(Math.toRadians(challenge.getLatitude())));
			shadowOf((LocationManager) ar.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
			shadowOf(Looper.getMainLooper()).idle();
			Poi poi = ar.getPoiList().get(0);
			for (double tilt : new double[] {0, 10, -10}) {
				aim(bearing, tilt, landscapeNatural);
				assertEquals(0, angle(projector.getAzimut() - bearing), 2);
				assertEquals(0, projector.getCapteurGaucheDroite(), 2);
				assertEquals(view.getWidth() / 2f, poi.getTouchArea().centerX(), view.getWidth() / 30f);
			}
			aim(bearing - 20, 0, landscapeNatural);
			assertEquals(view.getWidth() * (0.5f + 20 / 60f), poi.getTouchArea().centerX(), view.getWidth() / 30f);
			aim(bearing + 90, 0, landscapeNatural);
			assertNull(poi.getTouchArea());
		}
	}

	@Test
	public void onAPhoneTheHeadingIsTheCamerasBearing() throws Exception {
		headingFollowsTheCamera(false);
	}

	/** A tablet is landscape by nature: its display is not turned in landscape. */
	@Test
	@Config(qualifiers = "land")
	public void onALandscapeTabletTheHeadingIsTheCamerasBearing() throws Exception {
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_0);
		headingFollowsTheCamera(true);
	}
}
