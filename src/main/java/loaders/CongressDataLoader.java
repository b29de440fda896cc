/*
 * Runs off the main thread: it fetches the congress's data file from the server addresses, parses
 * each table's rows into ContentValues, then empties and refills those tables under the database's
 * write lock. Parsing is finished before the database is touched, so a bad reply changes nothing.
 * All writes share one transaction, so a failed insert rolls back every table.
 */
package loaders;

import android.content.AsyncTaskLoader;
import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;

import config.AppPreferences;

import database.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import model.AgendaItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.bramevex.myconf.common.AppLog;
import pl.bramevex.myconf.common.net.HttpConnector;

/**
 * Fetches a congress's "<code>.json", an object of table names and their rows, and replaces those
 * tables' rows in the congress database in one transaction. True when it stored them, false when
 * nothing usable came.
 */
public class CongressDataLoader extends AsyncTaskLoader<Boolean> {
    private final AgendaItem congress;

    public CongressDataLoader(Context ctx, AgendaItem congress) {
        super(ctx);
        this.congress = congress;
    }

    @Override
    protected void onStartLoading() {
        // Nothing is cached, so every start fetches and stores the data again.
        forceLoad();
    }

    @Override
    public Boolean loadInBackground() {
        String json = HttpConnector.tryGetContentFromUrls(congress.getCode() + ".json", AppPreferences.getServerUrls(getContext()), null);
        HashMap<String, ArrayList<ContentValues>> tables = new HashMap<>();
        try {
            // No reply becomes empty text, which JSONObject rejects, so a failed fetch ends in the
            // catch below and returns false.
            JSONObject content = new JSONObject(json == null ? "" : json);
            for (Iterator<String> names = content.keys(); names.hasNext(); ) {
                String table = names.next();
                JSONArray rows = content.getJSONArray(table);
                ArrayList<ContentValues> values = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    ContentValues columns = new ContentValues();
                    for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                        String column = keys.next();
                        // Every value is put as text, since getString turns numbers into their
                        // text; SQLite's column affinity turns them back for INTEGER columns.
                        columns.put(column, row.getString(column));
                    }
                    values.add(columns);
                }
                tables.put(table, values);
            }
        } catch (JSONException e) {
            AppLog.error("CongressDataLoader", "No congress data for " + congress.getCode() + ": " + e.getMessage());
            // Nothing has been written yet, so the database is left as it was.
            return false;
        }
        // The write lock keeps readers out until the replacement has committed or rolled back.
        return DatabaseHelper.withDatabase(getContext(), congress, true, db -> {
            db.beginTransaction();
            try {
                for (Map.Entry<String, ArrayList<ContentValues>> table : tables.entrySet()) {
                    // Tables named in the reply are emptied before their rows go in. Tables the
                    // reply leaves out keep their rows.
                    db.delete(table.getKey(), null, null);
                    for (ContentValues row : table.getValue()) {
                        // insertOrThrow turns a bad row, such as an unknown column, into an
                        // SQLException, which aborts the whole transaction.
                        db.insertOrThrow(table.getKey(), null, row);
                    }
                }
                db.setTransactionSuccessful();
                // An empty object commits no change and still reports false.
                return !tables.isEmpty();
            } catch (SQLException e) {
                AppLog.error("CongressDataLoader", "Congress data not stored: " + e.getMessage());
                return false;
            } finally {
                // Without setTransactionSuccessful, ending the transaction rolls back every delete
                // and insert.
                db.endTransaction();
            }
        });
    }
}
