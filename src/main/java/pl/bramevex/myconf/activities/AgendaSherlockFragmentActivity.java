/*
 * Shows the congress's agenda item names in a list. It fills the list from the database at once,
 * then starts a loader that fetches the congress data from the server and stores it. When the
 * loader finishes, whatever the result, the list is queried again, so fresh data shows as soon as
 * it is stored.
 */
package pl.bramevex.myconf.activities;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import base.BaseActivity;

import common.BaseFragment;

import loaders.CongressDataLoader;

/**
 * The congress's agenda. It lists the stored agenda items, loads the congress's data from the
 * server and lists them again when the load has finished.
 */
public class AgendaSherlockFragmentActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Boolean> {
    private ListView agendaList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        agendaList = new ListView(this);
        setContentView(agendaList);
        // The session must have a congress here, since its name is read directly. An icon of 0
        // sets no icon.
        setupActionBar(getSession().getCongress().getName(), 0);
        // Stored items show at once, before the server data arrives.
        showAgendaItems();
        // The loader's result is delivered to onLoadFinished on the main thread.
        getLoaderManager().initLoader(1, null, this);
    }

    private void showAgendaItems() {
        agendaList.setAdapter(new SimpleAdapter(this, BaseFragment.query(this, "SELECT name FROM agenda_items ORDER BY id"),
                android.R.layout.simple_list_item_1, new String[]{"name"}, new int[]{android.R.id.text1}));
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        return new CongressDataLoader(this, getSession().getCongress());
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean stored) {
        // Lists again whether or not the load stored anything, since the database is the source
        // either way.
        showAgendaItems();
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
    }
}
