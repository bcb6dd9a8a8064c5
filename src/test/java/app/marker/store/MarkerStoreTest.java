/*
 * Exercises MarkerDb and Marker on a Robolectric database: a cascading delete of a type 1 marker,
 * the upgrade path, and the JSON round trip of nested markers. setUp creates the AppSettings
 * singleton before the MarkerDb. saved() stores each marker so it has a row id that other markers
 * can list as an item.
 */
package app.marker.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarkerStoreTest {

    private Context context;
    private MarkerDb db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppSettings.getOrCreate(context);
        db = new MarkerDb(context);
    }

    private Marker saved(String title, int type, boolean checked) {
        Marker marker = new Marker();
        marker.setTitle(title);
        marker.setType(type);
        marker.setChecked(checked);
        db.saveMarker(marker);
        return marker;
    }

    @Test
    public void deletingATypeOneMarkerRemovesItsChildrenAndItsIdInEveryGroup() {
        // Builds group (type 0) holding marker (type 1) holding child (type 2) by row id;
        // updateMarker stores each item list after addItem.
        Marker child = saved("child", 2, false);
        Marker marker = saved("marker", 1, true);
        marker.addItem(child.getRowId());
        db.updateMarker(marker);
        Marker group = saved("group", 0, false);
        group.addItem(marker.getRowId());
        db.updateMarker(group);

        // Deleting the middle marker must remove the child row as well and empty the group's item
        // list.
        db.deleteMarkerById(marker.getRowId());

        assertNull(db.getMarkerById(marker.getRowId()));
        assertNull(db.getMarkerById(child.getRowId()));
        assertTrue(db.getMarkerById(group.getRowId()).getItemIds().isEmpty());
    }

    @Test
    public void upgradeRebuildsAnEmptyTable() {
        Marker old = saved("old", 1, false);
        // Calls onUpgrade directly from version 1 to 2; the old row is gone and the rebuilt table
        // still stores and reads a new marker.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertNull(db.getMarkerById(old.getRowId()));
        assertEquals("new", db.getMarkerById(saved("new", 1, false).getRowId()).getTitle());
    }

    @Test
    public void jsonRoundTripKeepsNestedChildrenAndFillsMissingKeys() throws Exception {
        Marker grandChild = saved("孫", 2, false);
        Marker child = saved("子", 1, false);
        child.addItem(grandChild.getRowId());
        db.updateMarker(child);
        // Root is never updated in the db, so its memo and items reach the copy only through
        // toJson.
        Marker root = saved("親", 0, false);
        root.setMemo("memo");
        root.addItem(child.getRowId());

        Marker copy = new Marker();
        copy.fromJson(context, root.toJson(context));

        assertEquals("親", copy.getTitle());
        assertEquals("memo", copy.getMemo());
        // The copy's item ids must resolve to db rows with the children's titles, two levels deep.
        Marker childCopy = db.getMarkerById(copy.getItemIds().get(0));
        assertEquals("子", childCopy.getTitle());
        assertEquals("孫", db.getMarkerById(childCopy.getItemIds().get(0)).getTitle());

        Marker defaults = new Marker();
        // A JSON object with only a title: each missing key gets a default, here an empty url, the
        // default width, a fixed latitude and no items.
        defaults.fromJson(context, new JSONObject("{\"title\":\"t\"}"));
        assertEquals("", defaults.getUrl());
        assertEquals(Marker.defaultMarkerWidth, defaults.getImageMarkerWidth());
        assertEquals(35.681298, defaults.getLocation().getLatitude(), 1e-9);
        assertTrue(defaults.getItemIds().isEmpty());
    }
}
