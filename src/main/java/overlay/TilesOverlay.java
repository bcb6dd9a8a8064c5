package overlay;

import android.content.Context;
import android.graphics.Color;

import org.osmdroid.tileprovider.MapTileProviderBase;

/**
 * 地図に重ねるタイルのオーバーレイ (天気)。osmdroid の TilesOverlay は届いていないタイルを灰色の格子で塗り、
 * 下の地図を隠すので、タイルがまだ無いところには何も描かない。
 */
public class TilesOverlay extends org.osmdroid.views.overlay.TilesOverlay {

    public TilesOverlay(MapTileProviderBase tileProvider, Context context) {
        super(tileProvider, context);
        setLoadingBackgroundColor(Color.TRANSPARENT);
        setLoadingLineColor(Color.TRANSPARENT);
    }
}
