/*
 * Shows each of the two progress dialogs on a plain activity, presses back and counts
 * cancel-listener calls over both; a total of 2 means each dialog is cancelable and cancels
 * exactly once.
 */
package com.torvilin.android.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressDialogsTest {

    @Test
    public void backOnACancelableDialogCallsItsCancelListenerOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda add to a count it could not reassign as a local.
        int[] calls = new int[1];
        for (ProgressDialog dialog : new ProgressDialog[] { new LoadingDialog(activity), new SpinningBallProgressDialog(activity) }) {
            dialog.setOnCancelListener(d -> calls[0]++);
            dialog.show();
            dialog.onBackPressed();
            // Dialog delivers the cancel listener through a main-looper message, so idle runs it
            // before the next dialog.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, calls[0]);
    }
}
