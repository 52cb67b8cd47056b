/*
 * Turns JSON match events into rows of one SQLite table, and answers the list, paging and
 * like-state queries that read them back. insert(JSONObject) flattens each event into parallel
 * column and value lists, removes earlier rows for that event id and filter type, and writes the
 * event row. It then adds one row per user comment on the event's first commentary through
 * insertUserComment; both paths call insertTagsCounts to append the like columns. Reads sort by
 * sequence descending and sub-sequence ascending, so an event row (sub-sequence 0) comes just
 * before its user comments (1, 2, ...). When the poller feeds events, getMinSequence decides
 * whether an event is older than anything stored, and such events are kept only as bare
 * placeholders.
 */
package com.torvilin.android.dao;

import android.content.Context;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.torvilin.android.sqlite.DBCursor;
import com.torvilin.android.util.Util;
import com.talrimex.cricket.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every write builds a pair of parallel lists: each columns.add is followed by exactly one
 * values.add, with text added already quoted by DatabaseUtils.sqlEscapeString and numbers added
 * raw, so a branch that adds a column must add exactly one value on every path.
 */
public class CommentaryDao extends BaseDao {

    /**
     * The tagId that insertTagsCounts counts as a like; tag entries with any other tagId are
     * ignored.
     */
    public static final int TAG_LIKE = 1;

    // Ball Types
    public static final int BALL_TYPE_REGULAR = 1;
    /**
     * Ball type ids read from delivery.ballType.id: insert maps NO, BYE_NO, LEG_BYE_NO and
     * ILLEGIT_OFF_BAT to "NB", WIDE to "WB", LEG_BYE to "LB" and BYE to "B", while REGULAR and
     * unknown ids leave the score extra blank.
     */
    public static final int BALL_TYPE_NO = 2;
    public static final int BALL_TYPE_WIDE = 3;
    public static final int BALL_TYPE_LEG_BYE = 4;
    public static final int BALL_TYPE_BYE = 5;
    public static final int BALL_TYPE_ILLEGIT_OFF_BAT = 6;
    public static final int BALL_TYPE_LEG_BYE_NO = 7;
    public static final int BALL_TYPE_BYE_NO = 8;

    // Event Type
    public static final int EVENT_TYPE_DELIVERY = 1;
    /**
     * DELIVERY and OVER_SUMMARY come from a feed event's eventType.id, COMMENT is written by
     * insertUserComment, and 0 marks events with no type or stripped detail; findByMatchId and
     * getItemCountTillSequence return only these three types, so rows typed 0 never appear in the
     * list.
     */
    public static final int EVENT_TYPE_COMMENT = 2;
    public static final int EVENT_TYPE_OVER_SUMMARY = 6;

    public static final String TABLE_NAME = "commentary";
    public static final String COLUMN_MATCH_ID = "match_id";
    public static final String COLUMN_LAST_UPDATE_NUMBER = "last_update_number";
    /**
     * Holds the feed's sortOrder, 0 when it is missing; user comment rows copy their parent's
     * value so they sort next to it.
     */
    public static final String COLUMN_SEQUENCE = "sequence";
    /**
     * 0 for event rows and k + 1 for the k-th user comment, which places comments after their
     * event in ascending order.
     */
    public static final String COLUMN_SUB_SEQUENCE = "sub_sequence";
    /**
     * Supplied by the caller of insert rather than the feed; deleteEventById and the list queries
     * all include it, so the same event id can hold separate rows for each filter type.
     */
    public static final String COLUMN_INTERNAL_FILTER_TYPE = "internal_filter_type"; // not from API
    /**
     * User comment rows carry their parent's event id here too, so deleting by an event id removes
     * the event together with its comments.
     */
    public static final String COLUMN_EVENT_ID = "event_id";
    public static final String COLUMN_EVENT_TYPE = "event_type";

    /**
     * "0" on event rows and the parent event id on user comment rows; getLastEventId filters on
     * '0' to look only at event rows.
     */
    public static final String COLUMN_EVENT_ID_PARENT = "event_id_parent";

    /**
     * The id of the event's first commentary, or of the user comment itself, and empty when
     * absent; the like updates and findByCommentaryId key on this column.
     */
    public static final String COLUMN_COMMENTARY_ID = "commentary_id";
    public static final String COLUMN_DELIVERY = "delivery";
    public static final String COLUMN_SCORE = "score";
    public static final String COLUMN_SCORE_EXTRA = "score_extra";
    public static final String COLUMN_COMMENTARY = "commentary";

    /**
     * 1 for event rows and 0 for user comment rows.
     */
    public static final String COLUMN_IS_COMMENTARY = "is_commentary";

    public static final String COLUMN_THUMBNAIL_URL = "thumbnail_url";
    public static final String COLUMN_THUMBNAIL_HEIGHT = "thumbnail_height";

    public static final String COLUMN_LIKE_COUNT = "like_count";
    public static final String COLUMN_MY_LIKE_STATE = "my_like_state";
    /**
     * Reset to 0 by every insert through insertTagsCounts and changed afterwards only by
     * updateMyLikeProgress.
     */
    public static final String COLUMN_IS_MY_LIKE_INPROGRESS = "is_my_like_inprogress"; // not from API
    public static final String COLUMN_COMMENT_COUNT = "comment_count";

    public static final String COLUMN_COMMENTER_NAME = "commenter_name";
    public static final String COLUMN_COMMENTER_PROFILE_PHOTO_URL = "commenter_profile_photo_url";
    public static final String COLUMN_COMMENTER_TEAM_SHORT_NAME = "commenter_team_short_name";
    /**
     * Holds "000000" whenever the feed gives no color, the row is an event row, or the commenter
     * is an internal user.
     */
    public static final String COLUMN_COMMENTER_TEAM_COLOR = "commenter_team_color";
    public static final String COLUMN_IS_COMMENTER_EXPERT_OR_FRIEND_EXPERT = "is_commenter_expert_or_friend_expert";

