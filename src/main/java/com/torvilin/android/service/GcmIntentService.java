/*
 * Turns an incoming push message into a system notification. It copies the message and its match,
 * comment, commentary, status and tab extras into an intent that opens MainActivity. For a match
 * message on Jelly Bean or later, it also adds a stop action that sends the same extras to
 * PushActionBroadcastReceiver. It then releases the wake lock taken by GcmBroadcastReceiver. The
 * "id" extra is used as the notification id and as the request code of both pending intents, which
 * ties them all to one notification.
 */
package com.torvilin.android.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.torvilin.android.util.Util;
import com.talrimex.cricket.MainActivity;
import com.talrimex.cricket.R;

public class GcmIntentService extends IntentService {

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	
        Bundle extras = intent.getExtras();
        // A notification is posted only for a non-empty bundle. An empty one still reaches
        // completeWakefulIntent below, so the wake lock is released either way.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
        	final String msg = intent.getStringExtra("message");
            
        	Intent myintent = new Intent(GcmIntentService.this, MainActivity.class);
    		String matchId = intent.getStringExtra("matchId");
    		// With CLEAR_TOP and SINGLE_TOP, an open MainActivity gets the extras through
    		// onNewIntent instead of a new instance being stacked, and any activities above it are
    		// closed.
    		myintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		myintent.putExtra("message", msg);
    		myintent.putExtra("matchId", matchId);
    		myintent.putExtra("commentId", intent.getStringExtra("commentId"));
    		myintent.putExtra("commentaryId", intent.getStringExtra("commentaryId"));
    		myintent.putExtra("matchStatusId", intent.getStringExtra("matchStatusId"));
    		myintent.putExtra("tab", intent.getStringExtra("tab"));
    		// The notification id is the request code, so each notification keeps its own extras.
    		PendingIntent contentIntent = PendingIntent.getActivity(GcmIntentService.this, Util.parseInt(intent.getStringExtra("id"), 1), myintent,
    		        PendingIntent.FLAG_UPDATE_CURRENT);

    		NotificationCompat.Builder mBuilder =
    		        new NotificationCompat.Builder(this)
    		        	.setSmallIcon(R.drawable.app_icon)
    		        	.setContentIntent(contentIntent)
    		        	.setContentTitle(getResources().getString(R.string.app_name))
    		        	.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
    		        	.setContentText(msg)
    		        	.setAutoCancel(true);
    		
    		// The stop action needs a matchId to name the match in its request. Its receiver is
    		// annotated for Jelly Bean, so on older API levels no stop action is added.
    		if(!Util.isNullOrEmpty(matchId) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
    			Intent stopIntent = new Intent(this, PushActionBroadcastReceiver.class);
    			// Copying the opening intent's extras gives the receiver the message, matchId and
    			// other fields it needs to rebuild this same notification. notificationId tells it
    			// which notification to replace.
    			stopIntent.putExtras(myintent.getExtras());
    			stopIntent.setAction(PushActionBroadcastReceiver.STOP_MATCH_PUSH_ACTION);
    			stopIntent.putExtra("notificationId", Util.parseInt(intent.getStringExtra("id"), 1));
    	        // It shares its request code with the content intent, but one is an activity and
    	        // the other a broadcast PendingIntent, so the two don't replace each other.
    	        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(this, Util.parseInt(intent.getStringExtra("id"), 1), stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);	
    		    mBuilder.addAction(R.drawable.icon_notification_settings, getResources().getString(R.string.stop_match_alerts), stopPendingIntent);
    		}
    		Notification notification = mBuilder.build();
    		// The defaults are ORed in after build(), so vibration and lights are added to
    		// whatever the builder already set rather than replacing it.
    		notification.defaults |= Notification.DEFAULT_VIBRATE;
    		notification.defaults |= Notification.DEFAULT_LIGHTS;
    		NotificationManager notificationManager =
    		    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    		// Posting with an id that is already showing replaces that notification, so repeated
    		// messages with the same "id" update one entry.
    		notificationManager.notify(Util.parseInt(intent.getStringExtra("id"), 1), notification);

        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

}
