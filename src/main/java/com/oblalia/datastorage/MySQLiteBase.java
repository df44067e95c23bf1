/*
 * Defines the on-device SQLite schema of three tables, players, treks and https, and lets
 * Android's SQLiteOpenHelper create it on first open and partly rebuild it when the version passed
 * in changes. Column names are constants joined into the CREATE TABLE statements, so renaming a
 * constant changes the schema.
 */
package com.oblalia.datastorage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteBase extends SQLiteOpenHelper{
	//Variables pour la table des joueurs
	private static final String TABLE_PLAYERS = "players";
	private static final String COL_PLAYERS_ID = "id";
	private static final String COL_PLAYERS_EMAIL = "email";
	private static final String COL_PLAYERS_PASSWORD = "password";
	private static final String COL_PLAYERS_FIRST_NAME = "first_name";
	private static final String COL_PLAYERS_LAST_NAME = "last_name";
	private static final String COL_PLAYERS_POST_CODE = "post_code";
	
	//Variables pour la table des treks
	private static final String TABLE_TREKS = "treks";
	/**
	 * trek_id has no primary key or unique constraint, so the same trek_id can appear in several
	 * rows, for example once per player_id.
	 */
	private static final String COL_TREKS_ID = "trek_id";
	private static final String COL_TREKS_PLAYER_ID = "player_id";
	private static final String COL_TREKS_STATE = "state";
	private static final String COL_TREKS_CURRENT_SCORE = "current_score";
	private static final String COL_TREKS_CURRENT_CHALLENGE = "current_challenge";
	private static final String COL_TREKS_NB_CHALLENGES = "nb_challenges";
	private static final String COL_TREKS_LAST_UPDATE = "last_update";
	
	//Variables pour la table des Http
	private static final String TABLE_HTTPS = "https";
	/**
	 * AUTOINCREMENT makes SQLite assign this id and never reuse the id of a deleted row.
	 */
	private static final String COL_HTTPS_ID = "id";
	private static final String COL_HTTPS_INFO = "info";
	/**
	 * picture is the only column without NOT NULL, so an https row can be stored with no image.
	 */
	private static final String COL_HTTPS_PICTURE = "picture";
	
	//Requête SQL pour la création de la table PLAYERS
	private static final String CREATE_TABLE_PLAYERS = "CREATE TABLE " + TABLE_PLAYERS + " (" +
			COL_PLAYERS_ID + " INTEGER PRIMARY KEY NOT NULL, " + 
			COL_PLAYERS_EMAIL + " VARCHAR NOT NULL, " +
			COL_PLAYERS_PASSWORD + " VARCHAR NOT NULL, " +
			COL_PLAYERS_FIRST_NAME + " VARCHAR NOT NULL, " +
			COL_PLAYERS_LAST_NAME + " VARCHAR NOT NULL, " +
			COL_PLAYERS_POST_CODE + " VARCHAR NOT NULL);";
	
	
	//Requête SQL pour la création de la table TREKS
	private static final String CREATE_TABLE_TREKS = "CREATE TABLE " + TABLE_TREKS + " (" +
			COL_TREKS_ID + " INTEGER NOT NULL, " + 
			COL_TREKS_PLAYER_ID + " INTEGER NOT NULL, " +
			COL_TREKS_STATE + " VARCHAR NOT NULL, " +
			COL_TREKS_CURRENT_SCORE + " INTEGER NOT NULL, " +
			COL_TREKS_CURRENT_CHALLENGE + " INTEGER NOT NULL, " +
			COL_TREKS_NB_CHALLENGES + " INTEGER NOT NULL, " +
			COL_TREKS_LAST_UPDATE + " DATETIME NOT NULL);";
	
	//Requête SQL pour la création de la table HTTPS
	private static final String CREATE_TABLE_HTTPS = "CREATE TABLE " + TABLE_HTTPS + " (" +
			COL_HTTPS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + 
			COL_HTTPS_INFO + " VARCHAR NOT NULL, " +
			COL_HTTPS_PICTURE + " BLOB);";

	
	/**
	 * The database is not opened here but on the first getWritableDatabase or getReadableDatabase
	 * call, which then runs onCreate or onUpgrade.
	 */
	public MySQLiteBase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet.
		db.execSQL(CREATE_TABLE_PLAYERS);
		db.execSQL(CREATE_TABLE_TREKS);
		db.execSQL(CREATE_TABLE_HTTPS);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change rebuilds only https, losing its rows, while players and treks keep
		// their rows and schema; IF EXISTS keeps the drop from failing when the table is absent.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_HTTPS + ";");
		db.execSQL(CREATE_TABLE_HTTPS);
	}

}
