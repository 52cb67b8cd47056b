/*
 * Lists the user's notifications from a local cache held by NotificationsDao and refreshed through
 * the BaseListingFragment loading flow. getApiUrl builds the request, processData stores the
 * returned "notifications" array, and loadData and clearData read and wipe the cache. For
 * logged-in users, onCreateView attaches the header banner and wires row clicks. It also reloads
 * when the stored new-notification counter is positive and marks NEW notifications as
 * SUMMARY_VIEW. Logged-out users get a login prompt, and onCreateLoader returns null for them.
 * Tapping a row marks it OPENED, first on the server and then locally, and opens the comment
 * detail screen.
 */
package com.torvilin.android.app.fragment;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvilin.android.adapter.NotificationsAdapter;
import com.torvilin.android.dao.BaseDao;
import com.torvilin.android.dao.NotificationsDao;
import com.torvilin.android.enums.APIVersion;
import com.torvilin.android.enums.NotificationStatus;
import com.torvilin.android.enums.RequestMethod;
import com.torvilin.android.sqlite.DBCursor;
import com.torvilin.android.util.Util;
import com.torvilin.android.view.FbLoginButton;
import com.torvilin.android.webservice.AsyncDataLoader;
import com.google.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsFragment extends BaseListingFragment {
	
	private NotificationsDao dao;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			
			dao = new NotificationsDao(getActivity());
			
			// Inherited adapter that renders the rows of the cursor returned by loadData.
			cursorAdapter = new NotificationsAdapter(getActivity());
			
			if(getShowCustomAds()) {
				adView1 = new PublisherAdView(getActivity());
				adView1.setAdUnitId("/YOUR_NETWORK_CODE/telenor_cricket_android_notifications_header");     
				adView1.setAdSizes(new AdSize(1, 36), new AdSize(34, 36), new AdSize(60, 36), new AdSize(80, 36),
						new AdSize(100, 36));
			
				// Uses the emulator test-device constant from the older com.google.ads package,
				// unlike the other screens.
				adView1.loadAd(new PublisherAdRequest.Builder()
						.addTestDevice(AdRequest.TEST_EMULATOR)
						.build());        
			}
		
		} catch (Exception e) {
			Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg), null, getActivity());			
			e.printStackTrace();
		}
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// The base class inflates the layout with the list and the second view id; it also
			// sets up the inherited listingListView used below.
			RelativeLayout customView = (RelativeLayout) super.onCreateView(inflater, container, savedInstanceState, R.layout.activity_notifications, R.id.notificationsListview, R.id.noNotification);
			
			// Same reattach logic as the other screens: detach from any old parent first, because
			// a View may have only one parent.
			if(adView1 != null && adView1.getParent() != customView) {
	        	ViewGroup viewParent = (ViewGroup) adView1.getParent();
	        	if(viewParent != null) {
	        		viewParent.removeView(adView1);
	        	}
	        	customView.addView(adView1);
	        	
	        	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adView1.getLayoutParams();        
	        	params.rightMargin = Util.dpToPixel(3);
	        	params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
	        }
			
			TextView notLoggedInText = (TextView) customView.findViewById(R.id.notLoggedInText);	        
	        RelativeLayout notificationsViewContainer = (RelativeLayout) customView.findViewById(R.id.notificationsViewContainer);
	        FbLoginButton loginButton = (FbLoginButton) customView.findViewById(R.id.loginButton);	
			
			listingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
					
					try {
						// The id and status are read back from TextViews inside the clicked row.
						// Non-numeric status text makes Integer.valueOf throw; the empty catch
						// then swallows it, so nothing opens.
						String notificationId = ((TextView)view.findViewById(R.id.notificationId)).getText().toString();
						String notifStatusId = ((TextView)view.findViewById(R.id.notifStatusId)).getText().toString();
						
						// Only rows not yet OPENED send a status request, and navigation goes
						// ahead without waiting for it.
						if(!Integer.valueOf(notifStatusId).equals(NotificationStatus.OPENED.getValue())) {
							
							updateNotificationStatusToOpened(notificationId, view);
						}						
						
						Bundle bundle = new Bundle();
				        bundle.putSerializable("fragment",  CommentDetailFragment.class);
				        // The comment to open is the row's parent comment id, passed on as a
				        // CharSequence.
				        bundle.putCharSequence("commentId", ((TextView)view.findViewById(R.id.parentCommentId)).getText());
				        bundle.putString("backToText", getString(R.string.back_to_text) + " Notifications");
				        
				        getCustomActivity().startBackNavigationFragment(bundle);
				        				        
				    } catch (Exception e) {
				    }
				}				
	        });
			
						
			// With cached rows, a reload runs only when the user has new notifications. The
			// counter is reset before loading so the reload happens once. Cached rows still NEW
			// are then moved to SUMMARY_VIEW.
			if(Application.isLogin()) {
				if(dao.getCount() > 0) {
					Integer newNotificationsCount = Application.getLocalUser().getNewNotificationCount();			
					if(newNotificationsCount != null && newNotificationsCount > 0) {
						
						Application.getLocalUser().setNewNotificationCount(0);
						loadData(true, true, false);
					}
				}
				if(dao.getUnreadNotificationsCount() > 0) {
					updateUnreadNotificationsToViewed();
				}

		        notLoggedInText.setVisibility(View.GONE);
		        loginButton.setVisibility(View.GONE);
	        	notificationsViewContainer.setVisibility(View.VISIBLE);	 
	        	
	        } else {
	        
	        	notificationsViewContainer.setVisibility(View.GONE);
	        	loginButton.setVisibility(View.VISIBLE);		        
		        notLoggedInText.setVisibility(View.VISIBLE);
		        // Login-button setup runs only on the logged-out path on this screen.
		        loginButton.init();
	        }
			
			return customView;
	    } catch (Exception e) {
	        Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg), null, getActivity());            
	        e.printStackTrace();
	    }
		
		return null;        
    }
	
	/**
	 * Builds a POST, API v1, such as "notifications/status?toStatusId=<OPENED>&id=42". Once it
	 * completes, the local row with _id 42 is set to OPENED and the tapped view is repainted
	 * white.
	 */
	private void updateNotificationStatusToOpened(final String notificationId, final View view) {
		
		String url = "notifications/status";
		
		url += "?toStatusId="
		+ NotificationStatus.OPENED.getValue() + "&id=" + notificationId;
		
		
		AsyncDataLoader notificationStatusUpdate = new AsyncDataLoader(getActivity(), false, true, RequestMethod.POST, APIVersion.VERSION_1) {
			@Override
			protected void onLoadComplete(JSONObject jObject) {					
				
				String whereClause = "_id" + " = " + notificationId;
				 dao.updateByClause(whereClause, "notification_status", NotificationStatus.OPENED.getValue());
				 view.setBackgroundColor(Color.WHITE);
			}
		};

		notificationStatusUpdate.execute(url);
	}
	
	
	/**
	 * Bulk change with no id: asks the server to move every NEW notification to SUMMARY_VIEW.
	 * After completion, every local row whose status is NEW is updated the same way.
	 */
	private void updateUnreadNotificationsToViewed() {
				
		String url = "notifications/status";
		
		url += "?fromStatusId=" + NotificationStatus.NEW.getValue() + "&toStatusId="
				+ NotificationStatus.SUMMARY_VIEW.getValue();
		
		
		AsyncDataLoader notificationStatusUpdate = new AsyncDataLoader(getActivity(), false, true, RequestMethod.POST, APIVersion.VERSION_1) {
			@Override
			protected void onLoadComplete(JSONObject jObject) {					
					
				String whereClause = "notification_status" + " = " + NotificationStatus.NEW.getValue();
				dao.updateByClause(whereClause, "notification_status", NotificationStatus.SUMMARY_VIEW.getValue());
			}
		};

		notificationStatusUpdate.execute(url);
	}
	
	@Override
	public Boolean processData(JSONObject jObject, boolean isPaginationFlag) {
		
		Boolean dataAvailable = null;
		
		try{				
	    	JSONArray notificationsArray = jObject.getJSONArray("notifications");
	    	if(notificationsArray != null && notificationsArray.length() > 0){
	    		dao.insert(notificationsArray);
	    		dataAvailable = true;
	    	}else{
	    		dataAvailable = false;
	    	}
		} catch (JSONException e) {
		} 
		
		return dataAvailable;
	}
	
	@Override
	public String getApiUrl(boolean isPaginationFlag) {
		// Pages of 10. A pagination request adds the last cached id as the cursor, giving for
		// example "notifications?size=10&userNotificationId=57&filters=1,2,3,4,5". A first load
		// omits it.
		return "notifications?size=10" + (isPaginationFlag ? ("&userNotificationId=" + dao.getLastId() ) : "")
		+ "&filters=1,2,3,4,5"; 
	}
	
	@Override
	public APIVersion getAPIVersion() {
		return APIVersion.VERSION_2;
	}
	
	@Override
	public DBCursor loadData() {
		return dao.findAll();
	}
	
	@Override
	public void clearData() {		
		dao.deleteAll();
	}
	
	/**
	 * Logged-out users get no loader, so the list is never queried for them.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		return Application.isLogin() ? super.onCreateLoader(loaderId, args) : null;
	}
	
	@Override
	public String getFooterBackgroundColor() {
		return "#f6f6f6";
	}
	
	@Override
	public String getFooterTextColor() {
		return "#000000";
	}

	@Override
	public BaseDao getDao() {	
		return this.dao;
	}

}
