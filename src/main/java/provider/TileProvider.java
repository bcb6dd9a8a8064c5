package provider;

import android.content.Context;

import org.osmdroid.tileprovider.MapTileProviderBasic;

import net.jallanor.mapmemo.osm.osmdroid.tileprovider.tilesource.TileSource;

/**
 * タイルソースのタイルを、キャッシュ、アセット、ダウンロードの順に探して渡す (osmdroid の MapTileProviderBasic)。
 */
public class TileProvider extends MapTileProviderBasic {

    public TileProvider(Context context, TileSource tileSource) {
        super(context, tileSource);
    }
}
