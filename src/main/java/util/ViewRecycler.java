package util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 画面を離れるときに、ビューツリー内の ImageView から画像を外してビットマップを解放できるようにする。
 */
public class ViewRecycler {

    public static void recycle(View view) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                recycle(group.getChildAt(i));
            }
        }
    }
}
