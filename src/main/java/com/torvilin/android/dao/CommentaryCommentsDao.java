/*
 * Points the match-comment storage, ordering and polling logic at the commentary_comments table,
 * passing no extra columns to the schema builder.
 */
package com.torvilin.android.dao;

import android.content.Context;

/**
 * Dao for the commentary_comments table.
 * 
 */
public class CommentaryCommentsDao extends BaseMatchCommentsDao {
    public static final String TABLE_NAME = "commentary_comments";

    public CommentaryCommentsDao(Context context) {
        super(context);
    }
    
    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    public static String getTableSchema() {
        return getTableSchema(TABLE_NAME, null, true);
    }
}
