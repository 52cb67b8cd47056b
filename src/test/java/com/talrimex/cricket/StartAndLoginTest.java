/*
 * Follows the first launch under Robolectric: the help pager with its page dots, signing in from
 * it through the Teams and Friends screens, and swiping past the last page to reach login and
 * Skip. After sign-in, the test checks that the user stored through UserDao matches the one in
 * memory, that the stored friend count matches the stub server, and that the team chosen in Teams
 * is the only one the server marks as followed. selectedDot reads which dot drawable is
 * highlighted, and swipeLeft fakes a drag across the pager.
 */
package com.talrimex.cricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvilin.android.app.fragment.FriendsFragment;
import com.torvilin.android.app.fragment.LoginFragment;
import com.torvilin.android.app.fragment.MainFragment;
import com.torvilin.android.app.fragment.SettingsHelpFragment;
import com.torvilin.android.app.fragment.TeamsFragment;
import com.torvilin.android.dao.UserDao;
import com.torvilin.android.model.User;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** First launch: help pages, then sign-in through Teams and Friends, or Skip. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    private AppHarness app;

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void firstLaunchShowsHelpPagesWhoseLoginButtonSignsInThroughTeamsAndFriends() throws Exception {
        app = new AppHarness("first").launch();
        assertTrue(app.top() instanceof SettingsHelpFragment);
        assertNull(app.dialog());
        // The first launch records app_opened and raises no dialog over the help screen.
        assertEquals("true", app.setting("app_opened"));
        ViewPager pager = (ViewPager) app.view(R.id.helpPager);
        ViewGroup dots = (ViewGroup) app.view(R.id.helpPagerDots);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(6, dots.getChildCount());
        assertEquals(0, selectedDot(dots));
        pager.setCurrentItem(4);
        app.settle();
        // Moving to page 4 moves the highlighted dot with it.
        assertEquals(4, selectedDot(dots));
        assertTrue(app.view(R.id.skipButton).isShown());

        app.click(R.id.loginButton);
        assertTrue(app.until(() -> app.top() instanceof TeamsFragment));
        final ListView teams = (ListView) app.view(R.id.teamsListview);
        assertTrue(app.until(() -> teams.getChildCount() > 2));
        View row = teams.getChildAt(2);
        // The team id is read from the row before it is tapped, so the final server check can look
        // for exactly that team.
        final String teamId = ((TextView) row.findViewById(R.id.teamId)).getText().toString();
        teams.performItemClick(row, 2, 0);
        app.click(R.id.teamsSaveButton);
        assertTrue(app.top() instanceof FriendsFragment);
        app.click(R.id.inviteButton);
        app.advance(500);
        assertTrue(app.until(() -> app.top() instanceof MainFragment && app.texts().contains("Upcoming")));

        User user = Application.getLocalUser();
        UserDao dao = new UserDao(app.context);
        User stored = dao.getUser();
        dao.close();
        assertEquals(user.getScAuthToken(), stored.getScAuthToken());
        assertTrue(stored.getName(), stored.getName().startsWith("Cricket Fan"));
        assertTrue(stored.getProfilePic(), stored.getProfilePic().startsWith(app.server.getBaseUrl() + "pictures/s100x100/"));
        JSONArray onApp = app.get("api/v2/users/friends/status/3?size=50").getJSONObject("data").getJSONArray("friends");
        // The stored friend count must equal the number of friends the server lists with status 3.
        assertEquals(onApp.length(), (int) stored.getUserTorvilinFriendCount());
        // Wrapping the id in commas makes the check exact: the result equals ",id," only when that
        // team is the single one followed.
        assertTrue(app.until(() -> ("," + teamId + ",").equals(followedTeams())));
    }

    @Test
    public void swipingPastTheLastHelpPageOpensLoginWhoseSkipIsKept() throws Exception {
        app = new AppHarness("first").launch();
        ViewPager pager = (ViewPager) app.view(R.id.helpPager);
        swipeLeft(pager);
        // A swipe on the first page only turns the page, so the help screen stays on top; from the
        // last page, index 5, the same swipe opens login.
        assertTrue(app.top() instanceof SettingsHelpFragment);
        pager.setCurrentItem(5);
        app.settle();
        swipeLeft(pager);
        assertTrue(app.top() instanceof LoginFragment);
        assertTrue(app.texts().contains("Skip"));
        app.click(R.id.skipButton);
        assertTrue(app.top() instanceof MainFragment);
        assertEquals("true", app.setting("login_skiped"));
        // Skipping sets login_skiped and leaves no session token.
        assertNull(Application.getScToken());
    }

    /** The ids of the teams the signed-in user follows on the server, as ",a,b,". */
    private String followedTeams() throws Exception {
        JSONArray list = app.get("v1/teams/all?size=50&userTeamFollowing=true").getJSONObject("data").getJSONArray("teamList");
        // Starts with a comma and appends "id," for each followed team, so following teams 4 and 9
        // gives ",4,9," and following none gives ",".
        StringBuilder ids = new StringBuilder(",");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getBoolean("meFollowing")) {
                ids.append(list.getJSONObject(i).getString("id")).append(',');
            }
        }
        return ids.toString();
    }

    private static int selectedDot(ViewGroup dots) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            // A dot counts as selected when its drawable was created from slider_dot_b; -1 means
            // no dot is.
            if (Shadows.shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.slider_dot_b) {
                return i;
            }
        }
        return -1;
    }

    private void swipeLeft(View pager) {
        long t = SystemClock.uptimeMillis();
        int w = pager.getWidth(), y = pager.getHeight() / 2;
        // A right-to-left drag at mid-height from 90% to 10% of the width over 100 ms; a 480-pixel
        // pager is dragged from 432 to 48.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, w * 0.5f, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        // Settling lets the page change, or the move to login, finish before the caller checks the
        // top fragment.
        app.settle();
    }
}
