/*
 * Callback given the touched Poi; DradaTraActivity keeps one through its setter.
 */
package com.dradatra.engine;

public interface OnPoiTouchListener {
	void onTouch(Poi poi);
}
