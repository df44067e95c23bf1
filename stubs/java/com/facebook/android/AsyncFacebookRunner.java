// Stands in for the Facebook Android SDK, which can't be had here: only the members the app calls.
package com.facebook.android;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Only holds the request listener interface that BaseRequestListener implements.
 */
public class AsyncFacebookRunner {

	/**
	 * Told how a request ended.
	 */
	public static interface RequestListener {

		public void onComplete(String response, Object state);

		public void onIOException(IOException e, Object state);

		public void onFileNotFoundException(FileNotFoundException e, Object state);

		public void onMalformedURLException(MalformedURLException e, Object state);

		public void onFacebookError(FacebookError e, Object state);
	}
}
