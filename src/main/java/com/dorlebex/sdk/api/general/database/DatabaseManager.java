/*
 * Opens the SDK's one SQLite database and creates its tables on first use. Callers take the
 * database with handleDatabase(true) and give it back with handleDatabase(false); it is closed
 * only when the last of them has given it back.
 */
package com.dorlebex.sdk.api.general.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseManager extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "dorlebex_sdk.db";
    private static final int DATABASE_VERSION = 1;

    private int mOpenCounter = 0;


    public DatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        ConfigurationTable.onCreate(db);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ConfigurationTable.onUpgrade(db, oldVersion, newVersion);
    }


    /**
     * true counts one more holder and returns the writable database; false counts one holder
     * less, closes the database when none is left, and returns null.
     */
    public synchronized SQLiteDatabase handleDatabase(boolean open) {
        if (open) {
            // Counted before opening, so the caller's handleDatabase(false) in its finally block
            // stays balanced even when opening fails.
            mOpenCounter++;
            return getWritableDatabase();
        }
        mOpenCounter--;
        if (mOpenCounter == 0)
            close();
        return null;
    }
}
