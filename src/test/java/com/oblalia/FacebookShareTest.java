/*
 * Checks the share button of TrekFinished and TrekDescription through the Facebook log tag and the
 * facebook-session preferences. The first share logs in and saves an access token and an expiry,
 * and later shares reuse both unchanged. TrekFinished logs a feed dialog and TrekDescription logs
 * a stream.publish dialog, each with a description built from the trek and, for TrekFinished, its
 * score. A second test checks that TrekDescription, ChallengeAnswer and TrekFinished each add one
 * listener to SessionEvents while set up and remove it when destroyed.
 */
package com.oblalia;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.oblalia.datastorage.Trek;
import com.oblalia.facebook.SessionEvents;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest {

	private static List<String> facebookLog() {
		// Messages logged under the Facebook tag, in order, gathered afresh on each call.
		return ShadowLog.getLogsForTag("Facebook").stream().map(item -> item.msg).collect(Collectors.toList());
	}

	private static void share(Class<? extends Activity> screen, Intent started) {
		// The started trek's extras are copied into a fresh intent for each screen.
		Activity activity = Robolectric.buildActivity(screen, new Intent().putExtras(started)).setup().get();
		activity.findViewById(R.id.share).performClick();
	}

	@Test
	public void sharesAfterOneLoginThenWithTheSavedSession() throws Exception {
		Intent started = TestSupport.startTrek(1);
		Trek trek = started.getParcelableExtra("trek");
		// The score is set on the trek and the trek is put back in the intent, so the finished
		// description shows 35.
		trek.setCurrentScore(35);
		started.putExtra("trek", trek);
		SharedPreferences session = RuntimeEnvironment.getApplication().getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
		// No token exists before the first share, so that share has to log in.
		assertNull(session.getString("access_token", null));

		share(TrekFinished.class, started);
		String token = session.getString("access_token", null);
		long expires = session.getLong("expires_in", 0);
		assertNotNull(token);
		assertTrue(facebookLog().contains("dialog feed"));
		// The pattern allows one or more spaces between 35 and points.
		assertTrue(facebookLog().stream().anyMatch(line -> line.matches("description=I finished with 35 +points the trek Ile de la Cite by Trek Demo\\.")));

		// The pause separates the two shares in time before the token and expiry are compared.
		Thread.sleep(20);
		share(TrekFinished.class, started);
		assertEquals(token, session.getString("access_token", null));
		assertEquals(expires, session.getLong("expires_in", 0));
		assertEquals(2, facebookLog().stream().filter(line -> line.equals("dialog feed")).count());

		share(TrekDescription.class, started);
		assertEquals(expires, session.getLong("expires_in", 0));
		List<String> log = facebookLog();
		// reduce keeps the last dialog line, which must be TrekDescription's stream.publish.
		assertEquals("dialog stream.publish", log.stream().filter(line -> line.startsWith("dialog ")).reduce((a, b) -> b).get());
		assertTrue(log.contains("description=I am going on with the trek Ile de la Cite by Trek Demo."));
	}

	@Test
	public void theScreensDropTheirLoginListenerOnceGone() throws Exception {
		Intent started = TestSupport.startTrek(1);
		// The static listener list is read by reflection; its size before the screens open is the
		// baseline.
		List<?> listeners = ReflectionHelpers.getStaticField(SessionEvents.class, "mAuthListeners");
		int before = listeners.size();
		// ChallengeAnswer gets answer good on top of the started trek's extras.
		List<ActivityController<?>> screens = Arrays.asList(Robolectric.buildActivity(TrekDescription.class, started).setup(),
				Robolectric.buildActivity(ChallengeAnswer.class, new Intent(started).putExtra("answer", "good")).setup(),
				Robolectric.buildActivity(TrekFinished.class, started).setup());
		assertEquals(before + 3, listeners.size());
		// Each screen is paused, stopped and destroyed in turn, after which all three listeners
		// must be gone.
		for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
		assertEquals(before, listeners.size());
	}
}
