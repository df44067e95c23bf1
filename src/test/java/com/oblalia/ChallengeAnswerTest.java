/*
 * Drives ChallengeAnswer for the first challenge of trek 1, reached either from ChallengeType
 * after a typed answer or through an intent built by hand. With the stored score seeded at 40, a
 * good answer must add a bonus of 10, queue one response row and offer the reward media. A bad
 * answer followed by three skips must leave the score at 40, queue rows with bonus 0, and let Next
 * walk through challenges 2 to 4 and then to TrekFinished.
 */
package com.oblalia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.oblalia.NewDb.ScoreManager;
import com.oblalia.datastorage.Challenge;
import com.oblalia.datastorage.Http;
import com.oblalia.datastorage.Trek;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ChallengeAnswer on the standard trek 1: score, statistics, reward media and Next. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeAnswerTest {

	private final Context app = RuntimeEnvironment.getApplication();

	private static Activity open(Intent intent) {
		// setup() runs create, start and resume; the checks right after open show that scoring and
		// queuing happen while the screen is set up, before any click.
		return Robolectric.buildActivity(ChallengeAnswer.class, intent).setup().get();
	}

	@Test
	public void goodAnswerAddsTheBonusQueuesItAndOffersTheRewardMedia() throws Exception {
		Intent start = TestSupport.startTrek(1);
		Trek trek = start.getParcelableExtra("trek");
		// Seeds the stored score at 40, so the good answer's bonus of 10 reads as 50 below.
		ScoreManager.updateScore(app, 1, 0, 40);
		Activity question = Robolectric.buildActivity(ChallengeType.class, start).setup().get();
		// Paris is typed on the question screen; answerOpened then takes the ChallengeAnswer
		// intent that screen started with answer good.
		ChallengeTypeTest.type(question, "Paris");

		Activity screen = open(ChallengeTypeTest.answerOpened(question, "good"));
		assertEquals(50, ScoreManager.getScoreFromDB(app, getClass(), trek, 0));
		List<Http> rows = TestSupport.queued("response");
		assertEquals(1, rows.size());
		// The queued url ends with the new total, the bonus, answer_type=right and the answer in
		// lower case.
		assertTrue(rows.get(0).getInfo(), rows.get(0).getInfo().endsWith("&challenge=1&state=response&score=50&bonus=10&answer_type=right&answer=paris"));

		screen.findViewById(R.id.challenge_multimedia_ok).performClick();
		// The click shows up as the next activity the screen started, which must be the media
		// screen with type multimediaOk.
		Intent media = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChallengeMultimedia.class.getName(), media.getComponent().getClassName());
		assertEquals("multimediaOk", media.getStringExtra("multimediaType"));
	}

	@Test
	public void badAndSkipQueueNoBonusAndNextWalksToTrekFinished() throws Exception {
		Trek trek = TestSupport.startTrek(1).getParcelableExtra("trek");
		ScoreManager.updateScore(app, 1, 0, 40);
		// The first screen gets answer bad with the typed response; each later screen reuses
		// Next's intent with answer skip.
		Intent intent = new Intent().putExtra("trek", trek).putExtra("challenge", trek.getChallengesList().get(0))
				.putExtra("answer", "bad").putExtra("response", "New York");
		// Four screens: challenge 1 answered badly, then challenges 2, 3 and 4 skipped; Next opens
		// the following challenge each time and TrekFinished after the fourth.
		for (int n = 1; n <= 4; n++) {
			Activity screen = open(intent);
			screen.findViewById(R.id.challenge_next).performClick();
			Intent next = shadowOf(screen).getNextStartedActivity();
			assertTrue(screen.isFinishing());
			if (n < 4) {
				assertEquals(ChallengeType.class.getName(), next.getComponent().getClassName());
				assertEquals(n + 1, ((Challenge) next.getParcelableExtra("challenge")).getChallengeNbInTrek());
				intent = new Intent(next).putExtra("answer", "skip"); // as the skip button sends it
			} else {
				assertEquals(TrekFinished.class.getName(), next.getComponent().getClassName());
			}
		}
		assertEquals(40, ScoreManager.getScoreFromDB(app, getClass(), trek, 0));
		List<Http> bad = TestSupport.queued("response");
		assertEquals(1, bad.size());
		// Spaces in the response become hyphens in the queued answer, so New York is sent as
		// New-York.
		assertTrue(bad.get(0).getInfo(), bad.get(0).getInfo().endsWith("&challenge=1&state=response&score=40&bonus=0&answer_type=wrong&answer=New-York"));
		List<Http> skips = TestSupport.queued("skip");
		// One skip row per skipped challenge, three in all, each with the unchanged score of 40,
		// bonus 0 and no answer type.
		assertEquals(3, skips.size());
		for (Http row : skips) assertTrue(row.getInfo(), row.getInfo().contains("&score=40&bonus=0&answer_type=NULL"));
	}
}
