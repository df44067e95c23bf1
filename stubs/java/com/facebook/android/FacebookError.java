// Stands in for the Facebook Android SDK, which can't be had here: only the members the app calls.
package com.facebook.android;

/**
 * An error reported by Facebook.
 */
public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
