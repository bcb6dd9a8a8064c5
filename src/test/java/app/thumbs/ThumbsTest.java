/*
 * Tests the thread pool's ordering and its restart, and the two image tasks run with it,
 * BitmapFrameTask and ThumbnailTask. Images are 128x96 PNGs written with ImageIO, and the legacy
 * graphics read only their size. Expected frame sizes therefore follow from that size, the
 * marker's width or height, 3 px margins and an optional 10 px pointer band. The pool tests hold
 * every task in process() on one gate latch and wait on a done latch for all of them.
 */
package app.thumbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import app.marker.store.AppSettings;
import app.marker.store.Marker;
import org.osmdroid.util.GeoPoint;

/**
 * Sizes assume Robolectric's default mdpi screen (1 dp = 1 px) and its default (legacy) graphics,
 * whose decodeFile reads the image size from the file.
 */
@RunWith(RobolectricTestRunner.class)
public class ThumbsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Writes a 128x96 PNG and returns its path. */
    private static String writeImage(File dir, String name) throws Exception {
        File file = new File(dir, name);
        // An all-transparent ARGB image; only its 128x96 size matters to the assertions.
        ImageIO.write(new BufferedImage(128, 96, BufferedImage.TYPE_INT_ARGB), "png", file);
        return file.getPath();
    }

    /**
     * Each task records its name when it starts, then blocks on the gate for up to five seconds,
     * so the record order is the order in which the pool started the tasks.
     */
    private PoolTask task(List<String> order, String name, CountDownLatch gate, CountDownLatch done) {
        return new PoolTask(context) {
            @Override
            public void process() {
                order.add(name);
                try {
                    gate.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                done.countDown();
            }
        };
    }

    @Test
    public void submitFirstRunsBeforeQueuedTasks() throws Exception {
        ThreadPool pool = new ThreadPool(context);
        List<String> order = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch gate = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(4);
        pool.submit(task(order, "busy", gate, done));
        while (order.isEmpty()) Thread.sleep(5);
        pool.submit(task(order, "a", gate, done));
        pool.submit(task(order, "b", gate, done));
        // submitFirst puts this task at the head of the queue, ahead of a and b queued before it.
        pool.submitFirst(task(order, "first", gate, done));
        gate.countDown();

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("busy", "first", "a", "b"), order);
    }

    @Test
    public void aTaskSubmittedAfterRestartRuns() throws Exception {
        ThreadPool pool = new ThreadPool(context);
        // A restarted pool must still run work; a gate of count zero lets the task finish at once.
        pool.restart();
        CountDownLatch done = new CountDownLatch(1);
        pool.submit(task(new ArrayList<>(), "a", new CountDownLatch(0), done));
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void frameTaskFramesEachImageOnThePool() throws Exception {
        String path = writeImage(context.getCacheDir(), "photo.png");
        ShadowBitmapFactory.setAllowInvalidImageData(false);    // 実機と同じく、無いファイルは null になる
        List<Bitmap> frames = new ArrayList<>();
        CountDownLatch ready = new CountDownLatch(1);
        // Three paths tagged a, b and c: a real image, an empty path and a missing file; the
        // callback gets one bitmap per path, null where nothing decoded.
        new ThreadPool(context).submit(new BitmapFrameTask(context, new ArrayList<>(Arrays.asList(path, "", path + ".missing")),
                new ArrayList<>(Arrays.asList("a", "b", "c")), (bitmaps, tags) -> {
                    frames.addAll(bitmaps);
                    ready.countDown();
                }));

        assertTrue(ready.await(5, TimeUnit.SECONDS));
        // 64 px wide image (64x48) + 3 px margins, + 10 px pointer band below.
        assertEquals(70, frames.get(0).getWidth());
        // Height: 48 px image + 3 px top and bottom margins + 10 px band = 64.
        assertEquals(64, frames.get(0).getHeight());
        assertNull(frames.get(1));
        assertNull(frames.get(2));
    }

    /**
     * A marker with the given image file, type, width and height; all other constructor arguments
     * are fixed.
     */
    private static Marker marker(String file, long type, long width, long height) {
        return new Marker(-1, 0, -1, "t", 0, "", file, type, width, height,
                new GeoPoint(35.0, 139.0), "", 0, "", 1, "", null);
    }

    @Test
    public void thumbnailFollowsTheMarkersWidthOrHeight() throws Exception {
        writeImage(new File(AppSettings.getOrCreate(context).getImageDir()), "photo.png");
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        ArrayList<ThumbnailItem> items = new ArrayList<>();
        // Four cases: width 32 with unset type, height 48 with default type, no file, and a file
        // that does not exist.
        items.add(new ThumbnailItem(marker("photo.png", Marker.unsetMarkerType, 32, 0), null));
        items.add(new ThumbnailItem(marker("photo.png", Marker.defaultMarkerType, 0, 48), null));
        items.add(new ThumbnailItem(marker("", Marker.unsetMarkerType, 32, 0), null));
        items.add(new ThumbnailItem(marker("missing.png", Marker.unsetMarkerType, 32, 0), null));
        List<ThumbnailItem> done = new ArrayList<>();
        ThumbnailTask task = new ThumbnailTask(context, items, done::addAll);
        // get waits for the background work, and idling the main looper then delivers the callback
        // that fills done.
        task.execute("");
        task.get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(items, done);
        // Width 32: 32x24 + margins + pointer band (unset type).
        assertEquals(38, items.get(0).getBitmap().getWidth());
        // The 128x96 image scaled to width 32 is 24 tall; 24 + 6 margin + 10 band = 40, and 32 + 6
        // = 38 wide.
        assertEquals(40, items.get(0).getBitmap().getHeight());
        // Height 48: 64x48 + margins, no band.
        assertEquals(70, items.get(1).getBitmap().getWidth());
        // The default type draws no band: 48 + 6 = 54 tall, and the width scales from 128 to 64,
        // plus 6 margin = 70.
        assertEquals(54, items.get(1).getBitmap().getHeight());
        // An empty file name and a missing file both leave the item without a bitmap.
        assertNull(items.get(2).getBitmap());
        assertNull(items.get(3).getBitmap());
    }
}
