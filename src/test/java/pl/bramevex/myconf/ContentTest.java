/*
 * Robolectric tests of the content screens, run against the first congress's database, which
 * Fixtures.congress refills from ROWS in each case. Each test starts a screen with the congress-id
 * extra through start, then reads what its fragments show. firstRow renders the first row of a
 * pane's ListFragment and joins its text1, its optional text2 and the row count, so one string
 * checks both the content and the size. Other cases drive clicks, back keys, recreation and the
 * search dialog. They then check the intents, back stack, shared preferences, broadcasts and
 * finishing state that result.
 */
package pl.bramevex.myconf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import database.DatabaseHelper;

import floorplans.FloorplanDao;

import fragments.StreamDetailsFragment;

import java.util.Arrays;
import java.util.List;

import model.AgendaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pl.bramevex.myconf.activities.AgendaItemSearchCategories;
import pl.bramevex.myconf.activities.BcardsFragmentActivity;
import pl.bramevex.myconf.activities.FloorplansGalleryBrowserActivity;
import pl.bramevex.myconf.activities.FloorplansGallerySherlockActivity;
import pl.bramevex.myconf.activities.HotelsFragmentActivity;
import pl.bramevex.myconf.activities.InfoFragmentActivity;
import pl.bramevex.myconf.activities.NotesFragmentActivity;
import pl.bramevex.myconf.activities.StreamsSherlockFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {
    /**
     * SQL run on the first congress's database. The floorplan items include one with an empty
     * attachment and one with a file name, so the attachment lookups meet both cases. The note
     * row's type and id are the values the editor intent must carry.
     */
    private static final String[] ROWS = {"INSERT INTO bcards VALUES (1, 'Ann', 'Acme')", "INSERT INTO hotels VALUES (1, 'Inn', 'Main St')",
            "INSERT INTO info VALUES (1, 'Wifi', 'Free')", "INSERT INTO streams VALUES (1, 'Live'), (2, 'Replay')",
            "INSERT INTO notes VALUES ('talk', 7, 'Bring slides')", "INSERT INTO floorplans VALUES (1, 'spring', 'Hall')",
            "INSERT INTO floorplan_items VALUES (1, 1, 'Stage', ''), (2, 1, 'Posters', 'posters.png')"};

    /**
     * setup drives the activity through create, start and resume, so its fragments and lists exist
     * when the test reads them.
     */
    private static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen, Fixtures.intent(screen)).setup().get();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The view of the fragment in the pane. */
    private static View pane(FragmentActivity screen, int pane) {
        // If no fragment sits in the pane, this throws NullPointerException and the test fails
        // with no assertion message.
        return screen.getSupportFragmentManager().findFragmentById(pane).getView();
    }

    private static ListView list(FragmentActivity screen, int pane) {
        return ((ListFragment) screen.getSupportFragmentManager().findFragmentById(pane)).getListView();
    }

    /** The lines that the list of the fragment in the pane shows for its first row. */
    private static String firstRow(FragmentActivity screen, int pane) {
        ListView list = list(screen, pane);
        // Builds the row view straight from the adapter, so the check does not depend on the list
        // having been laid out. For example, the bcards row gives "Ann / Acme of 1".
        View row = list.getAdapter().getView(0, null, list);
        // Single-line rows have no text2, so only text1 and the count appear, as in "Stage of 2".
        View second = row.findViewById(android.R.id.text2);
        return text(row.findViewById(android.R.id.text1)) + (second == null ? "" : " / " + text(second)) + " of " + list.getCount();
    }

    @Test
    public void listScreensShowTheirTablesRows() {
        Fixtures.congress(ROWS);
        // Each list screen keeps its list fragment in a different container, hence the different
        // pane ids.
        assertEquals("Ann / Acme of 1", firstRow(start(BcardsFragmentActivity.class), R.id.bcards_fragment_container));
        assertEquals("Inn / Main St of 1", firstRow(start(HotelsFragmentActivity.class), R.id.fragmentContainer));
        assertEquals("Wifi / Free of 1", firstRow(start(InfoFragmentActivity.class), R.id.primary_container));
    }

    @Test
    public void floorplanScreensListTheCongresssItems() {
        Fixtures.congress(ROWS);
        FloorplansGalleryBrowserActivity browser = start(FloorplansGalleryBrowserActivity.class);
        assertEquals("Stage of 2", firstRow(browser, R.id.floorplanTabContainer));
        ListView list = list(browser, R.id.floorplanTabContainer);
        // The first floorplan item is checked when the browser starts, and the progress bar is
        // gone once loading has finished.
        assertEquals(0, list.getCheckedItemPosition());
        assertEquals(View.GONE, browser.findViewById(R.id.floorplanLoadProgress).getVisibility());
        // The gallery screen shows the same items as a grid whose entries are the item names.
        GridView grid = (GridView) pane(start(FloorplansGallerySherlockActivity.class), R.id.floorplan_model_container);
        assertEquals("Stage", grid.getItemAtPosition(0));
        assertEquals("Posters", grid.getItemAtPosition(1));
    }

    @Test
    public void floorplanLookupsAndTheAttachmentsFlag() {
        AgendaItem congress = Fixtures.congress(ROWS);
        // Queries FloorplanDao directly inside withDatabase; the callback has to return a value,
        // here null.
        DatabaseHelper.withDatabase(Fixtures.context(), congress, false, db -> {
            // An unknown code gives null rather than an error. An id past the only floorplan gives
            // an empty item list. Only the non-empty attachment name is collected, so Stage's
            // empty one is left out.
            assertNull(FloorplanDao.getFloorplan(Fixtures.context(), "autumn", db));
            int id = FloorplanDao.getFloorplan(Fixtures.context(), "spring", db).getId();
            assertEquals(Arrays.asList("posters.png"), FloorplanDao.getAttachments(FloorplanDao.getFloorplanItems(Fixtures.context(), id, db)));
            assertTrue(FloorplanDao.getFloorplanItems(Fixtures.context(), id + 1, db).isEmpty());
            return null;
        });
        // Starting the browser records in app_preferences whether any item has an attachment. Each
        // read uses the opposite default, so an assertion passes only if the screen really wrote
        // true with ROWS and false after the data become the single Stage item with no attachment.
        start(FloorplansGalleryBrowserActivity.class);
        assertTrue(Fixtures.context().getSharedPreferences("app_preferences", 0).getBoolean("attachmentsAvailable", false));
        Fixtures.congress(ROWS[5], "INSERT INTO floorplan_items VALUES (1, 1, 'Stage', '')");
        start(FloorplansGalleryBrowserActivity.class);
        assertFalse(Fixtures.context().getSharedPreferences("app_preferences", 0).getBoolean("attachmentsAvailable", true));
        // With no rows at all, loadFloorplans answers an empty list.
        Fixtures.congress();
        assertTrue(start(FloorplansGalleryBrowserActivity.class).loadFloorplans().isEmpty());
    }

    @Test
    public void notesListOpensTheEditorWhichKeepsAndSavesTheText() {
        Fixtures.congress(ROWS);
        NotesFragmentActivity list = start(NotesFragmentActivity.class);
        assertEquals("Bring slides of 1", firstRow(list, R.id.container));
        ListView notes = list(list, R.id.container);
        // Clicking the note starts the editor with its type and id. fromDrawer is read with a
        // default of true, so the expected false proves the extra was set.
        shadowOf(notes).performItemClick(0);
        Intent editor = shadowOf(list).getNextStartedActivity();
        assertEquals("talk 7 false", editor.getStringExtra("type") + " " + editor.getIntExtra("id", 0) + " " + editor.getBooleanExtra("fromDrawer", true));

        // The editor is the same NotesFragmentActivity started with that intent, and its pane view
        // is the EditText.
        ActivityController<NotesFragmentActivity> controller = Robolectric.buildActivity(NotesFragmentActivity.class, editor).setup();
        EditText text = (EditText) pane(controller.get(), R.id.container);
        assertEquals("Bring slides", text.getText().toString());
        text.setText("Bring notes");
        // recreate rebuilds the activity as a configuration change would, and the edited text must
        // survive into the new pane.
        controller.recreate();
        NotesFragmentActivity recreated = controller.get();
        assertEquals("Bring notes", text(pane(recreated, R.id.container)));
        // Back starts no screen here. A freshly started list then shows the edited text, so the
        // edit reached the database.
        recreated.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(shadowOf(recreated).getNextStartedActivity());
        assertEquals("Bring notes of 1", firstRow(start(NotesFragmentActivity.class), R.id.container));
    }

    @Test
    public void streamsShowDetailsInTheSecondPaneAndBackPopsThemFirst() {
        Fixtures.congress(ROWS);
        StreamsSherlockFragmentActivity streams = start(StreamsSherlockFragmentActivity.class);
        assertEquals("Live of 2", firstRow(streams, R.id.containerOne));
        View details = pane(streams, R.id.containerTwo);
        // The details pane starts with a placeholder. Clicking the second stream replaces it and
        // adds one back-stack entry.
        assertEquals("Pick a stream", text(((android.view.ViewGroup) details).getChildAt(0)));
        ListView list = list(streams, R.id.containerOne);
        shadowOf(list).performItemClick(1);
        details = pane(streams, R.id.containerTwo);
        assertEquals("Replay", text(((android.view.ViewGroup) details).getChildAt(0)));
        assertEquals(1, streams.getSupportFragmentManager().getBackStackEntryCount());

        streams.onBackPressed();
        // Forces the pending pop to run now. Back popped the details entry instead of finishing
        // the screen.
        streams.getSupportFragmentManager().executePendingTransactions();
        assertEquals(0, streams.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(streams.isFinishing());
    }

    @Test
    public void infoShowsAFragmentInThePaneAndStacksItWithAShortTitle() {
        Fixtures.congress(ROWS);
        InfoFragmentActivity info = start(InfoFragmentActivity.class);
        StreamDetailsFragment shown = StreamDetailsFragment.newInstance("Map", R.drawable.map_black);
        // With a null last argument, showFragment puts the fragment in the pane without a
        // back-stack entry; with a title such as "Hall" it also adds one entry.
        info.showFragment(R.id.primary_container, shown, null, null);
        assertEquals(shown, info.getSupportFragmentManager().findFragmentById(R.id.primary_container));
        assertEquals(0, info.getSupportFragmentManager().getBackStackEntryCount());
        info.showFragment(R.id.primary_container, StreamDetailsFragment.newInstance("Hall", R.drawable.map_black), null, "Hall");
        assertEquals(1, info.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void searchDialogSuggestsAndBroadcastsSearchOrCancel() throws Exception {
        // With no statements, this only stores the congresses and empties the tables.
        Fixtures.congress();
        Intent intent = Fixtures.intent(AgendaItemSearchCategories.class)
                .putStringArrayListExtra("streamsItemsNames", new java.util.ArrayList<>(Arrays.asList("Live", "Replay")))
                .putStringArrayListExtra("presenterItemsNames", new java.util.ArrayList<>(Arrays.asList("Ann")));
        AgendaItemSearchCategories search = Robolectric.buildActivity(AgendaItemSearchCategories.class, intent).setup().get();
        AutoCompleteTextView name = search.findViewById(R.id.search_agenda_item_name);
        AutoCompleteTextView presenter = search.findViewById(R.id.search_agenda_item_presenter);
        // The presenter field's adapter may appear only after the main looper runs, so the test
        // waits for it before using either field.
        Fixtures.waitFor(() -> presenter.getAdapter() != null);
        assertEquals("Replay", name.getAdapter().getItem(1));
        // The input is trimmed: "  Live " goes out as "Live", and the blank presenter is left out
        // altogether, so the broadcast has no presentername extra.
        name.setText("  Live ");
        presenter.setText("   ");
        search.findViewById(R.id.start_search_agenda_items).performClick();
        List<Intent> sent = shadowOf(Fixtures.context()).getBroadcastIntents();
        Intent found = sent.get(sent.size() - 1);
        assertEquals("agendaitem_search_streams Live false", found.getAction() + " " + found.getStringExtra("agendaitemname") + " " + found.hasExtra("presentername"));
        assertTrue(search.isFinishing());

        // A search with both fields empty and a back press each broadcast the cancelled action,
        // and these are the last two broadcasts.
        Robolectric.buildActivity(AgendaItemSearchCategories.class, intent).setup().get()
                .findViewById(R.id.start_search_agenda_items).performClick();
        Robolectric.buildActivity(AgendaItemSearchCategories.class, intent).setup().get()
                .onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        sent = shadowOf(Fixtures.context()).getBroadcastIntents();
        assertEquals("agendaitem_search_cancelled", sent.get(sent.size() - 2).getAction());
        assertEquals("agendaitem_search_cancelled", sent.get(sent.size() - 1).getAction());
    }
}
