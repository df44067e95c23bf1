package com.oblalia.datastorage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OblaliaInterface{

	private static final int VERSION_BDD = 3;
	private static final String NAME_BDD = "oblalia.db";

	private static final String TABLE_PLAYERS = "players";
	private static final String COL_PLAYERS_ID = "id";
	private static final int NUM_COL_PLAYERS_ID = 0;
	private static final String COL_PLAYERS_EMAIL = "email";
	private static final int NUM_COL_PLAYERS_EMAIL = 1;
	private static final String COL_PLAYERS_PASSWORD = "password";
	private static final int NUM_COL_PLAYERS_PASSWORD = 2;
	private static final String COL_PLAYERS_FIRST_NAME = "first_name";
	private static final int NUM_COL_PLAYERS_FIRST_NAME = 3;
	private static final String COL_PLAYERS_LAST_NAME = "last_name";
	private static final int NUM_COL_PLAYERS_LAST_NAME = 4;
	private static final String COL_PLAYERS_POST_CODE = "post_code";
	private static final int NUM_COL_PLAYERS_POST_CODE = 5;
	
	private static final String TABLE_TREKS = "treks";
	private static final String COL_TREKS_ID = "trek_id";
	private static final int NUM_COL_TREKS_ID = 0;
	private static final String COL_TREKS_PLAYER_ID = "player_id";
	private static final int NUM_COL_TREKS_PLAYER_ID = 1;
	private static final String COL_TREKS_STATE = "state";
	private static final int NUM_COL_TREKS_STATE = 2;
	private static final String COL_TREKS_CURRENT_SCORE = "current_score";
	private static final int NUM_COL_TREKS_CURRENT_SCORE = 3;
	private static final String COL_TREKS_CURRENT_CHALLENGE = "current_challenge";
	private static final int NUM_COL_TREKS_CURRENT_CHALLENGE = 4;
	private static final String COL_TREKS_NB_CHALLENGES = "nb_challenges";
	private static final int NUM_COL_TREKS_NB_CHALLENGES = 5;
	private static final String COL_TREKS_LAST_UPDATE = "last_update";
	
	private static final String TABLE_HTTPS = "https";
	private static final String COL_HTTPS_ID = "id";
	private static final int NUM_COL_HTTPS_ID = 0;
	private static final String COL_HTTPS_INFO = "info";
	private static final int NUM_COL_HTTPS_INFO = 1;
	private static final String COL_HTTPS_PICTURE = "picture";
	private static final int NUM_COL_HTTPS_PICTURE = 2;
	
	private SQLiteDatabase bdd;
	private MySQLiteBase mySQLiteBase;
	
	public OblaliaInterface(Context context){
		//On crée la BDD et ses tables
		mySQLiteBase = new MySQLiteBase(context, NAME_BDD, null, VERSION_BDD);
	}

	public void open(){
		//on ouvre la BDD en écriture
		bdd = mySQLiteBase.getWritableDatabase();
	}

	public void close(){
		//on ferme l'accès à la BDD
		bdd.close();
	}

	public SQLiteDatabase getBDD(){
		return bdd;
	}
	
	public int hasPlayer()
	{
		return -1;
	}
	
	// INSERTION
	// ---------------

	public long insertPlayer(Player player){
		//Création d'un ContentValues (fonctionne comme une HashMap)
		ContentValues values = new ContentValues();
		//on lui ajoute une valeur associée à une clé (qui est le nom de la colonne dans laquelle on veut mettre la valeur)
		values.put(COL_PLAYERS_ID, player.getId());
		values.put(COL_PLAYERS_EMAIL, player.getEmail());
		values.put(COL_PLAYERS_PASSWORD, player.getPassword());
		values.put(COL_PLAYERS_FIRST_NAME, player.getFirstName());
		values.put(COL_PLAYERS_LAST_NAME, player.getLastName());
		values.put(COL_PLAYERS_POST_CODE, player.getPostCode());
		//on insère l'objet dans la BDD via le ContentValues
		return bdd.insert(TABLE_PLAYERS, null, values);
	}

	public int updatePlayer(int id, Player player){
		//la mise à jour d'un player dans la BDD fonctionne plus ou moins comme une insertion
		//il faut simplement préciser quel player on doit mettre à jour grâce à l'ID
		ContentValues values = new ContentValues();
		values.put(COL_PLAYERS_ID, player.getId());
		values.put(COL_PLAYERS_EMAIL, player.getEmail());
		values.put(COL_PLAYERS_PASSWORD, player.getPassword());
		values.put(COL_PLAYERS_FIRST_NAME, player.getFirstName());
		values.put(COL_PLAYERS_LAST_NAME, player.getLastName());
		values.put(COL_PLAYERS_POST_CODE, player.getPostCode());
		return bdd.update(TABLE_PLAYERS, values, COL_PLAYERS_ID + " = " +id, null);
	}

	public int removePlayerWithId(int id){
		//Suppression d'un player de la BDD grâce à l'ID
		return bdd.delete(TABLE_PLAYERS, COL_PLAYERS_ID + " = " +id, null);
	}


	//QUERY AND CURSOR
	// ----------------------
	
	public Player getPlayerById(int id){
		//Récupération dans un Cursor
	    Cursor c = bdd.query(TABLE_PLAYERS, new String[] {COL_PLAYERS_ID, COL_PLAYERS_EMAIL, COL_PLAYERS_PASSWORD, COL_PLAYERS_FIRST_NAME, COL_PLAYERS_LAST_NAME, COL_PLAYERS_POST_CODE}, COL_PLAYERS_ID + " = \"" + id+"\"", null, null, null, null);
		return cursorToPlayer(c);
	}
	
	public Player getPlayerByEmail(String email){
		//Récupération dans un Cursor
	    Cursor c = bdd.query(TABLE_PLAYERS, new String[] {COL_PLAYERS_ID, COL_PLAYERS_EMAIL, COL_PLAYERS_PASSWORD, COL_PLAYERS_FIRST_NAME, COL_PLAYERS_LAST_NAME, COL_PLAYERS_POST_CODE}, COL_PLAYERS_EMAIL + " = ?", new String[] {String.valueOf(email)}, null, null, null);
		return cursorToPlayer(c);
	}
	
	public int updatePostCodeById(int id, String postCode)
	{
		ContentValues values = new ContentValues();
		values.put(COL_PLAYERS_POST_CODE, postCode);
		return bdd.update(TABLE_PLAYERS, values, COL_PLAYERS_ID + " = " +id, null);
	}
	
	public int updatePasswordById(int id, String password)
	{
		ContentValues values = new ContentValues();
		values.put(COL_PLAYERS_PASSWORD, password);
		return bdd.update(TABLE_PLAYERS, values, COL_PLAYERS_ID + " = " +id, null);
	}
	
	//Cette méthode permet de convertir un cursor en un player
	private Player cursorToPlayer(Cursor c){
		//si aucun élément ne correspond à la requête dans la BDD,
		// on renvoie null
		if (c.getCount() == 0) {
			c.close();
			return null;
		}

		//Si on a des réponses,
		// on vient se placer sur la première réponse
		c.moveToFirst();
		//on crée un player
		Player player = new Player();
		player.setId(c.getInt(NUM_COL_PLAYERS_ID));
		player.setEmail(c.getString(NUM_COL_PLAYERS_EMAIL));
		player.setPassword(c.getString(NUM_COL_PLAYERS_PASSWORD));
		player.setFirstName(c.getString(NUM_COL_PLAYERS_FIRST_NAME));
		player.setLastName(c.getString(NUM_COL_PLAYERS_LAST_NAME));
		player.setPostCode(c.getString(NUM_COL_PLAYERS_POST_CODE));
		//On ferme le cursor
		c.close();

		//On retourne le player
		return player;
	}

	
	
	// INSERTION
	// -------------
	
	public long insertTrek(Trek trek){
		//Création d'un ContentValues (fonctionne comme une HashMap)
		ContentValues values = new ContentValues();
		//on lui ajoute une valeur associée à une clé (qui est le nom de la colonne dans laquelle on veut mettre la valeur)
		values.put(COL_TREKS_ID, trek.getId());
		values.put(COL_TREKS_PLAYER_ID, trek.getPlayerId());
		values.put(COL_TREKS_STATE, trek.getState());
		values.put(COL_TREKS_CURRENT_SCORE, trek.getCurrentScore());
		values.put(COL_TREKS_CURRENT_CHALLENGE, trek.getCurrentChallenge());
		values.put(COL_TREKS_NB_CHALLENGES, trek.getNbChallenges());
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		values.put(COL_TREKS_LAST_UPDATE, dateFormat.format(date));
		//on insère l'objet dans la BDD via le ContentValues
		return bdd.insert(TABLE_TREKS, null, values);
	}

	public int updateTrek(int id, Trek trek){
		//la mise à jour d'un trek dans la BDD fonctionne plus ou moins comme une insertion
		//il faut simplement préciser quel trek on doit mettre à jour grâce à l'ID et au player
		ContentValues values = new ContentValues();
		values.put(COL_TREKS_ID, trek.getId());
		values.put(COL_TREKS_PLAYER_ID, trek.getPlayerId());
		values.put(COL_TREKS_STATE, trek.getState());
		values.put(COL_TREKS_CURRENT_SCORE, trek.getCurrentScore());
		values.put(COL_TREKS_CURRENT_CHALLENGE, trek.getCurrentChallenge());
		values.put(COL_TREKS_NB_CHALLENGES, trek.getNbChallenges());
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		values.put(COL_TREKS_LAST_UPDATE, dateFormat.format(date));
		return bdd.update(TABLE_TREKS, values, COL_TREKS_ID + " = " +id + " AND "+COL_TREKS_PLAYER_ID+" = "+trek.getPlayerId(), null);
	}

	public int removeTrekWithId(int id){
		//Suppression d'un trek de la BDD grâce à l'ID
		return bdd.delete(TABLE_TREKS, COL_TREKS_ID + " = " +id, null);
	}

	public int updateProgress(Trek trek){
		ContentValues values = new ContentValues();
		values.put(COL_TREKS_CURRENT_SCORE, trek.getCurrentScore());
		values.put(COL_TREKS_CURRENT_CHALLENGE, trek.getCurrentChallenge());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		values.put(COL_TREKS_LAST_UPDATE, dateFormat.format(date));
		return bdd.update(TABLE_TREKS, values, COL_TREKS_ID + " = " + trek.getId() + " AND "+COL_TREKS_PLAYER_ID+" = "+trek.getPlayerId(), null);
	}
	
	public int removeLocalTreksByPlayer(int playerId){
		//Suppression des treks d'un player de la BDD grâce à l'ID du player
		return bdd.delete(TABLE_TREKS, COL_TREKS_PLAYER_ID + " = " +playerId, null);
	}

	
	//QUERY AND CURSOR
	// ----------------------
	
	public ArrayList<Trek> getLocalTreksListByPlayer(int playerId){
		//Récupération dans un Cursor
	    Cursor c = bdd.query(TABLE_TREKS, new String[] {COL_TREKS_ID, COL_TREKS_PLAYER_ID, COL_TREKS_STATE, COL_TREKS_CURRENT_SCORE, COL_TREKS_CURRENT_CHALLENGE, COL_TREKS_NB_CHALLENGES}, COL_TREKS_PLAYER_ID + " = \"" + playerId+"\"", null, null, null, COL_TREKS_LAST_UPDATE+" DESC");
		return cursorArrayToTrek(c);
	}
	
	public Trek getLocalTrek(Trek inputTrek){
		//Récupération dans un Cursor
		Cursor c = bdd.query(TABLE_TREKS, new String[] {COL_TREKS_ID, COL_TREKS_PLAYER_ID, COL_TREKS_STATE, COL_TREKS_CURRENT_SCORE, COL_TREKS_CURRENT_CHALLENGE, COL_TREKS_NB_CHALLENGES, COL_TREKS_LAST_UPDATE}, COL_TREKS_ID + " = \"" + inputTrek.getId()+"\" AND "+COL_TREKS_PLAYER_ID+" = \""+ inputTrek.getPlayerId() + "\"", null, null, null, null);
		return cursorToTrek(c);
	}
	
	
	//Cette méthode permet de convertir un cursor en une liste de treks
	private ArrayList<Trek> cursorArrayToTrek(Cursor c){
	  //si aucun élément ne correspond à la requête dans la BDD,
	  // on renvoie null
		if (c.getCount() == 0) { c.close(); return null; }
		ArrayList<Trek> treksList = new ArrayList<Trek>();

		//Si on a des réponses,
		//on boucle tant que l'on a pas fini tous les éléments du cursor
		while (c.moveToNext()) {
			try{
				Trek trek = new Trek();
				trek.setId(c.getInt(NUM_COL_TREKS_ID));
				trek.setPlayerId(c.getInt(NUM_COL_TREKS_PLAYER_ID));
				trek.setState(c.getString(NUM_COL_TREKS_STATE));
				trek.setCurrentScore(c.getInt(NUM_COL_TREKS_CURRENT_SCORE));
				trek.setCurrentChallenge(c.getInt(NUM_COL_TREKS_CURRENT_CHALLENGE));
				trek.setNbChallenges(c.getInt(NUM_COL_TREKS_NB_CHALLENGES));
				
				treksList.add(trek);
			} catch (Exception e){
				Log.e("TreksBDD", "Exception", e);
			}
		}
		//on ferme le curseur
		c.close();
		//On retourne la liste des treks
		return treksList;
		
	}
	
	private Trek cursorToTrek(Cursor c){
	//si aucun élément ne correspond à la requête dans la BDD,
	// on renvoie null
		if (c.getCount() == 0) { c.close(); return null; }
	
	//Si on a des réponses,
	// on vient se placer sur la première réponse
	c.moveToFirst();
	//on crée un trek
	Trek trek = new Trek();
	trek.setId(c.getInt(NUM_COL_TREKS_ID));
	trek.setPlayerId(c.getInt(NUM_COL_TREKS_PLAYER_ID));
	trek.setState(c.getString(NUM_COL_TREKS_STATE));
	trek.setCurrentScore(c.getInt(NUM_COL_TREKS_CURRENT_SCORE));
	trek.setCurrentChallenge(c.getInt(NUM_COL_TREKS_CURRENT_CHALLENGE));
	trek.setNbChallenges(c.getInt(NUM_COL_TREKS_NB_CHALLENGES));
	//On ferme le curseur
	c.close();
	
	//On retourne le trek
	return trek;
	}
	
	
	// INSERTION
	// -------------

	public long insertHttp(String httpInfo, Bitmap httpPicture){

		//Création d'un ContentValues (fonctionne comme une HashMap)
		ContentValues values = new ContentValues();
		//on lui ajoute une valeur associée à une clé (qui est le nom de la colonne dans laquelle on veut mettre la valeur)
		values.put(COL_HTTPS_INFO, httpInfo);
		if(httpPicture != null){
			ByteArrayOutputStream blob = new ByteArrayOutputStream();
			httpPicture.compress(Bitmap.CompressFormat.JPEG, 100 , blob);
			byte[] imageInByte = blob.toByteArray();
			values.put(COL_HTTPS_PICTURE, imageInByte);
		}
		//on insère l'objet dans la BDD via le ContentValues
		
		return bdd.insert(TABLE_HTTPS, null, values);

	}
	// QUERY AND CURSOR
	// ----------------------
	
	
	public ArrayList<Http> getAllHttps(){
		//Récupération dans un Cursor
	    Cursor c = bdd.query(TABLE_HTTPS, new String[] {COL_HTTPS_ID, COL_HTTPS_INFO, COL_HTTPS_PICTURE}, null, null, null, null, null);
		return cursorArrayToHttp(c);
	}
	
	//Cette méthode permet de convertir un cursor en une liste de http
	private ArrayList<Http> cursorArrayToHttp(Cursor c){
		//si aucun élément ne correspond à la requête dans la BDD,
		// on renvoie null
		if (c.getCount() == 0) { c.close(); return null; }
		ArrayList<Http> httpsList = new ArrayList<Http>();
		
		
		//Si on a des réponses,
		//on boucle tant que l'on a pas fini tous les éléments du cursor
		while (c.moveToNext()) {
			try{
				Http http = new Http();
				http.setId(c.getInt(NUM_COL_HTTPS_ID));
				http.setInfo(c.getString(NUM_COL_HTTPS_INFO));
				if(c.getBlob(NUM_COL_HTTPS_PICTURE) != null){
					byte[] blob = c.getBlob(NUM_COL_HTTPS_PICTURE);
					http.setPicture(BitmapFactory.decodeByteArray(blob, 0, blob.length));
				}
				httpsList.add(http);
			} catch (Exception e){
				Log.e("HttpsBDD", "Exception", e);
			}
		}
		//on ferme le curseur
		c.close();
		//On retourne la liste des http
		return httpsList;
		
	}
	
	public int removeHttpById(int id){
		//Suppression d'un http de la BDD grâce à l'ID
		return bdd.delete(TABLE_HTTPS, COL_HTTPS_ID + " = \"" + String.valueOf(id)+"\"", null);
	}
	
	
}
