package com.oblalia.facebook;

import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/**
 * Base class for Facebook dialog listeners: errors and cancellation are logged. Subclasses give
 * onComplete.
 */
public abstract class BaseDialogListener implements Facebook.DialogListener {

	public void onFacebookError(FacebookError e) {
		Log.e("Facebook", "onFacebookError", e);
	}

	public void onError(DialogError e) {
		Log.e("Facebook", "onError", e);
	}

	public void onCancel() {
		Log.i("Facebook", "onCancel");
	}
}
