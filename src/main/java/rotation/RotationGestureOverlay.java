package rotation;

import android.content.Context;
import android.view.MotionEvent;

import net.jallanor.mapmemo.osm.osmdroid.views.OsmMapView;

import org.osmdroid.views.MapView;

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

    public void setRotationListener(OnRotationListener listener) {
        rotationListener = listener;
    }

    // osmdroid は地図の角度で回した座標を渡すので、画面の座標に戻してから指の角度を測る
    // (回した座標のままでは、地図を回すたびに次の変化分がその分だけ減る)
    @Override
    public boolean onTouchEvent(MotionEvent event, MapView map) {
        if (map.getMapOrientation() == 0) {
            return super.onTouchEvent(event, map);
        }
        MotionEvent screen = MotionEvent.obtain(event);
        screen.transform(map.getProjection().getScaleRotateCanvasMatrix());
        boolean handled = super.onTouchEvent(screen, map);
        screen.recycle();
        return handled;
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
