package app.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.marker.store.AppSettings;

import net.jallanor.mapmemo.MainActivity;
import net.jallanor.mapmemo.MainActivityTest;
import net.jallanor.mapmemo.R;
import net.jallanor.mapmemo.osm.osmdroid.views.OsmMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.views.overlay.TilesOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J10: with a license key and the cloud setting on, the map shows OpenWeatherMap tiles. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTilesTest {

    /** The tile URLs of the weather overlays on the map, after the app starts with this key. */
    private static List<String> weatherTileUrls(String license) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(MainActivityTest.PERMISSIONS);
        AppSettings.getOrCreate(app).saveWeatherLicense(license);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("screen_open_weather_map_cloud_key", true).commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        OsmMapView map = activity.findViewById(R.id.fragment_map_memo_map_view);
        // TilesOverlay keeps its provider to itself.
        Field provider = TilesOverlay.class.getDeclaredField("mTileProvider");
        provider.setAccessible(true);
        List<String> urls = new ArrayList<>();
        for (Object overlay : map.getOverlayManager()) {
            if (overlay instanceof TilesOverlay) {
                OnlineTileSourceBase source = (OnlineTileSourceBase)
                        ((MapTileProviderBase) provider.get(overlay)).getTileSource();
                urls.add(source.getTileURLString(MapTileIndex.getTileIndex(5, 28, 12)));
            }
        }
        return urls;
    }

    @Test
    public void cloudTilesCarryTheLicenseKey() throws Exception {
        List<String> urls = weatherTileUrls("k123");
        assertEquals(1, urls.size());
        assertEquals("https://tile.openweathermap.org/map/clouds_new/5/28/12.png?appid=k123", urls.get(0));
    }

    @Test
    public void noKeyNoWeatherTiles() throws Exception {
        assertEquals(0, weatherTileUrls("").size());
    }
}
