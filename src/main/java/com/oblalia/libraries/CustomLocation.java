/*
 * Keeps the last chosen location, the last position string and the last distance in static fields
 * shared by every caller. getBestLocation picks the newer of the GPS and network last-known fixes.
 * getMyPosition and getDistance recompute their stored value only when given a non-null Location.
 * Otherwise they return whatever an earlier call stored.
 */
package com.oblalia.libraries;

import android.location.Location;
import android.location.LocationManager;

public class CustomLocation {
	/**
	 * Result of the latest getBestLocation call, overwritten on each call.
	 */
	private static Location myLocation;
	/**
	 * Starts empty, so getMyPosition returns "" until a non-null location arrives with a
	 * recognised output.
	 */
	private static String positions = "";
		
	// -----------------Get the best location------------------------------------------
	public static Location getBestLocation(LocationManager locationManager) {
		// Read the last known locations of both providers
		Location gpslocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);			
		Location networkLocation = locationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		// if there are both values use the latest one
		if (gpslocation != null && networkLocation != null) {
			// Fix times are compared in milliseconds; on a tie the network fix wins.
			if (gpslocation.getTime() > networkLocation.getTime()) {
				myLocation = gpslocation;
			} else {
				myLocation = networkLocation;
			}
		} else {
			// When both fixes are null, both checks run and myLocation ends up null.
			if (gpslocation == null) {
				myLocation = networkLocation;
			}
		    
			if (networkLocation == null) {
				myLocation = gpslocation;
			}
		}
		
		return myLocation;
	}

	public static String getMyPosition (Location location, String output) {
		if(location != null) {
			updateWithNewLocation(location, output);
		}
		return positions;
	}  
	
	// -------- Store the position of the given location in the requested format ---------
	private static void updateWithNewLocation( Location location, String output) {
		if (location != null) {			
			// "both" gives a query fragment such as "&latitude=48.85&longitude=2.35"; an
			// unrecognised output leaves the previous string unchanged.
			if(output.equals("both")) {
				positions = "&latitude=" + String.valueOf(location.getLatitude()) + "&longitude=" + String.valueOf(location.getLongitude());
			} else if(output.equals("latitude")) { 
				positions = String.valueOf(location.getLatitude());
			} else if(output.equals("longitude")) { 
				positions = String.valueOf(location.getLongitude());
			}
		}
	}
	
	/**
	 * Last computed distance in meters; it stays 0 until a non-null location is given.
	 */
	private static float distance = 0;
	
	public static float getDistance(Location location, double latitude, double longitude) {
		
		if(location != null) {
			updateWithNewDistance(location, latitude, longitude);
		}
		return distance;
	}
	
	private static void updateWithNewDistance(Location location, double latitude, double longitude) {
			
		if (location != null) {			
		    Location myDistanceLocation = new Location("distanceLocation");
		    myDistanceLocation.setLatitude(latitude);
		    myDistanceLocation.setLongitude(longitude);
		    // distanceTo gives the distance in meters between the two points.
		    distance = location.distanceTo(myDistanceLocation);
		}
	}
}
