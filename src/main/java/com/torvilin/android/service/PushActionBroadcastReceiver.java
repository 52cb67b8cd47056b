/*
 * Handles the stop-alerts action on a match notification. A first tap redraws the notification
 * with an indeterminate progress bar and sends a POST for the match. When the response comes back,
 * the notification is redrawn again, muted if the response was non-null. Each redraw goes through
 * updateNotification, which writes the current inProgress and muted flags into the action's own
 * intent, so onReceive can tell later taps apart. Trace: tap → (progress true, muted false);
 * response → (false, true) with the mute label; null response → (false, false) with the original
 * label.
 */
package com.torvilin.android.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.torvilin.android.enums.APIVersion;
import com.torvilin.android.enums.RequestMethod;
import com.torvilin.android.util.Util;
import com.torvilin.android.webservice.AsyncDataLoader;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.MainActivity;
import com.talrimex.cricket.R;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class PushActionBroadcastReceiver extends BroadcastReceiver {

	/**
	 * The same string is set as the action in GcmIntentService and updateNotification and checked
	 * in onReceive, so all three must match.
	 */
	public final static String STOP_MATCH_PUSH_ACTION="stopMatchPush";

	@Override
	public void onReceive(final Context context,final Intent intent) {
		// The first tap comes from GcmIntentService's intent, which carries neither flag, so both
		// default to false. Taps while a request is running or after muting are ignored.
		final boolean inProgress = intent.getBooleanExtra("inProgress", false);
		final boolean muted = intent.getBooleanExtra("muted", false);
		final String matchId = intent.getStringExtra("matchId");
		if(!inProgress && !muted && !Util.isNullOrEmpty(matchId)){
			String action = intent.getAction();
			if(STOP_MATCH_PUSH_ACTION.equals(action)){
				// An indeterminate progress bar is shown first. When the load completes, a
				// non-null response marks the notification muted. A null response leaves it
				// unmuted, so the action can be tapped again. The broadcast is kept open until then.
				updateNotification(context, intent, true, muted);
				final PendingResult pendingResult = goAsync();
				new AsyncDataLoader(context, false, false, RequestMethod.POST, APIVersion.VERSION_1, false, false){
					protected void onLoadComplete(JSONObject json){
						updateNotification(context, intent, false, json != null);
						pendingResult.finish();
					}
				}.execute("matches/"+matchId+"/matchPush?guid="+Application.getGuid()+"&pushTokenType=2&startStopPush=false&wicketPush=false");
			}
		}
	}

	/**
	 * Rebuilds the notification from the extras the tap carried and posts it under the
	 * notificationId extra, defaulting to 1. Because the id matches the one GcmIntentService used,
	 * it replaces that notification instead of adding another.
	 */
	private void updateNotification(Context context, Intent intent, boolean progress, boolean muted){
		Intent myintent = new Intent(context, MainActivity.class);
		myintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The earlier muted and inProgress values are copied here too, but this intent only opens
		// the activity and the receiver never reads it.
		myintent.putExtras(intent.getExtras());
		PendingIntent contentIntent = PendingIntent.getActivity(context, intent.getIntExtra("notificationId", 1), myintent, PendingIntent.FLAG_UPDATE_CURRENT);
		String msg = intent.getStringExtra("message");
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.app_icon).setContentIntent(contentIntent)
				.setContentTitle(context.getResources().getString(R.string.app_name)).setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg).setAutoCancel(true);
		if(progress)
			mBuilder.setProgress(0, 0, true);
		Intent stopIntent = new Intent(context, PushActionBroadcastReceiver.class);
		stopIntent.setAction(PushActionBroadcastReceiver.STOP_MATCH_PUSH_ACTION);
		stopIntent.putExtras(intent.getExtras());
		// These puts must come after putExtras, which copied the old flags. Done the other way
		// round, the stale values would win, and the next tap would be judged on the previous
		// state.
		stopIntent.putExtra("muted", muted);
		stopIntent.putExtra("inProgress", progress);
		// The same request code with FLAG_UPDATE_CURRENT updates the extras of the existing
		// broadcast PendingIntent, so the button already shown carries the new flags.
		PendingIntent stopPendingIntent = PendingIntent.getBroadcast(context, intent.getIntExtra("notificationId", 1), stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);   
		mBuilder.addAction(R.drawable.icon_notification_settings, muted ? context.getResources().getString(R.string.stop_match_alerts_mute) 
				: context.getResources().getString(R.string.stop_match_alerts), stopPendingIntent);
		Notification noti = mBuilder.build();
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager notificationManager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
		notificationManager.notify(intent.getIntExtra("notificationId", 1), noti);
	}

}
