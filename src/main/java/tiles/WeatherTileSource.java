package tiles;

import org.osmdroid.tileprovider.tilesource.XYTileSource;

import net.jallanor.mapmemo.osm.osmdroid.tileprovider.tilesource.TileSource;

/**
 * OpenWeatherMap の天気タイル (雲、降水など)。タイルの URL にライセンスキー (appid) を付ける。
 */
public class WeatherTileSource extends XYTileSource implements TileSource {

    /** ローダーのスレッドからも読む。 */
    private volatile String apiKey;

    /**
     * @param layer OpenWeatherMap のレイヤー名 (clouds_new など)
     */
    WeatherTileSource(String name, String layer) {
        super(name, 0, 19, 256, ".png",
                new String[] {"https://tile.openweathermap.org/map/" + layer + "/"}, "© OpenWeatherMap");
    }

    /** OpenWeatherMap のライセンスキーを設定します。 */
    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    @Override
    public String getTileURLString(long mapTileIndex) {
        return super.getTileURLString(mapTileIndex) + "?appid=" + apiKey;
    }
}
