/*
 * Settings screen for the OpenWeatherMap license value. A preference row shows the stored value as
 * its summary; tapping it opens an edit dialog filled with that value, and OK saves the text
 * through AppSettings and refreshes the summary. A second view opens the site address from a
 * string resource. updateLicenseSummary reads rootView, so onCreateView must have run before
 * onResume, onPause or the dialog calls it.
 */
package app.map;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.jallanor.mapmemo.R;
import net.jallanor.util.dialog.AlertDialogHelper;
import net.jallanor.util.dialog.NoOpClickListener;
import net.jallanor.util.view.PreferenceItemView;
import app.marker.store.AppSettings;
import util.FileManager;

public class OpenWeatherMapScreen extends BaseFragment {
    //
    // レイアウト関連
    //
    private View rootView;
    Resources resources;
    AppSettings settings;
    @Override
    public void onCreate(Object arg) {
        super.onCreate(arg);
        resources = getContext().getResources();
        settings = AppSettings.getInstance();
    }
    /**
     * Reads the saved license on each call instead of caching it, so the summary follows any save
     * made through the dialog.
     */
    void updateLicenseSummary()
    {
        {
            PreferenceItemView licenseItem = rootView.findViewById(R.id.screen_open_weather_map_license_id);
            licenseItem.setSummary(settings.getWeatherLicense());
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.screen_open_weather_map, null );
        //
        // ライセンス
        //
        {
            PreferenceItemView licenseItem = rootView.findViewById(R.id.screen_open_weather_map_license_id);
            licenseItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AlertDialogHelper helper = new AlertDialogHelper(getContext());
                    LayoutInflater inflater = getContext().getLayoutInflater();
                    // Each tap inflates a fresh dialog_edit view; the OK listener holds on to its
                    // EditText to read the typed text.
                    View view = inflater.inflate(R.layout.dialog_edit, null);
                    final EditText editText = view.findViewById(R.id.dialog_edit_text);
                    editText.setText(settings.getWeatherLicense());
                    helper.showResourceViewWithButtons(
                            R.string.screen_open_weather_map_license_title,
                            view,
                            R.string.util_common_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The text is saved exactly as typed, including an empty
                                    // string; cancel leaves the stored value alone.
                                    settings.saveWeatherLicense(editText.getText().toString());
                                    //
                                    // ライセンスのサマリー再表示
                                    //
                                    updateLicenseSummary();
                                }
                            },
                            R.string.util_common_cancel, new NoOpClickListener()
                    );
                    helper.show();
                }
            });
        }
        //
        // ウェブリンク
        //
        {
            TextView view = rootView.findViewById(R.id.screen_open_weather_site_id);
            view.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    final FileManager fileManager = new FileManager(getContext());
                    fileManager.openUrl(getString(R.string.screen_open_weather_url));
                }
            });
        }
        setTitle("OpenWeatherMap設定画面");
        return rootView;
    }
    @Override
    public void onPause(){
        super.onPause();
        //
        // ライセンスのサマリー表示
        //
        updateLicenseSummary();
    }
    @Override
    public void onStart(){
        super.onStart();
    }
    @Override
    public void onResume(){
        super.onResume();
        // Refreshing on resume as well as on pause keeps the summary matched to the stored value
        // whenever the screen returns.
        updateLicenseSummary();
    }
}
