/*
 * Hosts an osmdroid map with overlays for the device's position arrow, rotation gestures, taps and
 * scrolls, saved markers, POI pins and optional weather tiles. It can also show a camera preview
 * that records video in segments of a fixed maximum length. onResume builds the overlays, camera
 * view and sensors and restores the saved map position, and onPause saves the position and stops
 * updates, recording and sensors. Location fixes pass through onLocationChanged into
 * updateLocation and POI searches, and compass readings pass through onOrientationChanged into a
 * map rotation combined with the gesture angle. A non-null pendingPosition marks a view the user
 * chose, and it turns off following the device; a detected acceleration spike leaves collision
 * data that the next VideoRecorder.stop uses to archive the current video directory.
 */
package app.map;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.jallanor.mapmemo.R;
import net.jallanor.mapmemo.osm.osmdroid.views.OsmMapView;
import net.jallanor.mapmemo.osm.osmdroid.tileprovider.tilesource.TileSource;
import net.jallanor.util.dialog.AlertDialogHelper;

import org.osmdroid.api.IGeoPoint;
import arrow.ArrowOverlay;
import camera.CameraView;
import org.osmdroid.views.overlay.compass.InternalCompassOrientationProvider;
import compass.MyLocationOverlay;
import org.osmdroid.views.overlay.compass.IOrientationConsumer;
import org.osmdroid.views.overlay.compass.IOrientationProvider;
import app.content.PlaceDetails;
import util.DensityHelper;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.util.GeoPoint;
import gesture.MultiTouchListener;
import helper.ImageCache;
import helper.SensorMonitor;
import layer.MarkerLayer;
import layer.PoiLayer;
import p5.Logger;
import overlay.ImageSource;
import org.osmdroid.views.overlay.MapEventsOverlay;
import overlay.Overlay;
import overlay.TilesOverlay;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import rotation.RotationGestureOverlay;
import app.marker.store.AppSettings;
import app.marker.store.Marker;
import app.marker.store.MarkerDb;
import app.marker.store.PlaceInfo;
import tiles.TileSourceFactory;
import tiles.WeatherTileSource;

import org.json.JSONObject;

/**
 * The fragment is its own listener for each interface: location fixes are registered in
 * startLocationUpdates, compass readings in startCompass, multi-touch in startSensors, taps and
 * long presses through the MapEventsOverlay in setupOverlays, marker selection in onCreateView,
 * and acceleration through sensors.start in onResume.
 */
