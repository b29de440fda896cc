/*
 * A dialog-style screen where the user types an agenda item name, a presenter name, or both.
 * Autocomplete suggestions come from two string lists passed in the launching intent. The result
 * is sent as a broadcast, not as an activity result. onCreate wires the views and then starts
 * loadTask on a new thread. loadTask reads the lists under the congress database read lock and
 * posts message 1 to the handler, which attaches the adapters on the main thread. The search
 * button and the back key each broadcast an outcome and then finish the screen.
 */
package pl.bramevex.myconf.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import base.BaseActivity;
import base.SessionProvider;

import config.AppPreferences;
import config.SessionState;

import database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import locking.DatabaseLocks;

import model.AgendaItem;

import pl.bramevex.myconf.R;

public class AgendaItemSearchCategories extends Activity implements SessionProvider {
    /**
     * Written by the loader thread and read by the handler after message 1. A list stays null when
     * its intent extra is absent, and then that field gets no suggestions.
     */
    private ArrayList<String> streamsNames, presenterNames;
    private Button searchButton;
    private AutoCompleteTextView nameInput, presenterInput;
    private String agendaItemName, presenterName;
    private Context appContext;
    /**
     * Congress table keyed by id. It is loaded from AppPreferences on the first getSession call
     * and reused by later calls.
     */
    private Hashtable<Integer, AgendaItem> itemsById;

    @Override
    public SessionState getSession() {
        // The congress id is the intent extra if present, otherwise "congressId" from the
        // "current_congress" preferences, otherwise -1.
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("current_congress",
                Context.MODE_PRIVATE);
        int cachedCongressId = -1;
        if (preferences != null) {
            cachedCongressId = preferences.getInt("congressId", -1);
        }
        if (itemsById == null) {
            itemsById = AppPreferences.getCongresses(getApplicationContext());
        }
        // For example, with no extra and 12 stored in preferences, the id is 12. The resolved id
        // must be a key of itemsById, because the congress is used below without a null check.
        int extraCongressId = getIntent().getIntExtra(BaseActivity.CONGRESS_ID_EXTRA, cachedCongressId);
        AgendaItem congress = itemsById.get(extraCongressId);
        SessionState session = new SessionState();
        session.setCongressId(congress.getId());
        session.setCongress(congress);
        return session;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // RETRIEVE AGENDA ITEM NAME
            agendaItemName = nameInput.getText().toString();
            presenterName = presenterInput.getText().toString();

            // Whitespace-only input counts as nothing entered and cancels the search.
            if ((agendaItemName != null && agendaItemName.trim().length() != 0) || (presenterName != null && presenterName.trim().length() != 0)) {
                Intent intent = new Intent();
                // CHECK AGENDA ITEM
                if (agendaItemName != null && agendaItemName.trim().length() > 0) {
                    intent.putExtra("agendaitemname", agendaItemName.trim());
                }

                // CHECK PRESENTER
                if (presenterName != null && presenterName.trim().length() > 0) {
                    intent.putExtra("presentername", presenterName.trim());
                }

                // The outcome leaves this screen only through these broadcast actions, so
                // receivers must listen for both this one and the cancelled one.
                intent.setAction("agendaitem_search_streams");
                sendBroadcast(intent);
                finish();
            } else {
                // Nothing entered: cancel the search
                Intent intent = new Intent();
                intent.setAction("agendaitem_search_cancelled");
                sendBroadcast(intent);
                finish();
            }
        }

    };

    /**
     * The handler is created during construction on the main thread, so handleMessage runs there
     * and may touch the views. The value what == 1 means the suggestion lists have been read.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (streamsNames != null) {
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(appContext,
                            R.layout.autocomplete_list_item, streamsNames);
                    nameInput.setAdapter(adapter);
                }

                // PRESENTERS
                if (presenterNames != null) {
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(appContext,
                            R.layout.autocomplete_list_item, presenterNames);
                    presenterInput.setAdapter(adapter);
                }
            }
        }
    };

    /**
     * Runs off the main thread. It takes the congress database read lock before opening the
     * database and closes the database before releasing the lock. The lists themselves come from
     * the intent. The views are not touched here; the handler message hands over to the main
     * thread.
     */
    private Runnable loadTask = new Runnable() {
        public void run() {
            AgendaItem congress = getSession().getCongress();
            ReentrantReadWriteLock lock = DatabaseLocks.getLock(congress.getDatabaseName());
            ReentrantReadWriteLock.ReadLock read = lock.readLock();
            read.lock();
            DatabaseHelper database = DatabaseHelper.getInstance(AgendaItemSearchCategories.this, congress.getDatabaseName());
            database.open();
            streamsNames = getIntent().getStringArrayListExtra("streamsItemsNames");
            presenterNames = getIntent().getStringArrayListExtra("presenterItemsNames");
            database.close();
            read.unlock();
            Message msg = handler.obtainMessage();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept for building the adapters in the handler.
        appContext = getApplicationContext();
        // requestWindowFeature must run before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_agendaitems_categories);

        // Set dialog attributes
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The dialog spans the full window width.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        nameInput = findViewById(R.id.search_agenda_item_name);
        presenterInput = findViewById(R.id.search_agenda_item_presenter);

        searchButton = findViewById(R.id.start_search_agenda_items);
        searchButton.setOnClickListener(clickListener);

        // The loader starts only after the input views are assigned, because the handler's message
        // uses them.
        new Thread(loadTask).start();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back broadcasts the cancelled action and finishes, then still passes the key to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back pressed: cancel the search
            Intent newIntent = new Intent();
            newIntent.setAction("agendaitem_search_cancelled");
            sendBroadcast(newIntent);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }
}
