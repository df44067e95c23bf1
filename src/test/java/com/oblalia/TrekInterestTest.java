/*
 * Plays interest trek 2, whose two challenges TrekInterest lists and which can be answered in any
 * order. The play helper taps a row, checks the ChallengeType intent that starts, builds
 * ChallengeAnswer from it with an answer extra and presses Next; it returns what Next started, and
 * null means a return to the list. Between plays the tests take the activity through pause to
 * resume, so that its list shows the challenge just done. The last test drives ChallengesAdapter
 * directly to check a recycled row.
 */
package com.oblalia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalia.NewDb.ScoreManager;
import com.oblalia.datastorage.Challenge;
import com.oblalia.datastorage.Http;
import com.oblalia.datastorage.Trek;
import com.oblalia.libraries.ChallengesAdapter;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The interest trek 2: its challenges listed with their distance, played in any order. */
@RunWith(RobolectricTestRunner.class)
public class TrekInterestTest {

	/**
	 * Builds a fresh row for the position, with no recycled view, and returns one of its views.
	 */
	private static TextView field(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return row.findViewById(id);
	}

	private static boolean pointsFull(ListView list, int position) {
		TextView points = field(list, position, R.id.challenge_points);
		// A done challenge shows the full points drawable, and the assertion ties that to white
		// text so that the two always match.
		boolean full = points.getBackground() != null && shadowOf(points.getBackground()).getCreatedFromResId() == R.drawable.picto_points_full;
		assertEquals(full, points.getCurrentTextColor() == Color.WHITE);
		return full;
	}

	/** Plays the challenge from the list and answers it, then presses Next; returns what Next opened. */
	private static Intent play(Activity list, ListView view, int position, String answer) {
		// The row view is passed along with the position and the id, both set to the position.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
		Intent challenge = shadowOf(list).getNextStartedActivity();
		assertEquals(ChallengeType.class.getName(), challenge.getComponent().getClassName());
		// Challenge numbers in the trek count from 1, so list position 0 is challenge 1.
		assertEquals(position + 1, ((Challenge) challenge.getParcelableExtra("challenge")).getChallengeNbInTrek());
		Activity screen = Robolectric.buildActivity(ChallengeAnswer.class, new Intent(challenge).putExtra("answer", answer)).setup().get();
		screen.findViewById(R.id.challenge_next).performClick();
		// Next closes the answer screen whether or not it opens another one.
		assertTrue(screen.isFinishing());
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void listsTheChallengesWithDistanceAndShowsDoneOnesFullUntilTheTrekIsFinished() throws Exception {
		Intent start = TestSupport.startTrek(2);
		Trek trek = start.getParcelableExtra("trek");
		// Puts the player at a fixed point so that each row's distance can be worked out here with
		// Location.distanceTo.
		Location here = ChallengeTypeTest.at(48.8560, 2.3590);
		ChallengeTypeTest.placePlayer(here);
		ActivityController<TrekInterest> controller = Robolectric.buildActivity(TrekInterest.class, start).setup();
		ListView list = controller.get().findViewById(R.id.challenges_list);

		assertEquals(2, list.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			Challenge challenge = trek.getChallengesList().get(i);
			Location target = ChallengeTypeTest.at(challenge.getLatitude(), challenge.getLongitude());
			// The distance is in whole metres followed by " m": 65.6 m rounds to "66 m".
			assertEquals(Math.round(here.distanceTo(target)) + " m", field(list, i, R.id.challenge_distance).getText().toString());
			assertEquals(challenge.getName(), field(list, i, R.id.challenge_name).getText().toString());
			assertEquals("10 pts", field(list, i, R.id.challenge_points).getText().toString());
		}
		assertFalse(pointsFull(list, 0));

		// With one of the two challenges answered, one is left, so Next starts nothing.
		assertNull(play(controller.get(), list, 0, "good")); // one of two done: back to the list
		// Restarting and resuming makes the list show the first challenge as done.
		controller.pause().stop().restart().start().resume();
		assertTrue(pointsFull(list, 0));
		assertFalse(pointsFull(list, 1));

		// With both challenges done, Next opens TrekFinished.
		Intent next = play(controller.get(), list, 1, "validate");
		assertEquals(TrekFinished.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void replayingADoneChallengeEarnsNothingMoreAndDoesNotFinishTheTrek() throws Exception {
		Intent start = TestSupport.startTrek(2);
		Trek trek = start.getParcelableExtra("trek");
		ActivityController<TrekInterest> controller = Robolectric.buildActivity(TrekInterest.class, start).setup();
		ListView list = controller.get().findViewById(R.id.challenges_list);
		assertNull(play(controller.get(), list, 0, "good"));
		controller.pause().stop().restart().start().resume();
		assertNull(play(controller.get(), list, 0, "good"));

		Context app = RuntimeEnvironment.getApplication();
		// The score is 10 and not 20, because the replay earns nothing.
		assertEquals(10, ScoreManager.getScoreFromDB(app, getClass(), trek, 0));
		File done = new File(app.getFilesDir(), "oblalia/0/2/challenges_done.json");
		// The done file names challenge 1 only once.
		assertEquals("1", new String(Files.readAllBytes(done.toPath()), "UTF-8"));
		List<Http> rows = TestSupport.queued("response");
		// Both answers queue a response statistic, and the second one still names challenge 1 with
		// score 10 and bonus 0.
		assertEquals(2, rows.size());
		assertTrue(rows.get(1).getInfo(), rows.get(1).getInfo().contains("&challenge=1&state=response&score=10&bonus=0&"));
	}

	@Test
	public void aRowRecycledFromAChallengeWithoutDistanceShowsTheDistance() {
		// Only the second challenge gets a distance, so the first row is built without one.
		Challenge here = new Challenge(), far = new Challenge();
		for (Challenge challenge : Arrays.asList(here, far)) {
			challenge.setType("question");
			challenge.setName("Challenge");
		}
		far.setDistance(150);
		Context app = RuntimeEnvironment.getApplication();
		ListView list = new ListView(app);
		ChallengesAdapter adapter = new ChallengesAdapter(app, R.layout.item_challenge, Arrays.asList(here, far));
		// Row 0's view is passed as convertView for row 1, so a distance field set up for a
		// challenge with no distance must now show "150 m".
		TextView distance = adapter.getView(1, adapter.getView(0, null, list), list).findViewById(R.id.challenge_distance);
		assertEquals("150 m", distance.getText().toString());
		// measure(0, 0) passes unspecified specs, so a positive height means the field takes up
		// space again.
		distance.measure(0, 0);
		assertTrue(distance.getMeasuredHeight() > 0);
	}
}
