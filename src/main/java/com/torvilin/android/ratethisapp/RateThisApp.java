package com.torvilin.android.ratethisapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.talrimex.cricket.R;

/**
 * Asks the user to rate the app once it has been in use for INSTALL_DAYS days and started
 * LAUNCH_TIMES times. Rate and never stop the asking for good; otherwise it comes back after the
 * next thresholds.
 */
public class RateThisApp
{
	private static final String PREF_NAME = "rate_this_app";
	private static final String KEY_FIRST_LAUNCH = "first_launch_date";
	private static final String KEY_LAUNCH_TIMES = "launch_times";
	private static final String KEY_OPT_OUT = "opt_out";
	
	private static final int INSTALL_DAYS = 7;
	private static final int LAUNCH_TIMES = 10;
	
	/**
	 * Counts a launch and keeps the date of the first one.
	 */
	public static void onStart(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		if (pref.getLong(KEY_FIRST_LAUNCH, 0) == 0) {
			editor.putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis());
		}
		editor.putInt(KEY_LAUNCH_TIMES, pref.getInt(KEY_LAUNCH_TIMES, 0) + 1);
		editor.commit();
	}
	
	/**
	 * Shows the dialog when both thresholds are passed and the user has not opted out. Returns
	 * whether it was shown.
	 */
	public static boolean showRateDialogIfNeeded(final Context context)
	{
		final SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		long firstLaunch = pref.getLong(KEY_FIRST_LAUNCH, 0);
		if (pref.getBoolean(KEY_OPT_OUT, false) || firstLaunch == 0
				|| System.currentTimeMillis() - firstLaunch < INSTALL_DAYS * 24L * 60 * 60 * 1000
				|| pref.getInt(KEY_LAUNCH_TIMES, 0) < LAUNCH_TIMES) {
			return false;
		}
		// Starting the count again at once keeps a second call from stacking another dialog, and
		// is all that "later" (or dismissing the dialog) needs.
		pref.edit().putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis()).putInt(KEY_LAUNCH_TIMES, 0).commit();
		new AlertDialog.Builder(context)
				.setTitle(R.string.rta_dialog_title)
				.setMessage(R.string.rta_dialog_message)
				.setPositiveButton(R.string.rta_dialog_rate, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pref.edit().putBoolean(KEY_OPT_OUT, true).commit();
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
					}
				})
				.setNeutralButton(R.string.rta_dialog_later, null)
				.setNegativeButton(R.string.rta_dialog_never, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pref.edit().putBoolean(KEY_OPT_OUT, true).commit();
					}
				})
				.show();
		return true;
	}
}
