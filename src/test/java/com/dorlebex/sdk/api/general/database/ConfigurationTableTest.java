/*
 * Runs ConfigurationTable against a real SQLite database under Robolectric, with a new
 * DatabaseManager and table for each test. The tests pin how saving many properties, saving one
 * JSON object under a key, background saves, deletes and loads behave. They include null on an
 * empty table and on text that is no JSON object, and that loads close every cursor they open.
 */
package com.dorlebex.sdk.api.general.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.dorlebex.sdk.api.general.utils.PropertiesObj;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTableTest {

    private DatabaseManager mDBmanager;
    private ConfigurationTable mTable;


    @Before
    public void setUp() {
        mDBmanager = new DatabaseManager(RuntimeEnvironment.getApplication());
        mTable = new ConfigurationTable(mDBmanager, new Object());
    }


    private static PropertiesObj properties(String json) throws Exception {
        return new PropertiesObj(new JSONObject(json));
    }


    @Test
    public void createsTheTableOnFirstUse() {
        // Taking the database makes SQLiteOpenHelper run onCreate, which creates the table.
        SQLiteDatabase db = mDBmanager.handleDatabase(true);
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{ConfigurationTable.TABLE_NAME});
        assertEquals(1, cursor.getCount());
        cursor.close();
        // Gives the database back so the holder count returns to zero and it closes.
        mDBmanager.handleDatabase(false);
    }


    @Test
    public void savesManyPropertiesAsTextAndLoadsThemAll() throws Exception {
        mTable.insertAppProperties(properties("{\"name\":\"demo\",\"count\":5}"));

        JSONObject loaded = mTable.loadAppProperties().getProperties();
        assertEquals(2, loaded.length());
        assertEquals("demo", loaded.get("name"));
        // Each value comes back as text, so the number 5 loads as "5".
        assertEquals("5", loaded.get("count"));
    }


    @Test
    public void savesManyPropertiesInTheBackground() throws Exception {
        mTable.insertAppPropertiesAsync(properties("{\"mode\":\"async\"}"));

        // Polls every 20 ms for up to ten seconds, since loadAppProperties gives null until the
        // background save has written a row.
        long deadline = System.currentTimeMillis() + 10000;
        PropertiesObj loaded = mTable.loadAppProperties();
        while (loaded == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            loaded = mTable.loadAppProperties();
        }
        assertEquals("async", loaded.getProperties().getString("mode"));
    }


    @Test
    public void savesOneObjectUnderAKeyAndLoadsItBack() throws Exception {
        mTable.insertProperties("limits", new JSONObject("{\"max\":3}"));

        assertEquals(3, mTable.loadProperties("limits").getInt("max"));
        // A key with no row loads as null.
        assertNull(mTable.loadProperties("missing"));
    }


    @Test
    public void secondSaveOfAKeyReplacesItsRow() throws Exception {
        mTable.insertProperties("limits", new JSONObject("{\"max\":3}"));
        // Saving "limits" again through the many-properties path overwrites the row written by
        // insertProperties rather than adding a second one.
        mTable.insertAppProperties(properties("{\"limits\":{\"max\":7}}"));

        assertEquals(1, mTable.loadAppProperties().getProperties().length());
        assertEquals(7, mTable.loadProperties("limits").getInt("max"));
    }


    @Test
    public void emptyOrNullPropertiesWriteNothing() throws Exception {
        mTable.insertAppProperties(null);
        mTable.insertAppProperties(new PropertiesObj(null));
        mTable.insertAppProperties(properties("{}"));
        // A null key is expected to write no row either.
        mTable.insertProperties(null, new JSONObject("{\"a\":1}"));

        assertNull(mTable.loadAppProperties());
    }


    @Test
    public void loadPropertiesGivesNullForTextThatIsNoJsonObject() throws Exception {
        mTable.insertAppProperties(properties("{\"count\":5}"));

        // "count" holds the text "5", which cannot parse as a JSON object, so the load yields null
        // instead of throwing.
        assertNull(mTable.loadProperties("count"));
    }


    @Test
    public void loadsCloseTheirCursorsWhenNothingIsFoundOrParsed() throws Exception {
        final List<Cursor> cursors = new ArrayList<>();
        // A cursor factory set on the helper records every cursor that queries create, so the test
        // can check that each was closed.
        mDBmanager.setOpenParams(new SQLiteDatabase.OpenParams.Builder().setCursorFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                Cursor cursor = new SQLiteCursor(driver, editTable, query);
                cursors.add(cursor);
                return cursor;
            }
        }).build());

        mTable.loadAppProperties();
        mTable.loadProperties("missing");
        mTable.insertAppProperties(properties("{\"count\":5}"));
        mTable.loadProperties("count");

        // Three cursors means each load opens exactly one, whether it finds no row or fails to
        // parse, and the insert opens none.
        assertEquals(3, cursors.size());
        for (Cursor cursor : cursors)
            assertTrue(cursor.isClosed());
    }


    @Test
    public void deletesOneKeyAndLeavesTheOthers() throws Exception {
        mTable.insertAppProperties(properties("{\"keep\":\"1\",\"drop\":\"2\"}"));

        mTable.deleteProperty("drop");

        JSONObject loaded = mTable.loadAppProperties().getProperties();
        assertFalse(loaded.has("drop"));
        assertTrue(loaded.has("keep"));
    }


    @Test
    public void deletesAllProperties() throws Exception {
        mTable.insertAppProperties(properties("{\"a\":\"1\",\"b\":\"2\"}"));

        mTable.deleteProperties();

        // deleteProperties leaves no row, so the load gives null as on an empty table.
        assertNull(mTable.loadAppProperties());
    }
}
