package overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import net.jallanor.mapmemo.osm.osmdroid.views.OsmMapView;

import org.osmdroid.views.MapView;

/**
 * osmdroid の Overlay の描画とスクロールを、OsmMapView を受け取る形に渡すオーバーレイ。
 */
public abstract class Overlay extends org.osmdroid.views.overlay.Overlay {

    public Overlay(Context context) {
        super(context);
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        draw(canvas, (OsmMapView) mapView, shadow);
    }

    protected abstract void draw(Canvas canvas, OsmMapView mapView, boolean shadow);

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, MapView mapView) {
        return onScroll(e1, e2, distanceX, distanceY, (OsmMapView) mapView);
    }

    /** 地図のスクロール。true を返すと他のオーバーレイに渡さない。 */
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, OsmMapView mapView) {
        return false;
    }
}
