/*
 * Each test feeds JSON arrays to a DAO's insert and checks counts or lookups read back through the
 * same DAOs. org.json parses the test strings leniently, so unquoted keys and single-quoted values
 * are accepted.
 */
package com.torvilin.android.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.torvilin.android.enums.MatchStatus;
import com.torvilin.android.model.User;
import com.torvilin.android.sqlite.DBCursor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Server data as the DAOs store and read it back: commentary, feed, matches, comments, the user. */
@RunWith(RobolectricTestRunner.class)
public class StoredRowsTest {

    /**
     * JUnit makes a new instance per test, so each test takes the application afresh.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static JSONArray json(String json) throws Exception {
        return new JSONArray(json);
    }

    @Test
    public void commentaryPagesFromItsOwnMatchAndIsCopiedFullScreenOnce() throws Exception {
        CommentaryDao commentary = new CommentaryDao(context);
        // Match 1 gets events a1 (sortOrder 7) and a2 (sortOrder 5, carrying commentary c9); match
        // 2 gets b1.
        commentary.insert(json("[{id:'a1',sortOrder:7},{id:'a2',sortOrder:5,commentaries:[{id:'c9',comments:'Four'}]}]"), "1", 0, false);
        commentary.insert(json("[{id:'b1',sortOrder:2}]"), "2", 0, false);
        // a2 is both the later item in the array and the lower sortOrder, and b1 of match 2 is not
        // taken.
        assertEquals("a2", commentary.getLastEventId("1", 0));

        FullScreenCommentDao fullScreen = new FullScreenCommentDao(context);
        DBCursor row = commentary.findByCommentaryId("c9");
        row.moveToFirst();
        fullScreen.insertFromDb(row, true);
        // The same commentary row inserted twice leaves one full-screen row, so insertFromDb does
        // not add a duplicate.
        fullScreen.insertFromDb(row, true);
        row.close();
        assertEquals(1, fullScreen.getCount());
    }

    @Test
    public void listsKeepEveryGoodItem() throws Exception {
        HomeFeedDao feed = new HomeFeedDao(context);
        JSONArray nine = new JSONArray();
        for (int i = 1; i <= 9; i++) {
            nine.put(new JSONObject().put("id", i));
        }
        // Nine items carrying only an id give nine rows with is_ad_palceholder=0.
        feed.insert(nine, 0);
        assertEquals(9, feed.getCount("is_ad_palceholder=0"));

        MatchListingDao matches = new MatchListingDao(context);
        // An innings with null wickets still lets the match be stored and found by id 7.
        matches.insert(json("[{id:7,currentInningNo:1,innings:[{wickets:null}]}]"), MatchStatus.LIVE);
        assertNotNull(matches.findMatchById("7"));

        // a poll option without its id leaves out that comment alone, not half of it
        MatchCommentsDao comments = new MatchCommentsDao(context);
        comments.insert(json("[{id:1},{id:2,polls:{pollOptions:[{optionText:'x',answerCount:1}]}},{id:3}]"));
        // Three comments in and the one whose option lacks an id left out gives 2.
        assertEquals(2, comments.getCount());
    }

    @Test
    public void theUserKeepsItsPushTokenAndAnEmptyThreadHasNoRoot() throws Exception {
        UserDao users = new UserDao(context);
        User user = users.getUser();
        user.setPushToken("token-1");
        users.saveUser(user);
        // Saving the user just read back must keep the token the first save stored.
        users.saveUser(users.getUser());
        assertEquals("token-1", users.getUser().getPushToken());

        // A new CommentDetailDao with no rows gives null as the parent comment id.
        assertNull(new CommentDetailDao(context).getParentCommentId());
    }
}
