/*
 * Drives MainActivity with Robolectric: start-up with all or some of the five permissions, the
 * permission answer, opening settings and going back, and the calls a screen receives. The
 * activity's root view holds one child per screen, bottom first, and only the top one is visible,
 * so child counts and visibility show which screen is open. start() and PERMISSIONS serve other
 * tests that need a running map. RecordingActivity adds a screen 99 that logs every call, so the
 * order in which the activity delivers them can be checked.
 */
package net.jallanor.mapmemo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import app.marker.store.AppSettings;
import screen.ScreenView;

/** Start and screen navigation, from MainActivity as the app runs it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The permissions the activity requests, in its request order; tests grant all of them to
     * reach the map and send this array back as the permission answer.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    public static MainActivity start(String... granted) {
        // Granted before the build so the activity sees them when it is created; setup takes it
        // through create, start and resume.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The views of the screens, bottom first. */
    static ViewGroup root(MainActivity activity) {
        return activity.findViewById(R.id.activity_main_root);
    }

    @Test
    public void grantedStartShowsMapOverPlaceholder() {
        MainActivity activity = start(PERMISSIONS);
        ViewGroup root = root(activity);
        // Two screens: the start placeholder, hidden at the bottom, and the map on top.
        assertEquals(2, root.getChildCount());
        assertEquals(View.INVISIBLE, root.getChildAt(0).getVisibility());
        assertNotNull(root.getChildAt(1).findViewById(R.id.fragment_map_memo_map_view));
        assertEquals("地図画面", activity.getTitle().toString());
        AppSettings settings = AppSettings.getInstance();
        // Start-up must create all five app folders.
        for (String dir : new String[]{settings.getAppDir(), settings.getMarkerDir(), settings.getImageDir(),
                settings.getExportDir(), settings.getImportDir()}) {
            assertTrue(dir, new File(dir).isDirectory());
        }
        // The first log entry under that tag must be the app-start select_content event.
        String event = ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg;
        assertTrue(event, event.startsWith("select_content") && event.contains("item_name=アプリ起動"));
    }

    @Test
    public void refusedPermissionShowsDialogThatFinishes() {
        // Only one of the five is granted, so the activity asks for all five and shows no map yet.
        MainActivity activity = start(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        assertEquals(1, root(activity).getChildCount());   // まだ地図はない
        // The answer denies the fourth permission, camera; once the looper runs, the dialog's
        // positive button must finish the activity.
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[]{0, 0, 0,
                PackageManager.PERMISSION_DENIED, 0});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantedAnswerOpensMap() {
        // Nothing is granted at start; granting all and answering with zeros, which means granted,
        // opens the map with no dialog.
        MainActivity activity = start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[5]);
        assertEquals(2, root(activity).getChildCount());
        assertEquals("地図画面", activity.getTitle().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void settingsButtonOpensHomeAndBackReturns() {
        MainActivity activity = start(PERMISSIONS);
        activity.findViewById(R.id.fragment_map_memo_menu_setting).performClick();
        ViewGroup root = root(activity);
        // Settings is a third screen over the map; the map stays in the root but is hidden.
        assertEquals(3, root.getChildCount());
        assertNotNull(root.getChildAt(2).findViewById(R.id.screen_home_oss));
        assertEquals(View.INVISIBLE, root.getChildAt(1).getVisibility());
        assertEquals("設定画面", activity.getTitle().toString());

        // Back pops settings and shows the map again with its title.
        activity.onBackPressed();
        assertEquals(2, root.getChildCount());
        assertEquals(View.VISIBLE, root.getChildAt(1).getVisibility());
        assertEquals("地図画面", activity.getTitle().toString());
        activity.onBackPressed();   // 地図を閉じると開始画面
        activity.onBackPressed();   // 最後の画面では終了
        assertTrue(activity.isFinishing());
    }

    /** MainActivity with a screen 99 that writes down what reaches it. */
    public static class RecordingActivity extends MainActivity {
        /**
         * The calls screen 99 receives, in arrival order.
         */
        final List<String> log = new ArrayList<>();

        @Override
        public ScreenView createScreen(int screenId) {
            // Every other id goes to the real screens, so the map still opens at start.
            if (screenId != 99) {
                return super.createScreen(screenId);
            }
            return new ScreenView() {
                @Override public void onArgumentsSet(Object arg) { log.add("args " + arg); }
                @Override public void onCreate(Object arg) { log.add("create " + arg); }
                @Override public View onCreateView(android.view.LayoutInflater inflater) { log.add("view"); return new View(getActivity()); }
                @Override public void onStart() { log.add("start"); }
                @Override public void onResume() { log.add("resume"); }
                @Override public void onPause() { log.add("pause"); }
                @Override public void onStop() { log.add("stop"); }
                @Override public void onDestroy() { log.add("destroy"); }
                @Override public void onActivityResult(int request, int result, Intent data) { log.add("result " + request); }
                @Override public void onNewIntent(Intent intent) { log.add("intent " + intent.getAction()); }
            };
        }
    }

    @Test
    public void screenGetsArgumentLifecycleResultsAndIntents() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        ActivityController<RecordingActivity> controller = Robolectric.buildActivity(RecordingActivity.class).setup();
        RecordingActivity activity = controller.get();
        // Screen 99 gets its argument through both onArgumentsSet and onCreate, then view, start
        // and resume.
        activity.showScreen(99, "arg");
        activity.showScreen(42, "none");   // 画面のない番号は何もしない
        Intent request = new Intent("pick");
        // The result for request 7 and the new intent must both go to the top screen, 99.
        activity.startActivityForResult(request, 7);
        shadowOf(activity).receiveResult(request, RecordingActivity.RESULT_OK, null);
        controller.newIntent(new Intent("geo"));
        // Opening screen 0 pauses 99; the first back resumes it, the second pops it with pause,
        // stop and destroy.
        activity.showScreen(0, null);
        activity.onBackPressed();
        activity.onBackPressed();
        assertEquals(List.of("args arg", "create arg", "view", "start", "resume", "result 7", "intent geo",
                "pause", "resume", "pause", "stop", "destroy"), activity.log);
    }
}
