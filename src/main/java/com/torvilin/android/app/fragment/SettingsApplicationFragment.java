/*
 * Lets the user turn public and personal push notifications on or off and set a server timeout,
 * all persisted in a KeyValueDao. onCreate reads the stored flags and timeout, asks the server for
 * the push flags when none are stored, and prepares an optional ad view. onCreateView binds the
 * switchers to the flags and reattaches the ad. Each tap flips a flag and its switcher, then posts
 * the flags through updatePushControl, which writes them to the database once the request
 * completes; onStop reads the timeout field and stores it.
 */
package com.torvilin.android.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageSwitcher;
import android.widget.RelativeLayout;

import com.torvilin.android.dao.KeyValueDao;
import com.torvilin.android.enums.APIVersion;
import com.torvilin.android.enums.RequestMethod;
import com.torvilin.android.sqlite.DBHelper;
import com.torvilin.android.util.Util;
import com.torvilin.android.webservice.AsyncDataLoader;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingsApplicationFragment extends BaseDaoFragment{

	private ImageSwitcher publicPushNotificationSwitcher;
	private ImageSwitcher userPushNotificationSwitcher;
	/**
	 * Both flags start as true and are overwritten in onCreate from the database and, when nothing
	 * is stored yet, from the server.
	 */
	private boolean publicPushNotificationStatus = true;
	private boolean userPushNotificationStatus = true;
	private EditText serverTimoutTextView;
	private KeyValueDao dao;
	/**
	 * Timeout in seconds, shown in serverTimoutTextView and read back from it in onStop.
	 */
	private int serverTimeoutSecods;
	/**
	 * Set in onCreateView; decides whether the personal switch responds to taps and whether
	 * updatePushControl sends enablePush.
	 */
	private boolean isLogin = false;
	
	/**
	 * Keys under which the values are stored in the KeyValueDao.
	 */
	public static final String PUBLIC_PUSH_ENABLED = "public_push_enabled";
	public static final String USER_PUSH_ENABLED = "user_push_enabled";
	public static final String SERVER_TIMEOUT = "server_timeout";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {

			super.onCreate(savedInstanceState);
			
			dao = new KeyValueDao(getActivity());
	
			//get stored vales from database
			publicPushNotificationStatus = Util.parseBoolean(dao.getValue(PUBLIC_PUSH_ENABLED), true);
			userPushNotificationStatus = Util.parseBoolean(dao.getValue(USER_PUSH_ENABLED), true);
			
			//no value in database so fetch from server
			if(dao.getValue(USER_PUSH_ENABLED) == null) {
				String url = "user/pushControl";
				Map<String,Object> params = new LinkedHashMap<String, Object>();
				// The LinkedHashMap keeps insertion order for the query string; type 2 and
				// deviceType android are sent just as updatePushControl sends them.
				params.put("type",String.valueOf(2));
				params.put("guid",Application.getGuid());
				params.put("deviceType", "android");
				url = Util.addArgument(url, params);
				
				// The result arrives after the view may already be drawn. It updates the flags, the
				// database and the switcher images of a drawn view.
				new AsyncDataLoader(getActivity(),true,false,RequestMethod.GET, APIVersion.VERSION_2){
	
					@Override
					protected void onLoadComplete(JSONObject data) {
						
						if(data != null) {
							try {
								// Only keys present in the response override the flags; a missing
								// key keeps the value read from the database.
								if(data.has("enablePublicPush"))
									publicPushNotificationStatus = data.getBoolean("enablePublicPush");
								if(data.has("enablePush"))
									userPushNotificationStatus = data.getBoolean("enablePush");
								// Child 0 shows off and child 1 on.
								if(publicPushNotificationSwitcher != null) {
									// The switchers are null until onCreateView has run, and in
									// that case the view picks up the new flags when it is built.
									// Both are assigned together there, so checking one is enough.
									publicPushNotificationSwitcher.setDisplayedChild(publicPushNotificationStatus ? 1 : 0);
									userPushNotificationSwitcher.setDisplayedChild(userPushNotificationStatus ? 1 : 0);
								}
								
								//update values in database
								dao.updateValue(PUBLIC_PUSH_ENABLED, String.valueOf(publicPushNotificationStatus));
								dao.updateValue(USER_PUSH_ENABLED, String.valueOf(userPushNotificationStatus));
									
							} catch (Exception e) {

							}
						}}
				}.execute(url);
			}

			//get server timeout duration
			serverTimeoutSecods = Util.parseInt(dao.getValue(SettingsApplicationFragment.SERVER_TIMEOUT),30);
						
			// The ad view is created once per fragment instance and reattached in each
			// onCreateView, so it survives the view being rebuilt.
			if(getShowCustomAds()) {
				adView1 = new PublisherAdView(getActivity());
			    adView1.setAdUnitId("YOUR_AD_UNIT_ID");
			    adView1.setAdSizes(new AdSize(1, 36), new AdSize(34, 36), new AdSize(60, 36), new AdSize(80, 36), new AdSize(100, 36));    
			    adView1.loadAd(new PublisherAdRequest.Builder().addTestDevice(PublisherAdRequest.DEVICE_ID_EMULATOR).build());
			}
										
		} catch (Exception e) {
			Application.showAlertDialog(
					getActivity().getResources().getString(
							R.string.error_generic_msg), null, getActivity());
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			RelativeLayout layout = (RelativeLayout) super.onCreateView(inflater, container, savedInstanceState,
					R.layout.activity_settings_application);
			publicPushNotificationSwitcher = (ImageSwitcher) layout.findViewById(R.id.public_push_notification_btn);
			userPushNotificationSwitcher = (ImageSwitcher) layout.findViewById(R.id.user_push_notification_btn);
			serverTimoutTextView = (EditText) layout.findViewById(R.id.server_wait_timeout);
			
			// A View can have only one parent, so an ad still attached to an earlier layout is
			// detached before it is added to the new one; it is left alone if already in this
			// layout.
			if(adView1 != null && adView1.getParent() != layout) {
				ViewGroup parent = ((ViewGroup) adView1.getParent());
				if(parent != null )
					parent.removeView(adView1);
				layout.addView(adView1);
				// addView without params gives the child RelativeLayout.LayoutParams, which is why
				// this cast holds; the ad is pinned to the right edge with a 3 dp margin.
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adView1.getLayoutParams();
				layoutParams.rightMargin = Util.dpToPixel(3);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			}
				       
			// Made visible only when logged out, over the personal switch.
			final RelativeLayout disableUserPushTokenType = (RelativeLayout) layout.findViewById(R.id.disable_user_push_notification_status);		
			
			isLogin = Application.isLogin();
				        
			Animation in =  AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_in_left);
			Animation out = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_out_right);

			publicPushNotificationSwitcher.setInAnimation(in);
			publicPushNotificationSwitcher.setOutAnimation(out);

			// setImageResource loads btn_on into the switcher's next child and shows it, so an
			// enabled flag leaves child 1 displayed, the same on index used after the server
			// fetch; a disabled flag keeps child 0 as laid out.
			if(publicPushNotificationStatus)
				publicPushNotificationSwitcher.setImageResource(R.drawable.btn_on);
			if(userPushNotificationStatus)
				userPushNotificationSwitcher.setImageResource(R.drawable.btn_on);
			
			publicPushNotificationSwitcher.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The switcher and flag change at once, before the server replies, and
					// updatePushControl sends the new state.
					if (publicPushNotificationStatus) {
						publicPushNotificationSwitcher.showPrevious();
						publicPushNotificationStatus = false;
					} else {
						publicPushNotificationSwitcher.showNext();
						publicPushNotificationStatus = true;
					}
					updatePushControl();
				}
			});
			
			// Logged-out users get no click listener on the personal switch, so its flag changes
			// only through the server fetch.
			if (isLogin) {
				userPushNotificationSwitcher.setInAnimation(in);
				userPushNotificationSwitcher.setOutAnimation(out);
				disableUserPushTokenType.setVisibility(View.GONE);
				
				userPushNotificationSwitcher
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (userPushNotificationStatus) {
							userPushNotificationSwitcher.showPrevious();
							userPushNotificationStatus = false;	
						} else {
							userPushNotificationSwitcher.showNext();
							userPushNotificationStatus = true;
						}
						updatePushControl();
					}
				});
			} else {
				disableUserPushTokenType.setVisibility(View.VISIBLE);
			}

			serverTimoutTextView.setText(String.valueOf(serverTimeoutSecods));
			return layout;
			
		} catch (Exception e) {
			Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg), null, getActivity());
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public void onStop() {
		//save time out of the user to database
		serverTimeoutSecods = Util.parseInt(serverTimoutTextView.getText().toString(), 30);
		dao.updateValue(SERVER_TIMEOUT, String.valueOf(serverTimeoutSecods));
		
		super.onStop();
	}
	
	/**
	 * Posts the public flag, plus the personal flag when logged in, as query arguments in
	 * insertion order. onLoadComplete stores the flags as they stand when the request completes,
	 * whatever the response contains.
	 */
	private void updatePushControl() {
		String url = "user/pushControl";
		Map<String,Object> params = new LinkedHashMap<String, Object>();
		params.put("enablePublicPush", String.valueOf(publicPushNotificationStatus));
		if(isLogin)
			params.put("enablePush", String.valueOf(userPushNotificationStatus));
		params.put("deviceType","android");
		params.put("type", String.valueOf(2));
		params.put("guid",Application.getGuid());
		url = Util.addArgument(url, params);
		
		new AsyncDataLoader(getActivity(),false,false,RequestMethod.POST, APIVersion.VERSION_2) {

			@Override
			protected void onLoadComplete(JSONObject data) {
				dao.updateValue(PUBLIC_PUSH_ENABLED, String.valueOf(publicPushNotificationStatus));
				dao.updateValue(USER_PUSH_ENABLED, String.valueOf(userPushNotificationStatus));
			}
		}.execute(url);
	}

	@Override
	public DBHelper getDao() {
		return this.dao;
	}
	
	
}
