/*
 * Maps one row of the Score table, which holds a player's score for a trek. ScoreManager reads and
 * writes it.
 */
package com.oblalia.Model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Contain the schema for the score table in the db.
 */

@DatabaseTable
public class Score {

    /**
     * The trek id is the primary key and is stored in column "id", so the table keeps at most one
     * score per trek.
     */
    @DatabaseField(columnName = "id", id = true)
    private int trekId;
    @DatabaseField
    private int score;

    @DatabaseField
    private int playerId;


    public void setScore(int score) {
        this.score = score;
    }

    public int getScore() {
        return score;
    }

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    public void setTrekId(int trekId) {
        this.trekId = trekId;
    }
}
