/*
 * Robolectric tests of a comment's detail thread, opened from My Feed, and of likes and Facebook
 * shares. They drive the UI with FeedSteps and AppHarness and check results both on screen and by
 * asking the server directly. The first test loads older replies, first with a failed load and
 * then a working one, posts replies, picks up a reply posted elsewhere by firing the screen's
 * refresh task, and flags the comment. The second test toggles likes and answers the share dialog
 * both ways.
 */
package com.talrimex.cricket;

import static com.talrimex.cricket.FeedSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvilin.android.app.fragment.CommentDetailFragment;
import com.torvilin.android.enums.APIVersion;
import com.torvilin.android.enums.RequestMethod;
import com.torvilin.android.util.DataLoadScheduler;
import com.torvilin.android.webservice.DataLoader;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A comment's thread (job 29), likes (job 30) and shares to Facebook (job 21). */
@RunWith(RobolectricTestRunner.class)
public class CommentThreadTest {

    private static final int FEED = R.id.myFeedListView;
    private static final int THREAD = R.id.comment_detail_listView;

    private AppHarness app;

    @After
    public void stop() {
        app.stop();
    }

    /**
     * The position is computed from the row view, and 0 is passed as its id.
     */
    private void open(View row) throws Exception {
        ListView list = (ListView) app.view(FEED);
        list.performItemClick(row, list.getPositionForView(row), 0);
        app.settle();
    }

    @Test
    public void readsAThreadWithOlderRepliesRefreshesRepliesAndFlags() throws Exception {
        app = FeedSteps.openFeed("login");
        // Index 2 of the feed filter selects the expert comments, where the target comment
        // appears.
        FeedSteps.filter(app, 2); // Expert comments
        View row = FeedSteps.row(app, FEED, "Day 3 will be crucial");
        String id = FeedSteps.id(row);
        open(row);
        assertTrue(app.top() instanceof CommentDetailFragment);
        assertTrue(app.texts().contains("Back to My Feed"));
        ListView thread = (ListView) app.view(THREAD);
        assertEquals(1 + 10 + 2, thread.getAdapter().getCount()); // the comment, its last 10 replies, header, footer
        // Port 1 on loopback refuses connections; serverUrl is static, so it is restored before
        // the next tap or every later request would fail too.
        DataLoader.serverUrl = "http://127.0.0.1:1/cricket/"; // a failed load leaves the button usable
        tap(app, R.id.load_older_comments);
        assertFalse(app.view(R.id.load_older_comments_progress).isShown());
        DataLoader.serverUrl = app.server.getBaseUrl();
        tap(app, R.id.load_older_comments);
        // All 14 replies are now loaded, so the load-older container is expected to disappear.
        assertEquals(1 + 14 + 2, thread.getAdapter().getCount());
        assertFalse(app.view(R.id.load_older_comments_container).isShown());
        View first = thread.getChildAt(2);
        tap(app, first.findViewById(R.id.like_tag_detail));
        // Liking that reply gives it one like on the server.
        assertEquals(1, FeedSteps.likes(app, FeedSteps.id(first)));

        EditText reply = (EditText) app.view(R.id.child_comment_text);
        // With the reply box empty, the tap posts nothing, so the count stays at 14.
        tap(app, R.id.post_child_comment);
        assertEquals(14, FeedSteps.comment(app, id).getInt("childCommentsCount"));
        reply.setText("Spin from both ends tomorrow");
        tap(app, R.id.post_child_comment);
        // A successful post clears the box and brings back the post button.
        assertEquals("", reply.getText().toString());
        assertTrue(app.view(R.id.post_child_comment).isShown());
        assertEquals(15, FeedSteps.comment(app, id).getInt("childCommentsCount"));
        assertTrue(FeedSteps.row(app, THREAD, "Spin from both ends tomorrow") != null);

        // a reply from elsewhere shows with the next refresh
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("text", "Posted from my tablet");
        params.put("parrentComment.id", id);
        // The reply is posted straight through DataLoader rather than the UI, so only the refresh
        // below can bring it onto this screen.
        DataLoader.requestData(RequestMethod.POST, "comments", APIVersion.VERSION_3, params, app.activity, false, true, false);
        app.fire((DataLoadScheduler) AppHarness.field(app.top(), "dataLoadScheduler"));
        app.settle();
        // The two replies added in this test raise the count from 14 to 16.
        assertEquals(1 + 16 + 2, thread.getAdapter().getCount());
        assertTrue(FeedSteps.row(app, THREAD, "Posted from my tablet") != null);

        // flagging the comment hides it from this user's feed
        tap(app, FeedSteps.top(app, THREAD).getChildAt(1).findViewById(R.id.flag_comment_button));
        assertTrue(app.texts().contains("Report this comment as inappropriate?"));
        FeedSteps.answer(app, DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.activity.getString(R.string.comment_flagged), ShadowToast.getTextOfLatestToast());
        // The server's home feed for this user no longer contains the flagged comment.
        assertFalse(app.get("api/v2/comments/homeFeed?size=40&filterId=3").toString().contains("Day 3 will be crucial"));
    }

    @Test
    public void likesAndSharesCountAsTheServerSays() throws Exception {
        app = FeedSteps.openFeed("login");
        View row = FeedSteps.row(app, FEED, "Textbook cover drive");
        String id = FeedSteps.id(row);
        tap(app, row.findViewById(R.id.like_tag_box));
        // The row is found again by its text so the count is read from the view now showing that
        // comment.
        row = FeedSteps.row(app, FEED, "Textbook cover drive");
        assertEquals("4", ((TextView) row.findViewById(R.id.Comment_tag_like_count)).getText().toString());
        assertEquals(4, FeedSteps.likes(app, id));
        tap(app, row.findViewById(R.id.like_tag_box));
        // A second tap undoes the like, taking the count from 4 back to 3.
        assertEquals(3, FeedSteps.likes(app, id));

        // Cancel in the share dialog changes nothing; OK posts the share
        tap(app, row.findViewById(R.id.share_tag_box));
        assertTrue(app.texts().toString().contains("A comment by "));
        FeedSteps.answer(app, DialogInterface.BUTTON_NEGATIVE);
        // Cancel leaves the server's share count at zero.
        assertEquals(0, FeedSteps.comment(app, id).getInt("fbShareCount"));
        tap(app, row.findViewById(R.id.share_tag_box));
        FeedSteps.answer(app, DialogInterface.BUTTON_POSITIVE);
        row = FeedSteps.row(app, FEED, "Textbook cover drive");
        assertEquals("1", ((TextView) row.findViewById(R.id.facebook_share_count)).getText().toString());
        // OK records one share and marks the comment as shared by this user.
        assertTrue(FeedSteps.comment(app, id).getBoolean("fbMeShared"));

        open(row);
        tap(app, R.id.like_tag_box);
        // A like from the detail screen reaches the same comment on the server, taking it from 3
        // to 4.
        assertEquals(4, FeedSteps.likes(app, id));
        assertTrue(app.texts().contains("4"));
    }
}
