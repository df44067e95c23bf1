package com.oblalia.datastorage;

import android.graphics.Bitmap;

/**
 * One queued request of the https table: a statistics URL, or the "~" separated fields of an
 * upload with its picture.
 */
public class Http {
	private int id;
	private String info;
	private Bitmap picture;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	/**
	 * Null for a plain statistics request.
	 */
	public Bitmap getPicture() {
		return picture;
	}

	public void setPicture(Bitmap picture) {
		this.picture = picture;
	}
}
