package p5;

import android.util.Log;

/**
 * The app's one static logger. MainActivity sets the flags; nothing is logged unless enabled is
 * true, and verbose adds the calling place to each message.
 */
public class Logger {

    private static final String TAG = "MapMemo";

    public static boolean enabled = false;
    public static boolean verbose = false;

    public static void error(String msg) {
        if (enabled) {
            Log.e(TAG, format(msg));
        }
    }

    public static void info(String msg) {
        if (enabled) {
            Log.i(TAG, format(msg));
        }
    }

    public static void debug(String msg) {
        if (enabled) {
            Log.d(TAG, format(msg));
        }
    }

    public static void log(String msg) {
        debug(msg);
    }

    private static String format(String msg) {
        if (!verbose) {
            return msg;
        }
        StackTraceElement caller = new Throwable().getStackTrace()[3];
        return caller.getClassName() + "." + caller.getMethodName() + ": " + msg;
    }
}
