package com.oblalia;

import static org.junit.Assert.*;

import android.content.Intent;

import com.oblalia.datastorage.Challenge;
import com.oblalia.datastorage.OblaliaInterface;
import com.oblalia.datastorage.Trek;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrekLoadingTest {

	@Test
	public void startWritesTheTrekFolderAndOpensTheFirstChallenge() throws Exception {
		Intent next = TestSupport.startTrek(1);
		assertEquals(ChallengeType.class.getName(), next.getComponent().getClassName());
		Trek trek = next.getParcelableExtra("trek");
		Challenge challenge = next.getParcelableExtra("challenge");
		assertEquals("standard", trek.getType());
		assertEquals(1, challenge.getChallengeNbInTrek());

		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "oblalia/0/1");
		assertTrue(new File(dir, "infos.json").exists());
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
}
