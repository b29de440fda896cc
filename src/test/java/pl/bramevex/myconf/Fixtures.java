/*
 * Shared set-up for the Robolectric tests. It holds a JSON list of two congresses and helpers that
 * store that list and refill the first congress's database. Other helpers build screen intents
 * carrying congress id 1, point the app at a server URL and wait on the main looper. Tests call
 * congress first, since the screens look congresses up in AppPreferences by the ids given here.
 */
package pl.bramevex.myconf;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import base.BaseActivity;

import config.AppPreferences;

import database.DatabaseHelper;

import java.util.function.BooleanSupplier;

import model.AgendaItem;

import org.robolectric.RuntimeEnvironment;

/**
 * Test data: two stored congresses, the first with rows in its database.
 */
public class Fixtures {
    /**
     * Congress 1 has the code spring, which is why the data tests expect a request for
     * /spring.json. Congress 2 differs in name, description and premium.
     */
    public static final String CONGRESSES = "[{\"id\":1,\"code\":\"spring\",\"databaseName\":\"spring.db\",\"name\":\"Spring Forum\","
            + "\"description\":\"Held in spring\",\"premium\":false},{\"id\":2,\"code\":\"autumn\",\"databaseName\":\"autumn.db\","
            + "\"name\":\"Autumn Forum\",\"description\":\"Held in autumn\",\"premium\":true}]";

    public static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Stores the congresses, empties the first congress's database, which outlives a test, and runs
     * the statements on it.
     */
    public static AgendaItem congress(String... statements) {
        AppPreferences.setCongresses(context(), CONGRESSES);
        // Picks the congress with id 1 from the stored map.
        AgendaItem congress = AppPreferences.getCongresses(context()).get(1);
        DatabaseHelper.withDatabase(context(), congress, true, db -> {
            // Every table is emptied before the statements run, so rows from an earlier test never
            // carry over. With no statements, the tables are left empty.
            for (String table : new String[]{"agenda_items", "floorplans", "floorplan_items", "hotels", "info", "streams", "bcards", "notes"}) {
                db.delete(table, null, null);
            }
            for (String statement : statements) {
                db.execSQL(statement);
            }
            return null;
        });
        return congress;
    }

    public static Intent intent(Class<?> screen) {
        return new Intent(context(), screen).putExtra(BaseActivity.CONGRESS_ID_EXTRA, 1);
    }

    public static void setServerUrl(String url) {
        // commit writes the value before returning, so the screen started next finds it stored.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("server_url", url).commit();
    }

    /**
     * Runs the main looper until the condition holds, for ten seconds at most.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with a 20 ms sleep give the ten seconds. Each round idles the main looper so
        // that posted work, such as runOnUiThread callbacks, runs. The final assertion fails the
        // test if the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
