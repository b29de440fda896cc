/*
 * Wraps blocking HTTP calls made with OkHttp, plus a few Android helpers: a connectivity check,
 * opening a link in another app, and checking an RSA signature against a key read from the app
 * assets. The multi-server methods append one file path to each base URL in turn and stop at the
 * first acceptable reply; whatever the last server replies is accepted, whatever its status.
 * Failures are logged through AppLog rather than thrown, so callers get null or a partly filled
 * result. Each call builds its own client with 5 s connect and 15 s read timeouts and sends the
 * User-Agent from buildUserAgent. The network methods block, so they must run off the main thread.
 */
package pl.bramevex.myconf.common.net;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.widget.Toast;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import pl.bramevex.myconf.R;
import pl.bramevex.myconf.common.AppLog;

public class HttpConnector
{
    /**
     * Content type for the raw byte uploads of sendPostBytes; JSON below is used only by
     * sendPostWithBody.
     */
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream; charset=utf-8");
    private static final MediaType JSON         = MediaType.parse("application/json; charset=utf-8");

    public static boolean isNetworkAvailable(Context ctx)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // There is no active network when this is null, which yields false rather than an
        // exception.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public static void openUrl(Context c, String url)
    {
        try
        {
            url = !url.startsWith("http://") && !url.startsWith("https://") ? "http://" + url : url;
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            // Needed because the Context may not be an Activity, and starting an activity from a
            // plain Context requires a new task.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(i);
        } catch (Exception ex)
        {
            // Any failure, such as no installed app handling the URL, is reported to the user as a
            // short toast instead of crashing.
            Toast.makeText(c, c.getString(R.string.unsupported_url_fromat), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests filename from each base URL in order, e.g. urls {"a/", "b/"} with "x.json" tries
     * "a/x.json" and then "b/x.json", and returns the first body that arrives with status 200 and
     * is not empty.
     */
    public static String tryGetContentFromUrls(String filename, String[] urls, HttpConnector.ProgressListener progressListener)
    {
        String content = null;
        boolean isFound = false;
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(5000, TimeUnit.MILLISECONDS)
                .readTimeout(15000, TimeUnit.MILLISECONDS).build();

        int tryer = 0;
        while(!isFound && urls.length>tryer )
        {
            // tryer is advanced before the check below, so urls.length == tryer means this is the
            // final server.
            String path = urls[tryer++]+filename;
            try
            {
                Request r = new Request.Builder().header("User-Agent", buildUserAgent()).url(path).build();
                Response response = client.newCall(r).execute();
                // Reading the body with string() also closes the response, so earlier failed
                // attempts do not hold their connections.
                content = response.body().string();
                // The final server's body is accepted whatever its status; if that final attempt
                // throws, content still holds the previous server's body or null.
                if((response.code()==200 && !(content == null || content.isEmpty())) || urls.length == tryer)
                    isFound = true;
            } catch (IOException e)
            {
                AppLog.error("HttpConnector", e.getMessage() != null ? e.getMessage() : "Something goes wrong with tryToGetContentAsString");
            }
            catch(IllegalArgumentException e)
            {
                AppLog.error("HttpConnector", e.getMessage() != null ? e.getMessage() : "Wrong url passed to method tryToGetContentAsString"+path);
            }
        }

        return content;
    }

    /**
     * Returns the body of a single GET whatever the HTTP status; null means the call threw or the
     * URL was rejected.
     */
    public static String getContentAsString(String url, HttpConnector.ProgressListener progressListener)
    {
        String content = null;
        OkHttpClient client = new OkHttpClient.Builder()
                                    .connectTimeout(5000, TimeUnit.MILLISECONDS)
                                    .readTimeout(15000, TimeUnit.MILLISECONDS).build();
        Request r = new Request.Builder().header("User-Agent", buildUserAgent()).url(url).build();
        try
        {
            content = client.newCall(r).execute().body().string();
        } catch (IOException e)
        {
            AppLog.error("HttpConnector", e.getMessage() != null ? e.getMessage() : "Something goes wrong with tryToGetContentAsString");
        }
        catch(IllegalArgumentException e)
        {
            AppLog.error("HttpConnector", e.getMessage() != null ? e.getMessage() : "Wrong url passed to method tryToGetContentAsString"+url);
        }
        return content;
    }

    public static String getContentAsStringWithHeaders(String url, Headers headers, HttpConnector.ProgressListener progressListener)
    {
        String content = null;
        OkHttpClient client = new OkHttpClient.Builder()
                                    .connectTimeout(5000, TimeUnit.MILLISECONDS)
                                    .readTimeout(15000, TimeUnit.MILLISECONDS).build();
        // The User-Agent header set after headers() replaces any User-Agent the caller supplied.
        Request r = new Request.Builder().headers(headers).header("User-Agent", buildUserAgent()).url(url).build();
        try
        {
            content = client.newCall(r).execute().body().string();
        } catch (IOException e)
        {
            AppLog.error("HttpConnector", e.getMessage() != null ? e.getMessage() : "Something goes wrong with tryToGetContentAsString");
        }
        catch(IllegalArgumentException e)
        {
            AppLog.error("HttpConnector", e.getMessage() != null ? e.getMessage() : "Wrong url passed to method tryToGetContentAsString"+url);
        }
        return content;
    }

    /**
     * Downloads filename from the first server that answers 200, buffering the whole body in
     * memory, and reports percentage progress to the optional listener.
     */
    public static ByteArrayOutputStream downloadContentAsByteStream(String filename, String[] urls, HttpConnector.ProgressListener progressListener)
    {
        InputStream is = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        boolean isFound = false;
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(5000, TimeUnit.MILLISECONDS)
                                    .readTimeout(15000, TimeUnit.MILLISECONDS).build();

        int tryer = 0;
        while(!isFound && urls.length>tryer )
        {
            String path = urls[tryer++]+filename;
            Request r = new Request.Builder().header("User-Agent", buildUserAgent()).url(path).build();
            // drop whatever a previous, failed server attempt left in the buffer
            bos.reset();
            try
            {
                Response response = client.newCall(r).execute();
                is = response.body().byteStream();
                byte[] buffer = new byte[1024];
                // contentLength() is -1 when the server sends no length, which disables progress
                // reports.
                long filesize = response.body().contentLength();
                long lastUpdateTime = new Date().getTime();
                int lastProgress = 0;
                int len = 0;

                while ((len = is.read(buffer)) != -1)
                {
                    if (len > 0)
                    {
                        bos.write(buffer, 0, len);
                        buffer = new byte[1024];

                        // report progress at most once per second, when the size is known
                        if (progressListener != null && filesize!=-1 && (new Date().getTime()-lastUpdateTime > 1000))
                        {
                            lastUpdateTime = new Date().getTime();
                            // Integer percentage of bytes so far, truncated, e.g. 51200 of 204800
                            // bytes gives 25; the listener is only called when the value changed.
                            int updateProgress = (int) ((float)bos.size() / filesize*100);
                            if(lastProgress != updateProgress)
                                progressListener.onProgress(updateProgress);
                            lastProgress = updateProgress;
                        }
                    }
                }

                // A non-200 body has already been written to bos; it is dropped by the reset on
                // the next attempt, but kept when this was the last server.
                if((response.code()==200 && is!=null) || urls.length == tryer)
                    isFound = true;

            } catch (IOException e)
            {
                AppLog.error("HttpConnector", e.getMessage() != null ? e.getMessage() : "Something goes wrong with tryToGetContentAsByteStream");
            } finally
            {
                try
                {
                    if (is != null)
                        is.close();
                } catch (IOException e)
                {
                    AppLog.error("HttpConnector", e.getMessage() != null ? e.getMessage() : "Something goes wrong with tryToGetContentAsByteStream");
                }
            }
        }
        return bos;
    }

    /**
     * Posts the params as a form to each server in turn and returns the first successful reply's
     * body; with null or empty params no body is set, so the request is sent as a GET.
     */
    public static String sendPostWithParams(String filename, String[] urls, Map<String, String> params)
    {
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(5000, TimeUnit.MILLISECONDS)
                                    .readTimeout(15000, TimeUnit.MILLISECONDS).build();
        Request.Builder builder = new Request.Builder();
        builder.header("User-Agent", buildUserAgent());
        String result = null;
        boolean isSuccess = false;
        if(params!=null && params.size()>0)
        {
            FormBody.Builder fb = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet())
            {
                fb.add(entry.getKey(), entry.getValue());
            }
            // The form body is built once and reused for every server attempt, as only the URL
            // changes between attempts.
            builder.post(fb.build());
        }
        int tryer = 0;
        while(!isSuccess && tryer < urls.length)
        {
            String path = urls[tryer++]+filename;
            try
            {
                // A rejected URL is only logged, leaving the builder with its earlier URL; if none
                // was ever set, build() below throws and the generic catch logs it.
                builder.url(path);
            } catch (IllegalArgumentException e)
            {
                AppLog.error("HttpConnector", e.getMessage() != null ? e.getMessage() : "Something goes wrong with sendPost");
            }
            try
            {
                Response response = client.newCall(builder.build()).execute();
                // The same last-URL rule applies: the final server's reply body is returned even
                // when it is not a success. An earlier failed reply is closed, freeing its
                // connection. result stays null if every attempt throws.
                if (response.isSuccessful() || tryer == urls.length)
                {
                    result = response.body().string();
                    isSuccess = true;
                }
                else
                    response.close();
            } catch (Exception e)
            {
                AppLog.error("HttpConnector", e.getMessage() != null ? e.getMessage() : "Something goes wrong with sendPost method");
            }
        }
        return result;
    }

    /**
     * Posts json to each server in turn and returns the open Response of the first 2xx reply, or
     * the last server's reply; the caller must close it, and null means every attempt threw.
     */
    public static Response sendPostWithBody(String filename, String[] urls, Headers headers, String json)
    {
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(5000, TimeUnit.MILLISECONDS)
                                .readTimeout(15000, TimeUnit.MILLISECONDS).build();
        Request.Builder builder = new Request.Builder();
        if(headers!=null && headers.size()>0)
            builder.headers(headers);
        builder.header("User-Agent", buildUserAgent());

        RequestBody body = RequestBody.create(JSON, json);
        builder.post(body);
        boolean isSuccess = false;
        int tryer = 0;
        Response result = null;

        while(!isSuccess && tryer < urls.length)
        {
            String path = urls[tryer++]+filename;
            try
            {
                Request request = builder.url(path).build();
                // The earlier, failed reply is closed only once a new one replaces it.
                Response next = client.newCall(request).execute();
                if(result != null)
                    result.close();
                result = next;

                if(result.isSuccessful() || tryer==urls.length)
                {
                    isSuccess = true;
                }

            }catch(IOException e)
            {
                AppLog.error("HttpConnector", e.getMessage() != null ? e.getMessage() : "Something wrong happend in sendPost method");
            }
            catch(IllegalArgumentException e)
            {
                AppLog.error("HttpConnector", e.getMessage() != null ? e.getMessage() : "Wrong URL passed to sendPost method: "+path);
            }
        }
         return result;
    }

    /**
     * Despite its name, filename is used as the complete target URL; there is a single attempt and
     * the returned open Response must be closed by the caller.
     */
    public static Response sendPostBytes(String filename, Headers headers, byte[] body)
    {
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(5000, TimeUnit.MILLISECONDS)
                                .readTimeout(15000, TimeUnit.MILLISECONDS).build();
        Request.Builder builder = new Request.Builder();
        if(headers!=null && headers.size()>0)
            builder.headers(headers);
        builder.header("User-Agent", buildUserAgent());
        // Chunked transfer is requested explicitly, although the body length is already known from
        // the byte array.
        builder.header("Transfer-Encoding", "chunked");
        RequestBody requestBody = RequestBody.create(OCTET_STREAM, body);

        builder.post(requestBody);

        Response result = null;
        try
        {
            Request request = builder.url(filename).build();
            result = client.newCall(request).execute();
        } catch (IOException e)
        {
            AppLog.error("HttpConnector", e.getMessage() != null ? e.getMessage() : "Something wrong happend in sendPost method");
        }
        catch(IllegalArgumentException e)
        {
            AppLog.error("HttpConnector", e.getMessage() != null ? e.getMessage() : "Wrong URL passed to sendPost method: "+filename);
        }
        return result;
    }

    // Returns the first server URL that answers with 200, or the last server if none does.
    public static String findAvailableUrl(String filePath, String[] serverUrls)
    {
        boolean isFileFoundOnServer = false;
        int tryer = 0;

        while(!isFileFoundOnServer && tryer<serverUrls.length)
        {
            // Each probe is a full request made with HttpURLConnection, which uses neither the
            // OkHttp client nor the custom User-Agent.
            isFileFoundOnServer = isUrlReachable(serverUrls[tryer] + filePath);
            // Stopping at the last index keeps tryer in range for the return below, e.g. three
            // servers with no 200 yield serverUrls[2] + filePath.
            if(isFileFoundOnServer || tryer == serverUrls.length - 1)
                break;
            else
                tryer++;
        }
        // An empty serverUrls array skips the loop, and this index access throws
        // ArrayIndexOutOfBoundsException.
        return serverUrls[tryer]+filePath;
    }

    public interface ProgressListener
    {
        void onProgress(int value);
    }

    private static boolean isUrlReachable(String path)
    {
        HttpURLConnection connection = null;

        try
        {
            URL url = new URL(path);
            connection = (HttpURLConnection) url.openConnection();
            // Only an exact 200 counts; redirects that are not followed, 204 and similar codes
            // count as unreachable.
            return connection.getResponseCode() == 200;
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        } finally
        {
            if (connection != null)
            {
                try
                {
                    connection.disconnect();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    // Expects "<base64 signature>;<data>" and checks the signature against the bundled public key.
    public static boolean verifySignature( Context ctx, String dataAndSig ) {

        boolean vFlag = false;
        String sig;
        String data;

        if( null == dataAndSig || dataAndSig.length() <= 0 )
            return vFlag;

        // Splits at the first ';' only, so the data part may itself contain semicolons.
        int i = dataAndSig.indexOf(';');

        if( -1 != i ) {

            try {

                sig = dataAndSig.substring(0, i);
                data = dataAndSig.substring(i+1);

                PublicKey pubKey = loadPublicKey( ctx );
                Signature signature = Signature.getInstance("SHA1withRSA");
                signature.initVerify(pubKey);
                signature.update(data.getBytes("UTF-8"));
                // A malformed base64 signature makes decode throw IllegalArgumentException, which
                // the catch below turns into false.
                vFlag = signature.verify(Base64.decode(sig, Base64.DEFAULT));

                if( vFlag ) {
                    AppLog.debug( HttpConnector.class.getName(), "Server Verified [String]" );
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return vFlag;
    }

    /**
     * Reads every byte of the asset and parses them as an X.509-encoded RSA public key; the key is
     * reloaded on each verification.
     */
    private static PublicKey loadPublicKey( Context ctx ) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {

        InputStream file = ctx.getAssets().open( "pu_key.der.zip" );

        byte buffer[] = new byte[1024];
        int len;
        ByteArrayOutputStream keyBytes = new ByteArrayOutputStream();

        while( (len=file.read(buffer)) != -1 ) {
            if(len<=0)
                continue;
            keyBytes.write(buffer,0,len);
            buffer = new byte[1024];
        }

        byte[] encodedKey = keyBytes.toByteArray();
        // The stream is closed only after a full read; a read error propagates to verifySignature,
        // which returns false.
        file.close();
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec( encodedKey );
        KeyFactory factory = KeyFactory.getInstance( "RSA" );
        return factory.generatePublic( keySpec );
    }

    /**
     * Builds a string like "<client token> (Android 12; gen X1)" for RELEASE "12", DEVICE "gen",
     * MODEL "X1" and PRODUCT "gen".
     */
    private static String buildUserAgent() {

        StringBuilder sb = new StringBuilder();
        String ver;
        String plat;
        String device;
        String model;
        String product;
        String browser;


        ver = Build.VERSION.RELEASE;

        device = Build.DEVICE;
        model = Build.MODEL;
        product = Build.PRODUCT;

        // A model or product that repeats the device name is left out to avoid duplicates in the
        // string.
        if( device.equals(model) )
            model = null;

        if( device.equals(product) )
            product = null;

        browser = "c4me_and" + "/" + "2.53";
        plat = "Android";

        sb.append(browser).append(" ").append("(").append(plat).append(" ").append(ver).append(";").append(" ").append(device);

        if( null != model )
            sb.append(" ").append(model);
        if( null != product )
            sb.append(" ").append(product);

        sb.append(")");

        return sb.toString();
    }
}
