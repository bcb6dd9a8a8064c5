/*
 * Models a map marker and converts it to and from JSON for export and import. A marker can hold
 * child marker row IDs in itemIds: toJson loads each child through MarkerDb and nests it, and
 * fromJson saves each nested child to the database before recording its new row ID. Image marker
 * types are kept to the two known values, and anything else becomes the unset value. Fields are
 * read directly by MarkerDb in the same package when it builds database rows.
 */
package app.marker.store;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import p5.Logger;
import org.osmdroid.util.GeoPoint;

/**
 * 地図上に配置したマーカーの情報を管理するクラス
 *
 *
 */
public class Marker extends Record {

    /**
     * Known image marker types are 1 (default) and 0 (unset); 64 is the width used when none is
     * given.
     */
    public static long defaultMarkerType = 1;
    public static long defaultMarkerWidth = 64;
    public static long unsetMarkerType = 0;

    /**
     * チェック状態（1:チェックあり）
     */
    long checked;
    /**
     * 親マーカーのID
     */
    long parentId;
    /**作成時間  */
    long time;
    /** タイトル */
    String title = "";
    /** リンクURL */
    String url = "";
    /** marker image URL*/
    String imageUrl = "";
    /** marker image file name*/
    String imageFileName = "";
    /** marker image type*/
    long imageMarkerType ;
    /** marker image セットされている幅　*/
    long imageMarkerWidth ;
    /** marker image セットされている高さ　*/
    long imageMarkerHeight ;
    /** 位置情報　*/
    GeoPoint location = new GeoPoint(35.681298,139.766247);

    /**
     * Stored and exported as an int; fromJson narrows a JSON long to it.
     */
    int star = 0;
    /** メモ */
    String memo = "";
    /**
     * マーカ種別
     */
    int type;
    /**
     * グループ内のマーカーID
     */
    ArrayList<Long> itemIds = new ArrayList<Long>();

    /**
     * Written to JSON as "nfcIDm", which is also the name of its database column.
     */
    String nfcId;

    /**
     * Returns null if anything fails, including a child id with no row, because the null child
     * then fails on its toJson call.
     */
    public JSONObject toJson(final Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("title",this.title);
            json.put("time",this.time);
            json.put("url",this.url);
            json.put("imageUrl",this.imageUrl);
            json.put("imageFileName",this.imageFileName);
            json.put("imageMarkerType",this.imageMarkerType);
            json.put("imageMarkerWidth",this.imageMarkerWidth);
            json.put("imageMarkerHeight",this.imageMarkerHeight);
            // Coordinates are written as strings; fromJson reads them with getString and
            // Double.valueOf.
            json.put("longitude",Double.toString(this.location.getLongitude()));
            json.put("latitude",Double.toString(this.location.getLatitude()));
            json.put("star",this.star);
            json.put("memo",this.memo);
            json.put("type",this.type);
            json.put("nfcIDm",this.nfcId);

            // Opened only to load the children; MarkerDb needs AppSettings to be created already.
            MarkerDb db = new MarkerDb(context);

            JSONArray array = new JSONArray();

            // Each child is serialized with its own items, so nested groups go down to any depth.
            for(int i=0; i<itemIds.size();i++) {
                Marker child = db.getMarkerById(itemIds.get(i));
                JSONObject itemJson = child.toJson(context);
                array.put(itemJson);
            }

            json.put("items",array);
            return json;

        } catch (JSONException je) {
            Logger.error("JSON取得失敗");
        } catch (Exception e) {
            Logger.error("JSON取得失敗");
        }

