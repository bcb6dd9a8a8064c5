/*
 * Holds the app's settings in the default SharedPreferences and builds the storage directory tree
 * under external storage. One instance is shared: getOrCreate must run first, because getInstance
 * only returns the existing instance and gives null before that. Each setting reader takes its
 * fallback from app resources or a fixed value when the key is absent. Several numeric settings
 * are stored as strings and parsed on each read. The directory getters create any missing folder
 * on every call, and each builds its path on a parent getter, so the folders are created from the
 * top down.
 */
package app.marker.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;

import net.jallanor.mapmemo.R;
import net.jallanor.mapmemo.osm.osmdroid.views.OsmMapView;
import p5.Logger;
import net.jallanor.mapmemo.osm.osmdroid.tileprovider.tilesource.TileSource;

/**
 * 保存するアプリケーション設定
 * 
 */
public class AppSettings {

	/**
	 * Used for resource defaults and, on Android Q and later, for the app-specific external files
	 * directory.
	 */
	private Context context;
	private SharedPreferences prefs;

	/**
	 * Set only by getOrCreate; it is never reset, so the first Context passed stays in use for the
	 * life of the process.
	 */
	private static AppSettings instance;
	
	public static AppSettings getInstance() {
		return instance;
	}
	
	private AppSettings(Context context) {
		this.context = context;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	
	/**
	 * Creates the whole folder tree once, when the instance is first built; the movie folders are
	 * not in this list and appear only when their getters are first called.
	 */
	public void createDirs() {
		ensureDir(getStorageDir());
		ensureDir(getAppDir());
		ensureDir(getMapTileDir());
		ensureDir(getMarkerDir());
		ensureDir(getImageDir());
		ensureDir(getExportDir());
		ensureDir(getImportDir());
	}
	
	
	/**
	 * File.mkdir creates only the last level of the path and its result is ignored, so callers
	 * make sure the parent already exists.
	 */
	private void ensureDir(String path) {
		File checkDir = new File( path );
		if( ! checkDir.exists() ) {
			checkDir.mkdir();
		}
	}


	/**
	 * Only the first call builds the instance; later calls ignore their context argument and
	 * return the same object.
	 */
	public static AppSettings getOrCreate(Context context) {
		if(instance == null) { 
			instance = new AppSettings(context);
			instance.createDirs();
		}
		return instance;
	}

	/**
	 * コンパスの表示設定を返します。
	 */
	public boolean isCompassEnabled() {
		// The resource value is returned only when the preference key has never been written.
		final boolean DEFAULT_COMPASS_ENABLED = context.getResources().getBoolean(R.bool.setting_map_compass_default);  //default
		final String KEY_COMPASS_ENABLED = "setting_map_compass_key";
		return prefs.getBoolean(KEY_COMPASS_ENABLED , DEFAULT_COMPASS_ENABLED);
	}	
	
	/**
	 * 雨雲の表示設定
	 */
	public boolean isPrecipitationEnabled() {
		final boolean DEFAULT = context.getResources().getBoolean(R.bool.screen_open_weather_map_precipitation_default);  //default
		final String KEY = "screen_open_weather_map_precipitation_key";
		return prefs.getBoolean(KEY,DEFAULT);
	}	
	
	public boolean isWeatherCloud() {
		final boolean DEFAULT = context.getResources().getBoolean(R.bool.screen_open_weather_map_cloud_default);  //default
		final String KEY = "screen_open_weather_map_cloud_key";
		return prefs.getBoolean(KEY,DEFAULT);
	}
	

	
	public int getVideoQuality() {
		final String DEFAULT = context.getResources().getString(R.string.setting_video_quality_default);
		final String KEY = "setting_video_quality_key";
		// The preference holds a string, so a value that is not a number makes parseInt throw
		// here.
		int ret = Integer.parseInt(prefs.getString(KEY , DEFAULT));
		// 1 以外はすべて 0 として扱う
		if(ret != 1) {
			return 0;
		}
		return 1;
	}

	/**
	 * Reads the same key as getVideoDurationMillis but returns the raw number, which that method
	 * treats as minutes.
	 */
	public int getVideoDuration() {
		final String DEFAULT = context.getResources().getString(R.string.setting_video_duration_default);
		final String KEY = "setting_video_duration_key";
		return Integer.parseInt(prefs.getString(KEY , DEFAULT));
	}

	public int getVideoDurationMillis() {
		final String DEFAULT = context.getResources().getString(R.string.setting_video_duration_default);
		final String KEY = "setting_video_duration_key";
		int minutes = Integer.parseInt(prefs.getString(KEY , DEFAULT));
		// Minutes to milliseconds; for example a stored "5" gives 5 × 60 × 1000 = 300000.
		return minutes * 60 * 1000; // milliseconds
	}
	


	public boolean isVideoAutoStart() {
		final boolean DEFAULT = context.getResources().getBoolean(R.bool.setting_video_start_default);  //default
		final String KEY = "setting_video_start_key";
		return prefs.getBoolean(KEY , DEFAULT);
	}


	public int getKeepFileCount() {
		final int DEFAULT = context.getResources().getInteger(R.integer.setting_video_keep_file_count_default);
		final String KEY = "setting_video_keep_file_count_key";
		// Unlike the video quality and duration, this value is stored as an int, so it must be
		// written with putInt, as saveKeepFileCount does.
		return prefs.getInt(KEY, DEFAULT);
	}

	public void saveKeepFileCount(int num) {
		final String KEY = "setting_video_keep_file_count_key";
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(KEY, num);
		// commit writes synchronously before returning, so a read that follows sees the new value.
		editor.commit();
	}

	public int getStopCollisionPower() {
		final int DEFAULT = context.getResources().getInteger(R.integer.setting_video_stop_collision_power_default);
		final String KEY = "setting_video_stop_collision_power_key";
		return prefs.getInt(KEY, DEFAULT);
	}
	
	public void saveStopCollisionPower(int value) {
		final String KEY = "setting_video_stop_collision_power_key";
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(KEY, value);
		editor.commit();
	}

	public String getWeatherLicense() {
		final String KEY = "screen_open_weather_map_license_key";
		// Falls back to an empty string when no key has been saved.
		return prefs.getString(KEY,"");
	}

	public void saveWeatherLicense( String key) {
		final String KEY = "screen_open_weather_map_license_key";
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(KEY, key);
		editor.commit();
	}

	/**
	 * パブリッククラウドのキャッシュサイズを取得します。
	 */
	public int getPublicCloudCacheSize() {
		final int DEFAULT = context.getResources().getInteger(R.integer.setting_info_public_cloud_cache_size_default);
		final String KEY = "setting_info_public_cloud_cache_size_key";
		return prefs.getInt(KEY, DEFAULT);
	}
	

	
	/**
	 * パブリッククラウドのリストを保存します。
	 * @param publicCloudList
	 */
	public void savePublicCloudList(ArrayList<String> publicCloudList) {
		// Joins the entries with ";"; for example ["a","b"] becomes "a;b" and an empty list
		// becomes "". Entries must not contain ";" or they will split apart when read back.
		String clouds = "";
		if(publicCloudList.size() > 0) {
			clouds = publicCloudList.get(0);
			for(int i=1; i < publicCloudList.size() ; i++) {
				clouds = clouds + ";" + publicCloudList.get(i);			
			}
		}

		final String KEY = "setting_info_public_cloud_key";
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(KEY, clouds);
		editor.commit();
	}

	/**
	 * パブリッククラウドのリストを取得します。
	 */
	public ArrayList<String> getPublicCloudList() {
		final String KEY = "setting_info_public_cloud_key";
		String saved = prefs.getString(KEY,"");

		// Splitting "" gives a single empty element, not an empty array, so the check below turns
		// that case into an empty list.
		String[] split = saved.split(";");
		ArrayList<String> ret = new ArrayList<String>();

		if(split.length == 1 && (split[0].length() == 0)) {
			return ret;
		}
		
		for(int i=0; i< split.length;i++) {
			ret.add(split[i]);
		}
		return ret;
	}

	/**
	 * パブリッククラウド API のベースアドレス（末尾は "/"）を取得します。
	 */
	public String getPublicCloudServerUrl() {
		final String DEFAULT = "https://www.chiikinogennki.soumu.go.jp/k-cloud-api/v001/";
		final String KEY = "setting_info_public_cloud_server_url_key";
		// A stored value replaces the built-in address completely.
		return prefs.getString(KEY, DEFAULT);
	}
	
	/**
	 * 自動的に現在の位置に追随するか否かを判定します。
	 */
	public boolean isAutoMyLocation() {
		final boolean DEFAULT = context.getResources().getBoolean(R.bool.setting_map_auto_my_location_default);  //default
		final String KEY = "setting_map_auto_my_location_key";
		return prefs.getBoolean(KEY , DEFAULT);
	}
	
	
	/**
	 * グループマーカーの表示設定を返します。
	 */
	public boolean isGroupMarkerVisible() {
		final boolean DEFAULT = context.getResources().getBoolean(R.bool.setting_marker_list_group_marker_visible_default);  //default
		final String KEY = "setting_marker_list_group_marker_visible_key";
		return prefs.getBoolean(KEY,DEFAULT);
	}	
	
	/**
	 * 地図の向きの設定を返します。
	 */
	public boolean isMapOrientation() {
		final boolean DEFAULT = context.getResources().getBoolean(R.bool.setting_map_orientation_default);  //default
		final String KEY = "setting_map_orientation_key";
		return prefs.getBoolean(KEY,DEFAULT);
	}	

	/**
	 * 地図回転の設定を返します。
	 */
	public boolean isMapRotate() {
		final boolean DEFAULT = context.getResources().getBoolean(R.bool.setting_map_rotate_default);  //default
		final String KEY = "setting_map_rotate_key";
		return prefs.getBoolean(KEY,DEFAULT);
	}	

	/**
	 * アプリケーションの保存ディレクトリを作成します。
	 */
	public String getAppDir() {
		// On Q and later the storage directory is already the app's own folder, so no subfolder is
		// added.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			String ret = getStorageDir();
			ensureDir(ret);
			return ret;
		}

		// Below Q an extra subfolder is added under the storage directory.
		String ret = getStorageDir() + "/MapMemo";
		ensureDir(ret);
		return ret;
	}

