/*
 * Gives each table DAO string-built SQLite reads, inserts, updates, deletes and counts against the
 * table that the subclass's getTableName names. Rows are ordered by display_order. The constructor
 * seeds the shared order counter with the current maximum, and the first and last helpers read the
 * lowest or highest display_order row. Inserts and updates splice values into the SQL as given, so
 * callers quote text with DatabaseUtils.sqlEscapeString and pass numbers bare. The two Everywhere
 * methods use the stored Context to open sibling DAOs and write one comment's new state into each
 * of their tables.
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
 * This is the base class for all dao and provide basic Crud operation.
 * 
 */
public abstract class BaseDao extends DBHelper {
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_ORDER_BY = "display_order";
    public static final String ORDER_BY_ASC = COLUMN_ORDER_BY + " ASC";
    public static final String ORDER_BY_DSEC = COLUMN_ORDER_BY + " DESC";

    /**
     * Next display_order for subclass inserts, starting at the table's current maximum; e.g. with
     * a maximum of 7, the first order++ insert gets 7 and leaves 8.
     */
    protected int order = 0;
    
    /**
     * Used only to construct the sibling DAOs in the two Everywhere methods.
     */
    private Context context;

    public BaseDao(Context context) {
        super(context);
        // This queries getTableName() during construction, before subclass instance fields are
        // set, so overrides must not depend on them; the constant-returning overrides meet this.
        order = getMaxOrder();
        this.context=context;
    }

    public void deleteAll() {
        getWritableDatabase().execSQL("delete from " + getTableName());
    }

    public void deleteAllByClause(String clause) {
        // The clause is appended as raw SQL after where, e.g. parent_id='5'.
        getWritableDatabase().execSQL("delete from " + getTableName() + " where " + clause);
    }

    public DBCursor findAll() {
        // A null clause selects every row, sorted by display_order ascending.
        return query(null, ORDER_BY_ASC);
    }

    public DBCursor findByClause(String clause) {
        return query(clause, ORDER_BY_ASC);
    }

    public DBCursor findByAndSortByClauses(String clause, String orderBy) {
        return query(clause, orderBy);
    }

    public DBCursor findById(String id) {
        // Matches the _id column against the id quoted as a string literal, so 42 becomes
        // _id='42'.
        return query(COLUMN_ID + "=" + DatabaseUtils.sqlEscapeString(id), ORDER_BY_ASC);
    }

    public String getLastId() {
        // Sorts by display_order descending and reads only the first row, so the result is the _id
        // of the highest display_order row, or null when the table is empty or the read fails.
        DBCursor cursor = query(new String[] { COLUMN_ID }, null, ORDER_BY_DSEC, "1");
        String id = null;
        try {
            if (cursor.moveToNext()) {
                id = cursor.getString(0);
            }
        } catch (Exception ex) {

        } finally {
            cursor.close();
        }
        return id;
    }

    public String getLastIdByClause(String column, String clause) {
        // Same as getLastId, but for any column with an optional filter; returns null when no row
        // matches.
        DBCursor cursor = query(new String[] { column }, clause, ORDER_BY_DSEC, "1");
        String id = null;
        try {
            if (cursor.moveToNext()) {
                id = cursor.getString(0);
            }
        } catch (Exception ex) {

        } finally {
            cursor.close();
        }
        return id;
    }

    public String getLastIdByClauseWithOrder(String column, String clause) {
        // No sort order is passed, so the value comes from whichever matching row the query yields
        // first.
        DBCursor cursor = query(new String[] { column }, clause, null, "1");
        String id = null;
        try {
            if (cursor.moveToNext()) {
                id = cursor.getString(0);
            }
        } catch (Exception ex) {

        } finally {
            cursor.close();
        }
        return id;
    }

    public String getFirstId() {
        // The ascending sort makes this the _id of the lowest display_order row, or null on an
        // empty table.
        DBCursor cursor = query(new String[] { COLUMN_ID }, null, ORDER_BY_ASC, "1");
        String id = null;
        try {
            if (cursor.moveToNext()) {
                id = cursor.getString(0);
            }
        } catch (Exception ex) {

        } finally {
            cursor.close();
        }
        return id;
    }

    public DBCursor getFirstRow() {
        // Returns an open cursor over the row with the lowest display_order; the caller must close
        // it, and the same holds for getLastRow.
        return getFirstRowByClause(null);
    }

    public DBCursor getLastRow() {
        return getLastRowByClause(null);
    }

    public DBCursor getFirstRowByClause(String clause) {
        return query(null, clause, ORDER_BY_ASC, "1");
    }

    public DBCursor getLastRowByClause(String clause) {
        return query(null, clause, ORDER_BY_DSEC, "1");
    }

    public void insert(List<String> coulmns, List<Object> values) {
        // Does nothing when either list is null or empty. Otherwise both lists are joined in
        // order, so positions must match, and each value's toString is spliced in unchanged.
        if (coulmns != null && coulmns.size() > 0 && values != null && values.size() > 0) {
            String nameSql = TextUtils.join(",", coulmns);
            String valueSql = TextUtils.join(",", values);
            // e.g. columns [a, b] and values ['x', 3] give INSERT INTO t (a,b) VALUES ('x',3).
            String sql = "INSERT INTO " + getTableName() + " (" + nameSql + ") VALUES (" + valueSql + ")";
            execSQL(sql);
        }
    }

    public void update(String id, String column, Object value) {
        // Wraps one pair in lists and goes through the list overload, which BaseMatchCommentsDao
        // overrides.
        List<String> columns = new ArrayList<String>();
        List<Object> values = new ArrayList<Object>();
        columns.add(column);
        values.add(value);
        update(id, columns, values);
    }

