/*
 * Sends debug messages under a tag straight to AppLog.debug.
 */
package common;

import pl.bramevex.myconf.common.AppLog;

public class Logger {
    public static void log(String tag, String message) {
        AppLog.debug(tag, message);
    }
}
