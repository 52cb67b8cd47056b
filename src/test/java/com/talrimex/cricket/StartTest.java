package com.talrimex.cricket;

import static org.junit.Assert.assertTrue;

import com.torvilin.android.app.fragment.MainFragment;
import com.torvilin.android.app.fragment.SettingsHelpFragment;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private AppHarness app;

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void laterLaunchWithLoginSkippedShowsTheMatchesTabWithTheServersMatches() {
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
}
