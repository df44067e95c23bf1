/*
 * Runs the app's main path in Robolectric against the local trek server and prints each screen's
 * visible text instead of asserting anything. It starts the server, grants the permissions an
 * install gives and sets a last known GPS position, then opens TreksList and waits for its
 * adapter. It then clicks the first trek, builds TrekDescription from the intent that click
 * started and presses Start. Next it builds TrekLoading from that intent, waits until it starts
 * its own next screen and builds ChallengeType from that. Each screen is built from the intent the
 * one before it started, so the steps must run in this order.
 */
package com.oblalia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command, not a test: runs the app in Robolectric against the stand-in trek
 * server, as a user would, and prints what the screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.startServer();
		// The server was started on port 0, so the port it really got is read back from its
		// address.
		System.out.println("Stand-in trek server on 127.0.0.1:" + TestSupport.server.getAddress().getPort() + ", records in " + TestSupport.records);
		// As an install does, and the position a device would report.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(48.85);
		here.setLongitude(2.35);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		Activity start = Robolectric.buildActivity(TreksList.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		final ListView list = (ListView) start.findViewById(R.id.treks_list);
		// The list gets its adapter only after the trek page has loaded, so the main looper is run
		// until the adapter is there.
		TestSupport.waitFor(() -> list.getAdapter() != null);
		System.out.println("== " + start.getClass().getSimpleName());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row for each position, including
			// the section header at position 0.
			System.out.println(texts(list.getAdapter().getView(i, null, list)));
		}

		// Position and id 1 are the first trek, after the header at 0.
		list.performItemClick(null, 1, 1);
		Intent description = shadowOf(start).getNextStartedActivity();
		Activity trek = Robolectric.buildActivity(TrekDescription.class, description).setup().get();
		System.out.println("== " + trek.getClass().getSimpleName());
		System.out.println(texts(trek.findViewById(android.R.id.content)));

		trek.findViewById(R.id.start_trek).performClick();
		Activity loading = Robolectric.buildActivity(TrekLoading.class, shadowOf(trek).getNextStartedActivity()).setup().get();
		// TrekLoading writes the trek folder before starting its next screen, so once that start
		// is seen, the files under oblalia/0/1 can be listed.
		TestSupport.waitFor(() -> shadowOf(loading).peekNextStartedActivity() != null);
		System.out.println("== " + loading.getClass().getSimpleName() + " wrote " + String.join(", ", new File(loading.getFilesDir(), "oblalia/0/1").list()));
		Activity challenge = Robolectric.buildActivity(ChallengeType.class, shadowOf(loading).getNextStartedActivity()).setup().get();
		System.out.println("== " + challenge.getClass().getSimpleName());
		System.out.println(texts(challenge.findViewById(android.R.id.content)));
	}

	/** The visible texts of a view and its children, joined by " | ". */
	private static String texts(View view) {
		// Hidden views give nothing, a TextView gives its trimmed text and ends the descent, and a
		// group joins the non-empty texts of its children.
		if (view.getVisibility() != View.VISIBLE) return "";
		if (view instanceof TextView) return ((TextView) view).getText().toString().trim();
		StringBuilder out = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String text = texts(((ViewGroup) view).getChildAt(i));
				// The separator is added only after something has been written, so the texts "A",
				// "" and "B" give "A | B".
				if (!text.isEmpty()) out.append(out.length() > 0 ? " | " : "").append(text);
			}
		}
		return out.toString();
	}
}
