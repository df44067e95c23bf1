/*
 * Opens the app's SQLite file through ORMLite, creates the MELog and Score tables on first open,
 * and hands out one cached DAO per table. MELogger and ScoreManager get this helper from
 * DatabaseManager and do all their reads and writes through its DAOs.
 */
package com.oblalia.NewDb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.oblalia.Model.MELog;
import com.oblalia.Model.Score;

import java.sql.SQLException;
import java.util.ArrayList;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "oblaLiaNewDB.sqlite";
    /**
     * Raising this number makes the platform call onUpgrade with the stored old number on the next
     * open.
     */
    private static final int DATABASE_VERSION = 2;

    // the DAO objects we use to access the MELog and Score tables
    private Dao<MELog, String> meLogDao = null;
    private Dao<Score, String> scoreDao = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Opening here means a failure to create a table is thrown from this constructor rather
        // than at the first query.
        getWritableDatabase(); // force the call to onCreate()
        Log.i("DatabaseHelper", "Constructor");
    }


    /**
     * Deletes every row of the entity's table but keeps the table. An SQLException is printed and
     * swallowed, so callers can't tell whether the rows were removed.
     */
    public <T> void clearTable(Class<T> entity) {
        try {
            TableUtils.clearTable(getConnectionSource(), entity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {

        Log.i("DatabaseHelper", "onCreate");
        try {
            TableUtils.createTable(connectionSource, MELog.class);
            TableUtils.createTable(connectionSource, Score.class);
            Log.i("DatabaseHelper", "Database created");
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            // Rethrown unchecked because onCreate can't declare SQLException, so the open fails
            // instead of going on without tables.
            throw new RuntimeException(e);
        }
    }


    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {


        // Statements gathered for the old version run in list order below. The case for version 1
        // adds none, so an upgrade from it runs no SQL and leaves the existing tables as they are.
        ArrayList<String> allSql = new ArrayList<String>();
        switch (oldVersion) {
            case 1:
                break;
        }

        for (String each : allSql) {
            sqLiteDatabase.execSQL(each);
        }
    }


    /**
     * Returns the Database Access Object (DAO) for our MELog class. It will create it or just give
     * the cached value.
     */
    public Dao<MELog, String> getMELogDao() {
        // Built on the first call and reused after that. If getDao fails, the error is logged,
        // null is returned, and the next call tries again.
        if (meLogDao == null) {
            try {
                meLogDao = getDao(MELog.class);
            } catch (SQLException e) {
                Log.e("getEntityDao()", "SQLException", e);
            }
        }
        return meLogDao;
    }

    /**
     * Same caching and failure behaviour as getMELogDao, for the Score table.
     */
    public Dao<Score, String> getScoreDao() {
        if (scoreDao == null) {
            try {
                scoreDao = getDao(Score.class);
            } catch (SQLException e) {
                Log.e("getDocDao()", "SQLException", e);
            }
        }
        return scoreDao;
    }
}
