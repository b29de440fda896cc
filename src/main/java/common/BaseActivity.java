/*
 * Adds other names for the base screen's members, and a logout that forgets the remembered
 * congress.
 */
package common;

import android.content.Intent;
import android.view.View;

import model.AgendaItem;

import pl.bramevex.myconf.activities.CongressManager;

/**
 * The base screen under the names that the other version of the screens uses.
 */
public class BaseActivity extends base.BaseActivity {
    /**
     * Same key as CONGRESS_ID_EXTRA, so an extra put under either name is read by getSession.
     */
    public static final String EXTRA_CONFERENCE = CONGRESS_ID_EXTRA;

    protected View drawerPanel;
    protected boolean isInForeground;
    protected boolean isChangingCongress;

    protected void setupScreen(String title, int icon) {
        setupActionBar(title, icon);
    }

    protected AgendaItem getConference() {
        // Null when the session has no congress.
        return getSession().getCongress();
    }

    /**
     * Forgets the current congress and goes back to the congress list.
     */
    protected void logout() {
        // Clearing the file removes the remembered id, so later sessions opened without an intent
        // extra fall back to -1.
        getSharedPreferences("current_congress", MODE_PRIVATE).edit().clear().apply();
        startActivity(new Intent(getApplicationContext(), CongressManager.class));
        // Finishing keeps the back button from returning to a screen of the forgotten congress.
        finish();
    }
}
