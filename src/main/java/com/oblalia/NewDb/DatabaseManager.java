package com.oblalia.NewDb;

import android.content.Context;

/**
 * Holds the one DatabaseHelper of the application, so every logger and manager shares it.
 */
public class DatabaseManager {

    private static DatabaseManager instance;

    private final Context context;
    private final DatabaseHelper helper;

    private DatabaseManager(Context context) {
        this.context = context;
        this.helper = new DatabaseHelper(context);
    }

    /**
     * The helper is built once for the application context; a new application (as each test
     * gets) builds its own.
     */
    public static synchronized DatabaseManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new DatabaseManager(application);
        }
        return instance;
    }

    public DatabaseHelper getHelper() {
        return helper;
    }
}
