/*
 * Listens to the default accelerometer and magnetometer at UI rate between start and stop. Each
 * event copies x, y and z into the matching array and passes them to the current listener.
 */
package helper;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 加速度センサーと磁気センサーを監視し、最後の値を保持します。
 */
public class SensorMonitor implements SensorEventListener {

    /**
     * センサー値の変化を受け取るリスナー
     */
    public interface SensorListener {
        void onAccelerationChanged(float x, float y, float z);
        void onMagneticFieldChanged(float x, float y, float z);
    }

    private final SensorManager manager;
    private SensorListener listener;
    /**
     * These arrays are filled in place and returned directly, so a caller holding one sees later
     * updates.
     */
    private final float[] accelerometerValues = new float[3];
    private final float[] magneticValues = new float[3];

    public SensorMonitor(Context context) {
        manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void start(SensorListener listener) {
        this.listener = listener;
        // Both registrations use this object, so the single unregisterListener call in stop
        // removes them.
        manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
    }

    public void stop() {
        manager.unregisterListener(this);
        // After stop the arrays keep their last values.
        listener = null;
    }

    /** 最後の磁気センサー値 (x, y, z)。まだ無ければ 0 */
    public float[] getMagneticValues() {
        return magneticValues;
    }

    /** 最後の加速度センサー値 (x, y, z)。まだ無ければ 0 */
    public float[] getAccelerometerValues() {
        return accelerometerValues;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] v = event.values;
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Only the first three values are copied, into the same stored array each time rather
            // than keeping event.values.
            System.arraycopy(v, 0, accelerometerValues, 0, 3);
            if (listener != null) {
                listener.onAccelerationChanged(v[0], v[1], v[2]);
            }
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(v, 0, magneticValues, 0, 3);
            if (listener != null) {
                listener.onMagneticFieldChanged(v[0], v[1], v[2]);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}
}
