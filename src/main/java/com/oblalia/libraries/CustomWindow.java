/*
 * An Activity base that shows the main layout under a custom title bar taken from window_title,
 * and exposes its map button to subclasses.
 */
package com.oblalia.libraries;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

import com.oblalia.R;

public class CustomWindow extends Activity{
	
	protected Button map;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// The custom title feature must be requested before setContentView, and setFeatureInt
		// called after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.main);
	        
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
		
		map = (Button)findViewById(R.id.map);
	}

}
