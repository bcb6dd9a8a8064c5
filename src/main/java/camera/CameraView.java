/*
 * SurfaceView that ties the rear camera's lifetime to its surface. surfaceCreated picks a camera,
 * opens it, sets orientation and preview, then calls onCameraOpened; surfaceDestroyed calls
 * onCameraClosing first and then releases the camera. Between the two, each preview frame goes to
 * the listener. The camera field is null whenever no camera is open, and cameraId keeps the last
 * id tried.
 */
package camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;

/**
 * 背面カメラのプレビューを表示するビュー。
 * Surface ができたときにカメラを開いてプレビューし、Surface が破棄されるときに閉じる。
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * カメラの状態を受け取るリスナー
     */
    public interface CameraListener {
        /** カメラを閉じる直前。録画はここで止める */
        void onCameraClosing();
        /** カメラが開いてプレビューが始まった */
        void onCameraOpened();
        void onPictureTaken(Bitmap bitmap, Camera camera);
        void onShutter();
        /** プレビューの 1 フレーム。false を返すとフレームの通知を止める */
        boolean onPreviewFrame(byte[] data, Camera camera);
    }

    private Camera camera;
    private int cameraId;
    private CameraListener listener;

    public CameraView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public void setOnCameraListener(CameraListener listener) {
        this.listener = listener;
    }

    /** 開いていなければ null */
    public Camera getCamera() {
        return camera;
    }

    public SurfaceHolder getSurfaceHolder() {
        return getHolder();
    }

    /**
     * 画面の回転に合わせたカメラ画像の回転角 (度)。プレビューと録画の向きに使う。
     * 例: センサー 90 度、画面 0 度なら 90。
     */
    public int getCameraRotation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // cameraId is only chosen in surfaceCreated; before that it is 0.
        Camera.getCameraInfo(cameraId, info);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int degrees = 0;
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        // Adding 360 keeps the result non-negative before the modulo: sensor 90 with display
        // ROTATION_270 gives (90 - 270 + 360) % 360 = 180.
        return (info.orientation - degrees + 360) % 360;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // 最初の背面カメラを開く
        Camera.CameraInfo info = new Camera.CameraInfo();
        // With no back camera the loop ends with cameraId equal to the camera count, so
        // Camera.open gets an invalid id and the catch below handles it.
        for (cameraId = 0; cameraId < Camera.getNumberOfCameras(); cameraId++) {
            Camera.getCameraInfo(cameraId, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                break;
            }
        }
        try {
            camera = Camera.open(cameraId);
            camera.setDisplayOrientation(getCameraRotation());
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // カメラが無い、または使用中
            if (camera != null) {
                // A camera that opened but failed later is released here; onCameraOpened is not
                // called on any failure.
                camera.release();
            }
            camera = null;
            return;
        }
        if (listener != null) {
            listener.onCameraOpened();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        // 録画を止めてからカメラを解放する
        if (listener != null) {
            listener.onCameraClosing();
        }
        // The preview callback is cleared before stopping and releasing, so no more frames arrive
        // for a released camera.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (listener != null && !listener.onPreviewFrame(data, camera)) {
            // This parameter shadows the field; clearing the callback stops frames until the next
            // surfaceCreated sets it again.
            camera.setPreviewCallback(null);
        }
    }
}
