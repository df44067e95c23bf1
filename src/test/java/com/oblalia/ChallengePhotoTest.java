/*
 * Covers the photo challenge, challenge 3 of trek 1, from the camera through to what
 * ChallengePhoto sends. takePhoto plays the camera: it writes a JPEG to the content uri named in
 * the camera intent and returns a success result, so ChallengeType opens ChallengePhoto with the
 * path of newImage.jpg. The tests check four things. Sending validates the challenge and queues
 * exactly one upload row with a picture and seven tilde-separated fields. A comment travels both
 * as the response and as field 4. Cancel goes back to challenge 3 without queuing. A photo sent
 * with no known position has both position fields empty.
 */
package com.oblalia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.oblalia.datastorage.Challenge;
import com.oblalia.datastorage.Http;

import java.io.File;
import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The photo challenge of trek 1: the camera, then ChallengePhoto's send, comment and cancel. */
@RunWith(RobolectricTestRunner.class)
public class ChallengePhotoTest {

	/** Takes the photo through the type button, acting as the camera, and returns the ChallengePhoto screen it opens. */
	private static Intent takePhoto() throws Exception {
		Intent intent = ChallengeTypeTest.challenge(TestSupport.startTrek(1), 3);
		// The position is placed before the screen opens, as the last known GPS location.
		ChallengeTypeTest.placePlayer(ChallengeTypeTest.at(48.8575, 2.3413)); // on the bridge
		Activity screen = Robolectric.buildActivity(ChallengeType.class, intent).setup().get();
		screen.findViewById(R.id.challenge_type).performClick();
		Intent camera = shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera is asked to write into MyFileContentProvider's uri, so the test writes its
		// picture there.
		assertEquals(MyFileContentProvider.CONTENT_URI, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		Bitmap shot = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.BLUE);
		OutputStream out = screen.getContentResolver().openOutputStream(MyFileContentProvider.CONTENT_URI);
		// compress returns false on failure; the stream is flushed and closed before the result is
		// delivered, so the whole file is written when the screen reacts.
		assertTrue(shot.compress(Bitmap.CompressFormat.JPEG, 90, out));
		out.flush();
		out.close();
		// RESULT_OK with no data intent is what makes the screen move on; the picture reaches it
		// through the file.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);

		Intent photo = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChallengePhoto.class.getName(), photo.getComponent().getClassName());
		// The photo extra names newImage.jpg in the app's files directory rather than the content
		// uri.
		assertEquals(new File(screen.getFilesDir(), "newImage.jpg").getAbsolutePath(), photo.getStringExtra("photo"));
		assertTrue(screen.isFinishing());
		return photo;
	}

	private static Intent validated(Activity screen) {
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChallengeAnswer.class.getName(), next.getComponent().getClassName());
		assertEquals("validate", next.getStringExtra("answer"));
		return next;
	}

	/** The one queued upload, split into its fields. */
	private static String[] upload() {
		List<Http> rows = TestSupport.queued(null);
		assertEquals(1, rows.size());
		assertNotNull(rows.get(0).getPicture());
		// A limit of -1 keeps trailing empty fields, so an upload with empty longitude and
		// latitude still counts 7 fields.
		String[] fields = rows.get(0).getInfo().split("~", -1);
		assertEquals(7, fields.length);
		return fields;
	}

	@Test
	public void cameraPhotoIsSentAndValidates() throws Exception {
		ActivityController<ChallengePhoto> controller = Robolectric.buildActivity(ChallengePhoto.class, takePhoto()).setup();
		Activity screen = controller.get();
		screen.findViewById(R.id.send).performClick();
		// With no comment added, the answer screen gets no response extra.
		assertNull(validated(screen).getStringExtra("response"));
		String[] fields = upload();
		// Field 0, the token, is cut off before comparing; the rest reads player 0, trek 1,
		// challenge 3, an empty comment, then the bridge's longitude and latitude.
		assertEquals("0~1~3~~2.3413~48.8575", String.join("~", fields).substring(fields[0].length() + 1));
		// The screen listens for positions while it is open and must be removed from the listeners
		// once destroyed.
		assertTrue(ChallengeTypeTest.locationListeners().contains(screen));
		controller.pause().stop().destroy();
		assertFalse(ChallengeTypeTest.locationListeners().contains(screen));
	}

	@Test
	public void commentIsPassedOnAndCancelGoesBack() throws Exception {
		Intent photo = takePhoto();
		Activity screen = Robolectric.buildActivity(ChallengePhoto.class, photo).setup().get();
		screen.findViewById(R.id.add_comment).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.comment)).setText("Under the arches");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the button left queued before the started activity
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Under the arches", validated(screen).getStringExtra("response"));
		// Field 4 of the upload is the comment.
		assertEquals("Under the arches", upload()[4]);

		// A second screen on the same photo intent is used for cancel.
		screen = Robolectric.buildActivity(ChallengePhoto.class, photo).setup().get();
		screen.findViewById(R.id.cancel).performClick();
		Intent back = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChallengeType.class.getName(), back.getComponent().getClassName());
		assertEquals(3, ((Challenge) back.getParcelableExtra("challenge")).getChallengeNbInTrek());
		// Still one row, so cancel adds no upload of its own.
		assertEquals(1, TestSupport.queued(null).size());
	}

	@Test
	public void aPhotoSentWithoutPositionCarriesNoEarlierPosition() throws Exception {
		Intent photo = takePhoto();
		Robolectric.buildActivity(ChallengePhoto.class, photo).setup(); // reads the bridge's position
		// The known position is cleared, so the next screen has none of its own to read.
		ChallengeTypeTest.placePlayer(null);
		Activity screen = Robolectric.buildActivity(ChallengePhoto.class, photo).setup().get();
		screen.findViewById(R.id.send).performClick();
		String[] fields = upload();
		// Both position fields are empty rather than the bridge's, so a position read by an
		// earlier screen does not carry over.
		assertEquals("", fields[5]);
		assertEquals("", fields[6]);
	}
}
