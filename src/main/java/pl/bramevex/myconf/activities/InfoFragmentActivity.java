/*
 * Shows the conference info screen with InfoFragment in the primary container and lets fragments
 * open others through the FragmentNavigator showFragment call. Navigation has two modes chosen by
 * whether backStacks is non-null: with it, each action bar tab keeps its own stack of fragment
 * tags, a new fragment is added on top while the previous one is hidden, and Back removes the top
 * one and shows the one beneath; without it, showFragment replaces the given container and may
 * push onto the support fragment manager's back stack. Back on a tab's root, or with no tab
 * stacks, reopens the agenda and finishes. A conference data loader starts in onCreate with no-op
 * result callbacks.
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

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mikepenz.aboutlibraries.Libs;
import com.mikepenz.aboutlibraries.LibsBuilder;

import common.BaseActivity;
import common.Logger;

import fragments.InfoFragment;

import java.util.HashMap;
import java.util.Stack;
import java.util.UUID;

import loaders.CongressDataLoader;

import navigation.FragmentNavigator;

import pl.bramevex.myconf.R;

public class InfoFragmentActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Boolean>, FragmentNavigator {
    /**
     * Maps a tab's tag to a stack of fragment tags for that tab, the top being the visible
     * fragment; a null map selects the plain replace navigation in showFragment and the direct
     * exit in onKeyDown.
     */
    private HashMap<Object, Stack<String>> backStacks;

    /**
     * Pushes fragment onto the selected tab's stack, hiding the current top rather than removing
     * it so it keeps its state and can be shown again when Back pops the new one. Requires a
     * selected tab whose tag is a key in backStacks with a non-empty stack, since peek throws
     * EmptyStackException on an empty one.
     */
    private void replaceTopFragment(Fragment fragment) {

        // get the currently selected page's backstack
        ActionBar.Tab selectedTab = getSupportActionBar().getSelectedTab();
        Stack<String> backstack = backStacks.get(selectedTab.getTag());

        // perform the fragment transaction
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        {
            // hide the topmost fragment (if any)
            String currTag = backstack.peek();
            Fragment currFragment = getSupportFragmentManager().findFragmentByTag(currTag);
            // A tag whose fragment can no longer be found is skipped; the new fragment is still
            // added.
            if (currFragment != null)
                ft.hide(currFragment);
            addFragmentWithTag(fragment, backstack, ft);
        }
        ft.commit();

    }

    /**
     * A random UUID tag keeps several instances of the same fragment class apart, so
     * findFragmentByTag finds exactly the one for a given stack entry. The add is only staged in
     * ft; the caller must commit it.
     */
    private void addFragmentWithTag(Fragment fragment, Stack<String> backstack, FragmentTransaction ft) {
        // generate a unique tag for the fragment
        String tag = UUID.randomUUID().toString();

        // add the fragment
        ft.add(R.id.primary_container, fragment, tag);

        // add the tag to the backstack
        backstack.push(tag);

    }

    /**
     * Only stages the show in ft; the stack must be non-empty or peek throws, which onKeyDown
     * ensures by popping only when the stack held at least two tags.
     */
    private void showTopFragment(Stack<String> backstack, FragmentTransaction ft) {
        // get the top fragment if it's there
        String currTag = backstack.peek();
        Fragment currFragment = getSupportFragmentManager().findFragmentByTag(currTag);

        // if there is a top fragment, make it visible again
        if (currFragment != null)
            ft.show(currFragment);

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dual_pane_layout);
		super.setupScreen(getString(R.string.info_view), R.drawable.icon_small_info);

        // Loader id 1 is built by onCreateLoader; its results are ignored by the callbacks below.
        getLoaderManager().initLoader(1, null, this);
        // if the fragment is not already loaded
        InfoFragment fragment = (InfoFragment) getSupportFragmentManager().findFragmentByTag("retained");
        // After recreation the fragment manager restores the fragment under the "retained" tag, so
        // a new instance is made only when none is found.
        if (fragment == null) {
            // create the retained fragment
            fragment = new InfoFragment();
            // place it as the top/primary fragment
            getSupportFragmentManager().beginTransaction().replace(R.id.primary_container, fragment, "retained").commit();
            // run the pending transaction now
            getSupportFragmentManager().executePendingTransactions();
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
        Logger.log(InfoFragmentActivity.class.getName(), ": onDestroy");
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handled here only while the support fragment manager has no back-stack entries;
        // otherwise the key goes straight to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && getSupportFragmentManager().getBackStackEntryCount() == 0) {

            // An open navigation drawer is closed first and consumes the key without leaving the
            // screen.
            if (drawerLayout != null && (drawerPanel != null && drawerLayout.isDrawerOpen(drawerPanel))) {
                //close the drawer
                drawerLayout.closeDrawer(drawerPanel);
                return true;
            }

            if (backStacks != null) {

                // get the currently selected page's backstack
                ActionBar.Tab selectedTab = getSupportActionBar().getSelectedTab();
                Stack<String> backstack = backStacks.get(selectedTab.getTag());

                // One tag, the tab's root, leaves nothing to go back to within the tab, so the
                // agenda opens instead; a stack of root and detail has size 2, so detail is popped
                // and root shown.
                if (backstack.size() < 2) {

                    Intent intent = new Intent(getApplicationContext(),
                            AgendaSherlockFragmentActivity.class);
                    intent.putExtra(BaseActivity.EXTRA_CONFERENCE, getConference()
                            .getId());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();

                } else {

                    // The tag is popped before the transaction, so showTopFragment peeks the
                    // previous fragment rather than the one being removed.
                    String currTag = backstack.pop();
                    Fragment currFragment = getSupportFragmentManager().findFragmentByTag(
                            currTag);

                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    {
                        //remove current fragment from the screen

                        if (currFragment != null) {
                            // Removed rather than hidden, since its tag is no longer on any stack
                            // and nothing could show it again.
                            ft.remove(currFragment);
                        }

                        //make previous fragment visible
                        showTopFragment(backstack, ft);
                    }
                    ft.commit();
                }

                // Consumed in both branches so the superclass does not also act on this Back.
                return true;
            } else {

                // Without tab stacks, Back leaves for the agenda directly and is consumed.
                Intent intent = new Intent(getApplicationContext(), AgendaSherlockFragmentActivity.class);
                intent.putExtra(BaseActivity.EXTRA_CONFERENCE, getConference().getId());
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);

                finish();
                return true;

            }

        }

        // Other keys, and Back while fragment back-stack entries exist, get the default handling.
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

                // A missing browser or handler for the help URL only prints the exception.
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
        // The loader works on the conference current when onCreate runs.
        return new CongressDataLoader(this, getConference());
    }

    /**
     * In tab-stack mode parentViewId and both titles are ignored and the fragment goes on top of
     * the selected tab's stack in the primary container. Otherwise it replaces parentViewId, and
     * the transaction joins the back stack only when breadCrumbShortTitleRes is non-null, which
     * becomes the entry name; with null the replace cannot be undone by Back.
     */
    @Override
    public void showFragment(int parentViewId, Fragment fragment,
                                  Integer breadCrumbTitleRes, String breadCrumbShortTitleRes) {
        // if we are in two pane mode
        if (backStacks != null) {
            this.replaceTopFragment(fragment);
        } else // else in single pane mode
        {
            // create the list fragment transaction
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            {
                // replace the container with the list fragment
                ft.replace(parentViewId, fragment);
                // set the bread crumb title
                if (breadCrumbTitleRes != null)
                    ft.setBreadCrumbTitle(breadCrumbTitleRes);
                // add the transaction to the back stack
                if (breadCrumbShortTitleRes != null)
                    ft.addToBackStack(breadCrumbShortTitleRes);
            }
            ft.commit();
            // run the pending transaction now
            getSupportFragmentManager().executePendingTransactions();
        }
    }

}
