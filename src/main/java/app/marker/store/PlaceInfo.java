/*
 * Holds the details of a single place, such as its title, coordinates, address, phone, thumbnail,
 * website and source, as public fields for short-term use; both coordinates start at -1 until set.
 */
package app.marker.store;

import android.graphics.Bitmap;

/**
 * 位置情報の一時保存用クラス
 */
public class PlaceInfo {

    public String title;

    //緯度
    public double latitude = -1;
    //経度
    public double longitude = -1;

    //住所
    public String address;
    //詳細
    public String description;

    //TEL
    public String phone;


    public Bitmap thumbnail;

    public String website;

    //出典
    public String source;
}
