package app.thumbs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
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

@RunWith(RobolectricTestRunner.class)
public class ExportImportTaskTest {

    private Context context;
    private AppSettings settings;
    private MarkerDb db;
    private final List<String> events = new ArrayList<>();
    private final byte[] image = {1, 2, 3, 4};

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        settings = AppSettings.getOrCreate(context);
        db = new MarkerDb(context);
    }

    private void finish(AsyncTask<?, ?, ?> task) throws Exception {
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ImportTask.ImportListener importListener() {
        return new ImportTask.ImportListener() {
            public void onSuccess() { events.add("success"); }
            public void onError() { events.add("error"); }
        };
    }

    private File[] exported() {
        return new File(settings.getExportDir()).listFiles();
    }

    @Test
    public void exportWritesTheTreeAndImagesThenImportStoresThemWithRenamedImages() throws Exception {
        Files.write(new File(settings.getImageDir(), "photo.jpg").toPath(), image);
        Marker child = new Marker();
        child.setTitle("child");
        child.setImageFileName("photo.jpg");
        db.saveMarker(child);
        Marker group = new Marker();
        group.setTitle("group");
        group.setType(0);
        group.addItem(child.getRowId());
        db.saveMarker(group);

        finish(ExportTask.start(context, group, () -> events.add("done")));

        assertEquals(List.of("done"), events);
        File json = null;
        for (File f : exported()) {
            if (f.getName().endsWith(".json")) json = f;
        }
        assertTrue(json.getName().matches("\\d+\\.json"));
        assertArrayEquals(image, Files.readAllBytes(new File(settings.getExportDir(), "photo.jpg").toPath()));

        for (File f : exported()) {
            Files.move(f.toPath(), new File(settings.getImportDir(), f.getName()).toPath());
        }
        events.clear();
        finish(ImportTask.start(context, importListener()));

        assertEquals(List.of("success"), events);
        ArrayList<Marker> groups = db.getMarkersByType(0);
        assertEquals(2, groups.size());
        Marker imported = db.getMarkerById(groups.get(1).getItemIds().get(0));
        assertEquals("child", imported.getTitle());
        assertNotEquals("photo.jpg", imported.getImageFileName());
        assertArrayEquals(image, Files.readAllBytes(new File(settings.getImageDir(), imported.getImageFileName()).toPath()));
    }

    @Test
    public void importDropsAnImageOutsideTheImportDirAndReportsABrokenFile() throws Exception {
        Files.write(new File(settings.getAppDir(), "secret.jpg").toPath(), image);
        Files.write(new File(settings.getImportDir(), "a.json").toPath(),
                "{\"title\":\"escape\",\"imageFileName\":\"../secret.jpg\",\"items\":[]}".getBytes());
        Files.write(new File(settings.getImportDir(), "b.json").toPath(), "not json".getBytes());

        finish(ImportTask.start(context, importListener()));

        assertEquals(List.of("error", "success"), events);
        Marker imported = db.getMarkersByType(1).get(0);
        assertEquals("escape", imported.getTitle());
        assertEquals("", imported.getImageFileName());
        assertEquals(0, new File(settings.getImageDir()).list().length);
    }
}
