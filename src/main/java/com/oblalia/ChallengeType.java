package com.oblalia;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblalia.NewDb.MELogger;
import com.oblalia.NewDb.ScoreManager;
import com.oblalia.datastorage.Challenge;
import com.oblalia.datastorage.OblaliaInterface;
import com.oblalia.datastorage.Trek;
import com.oblalia.libraries.CustomFile;
import com.oblalia.libraries.CustomHttpClient;
import com.oblalia.libraries.CustomLocation;
import com.oblalia.libraries.CustomMultimedia;
import com.oblalia.libraries.CustomWindow;
import com.oblalia.libraries.ImageLoader;
import com.oblalia.libraries.Regex;
import com.oblalia.libraries.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class ChallengeType extends CustomWindow implements LocationListener {

	private static final int CAMERA_PIC_REQUEST = 1000; //request code of the camera
	private static final String LOG_TAG = "ChallengeType";
	private AlertDialog.Builder adb;
	private ActivityManager activityManager;
	private LocationManager locationManager;
	private Location myLocation;
	private ConnectivityManager connectivityManager;
	private NetworkInfo networkInfo;
	private Trek trek, trekFromBdd;
	private Challenge challenge;
	private File trekPicFile, dir, challengesHintFile, challengesMaxTriesFile;
	private String info, challengesHint;
	private List<String> challengesHintList;
	private OblaliaInterface oblaliaInterface;
	private int maxTries;
	public ImageLoader imageLoader;
	private Intent intent;

	/** Called when the activity is first created. **/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); //call to the parent
		MELogger.LogActivity(getApplicationContext(), getClass(), "create");
		setContentView(R.layout.challenge_type); //associate the xml view to the Activity
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //keep screen awake
		//keep the keyboard hidden
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		//go to the MapView activity
		map.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				intent = new Intent(ChallengeType.this, MapView.class);
				intent.putExtra("trek", trek);
				intent.putExtra("page", "challenge_type");
				startActivity(intent);
			}
		});
		adb = new AlertDialog.Builder(this); //instanciate the Alert Dialog Builder
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE); //get the activity manager
		//if the service is not running, starts the service
		if (!Utils.isMyServiceRunning(activityManager)) {
			Intent serviceIntent = new Intent(ChallengeType.this, BackgroundService.class);
			startService(serviceIntent);
		}
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE); //instantiate the location manager
		//request position updates
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
		// Starts from the best known location, so a check-in can be tested before the first update
		// arrives.
		myLocation = CustomLocation.getBestLocation(locationManager); //get the best location
		trek = getIntent().getParcelableExtra("trek"); //get the trek
		challenge = getIntent().getParcelableExtra("challenge"); //get the challenge
		// Per player, per trek directory holding the cached trek picture, the hint file and the
		// per-challenge tries files.
		dir = new File(this.getApplicationContext().getFilesDir() + "/oblalia/" + trek.getPlayerId() + "/" + trek.getId());
		connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE); //get the connectivity manager
		networkInfo = connectivityManager.getActiveNetworkInfo(); //get the network info with the connectivity manager
		oblaliaInterface = new OblaliaInterface(this); //open the database local interface
		//if the trek and the challenge exists, display the view
		if (trek != null && challenge != null) {
			imageLoader = new ImageLoader(this); //load a picture from an url
			//define the different parameters in the view
			ImageView trekPicture = (ImageView) findViewById(R.id.trek_picture);
			TextView trekCompany = (TextView) findViewById(R.id.trek_company);
			TextView trekName = (TextView) findViewById(R.id.trek_name);
			TextView trekNbChallenges = (TextView) findViewById(R.id.trek_nb_challenges);
			TextView trekCurrentScore = (TextView) findViewById(R.id.trek_current_score);
			ProgressBar trekProgressBar = (ProgressBar) findViewById(R.id.trek_progressbar);
			Button challengeSkip = (Button) findViewById(R.id.challenge_skip);
			TextView challengeName = (TextView) findViewById(R.id.challenge_name);
			TextView challengeQuestion = (TextView) findViewById(R.id.challenge_question);
			TextView challengeBonusOk = (TextView) findViewById(R.id.challenge_bonus_ok);
			Button challengeMultimedia = (Button) findViewById(R.id.challenge_multimedia);
			Button challengeHint = (Button) findViewById(R.id.challenge_hint);
			final EditText challengeAnswer = (EditText) findViewById(R.id.challenge_answer);
			Button challengeType = (Button) findViewById(R.id.challenge_type);
			
			// With no active network, the picture is read from the local trek directory. If the
			// file is missing or cannot be read, the image view is left unchanged.
			if(networkInfo == null) {
				trekPicFile = new File(dir, trek.getPictureFileName()); //get the pictur
				if(trekPicFile.exists()) {
					try {
						trekPicture.setImageBitmap(CustomMultimedia.getPicture(trekPicFile)); //set the trek picture
					} catch (IOException e) {}
				}
			} else imageLoader.DisplayImage(trek.getPictureSmallUrl(), this, trekPicture); //display the trek picture from the URL
			trekCompany.setText(trek.getCompany()); //set the company
			trekName.setText(trek.getName()); //set the name
			trekNbChallenges.setText(getResources().getQuantityString(R.plurals.current_challenge, trek.getNbChallenges(), trek.getCurrentChallenge(), trek.getNbChallenges())); //set the nb of challenges
			MELogger.LogReadScore(getApplicationContext(), getClass(), 148, trek.getPlayerId(), trek.getId(), trek.getCurrentScore());
			int score = getScoreFromDB(149); //get the score
			trekCurrentScore.setText(Regex.wordSgPl(score, "point")); //set the current score
			trekProgressBar.setProgress(Regex.convertPourcent(trek.getCurrentChallenge(), trek.getNbChallenges())); //set the progess bar of the trek
			//if the trek is "interest", hide the skip button
			if (trek.getType().equals("interest")) challengeSkip.setVisibility(View.INVISIBLE);
			//listener on the skip button: goes to the challeng'e answer activity
			challengeSkip.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					intent = new Intent(ChallengeType.this, ChallengeAnswer.class);
					intent.putExtra("trek", trek);
					intent.putExtra("challenge", challenge);
					intent.putExtra("answer", "skip");
					startActivity(intent);
					// The activity is finished, so Back from the answer screen does not return to
					// this challenge.
					finish();
				}
			});
			challengeName.setText(Regex.subWords(40, challenge.getName())); //sets the challenge name
			challengeQuestion.setText(Regex.replaceWord(challenge.getQuestion())); //sets the challenge question
			//adds the scroll on the textview for the question
			challengeQuestion.setMovementMethod(new ScrollingMovementMethod());
			challengeBonusOk.setText(Regex.wordSgPl(challenge.getBonusOk(), "pt")); //sets the points associated with good answer
			// An id that is blank after trimming counts as no multimedia.
			if (!challenge.getMultimediaId().trim().equals("")) { //if there is a multimedia
				//display the multimedia type
				if (challenge.getMultimediaContentType().equals("image/jpeg")) {
					challengeMultimedia.setText(getString(R.string.picture));
					challengeMultimedia.setBackgroundResource(R.drawable.button_skip);
				} else if (challenge.getMultimediaContentType().equals("audio/mpeg")) {
					challengeMultimedia.setBackgroundResource(R.drawable.button_audio);
				} else if (challenge.getMultimediaContentType().equals("video/mp4")) {
					challengeMultimedia.setBackgroundResource(R.drawable.button_video);
				}
			} else challengeMultimedia.setVisibility(View.INVISIBLE); //make this button invisible
			//multimedia button: goes to the ChallengeMultimedia activity
			challengeMultimedia.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					intent = new Intent(ChallengeType.this, ChallengeMultimedia.class);
					intent.putExtra("trek", trek);
					intent.putExtra("challenge", challenge);
					intent.putExtra("multimediaType", "multimedia");
					startActivity(intent);
				}
			});
			
			if (challenge.getType().equals("question")) { //if the challenge is a question
				// Question challenges use the answer field instead of the type button.
				challengeType.setVisibility(View.GONE); //make invisible the type button
				challengesHintFile = new File(dir, "challengesHintFile");
				if(challengesHintFile.exists()) {
					try {
						challengesHint = CustomFile.readFile(challengesHintFile);
						// The hint file is a comma-separated list of challenge numbers whose hint
						// malus was already charged. Every write appends ",N", so the content
						// starts with a comma. For example ",3,5" splits into "", "3" and "5".
						// Only the numbered entries can match.
						challengesHintList = Arrays.asList(challengesHint.split(","));
						// This challenge's hint was already paid for, so the button shows the hint
						// without charging the malus again.
						if(challengesHintList.contains(String.valueOf(challenge.getChallengeNbInTrek()))) {
							challengeHint.setText(getString(R.string.hint));
							challengeHint.setOnClickListener(new OnClickListener() { //listener on the hint button
								public void onClick(View v) {
									//show hint in a popup
									adb.setTitle(getString(R.string.hint));
									adb.setMessage(challenge.getHint());
									adb.setPositiveButton(getString(R.string.ok), null);
									adb.show();
								}
							});
						} else {
							challengeHint.setText(getString(R.string.malus_hint, Regex.wordSgPl(challenge.getMalusHint(), "pt"))); //hint malus >0
							challengeHint.setOnClickListener(new OnClickListener() { //listener on the hint button
								public void onClick(View v) {
									//show hint in a popup
									challengeHint.setText(getString(R.string.hint));
									adb.setTitle(getString(R.string.hint));
									adb.setMessage(challenge.getHint());
									adb.setPositiveButton(getString(R.string.ok), null);
									adb.show();
									try {
										challengesHint = CustomFile.readFile(challengesHintFile);
										challengesHintList = Arrays.asList(challengesHint.split(","));
										// The file is re-read on each click, so the malus is
										// charged only once per challenge even if the button is
										// pressed repeatedly.
										if(!challengesHintList.contains(String.valueOf(challenge.getChallengeNbInTrek()))) {
											try {
												CustomFile.writeFile(challengesHintFile, "," + String.valueOf(challenge.getChallengeNbInTrek()), true);
											} catch (Exception e) {
												Log.e(LOG_TAG, "Exception", e);
											}
											MELogger.LogReadScore(getApplicationContext(), getClass(), 229, trek.getPlayerId(), trek.getId(), trek.getCurrentScore());
											// The in-memory trek score is lowered too, so the trek
											// passed on in later intents and to updateProgress
											// carries the malus.
											trek.setCurrentScore(trek.getCurrentScore()-challenge.getMalusHint());
											// The new score comes from the stored score, not from
											// trek.getCurrentScore(). For example, a stored 120
											// with a malus of 10 saves and displays 110.
											int newScore = getScoreFromDB(231)-challenge.getMalusHint();
											saveScore(newScore, 232); //save the score
											trekCurrentScore.setText(Regex.wordSgPl(newScore, "point")); //set the score
											// The database interface is opened only around this
											// use and closed right after.
											oblaliaInterface.open();
											trekFromBdd = oblaliaInterface.getLocalTrek(trek); //get the trek from the bdd
											if (trekFromBdd != null) { //if there is a trek, update the progress with the score
												MELogger.LogAction(getApplicationContext(), getClass(), "READ TREK FROM OLD BDD", trekFromBdd, 237);
												oblaliaInterface.updateProgress(trek);
											}
											oblaliaInterface.close();
											sendResponseToSrv(180, "hint", "NULL", "NULL");
										}
									} catch (Exception e) {
										Log.e(LOG_TAG, "Exception", e);
									}
								}
							});
						}
					} catch (Exception e) {
						Log.e(LOG_TAG, "Exception", e);
					}
				} else {
					challengeHint.setText(getString(R.string.malus_hint, Regex.wordSgPl(challenge.getMalusHint(), "pt"))); //hint malus >0
					challengeHint.setOnClickListener(new OnClickListener() { //listener on the hint button
						public void onClick(View v) {
							//show hint in a popup
							challengeHint.setText(getString(R.string.hint));
							adb.setTitle(getString(R.string.hint));
							adb.setMessage(challenge.getHint());
							adb.setPositiveButton(getString(R.string.ok), null);
							adb.show();
							// The file does not exist yet when this listener is set, so the first
							// click creates it and charges the malus. Once the file exists, later
							// clicks only show the hint.
							if(!challengesHintFile.exists()) {
								try {
									CustomFile.writeFile(challengesHintFile, "," + String.valueOf(challenge.getChallengeNbInTrek()), true);
								} catch (Exception e) {
									Log.e(LOG_TAG, "Exception", e);
								}
								trek.setCurrentScore(trek.getCurrentScore()-challenge.getMalusHint()); //update the trek's score with the hint malus
								MELogger.LogReadScore(getApplicationContext(), getClass(), 272, trek.getPlayerId(), trek.getId(), trek.getCurrentScore());
								int newScore = getScoreFromDB(273)-challenge.getMalusHint();
								saveScore(newScore, 274); //save the score
								trekCurrentScore.setText(Regex.wordSgPl(newScore, "point")); //set the score
								oblaliaInterface.open();
								trekFromBdd = oblaliaInterface.getLocalTrek(trek); //get the trek from the bdd
								if (trekFromBdd != null) { //if there is a trek, update the progress with the score
									oblaliaInterface.updateProgress(trek);
								}
								oblaliaInterface.close();
								sendResponseToSrv(283, "hint", "NULL", "NULL");
							}
						}
					});
				}
				// One file per challenge, named "challenge" plus its number in the trek, holds the
				// tries still left. This keeps the count when the activity is left and reopened.
				challengesMaxTriesFile = new File(dir, "challenge"+challenge.getChallengeNbInTrek());
				if(challengesMaxTriesFile.exists()) {
					try {
						// If reading or parsing fails, maxTries keeps its current value.
						maxTries = Integer.valueOf(CustomFile.readFile(challengesMaxTriesFile).trim());
					} catch (Exception e) {
						Log.e(LOG_TAG, "Exception", e);
					}
				} else {
					maxTries = challenge.getMaxTries();
					try {
						CustomFile.writeFile(challengesMaxTriesFile, String.valueOf(challenge.getMaxTries()), false);
					} catch (Exception e) {
						Log.e(LOG_TAG, "Exception", e);
					}
				}
				//When the user inputs something, calls the answer activity
				challengeAnswer.setOnKeyListener(new OnKeyListener() {
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						//remove accents from the input
						final String answer = Regex.removeAccent(String.valueOf(challengeAnswer.getText()));
						switch (keyCode) {
						case KeyEvent.KEYCODE_ENTER:
							//gets the list of possible answers
							if (event.getAction() == KeyEvent.ACTION_DOWN && !answer.equals("")) {
								// A try is spent before the answer is checked. For example, with 3
								// tries left, a wrong answer writes 2 and the dialog reports 2.
								maxTries--;
								// The answer must equal one entry of the comma-separated responses
								// exactly, after its accents have been removed.
								final List<String> listResponse = Arrays.asList(challenge.getResponses().split(","));
								if (listResponse.contains(answer)) { //the answer is correct
									//goes to the Goodanswer activity
									intent = new Intent(ChallengeType.this, ChallengeAnswer.class);
									intent.putExtra("trek", trek);
									intent.putExtra("challenge", challenge);
									intent.putExtra("answer", "good");
									intent.putExtra("response", answer);
									startActivity(intent);
									// The activity is finished, so this challenge cannot be
									// answered again through Back.
									finish();
								} else { //the answer is bad
									if(maxTries>0) {
										try {
											CustomFile.writeFile(challengesMaxTriesFile, String.valueOf(maxTries), false);
										} catch (Exception e) {
											Log.e(LOG_TAG, "Exception", e);
										}
										//displays a message saying that the user has tried to answer so many times
										adb.setMessage(getResources().getQuantityString(R.plurals.max_tries, maxTries, maxTries));
										adb.setPositiveButton(getString(R.string.ok), null);
										adb.show();
										challengeAnswer.setText("");
									} else {
										// When the tries run out, the file is reset to the
										// challenge's full max tries before moving to the bad
										// answer screen.
										try {
											CustomFile.writeFile(challengesMaxTriesFile, String.valueOf(challenge.getMaxTries()), false);
										} catch (Exception e) {
											Log.e(LOG_TAG, "Exception", e);
										}
										//goes to the badanswer activity
										intent = new Intent(ChallengeType.this, ChallengeAnswer.class);
										intent.putExtra("trek", trek);
										intent.putExtra("challenge", challenge);
										intent.putExtra("answer", "bad");
										// The bad answer carries the raw typed text, while the
										// good answer carries the accent-stripped text.
										intent.putExtra("response", String.valueOf(challengeAnswer.getText()));
										startActivity(intent);
										finish();
									}
								}
							}
							return true;
						default:
							break;
						}
						return false;
					}
				});
			} else { //challenge is photo, check in or ar
				challengeHint.setVisibility(View.INVISIBLE); //make invisible the hint button
				challengeAnswer.setVisibility(View.GONE); //make invisible the answer edittext
				if (challenge.getType().equals("photo")) { //if the challenge is a photo
					challengeType.setText(getString(R.string.photo));
					challengeType.setBackgroundResource(R.drawable.button_photo);
					//type button: calls the camera
					challengeType.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, MyFileContentProvider.CONTENT_URI);
							startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
						}
					});
				}
				else if (challenge.getType().equals("check_in")) { //if the challenge is a check in
					challengeType.setText(getString(R.string.check_in));
					challengeType.setBackgroundResource(R.drawable.button_checkin);
					//type button: check if the user is near the point
					challengeType.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							float distance = myLocation == null ? 0 : CustomLocation.getDistance(myLocation, challenge.getLatitude(), challenge.getLongitude()); //get the distance bwn the user and the check in
							//if the distance is bigger that 200m: send the response to the server and display a message
							if (distance > 200) {
								// Passing false sends "0" as the malus field. The four-argument
								// overload passes true and sends the negated hint malus instead.
								sendResponseToSrv(388, "checkin", "wrong", "NULL", false);
								AlertDialog.Builder adb2 = new AlertDialog.Builder(ChallengeType.this);
								adb2.setMessage(getString(R.string.too_far));
								adb2.setPositiveButton(getString(R.string.ok), null);
								adb2.show();
							} else if (distance == 0.0f) { //no localization
								//display a message
								AlertDialog.Builder adb2 = new AlertDialog.Builder(ChallengeType.this);
								adb2.setMessage(getString(R.string.no_localize));
								adb2.setPositiveButton(getString(R.string.ok), null);
								adb2.show();
							}
							else { //distance<200m; goes to the answer activity
								intent = new Intent(ChallengeType.this, ChallengeAnswer.class);
								intent.putExtra("trek", trek);
								intent.putExtra("challenge", challenge);
								intent.putExtra("answer", "validate");
								startActivity(intent);
								finish();
							}
						}
					});
				}
				else if (challenge.getType().equals("ar")) { //if the challenge is an augmented reality
					challengeType.setText(getString(R.string.ar));
					challengeType.setBackgroundResource(R.drawable.button_ar);
					//type button: true AR
					challengeType.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Button b = (Button) v;
							// The button is disabled and relabelled at once, so a second tap
							// cannot start the AR activity twice before this one finishes.
							b.setEnabled(false);
							b.setText(R.string.loading);
							intent = new Intent(ChallengeType.this, ChallengeAR.class);
							intent.putExtra("trek", trek);
							intent.putExtra("challenge", challenge);
							startActivity(intent);
							finish();
						}
					});
				}
			}
		}
	}

	/** Called when the camera returns **/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		MELogger.LogActivity(getApplicationContext(), getClass(), "onActivityResult");
		switch (requestCode) {
		case CAMERA_PIC_REQUEST:
			// make sure the request was successfull
			if (resultCode == RESULT_OK) {
				intent = new Intent(ChallengeType.this, ChallengePhoto.class);
				final File out = new File(getFilesDir(), "newImage.jpg");
				try {
					// The camera was given EXTRA_OUTPUT. If the result has no "data" bitmap, or
					// data or its extras are null, the exception falls back to the path of
					// newImage.jpg in the files dir. In that case "photoType" is not set.
					intent.putExtra("photo", (Bitmap) data.getExtras().get("data"));
					intent.putExtra("photoType", "bitmap");
				} catch (Exception e) {
					intent.putExtra("photo", out.getAbsolutePath());
				}
				intent.putExtra("trek", trek);
				intent.putExtra("challenge", challenge);
				startActivity(intent);
				finish();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		locationManager.removeUpdates(this); //stop the position updates requested in onCreate
	}

	public void onLocationChanged(Location newLocation) {
		myLocation = newLocation; // get the updated location
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	/**
	 * The line argument only tags the log entry made for this read.
	 */
	private int getScoreFromDB(int line) {
		return ScoreManager.getScoreFromDB(getApplicationContext(), getClass(), trek, line);
	}
	
	/**
	 * The score is written to the store first, then the write is logged under the given line tag.
	 */
	private void saveScore(int currentScore, int line) {
		ScoreManager.updateScore(getApplicationContext(), trek.getId(), trek.getPlayerId(), currentScore);
		MELogger.LogUpdateScore(getApplicationContext(), getClass(), line, trek.getPlayerId(), trek.getId(), currentScore);
	}
	
	private void sendResponseToSrv(int line, String state, String answerType, String answer, boolean withMalus) {
		MELogger.LogReadScore(getApplicationContext(), getClass(), line, trek.getPlayerId(), trek.getId(), trek.getCurrentScore());
		int score = getScoreFromDB(line);
		// The statistics line uses the score stored in the database. The malus field is the
		// negated hint malus when withMalus is true, for example "-10" for a malus of 10, and "0"
		// otherwise.
		info = CustomHttpClient.getUrlStatistics(String.valueOf(trek.getPlayerId()), String.valueOf(trek.getId()), String.valueOf(challenge.getChallengeNbInTrek()), state, String.valueOf(score), (withMalus ? String.valueOf(-challenge.getMalusHint()) : "0"), answerType, answer);
		oblaliaInterface.open(); //open de database local interface
		MELogger.LogSendToSRV(getApplicationContext(), getClass(), line, trek.getPlayerId(), trek.getId(), score);
		// The request is queued in the local http table rather than sent here.
		oblaliaInterface.insertHttp(info, null); //adds the data in the http table
		oblaliaInterface.close(); //close the bdd interface
	}
	
	/**
	 * Defaults withMalus to true, so every hint report carries the negated hint malus.
	 */
	private void sendResponseToSrv(int line, String state, String answerType, String answer) {
		sendResponseToSrv(line, state, answerType, answer, true);
	}

}
