package rotation;

import android.content.Context;

import net.jallanor.mapmemo.osm.osmdroid.views.OsmMapView;

/**
 * 2本指の回転ジェスチャで地図を回すオーバーレイ。回した角度をリスナーに知らせる。
 */
public class RotationGestureOverlay extends org.osmdroid.views.overlay.gestures.RotationGestureOverlay {

    /** 回転ジェスチャの角度の変化を受け取るリスナー */
    public interface OnRotationListener {
        void onRotate(float delta);
    }

    private final OsmMapView mapView;
    private OnRotationListener rotationListener;

    public RotationGestureOverlay(Context context, OsmMapView mapView) {
        super(context, mapView);
        this.mapView = mapView;
    }

    public void setRotationEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    public void setRotationListener(OnRotationListener listener) {
        rotationListener = listener;
    }

    // 地図を変化分だけ回し、リスナーに知らせる
    @Override
    public void onRotate(float delta) {
        mapView.setMapOrientation(mapView.getMapOrientation() + delta);
        if (rotationListener != null) {
            rotationListener.onRotate(delta);
        }
    }
}