        return null;
    }

    /**
     * Removes only the first matching id. The ids are compared with longValue, because == on two
     * Long objects compares references.
     */
    public boolean removeItem(Long id) {
        boolean hit = false;
        for(int i=0; i < itemIds.size();i++) {
            if(itemIds.get(i).longValue() == id.longValue()) {
                itemIds.remove(i);
                hit = true;
                break;
            }
        }

        return hit;
    }

    public void setImageMarkerType(long imageMarkerType) {
        // Only 0 and 1 are kept; for example a value of 2 is stored as 0.
        if(imageMarkerType != unsetMarkerType && imageMarkerType != defaultMarkerType) {
            this.imageMarkerType = unsetMarkerType;
        }
        else {
            this.imageMarkerType = imageMarkerType;
        }
    }

    /**
     * Each field is read in its own try, so a missing or mistyped key only resets that field to
     * its default and the remaining fields are still read.
     */
    public void fromJson(Context context,JSONObject item) {
        try {
            try {
                this.title = item.getString("title");
            }
            catch(JSONException je) {
                this.title = "";
            }

            try {
                // getString also accepts the number written by toJson and returns it as text; for
                // example 1700 becomes "1700" and then 1700L.
                String sTime = item.getString("time");
                if(sTime != null) {
                    this.time = Long.valueOf(sTime);
                }
                else {
                    this.time = 0;
                }
            }
            catch(JSONException je) {
                this.time = 0;
            }

            try {
                this.url = item.getString("url");
            }
            catch(JSONException je) {
                this.url = "";
            }

            try {
                this.imageUrl = item.getString("imageUrl");
            }
            catch(JSONException je) {
                this.imageUrl = "";
            }

            try {
                this.imageFileName = item.getString("imageFileName");
            }
            catch(JSONException je) {
                this.imageFileName = "";
            }

            try {
                this.imageMarkerType = item.getLong("imageMarkerType");
                // Passes the value through setImageMarkerType so an unknown type becomes 0. A
                // missing key instead gives the default type 1.
                setImageMarkerType(this.imageMarkerType);
            }
            catch(JSONException je) {
                this.imageMarkerType = defaultMarkerType;
            }

            try {
                this.imageMarkerWidth = item.getLong("imageMarkerWidth");
            }
            catch(JSONException je) {
                this.imageMarkerWidth = defaultMarkerWidth;
            }

            try {
                this.imageMarkerHeight = item.getLong("imageMarkerHeight");
            }
            catch(JSONException je) {
                this.imageMarkerHeight = 0;
            }

            try {
                String longitude = item.getString("longitude");
                if(longitude != null) {
                    // The existing GeoPoint is changed in place, so if the latitude key is missing
                    // after the longitude has been set, the catch below replaces the whole point
                    // with the fallback coordinates.
                    this.location.setLongitude(Double.valueOf(longitude));
                }


                String latitude = item.getString("latitude");
                if(latitude != null) {
                    this.location.setLatitude(Double.valueOf(latitude));
                }

            }
            catch(JSONException je) {
                this.location = new GeoPoint(35.681298,139.766247);
            }

            try {
                this.star = (int)item.getLong("star");
            }
            catch(JSONException je) {
                this.star = 0;
            }

            try {
                this.memo = item.getString("memo");
            }
            catch(JSONException je) {
                this.memo = "";
            }

            try {
                // The type is written as an int, but getString turns it into text here before
                // Integer.valueOf parses it.
                String sType = item.getString("type");
                if(sType != null) {
                    this.type = Integer.valueOf(sType);
                }
                else {
                    this.type = 1;
                }
            }
            catch(JSONException je) {
                this.type = 1;
            }

            try {
                this.nfcId = item.getString("nfcIDm");
            }
            catch(JSONException je) {
                this.nfcId = "";
            }


            MarkerDb db = new MarkerDb(context);

            try {
                JSONArray array = item.getJSONArray("items");
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject childJson = array.getJSONObject(i);
                    Marker child = new Marker();
                    child.fromJson( context,childJson);
                    // The child is saved before its id is added, because saving an unsaved record
                    // assigns the row id that getRowId returns.
                    db.saveMarker(child);
                    this.addItem(child.getRowId());
                }

            } catch (JSONException je) {
                // A missing or bad items array empties the list, dropping any ids added before the
                // failure.
                this.clearItems();
            }

        } catch (Exception e) {

        }
    }

    public Marker() {


        // Row id -1 marks the marker as new, so the first save inserts it; the time is the moment
        // of creation.
        this(	-1,														//row id (new)
                0,														//group checked
                -1,														//parent id
                "",														//marker title
                Calendar.getInstance().getTimeInMillis(),				//作成時間
                "",				//marker image URL
                "",					//marker image file name
                unsetMarkerType,				//marker image file type
                defaultMarkerWidth,				//marker image file width
                0,				//marker image file height
                new GeoPoint(35.681298, 139.766247),
                "",														//url
                0,														//star
                "",														//memo
                1,														//type
                "",
                null														//item ids
        );
    }

    public Marker(long id,
                  long checked,
                  long parentId,
                  String title,
                  long time,
                  String imageUrl,
                  String imageFileName,
                  long imageMarkerType,
                  long imageMarkerWidth,
                  long imageMarkerHeight,
                  GeoPoint location,
                  String url,
                  int star,
                  String memo,
                  int type,
                  String nfcId,
                  ArrayList<Long> itemIds
    ) {



        super(id);
        this.checked = checked;
        this.parentId = parentId;
        this.title = title;
        this.time = time;
        this.imageUrl = imageUrl;
        this.imageFileName = imageFileName;
        // Goes through the setter so unknown types are normalized here too.
        setImageMarkerType(imageMarkerType);
        this.imageMarkerWidth = imageMarkerWidth;
        this.imageMarkerHeight = imageMarkerHeight;
        this.location = location;
        this.url = url;
        this.star = star;
        this.memo = memo;
        this.type = type;
        this.nfcId = nfcId;
        // With null, the field keeps its own empty list, as the no-argument constructor needs.
        if(itemIds != null) {
            this.itemIds = itemIds;
        }
    }


    public void setChecked(boolean flag) {
        // Stored as 1 or 0, which matches the "1"/"0" values that MarkerDb queries use for the
        // checked column.
        if(flag) {
            checked = 1;
        }
        else {
            checked = 0;
        }

    }


    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    /**
     * アイテムリストにIDを追加します。
     * @param id
     */
    public void addItem(Long id) {
        itemIds.add(id);
    }

    /**
     * アイテムリストのIDをクリアします。
     */
    public void clearItems() {
        itemIds.clear();
    }

    public ArrayList<Long> getItemIds() {
        // Returns the live list, not a copy, so changes made by the caller affect this marker.
        return itemIds;
    }


    public GeoPoint getLocation() {
        return location;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public long getImageMarkerHeight() {
        return imageMarkerHeight;
    }

    public long getImageMarkerType() {
        return imageMarkerType;
    }

    public long getImageMarkerWidth() {
        return imageMarkerWidth;
    }

    public void setLocation(GeoPoint location) {
        this.location = location;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }


    public boolean isChecked() {
        // Any nonzero value counts as checked, including values read from the database other than
        // 1.
        return this.checked != 0;
    }

    public long getParentId() {
        return parentId;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }


}
