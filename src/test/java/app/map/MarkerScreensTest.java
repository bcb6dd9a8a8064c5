/*
 * Exercises the group list, select list, marker list and marker edit screens, all reached from the
 * map menu's list button, using ScreenTestBase to click, lay out rows and press dialog buttons.
 * Test data is stored straight through MarkerDb, and each assertion checks both the rows the top
 * screen shows and what the database holds afterwards. Image tests write a PNG where the camera or
 * picker would, then wait for the background copy with finishTasks.
 */
package app.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.marker.store.Marker;
import net.jallanor.mapmemo.R;
import net.jallanor.util.view.FitImageView;

/** Group list, select, marker list and edit, opened from the map's list button. */
@RunWith(RobolectricTestRunner.class)
public class MarkerScreensTest extends ScreenTestBase {

    /**
     * Ids of the two RecyclerViews: the group list that opens first, and the list of a marker's
     * items.
     */
    static final int GROUPS = R.id.fragment_marker_group_list_recycler_view;
    static final int ITEMS = R.id.fragment_marker_data_list_recycler_view;

    void edit(int id, String text) {
        ((EditText) top().findViewById(id)).setText(text);
    }

    @Test
    public void groupListHidesGroupedMarkersTogglesStarCreatesAndDeletesGroups() {
        // Type-1 markers a and b are put into the type-0 markers g1 and g2 through their item ids,
        // and c stays outside any of them.
        Marker a = marker(1, "a"), b = marker(1, "b");
        marker(1, "c");
        Marker g1 = marker(0, "g1");
        g1.addItem(a.getRowId());
        db.updateMarker(g1);
        Marker g2 = marker(0, "g2");
        g2.addItem(b.getRowId());
        db.updateMarker(g2);
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("setting_marker_list_group_marker_visible_key", false).commit();
        click(R.id.fragment_map_memo_menu_mark_list);
        // With the grouped-marker setting off, a and b are left out, so the rows are g1, g2, c and
        // the creation row.
        assertEquals(4, rows(GROUPS));    // g1, g2, c, 作成行
        assertEquals("c", text(row(GROUPS, 2), R.id.row_marker_list_title_textView));

        row(GROUPS, 0).findViewById(R.id.row_marker_list_star_imageView).performClick();
        assertTrue(db.getMarkerById(g1.getRowId()).isChecked());

        row(GROUPS, 0).findViewById(R.id.row_marker_list_delete_imageView).performClick();
        // The positive button removes only the group and keeps a; the neutral button further down
        // removes g2 together with b.
        press(DialogInterface.BUTTON_POSITIVE);    // グループだけ削除
        assertNull(db.getMarkerById(g1.getRowId()));
        assertNotNull(db.getMarkerById(a.getRowId()));
        row(GROUPS, 0).findViewById(R.id.row_marker_list_delete_imageView).performClick();
        press(DialogInterface.BUTTON_NEUTRAL);     // 中のマーカーごと削除
        assertNull(db.getMarkerById(b.getRowId()));
        // a shows again once g1 is gone, giving a, c and the creation row.
        assertEquals(3, rows(GROUPS));    // a, c, 作成行

        // Row 2 is now the creation row; its dialog takes a title, and after the positive button
        // the select list lists the two markers a and c.
        row(GROUPS, 2).performClick();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("trip");
        press(DialogInterface.BUTTON_POSITIVE);
        Marker trip = db.getMarkersByType(0).get(0);
        assertEquals("trip", trip.getTitle());
        assertEquals(2, rows(R.id.fragment_marker_select_list_recycler_view));
    }

    @Test
    public void selectStoresTheTickedIds() {
        Marker a = marker(1, "a"), b = marker(1, "b"), g = marker(0, "g");
        click(R.id.fragment_map_memo_menu_mark_list);
        // Row 0 is the group g, whose click opens the select list with a and b.
        row(GROUPS, 0).performClick();
        int list = R.id.fragment_marker_select_list_recycler_view, check = R.id.row_select_marker_data_check_imageView;
        row(list, 1).findViewById(check).performClick();
        row(list, 0).findViewById(check).performClick();
        // Ticking b then a stores the ids in ticking order, and unticking b removes just its id.
        assertEquals(Arrays.asList(b.getRowId(), a.getRowId()), db.getMarkerById(g.getRowId()).getItemIds());
        row(list, 1).findViewById(check).performClick();
        assertEquals(Arrays.asList(a.getRowId()), db.getMarkerById(g.getRowId()).getItemIds());
    }

    /** Opens the edit screen of a new marker from the map's list button. */
    void openEdit() {
        // The single stored marker is row 0 of the group list, and row 0 of its item list opens
        // its edit screen.
        marker(1, "m");
        click(R.id.fragment_map_memo_menu_mark_list);
        row(GROUPS, 0).performClick();
        row(ITEMS, 0).performClick();
    }

