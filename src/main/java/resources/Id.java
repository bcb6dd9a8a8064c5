package resources;

import net.jallanor.mapmemo.R;

/**
 * 設定行 (PreferenceItem*View) のレイアウトで使うビュー id。
 */
public final class Id {
    public static final int title = R.id.preference_item_title;
    public static final int summary = R.id.preference_item_summary;
    public static final int switch_title = R.id.preference_item_switch_title;
    public static final int switch_summary = R.id.preference_item_switch_summary;
    public static final int switch_button = R.id.preference_item_switch_button;
}
