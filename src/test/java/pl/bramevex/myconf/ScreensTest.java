/*
 * Robolectric tests of the menus, back handling, session lookup and the simple screens. open
 * clicks a menu item and describes the intent it started. It gives the short class name, or the
 * action plus the data, followed by the congress id extra when there is one, so each menu entry is
 * checked by a single string. Screens are started with and without the id extra to show how the
 * session picks its congress and which menu it offers.
 */
package pl.bramevex.myconf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.preference.EditTextPreference;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import base.BaseActivity;

import com.mikepenz.aboutlibraries.ui.LibsActivity;

import config.SessionState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

import pl.bramevex.myconf.activities.AboutView;
import pl.bramevex.myconf.activities.AgendaSherlockFragmentActivity;
import pl.bramevex.myconf.activities.BcardsFragmentActivity;
import pl.bramevex.myconf.activities.CongressDescriptionListView;
import pl.bramevex.myconf.activities.FloorplansGalleryBrowserActivity;
import pl.bramevex.myconf.activities.FloorplansGallerySherlockActivity;
import pl.bramevex.myconf.activities.HotelsFragmentActivity;
import pl.bramevex.myconf.activities.InfoFragmentActivity;
import pl.bramevex.myconf.activities.NotesFragmentActivity;
import pl.bramevex.myconf.activities.Preferences;
import pl.bramevex.myconf.activities.StreamsSherlockFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Menu menu(Activity screen) {
        // Fills a RoboMenu through the screen's own onCreateOptionsMenu, so items can be looked up
        // without an action bar.
        Menu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Clicks the item and answers the screen that it opened, with the congress id it was given. */
    private static String open(Activity screen, int item) {
        ShadowActivity shadow = shadowOf(screen);
        shadow.clickMenuItem(item);
        Intent next = shadow.getNextStartedActivity();
        // The mail and browser intents have no component, so they are described by action and
        // data; calling getShortClassName on a null component would throw.
        String target = next.getComponent() != null ? next.getComponent().getShortClassName() : next.getAction() + " " + next.getData();
        // For example, the preferences item gives ".activities.Preferences 1", while AboutView
        // gets no id and gives the class name alone.
        return target + (next.hasExtra(BaseActivity.CONGRESS_ID_EXTRA) ? " " + next.getIntExtra(BaseActivity.CONGRESS_ID_EXTRA, 0) : "");
    }

    @Test
    public void mainMenusOpenTheirScreensAndShrinkWithoutACongress() {
        Fixtures.congress();
        FloorplansGallerySherlockActivity grid = start(FloorplansGallerySherlockActivity.class, Fixtures.intent(FloorplansGallerySherlockActivity.class));
        // Started with the id extra, the floorplan grid has the full main menu, including
        // preferences.
        assertNotNull(menu(grid).findItem(R.id.menu_preferences));
        assertEquals(".activities.Preferences 1", open(grid, R.id.menu_preferences));
        assertEquals(".activities.CongressDescriptionListView 1", open(grid, R.id.menu_about_events));
        assertEquals(".activities.AboutView", open(grid, R.id.menu_about));
        assertEquals(LibsActivity.class.getName(), open(grid, R.id.menu_licenses));
        assertEquals("android.intent.action.SENDTO mailto:support@example.org", open(grid, R.id.menu_email_us));
        assertEquals("android.intent.action.VIEW http://localhost:8080/", open(grid, R.id.menu_open_mobyconf));
        // The switch entry opens the launcher and finishes the current screen.
        assertEquals(".activities.CongressManager", open(grid, R.id.menu_switch_events));
        assertTrue(grid.isFinishing());

        // Started without the extra and with no stored congress, the screen gets the reduced menu:
        // no preferences, but still the switch entry.
        BcardsFragmentActivity bcards = start(BcardsFragmentActivity.class, new Intent(Fixtures.context(), BcardsFragmentActivity.class));
        Menu dialogs = menu(bcards);
        assertNull(dialogs.findItem(R.id.menu_preferences));
        assertNotNull(dialogs.findItem(R.id.menu_switch_events));
    }

    @Test
    public void loggedMenusOpenTheirScreensAndLogOut() {
        Fixtures.congress();
        // The current congress is stored first, so the test can see that choosing chanel removes
        // it.
        Fixtures.context().getSharedPreferences("current_congress", 0).edit().putInt("congressId", 1).commit();
        HotelsFragmentActivity hotels = start(HotelsFragmentActivity.class, Fixtures.intent(HotelsFragmentActivity.class));
        assertNotNull(menu(hotels).findItem(R.id.chanel));
        assertEquals(".activities.AboutView", open(hotels, R.id.about));
        assertEquals(".activities.CongressDescriptionListView 1", open(hotels, R.id.description));
        assertEquals(".activities.Preferences 1", open(hotels, R.id.setting));
        assertEquals("android.intent.action.VIEW http://localhost:8080/help", open(hotels, R.id.heleplist));
        assertEquals(LibsActivity.class.getName(), open(hotels, R.id.foss));
        assertEquals(".activities.CongressManager", open(hotels, R.id.chanel));
        assertTrue(hotels.isFinishing());
        // The key is removed, not just overwritten, so contains answers false.
        assertFalse(Fixtures.context().getSharedPreferences("current_congress", 0).contains("congressId"));

        // The second putExtra with the same key replaces the first, so this screen runs for
        // congress 2 and its change item also opens the launcher.
        StreamsSherlockFragmentActivity streams = start(StreamsSherlockFragmentActivity.class,
                Fixtures.intent(StreamsSherlockFragmentActivity.class).putExtra(BaseActivity.CONGRESS_ID_EXTRA, 2));
        assertNotNull(menu(streams).findItem(R.id.change));
        assertEquals(".activities.CongressManager", open(streams, R.id.change));
        assertTrue(streams.isFinishing());
    }

    @Test
    public void backOnEachScreenOpensTheAgendaOfItsCongress() {
        Fixtures.congress();
        Class<?>[] screens = {BcardsFragmentActivity.class, FloorplansGalleryBrowserActivity.class, FloorplansGallerySherlockActivity.class,
                HotelsFragmentActivity.class, InfoFragmentActivity.class, NotesFragmentActivity.class, StreamsSherlockFragmentActivity.class};
        // The two arrays are parallel: each screen's action bar title sits at the same index in
        // titles.
        String[] titles = {"Business cards", "Floorplans", "Floorplans", "Hotels", "Info", "Notes", "Streams"};
        for (int i = 0; i < screens.length; i++) {
            // The unchecked cast lets one start call serve every class; every screen here is a
            // BaseActivity.
            BaseActivity screen = (BaseActivity) start((Class<Activity>) screens[i], Fixtures.intent(screens[i]));
            assertEquals(titles[i], screen.getSupportActionBar().getTitle());
            // On every screen, back opens the agenda for the congress it was given, id 1, and
            // finishes the screen.
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            Intent agenda = shadowOf(screen).getNextStartedActivity();
            assertEquals(AgendaSherlockFragmentActivity.class.getName(), agenda.getComponent().getClassName());
            assertEquals(1, agenda.getIntExtra(BaseActivity.CONGRESS_ID_EXTRA, 0));
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void sessionComesFromTheExtraElseTheStoredCongressElseNone() {
        Fixtures.congress();
        Intent intent = new Intent(Fixtures.context(), BcardsFragmentActivity.class);
        SessionState none = start(BcardsFragmentActivity.class, intent).getSession();
        // Without the extra and with no stored congress, the session has id -1 and no main menu.
        assertEquals(-1, none.getCongressId());
        assertFalse(none.hasMainMenu());

        // The stored id 2 is used when the extra is missing, but an extra of 1 wins over it and
        // brings the main menu back.
        Fixtures.context().getSharedPreferences("current_congress", 0).edit().putInt("congressId", 2).commit();
        assertEquals("Autumn Forum", start(BcardsFragmentActivity.class, intent).getSession().getCongress().getName());
        SessionState fromExtra = start(BcardsFragmentActivity.class, Fixtures.intent(BcardsFragmentActivity.class)).getSession();
        assertEquals("Spring Forum", fromExtra.getCongress().getName());
        assertTrue(fromExtra.hasMainMenu());
    }

    @Test
    public void menuTargetsShowTheirContent() {
        Fixtures.congress();
        // Each target is started with an empty intent, so none of them needs the congress id.
        ViewGroup about = start(AboutView.class, new Intent()).findViewById(android.R.id.content);
        assertEquals("Conference 2.53", ((TextView) about.getChildAt(0)).getText().toString());
        ListView congresses = start(CongressDescriptionListView.class, new Intent()).getListView();
        assertEquals(2, congresses.getCount());
        // The SimpleAdapter items are the row maps, so their string form contains the description
        // key and value.
        assertTrue(congresses.getItemAtPosition(0).toString().contains("description=Held in "));
        Preferences preferences = start(Preferences.class, new Intent());
        // With no stored value, the server_url field shows the same base URL that the browser menu
        // items open.
        assertEquals("http://localhost:8080/", ((EditTextPreference) preferences.findPreference("server_url")).getText());
    }
}
