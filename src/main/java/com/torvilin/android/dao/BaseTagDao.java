package com.torvilin.android.dao;

/**
 * This is the base interface for sub tables. The idea is to have the common table columns
 * in one place 
 * 
 */
public interface BaseTagDao {

    /**
     * Like-tag columns shared by comment tables. Polling writes the count and a 1/0 "my tag" flag
     * into them.
     */
    public static final String COLUMN_LIKE_TAG_COUNT = "like_tag_count";
    public static final String COLUMN_MY_LIKE_TAG = "i_used_like_tag";    
    public static final String COLUMN_LIKE_TAG_IN_PROGRESS = "like_tag_in_progress";    
}
