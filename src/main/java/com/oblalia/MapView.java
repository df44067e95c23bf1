package com.oblalia;

import android.os.Bundle;

/**
 * A plain stand-in for the trek map: no map renderer can be had here, so it lists the trek's
 * challenges with their distance from the player's position, as {@link TrekInterest} does, without
 * playing them.
 */
public class MapView extends TrekInterest {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		challengesList.setOnItemClickListener(null);
	}
}
