/*
 * Binds the inherited match-comment behaviour to the match_comments table and builds its creation
 * SQL through the inherited schema builder.
 */
package com.torvilin.android.dao;

import android.content.Context;

public class MatchCommentsDao extends BaseMatchCommentsDao {
    
    public static final String TABLE_NAME = "match_comments";

    public MatchCommentsDao(Context context) {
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
