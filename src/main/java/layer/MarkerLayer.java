/*
 * Keeps an osmdroid icon overlay and a list of Marker objects in step. resume loads type 1,
 * checked markers from MarkerDb and adds each; pause empties both, and a tap maps back to its
 * Marker by index.
 */
package layer;

import android.content.Context;

import net.jallanor.mapmemo.osm.osmdroid.views.OsmMapView;

import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

import java.util.ArrayList;

import app.marker.store.Marker;
import app.marker.store.MarkerDb;

/**
 * 保存したマーカー (種類 1、チェック済み) を地図に表示するレイヤーです。
 * 再開のたびにデータベースから読み直し、タップされたマーカーをリスナーに知らせます。
 */
public class MarkerLayer implements ItemizedIconOverlay.OnItemGestureListener<OverlayItem> {

    /**
     * タップされたマーカーを受け取るリスナー
     */
    public interface MarkerListener {
        void onMarkerSelected(Marker marker);
    }

    private final Context context;
    private final OsmMapView mapView;
    private final ItemizedIconOverlay<OverlayItem> overlay;
    // overlay のアイテムと同じ順のマーカー
    private final ArrayList<Marker> markers = new ArrayList<Marker>();
    private MarkerListener listener;

    public MarkerLayer(Context context, OsmMapView mapView) {
        this.context = context;
        this.mapView = mapView;
        overlay = new ItemizedIconOverlay<OverlayItem>(context, new ArrayList<OverlayItem>(), this);
        // The overlay is attached once in the constructor; pause only empties it.
        mapView.getOverlays().add(overlay);
    }

    public void setMarkerListener(MarkerListener listener) {
        this.listener = listener;
    }

    /**
     * マーカーを 1 つ地図に追加します。
     */
    public void addMarker(Marker marker) {
        // The item and the marker are appended together, keeping both lists aligned.
        overlay.addItem(new OverlayItem(marker.getTitle(), marker.getMemo(), marker.getLocation()));
        markers.add(marker);
        mapView.invalidate();
    }

    /**
     * 保存したマーカーを読み直して表示します。
     */
    public void resume() {
        // Calling resume twice without pause adds every marker a second time.
        for (Marker marker : new MarkerDb(context).getMarkersByTypeAndChecked(1, true)) {
            addMarker(marker);
        }
    }

    /**
     * 表示中のマーカーを消します (再開時に読み直すため)。
     */
    public void pause() {
        overlay.removeAllItems();
        markers.clear();
    }

    @Override
    public boolean onItemSingleTapUp(int index, OverlayItem item) {
        if (listener != null) {
            listener.onMarkerSelected(markers.get(index));
        }
        // Returning true marks the tap as handled.
        return true;
    }

    @Override
    public boolean onItemLongPress(int index, OverlayItem item) {
        // false leaves long presses to other handlers.
        return false;
    }
}