public class MapFragment extends BaseFragment implements
        LocationListener,
        IOrientationConsumer, // 方位の取得
        MultiTouchListener, // 地図のピンチ、回転の取得
        MapEventsReceiver, // 地図のタップ
        MarkerLayer.MarkerListener, // マークの表示
        SensorMonitor.SensorListener { // 衝突検出

    private View rootView;
    private OsmMapView mapView;
    private CoordinatorLayout layer0Layout;
    private CoordinatorLayout layer1Layout;
    private LinearLayout menuLayout;
    private ImageView movieButton;
    private ImageView myLocationButton;
    private ImageView webButton;
    private ImageView markListButton;
    private ImageView settingButton;
    /**
     * Null whenever no preview is shown; showCameraView and VideoRecorder.showError clear it, and
     * CameraCallback and onResume test it before using the camera.
     */
    private CameraView cameraView;

    private MarkerDb markers;
    private AppSettings prefs;
    private DensityHelper density;
    private SensorMonitor sensors;
    private RotationGestureOverlay rotationGestureOverlay;
    private MapEventsOverlay mapEventsOverlay;
    /**
     * Both layers are created in onCreateView, so onResume and onPause depend on that having run
     * first; poiLayer also serves as the lock object around every search, pause, resume and clear.
     */
    MarkerLayer markerLayer;
    PoiLayer poiLayer;
    /**
     * Rebuilt on every setupOverlays call, and null when that display is disabled or no weather
     * license is stored.
     */
    TilesOverlay weatherOverlay;
    TilesOverlay precipitationOverlay;

    InternalCompassOrientationProvider orientationProvider;
    Location lastLocation;
    /**
     * Non-null while the map shows a place the user chose by scrolling or through a geo intent;
     * location fixes then move only the arrow, with no recentring or POI search, until the
     * my-location button clears it.
     */
    MapPosition pendingPosition;
    /**
     * Rebuilt from preferences in onResume and left null for an empty list, and every POI search
     * is skipped while it is null.
     */
    String[] categories = null;    // 表示するPOIカテゴリー
    /**
     * Read in onResume and written back in onPause.
     */
    float screenBrightness = 1.0f;  // 画面の明るさ
    int defaultZoom = 17; // URL指定されなかったとき
    /**
     * Degrees, kept in [0, 360] by onOrientationChanged and combined with the gesture angle in
     * updateMapOrientation.
     */
    float azimuth;  // 現在の地図の回転
    TapOverlay tapOverlay;  // タップを実現するためにオーバーレイ
    ArrowOverlay arrowOverlay = null; // 自分の位置を軸にした三角形
    /**
     * Each handler and task pair is debounced: scheduling removes any pending run before posting,
     * so only the last request within the delay executes.
     */
    Handler hideHandler = new Handler();
    HideMenuTask hideMenuTask = new HideMenuTask();
    Handler mapCenterHandler = new Handler();
    MapCenterTask mapCenterTask = new MapCenterTask();
    /**
     * Appended to the map's overlays after the built-in ones each time setupOverlays runs.
     */
    ArrayList<ImageSource> extraOverlays = new ArrayList<>();
    /**
     * Written only by lockOrientation; getDisplayRotation reads the live display rotation instead.
     */
    int displayRotation = 0;
    boolean inMotion = false;
    /**
     * While true, compass readings are stored but do not rotate the map, and location fixes skip
     * the redraw.
     */
    boolean multiTouching = false;  // マルチタッチ中はtrue。自分の向きを考慮しない。
    /**
     * Created lazily by startCompass only when map rotation is enabled, and set back to null by
     * stopCompass so each start builds a fresh provider.
     */
    IOrientationProvider compass = null;

    /**
     * Holds the angle added by rotation gestures, which updateMapOrientation adds to the compass
     * azimuth.
     */
    OrientationTracker rotationTracker = new OrientationTracker();  // 地図回転角
    // 現在の位置を取得
    private MyLocationOverlay locationOverlay = null;
    /**
     * Registered on locationOverlay in setupOverlays so that compass changes turn the arrow.
     */
    RotationListener rotationListener = new RotationListener();

    /**
     * Draws nothing and is added to the map only so that its onScroll sees every map scroll.
     */
    public class TapOverlay extends Overlay {
        public TapOverlay(Context context){
            super(context);
        }

        // 地図のスクロールイベント
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, OsmMapView mapView){
            // 地図の中心でPOIを再検索する
            scheduleMapCenterUpdate();
            // 現在の地図の中心を保持する
            IGeoPoint center = MapFragment.this.mapView.getMapCenter();
            // Every scroll records the new center and zoom, which stops the map from following the
            // device until the my-location button clears this; onPause also saves it as the
            // location to restore.
            pendingPosition = new MapPosition(center.getLatitude(), center.getLongitude(), MapFragment.this.mapView.getZoomLevel());
            return super.onScroll(e1, e2, distanceX, distanceY, mapView);
        }

        // 何も描画しない
        @Override
        protected void draw(Canvas canvas, OsmMapView mapView, boolean shadow) {}
    }

    /**
     * Ties recording to the preview's lifecycle: recording starts when the camera opens and stops
     * when it closes.
     */
    class CameraCallback implements CameraView.CameraListener {

        @Override
        public void onCameraClosing(){
            // 録画を終了
            if(cameraView != null){
                // The check uses the outer preview field; VideoRecorder.stop also runs
                // organizeFiles, so it archives or prunes even if nothing was recording.
                videoRecorder.stop();
            }
        }

        @Override
        public void onCameraOpened(){
            // Recording starts only once a camera handle exists; start repeats the check and shows
            // an error if the handle is null.
            if(cameraView.getCamera() != null ){
                videoRecorder.start(cameraView);
            }
        }

        @Override
        public void onPictureTaken(Bitmap bitmap, Camera camera){

        }

        @Override
        public void onShutter(){

        }

        @Override
        public boolean onPreviewFrame(byte[] bytes, Camera camera){
            return true;
        }
    }

    /**
     * Wraps one MediaRecorder; the recording flag makes repeated start or stop calls no-ops, and
     * the inner cameraView field keeps the view so a recording can restart after its maximum
     * duration.
     */
    class VideoRecorder implements MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener {
        private MediaRecorder recorder;
        private CameraView cameraView;
        private boolean recording = false;

        /**
         * Clears the outer preview field after removing the view, so CameraCallback and onResume
         * then treat the camera as absent. The error code is appended in parentheses, for example
         * code 1 gives the message followed by "(1)".
         */
        void showError(int code){
            // レコーダを停止
            stop();
            // SurfaceViewを破棄する
            layer0Layout.removeView(MapFragment.this.cameraView);
            // The qualified name is needed here because VideoRecorder has its own cameraView field
            // that hides the fragment's field.
            MapFragment.this.cameraView = null;
            // エラーメッセージを表示
            AlertDialogHelper adh = new AlertDialogHelper(getHostActivity());
            adh.showMessage(getHostActivity().getString(R.string.dialog_video_error_title),
                    getHostActivity().getString(R.string.dialog_video_error_msg) + "(" + code + ")");
            adh.show();
        }

        /**
         * Runs in one of two modes. If a collision is pending, it writes CollisionData.json into
         * the video directory and renames that whole directory to the collision directory plus the
         * timestamp. It then clears both collision fields so the next collision can be detected.
         * Otherwise it prunes old videos against the limit keepCount.
         */
        void organizeFiles(int keepCount){
            // collisionTimestamp is set only by onAccelerationChanged, so this branch runs on the
            // first stop after a detected collision.
            if(collisionTimestamp != null) {
                // 衝突時はレコードを保存し、録画フォルダを衝突時刻の名前で移動する
                try {
                    // The JSON is written into the current directory before the rename so that it
                    // moves with the videos; if the write fails, only a log entry results and the
                    // directory is still renamed.
                    JSONObject json = collisionRecord.toJson(getHostActivity());
                    File f = new File(prefs.getNowMovieDir() + "/CollisionData.json");
                    FileWriter fw = new FileWriter(f);
                    fw.write(json.toString());
                    fw.close();
                }catch(IOException ie){
                    Logger.error("Error Json File Write");
                }
                collisionRecord = null;
                File dir = new File(prefs.getNowMovieDir());
                // The target is a sibling under the movie directory named after the collision time
                // in yyyyMMdd_HHmmss form, the same pattern the video files use.
                String newName = prefs.getMovieDir() + "/" + collisionTimestamp;

                dir.renameTo(new File(newName));
                collisionTimestamp = null;
            }else{

                // ファイルの個数が規定を超えていたら古いものから削除する
                List<TimedFile> list = new ArrayList<>();
                File[] records = new File(prefs.getNowMovieDir()).listFiles();
                // Pruning starts only once the count reaches keepCount, and it deletes the oldest
                // files until fewer than keepCount remain. For example, with keepCount = 5 and 7
                // files, the 3 oldest are deleted and 4 are kept, which leaves room for the next
                // recording.
                if(records.length >= keepCount) {
                    for (int i = 0; i < records.length; i++) {
                        File f = records[i];
                        // The position in records is kept so that, after sorting, each entry can
                        // be mapped back to its File for deletion.
                        TimedFile tf = new TimedFile(f.lastModified(), i);

                        // 古い順に並ぶようにリストに入れる
                        boolean inserted = false;
                        int j = 0;
                        while (j < list.size()) {
                            if (list.get(j).lastModified >= tf.lastModified) {
                                list.add(j, tf);
                                inserted = true;
                                break;
                            }
                            j++;
                        }

                        if (!inserted) {
                            list.add(tf);
                        }
                    }
                    // The list head is always the oldest remaining file, and records[tf.index]
                    // maps it back to the File to delete.
                    while (list.size() >= keepCount) {
                        TimedFile tf = list.get(0);
                        records[tf.index].delete();
                        list.remove(0);
                    }
                }
            }
        }

        // 日付を名前にして拡張子をmp4とする
        String createFileName(){
            Date date = new Date();
            // The pattern has one-second resolution and its fields run from largest to smallest,
            // so the names sort in time order.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            return sdf.format(date) + ".mp4";
        }

        /**
         * MediaRecorder only accepts its calls in this order: the camera is unlocked before
         * setCamera, sources are set before setProfile, setProfile comes before the output file,
         * and prepare comes before start. Any other order makes the recorder throw
         * IllegalStateException. Only IOException from prepare is caught here; then the recorder is
         * released, the camera locked again and recording stays false.
         */
        public void start(CameraView v){
            // A call while already recording is ignored, including a second camera-open callback.
            if(!recording){
                // Stored so that onInfo can restart on the same view after stop has cleared this
                // field.
                cameraView = v;
                try{
                    // 撮影開始
                    Camera camera = v.getCamera();
                    if (camera == null){
                        Logger.error("カメラnull");
                        // showError calls stop, which still runs organizeFiles, but with recording
                        // false no recorder is touched.
                        showError(0);
                        return;
                    }

                    recorder = new MediaRecorder(); // メディアレコーダのオブジェクト
                    // 情報イベントとエラーイベント
                    recorder.setOnInfoListener(this);
                    recorder.setOnErrorListener(this);

                    // 各種設定
                    int rotation = v.getCameraRotation();
                    recorder.setOrientationHint(rotation); // 動画の再生方向のヒントを設定
                    camera.unlock();    // 共有のためにカメラのロックを解除
                    recorder.setCamera(camera);
                    recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC); // 音声
                    // The preference value is passed to CamcorderProfile.get as a quality
                    // constant, and the returned profile sets the output format, codecs and
                    // bitrates in a single call.
                    CamcorderProfile cp = CamcorderProfile.get(prefs.getVideoQuality());
                    recorder.setProfile(cp);    // 定められたプロファイルでMediaRecorderを使う
                    File file = new File(prefs.getNowMovieDir() + "/" + createFileName());
                    // ビデオパスを設定
                    recorder.setOutputFile(file.getAbsolutePath());
                    recorder.setPreviewDisplay(v.getSurfaceHolder().getSurface());    // プレビューを表示するSurfaceを設定
                    // When this limit is reached, onInfo gets MAX_DURATION_REACHED and starts a
                    // new file, so long sessions become a series of segments.
                    recorder.setMaxDuration(prefs.getVideoDurationMillis());  // 最大録画長
                    recorder.prepare();     // 準備
                    recorder.start();   // 録画処理
                    recording = true;   // 録画中フラグ
                }catch(IOException ie){
                    ie.printStackTrace();
                    // The recorder built above is released and the camera locked again so that the
                    // preview can keep using it; recording stays false, so a later start can try
                    // again.
                    recorder.release();
                    recorder = null;
                    v.getCamera().lock();
                }
            }
        }

        public void stop(){
            // Runs before the recorder is stopped and whether or not it is recording, so each stop
            // either archives a pending collision or prunes old files.
            organizeFiles(prefs.getKeepFileCount());
            if(recording){
                try {
                    // MediaRecorder.stop throws a RuntimeException when no valid data was
                    // recorded, for example right after start; it is swallowed so that reset and
                    // release still happen.
                    recorder.stop();
                }catch(RuntimeException re){
                    // 無視する
                }
                recorder.reset();
                recorder.release();
                recorder.setOnInfoListener(null);
                recorder.setOnErrorListener(null);
                // Dropped so that the next start builds a new MediaRecorder.
                recorder = null;
                cameraView = null;
                recording = false;
            }
        }

        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
            Logger.error("ビデオ録画でエラー発生");
            // The MediaRecorder error type is passed on and shown as the code in the dialog.
            showError(what);
        }

        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
            // 最大サイズ、時間を超えたときのイベント
            String msg = null;
            if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED){
                // リトライ
                CameraView v = cameraView;
                stop();
                start(v);
                // Only the duration limit triggers a restart; for any other info code msg stays
                // null and String.valueOf logs the text "null".
                msg = "録画の最大時間を超えました";
            }
            else if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED){
                msg = "録画の最大サイズを超えました";
            }
            Logger.info(String.valueOf(msg));
        }

        /**
         * Pairs a file's modification time with its index in the directory listing, for the
         * oldest-first sort in organizeFiles.
         */
        class TimedFile{
            TimedFile(long lastModified, int index){
                this.lastModified = lastModified;
                this.index = index;

            }
            long lastModified;
            int index;
        }
    }

    // 動画記録の実現
    VideoRecorder videoRecorder = new VideoRecorder();
    /**
     * Registered on the preview in showCameraView.
     */
    CameraCallback cameraCallback = new CameraCallback();

    /**
     * Non-null from a detected collision until organizeFiles consumes it, and while set it blocks
     * further collision detection.
     */
    String collisionTimestamp = null;   // 衝突時のタイムスタンプ
    Marker collisionRecord = null;  // 衝突時のレコード

    /**
     * Adds the screen rotation to the overlay's azimuth so that the arrow points the way the
     * device faces; for example, azimuth 45 with the screen at 90 gives bearing 135.
     */
    class RotationListener implements MyLocationOverlay.AzimuthListener {
        @Override
        public void onAzimuthChanged(float azimuth){
            // 自分の正面を上にしたいのでズレを訂正する
            MapFragment.this.arrowOverlay.setBearing(azimuth + getDisplayRotation());
            // 位置の更新
            MapFragment.this.mapView.invalidate();
        }
    }

    // 回転ジェスチャによる地図の回転角を保持する
    class OrientationTracker implements RotationGestureOverlay.OnRotationListener {
        /**
         * Cumulative gesture rotation in degrees.
         */
        float angle = 0.0f;

        @Override
        public void onRotate(float delta) {
            // Wraps once by 360: angle 350 plus delta 20 gives 370, stored as 10, and angle 5 plus
            // delta -10 gives -5, stored as 355. A sum of exactly 360 stays 360.
            float next = angle + delta;
            angle = next;
            if (next > 360.0f) {
                angle = next - 360.0f;
            } else if (next < 0.0f) {
                angle = next + 360.0f;
            }
        }

        public float getAngle() {
            return angle;
        }
    }

    /**
     * Maps the Surface rotation constants to degrees and returns -1 for any other value.
     */
    public int getDisplayRotation() {
        int rotation = getHostActivity().getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation){
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180: // 上下逆
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        return -1;
    }

    // 端末の向きの変化
    @Override
    public void onOrientationChanged(float azimuth, IOrientationProvider source){
        int screenRotation = getDisplayRotation();
        // The current screen rotation is subtracted once, whether the screen is locked or not. For
        // example, azimuth 30 and rotation 90 give 360 - 30 - 90 = 240.
        this.azimuth = (360.0f - azimuth - screenRotation); // 検知した回転角

        // 角度を正規化
        boolean isNormalizeRequired = true;
        // For example, 360 - 350 - 270 = -260 becomes 100. The result lies in [0, 360].
        while(isNormalizeRequired){
            if(this.azimuth < 0.0f){
                this.azimuth += 360.0f;
            }else if(this.azimuth > 360.0f){
                this.azimuth -= 360.0f;
            }else{
                isNormalizeRequired = false;
            }
        }

        Logger.debug("onOrientationChanged degree = " + this.azimuth);
        
        // The azimuth is still stored during a pinch or twist, so the first reading after the
        // touch ends applies the current heading.
        if(!multiTouching) {
            updateMapOrientation();
        }
    }

    /**
     * Posted one second after the last scroll and run on the main thread; it searches POIs around
     * the map center rather than around the device.
     */
    class MapCenterTask implements Runnable {
        @Override
        public void run() {
            IGeoPoint center = mapView.getMapCenter();

            // The provider name only labels a Location that carries the map center's latitude and
            // longitude to the search.
            Location loc = new Location(LocationManager.GPS_PROVIDER);
            loc.setLatitude(center.getLatitude());
            loc.setLongitude(center.getLongitude());

            // ピン関係
            synchronized (poiLayer) {
                if (categories != null) {
                    poiLayer.search(loc, categories);
                }
            }
        }
    }

    void scheduleMapCenterUpdate(){
        mapCenterHandler.removeCallbacks(mapCenterTask);
        mapCenterHandler.postDelayed(mapCenterTask, 1000);
    }

    // メニューが常に一定時間で消えるようにする
    class HideMenuTask implements Runnable {
        @Override
        public void run() {
            menuLayout.setVisibility(LinearLayout.INVISIBLE);
        }
    }

    /**
     * Makes the menu visible and restarts the five-second hide countdown, so each tap keeps it
     * shown a little longer.
     */
    private void scheduleHideMenu() {
        hideHandler.removeCallbacks(hideMenuTask);
        menuLayout.setVisibility(LinearLayout.VISIBLE);
        hideHandler.postDelayed(hideMenuTask, 5000);    // ５秒以内に操作がなければボタンを消す
    }

    /*
        起動、終了
     */
    @Override
    public void onCreate(Object arg){
        // Helpers are created once per fragment, while prefs refers to the shared AppSettings
        // instance.
        super.onCreate(arg);
        // プリファレンスから各種設定の取得
        prefs = AppSettings.getInstance();
        density = new DensityHelper(getHostActivity());
        markers = new MarkerDb(getHostActivity());
        sensors = new SensorMonitor(getHostActivity());
    }

    // マップビューなどのデータを作成
    @Override
    public View onCreateView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_map_memo, null);
        mapView = rootView.findViewById(R.id.fragment_map_memo_map_view);
        layer0Layout = rootView.findViewById(R.id.fragment_map_memo_layer_0_layout);
        layer1Layout = rootView.findViewById(R.id.fragment_map_memo_layer_1_layout);
        menuLayout = rootView.findViewById(R.id.fragment_map_memo_menu);

        // マーカーレイヤー
        markerLayer = new MarkerLayer(getHostActivity(), mapView);
        markerLayer.setMarkerListener(this);

        // POIレイヤー
        poiLayer = new PoiLayer(getHostActivity(), mapView);
        // Converts the fetched details into PlaceInfo, copying only the fields that are present;
        // absent parts stay at PlaceInfo's defaults.
        poiLayer.setPlaceDetailsListener(new PoiLayer.PlaceDetailsListener(){

            @Override
            public void onPlaceDetails(PlaceDetails details){
                // 取得したPlaceDetailsからPlaceInfoに変換する
                PlaceInfo detail = new PlaceInfo();

                // タイトルがある場合
                if(details.names != null && details.names.size() > 0){
                    // Only the first name is used as the title.
                    detail.title = details.names.get(0).written;
                }

                // 写真がある場合
                if(details.management != null && details.management.refBase != null &&
                        details.views != null && details.views.size() > 0 && details.views.get(0).viewId != null) {
                    // Built as the server URL, then "kanko/view/", then refBase, a slash and the
                    // first view's id; for refBase "r" and viewId "v" the path ends in
                    // "kanko/view/r/v".
                    String thumbNailURL = prefs.getPublicCloudServerUrl() +
                            "kanko/view/" +
                            details.management.refBase + "/" +  // 参照ベース
                            details.views.get(0).viewId;
                    ImageCache cache = new ImageCache(getHostActivity());
                    // The cache returns a local file path, and the bitmap is decoded from it only
                    // when that path is non-empty.
                    String filename = cache.getCachedFile(thumbNailURL);
                    if(filename != null && filename.length() > 0) {
                        detail.thumbnail = BitmapFactory.decodeFile(filename);
                    }
                }

                // 住所がある場合
                if(details.place != null){
                    // Prefecture, city and street are joined with no separators, and an empty
                    // result becomes null so that no blank address is shown.
                    detail.address = "";
                    if (details.place.prefecture != null && details.place.prefecture.written != null) {
                        detail.address += details.place.prefecture.written;
                    }
                    if (details.place.city != null && details.place.city.written != null) {
                        detail.address += details.place.city.written;
                    }
                    if (details.place.street != null && details.place.street.written != null) {
                        detail.address += details.place.street.written;
                    }
                    if (detail.address.length() == 0) {
                        detail.address = null;
                    }

                    if(details.place.phone != null){
                        detail.phone = details.place.phone;
                    }

                    if(details.place.url != null){
                        detail.website = details.place.url;
                    }
                }

                // 解説がある場合
                if(details.descriptions != null && details.descriptions.size() > 0 && details.descriptions.get(0).body != null){
                    detail.description = details.descriptions.get(0).body;
                }

                // 情報ソース
                detail.source = getResourceString(R.string.screen_information_source_public_cloud);

                showDialog(30, detail);
            }
        });

        // Shows the menu when the view is built and starts its first hide countdown.
        scheduleHideMenu();

        // 小ボタンのイベントを登録
        movieButton = rootView.findViewById(R.id.fragment_map_memo_menu_movie);
        movieButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                showFragment(10);
            }
        });

        // 小ボタンのイベントを登録
        myLocationButton = rootView.findViewById(R.id.fragment_map_memo_menu_mylocation);
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 現在地に戻す
                centerOn(lastLocation, true);
                pendingPosition = null;
            }
        });

        // 小ボタンのイベントを登録
        webButton = rootView.findViewById(R.id.fragment_map_memo_menu_web);
        webButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(7);
            }
        });


        // 小ボタンのイベントを登録
        markListButton = rootView.findViewById(R.id.fragment_map_memo_menu_mark_list);
        markListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // マーカー一覧画面
                showDialogWithIndex(3, null, 0);
            }
        });

        // 小ボタンのイベントを登録
        settingButton = rootView.findViewById(R.id.fragment_map_memo_menu_setting);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 設定画面に遷移するようにする
                showFragment(0);
            }
        });

        // アクション名
        setActionTitle("地図画面");
        return rootView;
    }

    @Override
    public void onPause() {
        // The brightness read in onResume is restored and the keep-screen-on flag cleared before
        // the map state is saved.
        super.onPause();

        // 画面明度
        setScreenBrightness(screenBrightness);

        // 自動スリープ状態に戻す
        setKeepScreenOn(false);

        markerLayer.pause();

        // 地図とGPSの位置を保存
        AppSettings.getInstance().saveMapView(mapView);
        // Without a user-chosen view the device location is saved; otherwise the chosen center is
        // saved, so onResume restores what the user was looking at.
        if(pendingPosition == null) {
            AppSettings.getInstance().saveLocation(lastLocation);
        }else{
            Location updated = new Location(LocationManager.GPS_PROVIDER);
            updated.setLatitude(pendingPosition.latitude);
            updated.setLongitude(pendingPosition.longitude);
            AppSettings.getInstance().saveLocation(updated);
            // The pending zoom is updated to the current zoom so that onResume restores it along
            // with the position.
            pendingPosition.zoomLevel = mapView.getZoomLevel();
        }

        // The device's own last fix is saved separately and read back into lastLocation in
        // onResume.
        AppSettings.getInstance().saveLastLocation(lastLocation);

        setOrientationEnabled(false);
        stopUpdates();    // 各種更新の停止

        // Locked like every other poiLayer call, so that pausing does not overlap a search.
        synchronized (poiLayer) {
            poiLayer.pause();
        }
        // stop also runs organizeFiles, so a pending collision is archived when the fragment
        // pauses.
        videoRecorder.stop();  // 動画を終了
        sensors.stop();    // 加速度センサ
    }

    // 各種更新処理の停止
    private void stopUpdates() {
        // Compass, location updates and orientation lock are undone here in the reverse order of
        // startSensors.
        stopCompass();
        stopLocationUpdates();
        unlockOrientation();
    }

    /**
     * Appends each extra overlay in list order.
     */
    public void addExtraOverlays(){
        for(int i = 0; i < extraOverlays.size(); i++){
            mapView.getOverlays().add(extraOverlays.get(i));
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // The preference list is copied into an array; an empty list leaves categories null, which
        // turns POI searches off.
        ArrayList<String> cats = prefs.getPublicCloudList();
        categories = null;
        if (cats.size() > 0) {
            categories = new String[cats.size()];
            for (int i = 0 ;i < cats.size(); i++) {
                categories[i] = cats.get(i);
            }
        }

        markerLayer.resume();
        // 地図に登録したオーバーレイ類を構築
        setupOverlays();

        // カメラの初期化
        showCameraView();

        startSensors();

        setOrientationEnabled(true);

        // 地図の初期位置に移動
        AppSettings.getInstance().restoreMapView(mapView);
        // restoreMapView runs first, and a pending position then replaces the saved location's
        // latitude and longitude and sets its zoom.
        Location loc = AppSettings.getInstance().getSavedLocation();
        if(pendingPosition != null) {
            // 指定位置 (スクロール位置、geo インテント) とそのズームに移動する
            loc.setLatitude(pendingPosition.latitude);
            loc.setLongitude(pendingPosition.longitude);
            mapView.getController().setZoom(pendingPosition.zoomLevel);
        }
        centerOn(loc, false);

        if(pendingPosition == null) {
            updateLocation(loc, false, prefs.isAutoMyLocation());
        }else{
            updateLocation(lastLocation, false, false);
        }
        lastLocation = AppSettings.getInstance().getLastLocation();

        screenBrightness = getScreenBrightness();
        setKeepScreenOn(true);     // スリープに移行しないようにする
        // Collision detection runs only while a camera preview exists.
        if (cameraView != null) {
            // 加速度センサリスナの登録
            sensors.start(this);
        }

        // A POI search is made at the restored location, or the pins are cleared when no
        // categories are chosen.
        synchronized (poiLayer) {
            poiLayer.resume();
            if (categories != null) {
                poiLayer.search(loc, categories);
            } else {
                // カテゴリーが選ばれていなければピンを消す
                poiLayer.clear();
            }
        }
    }

    private void setupOverlays() {
        // Each built-in overlay is created once and afterwards removed and re-added, so a resume
        // does not leave two copies of it; they are added as arrow, rotation, location, events,
        // then tap and extras.
        if(arrowOverlay == null) {
            arrowOverlay = new ArrowOverlay(getHostActivity());
        } else {
            mapView.getOverlays().remove(arrowOverlay);
        }
        arrowOverlay.setDirectionArrow(BitmapFactory.decodeResource(getHostActivity().getResources(), R.mipmap.arrow));
        mapView.getOverlays().add(arrowOverlay);

        // 回転ジェスチャのオーバーレイ
        if(rotationGestureOverlay == null) {
            rotationGestureOverlay = new RotationGestureOverlay(getHostActivity(), mapView);
        } else {
            mapView.getOverlays().remove(rotationGestureOverlay);
        }
        // The tracker keeps its angle across resumes, so a map rotated by gesture stays rotated.
        rotationGestureOverlay.setEnabled(true);

        // 回転の検知オブジェクト
        rotationGestureOverlay.setRotationListener(rotationTracker);
        mapView.getOverlays().add(rotationGestureOverlay);

        // 回転ジェスチャ有効化
        mapView.setMultiTouchControls(true);

        if (orientationProvider == null) {
            orientationProvider = new InternalCompassOrientationProvider(getHostActivity());
        }
        // 現在地を表示するようにする
        if (locationOverlay == null) {
            locationOverlay = new MyLocationOverlay(getHostActivity(), orientationProvider, mapView);
        } else {
            mapView.getOverlays().remove(locationOverlay);
        }
        locationOverlay.setAzimuthListener(rotationListener);
        mapView.getOverlays().add(locationOverlay);

        // 地図のタップイベント
        if (mapEventsOverlay == null) {
            mapEventsOverlay = new MapEventsOverlay(getHostActivity(), this);
        } else {
            mapView.getOverlays().remove(mapEventsOverlay);
        }
        mapView.getOverlays().add(mapEventsOverlay);

        // タップを実現するためにオーバーレイ
        tapOverlay = new TapOverlay(getHostActivity());
        mapView.getOverlays().add(tapOverlay);

        // その他
        addExtraOverlays();

        // コンパスを有効にするか
        setOrientationEnabled(true);

        mapView.invalidate();


        /*
            天気情報コントロール表示
         */
        String weatherLicense = prefs.getWeatherLicense();

        // 前回追加した天気レイヤーを外し、そのタイルの取得を止める
        for (TilesOverlay o : new TilesOverlay[]{weatherOverlay, precipitationOverlay}) {
            if (o != null) {
                mapView.getOverlayManager().remove(o);
                o.onDetach(mapView);
            }
        }
        weatherOverlay = null;
        precipitationOverlay = null;

        // 雲表示が有効なら
        if(prefs.isWeatherCloud() && weatherLicense.length() > 0){
            final TileSource tileSource = TileSourceFactory.getTileSource("OpenWeatherMapCloud");
            ((WeatherTileSource)tileSource).setApiKey(weatherLicense);
            MapTileProviderBasic tileProvider = new MapTileProviderBasic(getHostActivity(), tileSource);
            weatherOverlay = new TilesOverlay(tileProvider, getHostActivity());
            mapView.getOverlayManager().add(weatherOverlay);
        }

        // 降水表示が有効なら
        if(prefs.isPrecipitationEnabled() && weatherLicense.length() > 0){
            final TileSource tileSource = TileSourceFactory.getTileSource("OpenWeatherMapPrecipitation");
            MapTileProviderBasic tileProvider = new MapTileProviderBasic(getHostActivity(), tileSource);
            ((WeatherTileSource)tileSource).setApiKey(weatherLicense);
            precipitationOverlay = new TilesOverlay(tileProvider, getHostActivity());
            mapView.getOverlayManager().add(precipitationOverlay);
        }
    }

    // 設定に応じてカメラプレビューを左下に表示する
    private void showCameraView() {
        // With auto-start off, any existing preview is removed and the field cleared, so the
        // camera callbacks and collision detection stay inactive.
        boolean show;
        if (prefs.isVideoAutoStart()) {
            show = true;
        } else {
            layer0Layout.removeView(cameraView);
            cameraView = null;
            show = false;
        }
        if (show) {
            // 画面サイズの3割の大きさにする
            Display display = getHostActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // Each side is 30 percent of the display; a 1080 by 1920 display gives a 324 by 576
            // preview with 10 dp margins in the bottom-left corner.
            CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams((int) (size.x * 0.3), (int) (size.y * 0.3));
            params.gravity = Gravity.BOTTOM | Gravity.LEFT;
            params.leftMargin = density.dpToPx(10);
            params.bottomMargin = density.dpToPx(10);
            // An existing preview is reused with new layout parameters instead of being added
            // again.
            if (cameraView == null) {
                cameraView = new CameraView(getHostActivity());
                layer0Layout.addView(cameraView, params);
            } else {
                cameraView.setLayoutParams(params);
            }
            cameraView.setOnCameraListener(cameraCallback);
        }
    }

    /**
     * A null location does nothing.
     */
    private void centerOn(Location loc, boolean animate) {
        if (loc != null){
            GeoPoint point = new GeoPoint(loc);
            if (animate){
                mapView.getController().animateTo(point);
            }else{
                mapView.getController().setCenter(point);
            }
            mapView.invalidate();
        }
    }

    // 位置インジケータ、コンパスを使用するかのチェック
    private void setOrientationEnabled(boolean enabled) {
        // Nothing changes when the compass preference is off, so the overlay's compass is neither
        // enabled nor disabled.
        if(prefs.isCompassEnabled()){
            if(locationOverlay != null){
                if(enabled){  // true の指定
                    locationOverlay.enableCompass();
                }else{
                    locationOverlay.disableCompass();
                }
            }
        }
    }

    // 現在の画面の向きに固定する
    private void lockOrientation(){
        // The screen is locked to its current rotation only when the map orientation preference is
        // off. The rotation is recorded in displayRotation. ROTATION_90
        // keeps the initial LANDSCAPE value, and default covers ROTATION_270.
        if(!prefs.isMapOrientation()){
            WindowManager manager = (WindowManager) getHostActivity().getSystemService(Context.WINDOW_SERVICE);
            int rot = manager.getDefaultDisplay().getRotation();
            int lockNumber = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            switch(rot){
                case Surface.ROTATION_0:
                    displayRotation = 0;
                    lockNumber = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    displayRotation = 90;
                    break;
                case Surface.ROTATION_180: // 上下逆
                    displayRotation = 180;
                    lockNumber = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    displayRotation = 270;
                    lockNumber = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
            }
            // 画面回転の自動移動を無視して指定位置に画面を固定する
            getHostActivity().setRequestedOrientation(lockNumber);
        }
    }

    /**
     * Releases the lock only when lockOrientation would have set it, that is when the map
     * orientation preference is off.
     */
    private void unlockOrientation(){
        if(!prefs.isMapOrientation()){
            // 画面の向きをセンサー次第に変更
            getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * The map is turned by the compass azimuth plus the gesture angle, normalized into [0, 360];
     * for example, azimuth 300 plus angle 90 gives 390, which becomes 30.
     */
    private void updateMapOrientation(){
        // 自分の向きに地図の回転角を加える
        float orientation = azimuth + rotationTracker.getAngle();

        // 角度を正規化
        boolean isNormalizeRequired = true;
        while(isNormalizeRequired){
            if(orientation < 0.0f){
                orientation += 360.0f;
            }else if(orientation > 360.0f){
                orientation -= 360.0f;
            }else{
                isNormalizeRequired = false;
            }
        }

        mapView.setMapOrientation(orientation);
    }

    /**
     * The fragment receives the readings through onOrientationChanged; with map rotation off, no
     * provider is started and the map keeps only the gesture rotation.
     */
    private void startCompass() {
        if(prefs.isMapRotate()) {
            if (compass == null) {
                compass = new InternalCompassOrientationProvider(getHostActivity());
            }
            compass.startOrientationProvider(this);
        }
    }

    private void stopCompass(){
        if(compass != null){
            compass.stopOrientationProvider();
            compass = null;
        }
    }

    /**
     * The orientation is locked first so the screen does not turn after the compass delivers its
     * first onOrientationChanged.
     */
    private void startSensors(){
        lockOrientation();  // 画面回転ロック
        startLocationUpdates();

        startCompass();

        // From here on, onMultiTouchStart and onMultiTouchEnd reach this fragment and toggle
        // multiTouching.
        mapView.setMultiTouchControlsListener(this);
    }

    private void startLocationUpdates(){
        final LocationManager manager = (LocationManager) getHostActivity().getSystemService(Context.LOCATION_SERVICE);

        try{
            // Both GPS and network providers are requested with 0 ms and 0 m, so every fix from
            // either one reaches onLocationChanged. Exceptions such as a missing permission or
            // provider are swallowed for each provider alone, so the map still works without it.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        }catch(Exception e){}
        try{
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        }catch(Exception e){}
    }

    private void stopLocationUpdates(){
        // 位置情報の更新を停止
        final LocationManager manager = (LocationManager)getHostActivity().getSystemService(Context.LOCATION_SERVICE);

        try{
            // One call removes the registrations for both providers because both used this
            // listener; any exception is swallowed as in startLocationUpdates.
            manager.removeUpdates(this);
        }catch(Exception e){}
    }

    @Override
    public void onLocationChanged(Location loc) {
        // 指定位置がなければ位置情報に追従する
        if(pendingPosition == null) {
            boolean shouldCenter = prefs.isAutoMyLocation(); // 現在位置追跡
            updateLocation(loc, true, shouldCenter);
            // 地図を再描画
            if(!multiTouching) {
                mapView.invalidate();
            }

            // Category Search
            synchronized(poiLayer) {
                if (categories != null) {
                    poiLayer.search(loc, categories);
                }
            }
        }else{
            // With a user-chosen view, only the arrow moves, and the map stays where the user put
            // it.
            updateLocation(loc, true, false);
        }

        // Stored for every fix, for use by the my-location button, the collision record and
        // onPause.
        lastLocation = loc;
    }

    /**
     * The arrow is updated whenever the overlay exists, and accuracy is truncated to whole metres.
     */
    private void updateLocation(Location loc, boolean animate, boolean centerMap) {
        if(arrowOverlay != null) {
            // The bearing comes from the fix; RotationListener later sets it from the compass
            // whenever the azimuth changes.
            arrowOverlay.setBearing(loc.getBearing());
            arrowOverlay.setAccuracy((int)loc.getAccuracy());
            arrowOverlay.setLocation(loc);
        }
        // 地図を現在地に戻す
        if(centerMap){
            centerOn(loc, animate);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }


    // タップ
    @Override
    public boolean singleTapConfirmedHelper(GeoPoint point){
        // メニューを表示させる
        scheduleHideMenu();
        return false;
    }

    // 長押し
    @Override
    public boolean longPressHelper(GeoPoint geoPoint) {
        // 長押し位置にマーカーを作成する
        Marker marker = new Marker();
        marker.setLocation(geoPoint);

        marker.setChecked(true);

        // データベースに追加
        markers.saveMarker(marker);
        // レイヤーに追加
        markerLayer.addMarker(marker);

        return false;
    }


    // マーカー選択時にダイアログを出す
    @Override
    public void onMarkerSelected(Marker marker) {
        showDialog(5, marker);
    }

    // 加速度センサーによる衝突
    @Override
    public void onAccelerationChanged(float x, float y, float z) {
        // Length of the acceleration vector; for example, (3, 4, 12) gives 13, which is then
        // compared with the collision threshold from preferences.
        double magnitude = Math.sqrt(x * x + y * y + z * z);

        // 一度衝突があったら次の衝突が起きないようにする（衝突タイムスタンプが記録された状態）
        if(magnitude > prefs.getStopCollisionPower() &&
                collisionTimestamp == null) {
            // 衝突を示す文章を表示
            Toast.makeText(getHostActivity(), R.string.map_collision_occur, Toast.LENGTH_LONG).show();

            Date now = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            // Same yyyyMMdd_HHmmss pattern as the video names; organizeFiles uses it as the
            // archive directory name.
            collisionTimestamp = sdf.format(now);
            // 衝突時のレコードを作成
            collisionRecord = new Marker();
            collisionRecord.setTime(now.getTime());
            collisionRecord.setLocation(new GeoPoint(lastLocation));
            {
                // センサの値をメモに記録
                float[] magnetic = sensors.getMagneticValues();
                // Each sensor component becomes a line such as "Magnetic[0]:value", magnetic
                // values first and accelerometer values after them.
                String memo = "";
                for(int i = 0; i < magnetic.length; i++){
                    memo += "Magnetic[" + i + "]:" + magnetic[i] + "\n";
                }
                float[] accel = sensors.getAccelerometerValues();
                for(int i = 0; i < accel.length; i++){
                    memo += "Accelerometer[" + i + "]:" + accel[i] + "\n";
                }
                collisionRecord.setMemo(memo);
            }
        }
    }

    @Override
    public void onMagneticFieldChanged(float x, float y, float z) {}

    @Override
    public void onMultiTouchStart() {
        // マルチタッチ開始イベント
        multiTouching = true;
    }

    @Override
    public void onMultiTouchEnd(
            int action,
            float[] xs,
            float[] ys,
            float[] pressures,
            int[] ids,
            int numPt,
            boolean gesture,
            long millis
    ) {
        // マルチタッチ終了イベント
        if(!gesture) {
            // A touch that ended as a gesture leaves multiTouching true until a later end without
            // a gesture.
            multiTouching = false;
        }
    }

    // インテントの受信
    @Override
    public void onNewIntent(Intent intent) {
        // geoからの受信なら
        parseGeoIntent(intent);
    }

    // 初期位置の変更
    class MapPosition{
        /**
         * Latitude and longitude in degrees, with an osmdroid zoom level.
         */
        MapPosition(double lat, double lon, int zoomLevel) {
            latitude = lat;
            longitude = lon;
            this.zoomLevel = zoomLevel;
        }
        double latitude;
        double longitude;
        int zoomLevel;
    }

    /**
     * For "geo:35.1,139.2?z=12" the scheme-specific part is "35.1,139.2?z=12": the query splits
     * into "z" and "12", so zoom is 12, and the text before the question mark gives the
     * coordinates. Any other query shape, such as two parameters, keeps defaultZoom, and
     * coordinates that do not parse leave pendingPosition unchanged.
     */
    private void parseGeoIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null && action.equals(Intent.ACTION_VIEW)) {
                // geo:latitude,longitude?z=zoom

                double latitude = 0;
                double longitude = 0;
                int zoom = defaultZoom;

                final String schemePath = intent.getData().getSchemeSpecificPart();
                int latLongEnd = schemePath.length();

                int index = schemePath.indexOf("?");
                if(index != -1) {
                    String[] queries = schemePath.substring(index + 1).split("=");
                    if (queries.length == 2 && queries[0].equals("z")) {
                        try {
                            zoom = Integer.parseInt(queries[1]);
                        } catch (Exception e) {
                            // 無視する
                        }
                    }
                    latLongEnd = index;
                }

                final String[] latAndLon = schemePath.substring(0, latLongEnd).split(",");
                if(latAndLon.length == 2){
                    try{
                        latitude = Double.parseDouble(latAndLon[0]);
                        longitude = Double.parseDouble(latAndLon[1]);

                        pendingPosition = new MapPosition(latitude,longitude, zoom);
                    }catch(Exception e){
                        // 無視する
                    }
                }
            }
        }
    }
}
