/*
 * Shows the user's online friends, fetched from "users/onlineFriends" and cached through
 * OnlineFriendsDao in the BaseListingFragment flow. onCreate sets up the DAO, the list adapter
 * and, when custom ads are on, a header banner. onCreateView inflates the layout, styles the
 * header and reattaches the banner. processData stores the returned array, and loadData reads it
 * back. Because onStop wipes the cache, each return to the screen starts empty and depends on a
 * fresh load.
 */
package com.torvilin.android.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvilin.android.adapter.OnlineFriendsAdapter;
import com.torvilin.android.dao.BaseDao;
import com.torvilin.android.dao.OnlineFriendsDao;
import com.torvilin.android.enums.APIVersion;
import com.torvilin.android.sqlite.DBCursor;
import com.torvilin.android.util.Util;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineFriendsFragment extends BaseListingFragment {
	
	private OnlineFriendsDao dao;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            
            dao = new OnlineFriendsDao(getActivity());
            
            // Inherited adapter that renders the cursor returned by loadData.
            cursorAdapter = new OnlineFriendsAdapter(getActivity());
            
            if(getShowCustomAds()) {
            	adView1 = new PublisherAdView(getActivity());
    			adView1.setAdUnitId("/YOUR_NETWORK_CODE/telenor_cricket_android_online_friends_header");     
    			adView1.setAdSizes(new AdSize(1, 36), new AdSize(34, 36), new AdSize(60, 36), new AdSize(80, 36),
    					new AdSize(100, 36));
    		
    			adView1.loadAd(new PublisherAdRequest.Builder()
    					.addTestDevice(PublisherAdRequest.DEVICE_ID_EMULATOR)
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
			// Unlike the notifications screen, only the list id is passed to the base class.
			RelativeLayout customView = (RelativeLayout) super.onCreateView(inflater, container, savedInstanceState, R.layout.activity_online_friends, R.id.onlineFriendsList);

	        TextView header = (TextView) customView.findViewById(R.id.onlineFriendsHeader);
	        header.setTypeface(Application.OpenSans_Regular_tf);
	        
	        // The banner survives view recreation, so it is detached from any previous parent
	        // before being added; a View can have only one parent.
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
	        
			return customView;
			
	    } catch (Exception e) {
	        Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg), null, getActivity());            
	        e.printStackTrace();
	    }
		
		return null;        
    }
	
	/**
	 * Clearing on stop means stale friends never show on return, at the cost of an empty list
	 * until the reload finishes.
	 */
	@Override
	public void onStop() {
		super.onStop();				
		clearData();
	}
	
	@Override
	public Boolean processData(JSONObject jObject, boolean isPaginationFlag) {
			
		Boolean dataAvailable = null;	    
		try{				
	    	// True after a non-empty array is inserted, false for an empty or null one, and null
	    	// when "onlineFriends" is missing or not an array, since the JSONException is
	    	// swallowed.
	    	JSONArray onlineFriendsArray = jObject.getJSONArray("onlineFriends");
	    	if(onlineFriendsArray != null && onlineFriendsArray.length() > 0){
	    		dao.insert(onlineFriendsArray);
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

		// The pagination flag is ignored, so every request is identical and has no paging cursor.
		return "users/onlineFriends";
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
	
	@Override
	public BaseDao getDao() {
		return this.dao;
	}
	
	/**
	 * Black footer with white text.
	 */
	@Override
	public String getFooterBackgroundColor() {
		return "#000000" ;
	}
	
	@Override
	public String getFooterTextColor() {
		return "#FFFFFF";
	}
}
