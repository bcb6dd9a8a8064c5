package net.jallanor.mapmemo.osm.osmdroid.tileprovider.modules;

import android.graphics.drawable.Drawable;

import org.osmdroid.tileprovider.tilesource.ITileSource;

import net.jallanor.mapmemo.osm.osmdroid.tileprovider.tilesource.TileSource;

import u4.TileRef;
import u4.TileRequest;

/**
 * タイルプロバイダのモジュール (osmdroid の MapTileModuleProviderBase)。osmdroid の名前は下の名前に渡す。
 */
public abstract class MapTileModuleProviderBase extends org.osmdroid.tileprovider.modules.MapTileModuleProviderBase {

    public MapTileModuleProviderBase(int threadPoolSize, int pendingQueueSize) {
        super(threadPoolSize, pendingQueueSize);
    }

    /** スレッドグループの名前。 */
    protected abstract String getPrefix();

    protected abstract Runnable createTileLoader();

    public abstract boolean usesNetwork();

    public abstract void setTileSource(TileSource tileSource);

    @Override
    protected String getThreadGroupName() {
        return getPrefix();
    }

    @Override
    public TileLoader getTileLoader() {
        return (TileLoader) createTileLoader();
    }

    @Override
    public boolean getUsesDataConnection() {
        return usesNetwork();
    }

    @Override
    public void setTileSource(ITileSource tileSource) {
        setTileSource((TileSource) tileSource);
    }

    /** 要求されたタイルを読み込むスレッドの処理。 */
    public abstract class TileLoader extends org.osmdroid.tileprovider.modules.MapTileModuleProviderBase.TileLoader {

        public abstract Drawable loadTile(TileRequest request) throws CantContinueException;

        @Override
        public Drawable loadTile(long mapTileIndex) throws CantContinueException {
            return loadTile(new TileRequest(new TileRef(mapTileIndex)));
        }
    }

    /** これ以上タイルを読み込めないとき (メモリ不足など)。 */
    public static class CantContinueException extends org.osmdroid.tileprovider.modules.CantContinueException {
        public CantContinueException(Throwable cause) {
            super(cause);
        }
    }
}
