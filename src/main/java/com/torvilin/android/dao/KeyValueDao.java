/*
 * Keeps string values under unique text keys in the key_value table, using SQL strings built from
 * escaped literals. getValue and updateValue both start from findByKey and close its cursor in
 * finally. updateValue either updates or inserts, and any failure is swallowed.
 */
package com.torvilin.android.dao;

import android.content.Context;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.torvilin.android.sqlite.DBCursor;
import com.torvilin.android.sqlite.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * This table is used for storing few useful key-value pairs in SQLite table.
 *
 */
public class KeyValueDao extends DBHelper {
    public static final String TABLE_NAME = "key_value";
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_VALUE = "value";
    
    
    public KeyValueDao(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }
    
    public static String getTableSchema() {
        List<String> columns = new ArrayList<String>();
        // As the primary key, each key can appear only once, which is why updateValue checks for
        // an existing row before inserting.
        columns.add(COLUMN_KEY + " text primary key");
        columns.add(COLUMN_VALUE + " text");
        
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +" (" 
                + TextUtils.join(",", columns) 
                + ")";
            
    }
    
    public DBCursor findByKey(String key) {
        return query(COLUMN_KEY + "=" + DatabaseUtils.sqlEscapeString(key), null);
    }   
    
    /**
     * Returns null both when the key is absent and when reading the cursor throws.
     */
    public String getValue(String key) {
        DBCursor cursor = findByKey(key);
        try {
            String value = null;
            if (cursor.moveToFirst()) {
                value = cursor.getString(COLUMN_VALUE);
            }
            return value;
        }  
        catch (Exception e) {
            return null;
        }
        finally {
            cursor.close();
        }
        
    }
    
    
    /**
     * Updates the row when the key exists, and otherwise inserts a new row with positional values
     * in schema order: key, then value.
     */
    public void updateValue(String key, String value) {
        DBCursor cursor = findByKey(key);
        try {
            if (cursor.moveToFirst()) {
                execSQL("update " + TABLE_NAME+ " set " + COLUMN_VALUE + " = "  + DatabaseUtils.sqlEscapeString(value) + " where " + COLUMN_KEY + " = " + DatabaseUtils.sqlEscapeString(key));
            }
            else 
                execSQL("insert into " + TABLE_NAME + " values(" + DatabaseUtils.sqlEscapeString(key) +"," + DatabaseUtils.sqlEscapeString(value) + ")");
        }
        catch (Exception e) {
            // A failed write is silent, and the finally block still closes the cursor.
            return;
        }
        finally {
            cursor.close();
        }
        
    }
    
    public void deleteValue(String key) {
        // Deleting a key that is not present removes nothing.
        execSQL("delete from " + TABLE_NAME+ " where " + COLUMN_KEY + " = "  + DatabaseUtils.sqlEscapeString(key));
    }

}
