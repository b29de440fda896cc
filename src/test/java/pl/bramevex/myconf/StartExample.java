/*
 * Builds CongressManager through its full lifecycle with Robolectric, then prints every entry of
 * the list view it shows.
 */
package pl.bramevex.myconf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.bramevex.myconf.activities.CongressManager;

/**
 * Starts the launcher under Robolectric against the server in the "server_url" setting (by default
 * the stand-in on localhost:8080) and prints the congresses that it lists. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        ListView list = Robolectric.buildActivity(CongressManager.class).setup().get().getListView();
        // Entries may arrive after setup returns, so printing starts only once the list holds at
        // least one entry.
        Fixtures.waitFor(() -> list.getCount() > 0);
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println("Congress: " + list.getItemAtPosition(i));
        }
    }
}
