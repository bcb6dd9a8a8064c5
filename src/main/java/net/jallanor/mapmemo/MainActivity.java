/*
 * Hosts the app's screens by mapping integer ids to new screen objects, and sets up logging, the
 * Mobile Ads SDK and a shared ad manager when initialized. The overrides are BaseActivity hooks.
 * onInitialize inflates the layout and starts ads. getStartScreen checks runtime permissions and
 * returns the placeholder id 20. onPermissionsGranted prepares the storage directories, points
 * osmdroid at them and shows the map screen, id 2. The ad manager singleton follows the activity
 * lifecycle: it is paused, resumed and destroyed along with the activity.
 */
package net.jallanor.mapmemo;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import app.map.BaseFragment;
import app.map.FileListFragment;
import app.map.ImportFragment;
import app.map.MapFragment;
import app.map.MarkerDataEditFragment;
import app.map.MarkerGroupListFragment;
import app.map.MarkerGroupListScreen;
import app.map.MarkerListFragment;
import app.map.MarkerSelectScreen;
import app.map.HelpScreen;
import app.map.HomeScreen;
import app.map.OpenWeatherMapScreen;
import app.map.OssLicenseScreen;
import app.map.PlaceholderScreen;
import app.map.PublicCloudScreen;
import app.map.ScreenInformationFragment;
import app.map.ShareScreen;

import app.marker.store.AppSettings;

import config.AppConfig;

import j5.AdManager;

import m5.BaseActivity;

import net.jallanor.util.dialog.AlertDialogHelper;

import p5.Logger;

import screen.ScreenView;

import java.io.File;

import org.osmdroid.config.Configuration;

public class MainActivity extends BaseActivity {

    Handler handler = new Handler();
    ViewGroup rootView;
    /**
     * Overlay container looked up in onInitialize and handed to the ad manager; it is null until
     * that lookup, so initAds must run after it.
     */
    private FrameLayout overlayLayout;

    /**
     * Passes the overlay layout to the shared ad manager, then starts loading an ad; init has to
     * come before loadAd.
     */
    private void initAds() {
        AdManager.getInstance().init(this, overlayLayout, null);
        AdManager.getInstance().loadAd();
    }


    /**
     * Builds a fresh screen for each known id; for example 2 gives MapFragment and 20 gives
     * PlaceholderScreen. Ids 14–19, 21–29 and any other unlisted value match no case and return
     * null.
     */
    @Override
    public ScreenView createScreen(int screenId) {
        BaseFragment ret = null;
        switch (screenId) {
            case 0:
                ret = new HomeScreen();
                break;
            case 1:
                ret = new OssLicenseScreen();
                break;
            case 2:
                ret = new MapFragment();
                break;
            case 3:
                ret = new MarkerGroupListScreen();
                break;
            case 4:
                ret = new MarkerSelectScreen();
                break;
            case 5:
                ret = new MarkerListFragment();
                break;
            case 6:
                ret = new MarkerDataEditFragment();
                break;
            case 7:
                ret = new HelpScreen();
                break;
            case 8:
                ret = new MarkerGroupListFragment();
                break;
            case 9:
                ret = new ImportFragment();
                break;
            case 10:
                ret = new FileListFragment();
                break;

            case 11:
                ret = new ShareScreen();
                break;
            case 12:
                ret = new PublicCloudScreen();
                break;
            case 13:
                ret = new OpenWeatherMapScreen();
                break;
            // Id 20 is the screen getStartScreen always returns, shown while permissions are still
            // pending.
            case 20:
                ret = new PlaceholderScreen();
                break;
            case 30:
                ret = new ScreenInformationFragment();
                break;
        }
        return ret;
    }

    @Override
    public void onScreenChanged(int screenId) {
    }

    @Override
    public void onInitialize() {
        // The layout must be set before findViewById below, or the overlay lookup would return
        // null.
        setContentView(R.layout.main_activity);
        // Logging follows the global AppConfig switch, and verbose output is always off.
        Logger.enabled = AppConfig.enabled;
        Logger.verbose = false;
        // Starts the Mobile Ads SDK with a listener that does nothing, so ad setup below goes on
        // without waiting for it to finish.
        MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        overlayLayout = findViewById(R.id.activity_main_over_layout);
        initAds();
    }

    @Override
    public int getStartScreen() {
        // When checkPermissions returns true for all five permissions, the map screen is requested
        // at once; in every case the placeholder id 20 is returned as the start screen.
        if (checkPermissions(
                new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
        })
        ) {
            onPermissionsGranted();
        }
        return 20;
    }

    @Override
    public void showPermissionDialog() {
        // Builds a message dialog whose only button finishes the activity.
        AlertDialogHelper dialogHelper = new AlertDialogHelper(this);
        dialogHelper.showResourceMessageWithButton(R.string.common_dialog_permission_title,
                R.string.common_dialog_permission_msg, R.string.common_dialog_permission_ok,new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        dialogHelper.show();
    }

    @Override
    public void onPermissionsGranted() {
        // Directories are created before the app dir is given to osmdroid and before the map screen
        // (2) is shown.
        AppSettings settings = AppSettings.getOrCreate(this);
        settings.createDirs();
        Configuration.getInstance().setOsmdroidBasePath(new File(settings.getAppDir()));
        showScreen(2,null);
    }


    @Override
    protected void onDestroy() {
        // The ad manager is torn down before the activity's own destruction runs.
        AdManager.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ads pause after the activity pauses and resume after it resumes.
        AdManager.getInstance().pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.getInstance().resume();
    }

    @Override
    public ViewGroup getRootView() {
        // Looks up the root view again on each call and caches it in rootView; findViewById
        // returns null if the layout has not been set yet.
        rootView = findViewById(R.id.activity_main_root);
        return rootView;
    }

}
