/*
 * Lists teams from the server, stored in a local table, and lets a logged-in user tick teams to
 * follow or unfollow, then saves all changes in one request. The overrides at the end give
 * BaseListingFragment the request URL, the parsing of responses into the dao, and the cursor to
 * display. Each tap stores a pending 'checked' value for rows whose tick differs from
 * 'me_following'. Save collects those rows, posts add and remove lists, and on success copies the
 * new state into 'me_following' and resets 'checked'. With fromLogin set, save and skip stay
 * visible and both move on to FriendsFragment.
 */
package com.torvilin.android.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvilin.android.adapter.TeamsAdapter;
import com.torvilin.android.dao.BaseDao;
import com.torvilin.android.dao.TeamsDao;
import com.torvilin.android.enums.APIVersion;
import com.torvilin.android.enums.RequestMethod;
import com.torvilin.android.enums.TeamsCheckedStatus;
import com.torvilin.android.sqlite.DBCursor;
import com.torvilin.android.util.Util;
import com.torvilin.android.webservice.AsyncDataLoader;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamsFragment extends BaseListingFragment {
	private TeamsDao dao;
	private LinearLayout saveButtonContaioner;
	/**
	 * Must be set through setFromLogin before the view is created, because onCreateView reads it
	 * to show the save and skip buttons.
	 */
	private boolean fromLogin = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			dao = new TeamsDao(getActivity());
			cursorAdapter = new TeamsAdapter(getActivity());
			if(getShowCustomAds()){
				adView1 = new PublisherAdView(getActivity());
				adView1.setAdUnitId("/YOUR_NETWORK_CODE/telenor_cricket_android_teams_header");
				adView1.setAdSizes(new AdSize(1, 36), new AdSize(34, 36), new AdSize(60, 36), new AdSize(80, 36), new AdSize(100, 36));
				PublisherAdRequest adRequest = new PublisherAdRequest.Builder().addTestDevice(PublisherAdRequest.DEVICE_ID_EMULATOR).build();
				adView1.loadAd(adRequest);
			}
		}catch (Exception e) {
			Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg), null, getActivity());
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout rootView = null;
		try{
			rootView = (RelativeLayout) super.onCreateView(inflater, container, savedInstanceState, R.layout.activity_teams, R.id.teamsListview);
			saveButtonContaioner = (LinearLayout) rootView.findViewById(R.id.teamsSaveButtonContainer);
			Button saveButton = (Button) saveButtonContaioner.findViewById(R.id.teamsSaveButton);
			Button skipButton = (Button) saveButtonContaioner.findViewById(R.id.teamsSkipButton);
			// The ad view is created once in onCreate and outlives view recreation, so it is
			// detached from any earlier parent before being added; adding a view that still has a
			// parent throws.
			if(adView1 != null && adView1.getParent() != rootView){
				ViewGroup adviewParent = (ViewGroup) adView1.getParent();
				if(adviewParent != null){
					adviewParent.removeView(adView1);
				}
				rootView.addView(adView1);
				// After addView on a RelativeLayout the params are RelativeLayout params, so the
				// cast holds; the ad is pinned to the right with a 3 dp margin.
				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) adView1.getLayoutParams();
				rlp.rightMargin = Util.dpToPixel(3);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			}
			
			TextView teamsHeaderInline = (TextView) rootView.findViewById(R.id.teamsHeaderInline);
			teamsHeaderInline.setTypeface(Application.OpenSans_Regular_tf);
			//if face-book login then only show save team button
			if(fromLogin){
				saveButtonContaioner.setVisibility(View.VISIBLE);
				skipButton.setVisibility(View.VISIBLE);
			}
			
			listingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int pos, long arg3) {
					try{
						// Rows that contain a teamsHeader view are headers, so taps on them are
						// ignored.
						View teamsHeader = view.findViewById(R.id.teamsHeader);
						if(teamsHeader != null){
							return;
						}
						
						boolean isFbLogin = Application.isLogin();
						// Logged-out users are sent to login instead of toggling anything.
						if(!isFbLogin){
							getCustomActivity().startLoginActivity();
						}else{
							//toggle check box
							CheckBox chk = (CheckBox)view.findViewById(R.id.teamsCheckbox);
							chk.setChecked(!chk.isChecked());
							TextView teamId = (TextView) view.findViewById(R.id.teamId);
							
							// The team id is read from a TextView in the row itself.
							String id = (String)teamId.getText();
							
							updateTeamCheckedStatus(id, chk.isChecked());
							
							// Outside the login flow the save bar shows only while at least one
							// row has an unsaved change; in the login flow it stays visible.
							if(!fromLogin){
								int changedRows = getChangedTeamsCount();
								if(changedRows > 0){
									saveButtonContaioner.setVisibility(View.VISIBLE);
								}else{
									saveButtonContaioner.setVisibility(View.GONE);
								}
							}
						}
					}catch (Exception e) {
					}
				}
			});

			saveButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Pending rows are split by their current following state. Followed rows go to
					// the remove list and the rest to the add list, each id followed by a comma.
					// For example, newly ticked teams 3 and 7 give add "3," then "3,7," and an
					// empty remove list.
					DBCursor c =  dao.getSelectionChangedTeams();
					if(c.getCount() > 0){
						String addStrPrefix = "";
						String removeStrPrefix = "";
						StringBuffer addTeamIds = new StringBuffer();
						StringBuffer removeTeamIds = new StringBuffer();
						while(c.moveToNext()){
							if(c.getBoolean("me_following")){
								removeTeamIds.append(removeStrPrefix);
								removeTeamIds.append(c.getString("team_id") + ",");
							}else{
								addTeamIds.append(addStrPrefix);
								addTeamIds.append(c.getString("team_id") + ",");
							}
						}
						saveTeamCheckedStatus(addTeamIds.toString(), removeTeamIds.toString());
					}
					// The cursor is closed whether or not anything was sent. In the login flow the
					// screen moves on at once without waiting for the request.
					c.close();
					if(fromLogin){
						closeFromLogin();
					}
				}
			});
			
			skipButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					closeFromLogin();
				}
			});
		}catch (Exception e) {
			Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg), null, getActivity());
			e.printStackTrace();
			rootView = null;
		}
		return rootView;
	}
	
	/**
	 * Replaces the main content with FriendsFragment in login mode; commitAllowingStateLoss lets
	 * the swap run even after the activity state was saved.
	 */
	public void closeFromLogin(){
		FriendsFragment fragment = new FriendsFragment();
		fragment.setFromLogin(true);
		getActivity().getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.slide_in_from_right,
						R.anim.slide_out_to_left, R.anim.slide_in_from_left,
						R.anim.slide_out_to_right)
				.replace(R.id.mainFramContent, fragment).commitAllowingStateLoss();
	}

	@Override
	public void onStop() {
		super.onStop();
		//reset checked status to default.
		String selection = "checked" + "!=" + TeamsCheckedStatus.DEFAULT.getValue();
		dao.updateByClause(selection, "checked", TeamsCheckedStatus.DEFAULT.getValue());
	}
	
	@Override
	protected void onRefreshComplete(){
		// Outside the login flow a finished refresh hides the save bar; 'checked' values in the
		// table are not touched here.
		if(!fromLogin){
			saveButtonContaioner.setVisibility(View.GONE);
		}
	}
	
	//marks the team as changed when the checkbox differs from its following status.
	private void updateTeamCheckedStatus(String teamId, boolean isChecked){
		DBCursor c = dao.findById(teamId);
		if (c.moveToNext()){
			boolean isFollow = c.getBoolean("me_following");
			c.close();
			// A tick that matches the stored following state returns the row to DEFAULT. Otherwise
			// the row records CHECKED or UNCHECKED: an unfollowed team ticked once becomes
			// CHECKED, and ticked again goes back to DEFAULT. An id with no row changes nothing.
			if(isFollow == isChecked){
				dao.update(teamId, "checked", TeamsCheckedStatus.DEFAULT.getValue());
			}else{
				dao.update(teamId, "checked", isChecked ? TeamsCheckedStatus.CHECKED.getValue() : TeamsCheckedStatus.UNCHECKED.getValue());
			}
			resetView();
		}else{
			c.close();
		}
	}
	
	private int getChangedTeamsCount(){
		// Counts rows whose 'checked' is not DEFAULT, which are the unsaved changes.
		return dao.getCount("_id", "checked" + " != " + TeamsCheckedStatus.DEFAULT.getValue());
	}
	
	private void saveTeamCheckedStatus(final String addTeamIds, final String removeTeamIds){
		// The id lists go into the query string as built, trailing comma included, for example
		// teams/userFollowing?addTeamIds=3,7,&removeTeamIds=.
		String url = "teams/userFollowing?addTeamIds=" + addTeamIds + "&removeTeamIds=" + removeTeamIds;
		
		AsyncDataLoader dataLoader = new AsyncDataLoader(getActivity(), true, true, RequestMethod.POST, APIVersion.VERSION_1){
			
			@Override
            protected void onLoadComplete(JSONObject data) {
				// Runs only after the request completes, then mirrors the change locally. The id
				// list becomes an IN clause with single quotes doubled: "3,7," splits into 3 and
				// 7, because split drops the trailing empty entry, and gives team_id in ('3','7').
				if(addTeamIds.length() > 0){
					StringBuffer where = new StringBuffer("team_id in (");
					String[] ids = addTeamIds.split(",");
					for(int i = 0; i < ids.length; i++){
						where.append("'" + ids[i].replace("'", "''") + "',");
					}
					where.setLength(where.length() - 1);
	                where.append(")");
	                
	                // Following is set before the pending mark is cleared, so each row ends
	                // matching its new state.
	                dao.updateByClause(where.toString(), "me_following", 1);
	                dao.updateByClause(where.toString(), "checked", TeamsCheckedStatus.DEFAULT.getValue());
				}

				if(removeTeamIds.length() > 0){
					StringBuffer where = new StringBuffer("team_id in (");
					String[] ids = removeTeamIds.split(",");
					for(int i = 0; i < ids.length; i++){
						where.append("'" + ids[i].replace("'", "''") + "',");
					}
					where.setLength(where.length() - 1);
	                where.append(")");
	                
	                dao.updateByClause(where.toString(), "me_following", 0);
	                dao.updateByClause(where.toString(), "checked", TeamsCheckedStatus.DEFAULT.getValue());
				}
				if(!fromLogin){
					saveButtonContaioner.setVisibility(View.GONE);
					resetView();
				}
            }
			
        };
        dataLoader.execute(url);
	}
	
	@Override
	public Boolean processData(JSONObject response, boolean isPagination) {
		Boolean result = null;
		try {
			JSONArray doc = response.getJSONArray("teamList");
			// Returns true when the page held teams and false for an empty list; a missing
			// 'teamList' key throws JSONException and the method returns null.
			if (doc != null && doc.length() > 0) {
				dao.insert(doc);
				result = true;
			} else {
				result = false;
			}
		} catch (JSONException e1) {
		}
		return result;
	}

	@Override
	public String getApiUrl(boolean isPagination) {
		// Pages hold 20 teams. Paginated requests add the dao's last id so the server continues
		// after the rows already stored.
		return "teams/all?size=20" + (isPagination ? "&teamId=" + dao.getLastId() : "") + "&userTeamFollowing=true";
	}

	@Override
	public APIVersion getAPIVersion() {
		return APIVersion.VERSION_1;
	}
	
	@Override
	public DBCursor loadData() {
		return dao.findAll();
	}

	@Override
	public void clearData() {
		dao.deleteAll();
	}

	public void setFromLogin(boolean fromLogin) {
		this.fromLogin = fromLogin;
	}

	@Override
	public BaseDao getDao() {
		return dao;
	}

	@Override
	public String getFooterBackgroundColor() {
		return "#000000";
	}
	
	@Override
	public String getFooterTextColor() {
		return "#FFFFFF";
	}

	@Override
	public boolean onBackPressed() {
		// In the login flow back removes this fragment directly; the method returns true in every
		// case.
		if(fromLogin){
			getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
		return true;
	}
	
}
