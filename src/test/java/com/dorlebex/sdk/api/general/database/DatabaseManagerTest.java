/*
 * Checks the holder count in handleDatabase: after two takes, the first give-back drops the count
 * to one and leaves the database open, and the second drops it to zero and closes it.
 */
package com.dorlebex.sdk.api.general.database;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    @Test
    public void keepsTheDatabaseOpenUntilTheLastHolderReleasesIt() {
        DatabaseManager dbManager = new DatabaseManager(RuntimeEnvironment.getApplication());
        // Both takes share the helper's one database object, so first reflects the close.
        SQLiteDatabase first = dbManager.handleDatabase(true);
        dbManager.handleDatabase(true);

        dbManager.handleDatabase(false);
        assertTrue(first.isOpen());

        dbManager.handleDatabase(false);
        assertFalse(first.isOpen());
    }
}
