package overlay;

import android.content.Context;

/**
 * 地図に重ねる画像のオーバーレイ。
 */
public abstract class ImageSource extends Overlay {

    public ImageSource(Context context) {
        super(context);
    }
}
