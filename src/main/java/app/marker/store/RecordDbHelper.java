/*
 * Generic SQLite helper for Record subclasses, keeping its database file in a given directory.
 * Subclasses provide the conversion to ContentValues and the conversion from a Cursor, and must
 * also supply onCreate and onUpgrade. Every operation opens a writable database and closes it in a
 * finally block. A new record (row id -1) is inserted and gets its assigned id, and a record with
 * an id updates the row with the matching _id.
 */
package app.marker.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * レコードテーブル管理用のアクセスヘルパー
 *
 * toContentValues() と fromCursor() はサブクラスで実装すること。
 */
public abstract class RecordDbHelper<T extends Record>  extends SQLiteOpenHelper {

    private String name;
    private int version;
    private Context context;


    //子クラスでコンストラクタを生成すること
    public RecordDbHelper(Context context,String directory, String name, int version){
        // The directory and the file name are joined and passed as the database name, so the file
        // is placed in that directory.
        super(context,directory + File.separator + name,null,version);

        File f = new File(directory,name);
        f.setWritable(true); //DBが作成されるので
        this.name = name;
        this.version = version;
        this.context = context;
    }



    /**
     * レコードの書き込みおよび更新を実行します。
     *
     * @param tableName テーブル名
     * @param record レコード
     */
    private void upsert(String tableName ,T record) {
        ContentValues values = toContentValues(record);
        SQLiteDatabase db = null;


        try {
            db = getWritableDatabase();
            // The choice depends only on the row id, so a record loaded from the table always
            // updates its own row.
            if(record.isNew()) {
                // 新規登録
                long newId = db.insert(tableName, null, values);
                // SQLiteDatabase.insert returns -1 on failure, which leaves the record marked as
                // new.
                record.setRowId(newId);
            } else {
                // 更新
                long id = record.getRowId();
                // The id is placed directly in the where-clause; if no row has it, nothing is
                // updated and no error is raised.
                db.update(tableName, values, "_id=" + id, null);
            }
        } finally {
            if(db != null) {
                db.close();
            }
        }
    }

    protected void updateRecord(String tableName ,T record) {
        upsert(tableName,record);
    }

    protected void  deleteRecord(String tableName ,T record) {
        deleteById(tableName,record.getRowId());
    }

    /**
     * 変換関数
     * @param record
     */
    protected ContentValues toContentValues(T record) {
        // The base version always throws, so each subclass has to override this.
        throw new NullPointerException();
    }

    /**
     * 変換関数
     * @param c
     */
    protected T fromCursor(Cursor c) {
        throw new NullPointerException();
    }

    protected long saveRecord(String tableName , T record) {
        upsert(tableName,record);
        return record.getRowId();
    }

    /**
     * Reads only the first matching row and returns null if none exists.
     */
    protected T findById(String tableName,String[] columns,long id) {
        SQLiteDatabase db = null;
        T t = null;
        try {
            db = getWritableDatabase();
            Cursor c = db.query(tableName, columns, " _id = ?", new String[]{String.valueOf(id)}, null, null, null,null);
            if(c != null) {
                if(c.moveToFirst()) {
                    t = fromCursor(c);
                }
                c.close();
            }
        } finally {
            if(db != null) {
                db.close();
            }
        }
        return t;
    }


    protected void deleteById(String tableName , long id) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            // Deleting an id that does not exist removes nothing and raises no error.
            db.delete(tableName,"_id=" + id, null);
        } finally {
            if(db != null) {
                db.close();
            }
        }
    }

}
