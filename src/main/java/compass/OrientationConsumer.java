package compass;

import org.osmdroid.views.overlay.compass.IOrientationConsumer;
import org.osmdroid.views.overlay.compass.IOrientationProvider;

/**
 * 端末の向き (方位) を受け取るリスナー。osmdroid の IOrientationConsumer として渡せる。
 */
public interface OrientationConsumer extends IOrientationConsumer {

    /** azimuth は北からの角度 (度) */
    void onOrientationChanged(float azimuth, OrientationProvider provider);

    @Override
    default void onOrientationChanged(float azimuth, IOrientationProvider provider) {
        onOrientationChanged(azimuth, (OrientationProvider) provider);
    }
}
