/*
 * Runs the drive recorder through MainActivity with Robolectric shadows. setUp writes the video
 * preferences, registers a back camera with two camcorder profiles and the accelerometer and
 * magnetic sensors, then builds the activity and takes the CameraView preview from the map's
 * layer-0 layout. Each test calls surface(true) to fire the holder's surfaceCreated callbacks,
 * which starts recording. The MapFragment and its MediaRecorder are then reached by reflection.
 * Recorder info and error events and sensor samples are injected through the listeners the app
 * registered on the shadows.
 */
package app.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.marker.store.AppSettings;
import camera.CameraView;
import net.jallanor.mapmemo.MainActivity;
import net.jallanor.mapmemo.MainActivityTest;
import net.jallanor.mapmemo.R;

/** Drive recorder and collision, from MainActivity with the video setting on. */
@RunWith(RobolectricTestRunner.class)
public class DriveRecorderTest {

    /**
     * setUp fills these for each test; map is set only once surface() has run, and recorder()
     * depends on it.
     */
    Activity activity;
    CameraView cameraView;
    MapFragment map;
    ShadowSensorManager sensors;
    /**
     * ShadowSensor builds the Sensor objects because Sensor has no public constructor.
     */
    Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    File nowDir;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted before the activity is built, so checks made during its
        // setup already see them.
        shadowOf(app).grantPermissions(MainActivityTest.PERMISSIONS);
        // The tests rely on these values: the duration "2" shows up as a 2 * 60 * 1000 ms limit,
        // the keep count 3 drives pruning, and 20 is the collision threshold.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("setting_video_start_key", true)
                .putString("setting_video_quality_key", "2")    // 1 以外は低画質
                .putString("setting_video_duration_key", "2")
                .putInt("setting_video_keep_file_count_key", 3)
                .putInt("setting_video_stop_collision_power_key", 20).commit();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // Adds profiles for qualities 0 and 1 on camera 0, sized 320 * (q + 1) by 240 * (q + 1). q
        // = 0 gives 320x240 and q = 1 gives 640x480, so a width of 320 shows the low profile was
        // chosen.
        for (int q = 0; q <= 1; q++) {
            ShadowCamcorderProfile.addProfile(0, q, ShadowCamcorderProfile.createProfile(
                    0, q, 2, 2, 1000000, 30, 320 * (q + 1), 240 * (q + 1), 3, 96000, 44100, 1));
        }
        // The sensors are added before the activity is built, so the listeners it registers can
        // find them.
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accel);
        sensors.addSensor(magnetic);

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        cameraView = (CameraView) ((ViewGroup) activity.findViewById(R.id.fragment_map_memo_layer_0_layout)).getChildAt(0);
        // nowDir is the folder that holds the current recordings; the tests create files in it and
        // check that it moves.
        nowDir = new File(AppSettings.getInstance().getNowMovieDir());
    }

    /**
     * Calls every registered holder callback with the view's own holder. map is read only
     * afterwards, from the camera listener's outer instance, which the existing note explains.
     */
    void surface(boolean created) {
        for (SurfaceHolder.Callback cb : shadowOf(cameraView).getFakeSurfaceHolder().getCallbacks()) {
            if (created) cb.surfaceCreated(cameraView.getHolder()); else cb.surfaceDestroyed(cameraView.getHolder());
        }
        // カメラのリスナーは MapFragment の内部クラス
        map = ReflectionHelpers.getField(ReflectionHelpers.getField(cameraView, "listener"), "this$0");
    }

    /**
     * Reads the current private recorder field on every call, so after a restart it returns a new
     * instance that differs from an earlier reference.
     */
    MediaRecorder recorder() {
        return ReflectionHelpers.getField(map.videoRecorder, "recorder");
    }

    @Test
    public void previewRecordsToNowFolder() {
        // The preview is 30% of the screen on each axis, truncated to int: a 480-pixel width gives
        // 144. It sits at the bottom-left.
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) cameraView.getLayoutParams();
        assertEquals((int) (size.x * 0.3), lp.width);
        assertEquals((int) (size.y * 0.3), lp.height);
        assertEquals(Gravity.BOTTOM | Gravity.LEFT, lp.gravity);

        surface(true);
        ShadowMediaRecorder rec = shadowOf(recorder());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, rec.getState());
        assertSame(cameraView.getCamera(), rec.getCamera());
        assertEquals(320, rec.getVideoWidth());   // QUALITY_LOW のプロファイル
        assertEquals(2 * 60 * 1000, rec.getMaxDuration());
        File out = new File(rec.getOutputPath());
        assertEquals(nowDir, out.getParentFile());
        // The output file is named with eight date digits, an underscore and six time digits plus
        // .mp4, and it sits directly in nowDir.
        assertTrue(out.getName(), out.getName().matches("\\d{8}_\\d{6}\\.mp4"));
    }

    @Test
    public void maxDurationRestartsAndPrunesOldest() throws Exception {
        // Four files with last-modified times of 100000 to 400000 ms, so old1 is the oldest and
        // old4 the newest.
        for (int i = 1; i <= 4; i++) {
            File f = new File(nowDir, "old" + i + ".mp4");
            f.createNewFile();
            f.setLastModified(i * 100000L);
        }
        surface(true);
        MediaRecorder first = recorder();
        // Firing max-duration-reached through the app's own info listener releases the first
        // recorder and starts a new one in the recording state.
        shadowOf(first).getInfoListener().onInfo(first, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);

        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(first).getState());
        assertNotSame(first, recorder());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder()).getState());
        // 4 個 >= 3 なので 3 未満になるまで古い順に消す
        String[] left = nowDir.list();
        // Sorting makes the check independent of the order File.list returns.
        Arrays.sort(left);
        assertArrayEquals(new String[]{"old3.mp4", "old4.mp4"}, left);
    }

    @Test
    public void recorderErrorShowsCode() {
        surface(true);
        MediaRecorder r = recorder();
        // The server-died error code is 100, so the dialog shows the localized message followed by
        // "(100)".
        shadowOf(r).getErrorListener().onError(r, MediaRecorder.MEDIA_ERROR_SERVER_DIED, 0);

        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(r).getState());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.dialog_video_error_msg) + "(100)",
                shadowOf(dialog).getMessage().toString());
        // プレビューは消える
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.fragment_map_memo_layer_0_layout)).getChildCount());
    }

    @Test
    public void collisionMovesNowFolderWithSensorMemo() throws Exception {
        surface(true);
        // A magnetic sample is sent first so the collision memo has magnetic values to record.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, new float[]{1, 2, 3}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[]{0, 0, 20}).build());
        assertEquals(0, ShadowToast.shownToastCount());    // 20 はしきい値ちょうど
        // 30 is above the threshold of 20 and raises the collision toast. The 50 that follows adds
        // no second toast, and the memo later shows 30.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[]{0, 0, 30}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[]{0, 0, 50}).build());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.map_collision_occur), ShadowToast.getTextOfLatestToast());

        surface(false);    // カメラを閉じると録画が止まる
        // Stopping moves the whole nowDir into a single sibling folder with a date_time name, so
        // nowDir no longer exists and its parent holds exactly one entry.
        assertFalse(nowDir.exists());
        File[] dirs = nowDir.getParentFile().listFiles();
        assertEquals(1, dirs.length);
        assertTrue(dirs[0].getName().matches("\\d{8}_\\d{6}"));
        // The memo lists each axis as a "Name[i]:value" line, magnetic first, then the
        // accelerometer sample that crossed the threshold.
        JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(dirs[0], "CollisionData.json").toPath()), "UTF-8"));
        assertEquals("Magnetic[0]:1.0\nMagnetic[1]:2.0\nMagnetic[2]:3.0\n"
                + "Accelerometer[0]:0.0\nAccelerometer[1]:0.0\nAccelerometer[2]:30.0\n", json.getString("memo"));
    }
}
