/*
 * Stores markers in a SQLite table in the marker directory and maps each row to a Marker and back.
 * Child ids are kept as one comma-separated text column. Inserts, updates, finds and deletes go
 * through the RecordDbHelper base, and every public method here closes the database when it is
 * done. Deleting a type 1 marker also deletes its listed children and removes its id from the item
 * lists of type 0 markers.
 */
package app.marker.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

/**
 * マーカー Dbアクセスヘルパー
 */
public class MarkerDb extends RecordDbHelper<Marker> {

    //マーカーテーブル
    private static final String MARKER_TABLE = "marker_table";

    //マーカーテーブルのカラム名（定数）
    public final static String[] MARKER_COLUMNS = {
            "_id",                      //0
            "checked",                  //1
            "parent_id",                //2
            "title",                    //3
            "time",                     //4
            "url",                      //5
            "imageUrl",                 //6
            "imageFileName",             //7
            "imageMarkerType",  		//8
            "imageMarkerWidth", 		//9
            "imageMarkerHeight", 		//10
            "longitude",                //11
            "latitude",                 //12
            "star",                     //13
            "memo",                     //14
            "type",                     //15
            "nfcIDm",                    //16
            "group_list"                 //17
    };

    /**
     * Markerデータベースのアクセスヘルパー
     *
     * publicメソッドごとにデータベースを開き、処理後に close する。
     */
    public MarkerDb(Context context){
        // AppSettings.getInstance must already return an instance, so AppSettings.getOrCreate has
        // to run before any MarkerDb is built; the database file lives in the marker directory.
        super(context,AppSettings.getInstance().getMarkerDir(),"MarkerData.db",1);
    }


    /**
     * マーカーを保存します。
     */
    public void saveMarker(final Marker marker)
    {
        // A marker with row id -1 is inserted and gets its new id; any other marker updates the
        // row with its id.
        super.saveRecord(MARKER_TABLE , marker);
        close();
    }

    /**
     * マーカーを更新します。
     */
    public void updateMarker(final Marker marker)
    {
        super.updateRecord(MARKER_TABLE , marker);
        close();
    }


    @Override
    protected ContentValues toContentValues(Marker marker) {

        //マーカーデータのcontentValues作成
        ContentValues contentValues = new ContentValues();
        // Index 0 (_id) is left out, because the row id is handled by insert or by the update
        // where-clause in the base class.
        contentValues.put(MARKER_COLUMNS[1], marker.checked);
        contentValues.put(MARKER_COLUMNS[2], marker.parentId);
        contentValues.put(MARKER_COLUMNS[3], marker.title);
        contentValues.put(MARKER_COLUMNS[4], marker.time);
        contentValues.put(MARKER_COLUMNS[5], marker.url);
        contentValues.put(MARKER_COLUMNS[6], marker.imageUrl);
        contentValues.put(MARKER_COLUMNS[7], marker.imageFileName);
        contentValues.put(MARKER_COLUMNS[8], marker.imageMarkerType);
        contentValues.put(MARKER_COLUMNS[9], marker.imageMarkerWidth);
        contentValues.put(MARKER_COLUMNS[10], marker.imageMarkerHeight);
        contentValues.put(MARKER_COLUMNS[11], marker.location.getLongitude());
        contentValues.put(MARKER_COLUMNS[12], marker.location.getLatitude());
        contentValues.put(MARKER_COLUMNS[13], marker.star);
        contentValues.put(MARKER_COLUMNS[14], marker.memo);
        contentValues.put(MARKER_COLUMNS[15], marker.type);
        contentValues.put(MARKER_COLUMNS[16], marker.nfcId);

        // Joins the child ids with commas and no trailing comma; for example [3,7] becomes "3,7"
        // and an empty list becomes "".
        String groupList = "";
        for(int i=0; i<marker.itemIds.size();i++) {
            groupList  = groupList +  marker.itemIds.get(i).toString();
            if(i < marker.itemIds.size() - 1) {
                groupList  = groupList + ",";
            }
        }
        contentValues.put(MARKER_COLUMNS[17],groupList);
        return contentValues;
    }

    @Override
    protected Marker fromCursor(Cursor c) {
        // These indexes follow the order of MARKER_COLUMNS, which every query here passes as its
        // projection; changing that array means changing these reads.
        long id = c.getLong(0);
        long checked = c.getLong(1);
        long parentId = c.getLong(2);
        String title = c.getString(3);
        long time = c.getLong(4);
        String url = c.getString(5);
        String imageUrl = c.getString(6);
        String imageFileName = c.getString(7);
        long imageMarkerType = c.getLong(8);
        long imageMarkerWidth = c.getLong(9);
        long imageMarkerHeight = c.getLong(10);
        double longitude = c.getDouble(11);
        double latitude = c.getDouble(12);
        long star = c.getLong(13);
        String memo = c.getString(14);
        long type = c.getLong(15);
        String nfcId = c.getString(16);
        // GeoPoint takes latitude first, then longitude.
        GeoPoint point = new GeoPoint(latitude,longitude);

        String items = c.getString(17);
        String[] itemIds = items.split(",");
        ArrayList<Long> itemIdArray= new ArrayList<Long>();

        for(int i=0; i < itemIds.length;i++) {
            // Empty pieces are skipped, so "" gives an empty list instead of failing in
            // Long.valueOf.
            if(itemIds[i].length() > 0) {
                itemIdArray.add( Long.valueOf(itemIds[i]));
            }
        }

        return new Marker( id,
                checked,
                parentId,
                title,
                time,
                imageUrl,
                imageFileName,
                imageMarkerType,
                imageMarkerWidth,
                imageMarkerHeight,
                point,
                url,
                (int)star,
                memo,
                (int)type,
                nfcId,
                itemIdArray);
    }



