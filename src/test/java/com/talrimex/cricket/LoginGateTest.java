/*
 * Checks that actions needing a sign-in open the login screen, and how the app reacts to server
 * status codes when it reloads matches. The first test likes a comment while logged out, signs in
 * and likes it, then ends the session on the server. The next like reopens login, and Back from
 * there signs the device out. The second test points DataLoader.serverUrl at a local HttpServer.
 * The test swaps that server's reply through reply[0] between reloads, so each status code is seen
 * on its own. Login requests to it always get the same renewed token.
 */
package com.talrimex.cricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.torvilin.android.app.fragment.CommentDetailFragment;
import com.torvilin.android.app.fragment.LoginFragment;
import com.torvilin.android.app.fragment.MainFragment;
import com.torvilin.android.dao.UserDao;
import com.torvilin.android.webservice.DataLoader;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login gate (G2): calls needing a login, the server's -2/-3/-4/-9, leaving the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginGateTest {

    /**
     * Built inside each test because the two tests start the harness in different modes; stop
     * assumes it was set.
     */
    private AppHarness app;

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void aLoggedOutLikeOpensLoginAsDoesAForgottenTokenWhereBackSignsOut() throws Exception {
        app = new AppHarness("skipped");
        final String comment = app.get("api/v2/comments/homeFeed?size=10").getJSONObject("data").getJSONArray("data").getJSONObject(0).getString("id");
        app.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://sports-app.example/x/comment/" + comment)));
        assertTrue(app.top() instanceof CommentDetailFragment);
        // "0/false" from likes means zero likes and none by this user.
        assertEquals("0/false", likes(comment));

        app.click(R.id.like_tag_box);
        assertTrue(app.top() instanceof LoginFragment);
        // The like tapped while logged out reached the server as nothing; the count stays 0.
        assertEquals("0/false", likes(comment));
        app.signIn();
        assertTrue(app.until(() -> app.top() instanceof CommentDetailFragment));
        app.click(R.id.like_tag_box);
        assertTrue(app.until(() -> "1/true".equals(likes(comment))));

        // Ends the session on the server only. The app still counts itself signed in (isLogin
        // stays true until Back), so the next like is refused and login opens.
        app.get("api/v2/user/logout");
        app.click(R.id.like_tag_box);
        assertTrue(app.until(() -> app.top() instanceof LoginFragment));
        assertTrue(Application.isLogin());
        // Back from this login screen signs out. isLogin turns false, the stored auth token is
        // cleared and login_skiped is set to "true".
        app.back();
        assertTrue(app.top() instanceof CommentDetailFragment);
        assertFalse(Application.isLogin());
        UserDao dao = new UserDao(app.context);
        assertNull(dao.getUser().getScAuthToken());
        dao.close();
        assertEquals("true", app.setting("login_skiped"));
    }

    @Test
    public void serverStatusesSignInAgainShowTheMessageOrOpenLogin() throws Exception {
        // In the "first" mode the skip button leads to the login screen, where signIn completes.
        app = new AppHarness("first").launch();
        app.click(R.id.skipButton);
        assertTrue(app.top() instanceof LoginFragment);
        app.signIn();
        // Kept so the test can check that the app's repeat login sends this same Facebook token.
        String fbToken = Application.getLocalUser().getFacebookToken();
        // A one-element array lets the anonymous handler read a reply the test changes later,
        // since captured locals must be effectively final.
        final String[] reply = new String[1];
        final StringBuilder logins = new StringBuilder();
        // Port 0 lets the OS pick a free port, which is read back through getAddress().getPort()
        // below.
        HttpServer status = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        status.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String q = ex.getRequestURI().toString();
                if (q.contains("/user/login?")) {
                    logins.append(q);
                }
                // Login requests always get statusCode 0 with token "renewed"; any other request
                // gets whatever reply[0] holds when it arrives.
                byte[] out = (q.contains("/user/login?") ? "{\"statusCode\":0,\"data\":{\"sc_auth_token\":\"renewed\"}}" : reply[0]).getBytes("UTF-8");
                ex.sendResponseHeaders(200, out.length);
                ex.getResponseBody().write(out);
                ex.close();
            }
        });
        status.start();
        // From here every app request goes to the stub server; the finally block stops it even
        // when an assert fails.
        DataLoader.serverUrl = "http://127.0.0.1:" + status.getAddress().getPort() + "/cricket/";
        try {
            // -2: the app logs in again with its stored Facebook token, takes the renewed token
            // and stays on the main screen.
            reply[0] = "{\"statusCode\":-2,\"data\":{}}";
            loadMatches();
            assertTrue(app.until(() -> "renewed".equals(Application.getScToken())));
            assertTrue(logins.toString(), logins.toString().contains("facebookToken=" + fbToken));
            assertTrue(app.top() instanceof MainFragment);

            // -9: the statusMessage is shown in a dialog, and closing the dialog leaves the main
            // screen in place.
            reply[0] = "{\"statusCode\":-9,\"statusMessage\":\"Matches are paused for upkeep\",\"data\":{}}";
            loadMatches();
            assertTrue(app.until(() -> app.texts().contains("Matches are paused for upkeep")));
            app.click(app.dialog().findViewById(R.id.dialog_close_btn));
            assertTrue(app.top() instanceof MainFragment);

            // -4: the login screen opens.
            reply[0] = "{\"statusCode\":-4,\"data\":{}}";
            loadMatches();
            assertTrue(app.until(() -> app.top() instanceof LoginFragment));
        } finally {
            status.stop(0);
        }
    }


    /** Reloads the matches as pull-to-refresh does, once the previous load has ended. */
    private void loadMatches() throws Exception {
        // Waits for the activity's private loadingMatches flag to clear, so each reply[0] is
        // answered to a load started after it was set.
        assertTrue(app.until(() -> !(Boolean) AppHarness.field(app.activity, "loadingMatches")));
        app.activity.loadMatches(true);
    }

    /** The server's like count of a comment and whether the signed-in user likes it, as "count/mine". */
    private String likes(String commentId) throws Exception {
        // Reads only the first entry of commentTagsCounts, and that entry is taken as the like
        // tag.
        JSONObject tag = app.get("api/v2/comments/" + commentId).getJSONObject("data").getJSONObject("data")
                .getJSONArray("commentTagsCounts").getJSONObject(0);
        return tag.getInt("tagCount") + "/" + tag.getBoolean("myTag");
    }
}
