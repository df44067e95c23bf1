// Stands in for the Facebook Android SDK, which can't be had here: only the members the app calls.
package com.facebook.android;

/**
 * An error in showing a Facebook dialog.
 */
public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
