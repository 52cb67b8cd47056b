/*
 * Tests the matches tab against the harness server: the pager of live and recently finished cards,
 * and the upcoming, finished and hot lists with their paging. It also covers the live poll, the My
 * Teams filter, follow buttons and opening a match. Expected rows come from server calls with
 * size=100 or FIRST_PAGE. They are compared with the match ids in each list's cursor, read through
 * ids, so order and paging are checked, not just counts. Lists load on other threads, so expect,
 * until and scrollToEnd repeat short idles of the main looper, up to a bound, before asserting.
 * tab, drag, pull and pick drive the UI as a user would; frames steps the drawer's slide by hand.
 */
package com.talrimex.cricket;

import static com.talrimex.cricket.FriendsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.torvilin.android.app.fragment.LoginFragment;
import com.torvilin.android.app.fragment.MainFragment;
import com.torvilin.android.app.fragment.MatchDetailFragment;
import com.torvilin.android.app.fragment.MatchesFragment;
import com.torvilin.android.dao.MatchListingDao;
import com.torvilin.android.enums.MatchStatus;
import com.torvilin.android.util.DataLoadScheduler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The matches tab: live pager and lists, live refresh, My Teams filter, follow, open a match. */
@RunWith(RobolectricTestRunner.class)
public class MatchesTabTest {

    /**
     * The first-page query of the matches tab; other calls add includeRecentFinishedMatches or
     * teamFilter to it to read the lists that page carries.
     */
    private static final String FIRST_PAGE = "api/v2/matches?userMatchFollowing=true&hotMatches=10&includeLiveMatches=true&size=10";

    /**
     * Created in each test; some tests change settings on it before launch.
     */
    private AppHarness app;

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void browseShowsLiveAndFinishedCardsAndPagesEachListToTheServersEnd() throws Exception {
        app = new AppHarness("skipped").launch();
        JSONArray live = list("api/v2/matches/status/2", "matchList");
        JSONArray recent = list(FIRST_PAGE + "&includeRecentFinishedMatches=true", "recentFinishedMatchList");
        ViewPager pager = (ViewPager) app.view(R.id.liveMatchPager);
        // One card per live match and one per recently finished match, with one dot per card; for
        // example, 3 live and 2 recent give 5 of each.
        assertEquals(live.length() + recent.length(), pager.getAdapter().getCount());
        assertEquals(pager.getAdapter().getCount(), ((ViewGroup) app.view(R.id.liveMatchPagerDots)).getChildCount());
        assertTrue(app.texts().contains(live.getJSONObject(0).getString("shortTitle")));
        // Live cards come first, so index live.length() is the first finished card.
        pager.setCurrentItem(live.length());
        run(300);
        assertTrue(app.texts().contains(recent.getJSONObject(0).getJSONObject("matchWinTeam").getString("shortName") + " WON"));
        // A finished card keeps its whole summary when the other side's name is not in it, or when the batting side is unknown.
        SQLiteDatabase db = app.activity.getMatchListingDao().getWritableDatabase();
        String[] done = {recent.getJSONObject(0).getString("id"), recent.getJSONObject(1).getString("id")};
        // The summary now names only the batting side, so the card must show it whole.
        db.execSQL("update match_listing set prev_innings = batting_team_name || ': 98/10 (31.2 ov)' where match_id = ?", new Object[] {done[0]});
        // The second case: no batting side is known for this match.
        db.execSQL("update match_listing set batting_team_name = null where match_id = ?", new Object[] {done[1]});
        // Rebinds the cards from the changed rows.
        pager.getAdapter().notifyDataSetChanged();
        for (String id : done) {
            // The two summary views joined must equal the stored prev_innings, so none of the text
            // was dropped.
            assertEquals(DatabaseUtils.stringForQuery(db, "select prev_innings from match_listing where match_status = 4 and match_id = ?", new String[] {id}),
                    text(card(id), R.id.previous_inning_summary_one) + text(card(id), R.id.previous_inning_summary_two));
        }

        // The follow hint shows on the first run; Back hides it and stays on the tab; it never comes back.
        assertTrue(app.texts().contains("Follow matches"));
        // On the first run, Back only hides the follow hint; isFinishing being false shows the
        // activity stays open.
        app.back();
        assertTrue(app.top() instanceof MainFragment);
        assertFalse(app.activity.isFinishing() || app.texts().contains("Follow matches"));

        // Parallel arrays: tab i + 1 shows lists[i], whose rows come from the status path
        // status[i].
        int[] lists = {R.id.upcomingMatchesListView, R.id.finishedMatchesListView, R.id.hotMatchesListView};
        String[] status = {"3", "1", "hot"};
        for (int i = 0; i < 3; i++) {
            tab(i + 1);
            ListView lv = (ListView) app.view(lists[i]);
            List<String> all = ids(list("api/v2/matches/status/" + status[i] + "?size=100", "matchList"));
            // The first page holds the first 10 of the server's full list.
            expect(all.subList(0, 10), lv);
            scrollToEnd(lv, all);
            // A further drag past the end must load nothing more; the list stays equal to the
            // server's full list.
            drag(lv, 300, 100);
            assertEquals(all, ids(lv));
            assertFalse(app.texts().contains("Follow matches"));
            // Only the hot list (i == 2) is pulled to refresh, which brings it back to the first
            // 10 rows.
            if (i == 2) {
                pull(lv);
                expect(all.subList(0, 10), lv);
            }
        }
    }

