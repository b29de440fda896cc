/*
 * Gives every screen its congress session, built afresh on each call from the intent extra or the
 * remembered congress id and the stored congress list. It also has helpers for the action bar and
 * the support email. Nothing is cached, so a changed congress list shows up on the next call to
 * getSession.
 */
package base;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import config.AppPreferences;
import config.SessionState;

import pl.bramevex.myconf.R;

/**
 * Base of the screens: the current congress session, the action bar and the state that the screens
 * share. No drawer is built here, so drawerLayout and drawerPane stay null.
 */
public class BaseActivity extends AppCompatActivity implements SessionProvider {
    /**
     * Intent extra key for the congress id. It wins over the remembered id, so a screen opened
     * with it shows that congress.
     */
    public static final String CONGRESS_ID_EXTRA = "congressId";

    protected DrawerLayout drawerLayout;
    protected View drawerPane;
    protected NotificationManager notificationManager;
    protected boolean isActive;
    protected boolean congressSwitched;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * The congress id comes from the intent extra, else from the "current_congress" preferences,
     * else it is -1. The congress is null when no stored congress has that id.
     */
    @Override
    public SessionState getSession() {
        // With no intent extra, -1 is the fallback when no congress is remembered. The lookup
        // below then gives null unless a stored congress has id -1.
        int cachedCongressId = getSharedPreferences("current_congress", MODE_PRIVATE).getInt("congressId", -1);
        SessionState session = new SessionState();
        session.setCongressId(getIntent().getIntExtra(CONGRESS_ID_EXTRA, cachedCongressId));
        // Parses the stored congress list on every call. An id missing from it leaves the congress
        // null, so callers must check for null before using it.
        session.setCongress(AppPreferences.getCongresses(this).get(session.getCongressId()));
        return session;
    }

    protected void setupActionBar(String title, int icon) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(title);
        actionBar.setIcon(icon);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    protected void openEmailClient() {
        try {
            startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.support_email))));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
