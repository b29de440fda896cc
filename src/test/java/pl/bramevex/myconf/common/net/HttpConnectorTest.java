/*
 * Exercises HttpConnector's static helpers against a local MockWebServer, which hands out queued
 * responses one per request in order. Each test therefore enqueues exactly the answers its calls
 * will use, then reads the recorded requests back with takeRequest in the same order. The URL-list
 * helpers get two base URLs on that one server, so falling back from the first base shows up as
 * the next queued response going to the second. Network state, link opening and signature checks
 * use Robolectric's application and shadows instead of the server.
 */
package pl.bramevex.myconf.common.net;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import pl.bramevex.myconf.R;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectorTest
{
    /**
     * As a JUnit rule, the server starts before each test and shuts down after it, so queued
     * responses never carry over between tests.
     */
    @Rule public final MockWebServer server = new MockWebServer();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Both bases end in a slash and the helpers append the name straight to them, as the expected
     * urls()[0] + "f" in findAvailableUrlTakesFirst200ElseLast shows.
     */
    private String[] urls()
    {
        return new String[] { server.url("/a/").toString(), server.url("/b/").toString() };
    }

    private void enqueue(int code, String body)
    {
        server.enqueue(new MockResponse().setResponseCode(code).setBody(body));
    }

    @Test
    public void fetchesFallBackToNextUrl() throws Exception
    {
        // The 404 on /a/f makes tryGetContentFromUrls move on to /b/f, which takes the second
        // queued response.
        enqueue(404, "no");
        enqueue(200, "yes");
        assertEquals("yes", HttpConnector.tryGetContentFromUrls("f", urls(), null));

        enqueue(404, "no");
        // 1500 zero bytes sent 500 at a time every 750 ms arrive in three chunks over about 1.5 s,
        // so the progress listener is called during the download.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[1500]))
                .throttleBody(500, 750, TimeUnit.MILLISECONDS));
        List<Integer> progress = new ArrayList<>();
        assertEquals(1500, HttpConnector.downloadContentAsByteStream("f", urls(), progress::add).size());
        assertFalse(progress.isEmpty());
    }

    @Test
    public void getsContentWithHeadersAndUserAgent() throws Exception
    {
        enqueue(200, "one");
        enqueue(200, "two");
        assertEquals("one", HttpConnector.getContentAsString(server.url("/x").toString(), null));
        // Only the prefix up to "Android " is checked, which leaves the rest of the header free.
        assertTrue(server.takeRequest().getHeader("User-Agent").startsWith("c4me_and/2.53 (Android "));
        assertEquals("two", HttpConnector.getContentAsStringWithHeaders(server.url("/y").toString(), Headers.of("X-A", "1"), null));
        assertEquals("1", server.takeRequest().getHeader("X-A"));
    }

    @Test
    public void postsFormJsonAndBytes() throws Exception
    {
        enqueue(200, "7");
        // With one 200 queued, the first base answers, so the POST goes to /a/keyword and the map
        // is sent as a URL-encoded form body.
        assertEquals("7", HttpConnector.sendPostWithParams("keyword", urls(), Collections.singletonMap("keyword", "poster")));
        RecordedRequest r = server.takeRequest();
        assertEquals("POST /a/keyword", r.getMethod() + " " + r.getPath());
        assertEquals("keyword=poster", r.getBody().readUtf8());

        enqueue(200, "");
        // sendPostWithBody returns the response rather than its text, and it sends the string with
        // a JSON content type.
        assertEquals(200, HttpConnector.sendPostWithBody("j", urls(), Headers.of("X-B", "2"), "{\"a\":1}").code());
        r = server.takeRequest();
        assertEquals("{\"a\":1}", r.getBody().readUtf8());
        assertEquals("2", r.getHeader("X-B"));
        assertTrue(r.getHeader("Content-Type").startsWith("application/json"));

        enqueue(200, "");
        HttpConnector.sendPostBytes(server.url("/bin").toString(), null, new byte[] { 1, 2, 3 });
        r = server.takeRequest();
        assertEquals("/bin", r.getPath());
        assertArrayEquals(new byte[] { 1, 2, 3 }, r.getBody().readByteArray());
    }

    @Test
    public void findAvailableUrlTakesFirst200ElseLast()
    {
        enqueue(200, "");
        assertEquals(urls()[0] + "f", HttpConnector.findAvailableUrl("f", urls()));
        // With 404 on /a/f and 500 on /b/f, no base answers 200, and the last base is still
        // returned.
        enqueue(404, "");
        enqueue(500, "");
        assertEquals(urls()[1] + "f", HttpConnector.findAvailableUrl("f", urls()));
    }

    @Test
    public void networkStateAndOpenUrl()
    {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only a connected active network counts; a disconnected one and a null active network
        // both give false.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(HttpConnector.isNetworkAvailable(app));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(HttpConnector.isNetworkAvailable(app));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(HttpConnector.isNetworkAvailable(app));

        HttpConnector.openUrl(app, "host.test");
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://host.test", i.getDataString());

        // This context's startActivity throws ActivityNotFoundException, so the assertion below
        // checks that openUrl catches it and shows the unsupported-URL toast.
        HttpConnector.openUrl(new ContextWrapper(app)
        {
            @Override
            public void startActivity(Intent intent)
            {
                throw new ActivityNotFoundException();
            }
        }, "host.test");
        assertEquals(app.getString(R.string.unsupported_url_fromat), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void verifySignatureChecksSignedData() throws Exception
    {
        // The test signs with the PKCS#8 DER private key from the test resources using
        // SHA1withRSA. The message is the Base64 signature, a ';', then the signed text, which may
        // itself contain ';'.
        byte[] der = getClass().getResourceAsStream("/test_private_key.der").readAllBytes();
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der)));
        s.update("x;y".getBytes("UTF-8"));
        String sig = Base64.getEncoder().encodeToString(s.sign());
        assertTrue(HttpConnector.verifySignature(app, sig + ";x;y"));
        // Changed data, a missing data part and an empty string must all give false rather than
        // throw.
        assertFalse(HttpConnector.verifySignature(app, sig + ";x;z"));
        assertFalse(HttpConnector.verifySignature(app, sig));
        assertFalse(HttpConnector.verifySignature(app, ""));
    }
}
