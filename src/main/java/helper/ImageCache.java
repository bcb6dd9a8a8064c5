/*
 * Downloads images into a cache folder under the app directory and looks them up by URL. The file
 * name is a name-based UUID of the URL's UTF-8 bytes, so the same URL always maps to the same
 * file.
 */
package helper;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import app.content.FileDownloadTask;
import app.marker.store.AppSettings;
import app.thumbs.ThreadPool;
import p5.Logger;

/**
 * URL ごとに 1 ファイルを、アプリフォルダの cache フォルダに保存する画像キャッシュです。
 */
public class ImageCache {

    // 画面ごとに作られるので、ダウンロードのスレッドは全体で一つにする
    private static ThreadPool pool;

    private final Context context;
    private final File dir;

    public ImageCache(Context context) {
        this.context = context;
        dir = new File(AppSettings.getInstance().getAppDir(), "cache");
        dir.mkdir();
        if (pool == null) {
            // Built from the application context so the shared pool does not keep the first
            // screen's context.
            pool = new ThreadPool(context.getApplicationContext());
        }
    }

    /**
     * url のキャッシュファイルのパスを返します。まだなければダウンロードを始めて null を返します。
     */
    public String getCachedFile(String url) {
        File file = new File(dir, UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)).toString());
        if (file.exists()) {
            return file.getPath();
        }
        FileDownloadTask task = new FileDownloadTask(context, url, dir.getPath(), file);
        task.setListener(new FileDownloadTask.DownloadListener() {
            @Override
            public void onComplete(ThreadPool pool, String path, Object tag) {
                // 保存されたファイルを URL の名前に付け替える
                new File(path).renameTo((File) tag);
            }

            @Override
            public void onError(ThreadPool pool, int errorCode) {
                Logger.error("image download error " + errorCode);
            }
        });
        pool.submit(task);
        // Callers get null until the download is done and must ask again later.
        return null;
    }
}