    /**
     * Rows holding 0 are skipped by findByMatchId and getItemCountTillSequence; insert derives it
     * from the parsed fields, insertUserComment from the feed flag.
     */
    public static final String COLUMN_SHOW_IN_COMMENTARY = "show_in_commentary";

    public static final String COLUMN_FACEBOOK_SHARE_COUNT = "fb_share_count";
    public static final String COLUMN_FACEBOOK_ME_SHARED = "me_shared";
    public static final String COLUMN_ME_COMMENTED = "me_commented";

    /**
     * Written only for user comments whose picture object has both basePath and isSameAsOriginal.
     */
    public static final String COLUMN_PICTURE_SAME_AS_ORIGINAL = "pic_same_as_orig";

    // twitter
    public static final String COLUMN_IS_TWEET = "is_tweet";   // not from API
    /**
     * The tweet columns are filled only for user comments carrying a tweet object, and then only
     * for the keys that object has.
     */
    public static final String COLUMN_TWEET_NAME = "tweet_name";
    public static final String COLUMN_TWEET_TEXT = "tweet_text";
    public static final String COLUMN_TWEET_PIC_URL = "tweet_pic_url";

    @Override
    protected String getTableName() {
        // Used by the queries below to name the table.
        return TABLE_NAME;
    }

    public CommentaryDao(Context context) {
        super(context);
    }

    /**
     * Joins the column definitions with commas into one CREATE TABLE statement; because of IF NOT
     * EXISTS, running it where the table already exists changes nothing, so adding a column to
     * this list does not add it to an existing table.
     */
    public static String getTableSchema() {

        List<String> schemaArray = new ArrayList<>();

        // primary id
        schemaArray.add("_id integer primary key");

        schemaArray.add(COLUMN_MATCH_ID + " text");
        schemaArray.add(COLUMN_EVENT_ID + " text");
        schemaArray.add(COLUMN_LAST_UPDATE_NUMBER + " integer");
        // Declared double so fractional sortOrder values keep their relative order.
        schemaArray.add(COLUMN_SEQUENCE + " double");
        schemaArray.add(COLUMN_SUB_SEQUENCE + " integer");
        schemaArray.add(COLUMN_INTERNAL_FILTER_TYPE + " integer");
        schemaArray.add(COLUMN_EVENT_TYPE + " integer");
        schemaArray.add(COLUMN_EVENT_ID_PARENT + " text");
        schemaArray.add(COLUMN_COMMENTARY_ID + " text");
        schemaArray.add(COLUMN_DELIVERY + " text");
        schemaArray.add(COLUMN_SCORE + " integer");
        schemaArray.add(COLUMN_SCORE_EXTRA + " text");
        schemaArray.add(COLUMN_COMMENTARY + " text");
        schemaArray.add(COLUMN_IS_COMMENTARY + " integer");
        schemaArray.add(COLUMN_THUMBNAIL_URL + " text");
        schemaArray.add(COLUMN_THUMBNAIL_HEIGHT + " integer");
        schemaArray.add(COLUMN_LIKE_COUNT + " integer");
        schemaArray.add(COLUMN_MY_LIKE_STATE + " integer");
        schemaArray.add(COLUMN_IS_MY_LIKE_INPROGRESS + " integer");
        schemaArray.add(COLUMN_COMMENT_COUNT + " integer");

        schemaArray.add(COLUMN_COMMENTER_NAME + " text");
        schemaArray.add(COLUMN_COMMENTER_PROFILE_PHOTO_URL + " text");
        schemaArray.add(COLUMN_COMMENTER_TEAM_SHORT_NAME + " text");
        schemaArray.add(COLUMN_COMMENTER_TEAM_COLOR + " text");
        schemaArray.add(COLUMN_IS_COMMENTER_EXPERT_OR_FRIEND_EXPERT + " integer");

        schemaArray.add(COLUMN_SHOW_IN_COMMENTARY + " integer");


        schemaArray.add(COLUMN_FACEBOOK_SHARE_COUNT + " integer");
        schemaArray.add(COLUMN_FACEBOOK_ME_SHARED + " integer");
        schemaArray.add(COLUMN_ME_COMMENTED + " integer");

        schemaArray.add(COLUMN_PICTURE_SAME_AS_ORIGINAL + " integer");

        // twitter
        schemaArray.add(COLUMN_IS_TWEET + " integer");
        schemaArray.add(COLUMN_TWEET_NAME + " text");
        schemaArray.add(COLUMN_TWEET_TEXT + " text");
        schemaArray.add(COLUMN_TWEET_PIC_URL + " text");

        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + TextUtils.join(",", schemaArray) + ")";
    }

    /**
     * Handles elements one at a time in array order, passing each to the single-event insert with
     * the same match, filter type and poller flag; a JSONException while reading index i skips
     * only that element.
     */
    public void insert(JSONArray jsonArray, String matchId, int internalFilterType,
                       boolean calledFromPoller) {
        for (int i = 0; i < jsonArray.length(); i++)
            try {
                JSONObject parentObject = (JSONObject) jsonArray.get(i);
                insert(parentObject, matchId, internalFilterType, calledFromPoller);
            } catch (JSONException je) {
            }
    }

