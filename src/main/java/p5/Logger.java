package p5;

import android.util.Log;

/**
 * The app's one static logger. MainActivity sets the flags; nothing is logged unless enabled is
 * true.
 */
public class Logger {

    private static final String TAG = "MapMemo";

    public static boolean enabled = false;
    public static boolean verbose = false;

    public static void error(String msg) {
        if (enabled) {
            Log.e(TAG, msg);
        }
    }

    public static void info(String msg) {
        if (enabled) {
            Log.i(TAG, msg);
        }
    }

    public static void debug(String msg) {
        if (enabled) {
            Log.d(TAG, msg);
        }
    }

    public static void log(String msg) {
        debug(msg);
    }
}
