/*
 * Lists the rows of a fixed SQL query on the current congress's database, and reruns the query on
 * every resume so that changes made in other screens show. query is also used on its own by
 * screens that need rows without a list. It looks up the congress through the SessionProvider
 * activity and reads under the database's read lock.
 */
package common;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleAdapter;

import androidx.fragment.app.ListFragment;

import base.SessionProvider;

import database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import model.AgendaItem;

/**
 * Base of the list fragments: each time it shows, it lists the rows of its query on the current
 * congress's database, one line per column.
 */
public class BaseFragment extends ListFragment {
    private final String sql;
    private final String[] columns;
    /**
     * Replaced on each resume. Subclasses index it by list position, so it must stay the adapter's
     * own data.
     */
    protected ArrayList<HashMap<String, String>> rows;

    protected BaseFragment(String sql, String... columns) {
        this.sql = sql;
        this.columns = columns;
    }

    @Override
    public void onResume() {
        super.onResume();
        rows = query(getActivity(), sql);
        // One text view id per shown column. copyOf cuts the pair down to one for a single column,
        // and pads with zeros past two.
        int[] lines = Arrays.copyOf(new int[]{android.R.id.text1, android.R.id.text2}, columns.length);
        // A single column uses the one-line layout; two or more use the two-line layout.
        setListAdapter(new SimpleAdapter(getActivity(), rows, columns.length == 1 ? android.R.layout.simple_list_item_1
                : android.R.layout.simple_list_item_2, columns, lines));
    }

    /**
     * The rows of sql on the database of ctx's congress, read under its read lock; none when the
     * session has no congress.
     */
    public static ArrayList<HashMap<String, String>> query(Context ctx, String sql, String... args) {
        // ctx must implement SessionProvider, or the cast throws.
        AgendaItem congress = ((SessionProvider) ctx).getSession().getCongress();
        if (congress == null) {
            return new ArrayList<>();
        }
        // The read lock is shared with other readers and waits only for a writer.
        return DatabaseHelper.withDatabase(ctx, congress, false, db -> {
            ArrayList<HashMap<String, String>> rows = new ArrayList<>();
            try (Cursor c = db.rawQuery(sql, args)) {
                while (c.moveToNext()) {
                    HashMap<String, String> row = new HashMap<>();
                    for (int i = 0; i < c.getColumnCount(); i++) {
                        // Every value is read as text, so numbers come back as strings and SQL
                        // NULL as null. A repeated column name keeps the last value.
                        row.put(c.getColumnName(i), c.getString(i));
                    }
                    rows.add(row);
                }
            }
            return rows;
        });
    }
}
