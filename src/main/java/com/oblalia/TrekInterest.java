package com.oblalia;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalia.NewDb.MELogger;
import com.oblalia.NewDb.ScoreManager;
import com.oblalia.datastorage.Challenge;
import com.oblalia.datastorage.OblaliaInterface;
import com.oblalia.datastorage.Trek;
import com.oblalia.libraries.ChallengesAdapter;
import com.oblalia.libraries.CustomLocation;
import com.oblalia.libraries.CustomWindow;

import java.util.ArrayList;

/**
 * The challenges of a trek that is not "standard", each with its distance in metres; any one can
 * be played, and those done show their points full.
 */
public class TrekInterest extends CustomWindow {

	protected Trek trek;
	protected ListView challengesList;
	private ChallengesAdapter challengesAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MELogger.LogActivity(getApplicationContext(), getClass(), "create");
		setContentView(R.layout.challenges_list);
		map.setVisibility(View.GONE);

		trek = getIntent().getParcelableExtra("trek");
		// A trek not yet started has no challenges known.
		if (trek.getChallengesList() == null) trek.setChallengesList(new ArrayList<Challenge>());
		((TextView) findViewById(R.id.trek_name)).setText(trek.getName());
		challengesAdapter = new ChallengesAdapter(this, R.layout.item_challenge, trek.getChallengesList());
		challengesList = (ListView) findViewById(R.id.challenges_list);
		challengesList.setAdapter(challengesAdapter);
		challengesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(TrekInterest.this, ChallengeType.class);
				intent.putExtra("trek", trek);
				intent.putExtra("challenge", trek.getChallengesList().get(position));
				startActivity(intent);
			}
		});
	}

	/**
	 * Progress, score and distances are read again each time the screen shows, after a challenge
	 * was played.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		OblaliaInterface oblaliaInterface = new OblaliaInterface(this);
		oblaliaInterface.open();
		Trek localTrek = oblaliaInterface.getLocalTrek(trek);
		oblaliaInterface.close();
		if (localTrek != null) {
			trek.setCurrentChallenge(localTrek.getCurrentChallenge());
			trek.setCurrentScore(ScoreManager.getScoreFromDB(getApplicationContext(), getClass(), trek, 0));
		}

		Location myLocation = CustomLocation.getBestLocation((LocationManager) getSystemService(Context.LOCATION_SERVICE));
		for (Challenge challenge : trek.getChallengesList()) {
			// Without a position the distance is 0, which the row leaves blank.
			challenge.setDistance(myLocation == null ? 0 : CustomLocation.getDistance(myLocation, challenge.getLatitude(), challenge.getLongitude()));
		}
		challengesAdapter.notifyDataSetChanged();
	}
}