    /**
     * SQLiteデータベースの初期化およびデータベース、テーブルの作成を行います。
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();

        sb.append("create table ");
        sb.append(MARKER_TABLE);
        sb.append("(");
        sb.append(MARKER_COLUMNS[0]);
        // INTEGER PRIMARY KEY makes _id the SQLite row id, so inserts assign it automatically.
        sb.append(" INTEGER PRIMARY KEY, ");
        sb.append(MARKER_COLUMNS[1]);
        sb.append(" LONG,");
        sb.append(MARKER_COLUMNS[2]);
        sb.append(" LONG,");
        sb.append(MARKER_COLUMNS[3]);
        sb.append(" TEXT,");
        sb.append(MARKER_COLUMNS[4]);
        sb.append(" LONG,");
        sb.append(MARKER_COLUMNS[5]);
        sb.append(" TEXT,");
        sb.append(MARKER_COLUMNS[6]);
        sb.append(" TEXT,");
        sb.append(MARKER_COLUMNS[7]);
        sb.append(" TEXT,");
        sb.append(MARKER_COLUMNS[8]);
        sb.append(" LONG,");
        sb.append(MARKER_COLUMNS[9]);
        sb.append(" LONG,");
        sb.append(MARKER_COLUMNS[10]);
        sb.append(" LONG,");
        sb.append(MARKER_COLUMNS[11]);
        // Coordinates are declared TEXT but are written as doubles and read with getDouble.
        sb.append(" TEXT,");
        sb.append(MARKER_COLUMNS[12]);
        sb.append(" TEXT,");
        sb.append(MARKER_COLUMNS[13]);
        sb.append(" LONG,");
        sb.append(MARKER_COLUMNS[14]);
        sb.append(" TEXT,");
        sb.append(MARKER_COLUMNS[15]);
        sb.append(" LONG,");
        sb.append(MARKER_COLUMNS[16]);
        sb.append(" TEXT,");
        sb.append(MARKER_COLUMNS[17]);
        sb.append(" TEXT");
        sb.append(");");

        db.execSQL(sb.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Any version change drops the table with all its markers and creates it empty again.
        StringBuilder oldSb = new StringBuilder();

        oldSb.append("DROP TABLE IF EXISTS ");
        oldSb.append(MARKER_TABLE);
        oldSb.append(";");

        db.execSQL(oldSb.toString());

        // テーブル再作成
        onCreate(db);
    }


    public void deleteMarkerById(long id) {

        // getMarkerById returns null when no row has this id, and deleteMarker does not check for
        // null.
        Marker marker = this.getMarkerById(id);
        deleteMarker(marker);
    }

    public void deleteMarker(Marker marker) {
        // Only type 1 markers take part in the group clean-up; other types just have their own row
        // deleted.
        if(marker.getType() == 1) {
            ArrayList<Long> itemIds = marker.getItemIds();

            for (int i = 0; i < itemIds.size(); i++) {
                // Deletes the children by id only; their own children and item lists are not
                // followed.
                super.deleteById(MARKER_TABLE, itemIds.get(i));
            }

            // Loads every type 0 marker so the deleted id can be removed from each item list that
            // holds it.
            ArrayList<Marker> parentMarkers = getMarkersByType(0);

            for(int i=0; i < parentMarkers.size();i++) {
                Marker parentMarker = parentMarkers.get(i);
                boolean updateFlag = parentMarker.removeItem(marker.getRowId());
                if(updateFlag) {
                    // Only markers whose list actually changed are written back.
                    this.updateMarker(parentMarker);
                }
            }
        }

        super.deleteRecord(MARKER_TABLE , marker);
        close();
    }


    public ArrayList<Marker> getMarkersByType(int type) {

        String whereClause = " type = ?";
        String[] whereArgs = {String.valueOf(type)};
        SQLiteDatabase db = null;
        ArrayList<Marker> itemList = new ArrayList<>();

        try {
            // A writable handle is opened even though this only reads; the finally block closes it
            // after the cursor has been read.
            db = getWritableDatabase();
            Cursor cursor = db.query(MARKER_TABLE, MARKER_COLUMNS, whereClause, whereArgs, null, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Marker marker = fromCursor(cursor);
                        itemList.add(marker);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return itemList;
    }

    public ArrayList<Marker> getMarkersByTypeAndChecked(int type,boolean isChecked) {

        String whereClause = " type = ? and checked = ?";
        // Matches the 1/0 values that setChecked stores.
        String flagText = (isChecked)? "1":"0";
        String[] whereArgs = {String.valueOf(type), flagText};
        SQLiteDatabase db = null;
        ArrayList<Marker> itemList = new ArrayList<>();

        try {
            db = getWritableDatabase();
            Cursor cursor = db.query(MARKER_TABLE, MARKER_COLUMNS, whereClause, whereArgs, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Marker marker = fromCursor(cursor);
                        itemList.add(marker);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return itemList;
    }

    public Marker getMarkerById(long rowId) {
        // Returns null when no row matches.
        Marker item = super.findById(MARKER_TABLE,MARKER_COLUMNS,rowId);
        close();
        return item;

    }


}
