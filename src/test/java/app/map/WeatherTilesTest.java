/*
 * Starts MainActivity under Robolectric with a saved weather license and chosen cloud and
 * precipitation preferences, then reads back the tile overlays the map holds. The keyed
 * weatherTileUrls does the setup in order: grant permissions, save the key, write the preferences,
 * and only then build the activity, so everything is stored before the map first resumes. The
 * no-argument weatherTileUrls and weatherOverlays read the activity field, which only the keyed
 * overload sets, so they must come after it. settingsAndBack runs one pause and resume cycle, so a
 * test can change preferences and see the map rebuild its layers.
 */
package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import org.robolectric.annotation.GraphicsMode;

/** With a license key and the cloud setting on, the map shows OpenWeatherMap tiles. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTilesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by the keyed weatherTileUrls; the other helpers fail with a null pointer if they
     * run before it.
     */
    private MainActivity activity;

    /** The app started with this key and the cloud layer on. */
    private List<String> weatherTileUrls(String license) throws Exception {
        // Granted before the activity is built, because without all of them no map is opened and
        // the map view lookup finds nothing.
        shadowOf(app).grantPermissions(MainActivityTest.PERMISSIONS);
        AppSettings.getOrCreate(app).saveWeatherLicense(license);
        // Cloud on and precipitation off, so exactly one overlay is expected.
        layers(true, false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return weatherTileUrls();
    }

    private void layers(boolean cloud, boolean precipitation) {
        // commit writes synchronously, so both values are stored before the next resume reads
        // them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("screen_open_weather_map_cloud_key", cloud)
                .putBoolean("screen_open_weather_map_precipitation_key", precipitation).commit();
    }

    /** The tile URLs of the weather overlays on the map. */
    private List<String> weatherTileUrls() throws Exception {
        // TilesOverlay keeps its provider to itself.
        Field provider = TilesOverlay.class.getDeclaredField("mTileProvider");
        // The field is private to TilesOverlay, so reflection must open it before get.
        provider.setAccessible(true);
        List<String> urls = new ArrayList<>();
        for (TilesOverlay overlay : weatherOverlays()) {
            OnlineTileSourceBase source = (OnlineTileSourceBase)
                    ((MapTileProviderBase) provider.get(overlay)).getTileSource();
            // Tile index at zoom 5, x 28, y 12; the first test expects these three numbers as the
            // path 5/28/12 in the URL.
            urls.add(source.getTileURLString(MapTileIndex.getTileIndex(5, 28, 12)));
        }
        return urls;
    }

    private List<TilesOverlay> weatherOverlays() {
        OsmMapView map = activity.findViewById(R.id.fragment_map_memo_map_view);
        List<TilesOverlay> overlays = new ArrayList<>();
        // Every TilesOverlay counts as a weather layer; the base map is not one of them, since
        // with both layers off the count is zero.
        for (Object overlay : map.getOverlayManager()) {
            if (overlay instanceof TilesOverlay) {
                overlays.add((TilesOverlay) overlay);
            }
        }
        return overlays;
    }

    /** Opens the settings and goes back to the map. */
    private void settingsAndBack() {
        // Showing screen 0 pauses the map screen, and back pops it so the map resumes.
        activity.showScreen(0, null);
        activity.onBackPressed();
    }

    @Test
    public void cloudTilesCarryTheLicenseKey() throws Exception {
        List<String> urls = weatherTileUrls("k123");
        assertEquals(1, urls.size());
        assertEquals("https://tile.openweathermap.org/map/clouds_new/5/28/12.png?appid=k123", urls.get(0));
    }

    @Test
    public void eachResumeShowsJustTheLayersTheSettingsAskFor() throws Exception {
        weatherTileUrls("k123");
        // Two resumes with unchanged settings must still leave a single overlay, so a resume
        // replaces the layers instead of adding them again.
        settingsAndBack();
        settingsAndBack();
        assertEquals(1, weatherOverlays().size());
        // Precipitation only; after the next resume the one overlay must be the precipitation
        // layer.
        layers(false, true);
        settingsAndBack();
        List<String> urls = weatherTileUrls();
        assertEquals(1, urls.size());
        assertTrue(urls.get(0), urls.get(0).contains("/precipitation_new/"));
        layers(false, false);
        settingsAndBack();
        assertEquals(0, weatherOverlays().size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLayerPaintsNothingWhereItHasNoTileYet() throws Exception {
        weatherTileUrls("k123");
        OsmMapView map = activity.findViewById(R.id.fragment_map_memo_map_view);
        Bitmap bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the first overlay straight onto an empty bitmap the size of the map while no tile
        // has loaded yet; the centre pixel must stay fully transparent rather than take a
        // placeholder colour.
        weatherOverlays().get(0).draw(new Canvas(bitmap), map.getProjection());
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(map.getWidth() / 2, map.getHeight() / 2));
    }

    @Test
    public void noKeyNoWeatherTiles() throws Exception {
        // An empty key with the cloud layer on gives no overlay at all.
        assertEquals(0, weatherTileUrls("").size());
    }
}
