/*
 * Checks push handling and the activity's timers against the harness server, whose state is read
 * by reflection: a devices map keyed by the device guid and a tokens map keyed by the session
 * token. Push messages are faked by broadcasting the RECEIVE intent, then running the service the
 * receiver started by hand and waiting for the notification with the message's id. open replays a
 * notification tap on the running activity, and tapStop fires the first notification action and
 * waits for the notification to be posted again. The last test follows the alive and ads
 * schedulers through pause, resume and destroy.
 */
package com.talrimex.cricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.torvilin.android.app.fragment.CommentDetailFragment;
import com.torvilin.android.app.fragment.CommentaryCommentsFragment;
import com.torvilin.android.app.fragment.MatchDetailFragment;
import com.torvilin.android.service.GcmIntentService;
import com.torvilin.android.util.DataLoadScheduler;
import com.torvilin.android.webservice.DataLoader;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 3-6: push registration, push messages and their stop-alerts action, the activity's timers. */
@RunWith(RobolectricTestRunner.class)
public class PushAndTimersTest {

    private AppHarness app;

    @After
    public void stop() {
        app.stop();
    }

    /** The server's record of this device (guid). */
    private JSONObject device() throws Exception {
        // Returns the map's own JSONObject, so put and remove on it change the record the server
        // uses.
        return (JSONObject) ((Map<?, ?>) AppHarness.field(AppHarness.field(app.server, "api"), "devices")).get(Application.getGuid());
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** GCM delivers a message: the RECEIVE broadcast reaches the app's receiver, which starts the service it names. */
    private Notification push(int id, String... extras) {
        // The "id" extra is also the notification id that is waited for below.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.context.getPackageName())
                .putExtra("id", String.valueOf(id));
        // extras are read as key, value pairs.
        for (int i = 0; i < extras.length; i += 2) {
            message.putExtra(extras[i], extras[i + 1]);
        }
        app.context.sendBroadcast(message);
        app.settle();
        // The broadcast only records a started service on the shadow application; it must name
        // GcmIntentService.
        Intent started = shadowOf((android.app.Application) app.context).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so it is built and started with
        // the same intent.
        Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
        // Polls at most 200 times, 20 ms apart (about four seconds), for a notification under this
        // id, and returns null if none appears.
        for (int i = 0; i < 200 && shadowOf(notifications()).getNotification(id) == null; i++) {
            AppHarness.sleep(20);
        }
        return shadowOf(notifications()).getNotification(id);
    }

    /** A tap on a notification while the app is in front: paused, the new intent, resumed. */
    private void open(PendingIntent tap) {
        // Pause, new intent, resume: the sequence the activity goes through when a notification is
        // tapped while it is in front.
        app.controller.pause();
        app.controller.newIntent(shadowOf(tap).getSavedIntent());
        app.controller.resume();
        app.settle();
    }

    private String stopAction(int id) {
        return shadowOf(notifications()).getNotification(id).actions[0].title.toString();
    }

    /** Taps the action and waits until the notification is re-posted without the progress bar. */
    private void tapStop(int id) throws Exception {
        shadowOf(notifications()).getNotification(id).actions[0].actionIntent.send();
        app.settle();
        // Settles up to 100 times while the posted notification's action intent still carries
        // inProgress set to true.
        for (int i = 0; i < 100 && shadowOf(shadowOf(notifications()).getNotification(id).actions[0].actionIntent).getSavedIntent()
                .getBooleanExtra("inProgress", false); i++) {
            app.settle();
        }
    }

    private JSONObject matchPush(String matchId) throws Exception {
        // The server's per-match push settings for this device, with push token type 2.
        return app.get("v1/matches/" + matchId + "/matchPush?guid=" + Application.getGuid() + "&pushTokenType=2").getJSONObject("data");
    }

    private JSONArray liveMatches() throws Exception {
        return app.get("api/v2/matches?size=2").getJSONObject("data").getJSONArray("liveMatchList");
    }

    @Test
    public void startRegistersThePushTokenWithTheServerAndTheLoginSendsIt() throws Exception {
        app = new AppHarness("login").launch();
        // The token from the push service must be the one the app stored and sent to the server at
        // launch.
        String token = GoogleCloudMessaging.getInstance(app.context).register();
        assertEquals(token, Application.getPushToken());
        assertEquals(token, device().getString("pushToken"));

        // Removing the token from the server's record means the sign-in itself must send it again.
        device().remove("pushToken");
        app.signIn();
        assertTrue(Application.getScToken() != null);
        assertEquals(token, device().getString("pushToken"));
    }

    @Test
    public void pushMessagesPostNotificationsWhoseTapsOpenTheMatchCommentOrCommentaryTheyName() throws Exception {
        app = new AppHarness("skipped").launch();
        JSONObject match = liveMatches().getJSONObject(0);
        String matchId = match.getString("id");
        String commentId = app.get("api/v2/comments/homeFeed?size=1").getJSONObject("data").getJSONArray("data").getJSONObject(0).getString("id");
        String commentaryId = app.get("api/v3/events?size=1&eventFilter=0&matchId=" + matchId).getJSONObject("data")
                .getJSONArray("cricketEventList").getJSONObject(0).getJSONArray("commentaries").getJSONObject(0).getString("id");

        Notification toMatch = push(7, "message", "Wicket in the match", "matchId", matchId);
        Notification toComment = push(8, "message", "A reply to your comment", "commentId", commentId);
        Notification toBall = push(9, "message", "Comments on a ball", "matchId", matchId, "commentaryId", commentaryId);
        // The title is fixed by the app; the text comes from the message extra.
        assertEquals("Torvilin", toMatch.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Wicket in the match", toMatch.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Stop alerts", toMatch.actions[0].title.toString());
        // Only a push that names a match gets the stop-alerts action.
        assertNull("no match, no stop-alerts action", toComment.actions);

        open(toMatch.contentIntent);
        assertEquals(matchId, ((MatchDetailFragment) app.top()).getMatchId());
        // Firing the mini scorecard scheduler loads the score, so the first team's short name
        // appears.
        app.fire((DataLoadScheduler) AppHarness.field(app.top(), "miniScorecardScheduler"));
        assertTrue(app.texts().toString(), app.texts().contains(match.getJSONObject("firstTeam").getString("shortName")));
        open(toComment.contentIntent);
        assertEquals(commentId, ((CommentDetailFragment) app.top()).getCommentId());
        open(toBall.contentIntent);
        assertEquals(commentaryId, ((CommentaryCommentsFragment) app.top()).getCommentaryId());
        // each notification keeps its own target
        open(toMatch.contentIntent);
        assertEquals(matchId, ((MatchDetailFragment) app.top()).getMatchId());
    }

    @Test
    public void stopAlertsFromTheNotificationTurnsTheMatchsPushOffAndAFailedCallLeavesTheButton() throws Exception {
        app = new AppHarness("skipped").launch();
        String matchId = liveMatches().getJSONObject(0).getString("id");
        String otherId = liveMatches().getJSONObject(1).getString("id");
        // Turns alerts on for both matches directly in the server's device record.
        device().put("mp" + matchId, new JSONArray().put(true).put(true));
        device().put("mp" + otherId, new JSONArray().put(true).put(true));
        push(5, "message", "Six!", "matchId", matchId);
        push(6, "message", "Four!", "matchId", otherId);

        // With the static server address unreachable, the stop-alerts call fails; the address is
        // restored before the checks.
        DataLoader.serverUrl = "http://127.0.0.1:1/cricket/";
        tapStop(5);
        DataLoader.serverUrl = app.server.getBaseUrl();
        // After a failed call the button keeps its label and the server keeps the alerts on.
        assertEquals("Stop alerts", stopAction(5));
        assertTrue(matchPush(matchId).getBoolean("startStopPush"));

        tapStop(5);
        assertEquals("Alerts stopped", stopAction(5));
        assertFalse(matchPush(matchId).getBoolean("startStopPush"));
        assertFalse(matchPush(matchId).getBoolean("wicketPush"));
        // Stopping one match leaves the other's settings and notification as they were.
        assertTrue("the other match keeps its alerts", matchPush(otherId).getBoolean("startStopPush"));
        assertEquals("Stop alerts", stopAction(6));

        // once muted, a further tap sends nothing
        device().put("mp" + matchId, new JSONArray().put(true).put(true));
        tapStop(5);
        assertTrue(matchPush(matchId).getBoolean("startStopPush"));
    }

    @Test
    public void aliveSetsTheLastSeenTimeAndTheTimersStopWithTheScreen() throws Exception {
        app = new AppHarness("login").launch();
        app.signIn();
        // The server's entry for this session, whose seen field the alive call sets.
        Object me = ((Map<?, ?>) AppHarness.field(AppHarness.field(app.server, "api"), "tokens")).get(Application.getScToken());
        long before = System.currentTimeMillis();
        DataLoadScheduler alive = (DataLoadScheduler) AppHarness.field(app.activity, "aliveScheduler");
        app.fire(alive);
        // The time is taken before the fire, so any time set by the call is at least that value.
        assertTrue((Long) AppHarness.field(me, "seen") >= before);

        DataLoadScheduler ads = (DataLoadScheduler) AppHarness.field(app.activity, "addsScheduler");
        // While resumed, both schedulers hold a timer task; pausing the activity clears both.
        assertTrue(AppHarness.field(alive, "timerTask") != null && AppHarness.field(ads, "timerTask") != null);
        app.controller.pause();
        assertTrue(AppHarness.field(alive, "timerTask") == null && AppHarness.field(ads, "timerTask") == null);
        app.controller.resume();
        assertTrue(AppHarness.field(alive, "timerTask") != null);
        // Destroying the activity cancels the schedulers' timers.
        app.controller.pause().stop().destroy();
        app.controller = null;
        try {
            // Scheduling on a cancelled java.util.Timer throws IllegalStateException, so reaching
            // fail means the timer outlived its screen.
            alive.onResume();
            fail("the alive timer runs on after its screen is gone");
        } catch (IllegalStateException stopped) {
            // its Timer was cancelled
        }
    }
}
