/*
 * Fills the trek list on create by one of two paths, chosen on whether a network is active.
 * Online, a worker thread GETs the server's treks near the best known position, parses them and,
 * back on the UI thread, shows them under a section header. Offline, it reads the player's treks
 * from the local base, fills each from its infos.json and measures its distance from here. A tap
 * passes the tapped item to TrekDescription.
 */
package com.oblalia;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.oblalia.NewDb.MELogger;
import com.oblalia.datastorage.OblaliaInterface;
import com.oblalia.datastorage.Trek;
import com.oblalia.libraries.CustomFile;
import com.oblalia.libraries.CustomHttpClient;
import com.oblalia.libraries.CustomLocation;
import com.oblalia.libraries.CustomWindow;
import com.oblalia.libraries.EntryAdapter;
import com.oblalia.libraries.HistoricAdapter;
import com.oblalia.libraries.Item;
import com.oblalia.libraries.SectionItem;
import com.oblalia.libraries.SimpleXmlPullApp;

import java.io.File;
import java.util.ArrayList;

/**
 * Start screen. Online it lists the treks of the server under a header; offline it lists the
 * player's local treks. A tap opens {@link TrekDescription}.
 */
public class TreksList extends CustomWindow {

	private static final String LOG_TAG = "TreksList";
	private ListView treksList;
	private int playerId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MELogger.LogActivity(getApplicationContext(), getClass(), "create");
		setContentView(R.layout.treks_list);
		map.setVisibility(View.GONE);

		// This is 0 when no player id was stored; the server query and the local list then both
		// use player 0.
		playerId = getSharedPreferences("authentication", MODE_PRIVATE).getInt("player_id", 0);
		treksList = (ListView) findViewById(R.id.treks_list);
		treksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(TreksList.this, TrekDescription.class);
				intent.putExtra("trek", (Trek) parent.getItemAtPosition(position));
				startActivity(intent);
			}
		});

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// This only checks that some network exists, not that the server answers; a failed fetch
		// leaves the list empty.
		if (connectivityManager.getActiveNetworkInfo() != null) {
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Only page 1 is asked for, and the position is read once here on the main thread,
			// before the thread starts.
			final String url = CustomHttpClient.SERVER + "/api/treks.xml?player_id=" + playerId + "&page=1"
					+ CustomLocation.getMyPosition(CustomLocation.getBestLocation(locationManager), "both");
			// The list is fetched off the main thread and shown on it.
			new Thread() {
				public void run() {
					try {
						final ArrayList<Trek> treks = SimpleXmlPullApp.getTreksListFromXML(CustomHttpClient.executeHttpGet(url), TreksList.this);
						runOnUiThread(new Runnable() {
							public void run() {
								// The header goes first, so the trek rows start at position 1.
								ArrayList<Item> items = new ArrayList<Item>();
								items.add(new SectionItem(getString(R.string.treks)));
								items.addAll(treks);
								treksList.setAdapter(new EntryAdapter(TreksList.this, items));
							}
						});
					} catch (Exception e) {
						// A failure only logs: the list gets no adapter and the screen stays
						// empty, with no message to the player.
						Log.e(LOG_TAG, "Exception", e);
					}
				}
			}.start();
		} else {
			// Each local trek is filled from the infos.json its start wrote.
			OblaliaInterface oblaliaInterface = new OblaliaInterface(this);
			oblaliaInterface.open();
			ArrayList<Trek> treks = oblaliaInterface.getLocalTreksListByPlayer(playerId);
			oblaliaInterface.close();
			// The base may answer null for a player with no treks; an empty list keeps the loop
			// and the adapter working.
			if (treks == null) treks = new ArrayList<Trek>();
			Location myLocation = CustomLocation.getBestLocation((LocationManager) getSystemService(Context.LOCATION_SERVICE));
			for (Trek trek : treks) {
				try {
					// A missing or unreadable infos.json is logged, and the trek keeps the fields
					// the base gave.
					trek.convertJsonObjectToTrek(CustomFile.readFile(new File(getFilesDir() + "/oblalia/" + playerId + "/" + trek.getId(), "infos.json")));
				} catch (Exception e) {
					Log.e(LOG_TAG, "Exception", e);
				}
				// No server measures it offline: metres from here, 0 (left blank) without a position.
				trek.setDistance(myLocation == null ? 0 : CustomLocation.getDistance(myLocation, trek.getLatitude(), trek.getLongitude()));
			}
			treksList.setAdapter(new HistoricAdapter(this, R.layout.item_treks, treks));
		}
	}
}
