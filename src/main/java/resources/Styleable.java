package resources;

import net.jallanor.mapmemo.R;

/**
 * 設定行 (PreferenceItem*View) の XML 属性。
 */
public final class Styleable {
    public static final int[] PreferenceItemView = R.styleable.PreferenceItemView;
    public static final int PreferenceItemView_title = R.styleable.PreferenceItemView_title;
    public static final int PreferenceItemView_summary = R.styleable.PreferenceItemView_summary;
    public static final int PreferenceItemView_key = R.styleable.PreferenceItemView_key;

    public static final int[] PreferenceItemListView = R.styleable.PreferenceItemListView;
    public static final int PreferenceItemListView_title = R.styleable.PreferenceItemListView_title;
    public static final int PreferenceItemListView_summary = R.styleable.PreferenceItemListView_summary;
    public static final int PreferenceItemListView_key = R.styleable.PreferenceItemListView_key;
    public static final int PreferenceItemListView_defaultValue = R.styleable.PreferenceItemListView_defaultValue;
    public static final int PreferenceItemListView_entries = R.styleable.PreferenceItemListView_entries;
    public static final int PreferenceItemListView_entryValues = R.styleable.PreferenceItemListView_entryValues;

    public static final int[] PreferenceItemSwitchView = R.styleable.PreferenceItemSwitchView;
    public static final int PreferenceItemSwitchView_title = R.styleable.PreferenceItemSwitchView_title;
    public static final int PreferenceItemSwitchView_key = R.styleable.PreferenceItemSwitchView_key;
    public static final int PreferenceItemSwitchView_defaultValue = R.styleable.PreferenceItemSwitchView_defaultValue;
    public static final int PreferenceItemSwitchView_summaryOn = R.styleable.PreferenceItemSwitchView_summaryOn;
    public static final int PreferenceItemSwitchView_summaryOff = R.styleable.PreferenceItemSwitchView_summaryOff;
}
