/*
 * Shows the stream list in R.id.containerOne and, when the layout has R.id.containerTwo, a stream
 * details fragment beside it, created with a default title and image. Fragments open others
 * through showFragment, which targets the requested pane when it exists and otherwise falls back
 * to the first pane, always adding the transaction to a back-stack entry named "Child". Back first
 * closes an open drawer, and only when the fragment back stack is empty reopens the agenda and
 * finishes; otherwise the key goes to the superclass. The menu handling and the isInForeground
 * tracking in resume and pause match the other conference screens.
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
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mikepenz.aboutlibraries.Libs;
import com.mikepenz.aboutlibraries.LibsBuilder;

import common.BaseActivity;

import fragments.StreamDetailsFragment;
import fragments.StreamsFragment;

import navigation.FragmentNavigator;

import pl.bramevex.myconf.R;

public class StreamsSherlockFragmentActivity extends BaseActivity implements FragmentNavigator {
    /**
     * Set in onCreate to the fragments found or created there; detailsFragment stays null in a
     * single-pane layout.
     */
    private StreamsFragment mainFragment;
    private StreamDetailsFragment detailsFragment;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.frame_layout_dual_pane);

		super.setupScreen(getString(R.string.streams_view), R.drawable.ic_stream_permium_special);

        // locate the fragment
        FragmentManager fm = getSupportFragmentManager();
        // The "retained" tag lets a recreated activity reuse the restored list fragment instead of
        // adding a second one.
        StreamsFragment fragment = (StreamsFragment) fm.findFragmentByTag("retained");
        // if the fragment is not already loaded
        if (fragment == null) {
            // create the retained fragment
            fragment = new StreamsFragment();
            // place the fragment
            fm.beginTransaction().replace(R.id.containerOne, fragment, "retained").commit();
            // run the pending transaction now
            fm.executePendingTransactions();

        }
        mainFragment = fragment;

        StreamDetailsFragment details = null;

        //check if we have details fragment
        FrameLayout secondPane = findViewById(R.id.containerTwo);
        if (secondPane != null) {
            //locate the fragment
            details = (StreamDetailsFragment) fm.findFragmentByTag("retainedDatails");
            if (details == null) {
                details = StreamDetailsFragment.newInstance( getString(R.string.stream_player_fragment_default_title), R.drawable.stream_permium_show);
                // Retaining keeps the same details instance across configuration changes.
                details.setRetainInstance(true);
                fm.beginTransaction().replace(R.id.containerTwo, details, "retainedDatails").commit();
                fm.executePendingTransactions();
            }
        }
        // Null when the layout has no second pane.
        detailsFragment = details;

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        isInForeground = true;
    }

    @Override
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
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (drawerLayout != null && (drawerPanel != null && drawerLayout.isDrawerOpen(drawerPanel))) {
                //close the drawer
                drawerLayout.closeDrawer(drawerPanel);
                return true;
            }
            // Entries come from showFragment; while any exist, Back skips this branch and falls
            // through to the superclass instead of leaving the screen.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                Intent intent = new Intent(getApplicationContext(), AgendaSherlockFragmentActivity.class);
                intent.putExtra(BaseActivity.EXTRA_CONFERENCE, getConference().getId());
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);

                finish();
            }
        }

        // Also reached after finish, so the superclass still sees the Back key.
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
                // Flags the conference switch in the shared field, clears this app's notifications
                // and finishes with the conference manager on top.
                isChangingCongress = true;
                notificationManager.cancelAll();
                finish();
                break;

            case R.id.foss:
                new LibsBuilder().withLicenseShown(true).withVersionShown(true).withActivityStyle(Libs.ActivityStyle.LIGHT_DARK_TOOLBAR).withFields(R.string.class.getFields()).start(this);
                break;

            case R.id.heleplist:

                // A missing handler for the help URL only prints the exception and leaves the
                // screen as it is.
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
        // Every item is reported as handled.
        return true;
    }

    @Override
    protected void onPause() {
        isInForeground = false;
        super.onPause();
    }

    @Override
    protected void onResume() {

        isInForeground = true;
        super.onResume();
    }

    /**
     * When the requested pane exists and breadCrumbShortTitleRes is null, the "Child" entries are
     * popped first so the new fragment starts a fresh history; a non-null value only matters as
     * that switch, since the entry name is always "Child". Opening details A then B with null
     * titles leaves one back-stack entry, while non-null titles leave two.
     */
    @Override
    public void showFragment(int parentViewId, Fragment fragment,
                                  Integer breadCrumbTitleRes, String breadCrumbShortTitleRes) {
        // create the list fragment transaction
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        {

            // check whether the requested pane exists in this layout
            FrameLayout secondPane = findViewById(parentViewId);
            // A missing pane skips the pop, so in single-pane layouts every opened fragment stacks
            // up and Back unwinds them one by one.
            if (secondPane != null) {
                if (breadCrumbShortTitleRes == null) {
                    getSupportFragmentManager().popBackStack("Child", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            } else {
                // without the second pane everything goes to the first one
                parentViewId = R.id.containerOne;
            }

            // replace the container with the list fragment
            ft.replace(parentViewId, fragment);

            // set the bread crumb title
            if (breadCrumbTitleRes != null)
                ft.setBreadCrumbTitle(breadCrumbTitleRes);
            // add the transaction to the back stack
            ft.addToBackStack("Child");
        }
        // Queued after any pop requested above, and executePendingTransactions runs both in that
        // order before this method returns.
        ft.commit();
        // run the pending transaction now
        getSupportFragmentManager().executePendingTransactions();
    }
}
