/*
 * The superclass of the SDK's tables: it keeps the DatabaseManager and the lock object that a table
 * is built with, logs each piece of database work, and empties a whole table.
 */
package com.dorlebex.sdk.api.general.database;

import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.sdk.api.general.utils.SDKLogger;

public class BaseTable {

    private final String TAG = BaseTable.class.getName();

    protected final DatabaseManager mDBmanager;
    protected final Object mSyncObject;


    public BaseTable(DatabaseManager dbManager, Object syncObject) {
        mDBmanager = dbManager;
        mSyncObject = syncObject;
    }


    /**
     * Not synchronized on the table: an ANRBuster's thread calls it while the caller holds that
     * lock and waits for the thread.
     */
    protected void printDBLog(DBactionType actionType, String methodName, String tableName, int numberOfRows) {
        SDKLogger.printDebugLog(TAG, actionType + " in " + methodName + " on " + tableName + " : " + numberOfRows + " rows");
    }


    protected void clearTable(String tableName) {
        synchronized (mSyncObject) {
            int rowsDeleted = 0;
            try {
                SQLiteDatabase writeSQLDB = mDBmanager.handleDatabase(true);
                // The where clause "1" makes SQLite count the rows that it deletes.
                rowsDeleted = writeSQLDB.delete(tableName, "1", null);
            } catch (Exception exception) {
                SDKLogger.printErrorLog(TAG, "Error when trying to clear " + tableName + " : " + exception.getMessage());
            } finally {
                mDBmanager.handleDatabase(false);
            }
            printDBLog(DBactionType.DELETE, "clearTable", tableName, rowsDeleted);
        }
    }
}
