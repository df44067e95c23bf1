/*
 * An Android activity that shows a photo taken for one challenge of a trek and lets the player
 * cancel, post it with a comment, or post it without one. onCreate reads the trek and challenge
 * from the intent and registers for GPS and network position updates. It gets the photo either
 * from a file path, saving a JPEG copy under the app's files directory, or as a bitmap passed
 * directly, then shows a resized copy. Both posting buttons join the token, ids, challenge number,
 * comment and position with "~", pass that string and the shown photo to insertHttp, then open
 * ChallengeAnswer. onLocationChanged keeps the position strings current until onDestroy stops the
 * updates.
 */
package com.oblalia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.oblalia.NewDb.MELogger;
import com.oblalia.datastorage.Challenge;
import com.oblalia.datastorage.OblaliaInterface;
import com.oblalia.datastorage.Trek;
import com.oblalia.libraries.CustomLocation;
import com.oblalia.libraries.CustomMultimedia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Photo challenge
 * 
 * Challenge of type photo
 *
 */
public class ChallengePhoto extends Activity implements LocationListener {
	/** Tag Log of the class **/
	private static final String LOG_TAG = "ChallengePhoto";
	/** Unique key to post and answer to the challenge **/
	private final static String TOKEN = "YOUR_API_TOKEN";
	/** Trek **/
	private Trek trek;
	/** Challenge **/
	private Challenge challenge;
	/** Intent **/
	private Intent intent;
	/** Original Photo **/
	private  Bitmap originalPhoto;
	/** Photo **/
	private Bitmap photo;

	/** OblaLiaInterface **/
	private OblaliaInterface oblaliaInterface;
	/** LocationManager **/
	private LocationManager locationManager;
	/** Location **/
	private Location myLocation;
	/** Longitude **/
	private String longitude = "";
	/** Latitude **/
	private String latitude = "";

