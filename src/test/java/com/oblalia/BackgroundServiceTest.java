/*
 * Queues three rows in the OblaliaInterface database: a statistics url, a tilde-separated upload
 * with a blue 40x30 bitmap, and a url for a page the server lacks. It then starts
 * BackgroundService and waits until only the failing row is left. Finally it checks what arrived:
 * the statistics query as one recorded line, and an upload whose text fields match and whose image
 * file begins with the JPEG start marker.
 */
package com.oblalia;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.oblalia.datastorage.Http;
import com.oblalia.datastorage.OblaliaInterface;
import com.oblalia.libraries.CustomHttpClient;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

	/**
	 * Opens the database only around the read and closes it in finally, so each poll pairs open
	 * with close even when the read throws.
	 */
	private static ArrayList<Http> queued(OblaliaInterface base) {
		base.open();
		try {
			return base.getAllHttps();
		} finally {
			base.close();
		}
	}

	@Test
	public void sendsTheQueuedRowsAndKeepsAFailedOne() throws Exception {
		TestSupport.startServer();
		String statistic = CustomHttpClient.getUrlStatistics("0", "1", "2", "good", "20", "0", "check_in", "NULL");
		String missing = CustomHttpClient.SERVER + "/api/no-such-page";
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);

		final OblaliaInterface base = new OblaliaInterface(RuntimeEnvironment.getApplication());
		base.open();
		base.insertHttp(statistic, null);
		base.insertHttp("YOUR_API_TOKEN~0~1~3~The bridge~2.3413~48.8575", photo);
		base.insertHttp(missing, null);
		base.close();

		// startCommand(0, 1) passes flags 0 and start id 1; the service is destroyed in finally,
		// so it is torn down even when the wait fails.
		ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1);
		try {
			// Sent rows must leave the queue and a failed one must stay: the single row left must
			// be the missing-page url.
			TestSupport.waitFor(() -> queued(base).size() == 1);
			assertEquals(missing, queued(base).get(0).getInfo());
		} finally {
			service.destroy();
		}

		// Only the query part after '?' is compared, followed by a newline, so it must appear as a
		// whole recorded line.
		assertTrue(TestSupport.statistics().contains(statistic.substring(statistic.indexOf('?') + 1) + "\n"));
		String fields = "token=YOUR_API_TOKEN\nplayer_id=0\ntrek_id=1\nchallenge=3\ncomment=The bridge\nlongitude=2.3413\nlatitude=48.8575\n";
		File upload = null;
		// The upload is found by the fields in an upload-*.txt file; the .jpg of the same name is
		// taken as its picture.
		for (File txt : TestSupport.records.listFiles((d, n) -> n.startsWith("upload-") && n.endsWith(".txt"))) {
			if (new String(Files.readAllBytes(txt.toPath()), "UTF-8").equals(fields)) upload = new File(txt.getPath().replace(".txt", ".jpg"));
		}
		assertNotNull("no upload with the photo's fields", upload);
		byte[] jpeg = Files.readAllBytes(upload.toPath());
		// Every JPEG starts with 0xff 0xd8, so the bitmap was sent compressed as JPEG.
		assertEquals((byte) 0xff, jpeg[0]);
		assertEquals((byte) 0xd8, jpeg[1]);
	}
}
