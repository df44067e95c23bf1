/*
 * Checks that TrekFinished shows the score stored for the trek and queues exactly one finish
 * statistic, and that without a trek extra its share button and a login result queue nothing.
 */
package com.oblalia;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.oblalia.NewDb.ScoreManager;
import com.oblalia.datastorage.Http;
import com.oblalia.datastorage.Trek;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrekFinishedTest {

	@Test
	public void showsTheStoredFinalScoreAndQueuesTheFinishStatistic() throws Exception {
		Trek trek = TestSupport.startTrek(1).getParcelableExtra("trek");
		// Stores a score of 35, the value the screen must then show as the final score.
		ScoreManager.updateScore(RuntimeEnvironment.getApplication(), 1, 0, 35);
		Activity screen = Robolectric.buildActivity(TrekFinished.class, new Intent().putExtra("trek", trek)).setup().get();

		assertEquals("Final score: 35 pts", ((TextView) screen.findViewById(R.id.current_score)).getText().toString());
		assertEquals("Well done, you have finished the Ile de la Cite walk!", ((TextView) screen.findViewById(R.id.trek_message)).getText().toString());
		List<Http> rows = TestSupport.queued("finish");
		assertEquals(1, rows.size());
		// The queued info ends with the query for the server, where NULL fills each field a finish
		// does not use.
		assertTrue(rows.get(0).getInfo(), rows.get(0).getInfo().endsWith("?player_id=0&trek_id=1&challenge=NULL&state=finish&score=35&bonus=NULL&answer_type=NULL&answer=NULL"));
	}

	@Test
	public void withoutATrekShareAndALoginResultDoNothing() {
		TrekFinished screen = Robolectric.buildActivity(TrekFinished.class).setup().get();
		screen.findViewById(R.id.share).performClick();
		// The result is fed straight to the handler, so it runs with no trek loaded.
		screen.onActivityResult(32665, Activity.RESULT_OK, new Intent());
		assertTrue(TestSupport.queued("finish").isEmpty());
	}
}
