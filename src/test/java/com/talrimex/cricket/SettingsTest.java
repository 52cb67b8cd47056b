/*
 * Exercises the settings screens against the stub server: following teams with save and discard,
 * the My Account panel and logout, the admin server switch, the push and timeout settings, help
 * and about while logged out, and the fantasy tab's web view. Helper methods read what the screen
 * shows (shown, text, openRow) and what a server holds (followedOnServer, push), so each assertion
 * compares the two sides. openSetting, tap and until come from FriendsTest. A second StubServer,
 * other, is started only by the logout test.
 */
package com.talrimex.cricket;

import static com.talrimex.cricket.FriendsTest.openSetting;
import static com.talrimex.cricket.FriendsTest.tap;
import static com.talrimex.cricket.FriendsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageSwitcher;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.torvilin.android.app.fragment.AdminFragment;
import com.torvilin.android.app.fragment.SettingsHelpFragment;
import com.torvilin.android.view.ImageLoaderView;
import com.torvilin.android.webservice.DataLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private AppHarness app;
    private StubServer other;

    @After
    public void stop() {
        app.stop();
        // other is set only by the logout test and stays null in the others, hence the check
        // before stopping it.
        if (other != null) {
            other.stop();
        }
    }


    List<String> followedOnServer() throws Exception {
        // Asks for up to 50 teams and keeps the names of those the user follows in the server's
        // order, which the asserted strings rely on.
        JSONArray teams = app.get("v1/teams/all?size=50&userTeamFollowing=true").getJSONObject("data").getJSONArray("teamList");
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < teams.length(); i++) {
            if (teams.getJSONObject(i).getBoolean("meFollowing")) {
                names.add(teams.getJSONObject(i).getString("name"));
            }
        }
        return names;
    }

    boolean shown(int id) {
        // A missing view counts as not shown, so this also works on screens that do not contain
        // the id.
        return app.view(id) != null && app.view(id).isShown();
    }

    String text(int id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    void openRow(int row) {
        ListView settings = (ListView) app.view(R.id.settingsList);
        // Passes the row index as both position and id, then gives the opened screen 500 ms of app
        // time.
        settings.performItemClick(settings.getChildAt(row), row, row);
        app.advance(500);
    }

    JSONObject push(StubServer server) throws Exception {
        // Reads the push switches a given server holds for this device's guid under the signed-in
        // user's token, so either server can be queried.
        return AppHarness.call("GET", server.getBaseUrl() + "api/v2/user/pushControl?type=2&deviceType=android&guid=" + Application.getGuid(),
                Application.getScToken()).getJSONObject("data");
    }

    @Test
    public void followTeamsSaveSendsChangesLeavingDiscardsThemAndMyTeamsAndMyAccountReadThem() throws Exception {
        app = new AppHarness("login").launch();
        app.signIn();
        openSetting(app, 1);
        final ListView list = (ListView) app.view(R.id.teamsListview);
        assertEquals("International", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.teamsHeader)).getText());
        assertEquals("League", ((TextView) list.getAdapter().getView(10, null, list).findViewById(R.id.teamsHeader)).getText());
        tap(list, 1);
        app.settle();
        assertFalse(shown(R.id.teamsSaveButtonContainer));
        tap(list, 2);
        tap(list, 3);
        tap(list, 11);
        app.settle();
        // The second tap on row 11 undoes the first, so the save that follows carries only the
        // other rows' changes.
        tap(list, 11);
        app.settle();
        assertTrue(shown(R.id.teamsSaveButtonContainer));
        app.click(R.id.teamsSaveButton);
        until(app, () -> !shown(R.id.teamsSaveButtonContainer));
        assertEquals("[Central Rangers, Coastal Titans]", followedOnServer().toString());

        tap(list, 4);
        app.settle();
        assertTrue(shown(R.id.teamsSaveButtonContainer));
        // Leaving with an unsaved change discards it: on reopening, row 4 is unchecked while the
        // saved row 2 is still checked.
        app.back();
        openRow(1);
        final ListView again = (ListView) app.view(R.id.teamsListview);
        assertTrue(((CheckBox) again.getAdapter().getView(2, null, again).findViewById(R.id.teamsCheckbox)).isChecked());
        assertFalse(((CheckBox) again.getAdapter().getView(4, null, again).findViewById(R.id.teamsCheckbox)).isChecked());
        tap(again, 2);
        app.settle();
        app.click(R.id.teamsSaveButton);
        until(app, () -> !shown(R.id.teamsSaveButtonContainer));
        assertEquals("[Coastal Titans]", followedOnServer().toString());
        app.back();

        openRow(2);
        assertEquals(Application.getLocalUser().getName(), text(R.id.my_account_user_name));
        assertTrue(text(R.id.my_account_user_name).startsWith("Cricket Fan"));
        assertEquals("8", text(R.id.my_account_user_friends_count));
        assertEquals("1", text(R.id.my_account_user_teams_count));
        assertTrue(((ImageLoaderView) app.view(R.id.my_account_user_pic)).getUri().matches(".*/pictures/s100x100/u\\d+_100x100.png"));
        app.back();
        app.mainTab(0);
        // The drawer's My Teams entry shows the count left after the second save, one team.
        assertEquals("My Teams (1)", ((ListView) app.view(R.id.matchesRightDrawer)).getAdapter().getItem(1));
    }

    @Test
    public void myAccountLogoutEndsTheTokenAndAdminSwitchesTheServerOnlyWhileLoggedOut() throws Exception {
        app = new AppHarness("login");
        // A Facebook token stored before launch makes sign-in come up as a different account, with
        // its own name and counts.
        app.context.getSharedPreferences("facebook_session", Context.MODE_PRIVATE).edit().putString("access_token", "fb-asha").commit();
        app.launch();
        app.signIn();
        openSetting(app, 2);
        assertEquals("Asha Verma", text(R.id.my_account_user_name));
        assertEquals("5", text(R.id.my_account_user_friends_count));
        assertEquals("2", text(R.id.my_account_user_teams_count));
        app.click(R.id.adminButton);
        assertTrue(app.top() instanceof AdminFragment);
        assertEquals(app.server.getBaseUrl(), text(R.id.selectedServer));
        // While signed in, the server field has no key listener and cannot be edited; after logout
        // it gets one.
        assertNull(((EditText) app.view(R.id.selectedServer)).getKeyListener());
        app.back();

        String token = Application.getScToken();
        app.click(R.id.logoutButton);
        until(app, () -> shown(R.id.loginButton));
        assertFalse(Application.isLogin());
        // After logout, the server refuses the old token: a call made with it returns statusCode
        // -3.
        assertEquals(-3, AppHarness.call("GET", app.server.getBaseUrl() + "api/v2/users/onlineFriends", token).getInt("statusCode"));
        assertFalse(shown(R.id.logged_in_user_info_panel));

        // logged out, the admin (as last signed in) may point the app at another server
        other = StubServer.start(0);
        app.click(R.id.adminButton);
        EditText url = (EditText) app.view(R.id.selectedServer);
        assertTrue(url.getKeyListener() != null);
        // Choosing the first option writes its URL to server_url; typing a URL then updates both
        // that setting and DataLoader.serverUrl as the text changes.
        app.click(R.id.serverOptionOne);
        assertEquals("http://api.example:81/cricket/", app.setting("server_url"));
        url.setText(other.getBaseUrl());
        assertEquals(other.getBaseUrl(), app.setting("server_url"));
        assertEquals(other.getBaseUrl(), DataLoader.serverUrl);
        app.back();
        app.back();
        openRow(3);
        app.click(R.id.public_push_notification_btn);
        // The public push toggle now goes to the other server only: it turns off there, while the
        // first server keeps its value.
        until(app, () -> !push(other).getBoolean("enablePublicPush"));
        assertTrue(push(app.server).getBoolean("enablePublicPush"));
    }

    @Test
    public void applicationSettingsReadAndWriteThePushSwitchesOnTheServerAndANonNumberTimeoutGives30() throws Exception {
        app = new AppHarness("login").launch();
        app.signIn();
        // Turns personal push off on the server before the screen opens, so the screen must fetch
        // that value and store it; user_push_enabled is unset until then.
        AppHarness.call("POST", app.server.getBaseUrl() + "api/v2/user/pushControl?enablePush=false&type=2&deviceType=android&guid="
                + Application.getGuid(), Application.getScToken());
        assertNull(app.setting("user_push_enabled"));
        openSetting(app, 3);
        assertFalse(shown(R.id.disable_user_push_notification_status));
        until(app, () -> "false".equals(app.setting("user_push_enabled")));
        assertEquals("true", app.setting("public_push_enabled"));
        // Displayed child 0 goes with a stored "false" and child 1 with "true", as the checks
        // after reopening confirm.
        assertEquals("the fetched value shows", 0, ((ImageSwitcher) app.view(R.id.user_push_notification_btn)).getDisplayedChild());

        app.click(R.id.public_push_notification_btn);
        until(app, () -> "false".equals(app.setting("public_push_enabled")));
        assertFalse(push(app.server).getBoolean("enablePublicPush"));
        app.click(R.id.user_push_notification_btn);
        until(app, () -> "true".equals(app.setting("user_push_enabled")));
        assertTrue(push(app.server).getBoolean("enablePush"));

        // The timeout is saved when the screen is left, not while typing; text that is not a
        // number is stored as "30", the same value shown by default.
        assertEquals("30", text(R.id.server_wait_timeout));
        ((EditText) app.view(R.id.server_wait_timeout)).setText("45");
        app.back();
        assertEquals("45", app.setting("server_timeout"));
        openRow(3);
        assertEquals("45", text(R.id.server_wait_timeout));
        assertEquals(0, ((ImageSwitcher) app.view(R.id.public_push_notification_btn)).getDisplayedChild());
        assertEquals(1, ((ImageSwitcher) app.view(R.id.user_push_notification_btn)).getDisplayedChild());
        ((EditText) app.view(R.id.server_wait_timeout)).setText("half a minute");
        app.back();
        assertEquals("30", app.setting("server_timeout"));
    }

    @Test
    public void loggedOutFriendsNotificationsAndPersonalPushAskForLoginHelpAndAboutWork() throws Exception {
        app = new AppHarness("skipped").launch();
        // While logged out, the notifications tab and the friends row show the login button in
        // place of their content.
        app.mainTab(4);
        assertTrue(shown(R.id.loginButton));
        assertFalse(shown(R.id.notificationsViewContainer));
        app.mainTab(3);
        openRow(0);
        assertTrue(shown(R.id.loginButton));
        assertFalse(shown(R.id.friendsViewContainer));
        app.back();
        openRow(3);
        // While logged out, the push screen shows a status view for the personal switch instead of
        // using it.
        assertTrue(shown(R.id.disable_user_push_notification_status));
        app.back();
        openRow(4);
        assertTrue(app.top() instanceof SettingsHelpFragment);
        // Opened from settings, the help pager has the same six pages but shows neither the skip
        // nor the login button.
        assertEquals(6, ((android.support.v4.view.ViewPager) app.view(R.id.helpPager)).getAdapter().getCount());
        assertFalse(shown(R.id.skipButton));
        assertFalse(shown(R.id.loginButton));
        app.back();
        openRow(5);
        assertTrue(app.texts().contains("1.0"));
        app.click(R.id.aboutUsBtn);
        // The about button opens the site through an ACTION_VIEW intent.
        Intent browser = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://sports-app.example", browser.getDataString());
    }

    @Test
    public void fantasyLoggedOutShowsLoginAndSignedInTheWebViewWithTheSessionToken() throws Exception {
        app = new AppHarness("skipped").launch();
        app.mainTab(2);
        WebView web = (WebView) app.view(R.id.webview);
        assertFalse(web.isShown());
        // Logged out, the web view stays hidden and has loaded nothing; after signing in and
        // skipping teams and invites, it loads the fantasy URL carrying the active Facebook
        // session's token.
        assertNull(shadowOf(web).getLastLoadedUrl());
        app.click(R.id.loginButton);
        app.click(R.id.teamsSkipButton);
        app.click(R.id.inviteSkipButton);
        app.advance(500);
        web = (WebView) app.view(R.id.webview);
        assertTrue(web.isShown());
        assertFalse(shown(R.id.notLoggedContainer));
        assertEquals("https://fantasy.example:81/fantasy?in_app=true&fb_access_token=" + Session.getActiveSession().getAccessToken(),
                shadowOf(web).getLastLoadedUrl());
    }
}
