/*
 * Holds the data of one challenge as plain fields and moves it between components in two forms. As
 * a Parcelable, writeToParcel flattens it field by field, and the Parcel constructor, reached
 * through CREATOR, rebuilds it in the same order. As JSON, one static converter turns a list into
 * an array of objects and the other turns such an array back into a list. The JSON form covers all
 * fields except id and distance. Apart from these conversions the class only stores values through
 * getters and setters, and it checks no ranges and no nulls.
 */
package com.oblalia.datastorage;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class Challenge implements Parcelable {
    /**
     * id travels through the parcel but not through JSON, so a challenge rebuilt by
     * convertJsonArrayToChallengesList has id 0 until setId is called.
     */
    private int id;
    private int localTrekId;
    private String name;
    private String question;
    /**
     * Declared before hint, but the parcel writes and reads hint first. Only the write order and
     * the read order have to agree, not the declaration order.
     */
    private String responses;
    private String hint;
    private String messageOk;
    private String messageFail;
    private String type;
    private String multimediaId;
    private String multimediaFileName;
    private String multimediaContentType;
    private String multimediaOkId;
    private String multimediaOkFileName;
    private String multimediaOkContentType;
    private String multimediaArId;
    private String multimediaArFileName;
    private String multimediaArContentType;
    /**
     * These four ints pass through the parcel, the long constructor and JSON unchanged. Nothing in
     * this class computes with them.
     */
    private int challengeNbInTrek;
    private int bonusOk;
    private int malusHint;
    private int maxTries;
    private double longitude;
    private double latitude;
    /**
     * A boolean field, but the parcel carries it as the text "true" or "false".
     */
    private boolean watchPicture;
    /**
     * distance is set only by its setter or by the parcel. Neither the long constructor nor the
     * JSON converters touch it, so it is 0.0 after either one. maxDistance is also skipped by the
     * long constructor but does go through JSON.
     */
    private double distance;
    private double maxDistance;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(localTrekId);
        dest.writeString(name);
        dest.writeString(question);
        dest.writeString(hint);
        dest.writeString(responses);
        dest.writeString(messageOk);
        dest.writeString(messageFail);
        dest.writeString(type);
        dest.writeString(multimediaId);
        dest.writeString(multimediaFileName);
        dest.writeString(multimediaContentType);
        dest.writeString(multimediaOkId);
        dest.writeString(multimediaOkFileName);
        dest.writeString(multimediaOkContentType);
        dest.writeString(multimediaArId);
        dest.writeString(multimediaArFileName);
        dest.writeString(multimediaArContentType);
        dest.writeInt(challengeNbInTrek);
        dest.writeInt(bonusOk);
        dest.writeInt(malusHint);
        dest.writeInt(maxTries);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeDouble(distance);
        dest.writeDouble(maxDistance);
        // String.valueOf turns true into "true" and false into "false", and the Parcel constructor
        // turns the text back. Any new field must be appended here and read at the same position
        // there.
        dest.writeString(String.valueOf(watchPicture));
    }

    /**
     * The platform uses this to rebuild challenges from a parcel, either one at a time through the
     * Parcel constructor or as an array of the requested size whose entries are all null.
     */
    public static final Parcelable.Creator<Challenge> CREATOR = new Parcelable.Creator<Challenge>() {
        @Override
        public Challenge createFromParcel(Parcel in) {
            return new Challenge(in);
        }

        @Override
        public Challenge[] newArray(int size) {
            return new Challenge[size];
        }

    };

    /**
     * Leaves every field at its default: 0, 0.0, false or null. The JSON converter starts from
     * this and fills fields through the setters.
     */
    public Challenge() {
        super();
    }

    /**
     * Reads in exactly the order writeToParcel writes. Each readInt, readString or readDouble
     * takes the next value of that type, so the types must line up as well as the order.
     */
    public Challenge(Parcel in) {
        super();
        this.id = in.readInt();
        this.localTrekId = in.readInt();
        this.name = in.readString();
        this.question = in.readString();
        this.hint = in.readString();
        this.responses = in.readString();
        this.messageOk = in.readString();
        this.messageFail = in.readString();
        this.type = in.readString();
        this.multimediaId = in.readString();
        this.multimediaFileName = in.readString();
        this.multimediaContentType = in.readString();
        this.multimediaOkId = in.readString();
        this.multimediaOkFileName = in.readString();
        this.multimediaOkContentType = in.readString();
        this.multimediaArId = in.readString();
        this.multimediaArFileName = in.readString();
        this.multimediaArContentType = in.readString();
        this.challengeNbInTrek = in.readInt();
        this.bonusOk = in.readInt();
        this.malusHint = in.readInt();
        this.maxTries = in.readInt();
        this.longitude = in.readDouble();
        this.latitude = in.readDouble();
        this.distance = in.readDouble();
        this.maxDistance = in.readDouble();
        // Boolean.valueOf gives true only for "true" in any letter case. Any other text, or null,
        // gives false.
        this.watchPicture = Boolean.valueOf(in.readString());
    }

    /**
     * Sets every field except distance and maxDistance, which stay 0.0 until their setters run.
     * The arguments are positional, with responses before hint, unlike the parcel order.
     */
    public Challenge(int id, int localTrekId, String name, String question, String responses, String hint, String messageOk, String messageFail, String type, String multimediaId, String multimediaFileName, String multimediaContentType, String multimediaOkId, String multimediaOkFileName, String multimediaOkContentType, String multimediaArId, String multimediaArFileName, String multimediaArContentType, int challengeNbInTrek, int bonusOk, int malusHint, int maxTries, double longitude, double latitude, boolean watchPicture) {
        this.id = id;
        this.localTrekId = localTrekId;
        this.name = name;
        this.question = question;
        this.responses = responses;
        this.hint = hint;
        this.messageOk = messageOk;
        this.messageFail = messageFail;
        this.type = type;
        this.multimediaId = multimediaId;
        this.multimediaFileName = multimediaFileName;
        this.multimediaContentType = multimediaContentType;
        this.multimediaOkId = multimediaOkId;
        this.multimediaOkFileName = multimediaOkFileName;
        this.multimediaOkContentType = multimediaOkContentType;
        this.multimediaArId = multimediaArId;
        this.multimediaArFileName = multimediaArFileName;
        this.multimediaArContentType = multimediaArContentType;
        this.challengeNbInTrek = challengeNbInTrek;
        this.bonusOk = bonusOk;
        this.malusHint = malusHint;
        this.maxTries = maxTries;
        this.longitude = longitude;
        this.latitude = latitude;
        this.watchPicture = watchPicture;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLocalTrekId() {
        return localTrekId;
    }

    public void setLocalTrekId(int localTrekId) {
        this.localTrekId = localTrekId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getResponses() {
        return responses;
    }

    public void setResponses(String responses) {
        this.responses = responses;
    }

    public String getMessageOk() {
        return messageOk;
    }

    public void setMessageOk(String messageOk) {
        this.messageOk = messageOk;
    }

    public String getMessageFail() {
        return messageFail;
    }

    public void setMessageFail(String messageFail) {
        this.messageFail = messageFail;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMultimediaId() {
        return multimediaId;
    }

    public void setMultimediaId(String multimediaId) {
        this.multimediaId = multimediaId;
    }

    public String getMultimediaFileName() {
        return multimediaFileName;
    }

    public void setMultimediaFileName(String multimediaFileName) {
        this.multimediaFileName = multimediaFileName;
    }

    public String getMultimediaContentType() {
        return multimediaContentType;
    }

    public void setMultimediaContentType(String multimediaContentType) {
        this.multimediaContentType = multimediaContentType;
    }

    public String getMultimediaOkId() {
        return multimediaOkId;
    }

    public void setMultimediaOkId(String multimediaOkId) {
        this.multimediaOkId = multimediaOkId;
    }

    public String getMultimediaOkFileName() {
        return multimediaOkFileName;
    }

    public void setMultimediaOkFileName(String multimediaOkFileName) {
        this.multimediaOkFileName = multimediaOkFileName;
    }

    public String getMultimediaOkContentType() {
        return multimediaOkContentType;
    }

    public void setMultimediaOkContentType(String multimediaOkContentType) {
        this.multimediaOkContentType = multimediaOkContentType;
    }

    public String getMultimediaArId() {
        return multimediaArId;
    }

    public void setMultimediaArId(String multimediaArId) {
        this.multimediaArId = multimediaArId;
    }

    public String getMultimediaArFileName() {
        return multimediaArFileName;
    }

    public void setMultimediaArFileName(String multimediaArFileName) {
        this.multimediaArFileName = multimediaArFileName;
    }

    public String getMultimediaArContentType() {
        return multimediaArContentType;
    }

    public void setMultimediaArContentType(String multimediaArContentType) {
        this.multimediaArContentType = multimediaArContentType;
    }

    public int getChallengeNbInTrek() {
        return challengeNbInTrek;
    }

    public void setChallengeNbInTrek(int challengeNbInTrek) {
        this.challengeNbInTrek = challengeNbInTrek;
    }

    public int getBonusOk() {
        return bonusOk;
    }

    public void setBonusOk(int bonusOk) {
        this.bonusOk = bonusOk;
    }

    public int getMalusHint() {
        return malusHint;
    }

    public void setMalusHint(int malusHint) {
        this.malusHint = malusHint;
    }

    public int getMaxTries() {
        return maxTries;
    }

    public void setMaxTries(int maxTries) {
        this.maxTries = maxTries;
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

    public double getMaxDistance() {
        return maxDistance;
    }

    public void setMaxDistance(double maxDistance) {
        this.maxDistance = maxDistance;
    }

    /**
     * Named with get rather than is. The JSON writer reads the flag through it.
     */
    public boolean getWatchPicture() {
        return watchPicture;
    }

    public void setWatchPicture(boolean watchPicture) {
        this.watchPicture = watchPicture;
    }

    /**
     * Builds one JSON object per challenge, in list order, with every field except id and
     * distance, and wraps the objects in an array. An empty list gives an empty array, and a null
     * list throws NullPointerException at the loop.
     */
    public static JSONArray convertChallengesListToJsonArray(ArrayList<Challenge> challengesList) throws JSONException {
        ArrayList<JSONObject> challengesJsonList = new ArrayList<>();
        for (Challenge current : challengesList) {
            JSONObject challenge = new JSONObject();
            challenge.put("localTrekId", current.getLocalTrekId());
            challenge.put("bonusOk", current.getBonusOk());
            challenge.put("maxTries", current.getMaxTries());
            challenge.put("multimediaArContentType", current.getMultimediaArContentType());
            challenge.put("multimediaArFileName", current.getMultimediaArFileName());
            challenge.put("multimediaArId", current.getMultimediaArId());
            challenge.put("multimediaContentType", current.getMultimediaContentType());
            challenge.put("multimediaFileName", current.getMultimediaFileName());
            challenge.put("multimediaId", current.getMultimediaId());
            challenge.put("multimediaOkContentType", current.getMultimediaOkContentType());
            challenge.put("multimediaOkFileName", current.getMultimediaOkFileName());
            challenge.put("multimediaOkId", current.getMultimediaOkId());
            challenge.put("challengeNbInTrek", current.getChallengeNbInTrek());
            challenge.put("type", current.getType());
            challenge.put("hint", current.getHint());
            // Doubles go in as JSON numbers. put throws JSONException for a NaN or infinite
            // double, which is one reason the method declares that exception.
            challenge.put("latitude", current.getLatitude());
            challenge.put("longitude", current.getLongitude());
            challenge.put("malusHint", current.getMalusHint());
            challenge.put("maxDistance", current.getMaxDistance());
            challenge.put("messageFail", current.getMessageFail());
            challenge.put("messageOk", current.getMessageOk());
            // org.json drops a key whose value is null. A null string field is therefore absent
            // from the object, and reads back as null.
            challenge.put("name", current.getName());
            challenge.put("question", current.getQuestion());
            challenge.put("responses", current.getResponses());
            // Stored as a JSON boolean, which getBoolean reads back directly.
            challenge.put("watchPicture", current.getWatchPicture());
            challengesJsonList.add(challenge);
        }
        // The array keeps the list order, so element i matches challenge i of the input.
        return new JSONArray(challengesJsonList);
    }

    /**
     * Every number and boolean key is required. A missing one, or a non-numeric value for an int
     * or double field, throws and stops the whole conversion with no partial list returned. A
     * missing text key, written for a null field, gives null.
     */
    public static ArrayList<Challenge> convertJsonArrayToChallengesList(JSONArray jsonArray) throws Exception {
        ArrayList<Challenge> challengesList = new ArrayList<>();

        // Each element must be a JSON object, or getJSONObject throws JSONException. An empty
        // array gives an empty list.
        for (int i = 0; i < jsonArray.length(); i++) {
            Challenge current = new Challenge();
            // getJSONObject(i) is looked up again for every field. Each lookup returns the same
            // element, so the result is the same as reading it once.
            current.setLocalTrekId(jsonArray.getJSONObject(i).getInt("localTrekId"));
            current.setBonusOk(jsonArray.getJSONObject(i).getInt("bonusOk"));
            current.setMaxTries(jsonArray.getJSONObject(i).getInt("maxTries"));
            current.setMultimediaArContentType(jsonArray.getJSONObject(i).optString("multimediaArContentType", null));
            current.setMultimediaArFileName(jsonArray.getJSONObject(i).optString("multimediaArFileName", null));
            current.setMultimediaArId(jsonArray.getJSONObject(i).optString("multimediaArId", null));
            current.setMultimediaContentType(jsonArray.getJSONObject(i).optString("multimediaContentType", null));
            current.setMultimediaFileName(jsonArray.getJSONObject(i).optString("multimediaFileName", null));
            current.setMultimediaId(jsonArray.getJSONObject(i).optString("multimediaId", null));
            current.setMultimediaOkContentType(jsonArray.getJSONObject(i).optString("multimediaOkContentType", null));
            current.setMultimediaOkFileName(jsonArray.getJSONObject(i).optString("multimediaOkFileName", null));
            current.setMultimediaOkId(jsonArray.getJSONObject(i).optString("multimediaOkId", null));
            current.setChallengeNbInTrek(jsonArray.getJSONObject(i).getInt("challengeNbInTrek"));
            current.setType(jsonArray.getJSONObject(i).optString("type", null));
            current.setHint(jsonArray.getJSONObject(i).optString("hint", null));
            // The number is fetched as text and parsed. getString turns a stored 46.25 into
            // "46.25", and Double.valueOf parses that back to 46.25.
            current.setLatitude(Double.valueOf(jsonArray.getJSONObject(i).getString("latitude")));
            current.setLongitude(Double.valueOf(jsonArray.getJSONObject(i).getString("longitude")));
            current.setMalusHint(jsonArray.getJSONObject(i).getInt("malusHint"));
            current.setMaxDistance(Double.valueOf(jsonArray.getJSONObject(i).getString("maxDistance")));
            current.setMessageFail(jsonArray.getJSONObject(i).optString("messageFail", null));
            current.setMessageOk(jsonArray.getJSONObject(i).optString("messageOk", null));
            current.setName(jsonArray.getJSONObject(i).optString("name", null));
            current.setQuestion(jsonArray.getJSONObject(i).optString("question", null));
            current.setResponses(jsonArray.getJSONObject(i).optString("responses", null));
            // Read as a boolean, matching the boolean that convertChallengesListToJsonArray
            // writes.
            current.setWatchPicture(jsonArray.getJSONObject(i).getBoolean("watchPicture"));

            // Added in array order. id and distance stay 0 because the JSON carries neither.
            challengesList.add(current);
        }

        return challengesList;
    }
}
