/*
 * Builds a one-entry apk zip holding a PNG tile and loads it into an AssetManager. It checks that
 * AssetsTileProvider's loader finds the tile at the asset path made from the source name and the
 * zoom, x and y, and that it returns null for a tile that is not there.
 */
package net.jallanor.mapmemo.osm.osmdroid.tileprovider.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.jallanor.mapmemo.osm.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.osmdroid.util.MapTileIndex;
import org.robolectric.RobolectricTestRunner;

/** Tiles come from the assets at the path the TileSource gives. */
@RunWith(RobolectricTestRunner.class)
public class AssetsTileProviderTest {

    /** A 1x1 PNG. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void loadsTheTileAtItsAssetPathAndNullWhenMissing() throws Exception {
        // The app's assets hold no tiles, so the tile sits in an apk of its own.
        File apk = tmp.newFile("tiles.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // The path is the source name, then zoom 3, x 2 and y 1, with the .png suffix, to
            // match tile index (3, 2, 1).
            zip.putNextEntry(new ZipEntry("assets/Test/3/2/1.png"));
            zip.write(PNG);
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        // The tile source's name and suffix, Test and .png, form the asset path; it covers zoom 0
        // to 18 with 256 px tiles.
        AssetsTileProvider provider = new AssetsTileProvider(null, assets,
                new BitmapTileSourceBase("Test", 0, 18, 256, ".png") {});

        Drawable tile = provider.getTileLoader().loadTile(MapTileIndex.getTileIndex(3, 2, 1));
        assertEquals(1, tile.getIntrinsicWidth());
        // Same zoom and x, but y 2 has no entry, so the loader returns null rather than throwing.
        assertNull(provider.getTileLoader().loadTile(MapTileIndex.getTileIndex(3, 2, 2)));
    }
}
