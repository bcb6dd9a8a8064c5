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

/**
 * Settings screen for the OpenWeatherMap license value, with a link to the service's site.
 */
public class OpenWeatherMapScreen extends BaseFragment {
    //
    // レイアウト関連
    //
    private View rootView;
    Resources resources;
    AppSettings settings;
    @Override
    public void onCreate(Object savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = getContext().getResources();
        settings = AppSettings.getInstance();
    }
    void updateLicenseSummary()
    {
        // Shows the saved license value as the item's summary. It reads rootView, so it only works
        // after onCreateView.
        String summary_str = settings.getWeatherLicense();
        {
            PreferenceItemView p_item_view = (PreferenceItemView) rootView.findViewById(R.id.screen_open_weather_map_license_id);
            p_item_view.setSummary(summary_str);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater) {
        getContext();

        rootView = inflater.inflate(R.layout.screen_open_weather_map, null );
        //
        // ライセンス
        //
        {
            PreferenceItemView p_item_view = (PreferenceItemView) rootView.findViewById(R.id.screen_open_weather_map_license_id);
            p_item_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AlertDialogHelper helper = new AlertDialogHelper(getContext());
                    LayoutInflater inflater = getContext().getLayoutInflater();
                    View view = inflater.inflate(R.layout.dialog_edit, null);
                    final EditText editText = (EditText) view.findViewById(R.id.dialog_edit_text);
                    editText.setText(settings.getWeatherLicense());
                    // The edit box starts from the saved value. OK saves the text exactly as
                    // typed, an empty value included, and then refreshes the summary. Cancel
                    // leaves the setting unchanged.
                    helper.showResourceViewWithButtons(
                            R.string.screen_open_weather_map_license_title,
                            view,
                            R.string.util_common_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    String str_value = editText.getText().toString();
                                    settings.saveWeatherLicense(str_value);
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
            TextView view = (TextView)rootView.findViewById(R.id.screen_open_weather_site_id);
            view.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    final FileManager file_manager = new FileManager(getContext());
                    // The site address comes from a string resource and is opened through
                    // FileManager.
                    file_manager.openUrl(getString(R.string.screen_open_weather_url));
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
        updateLicenseSummary();
    }
}
