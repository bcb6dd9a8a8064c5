package resources;

import net.jallanor.mapmemo.R;

/**
 * 設定行 (PreferenceItem*View) のレイアウト。
 */
public final class Layout {
    public static final int preference_item = R.layout.preference_item;
    public static final int preference_item_switch = R.layout.preference_item_switch;
}
