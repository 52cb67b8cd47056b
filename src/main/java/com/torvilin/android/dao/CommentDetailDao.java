/*
 * Stores one comment thread in comment_detail: top-level comments or a copied commentary row, plus
 * child comments linked by parent_id. Top-level rows take display_order from parentSortOrder,
 * which the JSONArray insert advances before each item. Children take positions counted up from
 * the order passed in, and nested childComments are inserted recursively after their parent's row.
 * Reads return a parent's child count, its first or last child, and the top-level comment id. The
 * like helpers update commentary rows matched by both match id and commentary id.
 */
package com.torvilin.android.dao;

import android.content.Context;
import android.database.DatabaseUtils;

import com.torvilin.android.sqlite.DBCursor;
import com.torvilin.android.util.Util;
import com.talrimex.cricket.Application;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores a comment or commentary entry together with its child comments.
 * 
 */
public class CommentDetailDao extends BaseCommentDao {
    /**
     * The JSONArray insert increments this before each item, so the first item gets
     * Integer.MIN_VALUE + 1; a direct single insert or insertCommentary uses whatever value it
     * currently holds.
     */
    private int parentSortOrder = Integer.MIN_VALUE;

    public static final String TABLE_NAME = "comment_detail";
    public static final String COLUMN_MATCH_ID = "match_id";
    public static final String COLUMN_EVENT_TYPE = "event_type";
    public static final String COLUMN_COMMENTARY_ID = "commentary_id";
    public static final String COLUMN_PARENT_ID = "parent_id";
    public static final String COLUMN_DELIVERY = "delivery";
    public static final String COLUMN_SCORE = "score";
    public static final String COLUMN_SCORE_EXTRA = "score_extra";
    public static final String COLUMN_COMMENTARY = "commentary";
    public static final String COLUMN_IS_COMMENTARY = "is_commentary";
    public static final String COLUMN_LIKE_COUNT = "like_count";
    public static final String COLUMN_IS_MY_LIKE_INPROGRESS = "is_my_like_inprogress";
    public static final String COLUMN_MY_LIKE_STATE = "my_like_state";
    public static final String COLUMN_COMMENT_COUNT = "commentary_comment_count";
    public static final String COLUMN_CHILD_COMMENT_LOADING = "child_comment_loading";

    public CommentDetailDao(Context context) {
        super(context);
    }

