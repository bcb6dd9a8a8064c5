/*
 * Drives the map screen of MainActivity under Robolectric with permissions granted and a fake
 * orientation sensor registered. It feeds simulated GPS fixes, sensor events and hand-built
 * multi-finger MotionEvents into the map view, and advances the main looper clock so posted work
 * and timeouts run. Assertions read the map view, saved preferences, MarkerDb and fields reached
 * through reflection. setUp must add the sensor before the activity is built, and every test
 * starts with the map fragment as the top screen.
 */
package app.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import app.marker.store.Marker;
import app.marker.store.MarkerDb;
import net.jallanor.mapmemo.MainActivity;
import net.jallanor.mapmemo.MainActivityTest;
import net.jallanor.mapmemo.R;
import net.jallanor.mapmemo.osm.osmdroid.views.OsmMapView;
import screen.ScreenView;

/** The map screen from MainActivity with the five permissions granted. */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    ActivityController<MainActivity> controller;
    MainActivity activity;
    SharedPreferences prefs;
    /**
     * Created here and added to the SensorManager in setUp before the activity starts, so the
     * activity finds an orientation sensor to listen to; compass() sends its events through this
     * same instance.
     */
    Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
    MapFragment map;
    OsmMapView mapView;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(MainActivityTest.PERMISSIONS);
        // Has to run before buildActivity, because the activity looks up the sensor while it is
        // being set up.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(orientation);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        map = (MapFragment) top();
        mapView = activity.findViewById(R.id.fragment_map_memo_map_view);
    }

    ScreenView top() {
        // Reads the activity's private "screens" list and the last entry's "screen" field by
        // reflection, so renaming either field breaks every test at runtime rather than at compile
        // time.
        List<?> screens = ReflectionHelpers.getField(activity, "screens");
        return ReflectionHelpers.getField(screens.get(screens.size() - 1), "screen");
    }

    void fix(double lat, double lon) {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
        // Advances the main looper clock by two seconds so the location callback and whatever it
        // posts have run before the caller asserts.
        idle(2000);
    }

    static void idle(long millis) {
        // Moves Robolectric's virtual clock, so long-press and hide timeouts fire without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void assertAt(double lat, double lon, IGeoPoint p) {
        assertEquals(lat, p.getLatitude(), 1e-3);
        assertEquals(lon, p.getLongitude(), 1e-3);
    }

    // 指で地図に触れる。xy は各指の座標
    void touch(int action, float... xy) {
        // Each pair of values is one finger, with pointer ids 0, 1 and so on; a trailing odd value
        // is dropped.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are both set to now, so each event carries its own down time
        // rather than that of the first DOWN.
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    // 中心 (cx, cy) の両側 50 px に置いた 2 本の指を deg 度右に回した座標
    static float[] fingers(float cx, float cy, double deg) {
        // With screen y pointing down, deg 0 puts finger 0 50 px straight above the centre and
        // finger 1 50 px below; at deg 90, dx is 50 and dy about 0, so finger 0 sits to the right,
        // which makes rising deg a clockwise turn.
        float dx = (float) (50 * Math.sin(Math.toRadians(deg)));
        float dy = (float) (50 * Math.cos(Math.toRadians(deg)));
        return new float[]{cx + dx, cy - dy, cx - dx, cy + dy};
    }

    void drag() {
        // A 100 px diagonal drag in five 20 px steps with 20 ms between them, enough to scroll the
        // map off the followed fix.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        for (int i = 1; i <= 5; i++) {
            idle(20);
            touch(MotionEvent.ACTION_MOVE, 100 + 20 * i, 100 + 20 * i);
        }
        touch(MotionEvent.ACTION_UP, 200, 200);
    }

    @Test
    public void pauseAndResumeKeepMapAndLocations() {
        mapView.getController().setZoom(12);
        fix(34.5, 135.5);
        controller.pause();
        // Pausing writes the zoom as an int and the last fix as strings under these keys, which
        // resume then reads back.
        assertEquals(12, prefs.getInt("zoomLevel", 0));
        assertEquals("Mapnik", prefs.getString("tilesource", null));
        assertEquals("34.5", prefs.getString("Latitude", null));
        assertEquals("135.5", prefs.getString("LastLongitude", null));
        controller.resume();
        assertEquals(12, mapView.getZoomLevel());
        assertEquals("Mapnik", mapView.getTileProvider().getTileSource().name());
        assertAt(34.5, 135.5, mapView.getMapCenter());
    }

    @Test
    public void fixMovesArrowAndFollowsUntilScrolled() {
        fix(34.5, 135.5);
        assertAt(34.5, 135.5, map.arrowOverlay.getLocation());
        assertAt(34.5, 135.5, mapView.getMapCenter());
        drag();
        // The drag leaves a pending position, so the next fix moves the arrow but not the map
        // centre.
        assertNotNull(map.pendingPosition);
        IGeoPoint scrolled = mapView.getMapCenter();
        fix(35.5, 139.5);
        assertAt(35.5, 139.5, map.arrowOverlay.getLocation());
        assertAt(scrolled.getLatitude(), scrolled.getLongitude(), mapView.getMapCenter());
        // The my-location button clears the pending position and recentres on the latest fix.
        activity.findViewById(R.id.fragment_map_memo_menu_mylocation).performClick();
        idle(2000);
        assertNull(map.pendingPosition);
        assertAt(35.5, 139.5, mapView.getMapCenter());
    }

    @Test
    public void geoIntentOpensMapThereAndBadTextIsIgnored() {
        controller.pause();
        // The intent is delivered between pause and resume, and the resume applies its coordinates
        // and z zoom; the unparsable "geo:abc" that follows must leave the centre where it was.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:35.0,139.0?z=15")));
        controller.resume();
        assertAt(35.0, 139.0, mapView.getMapCenter());
        assertEquals(15, mapView.getZoomLevel());
        controller.pause();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:abc")));
        controller.resume();
        assertAt(35.0, 139.0, mapView.getMapCenter());
    }

    @Test
    public void longPressStoresMarkerAndTapOpensItsList() {
        touch(MotionEvent.ACTION_DOWN, 150, 200);
        // Holding for 1000 ms of looper time before lifting makes this a long press, which stores
        // a checked type-1 marker at the touched pixel.
        idle(1000);
        touch(MotionEvent.ACTION_UP, 150, 200);
        IGeoPoint at = mapView.getProjection().fromPixels(150, 200);
        List<Marker> stored = new MarkerDb(activity).getMarkersByTypeAndChecked(1, true);
        assertEquals(1, stored.size());
        assertAt(at.getLatitude(), at.getLongitude(), stored.get(0).getLocation());

        Point p = mapView.getProjection().toPixels(stored.get(0).getLocation(), null);
        // Tapped 5 px above the marker's point rather than on it, and the MarkerListFragment that
        // opens is expected to hold the stored marker in its "marker" field.
        touch(MotionEvent.ACTION_DOWN, p.x, p.y - 5);
        touch(MotionEvent.ACTION_UP, p.x, p.y - 5);
        idle(1000);
        ScreenView list = top();
        assertTrue(list instanceof MarkerListFragment);
        Marker shown = ReflectionHelpers.getField(list, "marker");
        assertEquals(stored.get(0).getLocation(), shown.getLocation());
    }

    // 方位センサーの値 (北からの角度) を送る
    void compass(float azimuth) {
        shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[]{azimuth, 0, 0}).build());
    }

    // 地図の向き (0-360)
    float turned() {
        // Adding 360 before the modulo maps negative orientations into 0 to 360, for example -30
        // gives 330.
        return (mapView.getMapOrientation() + 360) % 360;
    }

    @Test
    public void compassAndRotationGestureTurnMap() {
        compass(30);
        // An azimuth of 30 turns the map by -30, read back as 330.
        assertEquals(330, turned(), 0.01);
        // 2本指を 5 度ずつ 60 度まで右に回す (指 0 が指 1 の真上から)。指を置いている間は方位で回さない
        float cx = 160, cy = 200;
        // Puts pointer index 1 into the action bits, so POINTER_DOWN and POINTER_UP refer to the
        // second finger.
        int pointer1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The first finger lands exactly where fingers(cx, cy, 0) puts finger 0, so the second
        // finger's arrival does not move it.
        touch(MotionEvent.ACTION_DOWN, cx, cy - 50);
        touch(MotionEvent.ACTION_POINTER_DOWN | pointer1, fingers(cx, cy, 0));
        compass(90);
        // Azimuth 90 arrives while two fingers are down and must not turn the map.
        assertEquals(330, turned(), 0.01);
        for (int deg = 5; deg <= 60; deg += 5) {
            touch(MotionEvent.ACTION_MOVE, fingers(cx, cy, deg));
        }
        touch(MotionEvent.ACTION_POINTER_UP | pointer1, fingers(cx, cy, 60));
        touch(MotionEvent.ACTION_UP, fingers(cx, cy, 60)[0], fingers(cx, cy, 60)[1]);
        float angle = map.rotationTracker.getAngle();
        assertTrue(angle > 0);
        // The gesture angle is added on top of the compass turn: with angle a the map shows 330 +
        // a, and after azimuth 10 it shows 350 + a.
        assertEquals((330 + angle) % 360, turned(), 0.1);
        compass(10);
        assertEquals((350 + angle) % 360, turned(), 0.1);
    }

    @Test
    public void compassSubtractsSidewaysScreenRotationOnce() {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        controller.pause().resume();    // 横向きで画面をロック
        compass(30);
        // With the display at ROTATION_90, azimuth 30 gives 360 - 30 - 90 = 240; taking the 90 off
        // twice would give 150.
        assertEquals(240, turned(), 0.01);
    }

    // 2本指を from 度から to 度まで steps 回に分けて右に回し、離す
    void rotate(int from, int to, int steps) {
        float cx = 160, cy = 200;
        int pointer1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(MotionEvent.ACTION_DOWN, fingers(cx, cy, from)[0], fingers(cx, cy, from)[1]);
        touch(MotionEvent.ACTION_POINTER_DOWN | pointer1, fingers(cx, cy, from));
        for (int i = 1; i <= steps; i++) {
            idle(20);    // 地図を描き直す
            // Integer arithmetic: rotate(0, 40, 10) moves in 4 degree steps, and rotate(40, 80, 1)
            // jumps 40 degrees in a single move.
            touch(MotionEvent.ACTION_MOVE, fingers(cx, cy, from + (to - from) * i / steps));
        }
        // A last redraw before lifting, so the final move has been applied before the gesture
        // ends.
        idle(20);
        touch(MotionEvent.ACTION_POINTER_UP | pointer1, fingers(cx, cy, to));
        touch(MotionEvent.ACTION_UP, fingers(cx, cy, to)[0], fingers(cx, cy, to)[1]);
    }

    @Test
    public void rotationGestureTurnsMapByTheFingersAngle() {
        rotate(0, 40, 10);
        assertEquals(40, turned(), 0.5);
        rotate(40, 80, 1);    // 速く回して離しても戻らない
        assertEquals(80, turned(), 0.5);
        // The tracker's angle matches the map after both gestures, so the 80 degrees are the sum
        // of the two turns.
        assertEquals(80, map.rotationTracker.getAngle(), 0.5);
    }

    @Test
    public void menuHidesAfterFiveSecondsAndButtonsOpenScreens() {
        View menu = activity.findViewById(R.id.fragment_map_memo_menu);
        idle(5000);
        // After 5000 ms with no touch the menu is hidden, and a short tap brings it back.
        assertEquals(View.INVISIBLE, menu.getVisibility());
        touch(MotionEvent.ACTION_DOWN, 150, 200);
        touch(MotionEvent.ACTION_UP, 150, 200);
        idle(1000);
        assertEquals(View.VISIBLE, menu.getVisibility());

        // The buttons are paired by index with the screen classes they should open; each screen is
        // closed again so the next click starts from the map.
        int[] buttons = {R.id.fragment_map_memo_menu_movie, R.id.fragment_map_memo_menu_web,
                R.id.fragment_map_memo_menu_mark_list, R.id.fragment_map_memo_menu_setting};
        Class<?>[] screens = {FileListFragment.class, HelpScreen.class, MarkerGroupListScreen.class, HomeScreen.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i], top().getClass());
            activity.closeScreen();
        }
    }
}
