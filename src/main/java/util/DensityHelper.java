package util;

import android.content.Context;

/**
 * dp を画面の密度に合わせた px に変換します。
 */
public class DensityHelper {

    private final float density;

    public DensityHelper(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public int dpToPx(int dp) {
        return Math.round(dp * density);
    }
}
