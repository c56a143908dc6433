/*
 * Stores SDK configuration as key/value text rows in one SQLite table, where writing an existing
 * key replaces its row. Bulk writes and the full read run inside an ANRBuster, while single-key
 * writes, reads and deletes run directly on the calling thread. Every operation opens the database
 * with handleDatabase(true) and releases it with handleDatabase(false) in a finally block, so the
 * pair stays balanced even when a step fails. Methods are synchronized on the instance and also on
 * the mSyncObject passed in at construction, which orders them against any other code locking that
 * same object. Failures inside the database work are logged or swallowed rather than thrown to the
 * caller.
 */
package com.dorlebex.sdk.api.general.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.sdk.api.anr_handler.ANRBuster;
import com.dorlebex.sdk.api.general.utils.PropertiesObj;
import com.dorlebex.sdk.api.general.utils.SDKLogger;

import java.util.Iterator;

import org.json.JSONObject;

public class ConfigurationTable extends BaseTable {

    private final String TAG = ConfigurationTable.class.getName();

    public static final String TABLE_NAME = "PropertiesTable";
    private static final String COLUMN_PROPERTY_KEY = "COLUMN_PROPERTY_KEY";
    private static final String COLUMN_PROPERTY_VALUE = "COLUMN_PROPERTY_VALUE";


    public ConfigurationTable(DatabaseManager dbManager, Object syncObject) {
        super(dbManager, syncObject);
    }


    /**
     * The key column is the PRIMARY KEY, which is what lets the CONFLICT_REPLACE inserts below
     * overwrite a key's earlier row instead of adding a duplicate.
     */
    public synchronized static void onCreate(SQLiteDatabase db) {
        if (db != null) {
            String query = "CREATE TABLE "
                    + TABLE_NAME
                    + "(" + COLUMN_PROPERTY_KEY + " TEXT PRIMARY KEY ,"
                    + COLUMN_PROPERTY_VALUE + " TEXT)";
            db.execSQL(query);
        }
    }


