package r4;

import org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants;

/**
 * タイルプロバイダの既定値 (osmdroid の OpenStreetMapTileProviderConstants)。
 */
public final class Defaults {

    private Defaults() {
    }

    public static int getDefaultMinZoom() {
        return OpenStreetMapTileProviderConstants.MINIMUM_ZOOMLEVEL;
    }
}
