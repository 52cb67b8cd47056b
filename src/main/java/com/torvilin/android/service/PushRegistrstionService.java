/*
 * Registers the device for push messages and passes the resulting token on. The
 * GoogleCloudMessaging registration runs on a background thread and stores the token in a field.
 * onPostExecute then runs on the main thread: it saves the token to the local user through UserDao
 * and POSTs it to the server. If registration fails, nothing after it runs.
 */
package com.torvilin.android.service;

import android.app.Activity;
import android.os.AsyncTask;

import com.torvilin.android.dao.UserDao;
import com.torvilin.android.enums.APIVersion;
import com.torvilin.android.enums.RequestMethod;
import com.torvilin.android.model.User;
import com.torvilin.android.webservice.AsyncDataLoader;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.R;

import org.json.JSONObject;

public class PushRegistrstionService extends AsyncTask<Void, Void, Void> {
	
	private Activity context;
	/**
	 * Written in doInBackground and read in onPostExecute. AsyncTask makes the background write
	 * visible to the main thread.
	 */
	private String token;
	
	public PushRegistrstionService(Activity context) {
		this.context = context;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		GoogleCloudMessaging gcm;
		try{
			gcm = GoogleCloudMessaging.getInstance(context);
        	// Any exception is swallowed, which leaves token null, so onPostExecute skips both the
        	// save and the upload.
        	token = gcm.register(context.getResources().getString(R.string.sender_id));
        } catch (Exception ex) {
        }
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);	
		if(token!=null){
    		User user = Application.getLocalUser();
			user.setPushToken(token);
			UserDao dao = new UserDao(context);
			// The token is saved locally before the upload starts, so the stored user keeps it
			// whatever the server replies. The DAO is closed straight after.
			dao.saveUser(user);
			dao.close();
			
			new AsyncDataLoader(context, false, false, RequestMethod.POST, APIVersion.VERSION_2){
				// The response is ignored, so a failed upload is neither retried nor reported
				// here.
				protected void onLoadComplete(JSONObject values){				
				}
			}.execute("user/pushToken?type=2&value="+token+"&guid="+Application.getGuid());
			
		}
	}

}
