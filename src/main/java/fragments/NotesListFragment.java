/*
 * Lists the notes' texts ordered by type and then id. A tap opens the editor screen for that note,
 * passing its congress, type and id.
 */
package fragments;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import base.BaseActivity;
import base.SessionProvider;

import common.BaseFragment;

import java.util.HashMap;

import pl.bramevex.myconf.activities.NotesFragmentActivity;

/**
 * Lists the notes' texts; a tap opens that note's editor.
 */
public class NotesListFragment extends BaseFragment {
    public NotesListFragment() {
        // Type and id are selected even though only text is shown, because a tap reads them from
        // the row.
        super("SELECT type, id, text FROM notes ORDER BY type, id", "text");
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        HashMap<String, String> note = rows.get(position);
        Intent intent = new Intent(getActivity(), NotesFragmentActivity.class);
        // Passing the congress id makes the opened screen's session use this same congress,
        // whatever id is remembered.
        intent.putExtra(BaseActivity.CONGRESS_ID_EXTRA, ((SessionProvider) getActivity()).getSession().getCongressId());
        intent.putExtra("type", note.get("type"));
        // The id comes back from the query as text, so it is parsed into the int the editor
        // expects.
        intent.putExtra("id", Integer.parseInt(note.get("id")));
        intent.putExtra("fromDrawer", false);
        startActivity(intent);
    }
}