    @Test
    public void turningThePhoneKeepsTheOpenScreenAndItsText() {
        openEdit();
        edit(R.id.fragment_marker_data_edit_title_editText, "typed");
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // Read through controller.get() because the configuration change can replace the activity
        // instance held in the field.
        EditText title = controller.get().findViewById(R.id.fragment_marker_data_edit_title_editText);
        assertEquals("typed", title.getText().toString());
    }

    @Test
    public void cameraButtonTakesAPhotoIntoTheImageDir() throws Exception {
        openEdit();
        click(R.id.fragment_marker_data_edit_camera_imageView);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The test writes a 200 by 100 PNG to the URI the capture intent asks for, as the camera
        // would, and then delivers RESULT_OK with no data.
        Uri uri = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        // The copy into the image directory runs as an AsyncTask, so the directory is read only
        // after it has finished.
        finishTasks();
        String[] images = new File(settings.getImageDir()).list();
        assertEquals(1, images.length);
        // A 2:1 image fitted to a width of 400 is 200 high.
        assertEquals(200, ((FitImageView) top().findViewById(R.id.fragment_marker_data_edit_fit_imageView)).computeHeight(400));
    }

    @Test
    public void markerListCreatesAChildAndEditSavesFieldsPhotoAndDeletes() throws Exception {
        Marker m = marker(1, "m");
        click(R.id.fragment_map_memo_menu_mark_list);
        row(GROUPS, 0).performClick();
        // The marker m plus the creation row; clicking the creation row opens an empty edit screen
        // whose OK saves a child into m's item ids.
        assertEquals(2, rows(ITEMS));    // m, 作成行
        row(ITEMS, 1).performClick();
        edit(R.id.fragment_marker_data_edit_memo_editText, "note");
        click(R.id.fragment_marker_data_edit_ok_button);
        Marker child = db.getMarkerById(db.getMarkerById(m.getRowId()).getItemIds().get(0));
        assertEquals("note", child.getMemo());
        assertEquals(3, rows(ITEMS));

        row(ITEMS, 0).performClick();
        edit(R.id.fragment_marker_data_edit_title_editText, "t");
        edit(R.id.fragment_marker_data_edit_url_editText, "http://example.com/");
        edit(R.id.fragment_marker_data_edit_longitude_editText, "139.5");
        // A latitude that is not a number is not stored; the check further down expects the
        // latitude m had before.
        edit(R.id.fragment_marker_data_edit_latitude_editText, "abc");
        edit(R.id.fragment_marker_data_edit_memo_editText, "memo");
        click(R.id.fragment_marker_data_edit_fit_imageView);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File png = new File(activity.getCacheDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The activity is paused while the picker is open and resumed after the result arrives, as
        // on a device.
        controller.pause();    // 選択画面の間は止まる
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        controller.resume();
        finishTasks();
        String[] images = new File(settings.getImageDir()).list();
        assertEquals(1, images.length);
        FitImageView photo = top().findViewById(R.id.fragment_marker_data_edit_fit_imageView);
        assertEquals(200, photo.computeHeight(400));    // 2:1 の画像が幅 400 で表示される
        // After another pause and resume the loaded image must still be the one OK saves.
        controller.pause().resume();    // 画面が一度止まっても読み込んだ画像は残る
        click(R.id.fragment_marker_data_edit_ok_button);
        Marker saved = db.getMarkerById(m.getRowId());
        assertEquals("t", saved.getTitle());
        assertEquals("http://example.com/", saved.getUrl());
        assertEquals(139.5, saved.getLocation().getLongitude(), 0);
        assertEquals(35.681298, saved.getLocation().getLatitude(), 0);
        assertEquals("memo", saved.getMemo());
        // The saved file name is the one name found in the image directory, so the picked file was
        // copied there.
        assertEquals(images[0], saved.getImageFileName());
        assertTrue(new File(settings.getImageDir(), images[0]).exists());

        // Row 1 is now the child, because after the save m sits at row 0.
        row(ITEMS, 1).performClick();    // 子を開いて削除
        click(R.id.fragment_marker_data_edit_delete_imageView);
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(db.getMarkerById(child.getRowId()));
        assertTrue(db.getMarkerById(m.getRowId()).getItemIds().isEmpty());
        assertEquals(2, rows(ITEMS));
        // Deleting m itself closes its item list, leaving the group list with only the creation
        // row.
        row(ITEMS, 0).performClick();    // マーカー自身を削除するとリストも閉じる
        click(R.id.fragment_marker_data_edit_delete_imageView);
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(db.getMarkerById(m.getRowId()));
        assertEquals(1, rows(GROUPS));    // 作成行だけ
    }
}
