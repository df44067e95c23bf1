package com.oblalia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.dradatra.engine.DradaTraActivity;
import com.dradatra.engine.OnPoiTouchListener;
import com.dradatra.engine.Poi;
import com.oblalia.NewDb.MELogger;
import com.oblalia.datastorage.Challenge;
import com.oblalia.datastorage.Trek;
import com.oblalia.libraries.CustomMultimedia;
import com.oblalia.libraries.Regex;
import com.oblalia.poi.OrientableToast;
import com.oblalia.poi.PoiPainterPictureAndDistance;
import com.oblalia.poi.SonarOblaLia;

import java.io.File;
import java.io.IOException;

/**
 * Cette activité a pour charge de greer la réalité augmenté sur le canvas et de statuer si on peut continuer ou non l'épreuve
 * vis a vis du challenge prévu.
 * 
 * Appel {@link ChallengeAnswer}
 *
 */
public class ChallengeAR extends DradaTraActivity {

	private static final String LOG_TAG = "ChallengeAR";
	
	private Challenge challenge;
	private Trek trek;
	
	PoiPainterPictureAndDistance poiPainterPictureAndDistance;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//on créé le log de création de l'activité
		MELogger.LogActivity(getApplicationContext(), getClass(), "create");
		this.trek = getIntent().getParcelableExtra("trek");
		this.challenge = getIntent().getParcelableExtra("challenge");
		

		
		// Without both extras nothing is added, and the AR view stays empty.
		if (trek != null && challenge != null){
		
			// On récupère le chemin du répertoire du trek
		    File path = new File(getApplicationContext().getFilesDir() + "/oblalia/" + String.valueOf(trek.getPlayerId())+"/"+String.valueOf(trek.getId()));
		    //on récupère le fichier multimédia de la réalité augmentée du challenge
		    File arPicture = new File(path,challenge.getMultimediaArFileName());
		    
		    //On rajoute le point a l'affichage
		    try {
		    	//On récupère la picture de la réalité augmenté
		    	Bitmap picture = CustomMultimedia.getPicture(arPicture);
				// If the picture fails to load, no point is added. The challenge then cannot be
				// reached from this screen.
				addPoi(new Poi(Regex.subWords(15, challenge.getName()), picture, challenge.getLongitude(), challenge.getLatitude()));
			} catch (IOException e) {
				Log.e(LOG_TAG, "Exception", e);
			}
		    // on ajoute le sonar 
		    SonarOblaLia sonarOverlay = new  SonarOblaLia();
		    addBackgroundOverlay(sonarOverlay);
		    
		    //I'm an orientable toast showing messages
		    final OrientableToast orientableToast = new OrientableToast();
		    addForegroundOverlay(orientableToast);
		    // The cast truncates, so 150.9 becomes 150.
		    final int maxDistance = (int)challenge.getMaxDistance();
		    poiPainterPictureAndDistance = new PoiPainterPictureAndDistance(maxDistance);
		    setPoiPainter(poiPainterPictureAndDistance);

		    
		    setPoiTouchListener(new OnPoiTouchListener() {
				public void onTouch(Poi poi) {
					// A distance of 0 means no position fix yet. Otherwise the distance is
					// multiplied by 1000 before comparing with maxDistance: 0.25 gives 250, too
					// far when maxDistance is 200.
					if(poi.getDistance() == 0) {
						//If the poi was touched, but I haven't localized
						//myself yet
						orientableToast.showText(
								getString(R.string.no_localize),
								3000);
					}
					else if((poi.getDistance() * 1000) > maxDistance) {
						//If the poi was touched, but I'm too far
						orientableToast.showText(
								getString(R.string.too_far),
								3000);
					}
					else {
						//If the poi was touched and I'm close
						//enough
						Intent i = new Intent(ChallengeAR.this, ChallengeAnswer.class);
					    i.putExtra("trek",  trek);
					    i.putExtra("challenge",  challenge);
					    i.putExtra("answer",  "validate");
					    startActivity(i);
						// Closing this screen keeps Back from the answer screen from returning to
						// the AR view.
						finish();
						
						
					}
				}
			});
		    
		    
		}
		 

	}
	
	
	@Override
	public boolean onKeyDown(int keyCode,  KeyEvent evt) {
		//If the user pressed the menu key
		if(KeyEvent.KEYCODE_MENU == keyCode) {
			//I reset PoiPainter to its initial state.
			setPoiPainter(poiPainterPictureAndDistance);
		}
		// The menu key resets the painter and is still passed on to the parent handler.
		return super.onKeyDown(keyCode, evt);
	}
	
	

}
