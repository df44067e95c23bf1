/*
 * Loads bitmaps from an HTTP URL or from a local file, and scales a bitmap to fit within a
 * bounding box. LoadImage opens a GET request through OpenHttpConnection and decodes the stream.
 * Network failures yield a null bitmap rather than an exception, so callers must check for null.
 */
package com.oblalia.libraries;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class CustomMultimedia {
	static public Bitmap LoadImage(String url)
	{       
		Bitmap bitmap = null;
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		// A sample size of 1 decodes the image at full resolution.
		bmOptions.inSampleSize = 1; 
	    InputStream in = null;       
	    try {
	        in = OpenHttpConnection(url);
	        bitmap = BitmapFactory.decodeStream(in, null, bmOptions);
	        if (in != null) {
	            in.close();
	        }
	    } catch (IOException e1) {
	    }             
	    // Null when the connection, the response or the decoding fails.
	    return bitmap;               
	}
		
	static public InputStream OpenHttpConnection(String strURL) throws IOException{
	    InputStream inputStream = null;
	    // A malformed URL throws here, outside the try, as an IOException; LoadImage catches it
	    // and returns null.
	    URL url = new URL(strURL);
	    URLConnection conn = url.openConnection();
	    	
	    try{
	        // A URL that does not open an HTTP connection fails this cast; the catch below
	        // swallows it and null is returned.
	        HttpURLConnection httpConn = (HttpURLConnection)conn;
	        httpConn.setRequestMethod("GET");
	        httpConn.connect();
	           	
	        // Only a 200 response gives a stream; any other status returns null.
	        if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
	        	inputStream = httpConn.getInputStream();
            }
	        
	    }
	    catch (Exception ex){}     
	    
	    return inputStream;
	}
	
	static public Bitmap getPicture(File multimediaFile) throws IOException{
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inSampleSize = 1; 
		
		InputStream bs = new FileInputStream(multimediaFile);
		Bitmap bitmap = BitmapFactory.decodeStream(bs, null, bmOptions);
		
		bs.close();
		return bitmap;
	}
	
	static public Bitmap resizePhoto(Bitmap bm, int maxHeight,int maxWidth) {
	    int resizeHeight = bm.getHeight();
	    int resizeWidth = bm.getWidth();
	    Float ratio = (float)maxHeight/maxWidth; 
	    
	    // Comparing aspect ratios picks the limiting side. For example, a bitmap 2000 high and
	    // 1000 wide in an 800 by 600 box has ratio 2.0 > 1.33, so the width becomes 1000 * 800 /
	    // 2000 = 400 and the height becomes 800.
	    if((float)bm.getHeight()/bm.getWidth()  > ratio) {
	    	if (bm.getHeight() > maxHeight) {
		        resizeWidth = (int) (bm.getWidth() * ((float) maxHeight / bm.getHeight()));
		        resizeHeight = maxHeight;
		    }
	    }else {
	    	if( bm.getWidth() > maxWidth) {
	    		resizeHeight = (int) (bm.getHeight() * ((float) maxWidth / bm.getWidth()));
		        resizeWidth = maxWidth;
	    	}
	    }

	    // Filtering is enabled for smoother scaling.
	    return Bitmap.createScaledBitmap(bm, resizeWidth, resizeHeight, true);
	}
}
