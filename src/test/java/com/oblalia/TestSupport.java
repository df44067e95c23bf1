package com.oblalia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.oblalia.datastorage.Http;
import com.oblalia.datastorage.OblaliaInterface;
import com.oblalia.datastorage.Trek;
import com.oblalia.libraries.CustomHttpClient;
import com.oblalia.libraries.SimpleXmlPullApp;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import trekserver.TrekServer;

/**
 * Shared by the tests: the stand-in trek server behind the JVM's proxy, and waits for the app's
 * background threads.
 */
public class TestSupport {

	public static HttpServer server;
	public static File records;

	/** Starts the stand-in trek server once and points the JVM's proxy at it. */
	public static synchronized void startServer() throws Exception {
		if (server == null) {
			records = Files.createTempDirectory("records").toFile();
			server = TrekServer.start(0, new File("stubs/data"), records);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		}
	}

	/** The statistics requests the server recorded, one query a line. */
	public static String statistics() throws Exception {
		File log = new File(records, "statistics.log");
		return log.exists() ? new String(Files.readAllBytes(log.toPath()), "UTF-8") : "";
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	/** The server's trek with this id, as the start screen parses it. */
	public static Trek serverTrek(int trekId) throws Exception {
		startServer();
		Context context = RuntimeEnvironment.getApplication();
		String page = CustomHttpClient.executeHttpGet(CustomHttpClient.SERVER + "/api/treks.xml?page=1&latitude=48.85&longitude=2.35");
		for (Trek trek : SimpleXmlPullApp.getTreksListFromXML(page, context)) {
			if (trek.getId() == trekId) return trek;
		}
		throw new AssertionError("no trek " + trekId);
	}

	/** Starts the trek through TrekLoading, as TrekDescription's Start does, and returns the screen it opens. */
	public static Intent startTrek(int trekId) throws Exception {
		Intent intent = new Intent().putExtra("trek", serverTrek(trekId));
		final ShadowActivity loading = shadowOf(Robolectric.buildActivity(TrekLoading.class, intent).setup().get());
		waitFor(() -> loading.peekNextStartedActivity() != null);
		return loading.getNextStartedActivity();
	}

	/** The queued https rows whose info holds state=..., or all of them for null. */
	public static List<Http> queued(String state) {
		OblaliaInterface base = new OblaliaInterface(RuntimeEnvironment.getApplication());
		base.open();
		List<Http> rows = base.getAllHttps();
		base.close();
		List<Http> found = new ArrayList<>();
		if (rows != null) for (Http row : rows) if (state == null || row.getInfo().contains("state=" + state + "&")) found.add(row);
		return found;
	}
}
