package n5;

import android.app.Application;

/**
 * Application whose screens report their names through logScreen (ScreenView.setScreenName).
 */
public abstract class BaseApplication extends Application {

    /** Logs that the screen named name was shown. */
    public abstract void logScreen(String name);
}
