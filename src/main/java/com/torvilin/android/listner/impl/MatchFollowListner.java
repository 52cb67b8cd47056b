/*
 * Follows or unfollows a match when its view is clicked, for a logged-in user. It reads the
 * current follow state from the local match listing, marks the match as in progress, refreshes,
 * and then posts an add or remove request. A follow also needs an open Facebook session, and it
 * carries the session token when publish permission is granted. On reply it replaces the local
 * follow set with the server's list, if one is sent, then stores the flipped state and clears the
 * progress mark.
 */
package com.torvilin.android.listner.impl;

import android.app.Activity;
import android.view.View;

import com.torvilin.android.app.fragment.BaseFragment;
import com.torvilin.android.dao.MatchListingDao;
import com.torvilin.android.enums.APIVersion;
import com.torvilin.android.enums.RequestMethod;
import com.torvilin.android.interfaces.Callback;
import com.torvilin.android.sqlite.DBCursor;
import com.torvilin.android.util.Util;
import com.torvilin.android.webservice.AsyncDataLoader;
import com.facebook.Session;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.MainActivity;
import com.talrimex.cricket.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MatchFollowListner extends BaseListner implements View.OnClickListener
{
	
	private Activity activity;
	
	private BaseFragment fragment;
	
	private MatchListingDao matchListingDao;
	
	private String matchId;
	
	public MatchFollowListner(final Activity activity, final BaseFragment fragment, final String matchId, final MatchListingDao matchListingDao)
	{
		this.activity = activity;
		this.matchId = matchId;
		this.matchListingDao = matchListingDao;
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(final View v)
	{
		// A null token sends the user to login, and nothing is posted.
		if (Application.getScToken() == null)
		{
			fragment.getCustomActivity().startLoginActivity();
		}
		else
		{
			final DBCursor mc = matchListingDao.findById(matchId);
			// Only the first row is used, and the cursor is closed on both branches.
			boolean matchFound = mc.moveToNext();
			
			if (matchFound)
			{
				// 0 means not following. Any other value counts as following and leads to a
				// remove.
				final int following = mc.getInt("i_follow");
				
				mc.close();
				
				matchListingDao.update(matchId, "follow_in_progress", 1);
				fragment.resetView();
				
				String url = "matches" + "/userFollowing";
				
				Map<String, Object> arguments = new LinkedHashMap<String, Object>();
				if (following == 0)
				{
					arguments.put("addMatchIds", matchId);
				}
				else
				{
					arguments.put("removeMatchIds", matchId);
				}
				
				url = Util.addArgument(url, arguments);
				
				if (following == 0)
				{
					final MainActivity activity = fragment.getMainActivity();
					
					Session session = Session.getActiveSession();
					// A follow needs an open Facebook session. Without one the login screen opens
					// and no request is sent.
					if (session == null || !session.isOpened())
					{
						activity.startLoginActivity();
					}
					else if (activity.checkPublishPermissions())
					{
						url = Util.addArgument(url, "facebookToken", session.getAccessToken());
						followMatch(following, url);
					}
					else
					{
						final String postUrl = url;
						
						activity.requestPublishPermissions(new Callback()
						{
							@Override
							public void call(Object... result)
							{
								if (activity.checkPublishPermissions())
								{
									String newurl = Util.addArgument(postUrl, "facebookToken", Session.getActiveSession().getAccessToken());
									followMatch(following, newurl);
								}
								else
								{
									// If permission is still missing after the request, the follow
									// is sent without a token.
									followMatch(following, postUrl);
								}
							}
						});
					}
				}
				else
				{
					followMatch(following, url);
				}
			}
			else
			{
				mc.close();
				Application.showAlertDialog(activity.getResources().getString(R.string.error_generic_msg), null, activity);
			}
		}
	}
	
	/**
	 * following is the state before the click, and the URL already holds the matching add or
	 * remove argument.
	 */
	private void followMatch(final int following, String url)
	{
		new AsyncDataLoader(activity, false, true, RequestMethod.POST, APIVersion.VERSION_2)
		{
			@Override
			protected void onLoadComplete(JSONObject result)
			{
				// A null reply keeps the old state, while any other reply flips it; for example, 0
				// becomes 1.
				int followValue = following;
				
				if (result != null)
				{
					followValue = following == 0 ? 1 : 0;
					if (result.has("usermatchFollowing"))
					{
						try
						{
							JSONArray userFollowingMatchList = result.getJSONArray("usermatchFollowing");
							
							// Clears every follow flag before marking each listed id, so the
							// server's list replaces the local one.
							matchListingDao.removeMatchFollow();
							
							for (int i = 0; i < userFollowingMatchList.length(); i++)
							{
								String userMatchId = userFollowingMatchList.get(i).toString();
								matchListingDao.update(userMatchId, "i_follow", 1);
							}
						}
						catch (Exception e)
						{
							// A parse failure shows an alert, but the state write and progress
							// reset below still run.
							Application.showAlertDialog(activity.getResources().getString(R.string.error_generic_msg), null, activity);
						}
					}
				}
				
				List<String> columns = new ArrayList<String>();
				List<Object> values = new ArrayList<Object>();
				columns.add("i_follow");
				values.add(followValue);
				columns.add("follow_in_progress");
				values.add(0);
				
				// Runs for every reply, so the progress mark is cleared once the request returns.
				matchListingDao.update(matchId, columns, values);
				fragment.resetView();
			}
		}.execute(url);
	}
}
