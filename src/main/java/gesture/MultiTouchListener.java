package gesture;

/**
 * 地図のマルチタッチ (ピンチ、回転) の開始と終了を受け取るリスナー (OsmMapView が呼ぶ)。
 */
public interface MultiTouchListener {

    /** 2本目の指が置かれたとき */
    void onMultiTouchStart();

    /** 指が離れたとき。各指の座標、圧力、ID と指の数 (離れる指を含む)。指が残っていれば gesture は true */
    void onMultiTouchEnd(int action, float[] xs, float[] ys, float[] pressures, int[] ids, int numPt,
                         boolean gesture, long millis);
}
