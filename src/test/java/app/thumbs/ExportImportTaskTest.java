/*
 * Runs ImportTask over an import folder that holds one JSON marker whose image name points out of
 * the folder and one file that is not JSON, then again over an import path that is a plain file.
 * start() returns a future the test waits on, and the listener callbacks arrive only once the main
 * looper is idled, so both steps come before the events are checked.
 */
package app.thumbs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.marker.store.AppSettings;
import app.marker.store.Marker;
import app.marker.store.MarkerDb;

/** The import rules; the export-then-import round trip is ExportImportScreensTest's. */
@RunWith(RobolectricTestRunner.class)
public class ExportImportTaskTest {

    @Test
    public void importDropsAnImageOutsideTheImportDirAndReportsABrokenFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppSettings settings = AppSettings.getOrCreate(context);
        List<String> events = new ArrayList<>();
        // A real file is put where the ../ name points, so a copy would show up in the image dir.
        Files.write(new File(settings.getAppDir(), "secret.jpg").toPath(), new byte[]{1, 2, 3, 4});
        Files.write(new File(settings.getImportDir(), "a.json").toPath(),
                "{\"title\":\"escape\",\"imageFileName\":\"../secret.jpg\",\"items\":[]}".getBytes());
        Files.write(new File(settings.getImportDir(), "b.json").toPath(), "not json".getBytes());

        ImportTask.ImportListener listener = new ImportTask.ImportListener() {
            public void onSuccess() { events.add("success"); }
            public void onError() { events.add("error"); }
        };
        ImportTask.start(context, listener).get();
        shadowOf(Looper.getMainLooper()).idle();

        // A single error event and no success: the valid marker is still imported, but the broken
        // file makes the run report failure.
        assertEquals(List.of("error"), events);
        Marker imported = new MarkerDb(context).getMarkersByType(1).get(0);
        assertEquals("escape", imported.getTitle());
        // The escaping image name is cleared to empty and nothing is copied into the image dir.
        assertEquals("", imported.getImageFileName());
        assertEquals(0, new File(settings.getImageDir()).list().length);

        // インポートフォルダーが読めなくても (同じ名前のファイル) 落ちずに失敗を知らせる
        events.clear();
        File dir = new File(settings.getImportDir());
        for (File f : dir.listFiles()) f.delete();
        dir.delete();
        // Replaces the import folder with a file of the same name, so the folder cannot be listed.
        dir.createNewFile();
        ImportTask.start(context, listener).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("error"), events);
    }
}
