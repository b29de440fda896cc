/*
 * Reads and writes the app's own preferences file, plus the server address setting in the default
 * preferences. The congress list is kept as raw JSON text and parsed again on every read, so a new
 * setCongresses shows up on the next read. The server addresses come from a comma-separated
 * setting, with a built-in string resource as the fallback.
 */
package config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Hashtable;

import model.AgendaItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.bramevex.myconf.R;
import pl.bramevex.myconf.common.AppLog;

/**
 * The app's stored settings: the congress list as the server gave it, the floorplan attachments
 * flag and the server addresses.
 */
public class AppPreferences {
    private static SharedPreferences preferences(Context ctx) {
        return ctx.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public static void setCongresses(Context ctx, String json) {
        preferences(ctx).edit().putString("congresses", json).apply();
    }

    /**
     * The stored congresses.json, a JSON array of congresses, by id.
     */
    public static Hashtable<Integer, AgendaItem> getCongresses(Context ctx) {
        Hashtable<Integer, AgendaItem> congresses = new Hashtable<>();
        try {
            // A missing setting reads as an empty array, which gives an empty table.
            JSONArray array = new JSONArray(preferences(ctx).getString("congresses", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // A duplicate id keeps the last entry. A missing id, name, code or databaseName
                // throws and ends the loop, while a missing description or premium falls back to
                // the opt defaults.
                congresses.put(o.getInt("id"), new AgendaItem(o.getInt("id"), o.getString("name"), o.getString("code"),
                        o.getString("databaseName"), o.optString("description"), o.optBoolean("premium")));
            }
        } catch (JSONException e) {
            // Congresses read before the bad entry stay in the table; the rest are lost.
            AppLog.error("AppPreferences", "Stored congresses can't be read: " + e.getMessage());
        }
        return congresses;
    }

    public static void setAttachmentsAvailable(Context ctx, Boolean available) {
        preferences(ctx).edit().putBoolean("attachmentsAvailable", available).apply();
    }

    /**
     * The base URLs, tried in order, from the comma-separated "server_url" setting.
     */
    public static String[] getServerUrls(Context ctx) {
        // Example: a setting of "a , b" splits into "a" and "b". When the setting is absent, the
        // server_url string resource is used.
        return PreferenceManager.getDefaultSharedPreferences(ctx)
                .getString("server_url", ctx.getString(R.string.server_url)).trim().split("\\s*,\\s*");
    }
}
