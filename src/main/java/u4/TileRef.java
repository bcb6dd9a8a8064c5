package u4;

/**
 * タイル 1 枚の位置 (ズーム、x、y を osmdroid の MapTileIndex で 1 つの long にしたもの)。
 */
public final class TileRef {

    private final long index;

    public TileRef(long index) {
        this.index = index;
    }

    public long getIndex() {
        return index;
    }
}
