/*
 * Describes one row of the MELog table, which ORMLite builds from the annotated fields. MELogger
 * fills a new instance through the setters and inserts it, and the class has no getters.
 */
package com.oblalia.Model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Contain the schema to save the log in the db.
 */

@DatabaseTable
public class MELog {

    @DatabaseField
    private String action;
    @DatabaseField
    private String activity;
    @DatabaseField
    private int line;
    @DatabaseField
    private int score;
    @DatabaseField
    private int playerId;
    @DatabaseField
    private int trekId;
    /**
     * Only the read-score entries set this, to record which store the score came from. Every other
     * entry leaves it null.
     */
    @DatabaseField
    private String DB;

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setLine(int line) {
        this.line = line;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    public void setTrekId(int trekId) {
        this.trekId = trekId;
    }

    public void setDB(String DB) {
        this.DB = DB;
    }
}
