package compass;

import org.osmdroid.views.overlay.compass.IOrientationProvider;

/**
 * 端末の向き (方位) を OrientationConsumer に知らせるもの。osmdroid の IOrientationProvider。
 */
public interface OrientationProvider extends IOrientationProvider {
}
