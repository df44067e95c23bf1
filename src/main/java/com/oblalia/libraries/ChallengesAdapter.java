/*
 * Binds each Challenge of the list to a row built from the given layout resource. The row shows a
 * pictogram for the challenge type, a name cut to 25 characters, a distance in meters or
 * kilometres, and the bonus points. The points badge is drawn full or empty from a comma-separated
 * challenges_done.json file. That file sits under the app's files directory, keyed by the player
 * id from the "authentication" preferences and the challenge's local trek id. Rows are reused
 * through convertView, so a value set for one challenge can remain on a later row unless it is set
 * again.
 */
package com.oblalia.libraries;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblalia.R;
import com.oblalia.datastorage.Challenge;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class ChallengesAdapter extends ArrayAdapter<Challenge> {
	
	/**
	 * Layout resource inflated into each new row; it is also passed to the superclass.
	 */
	int resource;
	String response;
	Context context;

	public ChallengesAdapter(Context context, int resource, List<Challenge> items) {
		super(context, resource, items);
		this.resource = resource;
		this.context = context;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView challengeType;
		TextView challengeName, challengeDistance, challengePoints;
		
		Challenge item = getItem(position);

		LinearLayout challengeView;
		// A new row is a LinearLayout wrapping the inflated layout, so a reused convertView is
		// cast back to LinearLayout and must come from this adapter.
		if (convertView == null) {
			challengeView = new LinearLayout(getContext());
		    LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		    vi.inflate(resource, challengeView, true);
		} else {
			challengeView = (LinearLayout) convertView;
		}
		
		challengeType = (ImageView)challengeView.findViewById(R.id.challenge_type);
		challengeName = (TextView)challengeView.findViewById(R.id.challenge_name);
		challengeDistance = (TextView)challengeView.findViewById(R.id.challenge_distance);
		challengePoints = (TextView)challengeView.findViewById(R.id.challenge_points);
		
		if(item != null) {
			// A type other than these four leaves the ImageView with whatever image it already
			// showed.
			if (item.getType().equals("question")) {
				challengeType.setImageResource(R.drawable.challenge_picto_question);
			} else if (item.getType().equals("photo")) {
				challengeType.setImageResource(R.drawable.challenge_picto_photo);
			} else if (item.getType().equals("check_in")) {
				challengeType.setImageResource(R.drawable.challenge_picto_checkin);
			} else if (item.getType().equals("ar")) {
				challengeType.setImageResource(R.drawable.challenge_picto_ar);
			}
			
			// A name longer than 25 characters is shown as its first 25 characters followed by
			// "...".
			challengeName.setText(Regex.subWords(25, item.getName()));
				
				// Display the distance; a recycled row may have been collapsed by a zero distance
			challengeDistance.setMaxHeight(Integer.MAX_VALUE);
			if (item.getDistance() == 0)  {
				challengeDistance.setText("");
				challengeDistance.setHeight(0);
			}
				// Display the distance in km
			else if(item.getDistance() > 1000) {
				// Distances are in meters here; mToKm keeps two decimals, e.g. 1234 gives
				// Math.round(123.4) = 123, then 123 / 100.0 = 1.23 km. Exactly 1000 stays in the
				// meters branch.
				challengeDistance.setText(Regex.mToKm(item.getDistance())+" km");
			} // Display the distance in meters		
				else {
					// roundM rounds to the nearest whole meter, e.g. 245.6 shows as 246.
					challengeDistance.setText(Regex.roundM(item.getDistance())+getContext().getString(R.string.meters));
				}
				// Display the bonus points
				challengePoints.setText(Regex.wordSgPl(item.getBonusOk(), "pt"));
				
				// Check if challenge has been succeed
				SharedPreferences authentication = getContext().getSharedPreferences("authentication", Context.MODE_PRIVATE);
				// Folder is filesDir/oblalia/<player_id>/<localTrekId>. player_id falls back to
				// 0 when the "authentication" preferences lack it.
				File dir = new File(context.getApplicationContext().getFilesDir() + "/oblalia/" + String.valueOf(authentication.getInt("player_id", 0)) 
						+ "/" + String.valueOf(item.getLocalTrekId()));
				File file_challenges_done = new File(dir, "challenges_done.json");
				
				// When the file is absent, the badge background and text colour are not touched.
				if(file_challenges_done.exists()) {
					
					try {
						// readFile joins lines with nothing between them, so the file is expected
						// to hold ids like "1,3,4".
						String stringChallengesDone = CustomFile.readFile(file_challenges_done);
						List<String> listChallengesDone = Arrays.asList(stringChallengesDone.split(","));
						
						// The match is on exact strings, so "3" matches but " 3" or "03" do not.
						if(listChallengesDone.contains(String.valueOf(item.getChallengeNbInTrek()))) {
							challengePoints.setBackgroundResource(R.drawable.picto_points_full);
							challengePoints.setTextColor(Color.WHITE);
						}else {
							challengePoints.setBackgroundResource(R.drawable.picto_points_empty);
							challengePoints.setTextColor(Color.BLACK);
						}
					}catch(Exception e) {
						// A read failure is only logged and leaves the badge as it was.
						Log.e("ChallengesAdapter", "Exception", e);
					}

				}
			}
			
			return challengeView;
		}
		
	}
