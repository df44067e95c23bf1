/*
 * Checks TreksList online and offline, along with its two adapters. Online, it fetches the
 * server's trek page for the last known position and shows a section header, then one row per trek
 * with its distance. Offline, with no active network, it lists through HistoricAdapter only the
 * treks the player has started, read from their folders. The last test gives the adapters treks by
 * hand and reuses one row across them, to check that the picture, the text colours and the
 * progress bar come from each trek and are not left over from the trek before.
 */
package com.oblalia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblalia.datastorage.Trek;
import com.oblalia.libraries.EntryAdapter;
import com.oblalia.libraries.HistoricAdapter;
import com.oblalia.libraries.Item;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TreksListTest {

	@Test
	public void onlineListsTheServerTreksWithTheirDistanceAndOpensOne() throws Exception {
		TestSupport.startServer();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(48.85);
		here.setLongitude(2.35);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		Activity start = Robolectric.buildActivity(TreksList.class).setup().get();
		final ListView list = (ListView) start.findViewById(R.id.treks_list);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		// Three rows: the section header at 0, then the two treks.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(start.getString(R.string.treks), ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.list_item_section_text)).getText());
		View row = list.getAdapter().getView(1, null, list);
		// A distance under a kilometre shows in whole metres, "334 m"; a longer one shows in
		// kilometres with two decimals, "1.22 km".
		assertEquals("334 m", ((TextView) row.findViewById(R.id.trek_distance)).getText());
		final ImageView picture = (ImageView) row.findViewById(R.id.trek_picture);
		TestSupport.waitFor(() -> picture.getDrawable() != null);
		assertEquals("1.22 km", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.trek_distance)).getText());

		// Position 2 is the second trek.
		list.performItemClick(null, 2, 2);
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(TrekDescription.class.getName(), next.getComponent().getClassName());
		assertEquals("Marais curiosities", ((Trek) next.getParcelableExtra("trek")).getName());
	}

	@Test
	public void offlineListsThePlayersStartedTreksFromTheirFilesWithTheirDistanceFromHere() throws Exception {
		TestSupport.startTrek(2);
		// A null active network sends the screen down its offline path.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Places the player so that the distance to the started trek can be shown, here "1.03 km".
		ChallengeTypeTest.placePlayer(ChallengeTypeTest.at(48.8530, 2.3499));

		Activity start = Robolectric.buildActivity(TreksList.class).setup().get();
		ListView list = (ListView) start.findViewById(R.id.treks_list);
		// Offline the list uses HistoricAdapter and holds only trek 2, the trek started above.
		assertTrue(list.getAdapter() instanceof HistoricAdapter);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Marais curiosities", ((TextView) row.findViewById(R.id.trek_name)).getText());
		assertEquals("1.03 km", ((TextView) row.findViewById(R.id.trek_distance)).getText());

		list.performItemClick(null, 0, 0);
		// The trek passed on carries its two challenges, read from its files.
		assertEquals(2, ((Trek) shadowOf(start).getNextStartedActivity().getParcelableExtra("trek")).getChallengesList().size());

		// With no known position, the distance field stays empty.
		ChallengeTypeTest.placePlayer(null);
		list = (ListView) Robolectric.buildActivity(TreksList.class).setup().get().findViewById(R.id.treks_list);
		assertEquals("", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.trek_distance)).getText());
	}

	@Test
	public void aRecycledRowShowsItsOwnTrekAndATrekWithoutChallengesShowsNoProgress() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Trek started = TestSupport.startTrek(1).getParcelableExtra("trek"); // its picture and local record
		// Trek 1 has its picture and local record; trek 2 has neither and is also marked inactive.
		started.setNbChallenges(0);
		Trek inactive = TestSupport.serverTrek(2); // neither
		inactive.setState("inactive");
		ListView list = new ListView(app);
		// EntryAdapter must build a row for a trek whose challenge count is 0.
		assertNotNull(new EntryAdapter(app, new ArrayList<Item>(Arrays.asList(started))).getView(0, null, list));

		HistoricAdapter adapter = new HistoricAdapter(app, R.layout.item_treks, Arrays.asList(started, inactive));
		View row = adapter.getView(0, null, list);
		ImageView picture = row.findViewById(R.id.trek_picture);
		assertNotNull(picture.getDrawable());
		// The adapter reuses the row it is given.
		assertSame(row, adapter.getView(1, row, list));
		// Recycling the row for trek 2 clears the picture and the progress drawable instead of
		// keeping trek 1's.
		assertNull(picture.getDrawable());
		assertNull(((ProgressBar) row.findViewById(R.id.trek_progressbar)).getProgressDrawable());

		// Reusing the row for trek 1 brings back black text and a progress drawable.
		adapter.getView(0, row, list);
		assertEquals(Color.BLACK, ((TextView) row.findViewById(R.id.trek_name)).getCurrentTextColor());
		assertEquals(Color.BLACK, ((TextView) row.findViewById(R.id.trek_current_score)).getCurrentTextColor());
		assertNotNull(((ProgressBar) row.findViewById(R.id.trek_progressbar)).getProgressDrawable());
	}
}
