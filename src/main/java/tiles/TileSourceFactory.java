package tiles;

import net.jallanor.mapmemo.osm.osmdroid.tileprovider.tilesource.TileSource;

/**
 * 名前からタイルソースを作る。
 */
public final class TileSourceFactory {

    private TileSourceFactory() {
    }

    /**
     * 天気タイルは呼ぶたびに新しいものを返します (ライセンスキーはそれぞれに設定する)。
     * @throws IllegalArgumentException 知らない名前のとき
     */
    public static TileSource getTileSource(String name) {
        switch (name) {
            case "OpenWeatherMapCloud":
                return new WeatherTileSource(name, "clouds_new");
            case "OpenWeatherMapPrecipitation":
                return new WeatherTileSource(name, "precipitation_new");
        }
        if (name.equals(TileSource.DEFAULT.name())) {
            return TileSource.DEFAULT;
        }
        throw new IllegalArgumentException("No such tile source: " + name);
    }
}
