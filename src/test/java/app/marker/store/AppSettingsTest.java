/*
 * Checks two AppSettings edge cases on the settings singleton of the test application: an empty
 * public cloud list that is saved and read back, and a null location that must not overwrite the
 * stored one.
 */
package app.marker.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The settings branches no screen test takes. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    private final AppSettings settings = AppSettings.getOrCreate(RuntimeEnvironment.getApplication());

    @Test
    public void anEmptyPublicCloudListReadsBackEmpty() {
        // An empty list must read back as an empty list, not fail.
        settings.savePublicCloudList(new ArrayList<>());
        assertTrue(settings.getPublicCloudList().isEmpty());
    }

    @Test
    public void savingNoLocationKeepsTheSavedOne() {
        Location saved = new Location("gps");
        saved.setLatitude(34.5);
        saved.setLongitude(135.5);
        settings.saveLocation(saved);
        // Null is ignored, so the coordinates from the first save remain.
        settings.saveLocation(null);

        assertEquals(34.5, settings.getSavedLocation().getLatitude(), 1e-9);
        assertEquals(135.5, settings.getSavedLocation().getLongitude(), 1e-9);
    }
}