	/**
	 * On create method
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MELogger.LogActivity(getApplicationContext(), getClass(), "create");
		setContentView(R.layout.challenge_photo);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// OblaLia interface
		oblaliaInterface = new OblaliaInterface(this);

		// Location
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Both providers use a zero minimum time and a zero minimum distance, so every fix they
		// deliver reaches onLocationChanged.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0,
				0, this);
		locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 0, 0, this);
		// Seeds the position before any update arrives; when no location is found both strings
		// stay empty, so a post sent at once carries empty longitude and latitude fields.
		myLocation = CustomLocation.getBestLocation(locationManager);
		latitude = myLocation == null ? "" : CustomLocation.getMyPosition(myLocation, "latitude");
		longitude = myLocation == null ? "" : CustomLocation.getMyPosition(myLocation, "longitude");

		// Get data
		trek = getIntent().getParcelableExtra("trek");
		challenge = getIntent().getParcelableExtra("challenge");
		
	    // No photo type: the photo extra is a file path
		if (getIntent().getExtras().getString("photoType") == null) {
			// Get Photo path
			String photoUri = getIntent().getExtras().getString(
					"photo");
			// Get photo previously taken
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 2 keeps every second pixel in each dimension, so a 3264x2448 file
			// decodes to 1632x1224, a quarter of the pixels.
			options.inSampleSize = 2; //reduce by 2 the size of the photo
			originalPhoto = BitmapFactory.decodeFile(photoUri, options);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// The JPEG at quality 40 goes into memory only to be written to the file;
			// originalPhoto itself stays the decoded, uncompressed bitmap.
			originalPhoto.compress(Bitmap.CompressFormat.JPEG, 40, bytes);
			File f;
			// Save photo in local
			String fnumber = String.valueOf(new Date().getTime());
			File dir = new File(getApplicationContext().getFilesDir()
					+ "/AlbumOblaLia");
			// mkdirs also creates any missing parent directories; it is skipped when the album
			// directory already exists.
			if (!dir.exists()) {
				dir.mkdirs();
			}
			f = new File(dir, fnumber + ".jpg");
			// On an IOException the error is logged and onCreate goes on, since the photo shown
			// and posted comes from the decoded bitmap, not from the saved file.
			try {
				f.createNewFile();
				FileOutputStream fo = new FileOutputStream(f);
				fo.write(bytes.toByteArray());
				fo.close();
			} catch (IOException e) {
				Log.e(LOG_TAG, "IOException", e);
			}
		}
		else { // The photo extra is the bitmap itself
			originalPhoto = getIntent().getParcelableExtra("photo");
		}
		// The resized bitmap is the one displayed and the one posted; originalPhoto is kept apart
		// and recycled when the player leaves the screen.
		photo = CustomMultimedia.resizePhoto(originalPhoto, 800, 800);
		ImageView challengePhoto = (ImageView) findViewById(R.id.photo);
		challengePhoto.setImageBitmap(photo);

		Button cancel = (Button) findViewById(R.id.cancel);
		Button add_comment = (Button) findViewById(R.id.add_comment);
		Button send = (Button) findViewById(R.id.send);

		/**
		 * Cancel Button
		 * Cancel post
		 */
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to ChallengeType with the same challenge and trek, and nothing is
				// posted.
				intent = new Intent(ChallengePhoto.this, ChallengeType.class);
				intent.putExtra("challenge", challenge);
				intent.putExtra("trek", trek);
				startActivity(intent);
				finish();
				// The check keeps a null or already recycled bitmap from being recycled again and
				// logs that case instead.
				if (originalPhoto!= null && !originalPhoto.isRecycled()) {
					originalPhoto.recycle();
				}
				else {
					Log.d(LOG_TAG, "cancel - bitmap is already recycled");
				}
			}

		});

		/**
		 * Add Comment Button
		 * Add a comment to the challenge and post
		 */
		add_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LayoutInflater adbInflater = LayoutInflater
						.from(ChallengePhoto.this);
				// The view is kept final so the OK listener can read the comment field from this
				// same inflated layout.
				final View alertDialogView = adbInflater.inflate(
						R.layout.alert_dialog_comment, null);
				AlertDialog.Builder adb = new AlertDialog.Builder(
						ChallengePhoto.this);
				adb.setView(alertDialogView);
				adb.setTitle(getString(R.string.comment));

				// A null listener makes this button simply dismiss the dialog.
				adb.setNegativeButton(getString(R.string.cancel), null);
				adb.setPositiveButton(getString(R.string.ok),
						new AlertDialog.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The comment is read when OK is pressed, so it holds whatever the
								// player typed.
								EditText commentField = (EditText) alertDialogView
										.findViewById(R.id.comment);
								String comment = commentField.getText()
										.toString();
								// The fields are joined with "~" in a fixed order: token, player
								// id, trek id, challenge number, comment, longitude, latitude. A
								// "~" in the comment becomes "-", so the fields keep their places.
								String info = TOKEN + "~" + trek.getPlayerId()
										+ "~" + trek.getId() + "~"
										+ challenge.getChallengeNbInTrek()
										+ "~" + comment.replace("~", "-") + "~"
										+ longitude + "~" + latitude;
								// The interface is opened just for this insert and closed right
								// after.
								oblaliaInterface.open();
								oblaliaInterface.insertHttp(info,photo);
								oblaliaInterface.close();
								intent = new Intent(ChallengePhoto.this,
										ChallengeAnswer.class);
								// The response extra is added only when the comment has some
								// non-blank text; a blank comment leaves the intent identical to
								// the one the Send button builds.
								if (!comment.trim().equals("")) {
									intent.putExtra("response", comment);
								}
								intent.putExtra("trek", trek);
								intent.putExtra("challenge", challenge);
								intent.putExtra("answer", "validate");
								startActivity(intent);
								finish();
								if (originalPhoto != null && !originalPhoto.isRecycled()){
									originalPhoto.recycle();
								}
								else {
									Log.d(LOG_TAG, "setPositiveButton - originalPhoto bitmap is already recycled");
								}
								// After posting and finishing, this path recycles both the
								// original and the resized bitmap.
								if (photo!= null && !photo.isRecycled()){
									photo.recycle();
								}
								else {
									Log.d(LOG_TAG, "setPositiveButton - photo bitmap is already recycled");
								}
								
							}
						});

				adb.show();
			}

		});

		/**
		 * Send Button
		 * Post challenge with no comment
		 */
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same field order as the comment path with the comment field left empty, so the
				// string reads token~player~trek~challenge~~longitude~latitude, two adjacent "~"
				// marking the missing comment.
				String info = TOKEN + "~" + trek.getPlayerId() + "~"
						+ trek.getId() + "~" + challenge.getChallengeNbInTrek()
						+ "~" + "" + "~" + longitude + "~" + latitude;
				oblaliaInterface.open();
				oblaliaInterface.insertHttp(info,photo);
				oblaliaInterface.close();
				// No response extra is added, so ChallengeAnswer receives no comment from this
				// path.
				intent = new Intent(ChallengePhoto.this, ChallengeAnswer.class);
				intent.putExtra("trek", trek);
				intent.putExtra("challenge", challenge);
				intent.putExtra("answer", "validate");
				startActivity(intent);
				finish();
				if (originalPhoto != null && !originalPhoto.isRecycled()){
					originalPhoto.recycle();
				}
				else {
					Log.d(LOG_TAG, "send - originalPhoto bitmap is already recycled"); 
				}
			}

		});
	}

	/**
	 * On destroy method
	 * Stops the position updates requested in onCreate
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this the location manager would keep sending fixes to this finished activity.
		locationManager.removeUpdates(this);
	}

	/**
	 * On location changed method
	 */
	@Override
	public void onLocationChanged(Location location) {
		// Each fix overwrites both strings, so the fix received last before a button press is the
		// position that gets posted.
		myLocation = location;
		latitude = CustomLocation.getMyPosition(myLocation, "latitude");
		longitude = CustomLocation.getMyPosition(myLocation, "longitude");
	}

	/**
	 * On provider disabled method
	 */
	@Override
	public void onProviderDisabled(String provider) {

	}

	/**
	 * On provider enabled method
	 */
	@Override
	public void onProviderEnabled(String provider) {

	}

	/**
	 * On status changed method
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

}
