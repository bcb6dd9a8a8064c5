package event;

import org.osmdroid.util.GeoPoint;

/**
 * 地図のタップと長押しを受け取るリスナー。osmdroid の MapEventsOverlay に渡せる。
 */
public interface MapEventsReceiver extends org.osmdroid.events.MapEventsReceiver {

    /** タップ。true を返すと他のオーバーレイに渡さない。 */
    boolean onSingleTap(GeoPoint point);

    /** 長押し。true を返すと他のオーバーレイに渡さない。 */
    boolean onLongPress(GeoPoint point);

    @Override
    default boolean singleTapConfirmedHelper(GeoPoint point) {
        return onSingleTap(point);
    }

    @Override
    default boolean longPressHelper(GeoPoint point) {
        return onLongPress(point);
    }
}