    public void insert(JSONArray items, String parentId, Integer order) {
        try {
            for (int i = 0; i < items.length(); i++) {
                try {
                    JSONObject item = (JSONObject) items.get(i);
                    // Items get order+1, order+2 and so on, e.g. order 4 with three items gives 5,
                    // 6 and 7. A null order fails on the first increment, and the outer catch ends
                    // the loop.
                    insert(item, parentId, ++order);
                } catch (JSONException e) {
                }
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void insert(JSONObject object) {
        // With no parent, the row uses parentSortOrder and its children count up from 0.
        insert(object, null, 0);
    }

    public void insert(JSONArray comments) {
        for (int i = 0; i < comments.length(); i++) {
            try {
                // Advanced before each insert so every array item gets its own top-level position.
                ++parentSortOrder;
                insert((JSONObject) comments.get(i));
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Only moveToFirst is called on the cursor; it is not closed here, so the caller keeps
     * ownership.
     */
    public void insertCommentary(DBCursor cur) {
        try {
            if (cur.moveToFirst()) // copies the commentary fields from the first row of the cursor
            {
                List<String> coulmns = new ArrayList<String>();
                List<Object> values = new ArrayList<Object>();
                coulmns.add(COLUMN_MATCH_ID);
                // Text columns are quoted with sqlEscapeString, and integer columns go in bare.
                values.add(DatabaseUtils.sqlEscapeString(cur.getString(COLUMN_MATCH_ID)));
                coulmns.add(COLUMN_EVENT_TYPE);
                values.add(cur.getInt(COLUMN_EVENT_TYPE));
                coulmns.add(COLUMN_COMMENTARY_ID);
                values.add(DatabaseUtils.sqlEscapeString(cur.getString(COLUMN_COMMENTARY_ID)));
                coulmns.add(COLUMN_DELIVERY);
                values.add(DatabaseUtils.sqlEscapeString(cur.getString(COLUMN_DELIVERY)));
                coulmns.add(COLUMN_SCORE);
                values.add(cur.getInt(COLUMN_SCORE));
                coulmns.add(COLUMN_SCORE_EXTRA);
                values.add(DatabaseUtils.sqlEscapeString(cur.getString(COLUMN_SCORE_EXTRA)));
                coulmns.add(COLUMN_COMMENTARY);
                values.add(DatabaseUtils.sqlEscapeString(cur.getString(COLUMN_COMMENTARY)));
                coulmns.add(COLUMN_IS_COMMENTARY);
                values.add(cur.getInt(COLUMN_IS_COMMENTARY));
                coulmns.add(COLUMN_LIKE_COUNT);
                values.add(cur.getInt(COLUMN_LIKE_COUNT));
                coulmns.add(COLUMN_MY_LIKE_STATE);
                values.add(cur.getInt(COLUMN_MY_LIKE_STATE));
                coulmns.add(COLUMN_IS_MY_LIKE_INPROGRESS);
                values.add(cur.getInt(COLUMN_IS_MY_LIKE_INPROGRESS));
                coulmns.add(COLUMN_COMMENT_COUNT);
                // The source column comment_count is renamed to this table's
                // commentary_comment_count.
                values.add(cur.getInt("comment_count"));
                coulmns.add(COLUMN_ORDER_BY);
                // The commentary row sorts at the current top-level position.
                values.add(parentSortOrder);
                insert(coulmns, values);
            }
        } catch (Exception ex) {

        }
    }

    public void insert(JSONObject jsonObj, String parentId, Integer order) {
        try {
            // A missing id makes get throw, and the catch skips both the object and its children.
            if (jsonObj != null && jsonObj.get("id") != null) {
                List<String> coulmns = new ArrayList<String>();
                List<Object> values = new ArrayList<Object>();
                String commentId = null;

                if (jsonObj.has("id")) {
                    commentId = jsonObj.getString("id");
                }

                // Top-level rows (null parentId) use parentSortOrder, and children use the order
                // handed down, e.g. a child at order 3 gets display_order 3.
                int orderBy = parentId == null ? parentSortOrder : order;
                super.insert(jsonObj, coulmns, values, orderBy, true);

                if (jsonObj.has("picture")) {
                    JSONObject pictureObj = jsonObj.getJSONObject("picture");
                    if (pictureObj.has("autoHeight") && pictureObj.has("autoWidth") && pictureObj.has("basePath")
                            && pictureObj.has("name")) {
                        int autoHeight = pictureObj.getInt("autoHeight");
                        int autoWidth = pictureObj.getInt("autoWidth");
                        int screenWidth = Application.screenWidth;

                        // Scales the height to the screen width by the aspect ratio without a cap,
                        // e.g. a width of 1080 with a 600x800 source gives 810.
                        int pictureHeight = (int) (screenWidth * (autoHeight / (double) autoWidth));

                        coulmns.add("picture_path");
                        values.add(DatabaseUtils.sqlEscapeString(pictureObj.getString("basePath") + "sauto/"
                                + pictureObj.getString("name")));
                        coulmns.add("picture_height");
                        values.add(pictureHeight);
                        if (pictureObj.has("isSameAsOriginal")) {
                            coulmns.add("same_as_original");
                            values.add(pictureObj.getString("isSameAsOriginal").equals("true") ? 1 : 0);
                        }
                    }
                }
                // parent_id is written only for a non-empty parent, so top-level rows keep it
                // NULL, which getParentCommentId relies on.
                if (!Util.isNullOrEmpty(parentId)) {
                    coulmns.add(CommentDetailDao.COLUMN_PARENT_ID);
                    values.add(DatabaseUtils.sqlEscapeString(parentId));
                }
                // The parent row is written before its children are recursed.
                insert(coulmns, values);

                if (jsonObj.has("childComments")) {
                    JSONArray childComments = jsonObj.getJSONArray("childComments");

                    if (order == null)
                        order = 0;

                    // Children take commentId as their parent and count up from the local order,
                    // e.g. order 0 with two children gives 1 and 2; the increments stay inside
                    // this call.
                    for (int i = 0; i < childComments.length(); i++) {
                        try {
                            JSONObject item = (JSONObject) childComments.get(i);
                            insert(item, commentId, ++order);
                        } catch (JSONException e) {
                        }
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    public int getChildCommentCount(String parentId) {
        String clause = CommentDetailDao.COLUMN_PARENT_ID + "=" + DatabaseUtils.sqlEscapeString(parentId);
        // Counts every row whose parent_id equals the quoted id.
        return getCount("*", clause);
    }

    public DBCursor getFirstRow(String parentId) {
        String clause = CommentDetailDao.COLUMN_PARENT_ID + "=" + DatabaseUtils.sqlEscapeString(parentId);
        // Returns an open cursor over that parent's child with the lowest display_order; the
        // caller closes it.
        return getFirstRowByClause(clause);
    }

    public DBCursor getLastRow(String parentId) {
        String clause = CommentDetailDao.COLUMN_PARENT_ID + "=" + DatabaseUtils.sqlEscapeString(parentId);
        // Returns an open cursor over that parent's child with the highest display_order; the
        // caller closes it.
        return getLastRowByClause(clause);
    }

    public String getParentCommentId() {
        // Rows with neither a parent nor a commentary id are top-level comments; the first one
        // returned is used, and null means there is none.
        String clause = COLUMN_PARENT_ID + " IS NULL AND " + COLUMN_COMMENTARY_ID + " IS NULL";
        String query = "SELECT " + "comment_id" + " FROM " + getTableName() + " WHERE " + clause;
        DBCursor cursor = rawQuery(query);
        String id = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getString(0);
            }
            cursor.close();
        }
        return id;
    }

    public void updateCommentaryLikeProgress(String matchId, String commentaryId, int progressStatus) {
        List<String> coulmns = new ArrayList<String>();
        List<Object> values = new ArrayList<Object>();
        coulmns.add(COLUMN_IS_MY_LIKE_INPROGRESS);
        values.add(progressStatus);
        // Both ids must match, so only that commentary's rows within that match change.
        String clause = CommentDetailDao.COLUMN_MATCH_ID + "=" + DatabaseUtils.sqlEscapeString(matchId) + " AND "
                + CommentDetailDao.COLUMN_COMMENTARY_ID + "=" + DatabaseUtils.sqlEscapeString(commentaryId);
        updateByClause(clause, coulmns, values);
    }

    public void updateCommentaryLikeAndCount(String matchId, String commentaryId, int likeState, int likeCount) {
        List<String> coulmns = new ArrayList<String>();
        List<Object> values = new ArrayList<Object>();
        coulmns.add(COLUMN_MY_LIKE_STATE);
        values.add(likeState);
        // A negative likeCount such as -1 updates the like state but leaves the stored count
        // unchanged.
        if (likeCount > -1) {
            coulmns.add(COLUMN_LIKE_COUNT);
            values.add(likeCount);
        }
        String clause = CommentDetailDao.COLUMN_MATCH_ID + "=" + DatabaseUtils.sqlEscapeString(matchId) + " AND "
                + CommentDetailDao.COLUMN_COMMENTARY_ID + "=" + DatabaseUtils.sqlEscapeString(commentaryId);
        updateByClause(clause, coulmns, values);
    }

    @Override
    protected String getTableName() {
        // Every inherited SQL statement targets this table through this name.
        return TABLE_NAME;
    }

    public static String getTableSchema() {
        List<String> coulmns = new ArrayList<String>();
        // Lists this table's own columns with their SQLite types for the inherited schema builder.
        coulmns.add(CommentDetailDao.COLUMN_PARENT_ID +" text");
        coulmns.add(CommentDetailDao.COLUMN_CHILD_COMMENT_LOADING +" integer");
        coulmns.add(CommentDetailDao.COLUMN_MATCH_ID +" text");
        coulmns.add(CommentDetailDao.COLUMN_EVENT_TYPE+" integer");
        coulmns.add(CommentDetailDao.COLUMN_COMMENTARY_ID+" text");
        coulmns.add(CommentDetailDao.COLUMN_DELIVERY+" text");
        coulmns.add(CommentDetailDao.COLUMN_SCORE+" integer");
        coulmns.add(CommentDetailDao.COLUMN_SCORE_EXTRA+" text");
        coulmns.add(CommentDetailDao.COLUMN_COMMENTARY+" text");
        coulmns.add(CommentDetailDao.COLUMN_IS_COMMENTARY+" integer");
        coulmns.add(CommentDetailDao.COLUMN_LIKE_COUNT+" integer");
        coulmns.add(CommentDetailDao.COLUMN_MY_LIKE_STATE+" integer");
        coulmns.add(CommentDetailDao.COLUMN_IS_MY_LIKE_INPROGRESS+" integer");
        coulmns.add(CommentDetailDao.COLUMN_COMMENT_COUNT+" integer");

        return getTableSchema(TABLE_NAME, coulmns, true);
    }

}
