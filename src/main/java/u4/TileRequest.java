package u4;

/**
 * タイルの読み込み要求 (osmdroid の MapTileRequestState)。
 */
public class TileRequest {

    private final TileRef tileRef;

    public TileRequest(TileRef tileRef) {
        this.tileRef = tileRef;
    }

    public TileRef getTileRef() {
        return tileRef;
    }
}
