/*
 * Covers the comments tab of match 1114 and the comment screen for a single ball. Expected
 * comments come from the server's own list, fetched by comments with size=100, so order and paging
 * are checked against served data. say posts a comment through the composer. It opens the composer
 * from the current screen, records the texts it shows in context, types, submits and advances time
 * for the post. Comments by another fan are posted straight to the server and reach the screen
 * only when the matching scheduler is fired.
 */
package com.talrimex.cricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvilin.android.adapter.CommentaryAdapter.CommentaryDataAndViewHolder;
import com.torvilin.android.app.fragment.AddNewCommentFragment;
import com.torvilin.android.app.fragment.CommentDetailFragment;
import com.torvilin.android.app.fragment.CommentaryCommentsFragment;
import com.torvilin.android.app.fragment.MatchDetailFragment;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 24 and 25: a match's comments and the comments on one ball. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MatchCommentsTest {

	/**
	 * Created in each test with the start mode that test needs; stopped after each test.
	 */
	private AppHarness app;

	@After
	public void stop() {
		app.stop();
	}

	private ListView list() {
		return (ListView) MatchScreens.shown(app, R.id.matchCommentsListView);
	}

	/** The comment text of the list's row at position (headers included), as the list binds it. */
	private String text(int position) {
		// Builds a fresh row view from the adapter instead of reading an on-screen child, so rows
		// scrolled out of view can still be checked. Position 0 is not a comment, so the newest
		// comment is text(1).
		View row = list().getAdapter().getView(position, null, list());
		return ((TextView) MatchScreens.shown(row, R.id.Comment_Text)).getText().toString();
	}

	private JSONArray comments(String query) throws Exception {
		// size=100 fetches the whole list in one call, to compare with what the screen pages in by
		// tens.
		return app.get("api/v3/commentaries/comments?size=100&" + query).getJSONObject("data").getJSONArray("userCommentList");
	}

	/**
	 * Set by say to the composer's visible texts; the ball test reads it to see which ball the
	 * composer showed.
	 */
	private List<String> context;

	private void say(String text) {
		app.click(MatchScreens.shown(app, R.id.say_something_container));
		assertTrue(app.top() instanceof AddNewCommentFragment);
		context = app.texts();
		((EditText) MatchScreens.shown(app, R.id.add_new_comment_text)).setText(text);
		app.click(MatchScreens.shown(app, R.id.post_new_comment));
		// Lets the post finish and the composer close before the caller asserts on the screen.
		app.advance(300);
	}

	@Test
	public void matchCommentsListNewestFirstPageRefreshOpenAndTakeANewComment() throws Exception {
		app = new AppHarness("login").launch();
		app.signIn();
		MatchDetailFragment detail = MatchScreens.open(app, "1114");
		MatchScreens.tab(app, 2);
		app.advance(600);
		JSONArray all = comments("matchId=1114");
		assertEquals(all.getJSONObject(0).getString("text"), text(1));
		// Scrolling to the end brings the comments past the first page of 10.
		MatchScreens.scrollToEnd(app, list());
		// The adapter counts two rows beyond the comments, so once every page has loaded there are
		// comments + 2 rows; for example, 14 comments give 16.
		assertEquals(all.length(), list().getAdapter().getCount() - 2);

		// Another fan comments; the refresh puts it on top.
		AppHarness.call("POST", app.server.getBaseUrl() + "api/v2/comments?text=Rain+clouds+coming&match.id=1114", MatchScreens.fan(app, "fb-ben"));
		// Firing the Comments child fragment's dataLoadScheduler directly stands in for waiting
		// for the timed refresh.
		MatchScreens.fire(app, detail.getChildFragmentManager().findFragmentByTag("Comments"), "dataLoadScheduler");
		assertEquals("Rain clouds coming", text(1));

		// Server index 1 is the comment at adapter position 2, one past the leading row, which is
		// the row clicked next.
		String id = comments("matchId=1114").getJSONObject(1).getString("id");
		list().performItemClick(list().getAdapter().getView(2, null, list()), 2, 0);
		app.settle();
		assertTrue(app.top() instanceof CommentDetailFragment);
		assertEquals(id, ((CommentDetailFragment) app.top()).getCommentId());
		app.back();

		say("Nervy finish ahead");
		assertTrue(app.top() instanceof MatchDetailFragment);
		JSONObject mine = comments("matchId=1114").getJSONObject(0);
		assertEquals("Nervy finish ahead", mine.getString("text"));
		// A comment posted from the match's Comments tab is stored with showInCommentary false.
		assertFalse(mine.getBoolean("showInCommentary"));
	}

	@Test
	public void aBallsCommentsShowTheBallTheirCommentsAnEmptyViewAndTakeANewComment() throws Exception {
		app = new AppHarness("login").launch();
		app.signIn();
		MatchScreens.open(app, "1114");
		// Filter 2 keeps only wickets, so balls returns the wicket rows, in order.
		MatchScreens.filter(app, 2);
		List<CommentaryDataAndViewHolder> rows = MatchScreens.balls(app);
		// The first wicket has a comment, the second none.
		CommentaryDataAndViewHolder wicket = rows.get(0);
		// The delivery and the commentary text joined by one space: the line the composer is
		// expected to show as context.
		String ball = wicket.delivery.getText() + " " + wicket.commentary.getText();
		app.click(wicket.rootContainer);
		app.advance(300);
		assertTrue(app.top() instanceof CommentaryCommentsFragment);
		assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("3.3", "W", wicket.commentary.getText().toString(), "Huge wicket at this stage")));

		say("Good ball");
		assertTrue(context.contains(ball));
		assertTrue(app.texts().contains("Good ball"));
		// Filtered by the ball's referenceId and newest first, so the new comment is at index 0.
		assertEquals("Good ball", comments("matchId=1114&commentaryId=" + wicket.referenceId).getJSONObject(0).getString("text"));
		app.back();

		app.click(rows.get(1).rootContainer);
		app.advance(300);
		// The second wicket has no comments, so its screen shows the no_comments_yet view.
		assertTrue(MatchScreens.shown(app, R.id.no_comments_yet).isShown());
	}

	@Test
	public void aLinkToABallLoadsTheBallWithItsComments() throws Exception {
		app = new AppHarness("skipped");
		JSONObject wicket = app.get("api/v3/events?size=1&eventFilter=2&matchId=1114").getJSONObject("data").getJSONArray("cricketEventList").getJSONObject(0);
		String id = wicket.getJSONArray("commentaries").getJSONObject(0).getString("id");
		// Cold start from a link holding only the commentary id and a matchId query. The ball, its
		// comment and Close still show.
		app.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/x/commentary/" + id + "?matchId=1114")));
		app.advance(300);
		assertTrue(app.top() instanceof CommentaryCommentsFragment);
		assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("3.3", "W", "Huge wicket at this stage", "Close")));
	}
}
