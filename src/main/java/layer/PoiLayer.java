/*
 * Searches places around a location on a private ThreadPool and shows them as pins. Each search
 * creates an ApiSearchTask and makes it current; its results are posted to the main thread, where
 * show draws them only if the task is still current and the layer is not paused. paused, current
 * and the pin lists are guarded by this object's lock, and a tap maps the pin index back to its
 * PlaceDetails.
 */
package layer;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import net.jallanor.mapmemo.osm.osmdroid.views.OsmMapView;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

import java.util.ArrayList;

import app.content.ApiSearchTask;
import app.content.PlaceDetails;
import app.thumbs.ThreadPool;

/**
 * 公共クラウドの観光スポットを地図に表示するレイヤーです。
 * 検索は ThreadPool の上で ApiSearchTask が行い、最新の検索の結果だけをメインスレッドで表示します。
 */
public class PoiLayer implements ItemizedIconOverlay.OnItemGestureListener<OverlayItem> {

    /**
     * タップされたスポットを受け取るリスナー（メインスレッドで呼ばれます）
     */
    public interface PlaceDetailsListener {
        void onPlaceDetails(PlaceDetails details);
    }

    private final Context context;
    private final OsmMapView mapView;
    private final ItemizedIconOverlay<OverlayItem> overlay;
    private final ThreadPool pool;
    /**
     * Posts to the main looper so overlay changes happen on the UI thread, whatever thread calls
     * onResults.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    // overlay のアイテムと同じ順のスポット
    private final ArrayList<PlaceDetails> places = new ArrayList<PlaceDetails>();
    private PlaceDetailsListener listener;
    private ApiSearchTask current;
    private boolean paused = false;

    public PoiLayer(Context context, OsmMapView mapView) {
        this.context = context;
        this.mapView = mapView;
        pool = new ThreadPool(context);
        overlay = new ItemizedIconOverlay<OverlayItem>(context, new ArrayList<OverlayItem>(), this);
        mapView.getOverlays().add(overlay);
    }

    public void setPlaceDetailsListener(PlaceDetailsListener listener) {
        this.listener = listener;
    }

    /**
     * loc の周りで categories のスポットを検索します。一時停止中は何もしません。
     */
    public synchronized void search(Location loc, String[] categories) {
        if (paused) {
            return;
        }
        // 今の検索と同じカテゴリー、同じ座標なら検索し直さない
        if (current != null && current.sameCategories(categories)
                && current.getLatitude() == loc.getLatitude() && current.getLongitude() == loc.getLongitude()) {
            return;
        }
        final ApiSearchTask task = new ApiSearchTask(context);
        task.setCategories(categories);
        task.setCoordinates(loc.getLatitude(), loc.getLongitude());
        task.setListener(new ApiSearchTask.ResultListener() {
            @Override
            public void onResults(final ArrayList<PlaceDetails> results) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        show(task, results);
                    }
                });
            }
        });
        // A newer task replaces current, so older results are dropped: search A, then B before A
        // returns, and A's results reach show with A != current and are discarded.
        current = task;
        pool.submit(task);
    }

    // 古い検索の結果と一時停止中の結果は捨てる
    private synchronized void show(ApiSearchTask task, ArrayList<PlaceDetails> results) {
        if (task != current) {
            return;
        }
        if (paused) {
            // 捨てた結果は、次の同じ検索で取り直す
            current = null;
            return;
        }
        // Pins are replaced as a whole, and places is cleared with them so indexes match.
        overlay.removeAllItems(false);
        places.clear();
        for (PlaceDetails details : results) {
            // Results without a place or with a missing coordinate get no pin and no entry in
            // places, keeping both lists aligned.
            if (details.place == null || details.place.coordinates.latitude == null
                    || details.place.coordinates.longitude == null) {
                continue;
            }
            GeoPoint point = new GeoPoint(Double.parseDouble(details.place.coordinates.latitude),
                    Double.parseDouble(details.place.coordinates.longitude));
            // A place with no names gets an empty title.
            String title = details.names.size() > 0 ? details.names.get(0).written : "";
            overlay.addItem(new OverlayItem(title, null, point));
            places.add(details);
        }
        mapView.invalidate();
    }

    /** ピンをすべて消し、実行中の検索の結果も表示しない */
    public synchronized void clear() {
        // Dropping current makes show reject a running task's results and lets the next search for
        // the same spot run again.
        current = null;
        overlay.removeAllItems(false);
        places.clear();
        mapView.invalidate();
    }

    public synchronized void pause() {
        // Only blocks new searches and result display; pins already shown stay.
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
    }

    @Override
    public boolean onItemSingleTapUp(int index, OverlayItem item) {
        if (listener != null) {
            // index comes from the overlay and maps straight into places.
            listener.onPlaceDetails(places.get(index));
        }
        return true;
    }

    @Override
    public boolean onItemLongPress(int index, OverlayItem item) {
        return false;
    }
}
