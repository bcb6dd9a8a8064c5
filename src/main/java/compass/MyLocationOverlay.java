/*
 * CompassOverlay subclass that also forwards every orientation update to one optional listener,
 * after osmdroid's own handling has run.
 */
package compass;

import android.content.Context;

import net.jallanor.mapmemo.osm.osmdroid.views.OsmMapView;

import org.osmdroid.views.overlay.compass.CompassOverlay;
import org.osmdroid.views.overlay.compass.IOrientationProvider;

/**
 * コンパスを表示するオーバーレイ (osmdroid の CompassOverlay)。方位が変わるとリスナーに知らせる。
 */
public class MyLocationOverlay extends CompassOverlay {

    /** 方位の変化を受け取るリスナー */
    public interface AzimuthListener {
        void onAzimuthChanged(float azimuth);
    }

    private AzimuthListener azimuthListener;

    public MyLocationOverlay(Context context, IOrientationProvider provider, OsmMapView mapView) {
        super(context, provider, mapView);
    }

    public void setAzimuthListener(AzimuthListener listener) {
        azimuthListener = listener;
    }

    @Override
    public void onOrientationChanged(float azimuth, IOrientationProvider source) {
        // The super call runs first so the compass drawing updates; the listener then receives the
        // same azimuth unchanged, and with no listener set only the compass sees the update.
        super.onOrientationChanged(azimuth, source);
        if (azimuthListener != null) {
            azimuthListener.onAzimuthChanged(azimuth);
        }
    }
}
