/*
 * Tests the screens reached from settings and the information screen, using ScreenTestBase
 * helpers. assertOpened takes the next started activity and checks it is an ACTION_VIEW intent for
 * the given URL, and box reads one public-cloud row's checkbox. The public cloud test pre-saves
 * ten choices to probe the limit of ten. The OpenWeatherMap test edits the license through a text
 * dialog, and the information test checks that empty fields hide their rows.
 */
package app.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.marker.store.PlaceInfo;
import net.jallanor.mapmemo.R;

/** Public cloud, OpenWeatherMap and notices from the settings screen; information. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest extends ScreenTestBase {

    void assertOpened(String url) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // activity started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    CheckBox box(int position) {
        return row(R.id.screen_public_cloud_recycler_view, position).findViewById(R.id.row_public_cloud_select_checkBox);
    }

    @Test
    public void publicCloudKeepsAtMostTenChoices() {
        // 行 2-9 は「自然景観」の 8 件、11-13 は「施設景観」の 3 件、15 は「公園」
        settings.savePublicCloudList(new ArrayList<>(Arrays.asList(
                "山岳", "高原", "湖沼", "河川景観", "海岸景観", "海中公園", "自然現象", "町並み", "郷土景観", "展望施設")));
        click(R.id.fragment_map_memo_menu_setting);
        click(R.id.screen_home_public_cloud);
        assertTrue(box(2).isChecked());
        // An eleventh choice is refused: the checkbox goes back to unchecked, the max error dialog
        // appears, and the saved list stays at ten.
        box(15).performClick();
        assertFalse(box(15).isChecked());
        assertEquals(activity.getString(R.string.screen_public_cloud_dialog_error_max_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(10, settings.getPublicCloudList().size());

        // Unchecking row 2 removes its choice and frees a slot, so row 15 can then be checked and
        // the count stays ten.
        box(2).performClick();
        box(15).performClick();
        assertFalse(settings.getPublicCloudList().contains("山岳"));
        assertTrue(settings.getPublicCloudList().contains("公園"));
        assertEquals(10, settings.getPublicCloudList().size());
    }

    @Test
    public void openWeatherMapSavesTheLicenseAndOpensTheSite() {
        settings.saveWeatherLicense("KEY0");
        click(R.id.fragment_map_memo_menu_setting);
        click(R.id.screen_home_open_weather_map);
        // The license row's summary shows the saved key; after OK in the edit dialog, the new key
        // is both saved and shown.
        assertEquals("KEY0", ((TextView) top().findViewById(R.id.preference_item_summary)).getText().toString());
        click(R.id.screen_open_weather_map_license_id);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.dialog_edit_text))
                .setText("KEY1");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("KEY1", settings.getWeatherLicense());
        assertEquals("KEY1", ((TextView) top().findViewById(R.id.preference_item_summary)).getText().toString());
        click(R.id.screen_open_weather_site_id);
        // The site row opens the URL from the string resource with ACTION_VIEW.
        assertOpened(activity.getString(R.string.screen_open_weather_url));
    }

    @Test
    public void noticesLoadTheAsset() throws Exception {
        click(R.id.fragment_map_memo_menu_setting);
        click(R.id.screen_home_oss);
        WebView web = top().findViewById(R.id.oss_webView);
        assertEquals("file:///android_asset/oss.html", shadowOf(web).getLastLoadedUrl());
        // available() above zero shows oss.html is packaged and not empty.
        assertTrue(activity.getAssets().open("oss.html").available() > 0);
    }

    @Test
    public void informationHidesEmptyRowsAndOpensTheUrl() {
        // Only title, address and website are set. The image, tel, information and source rows
        // have no data and must be GONE.
        PlaceInfo info = new PlaceInfo();
        info.title = "spot";
        info.address = "東京都";
        info.website = "http://example.com/spot";
        // showScreen gets 30 with the PlaceInfo; the screen it opens is read back through top().
        activity.showScreen(30, info);
        assertEquals("spot", text(top(), R.id.screen_information_title_id));
        assertEquals("東京都", text(top(), R.id.screen_information_address_data_id));
        for (int id : new int[]{R.id.screen_information_image_id, R.id.screen_information_tel_id,
                R.id.screen_information_information_id, R.id.screen_information_source_id}) {
            assertEquals(View.GONE, top().findViewById(id).getVisibility());
        }
        // Tapping the URL data opens info.website in a viewer.
        click(R.id.screen_information_url_data_id);
        assertOpened("http://example.com/spot");
    }
}
