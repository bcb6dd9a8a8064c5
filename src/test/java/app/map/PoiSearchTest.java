/*
 * Checks the public-cloud spot search against a local KankoServer serving a stub file: pins for
 * the chosen categories around the fix, the information screen for a tapped pin, and how searches
 * react to a stopped server or changed settings. The search answers over real HTTP away from the
 * main thread, so await mixes looper idling with real sleeps. Settings go into preferences and
 * AppSettings before start() builds the activity, and fix() only sends a location, leaving the
 * waiting to await.
 */
package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import net.jallanor.mapmemo.MainActivity;
import net.jallanor.mapmemo.MainActivityTest;
import net.jallanor.mapmemo.R;
import net.jallanor.mapmemo.osm.osmdroid.views.OsmMapView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import app.content.PlaceDetails;
import app.marker.store.AppSettings;
import kanko.KankoServer;

/** Public-cloud spots around the fix on the map, a tapped one on the information screen. */
@RunWith(RobolectricTestRunner.class)
public class PoiSearchTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private KankoServer server;
    private ActivityController<MainActivity> controller;
    private OsmMapView mapView;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port; its URL is written to the preference the
        // activity reads, which has to happen before the activity starts.
        server = new KankoServer(new File("stubs/kanko/spots.tsv")).start(0);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("setting_info_public_cloud_server_url_key", server.url()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void start(String... categories) {
        // The chosen categories are stored before the activity is built, so its first search
        // already uses them.
        AppSettings.getInstance().savePublicCloudList(new ArrayList<>(Arrays.asList(categories)));
        shadowOf(app).grantPermissions(MainActivityTest.PERMISSIONS);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        mapView = controller.get().findViewById(R.id.fragment_map_memo_map_view);
    }

    private void fix(double latitude, double longitude) {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(latitude);
        loc.setLongitude(longitude);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
    }

    /** The items of the map's itemized overlays: the POI layer's (the marker layer has none here). */
    private List<OverlayItem> spots() {
        // Collects items from every ItemizedIconOverlay on the map, not from one known layer.
        List<OverlayItem> items = new ArrayList<>();
        for (Overlay overlay : mapView.getOverlays()) {
            if (overlay instanceof ItemizedIconOverlay) {
                for (int i = 0; i < ((ItemizedIconOverlay<?>) overlay).size(); i++) {
                    items.add(((ItemizedIconOverlay<?>) overlay).getItem(i));
                }
            }
        }
        return items;
    }

    private List<OverlayItem> await(Predicate<List<OverlayItem>> shown) throws InterruptedException {
        // Polls up to 200 times with 50 ms real sleeps, about ten seconds, running main-thread
        // work each time; on timeout the failure message gives how many spots were shown.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (shown.test(spots())) {
                return spots();
            }
            Thread.sleep(50);
        }
        fail("spots on the map: " + spots().size());
        return null;
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    private void tap(OverlayItem item) {
        // on the pin, just above the point it stands on
        Point p = mapView.getProjection().toPixels(item.getPoint(), null);
        long t = SystemClock.uptimeMillis();
        // A single-pointer down and up 50 ms apart, 10 px above the spot's point, then 500 ms of
        // looper time for the tap to open its screen.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 10, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    @Test
    public void chosenCategoriesAroundTheFixAreShownNearestFirstAcrossPages() throws Exception {
        start("公園", "温泉");
        fix(35.0116, 135.7681);
        // 1 park and 60 spa copies (two pages of 50), the nearest first; the restaurant is left out
        await(s -> s.size() == 61 && s.get(0).getTitle().equals("鴨川公園"));

        AppSettings.getInstance().savePublicCloudList(new ArrayList<>(Arrays.asList("旅館")));
        // Pause and resume rerun the search with the new category list, and the predicate then
        // expects no pins.
        controller.pause().resume();
        await(List::isEmpty);
    }

    @Test
    public void aTappedSpotOpensTheInformationScreenWithThePhotoOnceCached() throws Exception {
        start("公園");
        fix(35.0116, 135.7681);
        OverlayItem park = await(s -> s.size() == 1).get(0);
        tap(park);
        assertEquals("鴨川公園", text(R.id.screen_information_title_id));
        assertEquals("京都府京都市中京区河原町1", text(R.id.screen_information_address_data_id));
        assertEquals("075-000-0000", text(R.id.screen_information_tel_data_id));
        assertEquals("川沿いの公園です。", text(R.id.screen_information_information_data_id));
        assertEquals("http://example.com/kamogawa", text(R.id.screen_information_url_data_id));
        assertEquals(app.getString(R.string.screen_information_source_public_cloud),
                text(R.id.screen_information_source_data_id));
        // the first tap starts the download; a later one shows the cached photo
        for (int i = 0; i < 100; i++) {
            if (controller.get().findViewById(R.id.screen_information_image_id).getVisibility() == View.VISIBLE) {
                return;
            }
            controller.get().onBackPressed();
            Thread.sleep(50);
            tap(park);
        }
        fail("no photo");
    }

    @Test
    public void theSameSearchAgainKeepsItsPinsAndNoCategoryClearsThem() throws Exception {
        start("公園");
        fix(35.0116, 135.7681);
        await(s -> s.size() == 1);
        server.stop();    // 同じ検索をし直せば、止まったサーバーでピンが消える
        // With the server stopped, resuming with the same category and fix still leaves the one
        // pin after half a second.
        controller.pause().resume();
        Thread.sleep(500);
        await(s -> s.size() == 1);

        // The restarted server has a new port, which startServer writes back into the preference.
        startServer();
        AppSettings.getInstance().savePublicCloudList(new ArrayList<>());
        controller.pause().resume();
        // A slightly moved fix with no categories chosen clears the pins.
        fix(35.0117, 135.7681);
        Thread.sleep(500);
        await(List::isEmpty);
    }

    @Test
    public void aStoppedServerEndsTheSearchEmptyAndALaterSearchStillRuns() throws Exception {
        start("温泉");
        fix(35.6812, 139.7671);
        await(s -> s.size() == 60);
        server.stop();
        // Each fix is moved by 0.0001 degrees, so each one starts a new search; with the server
        // stopped this one ends with no pins, and after the restart the next brings all 60 back.
        fix(35.6813, 139.7671);
        await(List::isEmpty);
        startServer();
        fix(35.6814, 139.7671);
        await(s -> s.size() == 60);
    }

    @Test
    public void aSpotWithoutAPlaceIsReadWithNoPlace() throws Exception {
        // A spot object with no place field gives a null place and no exception.
        assertNull(new PlaceDetails(new JSONObject("{}")).place);
    }
}
