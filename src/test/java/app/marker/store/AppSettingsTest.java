package app.marker.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    private Context context;
    private AppSettings settings;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        settings = AppSettings.getOrCreate(context);
    }

    @Test
    public void createDirsMakesTheAppFolders() {
        settings.createDirs();
        for (String dir : new String[]{settings.getMapTileDir(), settings.getImageDir(),
                settings.getExportDir(), settings.getImportDir()}) {
            assertTrue(dir, new File(dir).isDirectory());
            assertTrue(dir.startsWith(settings.getAppDir()));
        }
    }

    @Test
    public void publicCloudListRoundTrips() {
        settings.savePublicCloudList(new ArrayList<>());
        assertTrue(settings.getPublicCloudList().isEmpty());
        settings.savePublicCloudList(new ArrayList<>(Arrays.asList("温泉", "神社")));
        assertEquals(Arrays.asList("温泉", "神社"), settings.getPublicCloudList());
    }

    @Test
    public void savedAndLastLocationsAreKeptApart() {
        Location saved = new Location("gps");
        saved.setLatitude(34.5);
        saved.setLongitude(135.5);
        Location last = new Location("gps");
        last.setLatitude(43.0);
        last.setLongitude(141.3);
        settings.saveLocation(saved);
        settings.saveLastLocation(last);
        settings.saveLocation(null);

        assertEquals(34.5, settings.getSavedLocation().getLatitude(), 1e-9);
        assertEquals(135.5, settings.getSavedLocation().getLongitude(), 1e-9);
        assertEquals(43.0, settings.getLastLocation().getLatitude(), 1e-9);
        assertEquals(141.3, settings.getLastLocation().getLongitude(), 1e-9);
    }

    @Test
    public void videoQualityIsOneOrZeroAndDurationIsInMinutes() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("setting_video_quality_key", "2")
                .putString("setting_video_duration_key", "3").commit();
        assertEquals(0, settings.getVideoQuality());
        assertEquals(180000, settings.getVideoDurationMillis());
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("setting_video_quality_key", "1").commit();
        assertEquals(1, settings.getVideoQuality());
    }
}
