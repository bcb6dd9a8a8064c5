// Stand-in for the app's ad manager (j5.AdManager, a banner in the overlay layout through Google
// Mobile Ads). It shows no ad; only the members MainActivity calls.
package j5;

import android.content.Context;
import android.widget.FrameLayout;

public class AdManager {

    private static AdManager instance;

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /** Releases the manager; the next getInstance makes a new one. */
    public static void destroy() {
        instance = null;
    }

    public void init(Context context, FrameLayout container, Object listener) {
    }

    public void loadAd() {
    }

    public void pause() {
    }

    public void resume() {
    }
}
