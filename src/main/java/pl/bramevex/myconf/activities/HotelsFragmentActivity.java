/*
 * Shows the hotel information screen for the current conference by placing one HotelsFragment in
 * the layout's fragment container, while a conference data loader runs whose result callbacks do
 * nothing here. The options menu is picked by the conference's premium flag and routes to about,
 * logout, description, conference switching, open-source licences, an external help page and
 * settings. Pressing Back always reopens the agenda activity for the same conference id and
 * finishes this one. The isInForeground flag inherited from BaseActivity is set true in onCreate
 * and onResume and false in onPause.
 */
package pl.bramevex.myconf.activities;

import android.app.LoaderManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.mikepenz.aboutlibraries.Libs;
import com.mikepenz.aboutlibraries.LibsBuilder;

import common.BaseActivity;
import common.Logger;

import fragments.HotelsFragment;

import loaders.CongressDataLoader;

import pl.bramevex.myconf.R;

/**
 * Implements LoaderCallbacks<Boolean> only so the loader started in onCreate has a factory; the
 * finished and reset callbacks ignore the Boolean result.
 */
public class HotelsFragmentActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Boolean> {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain R.id.fragmentContainer, the target of the replace below.
        setContentView(R.layout.frame_layout_with_progress);

		super.setupScreen(getString(R.string.hotel_info), R.drawable.icon_small_hotels);

        // Loads the conference's data as the info screen does; onCreateLoader makes the loader.
        getLoaderManager().initLoader(1, null, this);

        // A new fragment is made on every onCreate, including after a configuration change;
        // replace swaps out whatever the container held, so only one hotels fragment sits there.
        HotelsFragment hotelsFragment = new HotelsFragment();

        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, hotelsFragment).commit();
        // run the pending transaction now
        getSupportFragmentManager().executePendingTransactions();

        // Kept in the shared field so the conference-switch menu item can cancel all of this app's
        // notifications.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        isInForeground = true;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        // The menu resource depends only on the conference's premium flag; the item handling below
        // is the same for both.
        if (!getConference().isPremium())
            inflater.inflate(R.menu.activity_menu_logged, menu);
        else
            inflater.inflate(R.menu.activity_menu_logged_premium, menu);

        return true;
    }

    protected void onDestroy() {
        Logger.log(HotelsFragmentActivity.class.getName(), ": onDestroy");
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            // Back never pops fragments here: it opens the agenda for the same conference id
            // without an animation and finishes this activity, and the key is still passed to the
            // superclass afterwards.
            Intent intent = new Intent(getApplicationContext(), AgendaSherlockFragmentActivity.class);
            intent.putExtra(BaseActivity.EXTRA_CONFERENCE, getConference().getId());
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);

            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        Intent intent;
        switch (item.getItemId()) {
            case R.id.about:
                intent = new Intent(getApplicationContext(), AboutView.class);
                startActivity(intent);
                break;

            case R.id.chanel:
                Toast.makeText(getApplicationContext(), getString(R.string.main_android_activity_menu_logout_toast), Toast.LENGTH_SHORT)
                        .show();
                logout();
                break;

            case R.id.description:
                intent = new Intent(getApplicationContext(), CongressDescriptionListView.class);
                intent.putExtra(BaseActivity.EXTRA_CONFERENCE, getConference().getId());
                startActivity(intent);

                break;

            case R.id.change:
                intent = new Intent(getApplicationContext(), CongressManager.class);
                startActivity(intent);
                // Sets the shared BaseActivity flag, clears this app's notifications and finishes,
                // leaving the conference manager on top.
                isChangingCongress = true;
                notificationManager.cancelAll();
                finish();
                break;

            case R.id.foss:
                // Opens the library's licence screen, handing it the fields of R.string so it can
                // look up library details among the app's string resources.
                new LibsBuilder().withLicenseShown(true).withVersionShown(true).withActivityStyle(Libs.ActivityStyle.LIGHT_DARK_TOOLBAR).withFields(R.string.class.getFields()).start(this);
                break;

            case R.id.heleplist:

                // If no installed app can open the help URL, the exception is only printed and the
                // screen stays as it is.
                try {
                    intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.help_list_url)));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {

                    e.printStackTrace();
                }

                break;

            case R.id.setting:

                intent = new Intent(getApplicationContext(), Preferences.class);
                intent.putExtra(BaseActivity.EXTRA_CONFERENCE, getConference().getId());
                startActivity(intent);

                break;
        }
        // Reports every item as handled, including ids the switch does not match.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isInForeground = false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();
        isInForeground = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean stored) {
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        // Called for loader id 1 from onCreate; the loader is built for the conference current at
        // that moment.
        return new CongressDataLoader(this, getConference());
    }
}
