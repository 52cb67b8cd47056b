/*
 * Exercises the Notifications tab against the harness server: the tab's badge comes from the
 * server's count of new notifications, and opening the tab clears that count and marks the rows
 * seen. The test also pages the list, with a page that fails and is retried, and taps rows, which
 * opens their comments and marks them opened on the server. serverStatus and newCount read the
 * server's state, and the list helpers are shared with FriendsTest. The status ids checked are 2
 * for a row seen in the tab, 3 for a row opened, and 1 for a row still new.
 */
package com.talrimex.cricket;

import static com.talrimex.cricket.FriendsTest.rows;
import static com.talrimex.cricket.FriendsTest.scrollToEnd;
import static com.talrimex.cricket.FriendsTest.tap;
import static com.talrimex.cricket.FriendsTest.text;
import static com.talrimex.cricket.FriendsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.torvilin.android.adapter.NotificationsAdapter;
import com.torvilin.android.app.fragment.CommentDetailFragment;
import com.torvilin.android.app.fragment.MainFragment;
import com.torvilin.android.dao.NotificationsDao;
import com.torvilin.android.util.DataLoadScheduler;
import com.torvilin.android.webservice.DataLoader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private AppHarness app;

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Scans the server's first 50 notifications across filters 1 to 5 and returns the status id of
     * the one with this id, or 0 when it is not among them.
     */
    int serverStatus(String id) throws Exception {
        JSONArray all = app.get("api/v2/notifications?size=50&filters=1,2,3,4,5").getJSONObject("data").getJSONArray("notifications");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(id)) {
                return all.getJSONObject(i).getJSONObject("notificationStatus").getInt("id");
            }
        }
        return 0;
    }

    int newCount() throws Exception {
        return app.get("v1/notifications/count").getJSONObject("data").getInt("count");
    }

    /** Taps row p: the server marks it opened and its comment opens; then back to the list. */
    void open(final ListView list, int p) throws Exception {
        // The id and comment are read from freshly built views for position p before the tap, so
        // they belong to the row actually tapped.
        final String id = text(list.getAdapter().getView(p, null, list), R.id.notificationId);
        String comment = text(list.getAdapter().getView(p, null, list), R.id.notifUserComment);
        tap(list, p);
        // Waits until the server reports status 3 for this row and the comment detail screen is on
        // top.
        until(app, () -> serverStatus(id) == 3 && app.top() instanceof CommentDetailFragment);
        // The row's comment is matched without its first and last characters, so the detail screen
        // need only show the inner text.
        until(app, () -> app.texts().contains(comment.substring(1, comment.length() - 1)));
        app.back();
    }

    @Test
    public void badgeFromTheCountPollOpeningTheTabMarksThemSeenPagesAndATapOpensTheComment() throws Exception {
        app = new AppHarness("login").launch();
        app.signIn();
        MainFragment main = (MainFragment) app.top();
        assertEquals(4, newCount());
        // The main fragment's notifications scheduler is fired at once, so the badge updates
        // without waiting for its timer.
        app.fire((DataLoadScheduler) AppHarness.field(main, "notificationsScheduler"));
        TabHost tabs = (TabHost) AppHarness.field(main, "mTabHost");
        // Tab 4 is the notifications tab; its counter view is the badge.
        final TextView badge = (TextView) tabs.getTabWidget().getChildTabViewAt(4).findViewById(R.id.counter);
        assertTrue(badge.isShown());
        assertEquals("4", badge.getText().toString());

        tabs.setCurrentTab(4);
        app.settle();
        assertFalse(badge.isShown());
        // Opening the tab resets the server's new count to zero.
        until(app, () -> newCount() == 0);
        final ListView list = (ListView) app.view(R.id.notificationsListview);
        until(app, () -> rows(list) == 10);
        // Position 1 is the first notification row checked; its text names the event.
        View first = list.getAdapter().getView(1, null, list);
        assertTrue(text(first, R.id.notifText).endsWith("posted a new comment"));
        // A page that fails leaves scroll paging open: the next scroll asks again.
        DataLoader.serverUrl = "http://127.0.0.1:1/cricket/";
        scrollToEnd(app, list);
        app.settle();
        DataLoader.serverUrl = app.server.getBaseUrl();
        // The failed page adds no rows.
        assertEquals(10, rows(list));
        scrollToEnd(app, list);
        // The retried page adds the remaining four rows.
        until(app, () -> rows(list) == 14);

        // Row 2 comes from the first page and row 12 from the second.
        open(list, 2);
        open(list, 12);
        // Row 1 was never tapped, so it stays at status 2, seen but not opened.
        assertEquals(2, serverStatus(text(list.getAdapter().getView(1, null, list), R.id.notificationId)));
        app.fire((DataLoadScheduler) AppHarness.field(main, "notificationsScheduler"));
        assertFalse(badge.isShown());

        // A cached row still NEW (stored before the summary update) is marked seen when the tab opens again.
        final NotificationsDao dao = new NotificationsDao(app.context);
        // Sets row 1 back to status 1 directly in the cached table, keyed by its _id.
        dao.updateByClause("_id = " + text(list.getAdapter().getView(1, null, list), R.id.notificationId), "notification_status", 1);
        tabs.setCurrentTab(0);
        tabs.setCurrentTab(4);
        until(app, () -> dao.getUnreadNotificationsCount() == 0);

        // A row without a comment, bound to the view of a row with one, shows none.
        NotificationsAdapter adapter = new NotificationsAdapter(app.activity);
        adapter.changeCursor(dao.findAll());
        View shown = adapter.getView(0, null, list);
        dao.getWritableDatabase().execSQL("update notifications set user_commment = null where _id = ?", new Object[] {text(shown, R.id.notificationId)});
        adapter.changeCursor(dao.findAll());
        // Rebinding the row's own view after its comment is cleared must show an empty string, not
        // the old text.
        assertEquals("", text(adapter.getView(0, shown, list), R.id.notifUserComment));
    }
}
