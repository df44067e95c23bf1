/*
 * Checks how SimpleXmlPullApp turns the server's trek list and challenges pages into Trek and
 * Challenge objects, and how a Trek comes back from its JSON form. The challenges helper and
 * TestSupport.serverTrek both start the local server, fetch a page through CustomHttpClient and
 * parse it with the application context. Besides the lists, the parser stores values it reads
 * outside them, such as the page count and the trek type, in the "trek" shared preferences, and
 * some assertions read them back from there.
 */
package com.oblalia;

import static org.junit.Assert.*;

import android.content.Context;

import com.oblalia.datastorage.Challenge;
import com.oblalia.datastorage.Trek;
import com.oblalia.libraries.CustomHttpClient;
import com.oblalia.libraries.SimpleXmlPullApp;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: the server's pages as the parser reads them, and infos.json. */
@RunWith(RobolectricTestRunner.class)
public class ServerDataRulesTest {

	/**
	 * Robolectric's application, passed to the parser so that it can write the values it reads
	 * outside the lists to shared preferences.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Fetches the challenges page for one trek as player 0 and parses it; startServer comes first
	 * so that the proxy points at the local server before the request goes out.
	 */
	private ArrayList<Challenge> challenges(int trekId) throws Exception {
		TestSupport.startServer();
		String page = CustomHttpClient.executeHttpGet(CustomHttpClient.SERVER + "/api/challenges.xml?trek_id=" + trekId + "&player_id=0");
		return SimpleXmlPullApp.getChallengesListFromXML(page, context, trekId);
	}

	/**
	 * Trek 2's page has a blank picture, so both picture sizes fall back to the default image and
	 * the file name is that default URL's last segment; trek 1's description keeps its line break.
	 */
	@Test
	public void theTrekListKeepsBlankValuesBlankAndSavesThePageCount() throws Exception {
		Trek withPicture = TestSupport.serverTrek(1);
		Trek blankPicture = TestSupport.serverTrek(2);
		// serverTrek parsed page 1 of the trek list, and the parser saved the page count it read
		// there, 1, under nb_pages.
		assertEquals(1, context.getSharedPreferences("trek", Context.MODE_PRIVATE).getInt("nb_pages", 0));
		assertEquals("http://m.trekhost.example/assets/products/treks/pictures/11/ismall/ile-de-la-cite.jpg", withPicture.getPictureSmallUrl());
		assertEquals("http://www.trekhost.example/images/content/trek_default_picture_ismall.png", blankPicture.getPictureSmallUrl());
		assertEquals("http://www.trekhost.example/images/content/trek_default_picture_ibig.png", blankPicture.getPictureBigUrl());
		assertEquals("trek_default_picture_ismall.png", blankPicture.getPictureFileName());
		assertEquals("A short walk around the island where Paris began.\nFour challenges: a question, a check-in, a photo and an augmented-reality find.",
				withPicture.getDescription());
	}

	/**
	 * The second of the four challenges, the check-in, reads back as empty strings and a zero
	 * distance, so a blank element does not carry over the value from the challenge parsed before
	 * it.
	 */
	@Test
	public void aBlankChallengeValueDoesNotTakeThePreviousOne() throws Exception {
		ArrayList<Challenge> list = challenges(1);
		assertEquals(4, list.size());
		Challenge checkIn = list.get(1);
		assertEquals("check_in", checkIn.getType());
		assertEquals("", checkIn.getResponses());
		assertEquals("", checkIn.getHint());
		assertEquals("", checkIn.getMultimediaId());
		// A delta of 0 means the distance must be exactly 0, while the fourth challenge's distance
		// is 200.
		assertEquals(0, checkIn.getMaxDistance(), 0);
		assertEquals(200, list.get(3).getMaxDistance(), 0);
		// The watch-picture flag is also read per challenge: it is true for the third and false
		// for the fourth.
		assertTrue(list.get(2).getWatchPicture());
		assertFalse(list.get(3).getWatchPicture());
	}

	/**
	 * Hand-written pages with empty arrays give empty lists, yet the values after each array,
	 * nb_pages 3 and trek_type interest, are still stored.
	 */
	@Test
	public void pagesWithoutTreksOrChallengesGiveEmptyLists() throws Exception {
		assertTrue(SimpleXmlPullApp.getTreksListFromXML("<plist><dict><key>treks</key><array></array><key>nb_pages</key><integer>3</integer></dict></plist>", context).isEmpty());
		assertEquals(3, context.getSharedPreferences("trek", Context.MODE_PRIVATE).getInt("nb_pages", 0));
		assertTrue(SimpleXmlPullApp.getChallengesListFromXML("<plist><dict><key>challenges</key><array></array><key>trek_type</key><string>interest</string></dict></plist>", context, 5).isEmpty());
		assertEquals("interest", context.getSharedPreferences("trek", Context.MODE_PRIVATE).getString("trek_type", null));
	}

	/**
	 * Round trip through convertTrekToJsonObject and convertJsonObjectToTrek, the form written as
	 * infos.json; comparing both challenge lists as JSON text checks every challenge field at
	 * once.
	 */
	@Test
	public void infosJsonGivesTheTrekAndItsChallengesBack() throws Exception {
		Trek trek = TestSupport.serverTrek(1);
		trek.setChallengesList(challenges(1));
		trek.setType("standard");
		// The null AR media id must come back as null and not as a string.
		trek.getChallengesList().get(0).setMultimediaArId(null); // as when the server sends no AR media

		Trek restored = new Trek().convertJsonObjectToTrek(trek.convertTrekToJsonObject());
		assertEquals(1, restored.getId());
		assertEquals("active", restored.getState());
		assertEquals(4, restored.getNbChallenges());
		assertNull(restored.getChallengesList().get(0).getMultimediaArId());
		assertEquals(trek.getName(), restored.getName());
		assertEquals(trek.getType(), restored.getType());
		assertEquals(trek.getPictureSmallUrl(), restored.getPictureSmallUrl());
		// A delta of 0 means the latitude must survive the JSON form exactly.
		assertEquals(trek.getLatitude(), restored.getLatitude(), 0);
		assertEquals(Challenge.convertChallengesListToJsonArray(trek.getChallengesList()).toString(),
				Challenge.convertChallengesListToJsonArray(restored.getChallengesList()).toString());
	}
}
