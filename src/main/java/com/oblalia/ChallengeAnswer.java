/*
 * Shows the outcome of one challenge answer, updates the trek's progress and score, stores
 * statistics requests, then sends the player onward. onCreate reads the trek, challenge, answer
 * and optional response from the intent, and does nothing more if any of the first three is
 * missing. For "standard" treks every answer moves the current challenge forward. For other treks,
 * a file of completed challenge numbers per player and trek means progress and bonus are added
 * only the first time a challenge number is answered. Scores go through saveScore and
 * getScoreFromDB, and each statistics URL is built and stored by sendResponseToSrv. The Facebook
 * members let the player share the result, logging in first when the session is not valid.
 */
package com.oblalia;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.oblalia.NewDb.MELogger;
import com.oblalia.NewDb.ScoreManager;
import com.oblalia.datastorage.Challenge;
import com.oblalia.datastorage.OblaliaInterface;
import com.oblalia.datastorage.Trek;
import com.oblalia.facebook.BaseDialogListener;
import com.oblalia.facebook.SessionEvents;
import com.oblalia.facebook.SessionStore;
import com.oblalia.libraries.CustomFile;
import com.oblalia.libraries.CustomHttpClient;
import com.oblalia.libraries.CustomWindow;
import com.oblalia.libraries.Regex;
import com.oblalia.libraries.Utils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class ChallengeAnswer extends CustomWindow {

	private static final String LOG_TAG = "ChallengeAnswer";
	
	/**
	 * Starts empty so that response.replace(...) for "good" and "bad" answers works even when the
	 * previous activity sent no "response" extra.
	 */
	private String response = "";
	private Intent intent;
	/**
	 * challengesDoneFile is only set for non-standard treks; the next button reads it again in
	 * that case.
	 */
	private File dir, challengesDoneFile;
	private String challengesDone, info;
	private List<String> challengesDoneList;
	private Trek trek, trekFromBdd;
	private Challenge challenge, nextChallenge;
	private String answer;
	private OblaliaInterface oblaliaInterface ;
	private ActivityManager activityManager ;
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	private Facebook mFacebook; 
	/**
	 * Kept so that onDestroy unregisters the same listener instance that onCreate added.
	 */
	private SessionListener sessionListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MELogger.LogActivity(getApplicationContext(), getClass(), "create");
		
		setContentView(R.layout.challenge_answer);
		// keep on the screen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// map is inherited from CustomWindow and is hidden on this screen.
		map.setVisibility(View.GONE);
		// set up the interface to the database
		oblaliaInterface = new OblaliaInterface(this);
		
		// check if the background service is running
				activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				// Starts BackgroundService only when Utils reports it is not already running, so
				// returning to this screen does not start it again.
				if (!Utils.isMyServiceRunning(activityManager)) {
					Intent intent = new Intent(this, BackgroundService.class);
					startService(intent);
				}

		// Becomes "comment" when a "response" extra is present; it is only sent as the answer type
		// for validated photo challenges.
		String typeOfAnswer = "nocomment";

		// get the trek from the previous activity
		trek = getIntent().getParcelableExtra("trek");

		// get the challenge from the previous activity
		challenge = getIntent().getParcelableExtra("challenge");

		// get the answer from the previous activity
		answer = getIntent().getStringExtra("answer");
		
		if (getIntent().getStringExtra("response") != null) {
			// get the response from the previous activity
			this.response = getIntent().getStringExtra("response");
			typeOfAnswer = "comment";
		}

		// only go on if all the elements were received
		if (trek != null && challenge != null && answer != null) {
			// declare the views
			ImageView challenge_picture_answer = (ImageView) findViewById(R.id.challenge_picture_answer);
			TextView challengeAnswer = (TextView) findViewById(R.id.challenge_answer);
			TextView challengeName = (TextView) findViewById(R.id.challenge_name);
			TextView challengeMessage = (TextView) findViewById(R.id.challenge_message);
			TextView challengeBonusOk = (TextView) findViewById(R.id.challenge_bonus_ok);
			Button challenge_multimedia_ok = (Button) findViewById(R.id.challenge_multimedia_ok);
			Button challengeNext = (Button) findViewById(R.id.challenge_next);
			

			// Lets a long success or failure message scroll inside its TextView.
			challengeMessage.setMovementMethod(new ScrollingMovementMethod());
			
			// facebook part
			mFacebook = new Facebook(APP_ID);
			// Loads any saved session into mFacebook, so fb_share can post straight away while
			// that session is still valid.
			SessionStore.restore(mFacebook, this);
			SessionEvents.addAuthListener(sessionListener = new SessionListener());

			// write the name
			challengeName.setText(Regex.subWords(40, challenge.getName()));

			// set up the multimedia button
			if (!challenge.getMultimediaOkId().trim().equals("")) {
				// The button's label or background follows the content type of the "Ok" media. Any
				// other type keeps the default look but leaves the button visible.
				if (challenge.getMultimediaOkContentType()
						.equals("image/jpeg")) {
					challenge_multimedia_ok.setText(getString(R.string.picture));
					challenge_multimedia_ok
							.setBackgroundResource(R.drawable.button_skip);
				} else if (challenge.getMultimediaOkContentType().equals(
						"audio/mpeg")) {
					challenge_multimedia_ok
							.setBackgroundResource(R.drawable.button_audio);
				} else if (challenge.getMultimediaOkContentType().equals(
						"video/mp4")) {
					challenge_multimedia_ok
							.setBackgroundResource(R.drawable.button_video);
				}
			} else {
				challenge_multimedia_ok.setVisibility(View.INVISIBLE);
			}

			// Four answer values are handled here: "good" and "validate" count as success, "bad"
			// and "skip" as failure. Any other value leaves the icon and message as set by the
			// layout.
			if (answer.equals("good") || answer.equals("validate")) {
				challenge_picture_answer.setImageResource(R.drawable.icon_true);
				challengeMessage.setText(Regex.replaceWord(challenge
						.getMessageOk()));
				if (answer.equals("good")) {
					challengeAnswer.setText(getString(R.string.good_answer));
				} else if(answer.equals("validate")){
					challengeAnswer.setText(getString(R.string.validate_answer));
				}
			} else if (answer.equals("bad") || answer.equals("skip")) {
				challenge_picture_answer.setImageResource(R.drawable.icon_false);
				challengeAnswer.setText(getString(R.string.bad_answer));
				challengeMessage.setText(Regex.replaceWord(challenge
						.getMessageFail()));

				// A failed or skipped answer earns no bonus, so the bonus line is hidden.
				challengeBonusOk.setVisibility(View.INVISIBLE);
				if (challenge.getWatchPicture()) {

					challenge_multimedia_ok.setVisibility(View.INVISIBLE);
				}

				MELogger.LogReadScore(getApplicationContext(), getClass(), 177, trek.getPlayerId(), trek.getId(), trek.getCurrentScore());
				
				if(answer.equals("bad")){
					// Spaces in the player's response become hyphens before it goes into the URL,
					// e.g. "red car" → "red-car". goodAnswer false sends "0" as the bonus.
					sendResponseToSrv(180, "response", "wrong", response.replace(" ", "-"), false);
				} else if(answer.equals("skip")){
					// A skip has no answer text, so the literal string "NULL" fills both answer
					// fields.
					sendResponseToSrv(183, "skip", "NULL", "NULL", false);
				}
			}

			// In a standard trek the counter moves forward for every answer, wrong or skipped too,
			// so the next button always leads to the following challenge.
			if (trek.getType().equals("standard")) {
				// update progress
				trek.setCurrentChallenge(trek.getCurrentChallenge() + 1);

				// if good answer add the bonus to the current score
				if (answer.equals("good") || answer.equals("validate")) {					
					MELogger.LogReadScore(getApplicationContext(), getClass(), 193, trek.getPlayerId(), trek.getId(), trek.getCurrentScore());
					// The in-memory trek score and the stored score are each raised by the bonus,
					// e.g. 40 + 10 = 50. saveScore adds the bonus to the value read back from
					// ScoreManager, not to the trek's field.
					trek.setCurrentScore(trek.getCurrentScore()	+ challenge.getBonusOk());

					saveScore(getScoreFromDB(195) + challenge.getBonusOk(), 195);

					// display the bonus of the challenge
					challengeBonusOk.setText(Regex.wordSgPl(challenge.getBonusOk(), "pt"));
					
					if(answer.equals("good")){
						// Called after saveScore, so the score sendResponseToSrv reads back
						// follows the update. The three-argument overload sends the challenge's
						// bonus.
						sendResponseToSrv(200, "response", "right", response.replace(" ", "-"));
					} else if(answer.equals("validate")){
						if (challenge.getType().equals("photo")) {
							sendResponseToSrv(208, "photo", typeOfAnswer, "NULL");
						} else if (challenge.getType().equals("check_in")) {
							sendResponseToSrv(215, "checkin", "right", "NULL");
						} else if (challenge.getType().equals("ar")) {
							sendResponseToSrv(222, "ar", "NULL", "NULL");
						}
					}
				}

			} else {
				// initialisation du fichier des réponses si particulier
				dir = new File(getApplicationContext().getFilesDir()
						+ "/oblalia/" + String.valueOf(trek.getPlayerId())
						+ "/" + String.valueOf(trek.getId()));
				// Path is filesDir/oblalia/<playerId>/<trekId>/challenges_done.json. Despite
				// the extension, it holds comma-separated challenge numbers, e.g. "3,1,4".
				challengesDoneFile = new File(dir, "challenges_done.json");

				// if the file already exist
				if (challengesDoneFile.exists()) {
					// Any exception while reading or writing the done file is only logged, and the
					// rest of this answer's progress and score update is skipped. A challenge
					// number not yet in the list adds progress and bonus once and is then appended
					// with a leading comma.
					try {

						// get the challenges done
						challengesDone = CustomFile
								.readFile(challengesDoneFile);

						// create a table with all the challenges done
						challengesDoneList = Arrays.asList(challengesDone
								.split(","));

						// If the challenge is not already done
						if (!challengesDoneList.contains(String.valueOf(challenge
								.getChallengeNbInTrek()))) {
							// update progress
							trek.setCurrentChallenge(trek.getCurrentChallenge() + 1);

							// if good answer add the bonus to the current score
							if (answer.equals("good") || answer.equals("validate")) {
								MELogger.LogReadScore(getApplicationContext(), getClass(), 243, trek.getPlayerId(), trek.getId(), trek.getCurrentScore());
								trek.setCurrentScore(trek.getCurrentScore()	+ challenge.getBonusOk());

								saveScore(getScoreFromDB(244) + challenge.getBonusOk(), 244);

								// display the bonus of the challenge
								challengeBonusOk.setText(Regex.wordSgPl(challenge.getBonusOk(), "pt"));
								
								if (answer.equals("good")) {
									sendResponseToSrv(248, "response", "right", response.replace(" ", "-"));
								} else if(answer.equals("validate")){
									if (challenge.getType().equals("photo")) {
										sendResponseToSrv(256, "photo", typeOfAnswer, "NULL");
									} else if (challenge.getType().equals("check_in")) {
										sendResponseToSrv(263, "checkin", "right", "NULL");
									} else if (challenge.getType().equals("ar")) {
										sendResponseToSrv(270, "ar", "NULL", "NULL");
									}
								}
							}
							// write the number of the challenge in the done file
							CustomFile.writeFile(challengesDoneFile, ","+ String.valueOf(challenge.getChallengeNbInTrek()), true);

						} else {
							// hide the bonus of the challenge
							challengeBonusOk.setVisibility(View.INVISIBLE);
						
							// The challenge was already completed, so progress and score stay
							// unchanged and every statistics request sends "0" as the bonus.
							if (answer.equals("good") || answer.equals("validate")) {
								
								if (answer.equals("good")) {
									sendResponseToSrv(285, "response", "right", response.replace(" ", "-"), false);
								} else if(answer.equals("validate")){
									if (challenge.getType().equals("photo")) {
										sendResponseToSrv(293, "photo", typeOfAnswer, "NULL", false);
									} else if (challenge.getType().equals("check_in")) {
										sendResponseToSrv(300, "checkin", "right", "NULL", false);
									} else if (challenge.getType().equals("ar")) {
										// For a repeated AR challenge, a second request is also
										// stored, built from the trek's in-memory score rather
										// than the stored one.
										sendResponseToSrv(307, "ar", "NULL", "NULL", false);
										
										// build the ar statistics url
										info = CustomHttpClient.getUrlStatistics(String.valueOf(trek.getPlayerId()),
												String.valueOf(trek.getId()),String.valueOf(challenge.getChallengeNbInTrek()), "ar",
												String.valueOf(trek.getCurrentScore()), "0", "NULL", "NULL");
										
										// open the database
										oblaliaInterface.open();
																				
										// queue the statistics request
										oblaliaInterface.insertHttp(info, null);

										// close the database
										oblaliaInterface.close();
									}
								}
							}
						}
					} catch (Exception e) {
						Log.e(LOG_TAG, "Exception", e);
					}

				} else {
					// update progress
					trek.setCurrentChallenge(trek.getCurrentChallenge() + 1);

					// if good answer add the bonus to the current score
					if (answer.equals("good") || answer.equals("validate")) {
						MELogger.LogReadScore(getApplicationContext(), getClass(), 324, trek.getPlayerId(), trek.getId(), trek.getCurrentScore());
						trek.setCurrentScore(trek.getCurrentScore()	+ challenge.getBonusOk());

						saveScore(getScoreFromDB(324) + challenge.getBonusOk(), 326);

						// display the bonus of the challenge
						challengeBonusOk.setText(Regex.wordSgPl(challenge.getBonusOk(), "pt"));
						
						if (answer.equals("good")) {
							sendResponseToSrv(328, "response", "right", response.replace(" ", "-"));
						} else if(answer.equals("validate")){
							if (challenge.getType().equals("photo")) {
								sendResponseToSrv(336, "photo", typeOfAnswer, "NULL");
							} else if (challenge.getType().equals("check_in")) {
								sendResponseToSrv(343, "checkin", "right", "NULL");
							} else if (challenge.getType().equals("ar")) {
								sendResponseToSrv(350, "ar", "NULL", "NULL");
							}
						}
					}

					// The first entry is written without a comma, e.g. "3". Later entries are
					// appended as ",1", which gives "3,1", the format that split(",") expects.
					try {
						// write the number of the challenge in the done file
						CustomFile.writeFile(challengesDoneFile, String.valueOf(challenge.getChallengeNbInTrek()), true);
					} catch (Exception e) {
						Log.e(LOG_TAG, "Exception", e);
					}
				}

			}
			
			// open the database
			oblaliaInterface.open();
			
			// retrieve the trek from old bdd
			trekFromBdd = oblaliaInterface.getLocalTrek(trek);
			
			// Progress is written back only when the trek already exists in the local database;
			// otherwise nothing is updated there.
			if (trekFromBdd != null) {
				MELogger.LogAction(getApplicationContext(), getClass(), "READ TREK FROM OLD BDD", trekFromBdd, 371);	
				oblaliaInterface.updateProgress(trek);
			}
			
			// close the database
			oblaliaInterface.close();
			
			challengeNext.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// currentChallenge was already raised in onCreate and is used as a zero-based
					// index. For example, with 5 challenges, finishing the fifth gives 5, so size
					// 5 <= 5 opens TrekFinished. After the second challenge it is 2, so get(2) is
					// the third challenge.
					if (trek.getType().equals("standard")) {
						// if the challengeNumber of the current challenge is
						// equal to the number of challenge, displays end of
						// trek
						if (trek.getChallengesList().size()  <=  trek.getCurrentChallenge()) {
							intent = new Intent(
									ChallengeAnswer.this,
									TrekFinished.class);
						} else {
							// get the id of the challenge who can be displayed
							nextChallenge = trek.getChallengesList().get(trek.getCurrentChallenge());

							intent = new Intent(
									ChallengeAnswer.this,
									ChallengeType.class);

							intent.putExtra("challenge", nextChallenge);

						}

						// pass the trek to next activity
						intent.putExtra("trek", trek);

						// launch the intent
						startActivity(intent);

						finish();
					} else {
						// The done file is read again here, and the number of entries is compared
						// with the trek's challenge count. For example, "3,1,4" gives 3 entries;
						// against 4 challenges the screen finishes with RESULT_OK, returning to
						// the caller instead of opening TrekFinished.
						try {
							// get the challenges done
							challengesDone = CustomFile.readFile(challengesDoneFile);

							// create a table with all the challenges done
							challengesDoneList = Arrays.asList(challengesDone.split(","));

							if (challengesDoneList != null && challengesDoneList .size() >= trek.getChallengesList().size()) {
								// launch the next activity
								intent = new Intent(ChallengeAnswer.this, TrekFinished.class);

								// pass the trek to next activity
								intent.putExtra("trek", trek);
								
								startActivity(intent);
							} else {

								setResult(RESULT_OK);

							}

							finish();
						} catch (Exception e) {
							Log.e(LOG_TAG, "Exception", e);
							
							// If the file cannot be read, the screen falls back to returning
							// RESULT_OK to the caller.
							setResult(RESULT_OK);
							
							// close the window
							finish();
						}

					}

				}
			});

			challenge_multimedia_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The "multimediaOk" type makes ChallengeMultimedia open the challenge's
					// success media, not its main media.
					intent = new Intent(ChallengeAnswer.this, ChallengeMultimedia.class);

					// pass the trek to next activity
					intent.putExtra("trek", trek);

					// pass the challenge to next activity
					intent.putExtra("challenge", challenge);

					// pass the info to next activity
					intent.putExtra("multimediaType", "multimediaOk");

					// launch the intent
					startActivity(intent);
				}
			});

		}
	}
	
	/**
	 * Short form for statistics that carry the challenge's bonus (goodAnswer true).
	 */
	private void sendResponseToSrv(int line, String state, String answerType, String answer){
		sendResponseToSrv(line, state, answerType, answer, true);
	}
	
	/**
	 * line is a numeric tag that only goes to the MELogger calls. The score comes from
	 * ScoreManager, not from trek's field. The bonus field is the challenge bonus when goodAnswer
	 * is true and "0" otherwise. The URL is stored through insertHttp between open() and close().
	 */
	private void sendResponseToSrv(int line, String state, String answerType, String answer, boolean goodAnswer){
		// LOG
		MELogger.LogReadScore(getApplicationContext(), getClass(), line, trek.getPlayerId(), trek.getId(), trek.getCurrentScore());
		
		int score = getScoreFromDB(line);
		
		// build the statistics url
		info = CustomHttpClient.getUrlStatistics(String.valueOf(trek.getPlayerId()),
				String.valueOf(trek.getId()), String.valueOf(challenge.getChallengeNbInTrek()), state,
				String.valueOf(score), goodAnswer ? String.valueOf(challenge.getBonusOk()) : "0", answerType, answer);

		// open the database
		oblaliaInterface.open();
		
		// LOG
		MELogger.LogSendToSRV(getApplicationContext(), getClass(), line, trek.getPlayerId(), trek.getId(), score);
		
		// send stats to the server
		oblaliaInterface.insertHttp(info, null);
		
		// close the database
		oblaliaInterface.close();
	}
	
	/**
	 * Reads the stored score for this trek through ScoreManager, passing line as the log tag.
	 */
	private int getScoreFromDB(int line){
		return ScoreManager.getScoreFromDB(getApplicationContext(), getClass(), trek, line);
	}
	
	/**
	 * Replaces the stored score for this trek and player with the given total, then logs it under
	 * line.
	 */
	private void saveScore(int score, int line){
		ScoreManager.updateScore(getApplicationContext(), trek.getId(), trek.getPlayerId(), score);
		
		// LOG
		MELogger.LogUpdateScore(getApplicationContext(), getClass(), line, trek.getPlayerId(), trek.getId(), score);
	}

	/**
	 * Registered in onCreate with empty callbacks; it only gives SessionEvents a listener to hold
	 * until onDestroy.
	 */
	private class SessionListener implements SessionEvents.AuthListener {

		public void onAuthSucceed() {
			
		}

		public void onAuthFail(String error) {
			
		}

	}

	/**
	 * mFacebook is only created when onCreate received all its extras. An invalid session goes
	 * through login first, and LoginDialogListener then posts.
	 */
	public void fb_share(View _btn) {
		// Without the answer's extras there is nothing to share.
		if (mFacebook == null) return;
		if (!mFacebook.isSessionValid()) {
			mFacebook.authorize(this, new LoginDialogListener());
		} else {
			postOnWall();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		MELogger.LogActivity(getApplicationContext(), getClass(), "onActivityResult");
		
		// Passes the login activity's result to the Facebook object, so the authorize flow started
		// in fb_share can complete.
		if (mFacebook != null) mFacebook.authorizeCallback(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SessionEvents.removeAuthListener(sessionListener);
	}

	/**
	 * On success it saves the session so later visits skip login, then posts. Errors and cancel
	 * are all reported as login errors.
	 */
	private final class LoginDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			SessionStore.save(mFacebook, ChallengeAnswer.this);
			SessionEvents.onLoginSuccess();
			postOnWall();
		}

		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onCancel() {
			SessionEvents.onLoginError("Action Canceled");
		}
	}

	/**
	 * Only logs whether the publish dialog returned a post_id.
	 */
	private class SampleDialogListener extends BaseDialogListener {

		public void onComplete(Bundle values) {
			final String postId = values.getString("post_id");
			if (postId != null) {
				Log.d("Facebook", "Dialog Success! post_id=" + postId);
			} else {
				Log.d("Facebook", "No wall post made");
			}
		}
	}

	private void postOnWall() {

		Bundle params = new Bundle();
		params.putString("picture", trek.getPictureSmallUrl());
		params.putString("name", trek.getName());
		params.putString("caption", getString(R.string.proposed_by, trek.getCompany()));
		// Failed or skipped answers share a "lost" text. Otherwise the plural form is chosen by
		// the bonus, which is also the first format argument, e.g. bonus 1 picks the singular
		// text.
		if (answer.equals("bad") || answer.equals("skip")) {
			params.putString("description", getString(R.string.lose_0, trek.getName(), trek.getCompany()));
		} else {
			params.putString("description", getResources().getQuantityString(R.plurals.won_points, challenge.getBonusOk(), challenge.getBonusOk(), trek.getName(), trek.getCompany()));
		}
		
		mFacebook.dialog(this, "stream.publish", params, new SampleDialogListener());

	}

}
