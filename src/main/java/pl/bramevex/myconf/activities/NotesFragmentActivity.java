/*
 * Shows notes for the current conference: when the launching intent carries a non-null type extra
 * and a positive id it opens NoteEditFragment for that note, otherwise NotesListFragment, each in
 * R.id.container under its own tag. Back first closes an open drawer, then tries to save the note
 * held by the edit fragment, and when the intent's fromDrawer extra is true, its default, reopens
 * the agenda and finishes. It starts no loader, and its menu handling has no case for the licence
 * item.
 */
package pl.bramevex.myconf.activities;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import common.BaseActivity;
import common.Logger;

import fragments.NoteEditFragment;
import fragments.NotesListFragment;

import pl.bramevex.myconf.R;

public class NotesFragmentActivity extends BaseActivity {

    /**
     * Only the fragment chosen in onCreate is assigned on a given launch; the other field stays
     * null.
     */
    private NotesListFragment listFragment;
    private NoteEditFragment editFragment;

    /**
     * Decides whether Back leaves for the agenda; when false, Back only attempts the save and the
     * key goes on to the superclass.
     */
    private boolean fromDrawer;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_three);
		super.setupScreen(getString(2131888628), R.drawable.icon_small_notes);

        FragmentManager fm = getSupportFragmentManager();

        // Defaults to true, so a launch without the extra behaves as if opened from the drawer.
        fromDrawer = getIntent().getBooleanExtra("fromDrawer", true);

        String type = getIntent().getStringExtra("type");
        int id = getIntent().getIntExtra("id", 0);

        // An id of 0, the default when the extra is missing, or a negative id falls through to the
        // list, even when a type is given.
        if (type != null && id > 0) {
            editFragment = (NoteEditFragment) fm.findFragmentByTag("retainedNotesEdit");
            if (editFragment == null) {
                editFragment = NoteEditFragment.newInstance(type, id);
                // Retained across configuration changes, so the same instance and its unsaved
                // edits survive; the tag lookup above finds it again after recreation.
                editFragment.setRetainInstance(true);
                fm.beginTransaction().replace(R.id.container, editFragment, "retainedNotesEdit").commit();
                fm.executePendingTransactions();
            }
        } else {
            listFragment = (NotesListFragment) fm.findFragmentByTag("retainedNotesList");
            // if the fragment is not already loaded
            if (listFragment == null) {
                listFragment = new NotesListFragment();
                // place the retained fragment
                fm.beginTransaction().replace(R.id.container, listFragment, "retainedNotesList").commit();
                // run the pending transaction now
                fm.executePendingTransactions();
            }
        }

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        isInForeground = true;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        if (!getConference().isPremium())
            inflater.inflate(R.menu.activity_menu_logged, menu);
        else
            inflater.inflate(R.menu.activity_menu_logged_premium, menu);

        return true;
    }

    protected void onDestroy() {
        super.onDestroy();
    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The drawer check runs for any key, not only Back, and consumes it while the drawer is
        // open.
        if (drawerLayout != null && (drawerPanel != null && drawerLayout.isDrawerOpen(drawerPanel))) {
            //close the drawer
            drawerLayout.closeDrawer(drawerPanel);
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentManager fm = getSupportFragmentManager();

            // When the list is showing there is no edit fragment, the lookup gives null and
            // saveNote throws; the catch only logs it, so a failed save never stops Back from
            // going on.
            try {
                NoteEditFragment noteDetail = (NoteEditFragment) fm.findFragmentByTag("retainedNotesEdit");
                noteDetail.saveNote();
            } catch (Exception e) {
                Logger.log("NotesFragmentActivity", "Can't save note");
            }

            if (fromDrawer) {
                Intent intent = new Intent(getApplicationContext(),
                        AgendaSherlockFragmentActivity.class);
                intent.putExtra(BaseActivity.EXTRA_CONFERENCE, getConference().getId());
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();
            }
        }

        // Reached after finish too, so the superclass still receives the key.
        return super.onKeyDown(keyCode, event);
    }

    @Override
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
                // Flags the switch in the shared field, clears this app's notifications and
                // finishes, leaving the conference manager on top.
                isChangingCongress = true;
                notificationManager.cancelAll();
                finish();
                break;

            case R.id.heleplist:

                // If no app can open the help URL the exception is only printed.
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

        // Every item is reported as handled, matched or not.
        return true;

    }

    @Override
    protected void onPause() {
        // The flag is updated before the superclass call here, so it already reads false while the
        // pause runs.
        isInForeground = false;
        super.onPause();
    }

    @Override
    protected void onResume() {

        isInForeground = true;
        super.onResume();
    }


}