	public String getExportDir(){
		String ret = getAppDir() + "/export";
		ensureDir(ret);
		return ret;
	}
	
	/**
	 * マーカー画像を保存するディレクトリです。
	 */
	public String getImageDir() {
		String ret = getMarkerDir()+"/image";
		ensureDir(ret);
		return ret;
	}
	
	/**
	 * 外部から読み込むファイルのディレクトリです。
	 */
	public String getImportDir() {
		String ret = getAppDir()+"/import";
		ensureDir(ret);
		return ret;	
	}

	/**
	 * タイルマップを保存するディレクトリです。
	 */
	public String getMapTileDir() {
		String ret = getAppDir()+"/map_tile";
		ensureDir(ret);
		return ret;
	}
	
	/**
	 * マーカーを保存するディレクトリです。
	 */
	public String getMarkerDir() {
		String ret = getAppDir()+"/marker";
		ensureDir(ret);
		return ret;
	}

	public String getMovieDir() {
		String ret = getAppDir()+"/movie";
		ensureDir(ret);
		return ret;
	}

	public String getNowMovieDir() {
		String ret = getMovieDir()+"/now";
		ensureDir(ret);
		return ret;
	}
	
	String getStorageDir() {
		String ret;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// The app-specific external files directory; getExternalFilesDir may return null when
			// external storage is not available.
			ret = context.getExternalFilesDir(null).getAbsolutePath();
		}
		else {
			ret = Environment.getExternalStorageDirectory().getPath();
		}

