/*
 * Reads the state, link, extras and wait properties, turns link and extras into an optional VIEW
 * intent, drives an AppHarness through launch (and sign-in for signedin), advances its clock, then
 * prints the top screen's class name and texts and saves the screenshot before stopping the
 * harness.
 */
package com.talrimex.cricket;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README), not part of the normal test run:
 *   mvn -q test -Dtest=StartApp [-Dstate=first|login|skipped|signedin] [-Dlink=/matches/x/3]
 *       [-Dextras=tab=MyFeed,matchId=3] [-Dwait=SECONDS]
 * Prints the texts the screen shows, top to bottom, and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String state = System.getProperty("state", "skipped");
        // The harness is never given signedin: that state starts it as login, and the sign-in is
        // done after launch below.
        AppHarness app = new AppHarness("signedin".equals(state) ? "login" : state);
        Intent intent = null;
        // An intent is built only when a link or extras are given; otherwise launch receives null.
        if (System.getProperty("link") != null || System.getProperty("extras") != null) {
            intent = new Intent(Intent.ACTION_VIEW);
            if (System.getProperty("link") != null) {
                intent.setData(Uri.parse("http://sports-app.example" + System.getProperty("link")));
            }
            // Pairs split at the first '=' and are put as string extras, so tab=MyFeed,matchId=3
            // gives tab to MyFeed and matchId to the string 3; a pair without '=', such as the
            // empty default, is skipped.
            for (String pair : System.getProperty("extras", "").split(",")) {
                if (pair.contains("=")) {
                    intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                }
            }
        }
        if ("signedin".equals(state)) {
            app.launch();
            app.signIn();
            // For signedin the intent is delivered to the app already running rather than used as
            // the launch intent.
            if (intent != null) {
                app.deliver(intent);
            }
        } else {
            app.launch(intent);
        }
        // wait is in seconds and advance takes milliseconds; the default 1 gives 1000.
        app.advance(Long.parseLong(System.getProperty("wait", "1")) * 1000);
        System.out.println("---- screen (" + app.top().getClass().getSimpleName() + ") ----");
        for (String text : app.texts()) {
            System.out.println(text);
        }
        app.screenshot("target/screen.png");
        System.out.println("---- picture: target/screen.png ----");
        app.stop();
    }
}
