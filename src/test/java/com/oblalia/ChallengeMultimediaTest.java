/*
 * Opens ChallengeMultimedia on trek 1 with a multimediaType extra. For multimedia it checks that
 * the ZoomImageView holds a picture the size of the local old-map.jpg. It then overwrites that
 * file with bytes that do not decode and checks that a picture of the same size still arrives
 * later. For multimediaOk it checks that the VideoView plays bells.mp3 from the trek's folder.
 */
package com.oblalia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.oblalia.libraries.ZoomImageView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ChallengeMultimediaTest {

	private static Activity open(Intent started, String type) {
		Intent intent = new Intent(started).putExtra("multimediaType", type);
		return Robolectric.buildActivity(ChallengeMultimedia.class, intent).setup().get();
	}

	/**
	 * The picture is read from ZoomImageView's private bitmap field, which setImage fills; the
	 * view must be the content view's first child.
	 */
	private static Bitmap shown(Activity activity) {
		Object view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(view instanceof ZoomImageView);
		return ReflectionHelpers.getField(view, "bitmap");
	}

	@Test
	public void showsThePictureFallsBackToTheServerAndPlaysTheReward() throws Exception {
		Intent started = TestSupport.startTrek(1);
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "oblalia/0/1");
		// The original is decoded before the file is spoiled, so its size serves as the reference
		// for both screens.
		Bitmap original = BitmapFactory.decodeFile(new File(dir, "old-map.jpg").getPath());

		Bitmap local = shown(open(started, "multimedia"));
		assertNotNull(local);
		assertEquals(original.getWidth(), local.getWidth());
		assertEquals(original.getHeight(), local.getHeight());

		// An unreadable local file (decoded to null, as on a device): the picture comes from the server
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// Eight arbitrary bytes replace the image in place, so the file still exists but cannot be
		// decoded.
		Files.write(new File(dir, "old-map.jpg").toPath(), new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 });
		final Activity fallback = open(started, "multimedia");
		// The server picture arrives after open returns, so the test polls until the view holds
		// it.
		TestSupport.waitFor(() -> shown(fallback) != null);
		assertEquals(original.getWidth(), shown(fallback).getWidth());
		assertEquals(original.getHeight(), shown(fallback).getHeight());

		// The reward audio plays in the VideoView
		Activity reward = open(started, "multimediaOk");
		VideoView video = reward.findViewById(R.id.challenge_video);
		// The path must be the absolute path of bells.mp3 inside the trek's files folder.
		assertEquals(new File(dir, "bells.mp3").getAbsolutePath(), shadowOf(video).getVideoPath());
		// isPlaying is true with no touch from the test, so the screen starts playback by itself.
		assertTrue(video.isPlaying());
	}
}
