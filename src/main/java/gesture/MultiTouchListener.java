package gesture;

/**
 * 地図のマルチタッチ (ピンチ、回転) の開始と終了を受け取るリスナー (OsmMapView が呼ぶ)。
 */
public interface MultiTouchListener {

    /** 2本目の指が置かれたとき */
    void onMultiTouchStart();

    /**
     * 指が離れたとき。
     * @param flags    MotionEvent のアクション
     * @param xs       各指の x
     * @param ys       各指の y
     * @param pressures 各指の圧力
     * @param ids      各指の ID
     * @param numPt    指の数 (離れる指を含む)
     * @param gesture  まだ指が画面に残っていれば true
     * @param millis   イベントの時刻
     */
    void onMultiTouchEnd(int flags, float[] xs, float[] ys, float[] pressures, int[] ids, int numPt,
                         boolean gesture, long millis);
}
