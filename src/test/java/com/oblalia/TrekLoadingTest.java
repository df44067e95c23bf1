/*
 * Checks what TrekLoading does in three cases. For standard trek 1 it writes infos.json and the
 * media files under oblalia/0/1, records the trek locally and opens ChallengeType at challenge 1.
 * For interest trek 2 it opens TrekInterest. For an id the server does not know, it shows the
 * connect_network toast and finishes without starting any screen.
 */
package com.oblalia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.oblalia.datastorage.Challenge;
import com.oblalia.datastorage.OblaliaInterface;
import com.oblalia.datastorage.Trek;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TrekLoadingTest {

	@Test
	public void startWritesTheTrekFolderAndOpensTheFirstChallenge() throws Exception {
		Intent next = TestSupport.startTrek(1);
		assertEquals(ChallengeType.class.getName(), next.getComponent().getClassName());
		Trek trek = next.getParcelableExtra("trek");
		Challenge challenge = next.getParcelableExtra("challenge");
		// TrekLoading has set the type on the trek it passes on.
		assertEquals("standard", trek.getType());
		assertEquals(1, challenge.getChallengeNbInTrek());

		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "oblalia/0/1");
		assertTrue(new File(dir, "infos.json").exists());
		// Each media file must be non-empty, which catches a download that wrote nothing.
		assertTrue(new File(dir, "ile-de-la-cite.jpg").length() > 0);
		assertTrue(new File(dir, "old-map.jpg").length() > 0);
		assertTrue(new File(dir, "bells.mp3").length() > 0);
		assertTrue(new File(dir, "fountain.png").length() > 0);

		OblaliaInterface base = new OblaliaInterface(RuntimeEnvironment.getApplication());
		base.open();
		assertNotNull(base.getLocalTrek(trek));
		base.close();
	}

	@Test
	public void anInterestTrekOpensItsList() throws Exception {
		Intent next = TestSupport.startTrek(2);
		assertEquals(TrekInterest.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aFailedLoadSaysSoAndFinishes() throws Exception {
		Trek unknown = TestSupport.serverTrek(1);
		// Only the id changes, so trek 99 is a valid trek that the server does not know.
		unknown.setId(99);
		final Activity loading = Robolectric.buildActivity(TrekLoading.class, new Intent().putExtra("trek", unknown)).setup().get();
		// The activity finishes once its load has failed, so the looper is run until then.
		TestSupport.waitFor(() -> loading.isFinishing());
		assertEquals(loading.getString(R.string.connect_network), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(loading).getNextStartedActivity());
	}
}
