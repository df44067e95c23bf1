/*
 * Gives Facebook request listeners a default reaction to each failure callback: the exception is
 * logged under the "Facebook" tag and its stack trace printed, while the state object is ignored.
 * Because the class is abstract, subclasses supply the remaining listener methods and may override
 * these handlers.
 */
package com.oblalia.facebook;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/*
 * Skeleton base class for RequestListeners, providing default error handling.
 * Applications should handle these error conditions.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

    public void onFacebookError(FacebookError e, final Object state) {
        Log.e("Facebook", "onFacebookError", e);
		e.printStackTrace();
	}

    public void onFileNotFoundException(FileNotFoundException e,
                                        final Object state) {
    	Log.e("Facebook", "onFileNotFoundException", e);
		e.printStackTrace();
	}

    public void onIOException(IOException e, final Object state) {
    	Log.e("Facebook", "onIOException", e);
		e.printStackTrace();
	}

    public void onMalformedURLException(MalformedURLException e,
                                        final Object state) {
        // Unlike the other three handlers, this one logs only the exception message, without
        // passing the exception itself to Log.e.
        Log.e("Facebook", e.getMessage());
        e.printStackTrace();
    }
}
