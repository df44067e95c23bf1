/*
 * Records app events as rows of the MELog table. Each static method builds a fresh MELog, fills
 * the fields it knows, and inserts it through the MELog DAO of the helper that DatabaseManager
 * returns for the context. Any field a method does not set keeps its default: 0 for numbers and
 * null for text. An insert failure is printed and swallowed, so logging never passes SQLException
 * to the caller.
 */
package com.oblalia.NewDb;

import android.content.Context;

import com.oblalia.Model.MELog;
import com.oblalia.datastorage.Trek;

import java.sql.SQLException;

/**
 * Contains the different static methods to log a specific action done in a specific activity or page.
 */

public class MELogger {

    /**
     * Shared action strings, so callers that log the same event write identical text and the rows
     * can be grouped by action.
     */
    public final static String ONACTIVITYRESULT = "onActivityResult";
    public final static String CREATE = "create";
    public final static String START = "start";
    public final static String RESUME = "resume";
    public final static String PAUSE = "pause";
    public final static String STOP = "stop";
    public final static String DESTROY = "destroy";
    public final static String RESTART = "restart";

    /**
     * Logs only the action and the simple class name. Line, score, player, trek and DB stay at
     * their defaults, for example 0 for the trek id.
     */
    public static void LogActivity(Context context, Class<?> classC, String action) {
        DatabaseHelper helper = DatabaseManager.getInstance(context).getHelper();
        MELog log = new MELog();
        log.setAction(action);
        // getSimpleName drops the package, so two classes with the same simple name in different
        // packages log the same activity.
        log.setActivity(classC.getSimpleName());
        try {
            helper.getMELogDao().create(log);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the player id, trek id and score from currentTrek at call time, so the row shows the
     * score as it stood when the action happened. A null currentTrek throws NullPointerException
     * before the insert.
     */
    public static void LogAction(Context context, Class<?> classC, String action, Trek currentTrek, int line) {
        DatabaseHelper helper = DatabaseManager.getInstance(context).getHelper();
        MELog log = new MELog();
        log.setAction(action);
        log.setActivity(classC.getSimpleName());
        log.setLine(line);
        log.setPlayerId(currentTrek.getPlayerId());
        log.setTrekId(currentTrek.getId());
        log.setScore(currentTrek.getCurrentScore());
        try {
            helper.getMELogDao().create(log);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method and the next two differ only in their fixed action text. The score and ids come
     * straight from the caller, not from a Trek.
     */
    public static void LogUpdateScore(Context context, Class<?> classC, int line, int playerId, int trekId, int score) {
        DatabaseHelper helper = DatabaseManager.getInstance(context).getHelper();
        MELog log = new MELog();
        log.setAction("WRITE SCORE");
        log.setActivity(classC.getSimpleName());
        log.setLine(line);
        log.setPlayerId(playerId);
        log.setTrekId(trekId);
        log.setScore(score);
        try {
            helper.getMELogDao().create(log);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void LogSendToSRVRESET(Context context, Class<?> classC, int line, int playerId, int trekId, int score) {
        DatabaseHelper helper = DatabaseManager.getInstance(context).getHelper();
        MELog log = new MELog();
        log.setAction("RESET TREK");
        log.setActivity(classC.getSimpleName());
        log.setLine(line);
        log.setPlayerId(playerId);
        log.setTrekId(trekId);
        log.setScore(score);
        try {
            helper.getMELogDao().create(log);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void LogSendToSRV(Context context, Class<?> classC, int line, int playerId, int trekId, int score) {
        DatabaseHelper helper = DatabaseManager.getInstance(context).getHelper();
        MELog log = new MELog();
        log.setAction("SEND TO SRV");
        log.setActivity(classC.getSimpleName());
        log.setLine(line);
        log.setPlayerId(playerId);
        log.setTrekId(trekId);
        log.setScore(score);
        try {
            helper.getMELogDao().create(log);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only read-score rows set DB: true gives NEW DB and false gives OLD DB, so the two sources
     * can be told apart in the log.
     */
    public static void LogReadScore(boolean fromNewDB, Context context, Class<?> classC, int line, int playerId, int trekId, int score) {
        DatabaseHelper helper = DatabaseManager.getInstance(context).getHelper();
        MELog log = new MELog();
        log.setAction("READ SCORE");
        log.setActivity(classC.getSimpleName());
        log.setLine(line);
        log.setPlayerId(playerId);
        log.setTrekId(trekId);
        log.setScore(score);
        if (fromNewDB) {
            log.setDB("NEW DB");
        } else {
            log.setDB("OLD DB");
        }
        try {
            helper.getMELogDao().create(log);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * This shorter form always tags the row OLD DB. ScoreManager calls the long form with true
     * when the value came from the Score table.
     */
    public static void LogReadScore(Context context, Class<?> classC, int line, int playerId, int trekId, int score) {
        LogReadScore(false, context, classC, line, playerId, trekId, score);
    }

    /**
     * Puts the error text in the action column and leaves activity null and line and score at 0.
     * ScoreManager calls this from its catch blocks.
     */
    public static void LogErrorScore(Context context, String errorMessage, int trekId, int playerId) {
        DatabaseHelper helper = DatabaseManager.getInstance(context).getHelper();
        MELog log = new MELog();
        log.setAction(errorMessage);
        log.setPlayerId(playerId);
        log.setTrekId(trekId);
        try {
            helper.getMELogDao().create(log);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
