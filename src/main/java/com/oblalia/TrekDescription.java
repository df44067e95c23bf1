/*
 * Shows one trek's details and lets the player start it, continue or restart it, or share it on
 * Facebook. onCreate reads the player id and the trek, builds the trek's storage directory, makes
 * sure the background service runs, takes one snapshot of network state and binds the views.
 * onStart fills the screen: the picture comes from disk when offline and from ImageLoader when
 * online, progress comes from the local database and ScoreManager, and the presence of infos.json
 * decides whether Start or Continue/Restart is shown. Restart wipes the local files and record,
 * zeroes the score, stores a statistics URL and relaunches this screen. Sharing posts straight
 * away with a restored session, or after a login dialog.
 */
package com.oblalia;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.oblalia.NewDb.MELogger;
import com.oblalia.NewDb.ScoreManager;
import com.oblalia.datastorage.Challenge;
import com.oblalia.datastorage.OblaliaInterface;
import com.oblalia.datastorage.Trek;
import com.oblalia.facebook.BaseDialogListener;
import com.oblalia.facebook.SessionEvents;
import com.oblalia.facebook.SessionEvents.AuthListener;
import com.oblalia.facebook.SessionStore;
import com.oblalia.libraries.CustomFile;
import com.oblalia.libraries.CustomHttpClient;
import com.oblalia.libraries.CustomMultimedia;
import com.oblalia.libraries.CustomWindow;
import com.oblalia.libraries.ImageLoader;
import com.oblalia.libraries.Regex;
import com.oblalia.libraries.Utils;

import java.io.File;
import java.io.IOException;

/**
 * Screen for one trek. Its fields are filled in onCreate and onStart, then read by the click
 * handlers and the Facebook callbacks.
 */
public class TrekDescription extends CustomWindow {
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	/**
	 * Used in onStart to fetch the trek picture over the network when a connection was seen at
	 * creation.
	 */
	public ImageLoader imageLoader;
	private Trek trek;
	private int playerId;
	private ProgressBar progressBar;
	private TextView name, nbChallenges, currentScore, description, company;
	private Button startButton, continueButton, restartButton;
	private ImageView picture;
	/**
	 * Shared by the map click and the Continue click. Each handler overwrites it just before
	 * starting an activity.
	 */
	private Intent intent;
	/**
	 * dir is set in onCreate. trekFile is set in onStart and later read by postOnWall, so sharing
	 * relies on onStart having run first.
	 */
	private File dir, trekFile, trekPicFile;
	private LinearLayout existedTrekLinearLayout;
	private Facebook mFacebook;
	private SessionListener sessionListener;
	private static final String LOG_TAG = "TrekDescription";
	private OblaliaInterface oblaliaInterface;
	private ActivityManager activityManager;
	private ConnectivityManager connectivityManager;
	/**
	 * Holds the active network from onCreate and is never refreshed. Null means there was no
	 * network at that moment, and both onStart and start_trek branch on it.
	 */
	private NetworkInfo networkInfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MELogger.LogActivity(getApplicationContext(), getClass(), "create");   
		setContentView(R.layout.trek_description);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// map is a view inherited from CustomWindow. The click reads the trek field at click time,
		// so MapView receives the trek as it stands then, with a "page" marker naming this screen.
		map.setOnClickListener(new View.OnClickListener() {  
	    	   public void onClick(View view) {
	    		   intent = new Intent(TrekDescription.this, MapView.class);
	    		   intent.putExtra("trek", trek);
	    		   intent.putExtra("page", "trek_description");
	    		   startActivity(intent);
	    	   }
	    });
		
		SharedPreferences settings = getSharedPreferences("authentication", MODE_PRIVATE);
		playerId = settings.getInt("player_id", 0);
		trek = getIntent().getParcelableExtra("trek");
		// The launching intent must carry a "trek" extra because getId() is called on it here. The
		// path is filesDir/oblalia/<playerId>/<trekId>, so player 7 and trek 42 give
		// files/oblalia/7/42. If no player is stored, playerId is 0.
		dir = new File(getApplicationContext().getFilesDir() + "/oblalia/" + String.valueOf(playerId) + "/" + String.valueOf(trek.getId()));
		
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Starts BackgroundService only if Utils reports that it is not running yet, so returning
		// to this screen does not start it again.
		if (!Utils.isMyServiceRunning(activityManager)) {
		    Intent intent = new Intent(this, BackgroundService.class);
		    startService(intent);
		}
			
		connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network. That null is the
        // offline signal used later.
        networkInfo = connectivityManager.getActiveNetworkInfo();
		
