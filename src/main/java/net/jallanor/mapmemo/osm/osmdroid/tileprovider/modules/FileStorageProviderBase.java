package net.jallanor.mapmemo.osm.osmdroid.tileprovider.modules;

import org.osmdroid.tileprovider.IRegisterReceiver;

/**
 * 端末内のファイルからタイルを読むモジュール (osmdroid の MapTileFileStorageProviderBase)。
 */
public abstract class FileStorageProviderBase extends MapTileModuleProviderBase {

    public FileStorageProviderBase(IRegisterReceiver registerReceiver, int threadPoolSize, int pendingQueueSize) {
        // osmdroid はこの IRegisterReceiver でストレージのマウントを聞くだけで、ここのモジュールはどれもそれを使わない。
        super(threadPoolSize, pendingQueueSize);
    }
}
