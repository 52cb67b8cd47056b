/*
 * Tests start-up through AppHarness: which screen a launch shows for a given state, what
 * Application.onCreate and launch keep or clear in the local databases, and the SIM checks whose
 * dialog ends in the activity finishing. Each test assigns the shared app field, and the @After
 * method stops that harness once the test ends.
 */
package com.talrimex.cricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.torvilin.android.app.fragment.MainFragment;
import com.torvilin.android.app.fragment.SettingsHelpFragment;
import com.torvilin.android.dao.HomeFeedDao;
import com.torvilin.android.dao.NotificationsDao;
import com.torvilin.android.dao.UserDao;
import com.torvilin.android.util.Installation;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Assigned by each test and stopped after it.
     */
    private AppHarness app;

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void laterLaunchWithLoginSkippedShowsTheMatchesTabWithTheServersMatches() {
        // launch returns the harness itself, so it can be chained on the constructor.
        app = new AppHarness("skipped").launch();
        assertTrue(app.top() instanceof MainFragment);
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("Upcoming") && texts.contains("Hot"));
        assertTrue(texts.toString(), texts.contains("EHL v WWV, TEST 3"));
    }

    @Test
    public void firstLaunchShowsTheHelpPages() {
        app = new AppHarness("first").launch();
        assertTrue(app.top() instanceof SettingsHelpFragment);
    }

    @Test
    public void startClearsTheCachedListsAndKeepsTheLocalUserAndTheServerTimeout() {
        app = new AppHarness("skipped");
        String guid = Application.getGuid();
        assertEquals(Installation.id(), guid);
        // Setting server_timeout to 12 before calling onCreate again checks that onCreate reads it
        // into serverWaitTimeoutSeconds and leaves the GUID as it was.
        app.setting("server_timeout", "12");
        ((Application) app.context).onCreate();
        assertEquals(guid, Application.getGuid());
        assertEquals(12, Application.serverWaitTimeoutSeconds);
        UserDao users = new UserDao(app.context);
        assertEquals(guid, users.getUser().getGuid());
        users.close();
        NotificationsDao notifications = new NotificationsDao(app.context);
        // Raw SQL puts in one notification and two feed rows, one with filter_id 0 and one with 2,
        // before launch.
        notifications.getWritableDatabase().execSQL("insert into notifications (_id) values ('101')");
        HomeFeedDao feed = new HomeFeedDao(app.context);
        feed.getWritableDatabase().execSQL("insert into home_feed (_id, filter_id) values ('201', 0), ('202', 2)");
        assertEquals(1, notifications.findAll().getCount());
        assertEquals(2, feed.findAll().getCount());

        // After launch no notification is left and only the filter_id 0 feed row remains: two rows
        // in, one out.
        app.launch();
        assertEquals(0, notifications.findAll().getCount());
        assertEquals(1, feed.findAll().getCount());
        assertEquals(1, feed.findByClause("filter_id=0").getCount());
        notifications.close();
        feed.close();
    }

    @Test
    public void anotherNetworksSimShowsItsMessageAndOkClosesTheApp() {
        app = new AppHarness("skipped");
        // The SIM reports network 41001, which launch answers with the subscription error message
        // for another network's SIM.
        app.simOnNetwork("41001");
        app.launch();
        assertTrue(app.texts().contains(app.context.getString(R.string.subscription_error_no_telenor_sim)));
        // The dialog's action_button is its OK; clicking it must finish the activity.
        app.click(app.dialog().findViewById(R.id.action_button));
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void withNoReadySimEvenAFirstLaunchByALinkShowsTheMessageAndBackClosesTheApp() {
        app = new AppHarness("first");
        // A null network means no ready SIM; the SIM check still wins over both a first launch,
        // which would show the help pages, and a link.
        app.simOnNetwork(null);
        app.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://sports-app.example/home")));
        assertTrue(app.texts().contains(app.context.getString(R.string.subscription_error_no_valid_sim)));
        app.dialog().onBackPressed();
        // The finish is checked only after settle, once the back press on the dialog has been
        // handled.
        app.settle();
        assertTrue(app.activity.isFinishing());
    }
}
