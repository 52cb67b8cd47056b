/*
 * Stores match comments parsed from server JSON as rows with a display_order. Regular inserts take
 * BaseDao's order counter and climb, while polled comments that are not yet stored take values
 * below the smallest order so they sort first. A batch insert skips ids already present. The
 * polling path rewrites a stored comment's text, child count, like tag and timestamp, and marks
 * the row is_updated.
 */
package com.torvilin.android.dao;

import android.content.Context;
import android.database.DatabaseUtils;

import com.torvilin.android.enums.Tag;
import com.torvilin.android.sqlite.DBCursor;
import com.torvilin.android.util.DateUtils;
import com.talrimex.cricket.Application;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the base class for all match related comments.
 * 
 */
public abstract class BaseMatchCommentsDao extends BaseCommentDao {
    /**
     * Seeded with the smallest display_order. Polled comments that are not yet stored take
     * --minOrder so they sort above existing rows, e.g. min 3 gives 2, then 1.
     */
    private int minOrder;
    
    public BaseMatchCommentsDao(Context context) {
        // super seeds order with the maximum display_order, and the minimum is read afterwards for
        // polling inserts.
        super(context);
        this.minOrder = getMinOrder();
    }

    @Override
    public void insert(JSONObject object) {
        // Uses the current counter value, then advances it, so consecutive inserts on this
        // instance get increasing positions.
        insert(object, order++);
    }

    public void insert(JSONObject jsonObj, int sortOrder) {
        try {
            // org.json's get throws when id is absent, and the catch then drops the whole object.
            if (jsonObj != null && jsonObj.get("id") != null) {

                List<String> coulmns = new ArrayList<String>();
                List<Object> values = new ArrayList<Object>();
                // The empty lists are filled by the base insert with this sort order; the picture
                // columns below are appended after whatever that call adds.
                super.insert(jsonObj, coulmns, values, sortOrder, true);

                if (jsonObj.has("picture")) {
                    JSONObject pictureObj = jsonObj.getJSONObject("picture");
                    if (pictureObj.has("autoHeight") && pictureObj.has("autoWidth") && pictureObj.has("basePath")
                            && pictureObj.has("name")) {
                        int autoHeight = pictureObj.getInt("autoHeight");
                        int autoWidth = pictureObj.getInt("autoWidth");
                        int screenWidth = Application.screenWidth;

                        // Scales the picture to the screen width while keeping its aspect ratio,
                        // then caps the height: a width of 1080 with a 600x800 source gives 1080 *
                        // 0.75 = 810.
                        int pictureHeight = (int) (screenWidth * (autoHeight / (float) autoWidth));
                        if (pictureHeight > Application.feedPictureMaxHeight) {
                            pictureHeight = Application.feedPictureMaxHeight;
                        }

                        coulmns.add("picture_path");
                        // e.g. basePath img/ and name a.jpg store 'img/sauto/a.jpg'.
                        values.add(DatabaseUtils.sqlEscapeString(pictureObj.getString("basePath") + "sauto/"
                                + pictureObj.getString("name")));
                        coulmns.add("picture_height");
                        values.add(pictureHeight);
                        if(pictureObj.has("isSameAsOriginal")){
                            coulmns.add("same_as_original");
                            // Stores 1 only when the value's text is exactly true; otherwise
                            // stores 0.
                            values.add(pictureObj.getString("isSameAsOriginal").equals("true")?1:0);
                        }
                    }
                }
                insert(coulmns, values);
            }
        } catch (Exception ex) {

        }
    }
    
    public void insert(JSONArray items) {
        for (int i = 0; i < items.length(); i++) {
            try {
                String commentId = items.getJSONObject(i).getString("id");
                // Existence is checked by comment_id, so re-delivered items are not duplicated; a
                // JSON error skips only that item.
                DBCursor cursor = findByClause("comment_id" + "=" + DatabaseUtils.sqlEscapeString(commentId));
                if (cursor.getCount() < 1)
                {
                    insert((JSONObject) items.get(i));
                }
                cursor.close();
            } catch (JSONException e) {
            }
        }
    }
    
