package net.jallanor.mapmemo.osm.osmdroid.tileprovider.modules;

import u4.TileProviderContext;

/**
 * 端末内のファイルからタイルを読むモジュール (osmdroid の MapTileFileStorageProviderBase)。
 */
public abstract class FileStorageProviderBase extends MapTileModuleProviderBase {

    public FileStorageProviderBase(TileProviderContext tileProviderContext, int threadPoolSize, int pendingQueueSize) {
        // osmdroid はこの Context でストレージのマウントを聞くだけで、ここのモジュールはどれもそれを使わない。
        super(threadPoolSize, pendingQueueSize);
    }
}