    /**
     * Stores one event. An exception thrown before deleteEventById leaves the event's existing
     * rows untouched, because the outer catch ends the call silently; once the event row is
     * written, an exception can only cut short the user comment loop below.
     */
    public void insert(JSONObject eventObject, String matchId, int internalFilterType,
                       boolean calledFromPoller) {

        try {

            if (eventObject == null) return;

            // getString throws when "id" is absent, and the outer catch turns that into a silent
            // return with nothing written.
            String referenceId = eventObject.getString("id");

            if (referenceId == null || Util.isNullOrEmpty(referenceId)) return;
            if (matchId == null || Util.isNullOrEmpty(matchId)) return;

            List<String> columns = new ArrayList<>();
            List<Object> values = new ArrayList<>();

            // matchId
            columns.add(COLUMN_MATCH_ID);
            // The escaped string is a quoted SQL literal, which is why text values go into the
            // list through sqlEscapeString.
            values.add(DatabaseUtils.sqlEscapeString(matchId));

            // lastUpdateNumber
            long lastUpdateNumber = 0L;
            // Defaults to 0 when absent; getMaxLastUpdateNumber later reads the largest stored
            // value for the match and filter.
            if (eventObject.has("lastUpdateNumber")) {
                lastUpdateNumber = eventObject.getLong("lastUpdateNumber");
            }
            columns.add(COLUMN_LAST_UPDATE_NUMBER);
            values.add(lastUpdateNumber);

            // internalFilterType
            columns.add(COLUMN_INTERNAL_FILTER_TYPE);
            values.add(internalFilterType);

            // sortOrder
            double sequence = 0;
            // A missing sortOrder leaves sequence 0, which getMinSequence and getLastEventId both
            // ignore.
            if (eventObject.has("sortOrder")) {
                sequence = eventObject.getDouble("sortOrder");
            }
            columns.add(COLUMN_SEQUENCE);
            values.add(sequence);

            // sub seq
            int sub_sequence = 0;
            // Event rows always take sub-sequence 0, ahead of their user comments at 1 and upward.
            columns.add(COLUMN_SUB_SEQUENCE);
            values.add(sub_sequence);

            // When polling, events older than the oldest stored sequence are stored without their details

            boolean minSequenceFound = false;

            // Only poller calls compare against the stored minimum. Example: with a stored minimum
            // of 40.5, an event with sortOrder 38.0 is stripped (type 0, no delivery, score -1, no
            // commentary, so show 0 and no user comments), while 42.0 is parsed fully. With no
            // stored non-zero sequence getMinSequence returns Double.MAX_VALUE, so every polled
            // event with a finite sortOrder counts as older.
            if (calledFromPoller) {
                double arrayMinSeq = getMinSequence(matchId, internalFilterType);
                if (sequence < arrayMinSeq) {
                    minSequenceFound = true;
                }
            }

            // referenceId
            referenceId = eventObject.getString("id");
            columns.add(COLUMN_EVENT_ID);
            values.add(DatabaseUtils.sqlEscapeString(referenceId));


            // EVENT TYPE
            int eventTypeId = 0;
            // A missing eventType or id, or a stripped event, leaves type 0.
            if (eventObject.has("eventType") && !minSequenceFound) {
                JSONObject eventTypeObject = eventObject.getJSONObject("eventType");
                if (eventTypeObject != null) {
                    if (eventTypeObject.has("id"))
                        eventTypeId = eventTypeObject.getInt("id");
                }
            }
            columns.add(COLUMN_EVENT_TYPE);
            values.add(eventTypeId);

            //// PARSE EVENT

            String delivery = "";
            // A score of -1 means no score; the show-in-commentary test below relies on it being
            // negative.
            int score = -1;
            String scoreExtra = "";

            // Only over summaries take this branch; every other type, including 0, goes to the
            // delivery branch, which does nothing when the event has no "delivery" object.
            if (eventTypeId == EVENT_TYPE_OVER_SUMMARY && !minSequenceFound) {

                if (eventObject.has("overSummary")) {
                    JSONObject overObj = eventObject.getJSONObject("overSummary");
                    if (overObj != null) {

                        if (overObj.has("overNo")) {
                            String overNo = overObj.getString("overNo");
                            if (!Util.isNullOrEmpty(overNo)) {
                                // Example: overNo "12" gives delivery "12.0", and overTotal
                                // becomes the row's score.
                                delivery = overNo + ".0";
                            }
                        }
                        if (overObj.has("overTotal")) {
                            score = overObj.getInt("overTotal");
                        }
                    }
                }

            } else if (!minSequenceFound) {

                if (eventObject.has("delivery")) {

                    JSONObject deliveryObj = eventObject.getJSONObject("delivery");
                    if (deliveryObj != null) {

                        if (deliveryObj.has("overNo")) {
                            String overNo = deliveryObj.getString("overNo");
                            if (!Util.isNullOrEmpty(overNo)) {

                                if (deliveryObj.has("deliveryNo")) {
                                    String deliveryNo = deliveryObj.getString("deliveryNo");
                                    if (deliveryNo != null && !Util.isNullOrEmpty(deliveryNo)) {
                                        // Example: overNo "12" and deliveryNo "3" give "12.3"; if
                                        // either is missing or empty, delivery stays empty.
                                        delivery = overNo + "." + deliveryNo;
                                    }
                                }
                            }
                        }
                        if (deliveryObj.has("score")) {
                            score = deliveryObj.getInt("score");
                        }

                        // Any outType key marks a wicket with "W" and skips the ball type, so a
                        // wicket on a no-ball still shows "W".
                        if (deliveryObj.has("outType")) {
                            scoreExtra = "W";
                        } else {
                            // getJSONObject throws when ballType is absent, and the outer catch
                            // then drops the whole event before its rows are replaced.
                            JSONObject deliveryTypeObj = deliveryObj.getJSONObject("ballType");
                            if (deliveryTypeObj != null) {
                                if (deliveryTypeObj.has("id")) {

                                    int ballType = deliveryTypeObj.getInt("id");

                                    // Example: ballType id 3 gives "WB", id 7 gives "NB"; ids
                                    // without a case, such as 1, leave the extra empty.
                                    switch (ballType) {
                                        case BALL_TYPE_BYE_NO:
                                        case BALL_TYPE_NO:
                                            scoreExtra = "NB";
                                            break;
                                        case BALL_TYPE_WIDE:
                                            scoreExtra = "WB";
                                            break;
                                        case BALL_TYPE_LEG_BYE:
                                            scoreExtra = "LB";
                                            break;
                                        case BALL_TYPE_LEG_BYE_NO:
                                            scoreExtra = "NB";
                                            break;
                                        case BALL_TYPE_BYE:
                                            scoreExtra = "B";
                                            break;
                                        case BALL_TYPE_ILLEGIT_OFF_BAT:
                                            scoreExtra = "NB";
                                            break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            columns.add(COLUMN_DELIVERY);
            values.add(DatabaseUtils.sqlEscapeString(delivery));
            columns.add(COLUMN_SCORE);
            values.add(score);
            columns.add(COLUMN_SCORE_EXTRA);
            values.add(DatabaseUtils.sqlEscapeString(scoreExtra));

            columns.add(COLUMN_IS_COMMENTARY);
            values.add(1);

            String commentaryId = "";
            String commentaryText = "";
            int commentCount = 0;

            // Only the first commentary is read. The share, me-shared, me-commented and three like
            // columns are appended only inside this block, so an event without a first commentary
            // object, or a stripped event, writes no value for them.
            if (eventObject.has("commentaries") && !minSequenceFound) {

                JSONArray commentaryArray = eventObject.getJSONArray("commentaries");
                if (commentaryArray != null && commentaryArray.length() > 0) {

                    JSONObject commentaryObject = (JSONObject) commentaryArray.get(0);
                    if (commentaryObject != null) {

                        if (commentaryObject.has("id")) {
                            String commId = commentaryObject.getString("id");
                            if (!Util.isNullOrEmpty(commId)) {
                                commentaryId = commId;
                            }
                        }
                        if (commentaryObject.has("comments")) {
                            String commTxt = commentaryObject.getString("comments");
                            if (!Util.isNullOrEmpty(commTxt)) {
                                commentaryText = commTxt;
                            }
                        }
                        if (commentaryObject.has("feedCommentCount")) {
                            // The commentary's feedCommentCount fills the row's comment count.
                            commentCount = commentaryObject.getInt("feedCommentCount");
                        }

                        if (commentaryObject.has("commentaryTagsCounts")) {
                            JSONArray tagsArray = commentaryObject.getJSONArray("commentaryTagsCounts");
                            // insertTagsCounts appends its three pairs to these same lists,
                            // keeping columns and values aligned.
                            insertTagsCounts(tagsArray, columns, values);
                        }

                        // The column is added before the branch and each branch adds one value, so
                        // the pairs stay aligned whether or not the key exists.
                        columns.add(COLUMN_FACEBOOK_SHARE_COUNT);
                        if (commentaryObject.has("fbShareCount")) {
                            int fb_share_count = commentaryObject.getInt("fbShareCount");
                            values.add(fb_share_count);
                        } else {
                            values.add(0);
                        }

                        columns.add(COLUMN_FACEBOOK_ME_SHARED);
                        if (commentaryObject.has("fbMeShared")) {
                            boolean me_shared = commentaryObject.getBoolean("fbMeShared");
                            values.add(me_shared ? 1 : 0);
                        } else {
                            values.add(0);
                        }

                        columns.add(COLUMN_ME_COMMENTED);
                        if (commentaryObject.has("meCommented")) {
                            boolean me_commented = commentaryObject.getBoolean("meCommented");
                            values.add(me_commented ? 1 : 0);
                        } else {
                            values.add(0);
                        }
                    }
                }
            }

            columns.add(COLUMN_COMMENTARY_ID);
            values.add(DatabaseUtils.sqlEscapeString(commentaryId));
            columns.add(COLUMN_COMMENTARY);
            values.add(DatabaseUtils.sqlEscapeString(commentaryText));
            columns.add(COLUMN_COMMENT_COUNT);
            values.add(commentCount);

            // Event rows never carry a thumbnail: an empty url and height 0.
            String pictureUrl = "";
            columns.add(COLUMN_THUMBNAIL_URL);
            values.add(DatabaseUtils.sqlEscapeString(pictureUrl));
            int pictureHeight = 0;
            columns.add(COLUMN_THUMBNAIL_HEIGHT);
            values.add(pictureHeight);

            columns.add(COLUMN_EVENT_ID_PARENT);
            // "0" marks a top-level event row.
            values.add(DatabaseUtils.sqlEscapeString("0"));

            // commenter
            String commenterName = "";
            String commenterProfileUrl = "";
            String commenterTeamShortName = "";
            String commenterTeamColor = "000000";
            boolean isExpertOrFriendExpert = false;

            // Event rows always get the default commenter fields: empty name, photo and team,
            // color "000000" and expert 0.
            columns.add(COLUMN_COMMENTER_NAME);
            values.add(DatabaseUtils.sqlEscapeString(commenterName));
            columns.add(COLUMN_COMMENTER_PROFILE_PHOTO_URL);
            values.add(DatabaseUtils.sqlEscapeString(commenterProfileUrl));
            columns.add(COLUMN_COMMENTER_TEAM_SHORT_NAME);
            values.add(DatabaseUtils.sqlEscapeString(commenterTeamShortName));
            columns.add(COLUMN_IS_COMMENTER_EXPERT_OR_FRIEND_EXPERT);
            values.add(isExpertOrFriendExpert ? 1 : 0);
            columns.add(COLUMN_COMMENTER_TEAM_COLOR);
            values.add(DatabaseUtils.sqlEscapeString(commenterTeamColor));

            // Hidden only when commentary, delivery and score are all empty. Example: empty text,
            // delivery "" and score -1 give 0; an over summary with only overTotal 7 gives 1.
            // Stripped events hit all three defaults, so they are always hidden.
            int showInCommentary = (Util.isNullOrEmpty(commentaryText) && Util.isNullOrEmpty(delivery) && (score < 0)) ? 0 : 1;

            columns.add(COLUMN_SHOW_IN_COMMENTARY);
            values.add(showInCommentary);

            // Deleting first makes a repeated event replace its rows rather than duplicate them;
            // since user comments share the event id, their old rows go as well and are rebuilt
            // below from the current userCommentSet.
            deleteEventById(matchId, referenceId, internalFilterType);
            insert(columns, values);

            // user comments of the first commentary
            if (!eventObject.has("commentaries") || minSequenceFound) {
                return;
            }

            JSONArray commentaryArray = eventObject.getJSONArray("commentaries");
            if (commentaryArray == null || commentaryArray.length() <= 0) {
                return;
            }

            // Only the first commentary's userCommentSet is stored, matching the single commentary
            // read above.
            JSONObject commentaryObject = (JSONObject) commentaryArray.get(0);
            if (commentaryObject == null || !commentaryObject.has("userCommentSet")) {
                return;
            }

            JSONArray userCommentSet = commentaryObject.getJSONArray("userCommentSet");
            if (userCommentSet == null || userCommentSet.length() <= 0) {
                return;
            }

            // k is the position in the array, so a failed entry leaves a gap: if entry 1 fails,
            // the remaining comments take sub-sequences 1 and 3.
            for (int k = 0; k < userCommentSet.length(); k++) {
                try {
                    JSONObject userCommentObj = (JSONObject) userCommentSet.get(k);
                    if (userCommentObj == null) continue;
                    insertUserComment(userCommentObj, matchId, referenceId, internalFilterType, lastUpdateNumber, sequence, k);
                } catch (JSONException je) {
                }
            }


        } catch (Exception e) {
        }
    }


    /**
     * Writes one user comment row under parentReferenceId, copying the parent's match, filter
     * type, lastUpdateNumber and sequence so it sorts beside the parent; k is its index in the
     * parent's userCommentSet. Returns without writing when the comment id, matchId or parent id
     * is null or empty, and any exception ends it silently. It deletes nothing itself and relies
     * on insert's deleteEventById to clear earlier rows.
     */
    public void insertUserComment(JSONObject commentObject, String matchId, String parentReferenceId,
                                  int internalFilterType, long lastUpdateNumber, double sequence, int k) {


        try {

            if (commentObject == null) return;

            String commId = commentObject.getString("id");
            if (commId == null || Util.isNullOrEmpty(commId)) return;

            if (matchId == null || Util.isNullOrEmpty(matchId)) return;
            if (parentReferenceId == null || Util.isNullOrEmpty(parentReferenceId)) return;

            List<String> columns = new ArrayList<>();
            List<Object> values = new ArrayList<>();

            // matchId
            columns.add(COLUMN_MATCH_ID);
            values.add(DatabaseUtils.sqlEscapeString(matchId));

            columns.add(COLUMN_EVENT_ID);
            // The event id is the parent's, not the comment's, so deleting the parent event also
            // clears this row.
            values.add(DatabaseUtils.sqlEscapeString(parentReferenceId));

            columns.add(COLUMN_EVENT_ID_PARENT);
            values.add(DatabaseUtils.sqlEscapeString(parentReferenceId));

            columns.add(COLUMN_COMMENTARY_ID);
            values.add(DatabaseUtils.sqlEscapeString(commId));

            // internalFilterType
            columns.add(COLUMN_INTERNAL_FILTER_TYPE);
            values.add(internalFilterType);

            // last_update
            columns.add(COLUMN_LAST_UPDATE_NUMBER);
            values.add(lastUpdateNumber);

            // sort order
            columns.add(COLUMN_SEQUENCE);
            values.add(sequence);

            columns.add(COLUMN_SUB_SEQUENCE);
            // Example: k 0 gives sub-sequence 1, k 2 gives 3, so comments follow their event in
            // array order.
            values.add(k + 1);

            // EVENT TYPE
            columns.add(COLUMN_EVENT_TYPE);
            // Every user comment row is typed COMMENT, so it passes the list filters whatever the
            // parent's type; whether it shows depends on show_in_commentary.
            values.add(EVENT_TYPE_COMMENT);

            String delivery = "";
            int score = -1;
            String scoreExtra = "";

            // User comment rows have no delivery and score -1.
            columns.add(COLUMN_DELIVERY);
            values.add(DatabaseUtils.sqlEscapeString(delivery));
            columns.add(COLUMN_SCORE);
            values.add(score);
            columns.add(COLUMN_SCORE_EXTRA);
            values.add(DatabaseUtils.sqlEscapeString(scoreExtra));

            columns.add(COLUMN_IS_COMMENTARY);
            values.add(0);

            String commentaryText = "";
            if (commentObject.has("text")) {
                String commTxt = commentObject.getString("text");
                if (!Util.isNullOrEmpty(commTxt)) {
                    commentaryText = commTxt;
                }
            }

            columns.add(COLUMN_COMMENTARY);
            values.add(DatabaseUtils.sqlEscapeString(commentaryText));


            // commenter
            String commenterName = "";
            String commenterProfileUrl = "";
            String commenterTeamShortName = "";                        //  from user->homeTeam->shortName
            String commenterTeamColor = "000000";                    //  from user->homeTeam->color - make it 000000 if empty
            boolean isExpertOrFriendExpert = false;                //  user->isExpertOrFriendExpert, ignored for internal users

            // Each user field replaces its default only when the key exists and its value is
            // non-empty.
            if (commentObject.has("user")) {

                JSONObject userObj = commentObject.getJSONObject("user");
                if (userObj != null) {

                    if (userObj.has("name")) {
                        String name = userObj.getString("name");
                        if (!Util.isNullOrEmpty(name)) commenterName = name;
                    }

                    if (userObj.has("profilePictureBasePath")) {
                        String profilePictureBasePath = userObj.getString("profilePictureBasePath");
                        if (!Util.isNullOrEmpty(profilePictureBasePath)) {
                            if (userObj.has("profilePictureName")) {
                                String profilePictureName = userObj.getString("profilePictureName");
                                // Example: base "P/" and name "a.jpg" give "P/s100x100/a.jpg";
                                // only the base path is checked for emptiness.
                                commenterProfileUrl = String.format(Locale.getDefault(), "%ss%dx%d/%s", profilePictureBasePath, 100, 100, profilePictureName);
                            }
                        }
                    }

                    // Read before the team and expert fields so those can be skipped: an internal
                    // user keeps team "", color "000000" and expert false.
                    boolean isInternalUser = false;
                    if (userObj.has("internalUser")) {
                        isInternalUser = userObj.getBoolean("internalUser");
                    }

                    if (userObj.has("homeTeam")) {
                        JSONObject teamObj = userObj.getJSONObject("homeTeam");
                        if (teamObj != null) {
                            if (!isInternalUser) {
                                if (teamObj.has("shortName")) {
                                    String shortName = teamObj.getString("shortName");
                                    if (!Util.isNullOrEmpty(shortName)) commenterTeamShortName = shortName;
                                }
                                if (teamObj.has("color")) {
                                    String color = teamObj.getString("color");
                                    if (!Util.isNullOrEmpty(color)) commenterTeamColor = color;
                                }
                            }
                        }
                    }

                    if (userObj.has("isExpertOrFriendExpert")) {
                        if (!isInternalUser) {
                            isExpertOrFriendExpert = userObj.getBoolean("isExpertOrFriendExpert");
                        }
                    }
                }
            }

            // tweet details are stored in their own columns
            if (commentObject.has("tweet")) {
                // getJSONObject throws when "tweet" is not an object, ending the call with nothing
                // written; IS_TWEET is always set to 1 or 0, and the other tweet columns only for
                // keys present.
                JSONObject tweetObject = commentObject.getJSONObject("tweet");
                columns.add(COLUMN_IS_TWEET);
                values.add(1);
                if (tweetObject.has("profileName")) {
                    columns.add(COLUMN_TWEET_NAME);
                    values.add(DatabaseUtils.sqlEscapeString(tweetObject.getString("profileName")));
                }
                if (tweetObject.has("text")) {
                    columns.add(COLUMN_TWEET_TEXT);
                    values.add(DatabaseUtils.sqlEscapeString(tweetObject.getString("text")));
                }
                if (tweetObject.has("profilePictureUrl")) {
                    columns.add(COLUMN_TWEET_PIC_URL);
                    values.add(DatabaseUtils.sqlEscapeString(tweetObject.getString("profilePictureUrl")));
                }
            } else {
                columns.add(COLUMN_IS_TWEET);
                values.add(0);
            }


            columns.add(COLUMN_COMMENTER_NAME);
            values.add(DatabaseUtils.sqlEscapeString(commenterName));
            columns.add(COLUMN_COMMENTER_PROFILE_PHOTO_URL);
            values.add(DatabaseUtils.sqlEscapeString(commenterProfileUrl));
            columns.add(COLUMN_COMMENTER_TEAM_SHORT_NAME);
            values.add(DatabaseUtils.sqlEscapeString(commenterTeamShortName));
            columns.add(COLUMN_COMMENTER_TEAM_COLOR);
            values.add(DatabaseUtils.sqlEscapeString(commenterTeamColor));
            columns.add(COLUMN_IS_COMMENTER_EXPERT_OR_FRIEND_EXPERT);
            values.add(isExpertOrFriendExpert ? 1 : 0);

            String pictureUrl = "";    // picture basePath + "s" + "auto" + name
            int pictureHeight = 0;

            if (commentObject.has("picture")) {

                JSONObject pictureObject = commentObject.getJSONObject("picture");
                if (pictureObject != null) {

                    if (pictureObject.has("basePath")) {

                        String basePath = pictureObject.getString("basePath");
                        if (!Util.isNullOrEmpty(basePath)) {
                            if (pictureObject.has("name")) {
                                String name = pictureObject.getString("name");
                                if (!Util.isNullOrEmpty(name)) {
                                    pictureUrl = String.format("%ss%s/%s", basePath, "auto", name);
                                    if (pictureObject.has("autoWidth") && pictureObject.has("autoHeight")) {

                                        // Scales the picture to fit the available width. Example:
                                        // with screenWidth 1080 and dpToPixel(64) 192, maxWidth is
                                        // 888 and maxHeight (int) 1065.6 = 1065; an 800x600
                                        // picture gives 666, while 600x1200 gives 1776, capped to
                                        // 1065. A width of 0 with a positive height gives an
                                        // infinite ratio, cast to Integer.MAX_VALUE and then
                                        // capped; 0 by 0 gives NaN, cast to 0.
                                        int width = pictureObject.getInt("autoWidth");
                                        int height = pictureObject.getInt("autoHeight");

                                        int maxWidth = Application.screenWidth - Util.dpToPixel(64);
                                        int maxHeight = (int) (1.2f * maxWidth);
                                        pictureHeight = (int) ((float) maxWidth * ((float) height / width));
                                        pictureHeight = (pictureHeight > maxHeight) ? maxHeight : pictureHeight;
                                    }
                                }
                            }
                        }

                        if (pictureObject.has("isSameAsOriginal")) {
                            columns.add(COLUMN_PICTURE_SAME_AS_ORIGINAL);
                            // Read as a string; only the exact value "true" stores 1.
                            boolean pictureSameAsOriginal = pictureObject.getString("isSameAsOriginal").equals("true");
                            values.add(pictureSameAsOriginal ? 1 : 0);
                        }
                    }
                }
            }
            // Without a usable picture the url stays empty and the height 0.
            columns.add(COLUMN_THUMBNAIL_URL);
            values.add(DatabaseUtils.sqlEscapeString(pictureUrl));
            columns.add(COLUMN_THUMBNAIL_HEIGHT);
            values.add(pictureHeight);

            int commentCount = 0;
            // childCommentsCount fills this row's comment count, and 0 when the key is absent.
            if (commentObject.has("childCommentsCount")) {
                commentCount = commentObject.getInt("childCommentsCount");
            }
            columns.add(COLUMN_COMMENT_COUNT);
            values.add(commentCount);

            columns.add(COLUMN_ME_COMMENTED);
            if (commentObject.has("meCommented")) {
                boolean meCommented = commentObject.getBoolean("meCommented");
                values.add(meCommented ? 1 : 0);
            } else {
                values.add(0);
            }

            // Unlike event rows with a commentary, the like columns are added only when
            // commentTagsCounts exists.
            if (commentObject.has("commentTagsCounts")) {
                JSONArray tagsArray = commentObject.getJSONArray("commentTagsCounts");
                insertTagsCounts(tagsArray, columns, values);
            }

            // Comments show unless the feed sends showInCommentary false.
            int show_in_commentary = 1;    // default value

            if (commentObject.has("showInCommentary")) {
                boolean showInCommentary = commentObject.getBoolean("showInCommentary");
                show_in_commentary = showInCommentary ? 1 : 0;
            }

            columns.add(COLUMN_SHOW_IN_COMMENTARY);
            values.add(show_in_commentary);


            columns.add(COLUMN_FACEBOOK_SHARE_COUNT);
            if (commentObject.has("fbShareCount")) {
                int fb_share_count = commentObject.getInt("fbShareCount");
                values.add(fb_share_count);
            } else {
                values.add(0);
            }
            columns.add(COLUMN_FACEBOOK_ME_SHARED);
            if (commentObject.has("fbMeShared")) {
                boolean fb_me_shared = commentObject.getBoolean("fbMeShared");
                values.add(fb_me_shared ? 1 : 0);
            } else {
                values.add(0);
            }

            // A single insert; earlier rows were cleared by the parent's deleteEventById.
            insert(columns, values);

        } catch (Exception e) {
        }
    }

    /**
     * Always appends exactly three pairs (like count, my like state, in-progress 0), whatever the
     * array holds, so callers must not add these columns themselves. Only TAG_LIKE entries count:
     * a later like entry overwrites the count, while myLikeState stays 1 once set. Example:
     * [{tagId 1, tagCount 5, myTag true}, {tagId 2, tagCount 9}] gives 5, 1, 0. An exception
     * midway keeps the values found so far.
     */
    public void insertTagsCounts(JSONArray tagsArray, List<String> columns, List<Object> values) {

        int likeCount = 0;
        int myLikeState = 0;

        if (tagsArray != null && tagsArray.length() > 0)
            try {
                for (int j = 0; j < tagsArray.length(); j++) {
                    JSONObject jObj = (JSONObject) tagsArray.get(j);
                    if (jObj == null) continue;
                    if (!jObj.has("tagId")) continue;
                    int tag = jObj.getInt("tagId");
                    if (tag == TAG_LIKE) {
                        if (jObj.has("tagCount")) {
                            likeCount = jObj.getInt("tagCount");
                        }
                        if (jObj.has("myTag") && jObj.getBoolean("myTag")) {
                            myLikeState = 1;
                        }
                    }
                }
            } catch (Exception e) {
            }
        // LIKES
        columns.add(COLUMN_LIKE_COUNT);
        values.add(likeCount);
        columns.add(COLUMN_MY_LIKE_STATE);
        values.add(myLikeState);
        columns.add(COLUMN_IS_MY_LIKE_INPROGRESS);
        values.add(0);
    }


    public DBCursor findByMatchId(String matchId, int internalFilterType) {

        // Returns the visible delivery, comment and over summary rows for the match and filter,
        // newest sequence first and each event before its comments; numbers are compared as quoted
        // literals.
        String findByClause = COLUMN_MATCH_ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(matchId)) + " AND " + COLUMN_INTERNAL_FILTER_TYPE
                + "='" + Integer.toString(internalFilterType) + "' AND " + COLUMN_SHOW_IN_COMMENTARY + "='" + Integer.toString(1) + "'";

        findByClause = findByClause + " AND (" + COLUMN_EVENT_TYPE + "='" + Integer.toString(EVENT_TYPE_DELIVERY) + "'"
                + " OR " + COLUMN_EVENT_TYPE + "='" + Integer.toString(EVENT_TYPE_COMMENT) + "'"
                + " OR " + COLUMN_EVENT_TYPE + "='" + Integer.toString(EVENT_TYPE_OVER_SUMMARY) + "')";

        String sortByClause = COLUMN_SEQUENCE + " DESC, " + COLUMN_SUB_SEQUENCE + " ASC";
        return findByAndSortByClauses(findByClause, sortByClause);
    }

    /**
     * Finds the event id of the top-level row with the smallest non-zero sequence for the match
     * and filter, which is the last one in findByMatchId's descending order. Inside the subquery
     * the unqualified columns resolve to alias e, and only the match id is tied to the outer row.
     * Stripped placeholders also have parent "0" and a sequence, so they count here.
     */
    public String getLastEventId(String matchId, int internalFilterType) {

        String findByCommand = COLUMN_MATCH_ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(matchId)) + " AND " + COLUMN_INTERNAL_FILTER_TYPE
                + "='" + Integer.toString(internalFilterType) + "'" + " AND " + COLUMN_EVENT_ID_PARENT + "='0'";

        // the last loaded event is the top-level event of this match with the smallest non-zero
        // sequence
        findByCommand += " AND "
                + COLUMN_SEQUENCE + "= (SELECT MIN(" + COLUMN_SEQUENCE + ") FROM "
                + TABLE_NAME + " AS e WHERE e." + COLUMN_MATCH_ID + "=" + TABLE_NAME + "." + COLUMN_MATCH_ID + " AND " + COLUMN_EVENT_ID_PARENT + "='0' AND "
                + COLUMN_INTERNAL_FILTER_TYPE + "='" + Integer.toString(internalFilterType) + "' AND " + COLUMN_SEQUENCE + "!=0)";

        return getLastIdByClauseWithOrder(COLUMN_EVENT_ID, findByCommand);
    }

    public long getMaxLastUpdateNumber(String matchId, int internalFilterType) {

        // Covers every row of the match and filter, event and comment rows alike; a null cursor
        // gives 0.
        String findByClause = COLUMN_MATCH_ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(matchId)) + " AND " + COLUMN_INTERNAL_FILTER_TYPE
                + "='" + Integer.toString(internalFilterType) + "'";

        String query = "SELECT MAX(" + COLUMN_LAST_UPDATE_NUMBER + ") FROM " + getTableName() + " WHERE " + findByClause;
        DBCursor mCursor = rawQuery(query);

        long lastUpdateNumber = 0;
        if (mCursor != null) {
            mCursor.moveToFirst();
            lastUpdateNumber = mCursor.getLong(0);
            mCursor.close();
        }
        return lastUpdateNumber;
    }

    // get minimum sequence from array, to determine whether data / poller should apply on UI
    public double getMinSequence(String matchId, int internalFilterType) {

        // Rows with sequence 0 are excluded so events without a sortOrder cannot pin the minimum
        // to 0; user comment rows share their parent's sequence and so change nothing.
        String findByClause = COLUMN_MATCH_ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(matchId)) + " AND " + COLUMN_INTERNAL_FILTER_TYPE
                + "='" + Integer.toString(internalFilterType) + "'" + " AND " + COLUMN_SEQUENCE + "!='0'";

        String query = "SELECT MIN(" + COLUMN_SEQUENCE + ") FROM " + getTableName() + " WHERE " + findByClause;
        DBCursor mCursor = rawQuery(query);

        double sequence = 0;
        if (mCursor != null) {
            mCursor.moveToFirst();
            sequence = mCursor.getDouble(0);
            mCursor.close();
        }
        // table is empty
        if (sequence == 0) {
            // A zero result, including a null cursor, becomes Double.MAX_VALUE, which insert
            // treats as below every finite sequence.
            sequence = Double.MAX_VALUE;
        }
        return sequence;
    }

    /**
     * Counts the rows that findByMatchId would list up to and including (sequence, subSequence),
     * which is that row's 1-based position. Example: with visible rows (12,0), (10,0), (10,1),
     * (10,2), (8,0), calling with 10 and 1 counts 3. The ORDER BY does not change a COUNT.
     */
    public int getItemCountTillSequence(String matchId, int internalFilterType, double sequence, int subSequence) {

        String findByClause = COLUMN_MATCH_ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(matchId)) + " AND " + COLUMN_INTERNAL_FILTER_TYPE
                + "='" + Integer.toString(internalFilterType) + "' AND " + COLUMN_SHOW_IN_COMMENTARY + "='" + Integer.toString(1) + "'";

        findByClause = findByClause + " AND (" + COLUMN_EVENT_TYPE + "='" + Integer.toString(EVENT_TYPE_DELIVERY) + "'"
                + " OR " + COLUMN_EVENT_TYPE + "='" + Integer.toString(EVENT_TYPE_COMMENT) + "'"
                + " OR " + COLUMN_EVENT_TYPE + "='" + Integer.toString(EVENT_TYPE_OVER_SUMMARY) + "')";

        findByClause = findByClause + " AND (" + COLUMN_SEQUENCE + ">'" + Double.toString(sequence) + "' OR ("
                + COLUMN_SEQUENCE + "='" + Double.toString(sequence) + "' AND " + CommentaryDao.COLUMN_SUB_SEQUENCE + "<='" + Integer.toString(subSequence) + "'))";


        String sortByClause = COLUMN_SEQUENCE + " DESC, " + COLUMN_SUB_SEQUENCE + " ASC";

        String query = "SELECT COUNT(_id)" + " FROM " + getTableName() + " WHERE " + findByClause + " ORDER BY " + sortByClause;
        DBCursor mCursor = rawQuery(query);

        int itemCount = 0;
        if (mCursor != null) {
            mCursor.moveToFirst();
            itemCount = mCursor.getInt(0);
            mCursor.close();
        }

        return itemCount;
    }

    /**
     * Keyed on match and commentary id only, so the copies under every filter type change
     * together, for event and user comment rows alike.
     */
    public void updateMyLikeProgress(String matchId, String referenceId, int inprogress) {
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        columns.add(COLUMN_IS_MY_LIKE_INPROGRESS);
        values.add(inprogress);
        String findByClause = COLUMN_MATCH_ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(matchId)) + " AND " + COLUMN_COMMENTARY_ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(referenceId));
        updateByClause(findByClause, columns, values);
    }

