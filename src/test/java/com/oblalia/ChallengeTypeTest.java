/*
 * Opens ChallengeType on challenges 1 and 2 of trek 1 and drives it through typed answers, the
 * hint and skip buttons, and check-in. It uses the shadow LocationManager for positions and the
 * latest AlertDialog's message to read feedback. Its static helpers build a challenge's intent,
 * place the player, make GPS locations and read the ChallengeAnswer intent a screen started;
 * ChallengeAnswerTest and ChallengePhotoTest reuse them. The tests show that the tries left and
 * the hint charge persist when the screen is reopened, that answers match regardless of accents,
 * case and surrounding spaces, and that check-in needs a known position within range.
 */
package com.oblalia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import com.oblalia.NewDb.ScoreManager;
import com.oblalia.datastorage.Http;
import com.oblalia.datastorage.Trek;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The question and check-in challenges of trek 1. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTypeTest {

	/** The screen of challenge n of the started trek, as Next opens it. */
	static Intent challenge(Intent start, int n) {
		Trek trek = start.getParcelableExtra("trek");
		// n counts from 1, so challenge n is at index n - 1 of the trek's list.
		return new Intent().putExtra("trek", trek).putExtra("challenge", trek.getChallengesList().get(n - 1));
	}

	static void placePlayer(Location location) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// A null location clears the last known GPS position, which is how the tests make the
		// position unknown.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** The listeners that the location manager sends positions to. */
	static List<LocationListener> locationListeners() {
		// These are the listeners registered for location updates; the tests check that a screen
		// is among them while set up and gone after destroy.
		return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).getRequestLocationUpdateListeners();
	}

	static Location at(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/**
	 * Takes the next activity the screen started and checks that it is ChallengeAnswer with the
	 * expected answer and that the screen is finishing; it returns the intent for further checks.
	 */
	static Intent answerOpened(Activity screen, String answer) {
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChallengeAnswer.class.getName(), next.getComponent().getClassName());
		assertEquals(answer, next.getStringExtra("answer"));
		assertTrue(screen.isFinishing());
		return next;
	}

	private static Activity open(Intent intent) {
		return Robolectric.buildActivity(ChallengeType.class, intent).setup().get();
	}

	static void type(Activity screen, String text) {
		EditText field = screen.findViewById(R.id.challenge_answer);
		field.setText(text);
		// Only an Enter key down is dispatched, with no key up, and the screen takes it as
		// submitting the answer.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	private static String dialog() {
		// Reads the message of the most recent AlertDialog, through which the screen reports wrong
		// answers, hints and check-in results.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void wrongAnswersSpendTriesKeptAcrossReopeningThenOpenBad() throws Exception {
		Intent start = TestSupport.startTrek(1);
		// Three tries in all: the first wrong answer leaves 2, and no next screen opens.
		Activity screen = open(start);
		type(screen, "London");
		assertEquals("Wrong answer: 2 tries left.", dialog());
		assertNull(shadowOf(screen).getNextStartedActivity());

		// A fresh screen keeps the count: the second wrong answer leaves 1, and the third opens
		// the answer screen with answer bad and the typed response.
		screen = open(start);
		type(screen, "Rome");
		assertEquals("Wrong answer: 1 try left.", dialog());
		type(screen, "New York");
		assertEquals("New York", answerOpened(screen, "bad").getStringExtra("response"));

		// once out of tries, the challenge has its full tries again
		type(open(start), "Madrid");
		assertEquals("Wrong answer: 2 tries left.", dialog());
	}

	@Test
	public void rightAnswerIgnoresAccentsCaseAndSpaces() throws Exception {
		Activity screen = open(TestSupport.startTrek(1));
		// Upper case, an accented È and surrounding spaces are typed; the response handed on is
		// the normalised lutece.
		type(screen, " LUTÈCE ");
		assertEquals("lutece", answerOpened(screen, "good").getStringExtra("response"));
	}

	@Test
	public void hintMalusIsChargedOnceEvenAcrossReopening() throws Exception {
		Intent start = TestSupport.startTrek(1);
		Trek trek = start.getParcelableExtra("trek");
		Button hint = open(start).findViewById(R.id.challenge_hint);
		// The first label shows the 5-point cost; a second click on the same screen shows the hint
		// again.
		assertEquals("Hint (5 pts)", hint.getText().toString());
		hint.performClick();
		assertEquals("The Romans called it Lutetia.", dialog());
		hint.performClick();

		hint = open(start).findViewById(R.id.challenge_hint);
		// After reopening, the label drops the cost because the hint is already paid for.
		assertEquals("Hint", hint.getText().toString());
		hint.performClick();
		assertEquals("The Romans called it Lutetia.", dialog());

		// Three showings are charged once: the score is -5 and there is one hint row with bonus
		// -5.
		assertEquals(-5, ScoreManager.getScoreFromDB(RuntimeEnvironment.getApplication(), getClass(), trek, 0));
		List<Http> rows = TestSupport.queued("hint");
		assertEquals(1, rows.size());
		assertTrue(rows.get(0).getInfo(), rows.get(0).getInfo().contains("&challenge=1&state=hint&score=-5&bonus=-5&"));
	}

	@Test
	public void skipOpensSkipAndTheClosedScreenGetsNoMorePositions() throws Exception {
		ActivityController<ChallengeType> controller = Robolectric.buildActivity(ChallengeType.class, TestSupport.startTrek(1)).setup();
		Activity screen = controller.get();
		screen.findViewById(R.id.challenge_skip).performClick();
		answerOpened(screen, "skip");
		// The screen is still a location listener after skipping, and it is removed only once
		// destroyed.
		assertTrue(locationListeners().contains(screen));
		controller.pause().stop().destroy();
		assertFalse(locationListeners().contains(screen));
	}

	@Test
	public void checkInIsRefusedFarAwayThenValidatedWithin200m() throws Exception {
		Intent intent = challenge(TestSupport.startTrek(1), 2);
		placePlayer(at(48.8620, 2.3488)); // about 1 km north of the square
		Activity screen = open(intent);
		Button checkIn = screen.findViewById(R.id.challenge_type);
		checkIn.performClick();
		// Too far means a dialog, no next screen, and one checkin row with answer_type wrong and
		// an unchanged score of 0.
		assertEquals("You are too far away.", dialog());
		assertNull(shadowOf(screen).getNextStartedActivity());
		List<Http> rows = TestSupport.queued("checkin");
		assertEquals(1, rows.size());
		assertTrue(rows.get(0).getInfo(), rows.get(0).getInfo().contains("&challenge=2&state=checkin&score=0&bonus=0&answer_type=wrong&"));

		LocationManager manager = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(at(48.8540, 2.3488)); // 100 m away
		// The simulated fix is delivered through the main looper; idling runs it so the screen has
		// the new position before the second click.
		shadowOf(Looper.getMainLooper()).idle();
		checkIn.performClick();
		answerOpened(screen, "validate");
	}

	@Test
	public void checkInWithoutPositionSaysSoWhateverDistanceWasMeasuredBefore() throws Exception {
		Intent intent = challenge(TestSupport.startTrek(1), 2);
		placePlayer(at(48.8620, 2.3488));
		// The first screen measures about 1 km and queues a wrong check-in.
		open(intent).findViewById(R.id.challenge_type).performClick();
		assertEquals(1, TestSupport.queued("checkin").size());

		// With no known position, the next screen refuses with its own message and queues no row,
		// so the distance measured earlier is not reused.
		placePlayer(null);
		Activity screen = open(intent);
		screen.findViewById(R.id.challenge_type).performClick();
		assertEquals("Your position is not known yet.", dialog());
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals(1, TestSupport.queued("checkin").size());
	}
}
