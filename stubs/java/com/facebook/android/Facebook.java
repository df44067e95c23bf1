// Stands in for the Facebook Android SDK, which can't be had here: only the members the app calls.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in Facebook session. Login completes at once; the post dialog writes its action and
 * parameters to the log under the tag "Facebook".
 */
public class Facebook {

	private String appId;
	private String accessToken;
	private long accessExpires;

	public Facebook(String appId) {
		this.appId = appId;
	}

	/**
	 * True when there is a token that has not expired; an expiry of 0 never expires.
	 */
	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/**
	 * Sets a stand-in session valid for one hour and completes the login at once.
	 */
	public void authorize(Activity activity, DialogListener listener) {
		accessToken = "stand-in-" + appId;
		accessExpires = System.currentTimeMillis() + 60 * 60 * 1000;
		listener.onComplete(new Bundle());
	}

	/**
	 * Does nothing: authorize has already completed.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Logs the action and each parameter, then completes without a post_id.
	 */
	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		Log.i("Facebook", "dialog " + action);
		for (String key : parameters.keySet()) {
			Log.i("Facebook", key + "=" + parameters.get(key));
		}
		listener.onComplete(new Bundle());
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	/**
	 * Told how a login or a dialog ended.
	 */
	public static interface DialogListener {

		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
