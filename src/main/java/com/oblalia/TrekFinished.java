/*
 * Shows the end screen of a finished trek: its name, finish message and final score, with optional
 * sharing to Facebook. When the intent carries a trek, the score is read through ScoreManager, and
 * on first creation a "finish" statistics URL is stored through OblaliaInterface. The Facebook
 * object is built only in that case, which is why the share and result paths check it for null.
 * The auth listener added in onCreate is removed in onDestroy.
 */
package com.oblalia;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.oblalia.NewDb.MELogger;
import com.oblalia.NewDb.ScoreManager;
import com.oblalia.datastorage.OblaliaInterface;
import com.oblalia.datastorage.Trek;
import com.oblalia.facebook.BaseDialogListener;
import com.oblalia.facebook.SessionEvents;
import com.oblalia.facebook.SessionEvents.AuthListener;
import com.oblalia.facebook.SessionStore;
import com.oblalia.libraries.CustomHttpClient;
import com.oblalia.libraries.CustomWindow;
import com.oblalia.libraries.Regex;
import com.oblalia.libraries.Utils;

public class TrekFinished extends CustomWindow {
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	private Trek trek;
	private Facebook mFacebook;
	private SessionListener sessionListener;
	private OblaliaInterface oblaliaInterface;
	private ActivityManager activityManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MELogger.LogActivity(getApplicationContext(), getClass(), "create");
		setContentView(R.layout.trek_finished);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// The inherited map view is hidden on this screen.
		map.setVisibility(View.GONE);
		
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Starts BackgroundService only when Utils says it is not already running.
		if (!Utils.isMyServiceRunning(activityManager)) {
		    Intent intent = new Intent(this, BackgroundService.class);
		    startService(intent);
		}
		
		oblaliaInterface = new OblaliaInterface(this);
		trek = getIntent().getParcelableExtra("trek");
        // Without a trek, the views keep their layout text and no Facebook object is created.
        if (trek != null) {
        	TextView name = (TextView) findViewById(R.id.trek_name);
    		TextView message = (TextView) findViewById(R.id.trek_message);
    		TextView currentScore = (TextView) findViewById(R.id.current_score);
    		
    		name.setText(trek.getName());
            message.setText(Regex.replaceWord(trek.getMessageFinished()));
            message.setMovementMethod(new ScrollingMovementMethod());
            
            // The displayed score comes from ScoreManager. The value logged next is the trek's own
            // currentScore.
            int score = ScoreManager.getScoreFromDB(getApplicationContext(), getClass(), trek, 70);
            MELogger.LogReadScore(getApplicationContext(), getClass(), 71, trek.getPlayerId(), trek.getId(), trek.getCurrentScore());
            // The score is formatted by Regex.wordSgPl with "pt" and placed into the final_score
            // string.
            currentScore.setText(getString(R.string.final_score, Regex.wordSgPl(score, "pt")));
        	
            /* Authentication with Facebook */
        	mFacebook = new Facebook(APP_ID);
        	SessionStore.restore(mFacebook, this);
    	    SessionEvents.addAuthListener(sessionListener = new SessionListener());
    	    
    	    // The first onCreate with a trek queues one "finish" record; a re-creation, as after a
    	    // rotation, queues none. Challenge and the other fields are sent as "NULL".
    	    if (savedInstanceState == null) {
    	    MELogger.LogSendToSRV(getApplicationContext(), getClass(), 79, trek.getPlayerId(), trek.getId(), score);
    	    // Action "finish", carrying the score read above. The challenge and the last three
    	    // fields are "NULL".
    	    String url = CustomHttpClient.getUrlStatistics(String.valueOf(trek.getPlayerId()), String.valueOf(trek.getId()), "NULL", "finish", String.valueOf(score), "NULL", "NULL", "NULL");
			oblaliaInterface.open();
			oblaliaInterface.insertHttp(url, null);
			oblaliaInterface.close();
    	    }
        }
	}
	
	public void fb_share(View view) { // To share the trek on your Facebook Wall
		// Without a trek there is nothing to share. With a valid stored session, the post happens
		// straight away.
		if (mFacebook == null) return;
		if (mFacebook.isSessionValid()) { // The user is already log
            postOnWall(); // Post on his wall the trek
        }
        else { // Not log, so launch in order to go to the PostOnWall() function
            mFacebook.authorize(this, new LoginDialogListener());
        }
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MELogger.LogActivity(getApplicationContext(), getClass(), "onActivityResult");
	    // Forwards the login result only if a trek created the Facebook object.
	    if (mFacebook != null) mFacebook.authorizeCallback(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the add in onCreate. When no trek was given, sessionListener is still null
		// here.
		SessionEvents.removeAuthListener(sessionListener);
	}
	
	private void postOnWall() { // Post a message on the wall, with information about the trek
		Bundle params = new Bundle();
        params.putString("picture", trek.getPictureSmallUrl());
        params.putString("name", trek.getName());
        params.putString("caption", getString(R.string.proposed_by, trek.getCompany()));
        // The share text uses the trek's currentScore, not the ScoreManager score shown on screen,
        // and is posted through the "feed" dialog.
        params.putString("description", getString(R.string.finished_trek, Regex.wordSgPl(trek.getCurrentScore(), " point"), trek.getName(), trek.getCompany()));
        mFacebook.dialog(this, "feed", params, new SampleDialogListener());
    }
	
	/**
	 * A completed login saves the session and posts to the wall. Every failure or cancel goes to
	 * SessionEvents.onLoginError.
	 */
	private final class LoginDialogListener implements DialogListener {
        @Override
        public void onComplete(Bundle values) {
            SessionStore.save(mFacebook, TrekFinished.this);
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
     * Registered in onCreate and removed in onDestroy. Both callbacks do nothing.
     */
    private class SessionListener implements AuthListener {
		@Override
		public void onAuthSucceed() {}
		
		@Override
		public void onAuthFail(String error) {}
	}
    
    /**
     * Only logs the result: the post id if the dialog returned one.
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
