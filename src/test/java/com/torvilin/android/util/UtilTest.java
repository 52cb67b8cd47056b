/*
 * Checks Util.addArgument's URL building and DateUtils.getTimeAgo's wording for times around the
 * current clock.
 */
package com.torvilin.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void urlArgumentsAreEncodedJoinedAndSkippedWhenEmpty() {
        String url = Util.addArgument("friends", "searchText", "a b&c");
        // The value is form-encoded, space to + and & to %26, and the first argument is joined
        // with '?'.
        assertEquals("friends?searchText=a+b%26c", url);
        // A URL that already has a query gets the next argument after '&'.
        assertEquals(url + "&size=20", Util.addArgument(url, "size", "20"));
        // A null value returns the URL unchanged.
        assertEquals(url, Util.addArgument(url, "pushToken", null));
    }

    @Test
    public void timeAgoTextsFollowTheThresholdsAndLeaveTheSuffixOffFutureTimes() {
        Context ctx = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        assertEquals("less than a minute ago", DateUtils.getTimeAgo(new Date(now), ctx));
        // Fifty minutes back already reads as about an hour.
        assertEquals("about an hour ago", DateUtils.getTimeAgo(new Date(now - 50 * 60000L), ctx));
        // Three days and one minute back reads as 3 days.
        assertEquals("3 days ago", DateUtils.getTimeAgo(new Date(now - 3 * 1440 * 60000L - 60000L), ctx));
        // 700000 minutes is about 486 days, so over a year.
        assertEquals("over a year ago", DateUtils.getTimeAgo(new Date(now - 700000 * 60000L), ctx));
        // About 50.5 minutes ahead gives the bare span with its spaces and no "about" or "ago".
        assertEquals(" an hour ", DateUtils.getTimeAgo(new Date(now + 50 * 60000L + 30000L), ctx));
        assertNull(DateUtils.getTimeAgo(null, ctx));
    }
}
