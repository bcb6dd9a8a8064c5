/*
 * Supplies map tiles from packaged assets and never uses the network. The current tile source is
 * kept in an AtomicReference so it can be replaced while loader threads read it. The zoom limits
 * and each tile's asset path come from that source. A loader opens the path built for the
 * requested tile and decodes it through the same source. It returns null when no source is set or
 * the asset cannot be read.
 */
package net.jallanor.mapmemo.osm.osmdroid.tileprovider.modules;

import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicReference;

import net.jallanor.mapmemo.osm.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import net.jallanor.mapmemo.osm.osmdroid.tileprovider.tilesource.TileSource;

import u4.TileRef;
import u4.TileRequest;

import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants;

/**
 * This a tile provider module that handles getting map tiles from a local assets.
 */
public class AssetsTileProvider extends FileStorageProviderBase {
    /**
     * Written by setTileSource and read again on every loadTile call, so a replaced source applies
     * from the next tile loaded.
     */
    private final AtomicReference<TileSource> tileSource = new AtomicReference<TileSource>();
    private final AssetManager assetManager;

    public AssetsTileProvider(IRegisterReceiver registerReceiver, AssetManager assetManager, TileSource pTileSource) {
        // Uses osmdroid's file-system thread count and a pending queue of 40 requests.
        this(registerReceiver, assetManager, pTileSource, Configuration.getInstance().getTileFileSystemThreads(), 40);
    }

    @Override
    public int getMinimumZoomLevel() {
        TileSource tileSource = this.tileSource.get();
        return tileSource != null ? tileSource.getMinimumZoomLevel() : OpenStreetMapTileProviderConstants.MINIMUM_ZOOMLEVEL;
    }

    @Override
    public int getMaximumZoomLevel() {
        TileSource tileSource = this.tileSource.get();
        // With no source the maximum zoom is 0, while the minimum zoom falls back to osmdroid's minimum.
        return tileSource != null ? tileSource.getMaximumZoomLevel() : 0;
    }

    public AssetsTileProvider(IRegisterReceiver registerReceiver, AssetManager assetManager, TileSource pTileSource, int pThreadPoolSize, int pPendingQueueSize) {
        super(registerReceiver, pThreadPoolSize, pPendingQueueSize);
        setTileSource(pTileSource);
        this.assetManager = assetManager;
    }

    @Override
    protected String getName() {
        return "Assets Cache Provider";
    }

    @Override
    protected String getPrefix() {
        return "assets";
    }

    /**
     * Each loader receives the AssetManager given to the constructor.
     */
    @Override
    protected Runnable createTileLoader() {
        return new AssetTileLoader(assetManager);
    }

    @Override
    public boolean usesNetwork() {
        return false;
    }

    @Override
    public void setTileSource(TileSource pTileSource) {
        tileSource.set(pTileSource);
    }

    /**
     * Handles one tile per request, reading the current source at the moment of the call.
     */
    protected class AssetTileLoader extends MapTileModuleProviderBase.TileLoader {
        private AssetManager assetManager;
        public AssetTileLoader(AssetManager assetManager) {
            this.assetManager = assetManager;
        }

        @Override
        public Drawable loadTile(TileRequest request) throws CantContinueException {

            TileSource tileSource = AssetsTileProvider.this.tileSource.get();
            if (tileSource == null) {
                return null;
            }
            // An IOException from a missing or unreadable asset is swallowed and leaves result
            // null. A low-memory decode failure is instead rethrown as CantContinueException.
            Drawable result = null;
            TileRef ref = request.getTileRef();
            // The source turns the tile reference into an asset path; try-with-resources closes
            // the stream once decoding ends or fails.
            try (InputStream inputStream = assetManager.open(tileSource.getTilePath(ref))) {
                result = tileSource.decodeTile(inputStream);
            } catch (final IOException e) {
            } catch (final BitmapTileSourceBase.LowMemoryException e) {
                throw new CantContinueException(e);
            }
            return result;
        }
    }
}
