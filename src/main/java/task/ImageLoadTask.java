package task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import util.BitmapUtils;

/**
 * Reads the image at src, scales it to widthPx and writes it to destPath as a JPEG in the
 * background. The callback is called on the main thread.
 */
public class ImageLoadTask extends AsyncTask<String, Integer, Boolean> {

    public interface ImageLoadCallback {
        void onImageSaved();
        void onImageFailed();
    }

    Context context;
    ImageLoadCallback callback;
    int widthPx;
    Uri src;
    String destPath;

    public ImageLoadTask(Context context, ImageLoadCallback callback, int widthPx, Uri src, String destPath) {
        this.context = context;
        this.callback = callback;
        this.widthPx = widthPx;
        this.src = src;
        this.destPath = destPath;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try (InputStream in = context.getContentResolver().openInputStream(src)) {
            Bitmap source = BitmapFactory.decodeStream(in);
            if (source == null) return false;
            Bitmap scaled = BitmapUtils.scaleToWidth(source, widthPx);
            try (OutputStream out = new FileOutputStream(destPath)) {
                return scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (Exception | OutOfMemoryError e) {
            // 読めない、書けない、メモリ不足は失敗として返す
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        if (saved) {
            callback.onImageSaved();
        } else {
            callback.onImageFailed();
        }
    }
}
