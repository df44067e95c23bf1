/*
 * Checks TrekDescription's buttons, first for a trek the player has not started and then for one
 * that TrekLoading has started through TestSupport.startTrek. Each test opens the screen with the
 * trek as a parcelable extra and reads the intent of the next started activity; only the map
 * screens are actually built from those intents. A started trek leaves a folder under
 * oblalia/0/<id> and a local record in OblaliaInterface, and the screen then shows the continue
 * and restart buttons in place of Start.
 */
package com.oblalia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalia.datastorage.Challenge;
import com.oblalia.datastorage.OblaliaInterface;
import com.oblalia.datastorage.Trek;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TrekDescriptionTest {

	/**
	 * Builds the screen through its whole start-up, so that its views and click listeners are
	 * ready.
	 */
	private Activity open(Trek trek) {
		return Robolectric.buildActivity(TrekDescription.class, new Intent().putExtra("trek", trek)).setup().get();
	}

	@Test
	public void startOpensTrekLoading() throws Exception {
		Activity description = open(TestSupport.serverTrek(1));
		assertEquals(View.GONE, description.findViewById(R.id.existed_trek).getVisibility());
		final ImageView picture = (ImageView) description.findViewById(R.id.trek_picture);
		// Waits until the trek picture has been set, so that its load has finished before Start is
		// pressed.
		TestSupport.waitFor(() -> picture.getDrawable() != null);
		description.findViewById(R.id.start_trek).performClick();
		assertEquals(TrekLoading.class.getName(), shadowOf(description).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aStartedTrekContinuesAtItsChallengeAndRestartsFromNothing() throws Exception {
		// Starting trek 1 writes its folder and its local record, which makes the description open
		// in its started form.
		TestSupport.startTrek(1);
		Trek trek = TestSupport.serverTrek(1);
		Activity description = open(trek);
		assertEquals(View.VISIBLE, description.findViewById(R.id.existed_trek).getVisibility());
		assertEquals(View.GONE, description.findViewById(R.id.start_trek).getVisibility());

		description.findViewById(R.id.continue_trek).performClick();
		Intent next = shadowOf(description).getNextStartedActivity();
		assertEquals(ChallengeType.class.getName(), next.getComponent().getClassName());
		// Continue resumes at challenge number 1, since no challenge has been answered yet.
		assertEquals(1, ((Challenge) next.getParcelableExtra("challenge")).getChallengeNbInTrek());

		description.findViewById(R.id.restart_trek).performClick();
		// Restart asks for confirmation first; the positive button is what removes the folder,
		// drops the local record and queues a restart statistic with challenge -1.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		File dir = new File(description.getFilesDir(), "oblalia/0/1");
		// The removal is waited for, not assumed to be done when the click returns.
		TestSupport.waitFor(() -> !dir.exists());
		OblaliaInterface base = new OblaliaInterface(description);
		base.open();
		assertNull(base.getLocalTrek(trek));
		assertTrue(base.getAllHttps().get(0).getInfo().contains("challenge=-1&state=restart"));
		base.close();
		assertEquals(TrekDescription.class.getName(), shadowOf(description).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theMapListsNoChallengesBeforeTheStartThenEachWithItsDistance() throws Exception {
		Activity notStarted = open(TestSupport.serverTrek(2));
		notStarted.findViewById(R.id.map).performClick();
		Activity empty = Robolectric.buildActivity(MapView.class, shadowOf(notStarted).getNextStartedActivity()).setup().get();
		assertEquals("Marais curiosities", ((TextView) empty.findViewById(R.id.trek_name)).getText().toString());
		assertEquals(0, ((ListView) empty.findViewById(R.id.challenges_list)).getAdapter().getCount());

		// Trek 1 as TrekLoading passed it on, with its challenges, and then a player position
		// close to them.
		Trek trek = TestSupport.startTrek(1).getParcelableExtra("trek");
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(48.8530);
		here.setLongitude(2.3490);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		Activity description = open(trek);
		description.findViewById(R.id.map).performClick();
		Intent intent = shadowOf(description).getNextStartedActivity();
		assertEquals("trek_description", intent.getStringExtra("page"));
		Activity map = Robolectric.buildActivity(MapView.class, intent).setup().get();
		ListView list = (ListView) map.findViewById(R.id.challenges_list);
		assertEquals(4, list.getAdapter().getCount());
		// The distance runs from the last known position set above to the first challenge.
		assertEquals("66 m", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.challenge_distance)).getText());
		list.performItemClick(null, 0, 0);
		// A tap on a challenge in a map opened from the description starts nothing.
		assertNull(shadowOf(map).getNextStartedActivity());
	}
}
