/*
 * How an app uses the library, with Robolectric standing in for the app: run it with
 * mvn -q test -Dtest=ConfigurationTableExample
 */
package com.dorlebex.sdk.example;

import android.content.Context;

import com.dorlebex.sdk.api.general.database.ConfigurationTable;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.utils.PropertiesObj;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Walks the table's public calls in order and prints the stored properties after each, so the
 * effect of every step shows in the output.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationTableExample {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Sends the Log lines that Robolectric captures, such as the SDK's debug and error lines,
        // to standard output.
        ShadowLog.stream = System.out;

        DatabaseManager dbManager = new DatabaseManager(context);
        // BaseTable's clearTable locks on this object; a fresh one is shared with no other table.
        ConfigurationTable configurationTable = new ConfigurationTable(dbManager, new Object());

        configurationTable.insertAppProperties(new PropertiesObj(new JSONObject("{\"server\":\"eu\",\"retries\":3}")));
        System.out.println("save many, then load all: " + configurationTable.loadAppProperties().getProperties());

        configurationTable.insertAppPropertiesAsync(new PropertiesObj(new JSONObject("{\"theme\":\"dark\"}")));
        // Gives the background save half a second to finish before the load.
        Thread.sleep(500);
        System.out.println("save many in the background, then load all: " + configurationTable.loadAppProperties().getProperties());

        configurationTable.insertProperties("limits", new JSONObject("{\"maxEvents\":100,\"batch\":10}"));
        System.out.println("save one object under \"limits\", then load it: " + configurationTable.loadProperties("limits"));

        // Removes only the "server" key; "retries", "theme" and "limits" remain.
        configurationTable.deleteProperty("server");
        System.out.println("delete \"server\", then load all: " + configurationTable.loadAppProperties().getProperties());

        configurationTable.deleteProperties();
        // No getProperties here: after deleteProperties the load returns null, which prints as
        // "null".
        System.out.println("delete all, then load all: " + configurationTable.loadAppProperties());
    }
}
