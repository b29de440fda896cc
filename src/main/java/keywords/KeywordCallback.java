/*
 * Receives the result of one keyword check: accepted with its item, failed, or rejected.
 */
package keywords;

import model.AgendaItem;

/**
 * The answer to a poster keyword, given on the main thread.
 */
public interface KeywordCallback {
    void onKeywordAccepted(AgendaItem item, String keyword);

    void onRequestFailed();

    void onKeywordRejected(String keyword);
}
