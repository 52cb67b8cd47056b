/*
 * Exercises the match detail screen against the harness's seeded server. It covers the live
 * header's scores and counts, switching between live matches, picking a side and per-match push
 * alerts. Changes another fan makes on the server reach the screen only when a scheduler is fired
 * through MatchScreens.fire, which stands in for the timed poll. mini reads the server's mini
 * scorecard, so the side this device picked is checked on the server apart from what the header
 * shows.
 */
package com.talrimex.cricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torvilin.android.app.fragment.LoginFragment;
import com.torvilin.android.app.fragment.MainFragment;
import com.torvilin.android.app.fragment.MatchDetailFragment;
import com.torvilin.android.enums.MatchStatus;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 15-18: the live score header, pick a side, match alerts, jump to another live match. */
@RunWith(RobolectricTestRunner.class)
public class MatchDetailTest {

	/**
	 * Created in each test, logged out or signed in as that test needs; stopped after each test.
	 */
	private AppHarness app;

	@After
	public void stop() {
		app.stop();
	}

	private JSONObject mini(String matchId) throws Exception {
		// userSupporting=true asks for the supportingTeam entry; the asserts use whether that key
		// is present as whether a side is picked.
		return app.get("v1/matches/" + matchId + "/miniScorecard?userSupporting=true").getJSONObject("data").getJSONObject("miniScorecard");
	}

