/*
 * Covers the help, video and settings screens reached from the map's menu buttons, with top()
 * giving the frontmost screen. find walks a view tree to collect views of one type, and pick
 * clicks a row and chooses an item from the list dialog it opens. The settings tests flip every
 * switch and list row and read the results back from the AppSettings singleton. They also check
 * that a switch set before its view is attached keeps its state, and that each settings row opens
 * its screen and back returns to the same home view.
 */
package app.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import app.marker.store.AppSettings;
import net.jallanor.mapmemo.R;
import net.jallanor.util.view.PreferenceItemListView;
import net.jallanor.util.view.PreferenceItemSwitchView;

/** Video (11), settings (0) and help (7), opened as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class HomeHelpShareScreenTest extends ScreenTestBase {

    /**
     * Walks depth-first and adds a view before its children, so results follow layout order; a
     * matching ViewGroup is both added and searched. Returns the list it was given, so calls can
     * chain.
     */
    static <T extends View> List<T> find(View v, Class<T> type, List<T> found) {
        if (type.isInstance(v)) found.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, found);
        }
        return found;
    }

    /** Clicks the row and picks item which from the list dialog it opens. */
    static void pick(View row, int which) {
        row.performClick();
        // The newest alert dialog must be the list the row click just opened, or the wrong dialog
        // gets the click.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
    }

    @Test
    public void helpShowsHelpPage() throws Exception {
        activity.findViewById(R.id.fragment_map_memo_menu_web).performClick();
        WebView web = top().findViewById(R.id.screen_help_webView);
        assertEquals("file:///android_asset/help.html", shadowOf(web).getLastLoadedUrl());
        // Opening the asset shows help.html is packaged; read() would return -1 for an empty file.
        assertTrue(activity.getAssets().open("help.html").read() > 0);
        assertEquals("ヘルプ画面", activity.getTitle().toString());
    }

    @Test
    public void movieFromFileListPlaysAndSends() throws Exception {
        File movie = new File(AppSettings.getInstance().getMovieDir(), "20240101.mp4");
        assertTrue(movie.createNewFile());
        activity.findViewById(R.id.fragment_map_memo_menu_movie).performClick();
        idle();
        // The row is found by id and title, so the file's position in the list does not matter.
        for (View row : find(top(), View.class, new ArrayList<>())) {
            if (row.getId() == R.id.row_file_item_linearLayout && movie.getName().equals(((TextView) row
                    .findViewById(R.id.row_file_item_title_textView)).getText().toString())) row.performClick();
        }
        VideoView video = top().findViewById(R.id.screen_share_videoView);
        assertEquals(movie.getPath(), shadowOf(video).getVideoPath());
        // Playback starts as soon as the video screen opens, and the activity title becomes the
        // file name.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertEquals(movie.getName(), activity.getTitle().toString());

        top().findViewById(R.id.screen_share_send_button).performClick();
        // Send wraps an ACTION_SEND in a chooser. The stream is a content URI whose path ends in
        // the file name, not a file URI.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue(stream.getPath().endsWith(movie.getName()));

        activity.onBackPressed();
        // Going back from the video screen pauses playback.
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void settingsRowsSaveSettings() {
        AppSettings s = AppSettings.getInstance();
        activity.findViewById(R.id.fragment_map_memo_menu_setting).performClick();
        // The six settings are saved before the switches are clicked. Each value is compared only
        // with its own earlier value, so the order in which the switches are found does not
        // matter.
        boolean[] before = {s.isCompassEnabled(), s.isAutoMyLocation(), s.isMapOrientation(), s.isMapRotate(),
                s.isGroupMarkerVisible(), s.isVideoAutoStart()};
        List<Switch> switches = find(top(), Switch.class, new ArrayList<>());
        assertEquals(6, switches.size());
        for (Switch sw : switches) sw.performClick();
        boolean[] after = {s.isCompassEnabled(), s.isAutoMyLocation(), s.isMapOrientation(), s.isMapRotate(),
                s.isGroupMarkerVisible(), s.isVideoAutoStart()};
        for (int i = 0; i < before.length; i++) assertNotEquals("switch " + i, before[i], after[i]);

        List<PreferenceItemListView> lists = find(top(), PreferenceItemListView.class, new ArrayList<>());
        // Item 1 of the first list sets quality 0, and item 3 of the second list sets a duration
        // of 10.
        pick(lists.get(0), 1);
        pick(lists.get(1), 3);
        assertEquals(0, s.getVideoQuality());
        assertEquals(10, s.getVideoDuration());

        View keep = top().findViewById(R.id.screen_home_keep_file_count);
        // Item 3 of the keep-count list saves 50 and item 0 of the collision list saves 10. The
        // keep row's summary then shows "50".
        pick(keep, 3);
        pick(top().findViewById(R.id.screen_home_collision_power), 0);
        assertEquals(50, s.getKeepFileCount());
        assertEquals(10, s.getStopCollisionPower());
        assertNotNull(find(keep, TextView.class, new ArrayList<>()).stream()
                .filter(t -> t.getText().toString().equals("50")).findFirst().orElse(null));

        // 表示する前に切り替えたスイッチも、その状態のまま保存される
        View fresh = activity.getLayoutInflater().inflate(R.layout.screen_home, null);
        PreferenceItemSwitchView compass = find(fresh, PreferenceItemSwitchView.class, new ArrayList<>()).get(0);
        boolean on = !s.isCompassEnabled();
        compass.setCheck(on);
        ((ViewGroup) activity.findViewById(R.id.activity_main_root)).addView(fresh);
        // setCheck on a detached view already writes the setting, and attaching the view keeps the
        // switch in that state.
        assertEquals(on, s.isCompassEnabled());
        assertEquals(on, find(compass, Switch.class, new ArrayList<>()).get(0).isChecked());
    }

    @Test
    public void settingsRowsOpenScreens() {
        activity.findViewById(R.id.fragment_map_memo_menu_setting).performClick();
        View home = top();
        int[] rows = {R.id.screen_home_oss, R.id.screen_home_export, R.id.screen_home_import,
                R.id.screen_home_public_cloud, R.id.screen_home_open_weather_map};
        String[] titles = {"オープンソース画面", "エクスポート画面", "インポート画面", "公共クラウド設定画面",
                "OpenWeatherMap設定画面"};
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(rows[i]).performClick();
            // With a sub-screen open the root holds four children, and back must restore the very
            // same home view instance.
            assertEquals(4, ((ViewGroup) activity.findViewById(R.id.activity_main_root)).getChildCount());
            assertEquals(titles[i], activity.getTitle().toString());
            activity.onBackPressed();
            assertSame(home, top());
        }
    }
}