		// Below Q the path is the shared external storage root, so a dedicated subfolder is added
		// before the directory is created.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			// Q 未満は外部ストレージ直下に専用ディレクトリを作る
			ret = ret + "/examplevendor";
		}

		Logger.debug(ret);
		// Makes sure the base exists, because every other directory getter builds on this path and
		// mkdir does not create parents.
		ensureDir(ret);
		return ret;
	}
	
	/**
	 * 現在の位置を保存します。
	 * @param location
	 */
	public void saveLocation(Location location) {
		// A null location is ignored and the earlier saved values are kept.
		if(location != null) {
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			SharedPreferences.Editor editor = prefs.edit();
			// Coordinates are stored as strings and parsed back with Double.valueOf by
			// getSavedLocation.
			editor.putString("Longitude",Double.toString(longitude));
			editor.putString("Latitude", Double.toString(latitude));
			editor.commit();
		}
	}

	/**
	 * 現在の自位置を保存します。
	 * @param location
	 */
	public void saveLastLocation(Location location) {
		if(location != null) {
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			SharedPreferences.Editor editor = prefs.edit();
			// Uses keys separate from saveLocation, so the two positions are kept independently.
			editor.putString("LastLongitude",Double.toString(longitude));
			editor.putString("LastLatitude", Double.toString(latitude));
			editor.commit();
		}
	}
	
	/**
	 * 保存した位置を取得します。
	 */
	public Location getSavedLocation() {
		// Fixed fallback coordinates, used for each coordinate whose key has never been saved.
		double DEFAULT_LATITUDE = 35.681298;
		double DEFAULT_LONGITUDE = 139.766247;
		
		double latitude = Double.valueOf(prefs.getString("Latitude", Double.toString(DEFAULT_LATITUDE)));
		double longitude = Double.valueOf(prefs.getString("Longitude", Double.toString(DEFAULT_LONGITUDE)));
		
		// The provider name only labels the Location; it makes no request to the location service.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
				
	}
	

	/**
	 * 最後に取得した現在の位置を取得します。
	 */
	public Location getLastLocation() {
		double DEFAULT_LATITUDE = 35.681298;
		double DEFAULT_LONGITUDE = 139.766247;
		
		double latitude = Double.valueOf(prefs.getString("LastLatitude", Double.toString(DEFAULT_LATITUDE)));
		double longitude = Double.valueOf(prefs.getString("LastLongitude", Double.toString(DEFAULT_LONGITUDE)));
		
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
				
	}
	
	/**
	 * マップビューを復元する。
	 * @param mapView
	 */
	public void restoreMapView(OsmMapView mapView) {
		String tileSourceName = prefs.getString("tilesource", TileSource.DEFAULT.name());
		try {
			// fromName throws IllegalArgumentException for an unknown saved name, and the catch
			// below falls back to the default source.
			final TileSource tileSource = TileSource.fromName(tileSourceName);
			mapView.setTileSource(tileSource);
		} catch (final IllegalArgumentException e) {
			mapView.setTileSource(TileSource.DEFAULT);
		}
		// With nothing saved the map opens at scroll 0,0 and zoom 15.
		int x = prefs.getInt("scrollX", 0);
		int y = prefs.getInt("scrollY", 0);
		int zoom = prefs.getInt("zoomLevel", 15);
		mapView.scrollTo(x, y);
		mapView.getController().setZoom(zoom);
	}
	
	/**
	 * マップビューを保存します。
	 * @param mapView
	 */
	public void saveMapView(OsmMapView mapView) {
		SharedPreferences.Editor editor = prefs.edit();
		// Writes the keys that restoreMapView reads: the tile source by name, the scroll offsets
		// and the zoom level.
		editor.putString("tilesource", mapView.getTileProvider().getTileSource().name());
		editor.putInt("scrollX", mapView.getScrollX());
		editor.putInt("scrollY", mapView.getScrollY());
		editor.putInt("zoomLevel", mapView.getZoomLevel());
		editor.commit();
	}
}
