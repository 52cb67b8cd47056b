/*
 * Stores comments for a full-screen view in the full_screen_comment table, either from a JSON
 * object or by copying a row read from another comment table. Both insert paths first look up
 * comment_id and return early if a row already exists, so one id gives one row. The JSON path
 * passes its column and value lists to the inherited insert, then appends picture columns with a
 * height scaled to the screen width and capped. The row-copy path picks one of two column mappings
 * by isCommentary. Both paths finish with a single insert(columns, values).
 */
package com.torvilin.android.dao;

import android.content.Context;
import android.database.DatabaseUtils;

import com.torvilin.android.sqlite.DBCursor;
import com.talrimex.cricket.Application;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FullScreenCommentDao extends BaseCommentDao {
	public static final String TABLE_NAME = "full_screen_comment";
	
	public FullScreenCommentDao(Context context) {
		super(context);
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}
	
	@Override
	public void insert(JSONObject object) {
	    try {
	        // A missing id makes getString throw; the catch below prints it and nothing is stored.
	        DBCursor existing = findByClause("comment_id=" + DatabaseUtils.sqlEscapeString(object.getString("id")));
	        // The cursor is closed on both the duplicate path and the continue path.
	        if (existing.moveToFirst()) {
	            existing.close();
	            return;
	        }
	        existing.close();
	        List<String> columns = new ArrayList<String>();
	        List<Object> values = new ArrayList<Object>();
	        // order++ passes the current order and then increments the shared field, so the next
	        // comment gets the following value.
	        super.insert(object, columns, values, order++, true);
	        if  (object.has("picture")) {
	            JSONObject picture = object.getJSONObject("picture");
	            if (picture.has("autoHeight") && picture.has("autoWidth") && picture.has("basePath") && picture.has("name")) {
	                int pHeight = picture.getInt("autoHeight");
	                int pWidth = picture.getInt("autoWidth");
	                int screenWidth = Application.screenWidth;
	                // Float division keeps the ratio from truncating to zero. For example,
	                // autoHeight 600, autoWidth 800 and screenWidth 1080 give 0.75 * 1080 = 810. A
	                // zero autoWidth gives infinity, which casts to Integer.MAX_VALUE and is then
	                // capped below.
	                int normalizedHeight = (int)(((float)pHeight/(float)pWidth)*screenWidth);
	                int maxAllowedHeight = Application.feedPictureMaxHeight;
	                // With a cap of 700, the 810 above would be stored as 700.
	                if (normalizedHeight>maxAllowedHeight){
	                    normalizedHeight = maxAllowedHeight;
	                }
	                columns.add("picture_path");
	                // Strings go into values already quoted as SQL literals, while numbers are
	                // added as-is.
	                values.add(DatabaseUtils.sqlEscapeString(picture.getString("basePath") + "sauto/" + picture.getString("name")));
	                columns.add("picture_height");
	                values.add(normalizedHeight);
	                if (picture.has("isSameAsOriginal")) {
	                    columns.add("same_as_original");
	                    // Only the text "true" stores 1, and any other value stores 0.
	                    values.add(picture.getString("isSameAsOriginal").equals("true") ? 1 : 0);
	                }
	            }
	        }
	        insert(columns, values);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

    public void insertFromDb(DBCursor row, boolean isCommentary) {
        // A commentary row keeps its id in commentary_id, which is stored here as comment_id.
        String commentId = row.getString(isCommentary ? "commentary_id" : "comment_id");
        // A null id is written as comment_id=null, which SQL never matches, so null ids are never
        // treated as duplicates.
        DBCursor existing = findByClause("comment_id=" + (commentId == null ? "null" : DatabaseUtils.sqlEscapeString(commentId)));
        if (existing.moveToFirst()) {
            existing.close();
            return;
        }
        existing.close();
        List<String> columns = new ArrayList<String>();
        List<Object> values = new ArrayList<Object>();
        if (isCommentary) {
            getCommentValuesFromCommentaryDao(row, columns, values);
        }
        else {
            getCommentValuesFromBaseCommentDao(row, columns, values);
        }
        insert(columns, values);
    }

    /**
     * The source row uses the same column names as this table. String values are re-quoted as SQL
     * literals, and the rest are read as ints.
     */
    private void getCommentValuesFromBaseCommentDao(DBCursor row,
            List<String> columns, List<Object> values) {
        columns.add("comment_id");
        values.add(DatabaseUtils.sqlEscapeString(row.getString("comment_id")));
        columns.add("picture_path");
        values.add(DatabaseUtils.sqlEscapeString(row.getString("picture_path")));
        columns.add("same_as_original");
        values.add(row.getInt("same_as_original"));
        columns.add("like_tag_count");
        values.add(row.getInt("like_tag_count"));
        columns.add("i_used_like_tag");
        values.add(row.getInt("i_used_like_tag"));
        columns.add("child_comment_count");
        values.add(row.getInt("child_comment_count"));
        columns.add("me_commented");
        values.add(row.getInt("me_commented"));
        columns.add("fb_shares");
        values.add(row.getInt("fb_shares"));
        columns.add("me_shared_fb");
        values.add(row.getInt("me_shared_fb"));
    }

    /**
     * Commentary rows use different names: for example, thumbnail_url becomes picture_path,
     * like_count becomes like_tag_count and my_like_state becomes i_used_like_tag.
     */
    private void getCommentValuesFromCommentaryDao(DBCursor row,
            List<String> columns, List<Object> values) {
        columns.add("comment_id");
        values.add(DatabaseUtils.sqlEscapeString(row.getString("commentary_id")));
        columns.add("picture_path");
        values.add(DatabaseUtils.sqlEscapeString(row.getString("thumbnail_url")));
        columns.add("same_as_original");
        values.add(row.getInt("pic_same_as_orig"));
        columns.add("like_tag_count");
        values.add(row.getInt("like_count"));
        columns.add("i_used_like_tag");
        values.add(row.getInt("my_like_state"));
        columns.add("child_comment_count");
        values.add(row.getInt("comment_count"));
        columns.add("me_commented");
        values.add(row.getInt("me_commented"));
        columns.add("fb_shares");
        values.add(row.getInt("fb_share_count"));
        columns.add("me_shared_fb");
        values.add(row.getInt("me_shared"));
    }

	/**
	 * The table name is passed to the inherited schema builder.
	 */
	public static String getTableSchema() {
	    return getTableSchema(TABLE_NAME, null, true);
	}	
}
