/*
 * Reads and writes a trek's score in the Score table through the helper's Score DAO, and logs read
 * results and failures to MELog through MELogger. Errors never reach the caller: updateScore gives
 * up after logging, and getScoreFromDB falls back to 0.
 */
package com.oblalia.NewDb;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.oblalia.Model.Score;
import com.oblalia.datastorage.Trek;

import java.sql.SQLException;
import java.util.List;

/**
 * Helper to manage the score stored in the db.
 */

public class ScoreManager {


    public static void updateScore(Context context, int trekId, int playerId, int newScore) {

        DatabaseHelper helper = DatabaseManager.getInstance(context).getHelper();
        Dao<Score, String> scoreDao = helper.getScoreDao();
        try {
            // Matches on the id column, which holds the trek id as primary key, so at most one row
            // comes back.
            List<Score> list = scoreDao.queryForEq("id", trekId);
            if (list != null && !list.isEmpty()) {
                Score score = list.get(0);
                // An existing row keeps its stored playerId and only the score changes. Example: a
                // row for trek 5 with player 2, updated with player 9 and score 40, stays player 2
                // with score 40.
                score.setScore(newScore);
                scoreDao.update(score);
            } else {
                Score sc = new Score();
                sc.setPlayerId(playerId);
                sc.setScore(newScore);
                sc.setTrekId(trekId);
                scoreDao.create(sc);
            }
        } catch (SQLException e) {
            // Any SQLException from the query, update or create lands here, and the score is left
            // unwritten.
            MELogger.LogErrorScore(context, "ERROR - UPDATE SCORE", trekId, playerId);
            e.printStackTrace();
        }
    }

    public static int getScoreFromDB(Context context, Class<?> classC, Trek trek, int line) {

        // Stays 0 when the trek has no row or the query fails, so a caller can't tell a missing
        // score from a real 0. A read is logged only when a row is found.
        int score = 0;
        DatabaseHelper helper = DatabaseManager.getInstance(context).getHelper();
        Dao<Score, String> scoreDao = helper.getScoreDao();
        try {
            List<Score> list = scoreDao.queryForEq("id", trek.getId());
            if (list != null && !list.isEmpty()) {
                score = list.get(0).getScore();
                // log if the value is correctly get from the db.
                MELogger.LogReadScore(true, context, classC, line, trek.getPlayerId(), trek.getId(), score);
            }
        } catch (SQLException e) {
            MELogger.LogErrorScore(context, "ERROR - GET SCORE :", trek.getId(), trek.getPlayerId());
            e.printStackTrace();
        }
        return score;
    }
}
