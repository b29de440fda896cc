/*
 * Robolectric tests of the GetKeywordActivity dialog against a MockWebServer set as the server
 * URL. Given null, send builds a new dialog; it then types the text into the keyword field and
 * presses the button, so one dialog can be reused across attempts. waitForToast polls until the
 * latest toast shows a given string resource. The cases cover a rejected keyword, an accepted
 * keyword that is posted and saved and ends the dialog, and an unreachable server. They also cover
 * the local checks that stop a request from being sent.
 */
package pl.bramevex.myconf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.EditText;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pl.bramevex.myconf.activities.GetKeywordActivity;

@RunWith(RobolectricTestRunner.class)
public class KeywordTest {
    @Rule
    public final MockWebServer server = new MockWebServer();

    @Before
    public void pointAtServer() {
        Fixtures.setServerUrl(server.url("/").toString());
    }

    private static Activity send(Activity dialog, String text) {
        if (dialog == null) {
            dialog = Robolectric.buildActivity(GetKeywordActivity.class).setup().get();
        }
        ((EditText) dialog.findViewById(R.id.poster_keyword)).setText(text);
        dialog.findViewById(R.id.poster_keyword_button).performClick();
        return dialog;
    }

    private static void waitForToast(int text) throws InterruptedException {
        String expected = Fixtures.context().getString(text);
        Fixtures.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void dialogSavesAnAcceptedKeywordAndKeepsAskingAfterARejectedOrUnsentOne() throws Exception {
        SharedPreferences keywords = Fixtures.context().getSharedPreferences("keywords", 0);
        // A 404 reply counts as a wrong keyword: the dialog stays open and nothing is saved.
        server.enqueue(new MockResponse().setResponseCode(404));
        Activity dialog = send(null, "guess1");
        waitForToast(R.string.wrong_poster_keyword_1);
        assertFalse(dialog.isFinishing());
        assertTrue(keywords.getAll().isEmpty());

        server.enqueue(new MockResponse().setBody("102"));
        // Removes the rejected attempt's recorded request, so the next takeRequest reads the
        // accepted POST.
        server.takeRequest();
        send(dialog, "poster7");
        Fixtures.waitFor(dialog::isFinishing);
        // The keyword goes form-encoded to /keyword, and the reply body becomes the key it is
        // saved under: "102" maps to "poster7". The dialog then finishes with RESULT_OK.
        RecordedRequest post = server.takeRequest();
        assertEquals("POST /keyword HTTP/1.1", post.getRequestLine());
        assertEquals("keyword=poster7", post.getBody().readUtf8());
        assertEquals("poster7", keywords.getString("102", null));
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());

        // With the server shut down the send fails. The dialog shows the
        // poster_keyword_already_async toast and stays open until back cancels it.
        server.shutdown();
        Activity offline = send(null, "poster8");
        waitForToast(R.string.poster_keyword_already_async);
        assertFalse(offline.isFinishing());
        offline.onBackPressed();
        assertTrue(offline.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(offline).getResultCode());
    }

    @Test
    public void dialogSendsNothingShorterThanSixAndTakesNoOtherCharacters() throws Exception {
        // An empty field shows no toast at all. Five characters bring the validation toast and no
        // request, and the one-second takeRequest answers null to prove nothing was sent.
        Activity dialog = send(null, "");
        assertEquals(0, ShadowToast.shownToastCount());
        send(dialog, "abc12");
        assertEquals(Fixtures.context().getString(R.string.sent_keyword_validation_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isFinishing());
        assertNull(server.takeRequest(1, TimeUnit.SECONDS));
        EditText input = dialog.findViewById(R.id.poster_keyword);
        // The field filters its input: a dash and a space are dropped, leaving "abc12".
        input.append("-");
        input.append(" ");
        assertEquals("abc12", input.getText().toString());
    }
}
