/*
 * Displays one of a challenge's media files stored under filesDir/oblalia/<playerId>/<trekId>. The
 * "multimediaType" extra selects either the challenge's main media or its "Ok" media. A JPEG image
 * replaces the layout with a zoomable image view. MPEG audio and MP4 video play in the layout's
 * VideoView with playback controls. If the local image cannot be decoded, the same view is filled
 * from a server URL instead, and when the file is absent only the layout remains.
 */
package com.oblalia;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.oblalia.NewDb.MELogger;
import com.oblalia.datastorage.Challenge;
import com.oblalia.datastorage.Trek;
import com.oblalia.libraries.CustomMultimedia;
import com.oblalia.libraries.CustomWindow;
import com.oblalia.libraries.ImageLoader;
import com.oblalia.libraries.ZoomImageView;

import java.io.File;

public class ChallengeMultimedia extends CustomWindow {

	private static final String LOG_TAG = "ChallengeMultimedia";
	
	private Trek trek;
	private Challenge challenge;
	private String fileName, contentType;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		MELogger.LogActivity(getApplicationContext(), getClass(), "create");
		
		// load the layout
		setContentView(R.layout.challenge_multimedia);

		// keep on the screen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		map.setVisibility(View.GONE);

		// Load the trek from the past task
		trek = getIntent().getParcelableExtra("trek");

		// Load the challenge from the past task
		challenge = getIntent().getParcelableExtra("challenge");

		// Load the multimedia type from the past task
		String multimediaType = getIntent().getStringExtra("multimediaType");

		VideoView challenge_video = (VideoView) findViewById(R.id.challenge_video);

		File dir = new File(getApplicationContext().getFilesDir()
				+ "/oblalia/" + String.valueOf(trek.getPlayerId()) + "/"
				+ String.valueOf(trek.getId()));
		
		// Picks the file name and content type as a pair, so the content type checked below always
		// belongs to the chosen file.
		if (multimediaType.equals("multimedia")) {
			fileName = challenge.getMultimediaFileName();
			contentType = challenge.getMultimediaContentType();
		} else if (multimediaType.equals("multimediaOk")) {
			fileName = challenge.getMultimediaOkFileName();
			contentType = challenge.getMultimediaOkContentType();
		}

		File file = new File(dir, fileName);
		
		// A missing file leaves the plain layout on screen with nothing playing.
		if (file.exists()) {

			if (contentType.equals("image/jpeg")) {

				challenge_video.setVisibility(View.GONE);

				// The view receives the display's current orientation when it is created.
				ZoomImageView challenge_picture = new ZoomImageView(this, getWindow().getWindowManager().getDefaultDisplay().getOrientation());

				try {
				
					challenge_picture.setImage(CustomMultimedia.getPicture(file), ChallengeMultimedia.this);
					
					setContentView(challenge_picture);
				
				} catch (Exception e) {
					// If the local picture cannot be loaded, the selected media is fetched from the
					// server instead.
					String image_size = "";

					if (contentType.equals("image/jpeg")) {
						image_size = "/ibig/";
					} else {
						image_size = "/original/";
					}
					
					// The URL uses the media id of the same media chosen above, then a size
					// folder, then the file name.
					String url = "http://media.app.example/assets/products/multimedia/"
							+ (multimediaType.equals("multimediaOk") ? challenge.getMultimediaOkId() : challenge.getMultimediaId())
							+ image_size
							+ fileName;

					Log.e(LOG_TAG, "load image from url" + url);
					
					new ImageLoader(this).DisplayImage(url, challenge_picture, false);
					
					// show the image view that the loader fills in
			        setContentView(challenge_picture);
			        
			        Log.e(LOG_TAG, "Exception", e);
				}
			} else if (contentType.equals("audio/mpeg")
					|| contentType.equals("video/mp4")) {

				// Audio and video both use the VideoView; the MediaController attached to it
				// provides the play and seek controls.
				challenge_video.setVideoPath(file.getAbsolutePath());

				MediaController mediaController = new MediaController(this);

				mediaController.setMediaPlayer(challenge_video);

				challenge_video.setMediaController(mediaController);

				challenge_video.requestFocus();

				challenge_video.start();
			}
		}
	}

}
