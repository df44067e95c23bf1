/*
 * Binds Trek items to rows of the given layout, reusing convertView. Each row shows the trek
 * picture from local storage, a trimmed company and name, and either the "invisible" label or a
 * distance in meters or kilometres. When the trek exists in the local database, the row also shows
 * its score from ScoreManager, its current challenge and its progress. Because rows are reused,
 * every branch sets the colours, and the branch that shows progress restores the drawable that the
 * other branch removes. The database is opened and closed on every call.
 */
package com.oblalia.libraries;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblalia.NewDb.MELogger;
import com.oblalia.NewDb.ScoreManager;
import com.oblalia.R;
import com.oblalia.datastorage.OblaliaInterface;
import com.oblalia.datastorage.Trek;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class HistoricAdapter extends ArrayAdapter<Trek> {
	
	/**
	 * Layout resource inflated into each new row.
	 */
	int resource;
	String response;
	Context context;

	public HistoricAdapter(Context context, int resource, List<Trek> items) {
		super(context, resource, items);
		this.resource = resource;
		this.context = context;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView trekPicture;
		TextView trekCompany, trekName, trekDistance;
		TextView trekCurrentScore, trekCurrentChallenge;
		ProgressBar trekProgressBar;
		int score;
		
		Trek trek = getItem(position);

		LinearLayout trekView;
		// A new row wraps the inflated layout in a LinearLayout; a reused convertView is cast back
		// to it, so it must come from this adapter.
		if (convertView == null) {
			trekView = new LinearLayout(getContext());
		    LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		    vi.inflate(resource, trekView, true);
		} else {
			trekView = (LinearLayout) convertView;
		}
		
		trekPicture = (ImageView)trekView.findViewById(R.id.trek_picture);
		trekCompany = (TextView)trekView.findViewById(R.id.trek_company);
		trekName = (TextView)trekView.findViewById(R.id.trek_name);
		trekDistance = (TextView)trekView.findViewById(R.id.trek_distance);
		trekCurrentScore = (TextView)trekView.findViewById(R.id.trek_current_score);
		trekCurrentChallenge = (TextView)trekView.findViewById(R.id.trek_current_challenge);
		trekProgressBar = (ProgressBar)trekView.findViewById(R.id.trek_progressbar);
		
		// Display the picture
		File dir = new File(context.getApplicationContext().getFilesDir() + "/oblalia/" + String.valueOf(trek.getPlayerId()) 
				+ "/" + String.valueOf(trek.getId()));
		// Picture path is filesDir/oblalia/<playerId>/<trekId>/<pictureFileName>. If it is
		// missing or unreadable, the ImageView shows nothing.
		File picturePathFile = new File(dir, trek.getPictureFileName());
		trekPicture.setImageDrawable(null);
		if(picturePathFile.exists()) {
			try{
				// The picture is decoded at full size from the file each time the row is bound.
				Bitmap picture = CustomMultimedia.getPicture(picturePathFile);
				trekPicture.setImageBitmap(picture);		
			}catch (IOException e) {
			}
		}
		//Display company
		trekCompany.setText(Regex.subWords(17, trek.getCompany()));
		
		//Display trek's name
		trekName.setText(Regex.subWords(20, trek.getName())); 
		// An "inactive" trek shows the invisible label on the inactive bar with white text.
		if(trek.getState().equals("inactive")) {
			// Display visibility
			trekDistance.setText(getContext().getString(R.string.invisible));
			trekDistance.setTextColor(Color.WHITE);
			trekView.setBackgroundResource(R.drawable.bar_inactive);
			trekName.setTextColor(Color.WHITE);
			trekCurrentScore.setTextColor(Color.WHITE);
			trekCurrentChallenge.setTextColor(Color.WHITE);
		}else{
			// Active rows reset the background and the label colours, which a recycled inactive
			// row would otherwise keep.
			trekView.setBackgroundColor(Color.WHITE);
			trekDistance.setTextColor(Color.BLACK);
			trekName.setTextColor(Color.BLACK);
			trekCurrentScore.setTextColor(Color.BLACK);
			trekCurrentChallenge.setTextColor(Color.BLACK);

			// Display the distance
			if (trek.getDistance() == 0)  {
				trekDistance.setText("");
			}
			// Display the distance in km
			else if(trek.getDistance() > 1000) {
				// The distance is in meters here; above 1000 it is shown in km with two decimals,
				// e.g. 2560 gives Math.round(256.0) / 100.0 = 2.56 km.
				trekDistance.setText(Regex.mToKm(trek.getDistance())+" km");
			}
			// Display the distance in meters		
			else {
				// At 1000 m or less it is shown in whole meters, e.g. 999.6 shows as 1000.
				trekDistance.setText(Regex.roundM(trek.getDistance())+getContext().getString(R.string.meters));
			}
		}
		
		// Display score
		OblaliaInterface trekDb = new OblaliaInterface(getContext());
		// Opened for each row and closed once the score fields are bound.
		trekDb.open();
		Trek trekBdd = trekDb.getLocalTrek(trek);
		
		if(trekBdd != null) {
			MELogger.LogAction(getContext().getApplicationContext(), getClass(), "READ TREK FROM OLD BDD", trekBdd, 92);
			MELogger.LogReadScore(getContext().getApplicationContext(), getClass(), 92, trekBdd.getPlayerId(), trekBdd.getId(), trekBdd.getCurrentScore());
			
			// The score shown comes from ScoreManager; the local trek's own current score is only
			// logged.
			score = ScoreManager.getScoreFromDB(getContext().getApplicationContext(),getClass(),trek,93);
			
			// wordSgPl adds "s" only above 1, so a score of 1 reads "1 point" and 5 reads "5
			// points".
			trekCurrentScore.setText(Regex.wordSgPl(score, "point"));
			// The challenge count selects the plural form, and the current and total numbers fill
			// its format.
			trekCurrentChallenge.setText(getContext().getResources().getQuantityString(R.plurals.current_challenge, trek.getNbChallenges(), trekBdd.getCurrentChallenge(), trek.getNbChallenges()));
			// Integer percent, e.g. 3 of 8 gives 37; zero challenges give 0. A recycled row may
			// have lost its progress drawable.
			trekProgressBar.setProgressDrawable(getContext().getResources().getDrawable(android.R.drawable.progress_horizontal));
			trekProgressBar.setProgress(Regex.convertPourcent(trekBdd.getCurrentChallenge(), trek.getNbChallenges()));
				    			
		}else{
			trekCurrentScore.setText("");
			trekCurrentChallenge.setText("");
			// With no local record the texts are cleared and the bar is hidden by removing its
			// drawable, which the branch above restores.
			trekProgressBar.setProgressDrawable(null);
		}
		trekDb.close();


		return trekView;
	}
}
