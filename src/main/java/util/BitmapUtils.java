package util;

import android.graphics.Bitmap;

/**
 * 縦横比を保ったまま画像を拡大縮小します。
 */
public class BitmapUtils {

    public static Bitmap scaleToWidth(Bitmap source, int width) {
        int height = Math.max(1, Math.round((float) source.getHeight() * width / source.getWidth()));
        return Bitmap.createScaledBitmap(source, width, height, true);
    }

    public static Bitmap scaleToHeight(Bitmap source, int height) {
        int width = Math.max(1, Math.round((float) source.getWidth() * height / source.getHeight()));
        return Bitmap.createScaledBitmap(source, width, height, true);
    }
}
