package net.jallanor.mapmemo.osm.osmdroid.tileprovider.tilesource;

import android.graphics.drawable.Drawable;

import java.io.InputStream;

import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.tilesource.XYTileSource;

import u4.TileRef;

/**
 * タイルソース。osmdroid の ITileSource に、名前での取り出しとタイル 1 枚の読み込みを足したもの。
 */
public interface TileSource extends ITileSource {

    /** 既定のタイルソース (osmdroid の既定、Mapnik)。 */
    TileSource DEFAULT = new Online(TileSourceFactory.DEFAULT_TILE_SOURCE);

    /**
     * 名前からタイルソースを返します。
     * @throws IllegalArgumentException 知らない名前のとき
     */
    static TileSource fromName(String name) {
        return tiles.TileSourceFactory.getTileSource(name);
    }

    /** タイルの相対パス (名前/z/x/y.png)。 */
    default String getTilePath(TileRef ref) {
        return getTileRelativeFilenameString(ref.getIndex());
    }

    /** タイル画像を読み込みます。 */
    default Drawable decodeTile(InputStream in) throws BitmapTileSourceBase.LowMemoryException {
        return getDrawable(in);
    }

    /** osmdroid のオンラインタイルソース (名前、ズーム、URL、利用条件) をそのまま使うもの。 */
    class Online extends XYTileSource implements TileSource {
        Online(OnlineTileSourceBase source) {
            super(source.name(), source.getMinimumZoomLevel(), source.getMaximumZoomLevel(),
                    source.getTileSizePixels(), source.imageFilenameEnding(),
                    new String[] {source.getBaseUrl()}, source.getCopyrightNotice(),
                    source.getTileSourcePolicy());
        }
    }
}
