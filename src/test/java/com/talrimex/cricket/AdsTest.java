/*
 * Robolectric tests of the ads flow, run through AppHarness, with private fields of the activity
 * and its listeners read by reflection. A DataLoadScheduler's timer task is run on the test thread
 * with fire(), so each poll happens exactly when the test asks. The tests cover storing the three
 * ad flags from a poll, the banner appearing only after a relaunch, one ad slot per screen next to
 * the banner, hiding and retrying a failed banner, and NativeAdsHelper dropping an older reload
 * chain when a newer one starts.
 */
package com.talrimex.cricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.torvilin.android.app.fragment.MainFragment;
import com.torvilin.android.fb.ads.NativeAdsHelper;
import com.torvilin.android.fb.ads.OnAdLoadListner;
import com.torvilin.android.util.DataLoadScheduler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Gate G4: the ads flags from the server, the banner above the content, the screens' ad slots, native ads. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private AppHarness app;

    @After
    public void stop() {
        // The property lives in the JVM's system properties, so clearing it stops one test's ads
        // reply from reaching the next test; app stays null if the harness constructor threw.
        System.clearProperty("stubserver.ads");
        if (app != null) {
            app.stop();
        }
    }

    private DataLoadScheduler adsTimer() throws Exception {
        // AppHarness.field walks up the class chain and throws NoSuchFieldException if the field
        // name no longer exists.
        return (DataLoadScheduler) AppHarness.field(app.activity, "addsScheduler");
    }

    private PublisherAdView banner() throws Exception {
        return (PublisherAdView) AppHarness.field(app.activity, "adView");
    }

    private int ads() {
        // texts() skips views that are not shown, so a hidden slot or a gone banner does not add
        // to this count.
        return Collections.frequency(app.texts(), "Ad");
    }


    @Test
    public void theAdsTimerStoresTheServersFlagsAndTheNextStartShowsTheBannerAndTheAdSlots() throws Exception {
        // "skipped" writes app_opened and login_skiped before launch, so the app starts past the
        // login screen.
        app = new AppHarness("skipped").launch();
        // The property is not set yet, so this first poll is expected to store "false" for all
        // three flags.
        app.fire(adsTimer());
        assertEquals(Arrays.asList("false", "false", "false"),
                Arrays.asList(app.setting("show_custom_ads"), app.setting("show_banner_ads"), app.setting("show_facebook_ads")));
        assertEquals(0, ads());

        System.setProperty("stubserver.ads", "true");
        app.fire(adsTimer());
        assertEquals(Arrays.asList("true", "true", "true"),
                Arrays.asList(app.setting("show_custom_ads"), app.setting("show_banner_ads"), app.setting("show_facebook_ads")));
        // The flags are now stored, but the running activity still has no banner field set.
        assertNull("read when the app starts", banner());

        // The first activity is destroyed and a new one is launched on the same harness; the
        // stored settings carry over to it.
        app.controller.pause().stop().destroy();
        app.launch();
        assertTrue(banner().isShown());
        // texts() orders views by on-screen y, so the banner's label comes first.
        assertEquals("Ad", app.texts().get(0));
        assertEquals(1, ads());
        DataLoadScheduler livePoll = (DataLoadScheduler) AppHarness.field(((MainFragment) app.top()).getMatchesFragment(), "matchesScheduler");
        // The task is captured so the loop below can run refreshes by hand.
        TimerTask refresh = (TimerTask) AppHarness.field(livePoll, "timerTask");
        livePoll.onPause();
        // the live tile's slot takes the title's place on every other refresh
        for (int i = 0; i < 2 && ads() < 2; i++) {
            // Two runs cover both turns of the alternation, and the loop stops as soon as the
            // second "Ad" shows.
            refresh.run();
            app.settle();
        }
        assertEquals("banner and the live tile's slot", 2, ads());
        app.mainTab(1);
        assertEquals("banner and the feed's slot", 2, ads());
        ViewGroup say = (ViewGroup) app.view(R.id.say_something_container);
        // The last child of the container is taken as the ad, and the prompt text must end at or
        // before its left edge.
        assertTrue("the prompt ends where the ad starts", say.findViewById(R.id.say_something_textview).getRight() <= say.getChildAt(say.getChildCount() - 1).getLeft());
        app.mainTab(3);
        ListView settings = (ListView) app.view(R.id.settingsList);
        // The fourth settings row is tapped, and the screen it opens is expected to show "Match
        // alerts".
        settings.performItemClick(settings.getChildAt(3), 3, 3);
        app.settle();
        assertTrue(app.texts().contains("Match alerts"));
        assertEquals("banner and the application settings' slot", 2, ads());
    }

    @Test
    public void aFailedBannerLoadHidesItUntilALoadSucceedsAndAReplyWithoutTheFlagsChangesNothing() throws Exception {
        System.setProperty("stubserver.ads", "true");
        app = new AppHarness("skipped");
        // The banner flag is stored before launch, so the first start already shows the banner.
        app.setting("show_banner_ads", "true");
        app.launch();
        PublisherAdView banner = banner();
        assertTrue(banner.isShown());

        ((AdListener) AppHarness.field(banner, "adListener")).onAdFailedToLoad(3);
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue("retry timer", AppHarness.field(app.activity, "timer") != null);
        app.controller.pause();
        // Pausing the screen is expected to clear the retry timer field.
        assertNull("the retry timer stops with the screen", AppHarness.field(app.activity, "timer"));
        app.controller.resume();
        app.settle();
        // After resume and a settle, the banner is expected to be visible again.
        assertTrue(banner.isShown());

        app.fire(adsTimer());
        adsTimer().processPollingData(new JSONObject().put("showBannerAds", false).put("showFacebookAds", false));
        // A partial object and a null reply go straight to processPollingData, and both stored
        // flags are still expected to hold the "true" from the preceding poll.
        adsTimer().processPollingData(null);
        app.settle();
        assertEquals("true", app.setting("show_banner_ads"));
        assertEquals("true", app.setting("show_facebook_ads"));
    }

    @Test
    public void nativeAdsHelperLoadsEachPlacementInTurnAndANewerReloadStopsTheOlderChain() throws Exception {
        app = new AppHarness("skipped");
        final List<Integer> first = new ArrayList<Integer>(), second = new ArrayList<Integer>();
        NativeAdsHelper helper = NativeAdsHelper.getInstance(app.context);
        // Both reloads start before any settle, so the first chain has loaded only index 0 when
        // the second replaces it.
        helper.reload(new OnAdLoadListner() {
            public void adLoaded(int index) {
                first.add(index);
            }
        });
        helper.reload(new OnAdLoadListner() {
            public void adLoaded(int index) {
                second.add(index);
            }
        });
        app.settle();
        assertEquals(Arrays.asList(0), first);
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9), second);
        assertEquals(10, helper.size());
        // Indices run from 0 to 9, so index 10 is past the end and gives null.
        assertNull(helper.get(10));
        // Each placement holds its own ad object.
        assertFalse(helper.get(0) == helper.get(1));
    }
}
