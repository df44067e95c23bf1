/*
 * Holds one trek's data and moves it between an Android Parcel, a JSON string and the plain fields
 * that the local database code fills through the setters. writeToParcel and the Parcel constructor
 * must write and read the same fields in the same order. The JSON pair covers only some fields:
 * maxScore, currentScore and currentChallenge are not part of it. The challenge list is built
 * lazily by addChallenge or replaced whole by setChallengesList, and may be null depending on how
 * the object was made.
 */
package com.oblalia.datastorage;

import android.os.Parcel;
import android.os.Parcelable;

import com.oblalia.libraries.Item;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Trek implements Parcelable, Item {

	private int id;
	/**
	 * Together with id it selects one row of the local treks table, since the update and lookup
	 * where clauses in OblaliaInterface match on both columns.
	 */
	private int playerId;
	private String company;
	/**
	 * The only field convertJsonObjectToTrek accepts as missing, leaving it null.
	 */
	private String state;
	private String name;
	private String description;
	private String messageFinished;
	private String type;
	private String pictureId;
	private String pictureFileName;
	private String pictureSmallUrl;
	private String pictureBigUrl;
	
	private int maxScore;
	private int currentScore;
	private int nbChallenges;
	private int currentChallenge;
	
	private double longitude;
	private double latitude;
	private double distance;
	
	/**
	 * Null after the no-argument or field constructor until addChallenge or setChallengesList
	 * runs; never null after Parcel construction.
	 */
	private ArrayList<Challenge> challengesList;
	
	
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The writes below are the parcel format: the Parcel constructor reads them back position
		// by position, so adding, removing or moving a field here needs the same change there, or
		// every later value lands in the wrong field.
		dest.writeInt(id);
		dest.writeInt(playerId);
		dest.writeString(company);
		dest.writeString(state);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(messageFinished);
		dest.writeString(type);
		dest.writeString(pictureId);
		dest.writeString(pictureFileName);
		dest.writeString(pictureSmallUrl);
		dest.writeString(pictureBigUrl);
		// maxScore and nbChallenges come before the coordinates, and currentScore and
		// currentChallenge after them, unlike the declaration order; the reader follows this
		// order.
		dest.writeInt(maxScore);
		dest.writeInt(nbChallenges);
		dest.writeDouble(longitude);
		dest.writeDouble(latitude);
		dest.writeDouble(distance);
		dest.writeInt(currentScore);
		dest.writeInt(currentChallenge);
		// A null or empty list is written as an empty typed list, so the reader always finds a
		// list entry and ends with an empty, non-null challengesList.
		if(challengesList != null && challengesList.size() > 0)
			dest.writeTypedList(challengesList);
		else
			dest.writeTypedList(new ArrayList<Challenge>());
	}
	
	public static final Parcelable.Creator<Trek> CREATOR = new Parcelable.Creator<Trek>() {
		public Trek createFromParcel(Parcel in) {
			return new Trek(in);
		}

		public Trek[] newArray(int size) {
			return new Trek[size];
		}
	};
	
	public Trek(){}
	
	public Trek(Parcel in){
		this.id = in.readInt();
		this.playerId = in.readInt();
		this.company = in.readString();
		this.state = in.readString();
		this.name = in.readString();
		this.description = in.readString();
		this.messageFinished = in.readString();
		this.type = in.readString();
		this.pictureId = in.readString();
		this.pictureFileName = in.readString();
		this.pictureSmallUrl = in.readString();
		this.pictureBigUrl = in.readString();
		this.maxScore = in.readInt();
		this.nbChallenges = in.readInt();
		this.longitude = in.readDouble();
		this.latitude = in.readDouble();
		this.distance = in.readDouble();
		this.currentScore = in.readInt();
		this.currentChallenge = in.readInt();
		// readTypedList reads into the list it is given, so a fresh list is made first; each
		// element is built by Challenge.CREATOR.
		this.challengesList = new ArrayList<Challenge>();
		in.readTypedList(challengesList, Challenge.CREATOR);
	}
	
	
	/**
	 * Sets every field except challengesList, which stays null until challenges are added.
	 */
	public Trek(int id, int playerId, String company, String state, String name,
			String description, String messageFinished, String type, String pictureId,
			String pictureFileName, String pictureSmallUrl, String pictureBigUrl,
			int maxScore, int nbChallenges, double longitude, double latitude,
			double distance, int currentScore, int currentChallenge) {
		this.id = id;
		this.playerId = playerId;
		this.company = company;
		this.state = state;
		this.name = name;
		this.description = description;
		this.messageFinished = messageFinished;
		this.type = type;
		this.pictureId = pictureId;
		this.pictureFileName = pictureFileName;
		this.pictureSmallUrl = pictureSmallUrl;
		this.pictureBigUrl = pictureBigUrl;
		this.maxScore = maxScore;
		this.nbChallenges = nbChallenges;
		this.longitude = longitude;
		this.latitude = latitude;
		this.distance = distance;
		this.currentScore = currentScore;
		this.currentChallenge = currentChallenge;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPlayerId() {
		return playerId;
	}

	public void setPlayerId(int playerId) {
		this.playerId = playerId;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getMessageFinished() {
		return messageFinished;
	}

	public void setMessageFinished(String messageFinished) {
		this.messageFinished = messageFinished;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPictureId() {
		return pictureId;
	}

	public void setPictureId(String pictureId) {
		this.pictureId = pictureId;
	}

	public String getPictureFileName() {
		return pictureFileName;
	}

	public void setPictureFileName(String pictureFileName) {
		this.pictureFileName = pictureFileName;
	}

	public String getPictureSmallUrl() {
		return pictureSmallUrl;
	}

	public void setPictureSmallUrl(String pictureSmallUrl) {
		this.pictureSmallUrl = pictureSmallUrl;
	}

	public String getPictureBigUrl() {
		return pictureBigUrl;
	}

	public void setPictureBigUrl(String pictureBigUrl) {
		this.pictureBigUrl = pictureBigUrl;
	}

	public int getMaxScore() {
		return maxScore;
	}

	public void setMaxScore(int score) {
		this.maxScore = score;
	}
	
	public int getCurrentScore() {
		return currentScore;
	}

	public void setCurrentScore(int currentScore) {
		this.currentScore = currentScore;
	}

	public int getNbChallenges() {
		return nbChallenges;
	}

	public void setNbChallenges(int nbChallenges) {
		this.nbChallenges = nbChallenges;
	}

	public int getCurrentChallenge() {
		return currentChallenge;
	}

	public void setCurrentChallenge(int currentChallenge) {
		this.currentChallenge = currentChallenge;
	}
	
	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public ArrayList<Challenge> getChallengesList() {
		return challengesList;
	}

	public void setChallengesList(ArrayList<Challenge> challengesList) {
		this.challengesList = challengesList;
	}
	
	@Override
	public boolean isSection() {
		return false;
	}

	/**
	 * Creates the list on first use, so a trek built without challenges starts a one-element list.
	 */
	public void addChallenge(Challenge challenge){
		if(this.challengesList == null)
			this.challengesList = new ArrayList<Challenge>();
		this.challengesList.add(challenge);
	}
	
	
	/**
	 * Returns the JSON as a String. JSONObject.put drops a key whose value is null, so a null
	 * company or name produces no key at all; put also throws JSONException for a NaN or infinite
	 * longitude, latitude or distance.
	 */
	public String convertTrekToJsonObject()
	throws JSONException
	{
		JSONObject trekObject = new JSONObject();
		trekObject.put("id", this.id);
		trekObject.put("playerId", this.playerId);
		trekObject.put("company", this.company);
		trekObject.put("state", this.state);
		trekObject.put("name", this.name);
		trekObject.put("description", this.description);
		trekObject.put("messageFinished", this.messageFinished);
		trekObject.put("pictureId", this.pictureId);
		trekObject.put("pictureFileName", this.pictureFileName);
		trekObject.put("pictureSmallUrl", this.pictureSmallUrl);
		trekObject.put("pictureBigUrl", this.pictureBigUrl);
		trekObject.put("nbChallenges", this.nbChallenges);
		trekObject.put("longitude", this.longitude);
		trekObject.put("latitude", this.latitude);
		trekObject.put("distance", this.distance);
		trekObject.put("type", this.type);
		trekObject.put("challengesList", Challenge.convertChallengesListToJsonArray(this.challengesList));
		return trekObject.toString();
	}
	
	/**
	 * Overwrites this object's fields and returns this same instance, not a new Trek. Every key
	 * except state is required, since getInt and getString throw JSONException on a missing key,
	 * so text written for a trek with a null company cannot be read back; maxScore, currentScore
	 * and currentChallenge keep their previous values.
	 */
	public Trek convertJsonObjectToTrek(String jString)
	throws Exception
	{				
		JSONObject jObject = new JSONObject(jString);

		this.id = jObject.getInt("id");
		this.playerId = jObject.getInt("playerId");
		this.company = jObject.getString("company");			
		this.state = jObject.optString("state", null);
		this.name = jObject.getString("name");
		this.description = jObject.getString("description");
		this.messageFinished = jObject.getString("messageFinished");
		this.pictureId = jObject.getString("pictureId");
		this.pictureFileName = jObject.getString("pictureFileName");
		this.pictureSmallUrl = jObject.getString("pictureSmallUrl");
		this.pictureBigUrl = jObject.getString("pictureBigUrl");
		this.nbChallenges = jObject.getInt("nbChallenges");
		// getString turns a JSON number into its text, so stored numbers and numeric strings both
		// parse: 2.35 becomes "2.35" and then 2.35, while a non-numeric string throws
		// NumberFormatException.
		this.longitude = Double.valueOf(jObject.getString("longitude"));
		this.latitude = Double.valueOf(jObject.getString("latitude"));
		this.distance = Double.valueOf(jObject.getString("distance"));
		this.type = jObject.getString("type");
		this.challengesList = Challenge.convertJsonArrayToChallengesList(jObject.getJSONArray("challengesList"));
        
		return this;
	}
	
	
	


}
