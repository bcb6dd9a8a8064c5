package net.jallanor.mapmemo.osm.osmdroid.tileprovider.tilesource;

/**
 * ビットマップ画像のタイルソース (osmdroid の BitmapTileSourceBase。LowMemoryException もそれを受け継ぐ)。
 */
public abstract class BitmapTileSourceBase extends org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase
        implements TileSource {

    protected BitmapTileSourceBase(String name, int minZoom, int maxZoom, int tileSizePixels, String imageFilenameEnding) {
        super(name, minZoom, maxZoom, tileSizePixels, imageFilenameEnding);
    }
}
