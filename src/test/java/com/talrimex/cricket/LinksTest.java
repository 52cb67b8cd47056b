/*
 * Drives the app with view links and intent extras and checks which screen each one lands on.
 * Before each test, start reads real ids from the harness's server: the first live match, that
 * match's first commentary and its text, and the first and third home-feed comments. The
 * assertions therefore compare against served data, not fixed values. link builds each link as an
 * ACTION_VIEW intent. launch feeds an intent to a cold start, deliver hands one to the activity
 * that is already running, and top reports the fragment now on top.
 */
package com.talrimex.cricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.TabHost;

import com.torvilin.android.app.fragment.CommentDetailFragment;
import com.torvilin.android.app.fragment.CommentaryCommentsFragment;
import com.torvilin.android.app.fragment.HomeFeedFragment;
import com.torvilin.android.app.fragment.MainFragment;
import com.torvilin.android.app.fragment.MatchDetailFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    /**
     * Created fresh in start and stopped in stop, so no screen or server state carries from one
     * test to the next.
     */
    private AppHarness app;
    private String match;
    private String commentary;
    private String commentaryText;
    private JSONObject comment;
    private JSONObject otherComment;

    @Before
    public void start() throws Exception {
        app = new AppHarness("skipped");
        // Index 0 needs at least one live match on the server; org.json's getJSONObject throws on
        // an empty array, which fails the setup.
        match = app.get("api/v2/matches?includeLiveMatches=true").getJSONObject("data").getJSONArray("liveMatchList").getJSONObject(0).getString("id");
        JSONObject event = app.get("api/v3/events?size=1&matchId=" + match).getJSONObject("data").getJSONArray("cricketEventList").getJSONObject(0);
        commentary = event.getJSONArray("commentaries").getJSONObject(0).getString("id");
        commentaryText = event.getJSONArray("commentaries").getJSONObject(0).getString("comments");
        JSONArray feed = app.get("api/v2/comments/homeFeed?size=10").getJSONObject("data").getJSONArray("data");
        comment = feed.getJSONObject(0);
        // Index 2 is taken so the newsletter link opens a comment distinct from the one opened by
        // the comment link; the feed must hold at least three entries.
        otherComment = feed.getJSONObject(2);
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void aLinkStartsTheAppOnTheMatchScorecardWhoseCloseLeadsToTheTabs() throws Exception {
        // The scorecard link has the shape /matches/<segment>/<match id>/scorecard, and these
        // tests always put x in the second segment.
        app.launch(link("/matches/x/" + match + "/scorecard"));
        final MatchDetailFragment detail = (MatchDetailFragment) app.top();
        assertTrue(app.until(() -> match.equals(detail.getMatchId())));
        // Tab 1 is the scorecard, so the /scorecard suffix overrides the tab 0 that a bare matchId
        // extra gives later in this class.
        assertEquals(1, detail.getTabHost().getCurrentTab());
        assertTrue(app.until(() -> app.texts().contains("Batting") && app.texts().contains("Close")));
        // Close on a detail that was started from a link goes to the main tabs rather than leaving
        // the app; the next two asserts check this.
        app.click(R.id.closeButton);
        assertTrue(app.top() instanceof MainFragment);
        assertTrue(app.until(() -> app.texts().contains("Upcoming")));
    }

    @Test
    public void linksAndExtrasHandedToTheRunningAppOpenTheirScreens() throws Exception {
        app.launch();
        app.deliver(link("/x/comment/" + comment.getString("id")));
        assertEquals(comment.getString("id"), ((CommentDetailFragment) app.top()).getCommentId());
        assertTrue(app.until(() -> app.texts().contains(comment.getString("text"))));

        app.deliver(link("/x/commentary/" + commentary + "?matchId=" + match));
        assertEquals(commentary, ((CommentaryCommentsFragment) app.top()).getCommentaryId());
        assertTrue(app.until(() -> app.texts().contains(commentaryText)));
        // Only one back stack entry after two deliveries in a row, so the commentary screen
        // replaced the comment detail rather than stacking on it.
        assertEquals(1, app.activity.getSupportFragmentManager().getBackStackEntryCount());

        // Newsletter links carry the comment id in the id query parameter, not in a path segment.
        app.deliver(link("/newsletter/x?id=" + otherComment.getString("id")));
        assertEquals(otherComment.getString("id"), ((CommentDetailFragment) app.top()).getCommentId());
        assertTrue(app.until(() -> app.texts().contains(otherComment.getString("text"))));

        app.deliver(link("/home"));
        assertTrue(app.top() instanceof HomeFeedFragment);
        assertTrue(app.until(() -> app.texts().contains(comment.getString("text"))));

        // An intent with no data and only a matchId extra opens that match on tab 0.
        app.deliver(new Intent().putExtra("matchId", match));
        final MatchDetailFragment detail = (MatchDetailFragment) app.top();
        assertTrue(app.until(() -> match.equals(detail.getMatchId())));
        assertEquals(0, detail.getTabHost().getCurrentTab());
        // The same match is already on top, so the link keeps that fragment (assertSame) and only
        // moves its tab from 0 to 1.
        app.deliver(link("/matches/x/" + match + "/scorecard"));
        assertSame(detail, app.top());
        assertEquals(1, detail.getTabHost().getCurrentTab());

        app.deliver(new Intent().putExtra("commentaryId", commentary).putExtra("matchId", match));
        assertEquals(commentary, ((CommentaryCommentsFragment) app.top()).getCommentaryId());
        app.deliver(new Intent().putExtra("commentId", comment.getString("id")));
        assertEquals(comment.getString("id"), ((CommentDetailFragment) app.top()).getCommentId());
        // Still one entry after the extras-driven screens, so a single Back returns to the main
        // screen.
        assertEquals(1, app.activity.getSupportFragmentManager().getBackStackEntryCount());
        app.back();
        assertTrue(app.top() instanceof MainFragment);
    }

    @Test
    public void unmatchedLinksFallThroughToTheExtrasAndTheTabExtraPicksTheStartTab() throws Exception {
        // /x/gallery/ matches no route, so routing falls through to the extras, and the tab extra
        // "Settings" selects tab index 3.
        app.launch(link("/x/gallery/" + match).putExtra("tab", "Settings"));
        // The main fragment's TabHost is reached through its private field mTabHost by name.
        TabHost tabs = (TabHost) AppHarness.field(app.top(), "mTabHost");
        assertEquals(3, tabs.getCurrentTab());
        assertTrue(app.until(() -> app.texts().contains("My Account")));

        // This link is handled as unmatched, so the commentId extra decides the screen.
        app.deliver(link("/matches/x/abc").putExtra("commentId", comment.getString("id")));
        assertEquals(comment.getString("id"), ((CommentDetailFragment) app.top()).getCommentId());
        app.deliver(link("/newsletter/x").putExtra("matchId", match));
        assertTrue(app.until(() -> match.equals(((MatchDetailFragment) app.top()).getMatchId())));
        Fragment shown = app.top();
        // A tab extra alone, while a match detail is on top, leaves that detail where it is.
        app.deliver(new Intent().putExtra("tab", "Notifications"));
        assertSame(shown, app.top());
    }

    /**
     * Only the path and query differ between the links used here; the host is the same each time.
     */
    private static Intent link(String path) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("http://sports-app.example" + path));
    }
}