    /**
     * Any count below 0 leaves the like count untouched. Example: (matchId, id, 1, -1) sets only
     * the like state.
     */
    public void updateMyLikeAndCount(String matchId, String referenceId, int myLikeState, int count) {
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        columns.add(COLUMN_MY_LIKE_STATE);
        values.add(myLikeState);
        if (count > -1) {
            columns.add(COLUMN_LIKE_COUNT);
            values.add(count);
        }
        String findByClause = COLUMN_MATCH_ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(matchId)) + " AND " + COLUMN_COMMENTARY_ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(referenceId));
        updateByClause(findByClause, columns, values);
    }

    /**
     * Removes every row of the match across all filter types, events and comments alike.
     */
    public void deleteAllEvents(String matchId) {
        String deleteCommand = "DELETE from " + getTableName() + " WHERE " + COLUMN_MATCH_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(matchId));
        execSQL(deleteCommand);
    }

    /**
     * Removes the event row and its user comment rows, which share the event id, within one filter
     * type only.
     */
    public void deleteEventById(String matchId, String eventId, int internalFilterType) {

        String deleteClause = COLUMN_MATCH_ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(matchId))
                + " AND " + COLUMN_INTERNAL_FILTER_TYPE + "='" + Integer.toString(internalFilterType) + "'";

        deleteClause += " AND " + COLUMN_EVENT_ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(eventId));
        deleteAllByClause(deleteClause);
    }

    /**
     * Matches on commentary id alone, across all matches and filter types.
     */
    public DBCursor findByCommentaryId(String referenceId) {
        String findByClause = COLUMN_COMMENTARY_ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(referenceId));
        return findByAndSortByClauses(findByClause, null);
    }


    /**
     * Always returns 0 for this table.
     */
    @Override
    public int getMaxOrder() {
        return 0;
    }

}