    @Test
    public void liveRefreshUpdatesLiveRowsInPlaceAndReloadsAllWhenTheListVersionChanges() throws Exception {
        app = new AppHarness("skipped").launch();
        String id = list("api/v2/matches/status/2", "matchList").getJSONObject(0).getString("id");
        String score = runs(id);
        tab(1);
        List<String> all = ids(list("api/v2/matches/status/3?size=100", "matchList"));
        scrollToEnd((ListView) app.view(R.id.upcomingMatchesListView), all);
        // The local run count is set to 1, so the poll's value can be seen replacing it on the
        // card.
        app.activity.getMatchListingDao().update(id, MatchListingDao.COLUMN_RUNS, 1);
        tab(0);
        assertTrue(runs(id), runs(id).startsWith("1/"));

        // Same list version: the live rows take the poll's values, the other lists stay as they are.
        DataLoadScheduler poll = (DataLoadScheduler) AppHarness.field(matches(), "matchesScheduler");
        app.fire(poll);
        assertEquals(score, runs(id));
        tab(1);
        ListView upcoming = (ListView) app.view(R.id.upcomingMatchesListView);
        // With the list version unchanged, the upcoming list keeps every page loaded before the
        // poll.
        assertEquals(all, ids(upcoming));

        // Another version: everything is loaded again from the first page.
        top(upcoming);
        // A stored version different from the server's makes the next poll reload every list from
        // the first page.
        app.setting(MatchesFragment.LIVE_MATCH_LIST_VERSION_KEY, "v-old");
        app.fire(poll);
        expect(all.subList(0, 10), upcoming);
        // After that reload the stored version equals the server's liveMatchListVersion.
        assertEquals(app.get("api/v2/matches/status/2").getJSONObject("data").getString("liveMatchListVersion"),
                app.setting(MatchesFragment.LIVE_MATCH_LIST_VERSION_KEY));
    }

    @Test
    public void myTeamsFilterReloadsWithTheFollowedTeamsAndIsOffOnLive() throws Exception {
        app = new AppHarness("login");
        // Signs in as the seed's user who follows teams 1 and 2.
        app.context.getSharedPreferences("facebook_session", Context.MODE_PRIVATE).edit().putString("access_token", "fb-asha").commit();
        app.launch();
        app.signIn();
        DrawerLayout layout = (DrawerLayout) app.view(R.id.matchesDrawerLayout);
        ListView drawer = (ListView) app.view(R.id.matchesRightDrawer);
        // On the live tab the filter is off: the toggle leaves the drawer closed and shows the
        // disabled icon.
        app.click(R.id.filterToggleButton);
        frames(layout);
        assertFalse(layout.isDrawerOpen(drawer));
        assertEquals(R.drawable.top_tab_filter_disabled, shadowOf(app.view(R.id.filterToggleButton).getBackground()).getCreatedFromResId());

        tab(1);
        ListView upcoming = (ListView) app.view(R.id.upcomingMatchesListView);
        List<String> all = ids(list("api/v2/matches/status/3?size=100", "matchList"));
        scrollToEnd(upcoming, all);
        // Picking All Teams while all teams are already shown keeps every loaded page.
        pick(layout, drawer, 0);
        assertEquals(all, ids(upcoming));

        top(upcoming);
        pick(layout, drawer, 1);
        // teamFilter=1,2 holds this user's followed teams; the filtered list must differ from the
        // full one for the check to show anything.
        List<String> mine = ids(list("api/v2/matches/status/3?size=100&teamFilter=1,2", "matchList"));
        assertFalse(mine.equals(all));
        // After the pick, the list shows the filtered first page, the upCommingMatchList that
        // FIRST_PAGE returns with the same filter.
        expect(ids(list(FIRST_PAGE + "&teamFilter=1,2", "upCommingMatchList")), upcoming);
        assertEquals(R.drawable.top_tab_filter_active, shadowOf(app.view(R.id.filterToggleButton).getBackground()).getCreatedFromResId());
        scrollToEnd(upcoming, mine);
        top(upcoming);
        pick(layout, drawer, 0);
        // Switching back to All Teams reloads the unfiltered first 10.
        expect(all.subList(0, 10), upcoming);
    }