	@Test
	public void liveHeaderShowsTheScoreFollowsThePollAndLeadsToTheOtherLiveMatches() throws Exception {
		app = new AppHarness("skipped").launch();
		MatchDetailFragment detail = MatchScreens.open(app, "1114");
		List<String> texts = app.texts();
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("NHK", "SSP", "Live", "43/1", "6.1 ov", "RR 6.97", "RRR 8.24",
				"NHK: 156/8 (20.0 ov)", "K Qadir 14(13)", "N Hussain 6(10)", "164", "1.4k")));
		assertTrue(MatchScreens.shown(app, R.id.live_match_indicator).isShown());
		assertTrue(texts.contains("Tap here to see the other live matches and switch between them."));

		// Another fan picks NHK: the 6 s poll shows the new count.
		AppHarness.call("POST", app.server.getBaseUrl() + "v1/matches/1114/support?teamId=1&option=1", MatchScreens.fan(app, "fb-ben"));
		MatchScreens.fire(app, detail, "miniScorecardScheduler");
		assertTrue(app.texts().contains("165"));

		// Back hides the hint; the popup of other live matches opens the tapped one in place of this one.
		String hint = "Tap here to see the other live matches and switch between them.";
		// On a fresh detail, the first Back only hides the hint and does not leave the screen.
		app.back();
		assertFalse(app.texts().contains(hint));
		app.click(MatchScreens.shown(app, R.id.live_match_indicator));
		app.advance(600);
		ListView popup = (ListView) MatchScreens.shown(app, R.id.live_matches_summary_listing);
		// The popup lists only the two other live matches, not the one being shown.
		assertEquals(2, popup.getCount());
		assertTrue(app.texts().containsAll(Arrays.asList("SSP v EHL, ODI 2", "EHL v WWV, TEST 3", "180/3")));
		// Row 1 opens match 1862 in place of 1114, so the Back below returns to the main screen,
		// not to 1114.
		popup.performItemClick(popup.getChildAt(1), 1, 1);
		app.advance(600);
		assertEquals("1862", ((MatchDetailFragment) app.top()).getMatchId());
		texts = app.texts();
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("EHL", "WWV", "255/4", "46.4 ov", "RR 5.46", "EHL: 216 WWV: 204")));
		assertFalse(texts.contains(hint));
		app.back();
		assertTrue(app.top() instanceof MainFragment);

		// A recently finished card settles on the polled status, so later polls leave the header's layout alone.
		((ViewPager) app.view(R.id.liveMatchPager)).setCurrentItem(3);
		app.advance(500);
		detail = MatchScreens.open(app, "3947");
		MatchScreens.fire(app, detail, "miniScorecardScheduler");
		// After one poll the fragment has stored COMPLETED as the previous status, the value later
		// polls are compared with.
		assertEquals(MatchStatus.COMPLETED, AppHarness.field(detail, "previousMatchStatus"));
	}

	@Test
	public void aMatchMissingFromTheListComesFromTheServerAndItsUndecidedTeamCannotBePicked() throws Exception {
		app = new AppHarness("skipped");
		JSONArray upcoming = app.get("api/v2/matches/status/3?size=100").getJSONObject("data").getJSONArray("matchList");
		// The last upcoming match is taken as the undecided one; the next assert confirms this by
		// its second team id, 99.
		JSONObject tbd = upcoming.getJSONObject(upcoming.length() - 1);
		assertEquals(99, tbd.getJSONObject("secondTeam").getInt("id"));
		// Opened by link, with no tap from the list, so the detail fetches this match from the
		// server.
		app.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/matches/x/" + tbd.getString("id"))));
		app.advance(600);
		List<String> texts = app.texts();
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Upcoming", "CST", "TBD", "Close")));

		app.click(MatchScreens.shown(app, R.id.mini_scorecard_second_team_img_container));
		// A tap on the undecided team shows error_tbd_team, and the server records no pick.
		assertTrue(app.texts().contains(app.context.getString(R.string.error_tbd_team)));
		assertFalse(mini(tbd.getString("id")).has("supportingTeam"));
		// Closes the error dialog so the next tap reaches the screen beneath it.
		app.dialog().dismiss();

		// The other team needs a login.
		app.click(MatchScreens.shown(app, R.id.mini_scorecard_first_team_img_container));
		assertTrue(app.top() instanceof LoginFragment);
	}

	@Test
	public void aSignedInFanPicksASideAndWithdrawsIt() throws Exception {
		app = new AppHarness("login").launch();
		app.signIn();
		MatchScreens.open(app, "1114");
		// The first team's count view; its tag records whether this device has picked that side.
		View first = MatchScreens.shown(app, R.id.pick_side_first_team_count);

		app.click(MatchScreens.shown(app, R.id.mini_scorecard_first_team_img_container));
		// A pick raises the count from 164 to 165 and tags the view PICKED; a second tap withdraws
		// it, giving 164 and NOT_PICKED.
		assertEquals(1, mini("1114").getJSONObject("supportingTeam").getInt("id"));
		assertEquals("165", ((TextView) first).getText().toString());
		assertEquals(MatchDetailFragment.PICKED, first.getTag());

		app.click(MatchScreens.shown(app, R.id.mini_scorecard_first_team_img_container));
		assertFalse(mini("1114").has("supportingTeam"));
		assertEquals("164", ((TextView) first).getText().toString());
		assertEquals(MatchDetailFragment.NOT_PICKED, first.getTag());
	}

	@Test
	public void matchAlertsAreReadFromAndWrittenToTheServerAndAFailedWriteClosesTheDialog() throws Exception {
		app = new AppHarness("skipped").launch();
		MatchScreens.open(app, "1862");
		// Alert settings are stored per device guid with push token type 2; get reads back what
		// the screen wrote.
		String push = "v1/matches/1862/matchPush?pushTokenType=2&guid=" + Application.getGuid();

		app.click(MatchScreens.shown(app, R.id.mute_notifs_button));
		Dialog dialog = app.dialog();
		assertTrue(app.texts().containsAll(Arrays.asList("Match alerts", "Wicket alerts")));
		// Each toggle is written to the server at once, as the get after it shows.
		app.click(dialog.findViewById(R.id.match_push_notification_btn));
		assertTrue(app.get(push).getJSONObject("data").getBoolean("startStopPush"));
		app.click(dialog.findViewById(R.id.wicket_push_notification_btn));
		assertTrue(app.get(push).getJSONObject("data").getBoolean("wicketPush"));
		app.click(dialog.findViewById(R.id.close_dialog_button));
		assertNull(app.dialog());

		// A new screen reads the stored values back.
		app.back();
		app.back();
		MatchScreens.open(app, "1862");
		app.click(MatchScreens.shown(app, R.id.mute_notifs_button));
		dialog = app.dialog();
		// The new screen loaded startStopPush true from the server into its
		// matchPushNotificationStatus field.
		assertEquals(Boolean.TRUE, AppHarness.field(app.top(), "matchPushNotificationStatus"));
		// Switches match alerts off while wicket alerts stay on, and the server shows both values.
		app.click(dialog.findViewById(R.id.match_push_notification_btn));
		JSONObject stored = app.get(push).getJSONObject("data");
		assertFalse(stored.getBoolean("startStopPush"));
		assertTrue(stored.getBoolean("wicketPush"));

		// A failed write closes the dialog with the generic error.
		app.server.stop();
		app.click(dialog.findViewById(R.id.wicket_push_notification_btn));
		assertFalse(dialog.isShowing());
		assertTrue(app.texts().toString(), app.texts().contains(app.context.getString(R.string.error_generic_msg)));
	}
}
