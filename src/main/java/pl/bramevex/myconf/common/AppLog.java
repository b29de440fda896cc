/*
 * Two static wrappers, error and debug, forward a tag and message unchanged to Log.e and Log.d.
 */
package pl.bramevex.myconf.common;

import android.util.Log;

/**
 * The app's log, handed on to android.util.Log.
 */
public class AppLog
{
    public static void error(String tag, String message)
    {
        Log.e(tag, message);
    }

    public static void debug(String tag, String message)
    {
        Log.d(tag, message);
    }
}
