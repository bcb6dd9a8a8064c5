package common;

import net.jallanor.mapmemo.R;

/**
 * ダイアログで共通に使う文字列リソース id。
 */
public final class CommonStrings {
    public static final int OK = R.string.util_common_ok;
}
