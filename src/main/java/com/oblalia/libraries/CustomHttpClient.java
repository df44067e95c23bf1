package com.oblalia.libraries;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests to the trek server: statistics URLs, plain GETs and the multipart photo upload.
 * Every call throws when the server does not answer 200.
 */
public class CustomHttpClient {
	/** Trek server **/
	public static final String SERVER = "http://m.trekhost.example";
	/** Connect and read timeout in ms **/
	private static final int TIMEOUT = 30000;

	/**
	 * Builds the statistics URL. The values go in as given, without any encoding.
	 */
	public static String getUrlStatistics(String playerId, String trekId, String challengeNb, String state, String score, String bonus, String answerType, String answer) {
		return SERVER + "/api/statistics?player_id=" + playerId + "&trek_id=" + trekId + "&challenge=" + challengeNb
				+ "&state=" + state + "&score=" + score + "&bonus=" + bonus + "&answer_type=" + answerType + "&answer=" + answer;
	}

	/**
	 * GETs the url and returns the body read as UTF-8.
	 */
	public static String executeHttpGet(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			return readBody(connection);
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * POSTs the photo of a challenge as multipart/form-data: the text fields, then the picture
	 * as a JPEG file part, and returns the body read as UTF-8.
	 */
	public static String executeHttpMultipartPost(String token, String playerId, String trekId, Bitmap picture, String challengeNb, String comment, String longitude, String latitude) throws Exception {
		String boundary = "----OblaLia" + System.currentTimeMillis();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		writeField(body, boundary, "token", token);
		writeField(body, boundary, "player_id", playerId);
		writeField(body, boundary, "trek_id", trekId);
		writeField(body, boundary, "challenge", challengeNb);
		writeField(body, boundary, "comment", comment);
		writeField(body, boundary, "longitude", longitude);
		writeField(body, boundary, "latitude", latitude);
		body.write(("--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"picture\"; filename=\"picture.jpg\"\r\n"
				+ "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
		picture.compress(Bitmap.CompressFormat.JPEG, 90, body);
		body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));

		HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + "/api/photos").openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			connection.setFixedLengthStreamingMode(body.size());
			OutputStream out = connection.getOutputStream();
			body.writeTo(out);
			out.close();
			return readBody(connection);
		} finally {
			connection.disconnect();
		}
	}

	// One text part; a null value is sent empty
	private static void writeField(ByteArrayOutputStream body, String boundary, String name, String value) throws IOException {
		body.write(("--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
				+ (value == null ? "" : value) + "\r\n").getBytes("UTF-8"));
	}

	// Body of a 200 answer as UTF-8; any other code throws
	private static String readBody(HttpURLConnection connection) throws IOException {
		int code = connection.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + code + " for " + connection.getURL());
		}
		InputStream in = connection.getInputStream();
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
