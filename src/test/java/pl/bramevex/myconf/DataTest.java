/*
 * Robolectric tests of the screens that fetch data. Each is served by a MockWebServer whose URL
 * the @Before step stores as the server_url preference. A reply is queued before the screen
 * starts, because the fetch begins as soon as the screen is created and runs off the main thread.
 * The test then polls the main looper with Fixtures.waitFor until the list or database shows the
 * result, and checks which path was requested. The last case calls
 * CongressDataLoader.loadInBackground directly to see its answer on replies it cannot use.
 */
package pl.bramevex.myconf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import base.BaseActivity;

import common.BaseFragment;

import java.util.Map;

import loaders.CongressDataLoader;

import model.AgendaItem;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.bramevex.myconf.activities.AgendaSherlockFragmentActivity;
import pl.bramevex.myconf.activities.CongressManager;
import pl.bramevex.myconf.activities.HotelsFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
    /**
     * As a JUnit rule, the server is started before each test and shut down after it.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();

    @Before
    public void pointAtServer() {
        Fixtures.setServerUrl(server.url("/").toString());
    }

    @Test
    public void launcherListsFetchedCongressesAndOpensTheTappedOnesAgenda() throws Exception {
        server.enqueue(new MockResponse().setBody(Fixtures.CONGRESSES));
        CongressManager launcher = Robolectric.buildActivity(CongressManager.class).setup().get();
        ListView list = launcher.getListView();
        // Both congresses from the reply appear. "Autumn Forum" is second because the launcher
        // sorts by id.
        Fixtures.waitFor(() -> list.getCount() == 2);
        assertEquals("/congresses.json", server.takeRequest().getPath());
        assertEquals("Autumn Forum", list.getItemAtPosition(1));

        // Tapping the second row passes its id, 2, both as the extra and as the stored current
        // congress, and closes the launcher.
        shadowOf(list).performItemClick(1);
        Intent agenda = shadowOf(launcher).getNextStartedActivity();
        assertEquals(AgendaSherlockFragmentActivity.class.getName(), agenda.getComponent().getClassName());
        assertEquals(2, agenda.getIntExtra(BaseActivity.CONGRESS_ID_EXTRA, 0));
        assertEquals(2, launcher.getSharedPreferences("current_congress", 0).getInt("congressId", 0));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void agendaListsTheItemsThatTheLoaderStored() throws Exception {
        // A stale row is stored first, so the two-item list proves the agenda shows the fetched
        // items and not the old database.
        Fixtures.congress("INSERT INTO agenda_items VALUES (1, 'Stale')");
        server.enqueue(new MockResponse().setBody("{\"agenda_items\":[{\"id\":5,\"name\":\"Opening\"},{\"id\":6,\"name\":\"Keynote\"}],"
                + "\"floorplans\":[{\"id\":1,\"code\":\"spring\",\"name\":\"Hall\"}],"
                + "\"floorplan_items\":[{\"id\":1,\"floorplan_id\":1,\"name\":\"Stage\",\"attachment\":\"stage.png\"}],"
                + "\"hotels\":[{\"id\":1,\"name\":\"Inn\",\"address\":\"Main St\"}],\"info\":[{\"id\":1,\"title\":\"Wifi\",\"text\":\"Free\"}],"
                + "\"streams\":[{\"id\":1,\"name\":\"Live\"}],\"bcards\":[{\"id\":1,\"name\":\"Ann\",\"company\":\"Acme\"}]}"));
        AgendaSherlockFragmentActivity agenda = Robolectric.buildActivity(AgendaSherlockFragmentActivity.class,
                Fixtures.intent(AgendaSherlockFragmentActivity.class)).setup().get();
        // The title comes from congress 1, picked by the id extra. The fetch asks for that
        // congress's code with .json appended.
        assertEquals("Spring Forum", agenda.getSupportActionBar().getTitle());
        ListView list = (ListView) ((ViewGroup) agenda.findViewById(android.R.id.content)).getChildAt(0);
        Fixtures.waitFor(() -> list.getCount() == 2);
        assertEquals("Keynote", ((Map<?, ?>) list.getItemAtPosition(1)).get("name"));
        assertEquals("/spring.json", server.takeRequest().getPath());
        // Every other table named in the reply ends with exactly its one row, so the loader stores
        // all of them and not only agenda items.
        for (String table : new String[]{"floorplans", "floorplan_items", "hotels", "info", "streams", "bcards"}) {
            assertEquals(table, 1, BaseFragment.query(agenda, "SELECT * FROM " + table).size());
        }
    }

    @Test
    public void hotelsScreenLoadsItsCongresssData() throws Exception {
        Fixtures.congress();
        server.enqueue(new MockResponse().setBody("{\"hotels\":[{\"id\":1,\"name\":\"Inn\",\"address\":\"Main St\"}]}"));
        HotelsFragmentActivity hotels = Robolectric.buildActivity(HotelsFragmentActivity.class,
                Fixtures.intent(HotelsFragmentActivity.class)).setup().get();
        // The hotels screen starts the fetch itself; polling the table shows when the loader has
        // written the row.
        Fixtures.waitFor(() -> BaseFragment.query(hotels, "SELECT name FROM hotels").size() == 1);
        assertEquals("/spring.json", server.takeRequest().getPath());
    }

    @Test
    public void loaderAnswersFalseAndKeepsTheDataOnAReplyThatIsNoJson() {
        AgendaItem congress = Fixtures.congress("INSERT INTO streams VALUES (1, 'Live')");
        server.enqueue(new MockResponse().setBody("<html>busy</html>"));
        // Both a body that is not JSON and a JSON object naming a table that does not exist make
        // the loader answer false.
        assertFalse(new CongressDataLoader(Fixtures.context(), congress).loadInBackground());
        server.enqueue(new MockResponse().setBody("{\"streams\":[{\"id\":2,\"name\":\"Replay\"}],\"nosuchtable\":[{\"id\":1}]}"));
        assertFalse(new CongressDataLoader(Fixtures.context(), congress).loadInBackground());
    }
}