    @Test
    public void followAndUnfollowOnTheLiveCardAndTheUpcomingRow() throws Exception {
        app = new AppHarness("skipped").launch();
        // This Back hides the first-run follow hint before any card is tapped.
        app.back();
        MatchListingDao dao = app.activity.getMatchListingDao();
        String id = list("api/v2/matches/status/2", "matchList").getJSONObject(0).getString("id");

        // Logged out: the login screen opens and nothing is written.
        app.click(card(id).findViewById(R.id.match_listing_follow));
        assertTrue(app.top() instanceof LoginFragment);
        assertFalse(dao.findMatchById(id).isFollowing());
        app.signIn();
        // Signing in does not complete the follow tapped before it.
        assertFalse(following(id));

        app.click(card(id).findViewById(R.id.match_listing_follow));
        // The icon turns to unfollow once the follow is made, and following confirms it on the
        // server.
        until(() -> icon(card(id)) == R.drawable.button_unfollow);
        assertTrue(following(id));
        app.click(card(id).findViewById(R.id.match_listing_follow));
        until(() -> icon(card(id)) == R.drawable.button_follow);
        assertFalse(following(id));

        tab(1);
        ListView upcoming = (ListView) app.view(R.id.upcomingMatchesListView);
        until(() -> ids(upcoming).size() == 10);
        String rowId = ids(upcoming).get(1);
        app.click(row(upcoming, 1).findViewById(R.id.match_listing_follow));
        until(() -> icon(row(upcoming, 1)) == R.drawable.button_unfollow);
        assertTrue(following(rowId));
        // The next load (pull to refresh) takes the follow from the server, not from this device.
        dao.update(rowId, MatchListingDao.COLUMN_I_FOLLOW, 0);
        pull(upcoming);
        until(() -> icon(row(upcoming, 1)) == R.drawable.button_unfollow);
        assertEquals(rowId, ids(upcoming).get(1));

        // A row whose match is gone from the local list: the generic error, nothing is sent.
        String otherId = ids(upcoming).get(0);
        // The local upcoming rows are deleted while the list still shows them, so the follow tap
        // cannot find its match.
        dao.deleteAllMatchesByStatus(MatchStatus.UPCOMING);
        app.click(row(upcoming, 0).findViewById(R.id.match_listing_follow));
        assertNotNull(app.dialog());
        assertTrue(app.texts().contains(app.context.getString(R.string.error_generic_msg)));
        assertFalse(following(otherId));
    }

    @Test
    public void tapOnACardOrARowOpensThatMatchWithBackToMatches() throws Exception {
        app = new AppHarness("skipped").launch();
        app.back();
        String id = list("api/v2/matches/status/2", "matchList").getJSONObject(1).getString("id");
        app.click(card(id));
        assertTrue(app.top() instanceof MatchDetailFragment);
        assertEquals(id, app.top().getArguments().getString("matchId"));
        assertTrue(app.texts().contains("Back to Matches"));
        app.back();
        if (!(app.top() instanceof MainFragment)) {
            app.back(); // the first Back hid the detail's first-run hint
        }
        assertTrue(app.top() instanceof MainFragment);

        tab(1);
        ListView upcoming = (ListView) app.view(R.id.upcomingMatchesListView);
        until(() -> ids(upcoming).size() == 10);
        // Position 3 is data index 2 plus the single header, the same row row(upcoming, 2)
        // returns.
        upcoming.performItemClick(row(upcoming, 2), 3, 3);
        app.settle();
        assertTrue(app.top() instanceof MatchDetailFragment);
        assertEquals(ids(upcoming).get(2), app.top().getArguments().getString("matchId"));
        assertTrue(app.texts().contains("Back to Matches"));
    }

    // ---------------------------------------------------------------- helpers

    private MatchesFragment matches() {
        // Valid only while the main fragment is on top; the cast fails otherwise.
        return ((MainFragment) app.top()).getMatchesFragment();
    }

    private JSONArray list(String path, String key) throws Exception {
        return app.get(path).getJSONObject("data").getJSONArray(key);
    }

    /**
     * Searches the live list first, then the full upcoming list; an id found in neither fails the
     * test.
     */
    private boolean following(String id) throws Exception {
        JSONArray all = list(FIRST_PAGE + "&includeRecentFinishedMatches=true", "liveMatchList");
        JSONArray upcoming = list("api/v2/matches/status/3?size=100", "matchList");
        for (JSONArray a : new JSONArray[] {all, upcoming}) {
            for (int i = 0; i < a.length(); i++) {
                if (a.getJSONObject(i).getString("id").equals(id)) {
                    return a.getJSONObject(i).getBoolean("meFollowing");
                }
            }
        }
        throw new AssertionError("no match " + id);
    }

