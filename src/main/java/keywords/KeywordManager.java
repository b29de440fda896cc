/*
 * Sends a poster keyword to the server on a new thread and reports the answer through the callback
 * on the main thread. Accepted keywords can be stored per item id in their own preferences file.
 * The one shared instance keeps no state of its own.
 */
package keywords;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import config.AppPreferences;

import java.util.HashMap;

import model.AgendaItem;

import pl.bramevex.myconf.common.net.HttpConnector;

/**
 * Checks poster keywords with the server and keeps the accepted ones.
 */
public class KeywordManager {
    private static final KeywordManager instance = new KeywordManager();

    public static KeywordManager getInstance() {
        return instance;
    }

    /**
     * Posts the keyword off the main thread. No reply means the request failed; a reply that is an
     * agenda item id accepts the keyword for that item; any other reply rejects it.
     */
    public void verifyKeyword(Context ctx, String keyword, KeywordCallback callback) {
        // Created on the calling thread but bound to the main looper, so the worker can hand
        // callbacks to the main thread.
        Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            HashMap<String, String> params = new HashMap<>();
            params.put("keyword", keyword);
            // A blocking network call, which is why it runs on its own thread.
            String reply = HttpConnector.sendPostWithParams("keyword", AppPreferences.getServerUrls(ctx), params);
            mainThread.post(() -> {
                if (reply == null) {
                    callback.onRequestFailed();
                } else if (reply.trim().matches("\\d+")) {
                    // The item carries only the id. Its name and its congress fields are left
                    // null.
                    callback.onKeywordAccepted(new AgendaItem(Integer.parseInt(reply.trim()), null), keyword);
                } else {
                    callback.onKeywordRejected(keyword);
                }
            });
        }).start();
    }

    public void saveKeyword(Context ctx, int itemId, String keyword) {
        // Keyed by item id, so a second keyword for the same item replaces the first.
        ctx.getSharedPreferences("keywords", Context.MODE_PRIVATE).edit().putString(String.valueOf(itemId), keyword).apply();
    }
}