    public synchronized static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    public synchronized void insertAppProperties(final PropertiesObj propertiesObj) {
        // Nothing is written when the object, its properties or the manager is null, or when the
        // JSON object has no keys; the if governs the whole synchronized block that follows.
        if (mDBmanager != null && propertiesObj != null && propertiesObj.getProperties() != null && propertiesObj.getProperties().length() > 0)
            synchronized (mSyncObject) {
                ANRBuster<Void, Void> anrBuster = new ANRBuster<Void, Void>() {

                    @Override
                    public Void onStart(Void parameter) {
                        int numberOfRows = 0;
                        SQLiteDatabase writeSQLDB = null;
                        try {
                            writeSQLDB = mDBmanager.handleDatabase(true);
                            writeSQLDB.beginTransaction();
                            ContentValues contentValues = new ContentValues();
                            JSONObject properties = propertiesObj.getProperties();
                            // All keys are collected into an array sized by length() before any
                            // row is written, so the insert loop works from a fixed list of keys.
                            String[] keys = new String[properties.length()];
                            Iterator<String> iter = properties.keys();
                            int i = 0;
                            while (iter.hasNext()) {
                                keys[i++] = iter.next();
                            }

                            for (String key : keys) {
                                contentValues.put(COLUMN_PROPERTY_KEY, key);
                                // getString turns a non-string value into its text, so a number 5
                                // is stored as "5" and a nested object as its JSON text; a null
                                // value throws and aborts the whole batch.
                                contentValues.put(COLUMN_PROPERTY_VALUE, properties.getString(key));
                                // One ContentValues is reused for every row; both columns are
                                // overwritten on each pass, so no value carries over from the
                                // previous key.
                                long result = writeSQLDB.insertWithOnConflict(TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                                // insertWithOnConflict returns -1 when a row fails, so only
                                // accepted rows are counted; three keys that all insert give
                                // numberOfRows 3.
                                if (result != -1) {
                                    numberOfRows++;
                                }
                            }
                            // Lets other threads waiting on the database run before this
                            // transaction is marked successful.
                            writeSQLDB.yieldIfContendedSafely();
                            writeSQLDB.setTransactionSuccessful();
                        } catch (Throwable throwable) {
                            SDKLogger.printErrorLog(TAG, "Error when trying to insert app properties : " + throwable.getMessage());
                        } finally {
                            // endTransaction without setTransactionSuccessful rolls back, so an
                            // exception on any key discards every row written in this call.
                            if (writeSQLDB != null && writeSQLDB.inTransaction())
                                writeSQLDB.endTransaction();
                            mDBmanager.handleDatabase(false);
                        }
                        printDBLog(DBactionType.INSERT, "insertAppProperties", TABLE_NAME, numberOfRows);

                        return null;
                    }


                    @Override
                    public void onANRDetected() {

                    }


                    @Override
                    public void onSuccess() {

                    }
                };
                // start() drives onStart; its Void result is not used.
                anrBuster.start();
            }
    }


    /**
     * Stores the whole JSON object as its string text under a single key, replacing any earlier
     * row for that key; loadProperties parses it back.
     */
    public synchronized void insertProperties(String key, JSONObject properties) {
        if (mDBmanager != null && properties != null && key != null)
            synchronized (mSyncObject) {
                SQLiteDatabase writeSQLDB = null;
                try {
                    writeSQLDB = mDBmanager.handleDatabase(true);
                    writeSQLDB.beginTransaction();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(COLUMN_PROPERTY_KEY, key);
                    contentValues.put(COLUMN_PROPERTY_VALUE, properties.toString());
                    writeSQLDB.insertWithOnConflict(TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);

                    writeSQLDB.yieldIfContendedSafely();
                    writeSQLDB.setTransactionSuccessful();
                } catch (Throwable throwable) {
                    SDKLogger.printErrorLog(TAG, "Error when trying to insert properties : " + throwable.getMessage());
                } finally {
                    if (writeSQLDB != null && writeSQLDB.inTransaction())
                        writeSQLDB.endTransaction();
                    mDBmanager.handleDatabase(false);
                }

                // The row count is always logged as 0 here, since the insert result is not
                // checked.
                printDBLog(DBactionType.INSERT, "insertProperties", TABLE_NAME, 0);
            }
    }


    /**
     * Each call starts a new thread and returns at once; null or empty input simply ends that
     * thread, because insertAppProperties makes its own checks.
     */
    public synchronized void insertAppPropertiesAsync(final PropertiesObj propertiesObj) {
        Thread insertThread = new Thread(new Runnable() {
            @Override
            public void run() {
                insertAppProperties(propertiesObj);
            }
        });
        insertThread.start();
    }


    /**
     * Returns null when there is no manager, when the table is empty, or when reading fails.
     */
    public synchronized PropertiesObj loadAppProperties() {
        PropertiesObj resultObj = null;
        if (mDBmanager != null) {
            synchronized (mSyncObject) {
                ANRBuster<Void, PropertiesObj> anrBuster = new ANRBuster<Void, PropertiesObj>() {

                    @Override
                    public PropertiesObj onStart(Void parameter) {
                        PropertiesObj propertiesObj = null;
                        Cursor cursor = null;
                        try {
                            // The same handleDatabase(true) call used for writes is used for
                            // reading, so it is released the same way in the finally block.
                            SQLiteDatabase readSQLDB = mDBmanager.handleDatabase(true);
                            cursor = readSQLDB.query(TABLE_NAME, null, null, null, null, null, null);

                            if (cursor != null && cursor.getCount() > 0) {
                                JSONObject properties = new JSONObject();
                                cursor.moveToFirst();
                                do {
                                    String key = cursor.getString(cursor.getColumnIndex(COLUMN_PROPERTY_KEY));
                                    String value = cursor.getString(cursor.getColumnIndex(COLUMN_PROPERTY_VALUE));

                                    // Every value is put back as a string, so a JSON object saved
                                    // by insertProperties returns here as its text, not as a
                                    // nested JSONObject.
                                    properties.put(key, value);

                                } while (cursor.moveToNext());

                                propertiesObj = new PropertiesObj(properties);
                            }
                        } catch (Exception exception) {
                            SDKLogger.printErrorLog(TAG, "Error when trying to load app properties: " + exception.getMessage());
                        } finally {
                            if (cursor != null)
                                cursor.close();
                            mDBmanager.handleDatabase(false);
                        }
                        printDBLog(DBactionType.LOAD, "loadAppProperties", TABLE_NAME, 0);
                        return propertiesObj;
                    }


                    @Override
                    public void onANRDetected() {

                    }


                    @Override
                    public void onSuccess() {

                    }
                };
                // The PropertiesObj built in onStart is handed back through start() and returned
                // to the caller.
                resultObj = anrBuster.start();
            }
        }
        return resultObj;
    }


    public synchronized JSONObject loadProperties(String key) {
        JSONObject resultObj = null;
        if (mDBmanager != null && key != null) {
            synchronized (mSyncObject) {
                Cursor cursor = null;
                try {
                    SQLiteDatabase readSQLDB = mDBmanager.handleDatabase(true);
                    // The key is bound through the ? placeholder rather than joined into the SQL
                    // text.
                    cursor = readSQLDB.query(TABLE_NAME, null, COLUMN_PROPERTY_KEY + "=?", new String[]{key}, null, null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        String propertyValue = cursor.getString(cursor.getColumnIndex(COLUMN_PROPERTY_VALUE));
                        // Parsing fails for a value that is not JSON object text, such as "5"
                        // written by insertAppProperties; the exception is caught and null is
                        // returned.
                        resultObj = new JSONObject(propertyValue);
                    }
                } catch (Exception exception) {
                    SDKLogger.printErrorLog(TAG, "Error when trying to load properties: " + exception.getMessage());
                } finally {
                    if (cursor != null)
                        cursor.close();
                    mDBmanager.handleDatabase(false);
                }

                printDBLog(DBactionType.LOAD, "loadProperties", TABLE_NAME, 0);
            }

        }
        return resultObj;
    }


    public synchronized void deleteProperty(String property) {
        synchronized (mSyncObject) {
            if (property != null) {
                int deletedItems = 0;
                try {
                    SQLiteDatabase writeSQLDB = mDBmanager.handleDatabase(true);
                    String selection = COLUMN_PROPERTY_KEY + "=?";
                    deletedItems = writeSQLDB.delete(TABLE_NAME, selection, new String[]{property});
                    // A result of -1 is turned into 0, so the logged count is never negative.
                    if (deletedItems == -1)
                        deletedItems = 0;
                } catch (Exception exception) {
                    // Deletion failures are ignored; zero rows are reported
                } finally {
                    mDBmanager.handleDatabase(false);
                }
                printDBLog(DBactionType.DELETE, "deleteProperty", TABLE_NAME, deletedItems);
            }
        }
    }


    public synchronized void deleteProperties() {
        if (mDBmanager != null) {
            // Removing every row is handed to clearTable with this table's name.
            clearTable(TABLE_NAME);
        }
    }
}