    private static List<String> ids(JSONArray matches) throws Exception {
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < matches.length(); i++) {
            ids.add(matches.getJSONObject(i).getString("id"));
        }
        return ids;
    }

    /** The match ids of a list's rows, top to bottom. */
    private static List<String> ids(ListView lv) {
        // Unwraps the header wrapper to reach the cursor adapter, so off-screen rows count too.
        Cursor c = ((CursorAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter()).getCursor();
        List<String> ids = new ArrayList<String>();
        // Starting at position -1 lets moveToNext read every row, wherever the cursor was left.
        for (c.moveToPosition(-1); c.moveToNext();) {
            ids.add(c.getString(c.getColumnIndex(MatchListingDao.COLUMN_MATCH_ID)));
        }
        return ids;
    }

    /** The view of a list's row (data index, without the header). */
    private static View row(ListView lv, int index) {
        // Turns a data index into a child index by adding the header count and subtracting the
        // first visible position; for example, index 2 with one header and the list at the top
        // gives child 3.
        return lv.getChildAt(lv.getHeaderViewsCount() + index - lv.getFirstVisiblePosition());
    }

    private View card(String id) {
        ViewPager pager = (ViewPager) app.view(R.id.liveMatchPager);
        // Only cards the pager has created as children are searched; an id among none of them
        // throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView matchId = (TextView) pager.getChildAt(i).findViewById(R.id.match_listing_match_id);
            if (matchId.getText().toString().equals(id)) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no card " + id);
    }

    private String runs(String id) {
        return ((TextView) card(id).findViewById(R.id.live_match_cur_runs)).getText().toString();
    }

    private static int icon(View row) {
        ImageView follow = (ImageView) row.findViewById(R.id.match_listing_follow);
        // The resource id the shown drawable was built from, as recorded by Robolectric's shadow.
        return shadowOf(follow.getDrawable()).getCreatedFromResId();
    }

    private void tab(int index) {
        TabHost tabs = (TabHost) app.view(R.id.matchesTabHost);
        app.click(tabs.getTabWidget().getChildTabViewAt(index));
        run(600);
    }

    /** Opens the filter drawer and taps its item. */
    private void pick(DrawerLayout layout, ListView drawer, int item) {
        app.click(R.id.filterToggleButton);
        frames(layout);
        assertTrue(layout.isDrawerOpen(drawer));
        assertEquals("All Teams", ((TextView) drawer.getChildAt(0).findViewById(R.id.drawerLabel)).getText().toString());
        assertEquals("My Teams (2)", ((TextView) drawer.getChildAt(1).findViewById(R.id.drawerLabel)).getText().toString());
        drawer.performItemClick(drawer.getChildAt(item), item, item);
        frames(layout);
        app.settle();
        run(600);
        assertFalse(layout.isDrawerOpen(drawer));
    }

    /** Draws frames for the drawer's slide (Robolectric doesn't draw on its own). */
    private void frames(DrawerLayout layout) {
        // 30 steps of 20 ms cover 600 ms of the drawer's slide.
        for (int i = 0; i < 30; i++) {
            layout.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private void run(long ms) {
        // Runs main-looper tasks that fall due within ms of Robolectric's clock, then lets the
        // harness settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        app.settle();
    }

    private void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // One down, ten evenly spaced moves, then up; for example, 300 to 100 moves 20 px a step.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, toY, 0));
        run(600);
    }

    private void top(ListView lv) {
        lv.setSelection(0);
        run(100);
    }

    private void pull(ListView lv) {
        top(lv);
        // From the top of the list, a downward drag from 50 to 450 is the pull to refresh.
        drag(lv, 50, 450);
    }

    /** Scrolls to the list's last row, page after page, until it holds the given rows. */
    private void scrollToEnd(ListView lv, List<String> rows) {
        // At most 8 rounds, stopping early once the rows match. Each round selects the last data
        // row, leaving out footers, then drags up.
        for (int i = 0; i < 8 && !rows.equals(ids(lv)); i++) {
            lv.setSelection(lv.getCount() - lv.getFooterViewsCount() - 1);
            run(100);
            drag(lv, 300, 100);
        }
        assertEquals(rows, ids(lv));
    }

    /** Waits (a while at most) for the list to show these rows: its loads run on other threads. */
    private void expect(List<String> rows, ListView lv) {
        // Bounded at 40 rounds of 250 ms, which is 10 s of looper time, before the final assert.
        for (int i = 0; i < 40 && !rows.equals(ids(lv)); i++) {
            run(250);
        }
        assertEquals(rows, ids(lv));
    }

    private void until(BooleanSupplier done) {
        // The same 40 × 250 ms bound as expect, for any condition.
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            run(250);
        }
        assertTrue(done.getAsBoolean());
    }
}
