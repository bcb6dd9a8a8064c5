package net.jallanor.mapmemo.osm.osmdroid.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import org.osmdroid.views.MapView;

import gesture.MultiTouchListener;

/**
 * osmdroid の MapView に、マルチタッチの開始・終了の通知を足したもの。
 */
public class OsmMapView extends MapView {

    private MultiTouchListener multiTouchListener;
    private boolean multiTouch = false;  // 2本目の指が置かれてから全部の指が離れるまで true

    public OsmMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMultiTouchControlsListener(MultiTouchListener listener) {
        multiTouchListener = listener;
    }

    /**
     * 2本目の指が置かれたら onMultiTouchStart、その後指が離れるたびに onMultiTouchEnd を呼ぶ。
     * onMultiTouchEnd の gesture は、まだ指が画面に残っているとき true。
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (multiTouchListener != null) {
            if (action == MotionEvent.ACTION_POINTER_DOWN && ev.getPointerCount() == 2) {
                multiTouch = true;
                multiTouchListener.onMultiTouchStart();
            } else if (multiTouch && (action == MotionEvent.ACTION_POINTER_UP
                    || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                int n = ev.getPointerCount();
                float[] xs = new float[n];
                float[] ys = new float[n];
                float[] pressures = new float[n];
                int[] ids = new int[n];
                for (int i = 0; i < n; i++) {
                    xs[i] = ev.getX(i);
                    ys[i] = ev.getY(i);
                    pressures[i] = ev.getPressure(i);
                    ids[i] = ev.getPointerId(i);
                }
                multiTouch = action == MotionEvent.ACTION_POINTER_UP;
                multiTouchListener.onMultiTouchEnd(action, xs, ys, pressures, ids, n, multiTouch,
                        ev.getEventTime());
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
