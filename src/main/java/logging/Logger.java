package logging;

import android.util.Log;

/** Logger of the analytics classes; like p5.Logger, it logs only while p5.Logger.enabled is set. */
public class Logger {

    private static final String TAG = "MapMemo";
    private static final Logger INSTANCE = new Logger();

    public static Logger getLogger() {
        return INSTANCE;
    }

    public void debug(String msg) {
        if (p5.Logger.enabled) {
            Log.d(TAG, msg);
        }
    }

    public void warning(String msg) {
        if (p5.Logger.enabled) {
            Log.w(TAG, msg);
        }
    }

    public void verbose(String msg) {
        if (p5.Logger.enabled) {
            Log.v(TAG, msg);
        }
    }
}
