/*
 * Checks a match's full scorecard and the per-player star ratings by reading the app's screens
 * through MatchScreens and the stub server's JSON through app.get, so shown text can be compared
 * with the data behind it. rows() renders every adapter row of the selected inning and gathers
 * each visible TextView. row() finds a player's row among the list's direct children, and stars()
 * reads that row's rating count. The rating test depends on its order: rate, open the detail
 * pager, comment, return to the bowlers, then stop the server. The default locale is captured when
 * the test object is built and restored after each test, because one test switches to a German
 * locale.
 */
package com.talrimex.cricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torvilin.android.app.fragment.RatingsDetailsSliderFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 22 and 23: the full scorecard, rating a player and the ratings detail pager. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScorecardTest {

	private AppHarness app;
	private final Locale locale = Locale.getDefault();

	@After
	public void stop() {
		Locale.setDefault(locale);
		app.stop();
	}

	private ListView list() {
		return (ListView) MatchScreens.shown(app, R.id.full_scorecard_inning_list);
	}

	/** The texts of every scorecard row of the selected inning, as the list binds them. */
	private List<String> rows() {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = list().getAdapter();
		// Each row is built fresh through getView with no recycled view, so rows outside the
		// visible area are included, not only those on screen.
		for (int i = 0; i < adapter.getCount(); i++) {
			collect(adapter.getView(i, null, list()), texts);
		}
		return texts;
	}

	private static void collect(View v, List<String> texts) {
		// Hidden text views are skipped, so a field the row binds but hides never shows up in the
		// collected texts.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}

	/** The shown scorecard row of a player. */
	private View row(String player) {
		for (View name : MatchScreens.all(list(), R.id.fullscorecard_first_field)) {
			View row = name;
			// Climbs from a matching name view to the ancestor that is a direct child of the list;
			// for a name that does not match, the loop never runs, row stays equal to name, and
			// the next candidate is tried.
			while (player.equals(((TextView) name).getText().toString()) && row.getParent() != list()) {
				row = (View) row.getParent();
			}
			if (row != name) {
				return row;
			}
		}
		throw new AssertionError("no row for " + player);
	}

	private String stars(String player) {
		return ((TextView) MatchScreens.shown(row(player), R.id.ratings_count)).getText().toString();
	}

	private JSONObject performance(int inning, String player) throws Exception {
		// Reads match 1114's scorecard with ratings from the stub server and returns the batsman
		// entry whose player shortName matches, failing the test when none does; inning index 1 is
		// the second entry in the innings array.
		JSONArray bats = app.get("v1/matches/1114/fullScorecard?playerRating=true").getJSONObject("data").getJSONObject("match")
				.getJSONArray("innings").getJSONObject(inning).getJSONArray("batsmanPerformances");
		for (int i = 0; i < bats.length(); i++) {
			if (player.equals(bats.getJSONObject(i).getJSONObject("player").getString("shortName"))) {
				return bats.getJSONObject(i);
			}
		}
		throw new AssertionError(player);
	}

	@Test
	public void theScorecardShowsEachInningWithBattingBowlingAndFallOfWickets() throws Exception {
		app = new AppHarness("skipped").launch();
		MatchScreens.open(app, "1862");
		MatchScreens.tab(app, 1);
		List<String> texts = app.texts();
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("EHL 216", "WWV 204", "EHL 255/4", "48.0 overs", "47.3 overs", "46.4 overs")));
		// The latest inning is selected first.
		List<String> rows = rows();
		assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Batting", "RR: 5.46", "G Ortega", "not out", "Bowling", "I Ortega")));
		boolean team = false;
		for (String text : rows) {
			// The team line's full text varies, so only its "Team: " prefix is checked.
			team |= text.startsWith("Team: ");
		}
		assertTrue(rows.toString(), team);

		app.click(MatchScreens.shown(app, R.id.full_scorecard_second_inning_tab_container));
		rows = rows();
		assertTrue(rows.toString(), rows.contains("RR: 4.29") && !rows.contains("G Ortega"));
		// The second inning's combinedFow string from the server must appear verbatim among the
		// rows once that inning's tab is selected.
		String fow = app.get("v1/matches/1862/fullScorecard").getJSONObject("data").getJSONObject("match").getJSONArray("innings")
				.getJSONObject(1).getString("combinedFow");
		assertTrue(rows.toString(), rows.contains(fow));
	}

	@Test
	public void aFanRatesAPlayerWithStarsReadsTheRatingsAndCommentsOnThePerformance() throws Exception {
		app = new AppHarness("login").launch();
		app.signIn();
		MatchScreens.open(app, "1114");
		MatchScreens.tab(app, 1);
		app.click(MatchScreens.shown(app, R.id.ratings_button));
		// Gives the ratings view 600 ms of app time to appear before its stars container is
		// checked.
		app.advance(600);
		assertTrue(MatchScreens.shown(row("K Qadir"), R.id.stars_container).isShown());

		app.click(MatchScreens.shown(row("K Qadir"), R.id.star_five));
		JSONObject rated = performance(1, "K Qadir");
		assertEquals(5, rated.getInt("meRating"));
		// The shown count is the server's overall rating for the performance followed by "/5", not
		// the five stars this user just gave.
		assertEquals(rated.getInt("rating") + "/5", stars("K Qadir"));
		// A batsman still to bat takes no rating.
		app.click(MatchScreens.shown(row("Q Shah"), R.id.star_three));
		assertEquals(0, performance(1, "Q Shah").getInt("meRating"));

		// A device with a decimal comma reads the ratings as well.
		Locale.setDefault(Locale.GERMANY);
		app.click(MatchScreens.shown(row("K Qadir"), R.id.detail_rating_pointer));
		app.advance(300);
		assertTrue(app.top() instanceof RatingsDetailsSliderFragment);
		ViewPager pager = (ViewPager) MatchScreens.shown(app, R.id.ratings_pager);
		// Pager pages are tagged with their performance id, which is how the page for this rating
		// is found.
		View page = pager.findViewWithTag(rated.getString("id"));
		JSONObject detail = app.get("v1/matches/batsman/performanceRating/" + rated.getString("id")).getJSONObject("data").getJSONObject("performanceRating");
		assertEquals("5/5", ((TextView) MatchScreens.shown(page, R.id.rate_now_textview)).getText().toString());
		// Breakdown counts are shown in parentheses and must equal the server's integers even with
		// the German locale set above.
		assertEquals("(" + detail.getJSONObject("breakDown").getInt("Poor") + ")", ((TextView) MatchScreens.shown(page, R.id.poor_rating_count)).getText().toString());
		assertEquals("(" + detail.getJSONObject("breakDown").getInt("Awesome") + ")", ((TextView) MatchScreens.shown(page, R.id.awesome_rating_count)).getText().toString());

		// An empty comment sends nothing; a comment goes into the performance's thread.
		app.click(MatchScreens.shown(page, R.id.post_child_comment));
		assertFalse(app.get("v1/matches/batsman/performanceRating/" + rated.getString("id")).getJSONObject("data").getJSONObject("performanceRating").has("userComment"));
		EditText field = (EditText) MatchScreens.shown(page, R.id.child_comment_text);
		field.setText("Held the chase together");
		app.click(MatchScreens.shown(page, R.id.post_child_comment));
		// A successful post empties the input field, and the server thread then holds the comment
		// as its first child.
		assertEquals("", field.getText().toString());
		JSONArray thread = app.get("v1/matches/batsman/performanceRating/" + rated.getString("id")).getJSONObject("data").getJSONObject("performanceRating")
				.getJSONObject("userComment").getJSONArray("childComments");
		assertEquals("Held the chase together", thread.getJSONObject(0).getString("text"));
		app.advance(300);
		assertTrue(app.texts().toString(), app.texts().contains("Held the chase together"));

		// The bowlers' pager has a page for each bowler and none for the team-players row.
		app.back();
		ListView list = list();
		// Scrolls to the last row so the bowlers' pointers are laid out; the loop keeps the last
		// pointer that is actually shown.
		list.setSelection(list.getCount() - 1);
		app.advance(300);
		View bowler = null;
		for (View pointer : MatchScreens.all(list, R.id.detail_rating_pointer)) {
			bowler = pointer.isShown() ? pointer : bowler;
		}
		app.click(bowler);
		pager = (ViewPager) MatchScreens.shown(app, R.id.ratings_pager);
		// The expected page count is the number of bowler performances in inning index 1 of the
		// plain scorecard.
		assertEquals(performanceCount(1, "bowlerPerformances"), pager.getAdapter().getCount());

		// Without the server a new rating is shown at once and taken back.
		app.back();
		list().setSelection(0);
		app.advance(300);
		String before = stars("K Qadir");
		// With the stub server stopped, the rating request fails, and the stars text must end up
		// just as it was before the tap.
		app.server.stop();
		app.click(MatchScreens.shown(row("K Qadir"), R.id.star_one));
		assertEquals(before, stars("K Qadir"));
	}

	private int performanceCount(int inning, String kind) throws Exception {
		return app.get("v1/matches/1114/fullScorecard").getJSONObject("data").getJSONObject("match").getJSONArray("innings")
				.getJSONObject(inning).getJSONArray(kind).length();
	}
}
