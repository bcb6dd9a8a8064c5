/*
 * Base for a table row: rowId is -1 for a record not yet saved, and RecordDbHelper sets it once
 * the record is inserted.
 */
package app.marker.store;

/**
 * １レコードを表すテーブル用の基底クラス
 * 
 */
public class Record {
	
    /**
     * レコードの行ID（-1 は未保存）
     */
    private long rowId;
    
    public long getRowId() {
        return rowId;
    }
    
    public boolean isNew() {
        // RecordDbHelper uses this to choose between insert and update.
        return rowId == -1;
    }
    
    public void setRowId(long rowId) {
        this.rowId = rowId;
    }
    
    public Record(long rowId) {
        this.rowId = rowId;
    }


}
