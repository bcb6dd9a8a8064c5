package compass;

import android.content.Context;

import org.osmdroid.views.overlay.compass.InternalCompassOrientationProvider;

/**
 * 端末の方位センサーで向きを知らせる OrientationProvider (osmdroid の InternalCompassOrientationProvider)。
 */
public class CompassOrientationProvider extends InternalCompassOrientationProvider implements OrientationProvider {

    public CompassOrientationProvider(Context context) {
        super(context);
    }
}