    public void insertUpdateUserCommentFromPolling (JSONObject userComment){
        // updates a stored comment from the polled data, or inserts it above the current first row
        try {
            String commentId = "";
            
            if(userComment.has("id")){
                commentId = userComment.getString("id");
            }
            
            // The comment_id lookup decides between updating the stored row and inserting a new
            // one.
            DBCursor cursor = findByClause("comment_id" + "=" + DatabaseUtils.sqlEscapeString(commentId));
            int count = cursor.getCount();
            cursor.close();
            if(count>0){
                //need to update
                List<String> coulmns = new ArrayList<String>();
                List<Object> values = new ArrayList<Object>();
                if(userComment.has("text")){
                    coulmns.add("comment_text");
                    values.add(DatabaseUtils.sqlEscapeString(userComment.getString("text")));
                }

                if(userComment.has("childCommentsCount")){
                    coulmns.add("child_comment_count");
                    // The count is stored as a quoted text literal.
                    values.add(DatabaseUtils.sqlEscapeString(userComment.getString("childCommentsCount")));
                }
                
                if(userComment.has("commentTagsCounts")){
                    JSONArray commentTagsCountsArray = userComment.getJSONArray("commentTagsCounts");
                    if(commentTagsCountsArray.length()>0){
                        // Only the first tag entry is examined, and only a LIKE tag changes the
                        // like columns.
                        JSONObject objectTags = (JSONObject) commentTagsCountsArray.get(0);
                        
                        if(objectTags.has("tagId")){
                            int tagId = objectTags.getInt("tagId");
                            Tag tagType = Tag.getType(tagId);
                            if(Tag.LIKE.equals(tagType)){
                                if(objectTags.has("myTag")){
                                    coulmns.add(BaseTagDao.COLUMN_MY_LIKE_TAG);
                                    values.add(objectTags.getBoolean("myTag")?1:0);
                                }

                                if(objectTags.has("tagCount")){
                                    coulmns.add(BaseTagDao.COLUMN_LIKE_TAG_COUNT);
                                    values.add(objectTags.getInt("tagCount"));
                                }
                            }
                        }
                    }
                }
                
                if(userComment.has("lastModifiedTimeStamp")){
                    String latestTimestamp = userComment.getString("lastModifiedTimeStamp");
                    coulmns.add("last_modified_time_stamp");
                    values.add(DatabaseUtils.sqlEscapeString(latestTimestamp));
                    
                    // Reads the lowest display_order row, which exists because count was positive.
                    // If the polled timestamp is later, that row's timestamp is raised to match,
                    // so the top row carries the newest timestamp seen.
                    DBCursor item = getFirstRow();
                    item.moveToNext();
                        String comId = item.getString(COLUMN_ID);
                     String dbLatestTimestamp = item.getString("last_modified_time_stamp");
                     if(DateUtils.parseDate(dbLatestTimestamp, DateUtils.serverDateFormat).before(DateUtils.parseDate(latestTimestamp, DateUtils.serverDateFormat)))
                     {
                         update(comId, "last_modified_time_stamp", DatabaseUtils.sqlEscapeString(latestTimestamp));
                     }
                     item.close();
                }
                
                coulmns.add("is_updated");
                values.add(1);
                
                // Applies the gathered columns to rows with this comment_id; is_updated is written
                // even when no other field was present.
                updateByCommentId(commentId, coulmns , values);
            }else{
                //need to insert
                insert(userComment, --minOrder);
            }
        } catch (JSONException e) {
            
            
        }
    }
    
    @Override
    public void update(String id,List<String> coulmns, List<Object> values) {
        // Uses the same _id match as BaseDao, then the clause-based update.
        String clause = COLUMN_ID + "=" + DatabaseUtils.sqlEscapeString(id);
        updateByClause(clause, coulmns, values);
    }
    
    
    public int getItemCountTillSequence(String commentId){
        // Looks the row up by _id; if it is absent, the count stays 0.
        DBCursor cursor = findById(commentId);
        int count = 0;
        
        if(cursor.moveToFirst()){
            int sort = cursor.getInt(COLUMN_ORDER_BY);
            String clause = COLUMN_ORDER_BY+" < "+ sort;
            
            // Counts rows with a smaller display_order and a non-null _id, which gives the
            // zero-based position: orders 1, 2 and 5 with target 5 give 2.
            count = getCount(COLUMN_ID, clause);
        }
        cursor.close();        
        
        return count;
    }
    
    @Override
    public String getLastId() {
        // Returns comment_id rather than _id for the highest display_order row, or null if there
        // is none.
        DBCursor cursor = query(new String[] { "comment_id" }, null, ORDER_BY_DSEC, "1");
        String id = null;
        try {
            if (cursor.moveToNext()) {
                id = cursor.getString("comment_id");
            }
        } catch (Exception ex) {

        } finally {
            cursor.close();
        }
        return id;
    }
}
