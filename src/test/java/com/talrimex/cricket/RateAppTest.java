/*
 * Drives the app's rate-this-app prompt under Robolectric by writing launch counts and a
 * first-launch time straight into the "rate_this_app" preferences, then launching or reloading
 * matches and looking for a showing dialog titled "Rate this app". Each test must call start()
 * first, because app and counts stay null until then. The tests check that the prompt needs enough
 * starts and enough days, that Rate opens the store page, that Later restarts the wait, and that
 * Never and Rate both stop further prompts.
 */
package com.talrimex.cricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Rate the app: the dialog after enough launches and days, once matches load; rate, later, never. */
@RunWith(RobolectricTestRunner.class)
public class RateAppTest {

    private AppHarness app;
    private SharedPreferences counts;

    @After
    public void stop() {
        app.stop();
    }

    private void used(int launches, int days) {
        // Backdates the first launch by whole days plus one extra minute, so used(9, 8) stores 9
        // launches and a time 691,260,000 ms ago; the long literal keeps days * 86400000 from
        // overflowing int.
        counts.edit().putInt("launch_times", launches).putLong("first_launch_date", System.currentTimeMillis() - days * 86400000L - 60000).commit();
    }

    /** The rate dialog showing now, or null. */
    private AlertDialog rateDialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Only a dialog that is both showing and titled "Rate this app" counts, so a dismissed
        // dialog or another kind of dialog gives null.
        return d != null && d.isShowing() && "Rate this app".equals(shadowOf(d).getTitle().toString()) ? d : null;
    }

    private void matchesLoad() {
        // Clearing the shadow's record of dialogs first means rateDialog() can only find one
        // raised by this load, not one left over from an earlier step.
        ShadowAlertDialog.reset();
        app.activity.loadMatches(true);
        app.settle();
    }

    private void start() {
        app = new AppHarness("skipped");
        counts = app.context.getSharedPreferences("rate_this_app", Context.MODE_PRIVATE);
    }

    @Test
    public void theTenthStartAfterSevenDaysShowsTheRateDialogAndRateOpensTheStore() throws Exception {
        start();
        used(9, 8);
        app.launch();
        AlertDialog dialog = rateDialog();
        assertTrue(dialog != null);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        Intent store = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.talrimex.cricket", store.getDataString());

        used(20, 30);
        matchesLoad();
        assertNull("rated: never asked again", rateDialog());
    }

    @Test
    public void theDialogWaitsForBothThresholdsLaterAsksAgainAfterThemAndNeverStopsIt() throws Exception {
        start();
        used(9, 6);
        app.launch();
        assertNull("10 starts in 6 days", rateDialog());
        used(8, 8);
        matchesLoad();
        assertNull("8 starts in 8 days", rateDialog());

        used(10, 7);
        matchesLoad();
        rateDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        app.settle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        matchesLoad();
        // After Later, the same 10 starts over 7 days no longer bring the dialog back, so the next
        // check needs fresh counts.
        assertNull("later: the count starts again", rateDialog());

        used(10, 7);
        matchesLoad();
        rateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.settle();
        used(20, 30);
        matchesLoad();
        assertNull("never", rateDialog());
    }
}
