package com.talrimex.cricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvilin.android.app.fragment.MainFragment;
import com.torvilin.android.app.fragment.OnlineFriendsFragment;
import com.torvilin.android.view.PullToRefreshListView;
import com.torvilin.android.util.DataLoadScheduler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    private AppHarness app;

    @After
    public void stop() {
        app.stop();
    }

    /** Settles until the condition holds (a request may outlast one settle), at most ~20 s. */
    static void until(AppHarness app, Callable<Boolean> condition) throws Exception {
        assertTrue("condition not met", app.until(condition::call));
    }


    /** Runs the count poll, then opens row `row` of the Settings tab. */
    static void openSetting(AppHarness app, int row) throws Exception {
        app.fire((DataLoadScheduler) AppHarness.field(app.top(), "notificationsScheduler"));
        app.mainTab(3);
        ListView settings = (ListView) app.view(R.id.settingsList);
        settings.performItemClick(settings.getChildAt(row), row, row);
        app.advance(500);
    }

    /** Taps the list row at adapter position p (the pull header is 0), bound from the list's data. */
    static View tap(ListView list, int p) {
        View row = list.getAdapter().getView(p, null, list);
        list.performItemClick(row, p, list.getItemIdAtPosition(p));
        return row;
    }

    /** Flings the list to its last row, where it comes to rest: the list asks for its next page. */
    static void scrollToEnd(AppHarness app, ListView list) throws Exception {
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        app.settle();
        ((AbsListView.OnScrollListener) AppHarness.field(list, "mOnScrollListener")).onScrollStateChanged(list,
                AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The given column (view id) of every row. */
    static List<String> column(ListView list, int id) {
        List<String> l = new ArrayList<String>();
        for (int p = 1; p <= rows(list); p++) {
            l.add(text(list.getAdapter().getView(p, null, list), id));
        }
        return l;
    }

    JSONArray server(String path, String key) throws Exception {
        return app.get(path).getJSONObject("data").getJSONArray(key);
    }

    void filter(int item) {
        ListView drawer = (ListView) app.view(R.id.right_drawer);
        drawer.performItemClick(drawer.getChildAt(item), item, item);
        app.settle();
    }

    @Test
    public void friendsPageFilterSearchSelectUpTo25InviteAndSeeWhoIsOnline() throws Exception {
        app = new AppHarness("login").launch();
        app.signIn();
        openSetting(app, 0);
        final ListView list = (ListView) app.view(R.id.friendsListView);
        assertEquals(20, rows(list));
        assertEquals("Arjun Naidu", text(list.getAdapter().getView(1, null, list), R.id.friendName));
        scrollToEnd(app, list);
        until(app, () -> rows(list) == 38);
        List<String> labels = column(list, R.id.friendStatusLabel);
        assertEquals(8, Collections.frequency(labels, "On Torvilin"));
        assertEquals(30, Collections.frequency(labels, "Invite"));

        // select every friend that can be invited: the 26th is refused with its message
        List<String> selected = new ArrayList<String>();
        for (int p = 1; p <= rows(list) && selected.size() < 26; p++) {
            if ("Invite".equals(labels.get(p - 1))) {
                View row = tap(list, p);
                selected.add(text(row, R.id.friendId));
                assertEquals(selected.size() <= 25, ((CheckBox) row.findViewById(R.id.friendInviteCheckbox)).isChecked());
            }
        }
        assertEquals("You can select up to 25 friends at a time.", ShadowToast.getTextOfLatestToast());
        app.settle();

        // the request dialog: Cancel sends nothing, OK invites the 25 and the server records them
        app.click(R.id.inviteButton);
        app.dialog().cancel();
        app.settle();
        assertEquals(0, server("api/v2/users/friends/status/2?size=50", "friends").length());
        app.click(R.id.inviteButton);
        assertTrue(app.texts().contains("Have you tried Torvilin? Its the best way to follow cricket online."));
        ((AlertDialog) app.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(app, () -> server("api/v2/users/friends/status/2?size=50", "friends").length() == 25);
        JSONArray pending = server("api/v2/users/friends/status/2?size=50", "friends");
        for (int i = 0; i < 25; i++) {
            assertTrue(selected.contains(pending.getJSONObject(i).getString("id")));
        }
        until(app, () -> column(list, R.id.friendStatusLabel).indexOf("Invite") > 30);

        // filters: Pending, On Torvilin, then All with a search (once no page is loading or due:
        // a paging check still pending from the All list would page the new filter's list)
        app.advance(600);
        until(app, () -> !((PullToRefreshListView) list).isLoading());
        app.click(R.id.filterToggleButton);
        filter(1);
        until(app, () -> rows(list) == 20 && column(list, R.id.friendStatusLabel).lastIndexOf("Pending") == 19);
        filter(2);
        until(app, () -> rows(list) == 8 && column(list, R.id.friendStatusLabel).indexOf("Invite") < 0);
        assertTrue(column(list, R.id.friendName).contains("Grace Kim"));
        filter(0);
        ((EditText) app.view(R.id.inputSearch)).setText("BEN");
        app.advance(700);
        until(app, () -> column(list, R.id.friendName).toString().equals("[Ben Carter, Ben Clarke]"));
        assertEquals("[On Torvilin, Pending]", column(list, R.id.friendStatusLabel).toString());

        // who is online: from the server's last-seen times
        assertEquals("4 friend(s) online", ((TextView) app.view(R.id.onlineFriendsIndicator)).getText().toString());
        app.click(R.id.onlineFriendsIndicator);
        assertTrue(app.top() instanceof OnlineFriendsFragment);
        until(app, () -> app.texts().containsAll(Arrays.asList("Asha Verma", "Ben Carter", "Dara Okafor", "Grace Kim")));
        assertFalse(app.texts().contains("Chen Li"));
    }
}
