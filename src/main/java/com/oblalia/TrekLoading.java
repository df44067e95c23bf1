/*
 * Runs the trek download on a worker thread started at create, then changes screen on the UI
 * thread. load fetches the challenge list and takes the trek type from the preferences. It writes
 * the trek picture and up to three media per challenge into the trek folder, saves the trek as
 * infos.json and inserts it into the local base if absent. Any exception shows the connect_network
 * message and closes the screen; success opens the first challenge or the challenge list.
 */
package com.oblalia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.oblalia.NewDb.MELogger;
import com.oblalia.datastorage.Challenge;
import com.oblalia.datastorage.OblaliaInterface;
import com.oblalia.datastorage.Trek;
import com.oblalia.libraries.CustomFile;
import com.oblalia.libraries.CustomHttpClient;
import com.oblalia.libraries.CustomMultimedia;
import com.oblalia.libraries.SimpleXmlPullApp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads a trek before its first challenge: the challenges, the trek picture and the media go
 * to files/oblalia/<playerId>/<trekId>/, with infos.json, and the trek goes into the local base.
 */
public class TrekLoading extends Activity {

	private static final String LOG_TAG = "TrekLoading";
	private Trek trek;
	private File dir;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MELogger.LogActivity(getApplicationContext(), getClass(), "create");
		setContentView(R.layout.trek_loading);
		trek = getIntent().getParcelableExtra("trek");
		// There is one folder per player and trek; TreksList reads infos.json back from this same
		// path when offline.
		dir = new File(getApplicationContext().getFilesDir() + "/oblalia/" + trek.getPlayerId() + "/" + trek.getId());

		new Thread() {
			public void run() {
				try {
					load();
					runOnUiThread(new Runnable() {
						public void run() {
							Intent intent;
							// Standard treks are played in order; the others, and a trek the server
							// gave no challenges, are picked from a list.
							if (trek.getType().equals("standard") && !trek.getChallengesList().isEmpty()) {
								intent = new Intent(TrekLoading.this, ChallengeType.class);
								intent.putExtra("challenge", trek.getChallengesList().get(0));
							} else {
								intent = new Intent(TrekLoading.this, TrekInterest.class);
							}
							intent.putExtra("trek", trek);
							startActivity(intent);
							// finish keeps this screen out of the back stack, so Back does not
							// return here and start the download again.
							finish();
						}
					});
				} catch (Exception e) {
					Log.e(LOG_TAG, "Exception", e);
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(TrekLoading.this, getString(R.string.connect_network), Toast.LENGTH_LONG).show();
							finish();
						}
					});
				}
			}
		}.start();
	}

	private void load() throws Exception {
		String page = CustomHttpClient.executeHttpGet(CustomHttpClient.SERVER + "/api/challenges.xml?trek_id=" + trek.getId() + "&player_id=" + trek.getPlayerId());
		trek.setChallengesList(SimpleXmlPullApp.getChallengesListFromXML(page, this, trek.getId()));
		// The type comes from the shared preferences, defaulting to "standard", not from the
		// server's answer.
		trek.setType(getSharedPreferences("trek", MODE_PRIVATE).getString("trek_type", "standard"));

		dir.mkdirs();
		download(trek.getPictureSmallUrl(), trek.getPictureFileName());
		for (Challenge challenge : trek.getChallengesList()) {
			downloadMedia(challenge.getMultimediaId(), challenge.getMultimediaFileName(), challenge.getMultimediaContentType());
			downloadMedia(challenge.getMultimediaOkId(), challenge.getMultimediaOkFileName(), challenge.getMultimediaOkContentType());
			downloadMedia(challenge.getMultimediaArId(), challenge.getMultimediaArFileName(), challenge.getMultimediaArContentType());
		}
		// This is written after all media, so infos.json exists only for a trek whose files were
		// all fetched.
		CustomFile.writeFile(new File(dir, "infos.json"), trek.convertTrekToJsonObject(), false);

		OblaliaInterface oblaliaInterface = new OblaliaInterface(this);
		oblaliaInterface.open();
		if (oblaliaInterface.getLocalTrek(trek) == null) {
			oblaliaInterface.insertTrek(trek);
		}
		oblaliaInterface.close();
	}

	/**
	 * The same media URL as ChallengeMultimedia builds: pictures in their big size, other media
	 * as sent. A blank id means no media.
	 */
	private void downloadMedia(String id, String fileName, String contentType) throws IOException {
		// An id of only spaces counts as no media; a null id throws and ends the whole load.
		if (!id.trim().equals("")) {
			// For id 42 and a JPEG named a.jpg the path ends in 42/ibig/a.jpg; any other type uses
			// 42/original/a.jpg instead.
			download("http://media.app.example/assets/products/multimedia/" + id
					+ (contentType.equals("image/jpeg") ? "/ibig/" : "/original/") + fileName, fileName);
		}
	}

	private void download(String url, String fileName) throws IOException {
		// A null stream becomes an exception, so one missing file aborts the load and shows the
		// network message.
		InputStream inputStream = CustomMultimedia.OpenHttpConnection(url);
		if (inputStream == null) {
			throw new IOException("Not found: " + url);
		}
		CustomFile.writeMultimediaFile(inputStream, new File(dir, fileName));
	}
}
