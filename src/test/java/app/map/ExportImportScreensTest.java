/*
 * Round-trips a marker group through export and import started from the settings screen, using the
 * ScreenTestBase helpers for clicks, dialog buttons and background tasks. The first test exports a
 * group whose child has an image, moves the exported files into the import folder, imports them
 * and checks the copy. The second test feeds malformed JSON to the import and expects the error
 * dialog.
 */
package app.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.marker.store.Marker;
import net.jallanor.mapmemo.R;

/** Export (8) and import (9), opened from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class ExportImportScreensTest extends ScreenTestBase {

    @Test
    public void exportedGroupWithImageIsImportedAgain() throws Exception {
        byte[] image = {1, 2, 3};
        // Three bytes stored as a.jpg in the image folder; the child marker refers to the image
        // only by that name.
        Files.write(new File(settings.getImageDir(), "a.jpg").toPath(), image);
        Marker child = marker(1, "child");
        child.setImageFileName("a.jpg");
        db.updateMarker(child);
        Marker group = marker(0, "group");
        // The group holds the child through its row id, which import must remap to the new copy.
        group.addItem(child.getRowId());
        db.updateMarker(group);
        click(R.id.fragment_map_memo_menu_setting);
        click(R.id.screen_home_export);
        // Tapping the first row of the group list picks the group to export, and the positive
        // button confirms it.
        row(R.id.fragment_marker_group_list_recycler_view, 0)
                .findViewById(R.id.row_marker_list_item_linearLayout).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // Running the pending tasks finishes the export before its files are listed.
        finishTasks();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());    // 進捗ダイアログが閉じる
        // Import reads from its own folder, so every exported file is moved there under the same
        // name.
        for (File f : new File(settings.getExportDir()).listFiles()) {
            Files.move(f.toPath(), new File(settings.getImportDir(), f.getName()).toPath());
        }

        activity.onBackPressed();
        click(R.id.screen_home_import);
        press(DialogInterface.BUTTON_POSITIVE);
        finishTasks();
        assertNotNull(top().findViewById(R.id.screen_home_import));    // 成功すると設定画面に戻る
        // The imported group is the second type-0 marker, after the original at index 0.
        Marker copy = db.getMarkersByType(0).get(1);
        assertEquals("group", copy.getTitle());
        Marker copied = db.getMarkerById(copy.getItemIds().get(0));
        // The copied child has a new image file name but the same three bytes, so the import
        // writes the image under a new name and keeps a.jpg intact.
        assertNotEquals("a.jpg", copied.getImageFileName());
        assertArrayEquals(image, Files.readAllBytes(new File(settings.getImageDir(), copied.getImageFileName()).toPath()));
    }

    @Test
    public void brokenJsonShowsTheErrorDialog() throws Exception {
        // "{broken" cannot be parsed as JSON, so the import fails and shows the import error
        // message.
        Files.write(new File(settings.getImportDir(), "x.json").toPath(), "{broken".getBytes());
        click(R.id.fragment_map_memo_menu_setting);
        click(R.id.screen_home_import);
        press(DialogInterface.BUTTON_POSITIVE);
        finishTasks();
        assertEquals(activity.getString(R.string.web_dialog_error_msg_import),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
