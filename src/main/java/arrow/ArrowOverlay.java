/*
 * Thin subclass of osmdroid's DirectedLocationOverlay that adds a setter taking an Android
 * Location.
 */
package arrow;

import android.content.Context;
import android.location.Location;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.mylocation.DirectedLocationOverlay;

/**
 * 現在地に矢印の画像を進行方向へ回して描き、精度の円を添えるオーバーレイ
 * (osmdroid の DirectedLocationOverlay)。
 */
public class ArrowOverlay extends DirectedLocationOverlay {

    public ArrowOverlay(Context context) {
        super(context);
    }

    public void setLocation(Location location) {
        // osmdroid's GeoPoint(Location) copies the fix's coordinates into a map point.
        setLocation(new GeoPoint(location));
    }
}
