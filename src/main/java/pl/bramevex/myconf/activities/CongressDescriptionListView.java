/*
 * Shows every congress stored in AppPreferences as a two-line row, with the name above the
 * description, rebuilding the rows each time the screen is created.
 */
package pl.bramevex.myconf.activities;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.SimpleAdapter;

import config.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;

import model.AgendaItem;

/**
 * The stored congresses' names and descriptions.
 */
public class CongressDescriptionListView extends ListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each row is a map keyed by "name" and "description". SimpleAdapter reads those keys in
        // the order given below and puts the values into text1 and text2 of the built-in two-line
        // layout.
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        for (AgendaItem congress : AppPreferences.getCongresses(this).values()) {
            HashMap<String, String> row = new HashMap<>();
            row.put("name", congress.getName());
            row.put("description", congress.getDescription());
            rows.add(row);
        }
        setListAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "description"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }
}
