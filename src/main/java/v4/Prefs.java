package v4;

import java.io.File;

import org.osmdroid.config.Configuration;

/**
 * osmdroid の設定 (Configuration.getInstance())。
 */
public final class Prefs {

    private Prefs() {
    }

    /**
     * タイルのキャッシュ先を設定します。アプリ起動時に呼ばれるので、ここで User-Agent も設定する
     * (osmdroid の既定値 "osmdroid" ではタイルサーバーがタイルを返さない)。
     */
    public static void setMapTileDir(String dir) {
        Configuration.getInstance().setUserAgentValue("net.jallanor.mapmemo");
        Configuration.getInstance().setOsmdroidTileCache(new File(dir));
    }

    /** osmdroid のベースフォルダを設定します。 */
    public static void setAppDir(String dir) {
        Configuration.getInstance().setOsmdroidBasePath(new File(dir));
    }

    /** タイルをファイルから読むスレッドの数。 */
    public static int getThreadCount() {
        return Configuration.getInstance().getTileFileSystemThreads();
    }
}
