/*
 * Settings screen that wires rows of screen_home. Rows for other screens call showFragment with a
 * fixed number on tap. Two int rows offer fixed choices in a ListDialog, read and write the
 * current value through the shared AppSettings instance, and show it as the row summary.
 * AppSettings is fetched in onCreate, so onCreate must run before onCreateView.
 */
package app.map;

import android.view.LayoutInflater;
import android.view.View;

import net.jallanor.mapmemo.R;
import net.jallanor.util.view.PreferenceItemView;
import app.marker.store.AppSettings;
import dialog.ListDialog;

/**
 * Settings screen. The switch and list rows of screen_home save themselves; this class sets up the
 * rows for the int settings and the rows that open the other settings screens.
 */
public class HomeScreen extends BaseFragment {

    /** 残す録画ファイル数の選択肢 */
    private static final int[] KEEP_FILE_COUNTS = {5, 10, 20, 50};
    /** 録画を止める衝撃 (m/s^2) の選択肢 */
    private static final int[] COLLISION_POWERS = {10, 15, 20, 30, 40};

    //
    // レイアウト関連
    //
    private View rootView;
    private AppSettings settings;

    @Override
    public void onCreate(Object arg) {
        super.onCreate(arg);
        settings = AppSettings.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.screen_home, null );
        //
        // 他の設定画面を開く行
        //
        setOpenScreen(R.id.screen_home_oss, 1);
        setOpenScreen(R.id.screen_home_export, 8);
        setOpenScreen(R.id.screen_home_import, 9);
        setOpenScreen(R.id.screen_home_public_cloud, 12);
        setOpenScreen(R.id.screen_home_open_weather_map, 13);
        //
        // 数値を選ぶ行
        //
        setIntChoice(R.id.screen_home_keep_file_count, R.string.screen_home_keep_file_count_title,
                KEEP_FILE_COUNTS);
        setIntChoice(R.id.screen_home_collision_power, R.string.screen_home_collision_power_title,
                COLLISION_POWERS);
        setTitle("設定画面");
        return rootView;
    }

    private void setOpenScreen(int rowId, final int screenId) {
        rootView.findViewById(rowId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(screenId);
            }
        });
    }

    /** A tap shows the values in a list dialog; the chosen one is saved and shown as the summary. */
    private void setIntChoice(final int rowId, final int titleId, final int[] values) {
        // The summary starts from the saved value, which may not be one of the choices.
        final PreferenceItemView row = rootView.findViewById(rowId);
        row.setSummary(String.valueOf(loadInt(rowId)));
        // Labels are built once here and reused by every dialog this row opens.
        final CharSequence[] items = new CharSequence[values.length];
        for (int i = 0; i < values.length; i++) {
            items[i] = String.valueOf(values[i]);
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ListDialog dialog = new ListDialog(getContext());
                dialog.setTitle(getString(titleId));
                dialog.setItems(items);
                dialog.setOnItemSelectedListener(new ListDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int which) {
                        // values[which] is the chosen number because items was built from values
                        // in the same order.
                        saveInt(rowId, values[which]);
                        row.setSummary(String.valueOf(values[which]));
                        dialog.dismiss();
                    }
                });
                // Opens with the saved value checked; for example, a saved collision power of 20
                // is index 2 in COLLISION_POWERS.
                dialog.show(indexOf(values, loadInt(rowId)));
            }
        });
    }

    /**
     * Picks the setting by row id: keep_file_count reads the file count, and every other id reads
     * the stop collision power.
     */
    private int loadInt(int rowId) {
        if (rowId == R.id.screen_home_keep_file_count) {
            return settings.getKeepFileCount();
        }
        return settings.getStopCollisionPower();
    }

    /**
     * Mirrors loadInt, so the same id selects the same setting for read and write.
     */
    private void saveInt(int rowId, int value) {
        if (rowId == R.id.screen_home_keep_file_count) {
            settings.saveKeepFileCount(value);
        } else {
            settings.saveStopCollisionPower(value);
        }
    }

    // 一致しない値は先頭を選ぶ
    private static int indexOf(int[] values, int value) {
        // Returns the first match; a saved 15 in KEEP_FILE_COUNTS matches nothing, so 0 is
        // returned and the dialog checks 5.
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return 0;
    }
}