    public void update(String id, List<String> coulmns, List<Object> values) {
        String clause = COLUMN_ID + "=" + DatabaseUtils.sqlEscapeString(id);
        updateByClause(clause, coulmns, values);
    }

    public void updateByClause(String clause, String column, Object value) {
        List<String> columns = new ArrayList<String>();
        List<Object> values = new ArrayList<Object>();
        columns.add(column);
        values.add(value);
        updateByClause(clause, columns, values);
    }

    public void updateByClause(String clause, List<String> coulmns, List<Object> values) {
        // A null clause or empty lists skips the statement entirely.
        if (clause != null && coulmns != null && coulmns.size() > 0 && values != null && values.size() > 0) {
            StringBuilder builder = new StringBuilder(1024);
            builder.append("update " + getTableName() + " set ");
            // Entries are paired by index and the loop runs over values, so columns must hold at
            // least as many entries; e.g. [a, b] with [1, 'x'] gives set a=1,b='x'.
            for (int i = 0; i < values.size(); i++) {
                if (i > 0) {
                    builder.append(",");
                }
                builder.append(coulmns.get(i) + "=" + values.get(i));
            }
            builder.append(" where " + clause);
            execSQL(builder.toString());
        }
    }

    public int getCount(String clause) {
        // count(*) counts every matching row, including rows with NULL columns.
        return getCount("*", clause);
    }

    /**
     * The clause is required here. count(column) counts only rows where that column is not NULL.
     */
    public int getCount(String column, String clause) {
        // e.g. column _id and clause display_order < 5 give select count(_id) from t Where
        // display_order < 5.
        String query = "select count(" + column + ") from " + getTableName() + " Where " + clause;
        DBCursor cursor = rawQuery(query);
        int count = 0;
        // The count stays 0 when no row comes back.
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    public int getMaxOrder() {
        String query = "select max(" + COLUMN_ORDER_BY + ") from " + getTableName();
        DBCursor cursor = rawQuery(query);
        // The default of 1 applies only when the query yields no row.
        int max = 1;
        if (cursor.moveToFirst()) {
            max = cursor.getInt(0);
        }
        cursor.close();
        return max;
    }
    
    public int getMinOrder() {
        String query = "select min(" + COLUMN_ORDER_BY + ") from " + getTableName();
        DBCursor cursor = rawQuery(query);
        // The default of -1 applies only when no row is returned.
        int min = -1;
        if (cursor.moveToFirst()) {
            min = cursor.getInt(0);
        }
        cursor.close();
        return min;
    }

    public int getCount() {
        String query = "select count(*) from " + getTableName();
        DBCursor cursor = rawQuery(query);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    public DBCursor getMaxValue(String coulmn) {
        // Returns the open cursor over the max row; the caller reads column 0 and closes it.
        String query = "select max(" + coulmn + ") from " + getTableName();
        return rawQuery(query);
    }
    
    public void updateLikeStateEverywhere(String commentId, List<String> coulmns, List<Object> values, List<String> commentaryCoulmns)
    {
        // A new DAO is built for each table on every call, and each one receives the same columns
        // and values keyed by the comment id.
        HomeFeedDao homeFeedDao = new HomeFeedDao(context);
        homeFeedDao.updateByCommentId(commentId, coulmns, values);
        
        CommentDetailDao commentDetailDao = new CommentDetailDao(context);
        commentDetailDao.updateByCommentId(commentId, coulmns, values);
        
        FullScreenCommentDao fullScreenCommentDao = new FullScreenCommentDao(context);
        fullScreenCommentDao.updateByCommentId(commentId, coulmns, values);
        
        CommentaryCommentsDao commentaryCommentsDao = new CommentaryCommentsDao(context);
        commentaryCommentsDao.updateByCommentId(commentId, coulmns, values);
        
        MatchCommentsDao matchCommentsDao = new MatchCommentsDao(context);
        matchCommentsDao.updateByCommentId(commentId, coulmns, values);
        
        CommentaryDao commentaryDao = new CommentaryDao(context);
        
        // The commentary table keys on commentary_id and uses its own column names, so
        // commentaryCoulmns must line up index by index with values.
        commentaryDao.updateByClause("commentary_id" + "=" + DatabaseUtils.sqlEscapeString(commentId), commentaryCoulmns, values);
    }
    
    public void updateFbShareStateEverywhere(String commentId, List<String> coulmns, List<Object> values, List<String> commentaryCoulmns){
    	 // Quotes the id once and reuses it in each comment_id clause; the five comment tables are
    	 // updated through updateByClause directly.
    	 String quotedId = DatabaseUtils.sqlEscapeString(commentId);
    	 HomeFeedDao homeFeedDao = new HomeFeedDao(context);
         homeFeedDao.updateByClause("comment_id" + "=" + quotedId, coulmns, values);
         
         CommentDetailDao commentDetailDao = new CommentDetailDao(context);
         commentDetailDao.updateByClause("comment_id" + "=" + quotedId, coulmns, values);
         
         FullScreenCommentDao fullScreenCommentDao = new FullScreenCommentDao(context);
         fullScreenCommentDao.updateByClause("comment_id" + "=" + quotedId, coulmns, values);
         
         CommentaryCommentsDao commentaryCommentsDao = new CommentaryCommentsDao(context);
         commentaryCommentsDao.updateByClause("comment_id" + "=" + quotedId, coulmns, values);
         
         MatchCommentsDao matchCommentsDao = new MatchCommentsDao(context);
         matchCommentsDao.updateByClause("comment_id" + "=" + quotedId, coulmns, values);
         
         CommentaryDao commentaryDao = new CommentaryDao(context);
         
         // The same id is matched against commentary_id, using the commentary-specific column
         // names.
         commentaryDao.updateByClause("commentary_id" + "=" + quotedId, commentaryCoulmns, values);
    }

}