		oblaliaInterface = new OblaliaInterface(this);
		imageLoader = new ImageLoader(this);
		picture = (ImageView) findViewById(R.id.trek_picture);
		company = (TextView) findViewById(R.id.trek_company);
		name = (TextView) findViewById(R.id.trek_name);
		nbChallenges = (TextView) findViewById(R.id.trek_nb_challenges);
        currentScore = (TextView) findViewById(R.id.trek_current_score);
        progressBar = (ProgressBar) findViewById(R.id.trek_progressbar);
        description = (TextView) findViewById(R.id.trek_description);
        
        existedTrekLinearLayout = (LinearLayout) findViewById(R.id.existed_trek);
        continueButton = (Button) findViewById(R.id.continue_trek);
        restartButton = (Button) findViewById(R.id.restart_trek);
        startButton = (Button) findViewById(R.id.start_trek);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		MELogger.LogActivity(getApplicationContext(), getClass(), "start");
	    
        if (trek != null) {
        	// Offline: the picture is loaded from the copy saved in the trek directory under
        	// getPictureFileName. If the file is missing or reading throws IOException, the
        	// ImageView keeps its layout image.
        	if (networkInfo == null) {
        		trekPicFile = new File(dir, trek.getPictureFileName());
        		if (trekPicFile.exists()) {
        			try {picture.setImageBitmap(CustomMultimedia.getPicture(trekPicFile));} catch (IOException e) {}
        		}
        	}
        	else {
        		// Online: the picture always comes from the small URL, even if a local copy
        		// exists.
        		imageLoader.DisplayImage(trek.getPictureSmallUrl(), this, picture);
        	}
        	
        	company.setText(trek.getCompany());
            name.setText(trek.getName());
            
            // The description passes through Regex.replaceWord and scrolls inside its own
            // TextView.
            description.setText(Regex.replaceWord(trek.getDescription()));
            description.setMovementMethod(new ScrollingMovementMethod());
            
            /* Authentication with Facebook */
        	mFacebook = new Facebook(APP_ID);
    		// Restores any saved Facebook session so fb_share can post without logging in again. A
    		// new listener is added on every onStart and removed in onStop.
    		SessionStore.restore(mFacebook, this);
    	    SessionEvents.addAuthListener(sessionListener = new SessionListener());
    	    
    	    /* Recovery of the current score */
    	    oblaliaInterface.open();
    	    // A local record means the trek was played before. Only its current challenge is
    	    // copied; the score shown comes from ScoreManager, and the old record's score is only
    	    // logged.
    	    Trek oldTrek = oblaliaInterface.getLocalTrek(trek); // GET CURRENT LOCAL TREK
    	    if (oldTrek != null) { //Existed trek in old DataBase
        		MELogger.LogAction(getApplicationContext(), getClass(), "READ TREK FROM OLD BDD", oldTrek, 152);
        		trek.setCurrentChallenge(oldTrek.getCurrentChallenge());
        		// The number is passed through to ScoreManager as its line argument.
        		int score = getScoreFromDB(153);
            	MELogger.LogReadScore(getApplicationContext(), getClass(), 155, trek.getPlayerId(), trek.getId(), oldTrek.getCurrentScore());
            	trek.setCurrentScore(score);
    	    	
    	    	// The plural form is chosen by the total number of challenges. The format gets
    	    	// current and total, e.g. current 3 and total 10 give the "3 of 10" wording of
    	    	// current_challenge.
    	    	nbChallenges.setText(getResources().getQuantityString(R.plurals.current_challenge, trek.getNbChallenges(), trek.getCurrentChallenge(), trek.getNbChallenges()));
    		    currentScore.setVisibility(View.VISIBLE);
    			progressBar.setVisibility(View.VISIBLE);
    			currentScore.setText(Regex.wordSgPl(score, "point"));
    			progressBar.setProgress(Regex.convertPourcent(trek.getCurrentChallenge(), trek.getNbChallenges()));
        	}
            else { // Not existed trek in old DataBase
            	// With no local record, only the total number of challenges is shown, and the
            	// score and progress bar are removed from the layout.
            	nbChallenges.setText(Regex.wordSgPl(trek.getNbChallenges(), getString(R.string.challenge)));
            	currentScore.setVisibility(View.GONE);
        		progressBar.setVisibility(View.GONE);
            }
            
            // Closes the database opened before getLocalTrek. It runs on both branches.
            oblaliaInterface.close();
            
            /* Getting files (if existed) */
            trekFile = new File(dir, "infos.json");
            if (!trekFile.exists()) { // There is no file, so we don't allow the user to continue the trek
            	existedTrekLinearLayout.setVisibility(View.GONE);
            	startButton.setVisibility(View.VISIBLE);
            }
            else { // Existed -> Allow to continue or restart the trek
            	existedTrekLinearLayout.setVisibility(View.VISIBLE);
    	        startButton.setVisibility(View.GONE);
        		// Load all the information
        		try {
        			// Overwrites the trek's fields with the saved JSON, including its challenge
        			// list. On any exception the error is only logged, and the trek keeps whatever
        			// fields were set before it failed.
        			trek.convertJsonObjectToTrek(CustomFile.readFile(trekFile));
        		} catch (Exception e) {
        			Log.e(LOG_TAG, "Exception", e);
        		}
        		/* Listeners for the buttons */
        		continueButton.setOnClickListener(new View.OnClickListener() {
        			public void onClick(View view) {
        				// Standard treks use the current challenge as an index into the list. With
        				// 5 challenges and current 5, the index is past the end and TrekFinished
        				// opens; with current 2, ChallengeType opens with the third challenge. Any
        				// other type goes to TrekInterest.
        				if (trek.getType().equals("standard")) {
        					if (trek.getChallengesList().size() <= trek.getCurrentChallenge()) {
        						intent = new Intent(TrekDescription.this, TrekFinished.class);
        	        		}
        					else {
        						Challenge currentChallenge = trek.getChallengesList().get(trek.getCurrentChallenge());
        	        			intent = new Intent(TrekDescription.this, ChallengeType.class);
            	        		intent.putExtra("challenge", currentChallenge);
        					}
        				}
        				else intent = new Intent(TrekDescription.this, TrekInterest.class);
    	        		
        				// Every branch also passes the trek, which now holds the JSON data and the
        				// copied current challenge.
        				intent.putExtra("trek", trek);
        				startActivity(intent);
        			}
        		});

        		restartButton.setOnClickListener(new View.OnClickListener() {
        			public void onClick(View view) {
        			    // Asks for confirmation first. Cancel has no listener, so it only closes
        			    // the dialog.
        			    AlertDialog.Builder adb = new AlertDialog.Builder(TrekDescription.this);
        			    adb.setTitle(getString(R.string.restart_trek));
        			    adb.setMessage(getString(R.string.delete_and_restart_trek));
        			    adb.setNegativeButton(getString(R.string.cancel), null);
        			    adb.setPositiveButton(getString(R.string.ok), new AlertDialog.OnClickListener() {
        			        public void onClick(DialogInterface dialog, int which) {
        			        	// Same path as dir. The files inside are deleted first because
        			        	// File.delete cannot remove a non-empty directory.
        			        	File dir = new File(getApplicationContext().getFilesDir() + "/oblalia/" + String.valueOf(playerId) + "/" + String.valueOf(trek.getId()));
        						if (dir.isDirectory()) {
        					        String[] children = dir.list();
        					        for (int i=0; i < children.length; i++) {
        					            new File(dir, children[i]).delete();
        					        }
        					    }
        						dir.delete();
        						
        						/*******Delete Trek in the old DataBase*******/
        						oblaliaInterface.open();
        						// Removing the local record makes the relaunched screen take the
        						// no-record branch, with no score or progress shown.
        						oblaliaInterface.removeTrekWithId(trek.getId());
        						oblaliaInterface.close();
        						
        						/********************SetZeroScore for new DB******************/
        						MELogger.LogReadScore(getApplicationContext(), getClass(), 225, trek.getPlayerId(), trek.getId(), trek.getCurrentScore());
        			        	// The score is read before it is zeroed, so the restart record
        			        	// carries the discarded score. For example, 120 points is
        			        	// reported, then 0 is written.
        			        	int score = getScoreFromDB(226);
        			        	MELogger.LogSendToSRVRESET(getApplicationContext(), getClass(), 227, trek.getPlayerId(), trek.getId(), score);
        			        	ScoreManager.updateScore(getApplicationContext(), trek.getId(), trek.getPlayerId(), 0);
        						// Statistics record with challenge "-1" and action "restart". It
        						// is stored through insertHttp, not requested from here.
        						String url = CustomHttpClient.getUrlStatistics(String.valueOf(trek.getPlayerId()), String.valueOf(trek.getId()), "-1", "restart", String.valueOf(score), "NULL", "NULL", "NULL");
        						oblaliaInterface.open();
			    				oblaliaInterface.insertHttp(url, null);
			    				oblaliaInterface.close();
			    				
        						// Opens a fresh copy of this screen with the same trek and
        						// finishes this one, so Back does not return to the pre-restart
        						// view.
        						Intent intent = new Intent(TrekDescription.this, TrekDescription.class);
        						intent.putExtra("trek", trek);
        						startActivity(intent);
        						finish();
        			        }
        			    });
        			    adb.show();
        			}
        		});
            }
        }
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Removes the listener that onStart added, so each start/stop pair leaves no extra
		// listener registered.
		SessionEvents.removeAuthListener(sessionListener);
	}
	
	/**
	 * Takes a View so it can serve as a click handler. Offline shows a no-internet dialog, a trek
	 * with 0 challenges shows an empty-trek dialog, and otherwise TrekLoading receives the trek.
	 */
	public void start_trek(View view) {
		if (networkInfo == null) {
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
		    adb.setTitle(getString(R.string.no_internet));
		    adb.setMessage(getString(R.string.connect_network));
		    adb.setPositiveButton(getString(R.string.ok), null);
		    adb.show();
		}
		else {
	        if (trek.getNbChallenges() > 0) {
				Intent intent = new Intent(this, TrekLoading.class);
		        intent.putExtra("trek", trek);
		        startActivity(intent);
	    	}
	    	else {
	    		AlertDialog.Builder adb = new AlertDialog.Builder(this);
			    adb.setTitle(getString(R.string.empty_trek));
			    adb.setMessage(getString(R.string.no_challenges));
			    adb.setPositiveButton(getString(R.string.ok), null);
			    adb.show();
	    	}
		}
	}
    
	public void fb_share(View view) { // To share trek on FacebookWall
		// A valid restored session posts at once. Otherwise authorize opens login, and
		// LoginDialogListener posts when it completes.
		if (mFacebook.isSessionValid()) {
            postOnWall();
        }
        else {
            mFacebook.authorize(this, new LoginDialogListener());
        }
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MELogger.LogActivity(getApplicationContext(), getClass(), "onActivityResult");
	    // Hands the login activity's result back to the Facebook object so a pending authorize
	    // call can finish and reach LoginDialogListener.
	    mFacebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	/**
	 * The description uses continued_trek when infos.json exists and started_trek when it does
	 * not. The bundle is shown in a "stream.publish" dialog.
	 */
	private void postOnWall() { // Build bundle params for facebook dialog
		Bundle params = new Bundle();
        params.putString("picture", trek.getPictureSmallUrl());
        params.putString("name", trek.getName());
        params.putString("caption", getString(R.string.proposed_by, trek.getCompany()));
        if (trekFile.exists()) {
        	params.putString("description", getString(R.string.continued_trek, trek.getName(), trek.getCompany()));
        }
        else {
        	params.putString("description", getString(R.string.started_trek, trek.getName(), trek.getCompany()));
        }
        mFacebook.dialog(this, "stream.publish", params, new SampleDialogListener());
    }
	
	/**
	 * Reads this trek's score through ScoreManager, passing this class and the given number along.
	 */
	private int getScoreFromDB(int line) {
    	return ScoreManager.getScoreFromDB(getApplicationContext(), getClass(), trek, line);
    }
	
	/**
	 * Successful login saves the session and then posts. Facebook errors, dialog errors and cancel
	 * are all reported through SessionEvents.onLoginError.
	 */
	private final class LoginDialogListener implements DialogListener {
        @Override
        public void onComplete(Bundle values) {
            SessionStore.save(mFacebook, TrekDescription.this);
            SessionEvents.onLoginSuccess();
            postOnWall();
        }

        @Override
        public void onFacebookError(FacebookError error) {
            SessionEvents.onLoginError(error.getMessage());
        }
        
        @Override
        public void onError(DialogError error) {
            SessionEvents.onLoginError(error.getMessage());
        }
        
        @Override
        public void onCancel() {
            SessionEvents.onLoginError("Action Canceled");
        }
    }
	
    /**
     * Registered on every onStart, until onStop, but reacts to nothing.
     */
    private class SessionListener implements AuthListener {
		@Override
		public void onAuthSucceed() {}
		
		@Override
		public void onAuthFail(String error) {}
	}
    
    /**
     * The result is only logged: it logs the post id when the dialog returns one, or notes that
     * nothing was posted.
     */
    private class SampleDialogListener extends BaseDialogListener {

        @Override
        public void onComplete(Bundle values) {
            final String postId = values.getString("post_id");
            if (postId != null) {
                Log.d("Facebook", "Dialog Success! post_id=" + postId);
            } else {
                Log.d("Facebook", "No wall post made");
            }
        }
    }
}
