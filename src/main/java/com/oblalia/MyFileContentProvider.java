/*
 * Serves one file to other apps. Whatever URI is asked, openFile opens newImage.jpg in the app's
 * files folder for reading and writing, creating it if absent and emptying it on each open. Query,
 * insert, delete and update do nothing, and getType always answers JPEG.
 */
package com.oblalia;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Gives the camera the file newImage.jpg of the app's files folder to write the photo into.
 */
public class MyFileContentProvider extends ContentProvider {

	public static final Uri CONTENT_URI = Uri.parse("content://com.oblalia.MyFileContentProvider/newImage.jpg");

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The path is fixed whatever the uri, so every caller of this provider shares this single
		// file.
		File file = new File(getContext().getFilesDir(), "newImage.jpg");
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
