/*
 * Lists the congresses stored in AppPreferences at once. It then fetches congresses.json from the
 * configured server URLs on a background thread. If the reply looks like a JSON array, it stores
 * the reply and redraws the list on the UI thread. The congresses field holds the rows in the
 * order they are shown, so a tap's position maps straight to a congress. A tap saves that
 * congress's id as the current congress, opens the agenda with the id and closes this screen.
 */
package pl.bramevex.myconf.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import base.BaseActivity;

import config.AppPreferences;

import java.util.ArrayList;
import java.util.Comparator;

import model.AgendaItem;

import pl.bramevex.myconf.common.net.HttpConnector;

/**
 * The launcher: lists the stored congresses while it fetches the server's list, and opens the agenda
 * of the congress that is tapped.
 */
public class CongressManager extends ListActivity {
    /**
     * Holds the congresses in the order shown, sorted by id. showCongresses rebuilds it and
     * onListItemClick reads it, both on the UI thread.
     */
    private final ArrayList<AgendaItem> congresses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showCongresses();
        new Thread(() -> {
            String json = HttpConnector.tryGetContentFromUrls("congresses.json", AppPreferences.getServerUrls(this), null);
            // Only a JSON array replaces the stored list, so an error page keeps the last one.
            if (json != null && json.trim().startsWith("[")) {
                AppPreferences.setCongresses(this, json);
                runOnUiThread(this::showCongresses);
            }
        }).start();
    }

    private void showCongresses() {
        congresses.clear();
        congresses.addAll(AppPreferences.getCongresses(this).values());
        // Sorting by id keeps the rows stable whatever order the stored map yields; for example,
        // ids 2 and 1 show as 1 then 2.
        congresses.sort(Comparator.comparingInt(AgendaItem::getId));
        ArrayList<String> names = new ArrayList<>();
        for (AgendaItem congress : congresses) {
            names.add(congress.getName());
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int congressId = congresses.get(position).getId();
        // Stored under current_congress so that screens started later without the id extra can
        // fall back to this congress.
        getSharedPreferences("current_congress", MODE_PRIVATE).edit().putInt("congressId", congressId).apply();
        Intent intent = new Intent(getApplicationContext(), AgendaSherlockFragmentActivity.class);
        intent.putExtra(BaseActivity.CONGRESS_ID_EXTRA, congressId);
        startActivity(intent);
        // Once a congress is chosen, the launcher closes rather than staying under the agenda.
        finish();
    }
}
