/*
 * Shows the home feed as a paged list that can be filtered by content type. HomeFeedDao caches
 * rows under a filter_id column. getApiUrl builds each page request, processData stores the
 * returned rows under the current filterId, and loadData and clearData act only on that filter's
 * rows. A DataLoadScheduler polls an update-count endpoint from the newest cached timestamp and
 * shows the "new updates" button. The filter drawer changes filterId, which every later query and
 * request reads.
 */
package com.torvilin.android.app.fragment;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvilin.android.adapter.DrawerListAdapter;
import com.torvilin.android.adapter.HomeFeedAdapter;
import com.torvilin.android.dao.BaseDao;
import com.torvilin.android.dao.HomeFeedDao;
import com.torvilin.android.enums.APIVersion;
import com.torvilin.android.enums.RequestMethod;
import com.torvilin.android.fb.ads.NativeAdsHelper;
import com.torvilin.android.fb.ads.OnAdLoadListner;
import com.torvilin.android.model.User;
import com.torvilin.android.sqlite.DBCursor;
import com.torvilin.android.util.DataLoadScheduler;
import com.torvilin.android.util.DateUtils;
import com.torvilin.android.util.Util;
import com.torvilin.android.view.ImageLoaderView;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.R;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFeedFragment extends BaseListingFragment {

	private HomeFeedDao dao;
	private ImageLoaderView profilePicView;
	private Button feedNewUpdatesBtn;

	/**
	 * Drawer labels, parallel to filterIds: a drawer position indexes both arrays, so position 1,
	 * "Friend Comments", sends filter id 5.
	 */
	private String[] filters = { "All", "Friend Comments", "Expert Comments",
			"Pictures", "Polls", "Videos" };
	private Integer[] filterIds = { 0, 5, 3, 1, 2, 4 };

	private Integer filterId = 0;
	/**
	 * Kept as a field so a re-created view restores the drawer highlight and the active filter
	 * button.
	 */
	private int drawerLastPosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			dao = new HomeFeedDao(getActivity());

			cursorAdapter = new HomeFeedAdapter(dao, this);

			// The ad view is built once here, in onCreate, and onCreateView re-attaches it each
			// time the view is created.
			if (getShowCustomAds()) {
				adView1 = new PublisherAdView(getActivity());
				adView1.setId(R.id.home_feed_ad_view);
				adView1.setAdUnitId("YOUR_AD_UNIT_ID");
				adView1.setAdSizes(new AdSize(1, 34), new AdSize(34, 34),
						new AdSize(60, 34), new AdSize(80, 34), new AdSize(100,
								34));

				PublisherAdRequest request = new PublisherAdRequest.Builder()
						.addTestDevice(PublisherAdRequest.DEVICE_ID_EMULATOR)
						.build();

				adView1.loadAd(request);
			}

			// Polls with API VERSION_1, while listing requests use VERSION_2 (see getAPIVersion).
			dataLoadScheduler = new DataLoadScheduler(getActivity(),
					RequestMethod.GET, APIVersion.VERSION_1, 0,
					60, false) {

				@Override
				public void processPollingData(JSONObject jsonObject) {
					// The button shows only when updates exist and the newest cached timestamp
					// still equals the one sent. If the feed was reloaded in the meantime, the
					// count is stale and the button stays hidden. Any exception is swallowed,
					// leaving the button as it was.
					if (jsonObject != null) {
						try {
							if (jsonObject.has("updateCount")) {
								Integer updateCount = jsonObject
										.getInt("updateCount");
								DBCursor cursor = dao
										.getMaxValue("last_modified_time_stamp");
								String maxLMT = null;

								if (cursor.moveToFirst()) {
									maxLMT = cursor.getString(0);
								}
								cursor.close();

								Date requestDateTime = (Date) getCallContextValue("requestDateTime");

								final boolean showFeedNewUpdateBtn = updateCount > 0
										&& requestDateTime != null
										&& requestDateTime.equals(DateUtils
												.parseDate(maxLMT,
														DateUtils.serverDateFormat));

								// The visibility change is posted to the UI thread, since Android
								// views may only be changed there.
								HomeFeedFragment.this.getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										feedNewUpdatesBtn
												.setVisibility(showFeedNewUpdateBtn ? View.VISIBLE
														: View.GONE);
									}
								});
							}
						} catch (Exception e) {

						}
					}
				}

				@Override
				public boolean beforeRun() {
					DBCursor cursor = dao
							.getMaxValue("last_modified_time_stamp");
					String maxLMT = null;
					boolean dataStatus = false;
					if (cursor.moveToFirst()) {
						maxLMT = cursor.getString(0);
					}
					if (maxLMT != null) {
						addCallContext(
								"requestDateTime",
								DateUtils.parseDate(maxLMT,
										DateUtils.serverDateFormat));

						String url = "comments/homeFeed/updateCount";
						url = Util.addArgument(url, "latestModifiedTimeStamp",
								maxLMT);
						url = Util.addArgument(url, "includePolls", "true");
						setUrl(url);

						dataStatus = true;
					}
					cursor.close();
					return dataStatus;
				}
			};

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

			final View view = super.onCreateView(inflater, container,
					savedInstanceState, R.layout.activity_my_feed,
					R.id.myFeedListView);

			profilePicView = (ImageLoaderView) view
					.findViewById(R.id.home_feed_user_pic);
			User user = Application.getLocalUser();
			if (user != null && user.getProfilePic() != null) {
				profilePicView.displayImage(user.getProfilePic(),
						R.drawable.person_place_holder);
			}

			RelativeLayout saySomethingContainer = (RelativeLayout) view
					.findViewById(R.id.say_something_container);
			feedNewUpdatesBtn = (Button) view
					.findViewById(R.id.feed_new_updates_btn);
			feedNewUpdatesBtn.setVisibility(View.GONE);

			// Add ad view
			if (adView1 != null) {
				// A View can have only one parent, so the ad is detached from the container of any
				// earlier view before it is added again.
				ViewGroup parent = (ViewGroup) adView1.getParent();
				if (parent != null) {
					parent.removeView(adView1);
				}
				saySomethingContainer.addView(adView1);

				// With an ad, the row reads text, then ad, then filter button; without one, the
				// text sits directly left of the filter button.
				RelativeLayout.LayoutParams adLayout = (RelativeLayout.LayoutParams) adView1
						.getLayoutParams();
				adLayout.addRule(RelativeLayout.LEFT_OF,
						R.id.feedFilterButton);

				RelativeLayout.LayoutParams sayLayout = (RelativeLayout.LayoutParams) saySomethingContainer
						.findViewById(R.id.say_something_textview)
						.getLayoutParams();
				sayLayout.addRule(RelativeLayout.LEFT_OF, adView1.getId());
			} else {
				RelativeLayout.LayoutParams sayLayout = (RelativeLayout.LayoutParams) saySomethingContainer
						.findViewById(R.id.say_something_textview)
						.getLayoutParams();
				sayLayout.addRule(RelativeLayout.LEFT_OF,
						R.id.feedFilterButton);
			}

			saySomethingContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Bundle bundle = new Bundle();
					bundle.putSerializable("fragment",
							AddNewCommentFragment.class);
					bundle.putString("backToText",
							getString(R.string.back_to_text) + " My Feed");

					getCustomActivity().startBackNavigationFragment(bundle);

				}
			});

			listingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long arg3) {
					// Each row carries its comment id in a comment_id TextView. Rows without that
					// view open nothing.
					TextView commentView = (TextView) view
							.findViewById(R.id.comment_id);
					String commentId = null;
					if (commentView != null) {
						commentId = (String) commentView.getText();
					}

					if (commentId != null) {

						Bundle bundle = new Bundle();
						bundle.putSerializable("fragment",
								CommentDetailFragment.class);
						bundle.putString("commentId", commentId);
						bundle.putString("backToText",
								getString(R.string.back_to_text) + " My Feed");

						getCustomActivity().startBackNavigationFragment(bundle);

					}

				}
			});

			feedNewUpdatesBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					feedNewUpdatesBtn.setVisibility(View.GONE);
					// Arguments are showLoading, clear and pagination: the first page is reloaded
					// with a loading indicator, and the list scrolls to the top.
					loadData(true, true, false);
					listingListView.smoothScrollToPosition(0);
				}
			});

			// Drawer settings
			final Button filterToggleButton = (Button) view
					.findViewById(R.id.feedFilterButton);
			final DrawerLayout mDrawerLayout = (DrawerLayout) view
					.findViewById(R.id.feed_drawer_layout);

			final ListView mDrawerList = (ListView) view
					.findViewById(R.id.feed_drawer_list);

			final DrawerListAdapter filterListAdapter = new DrawerListAdapter(
					getActivity(), filters, drawerLastPosition);
			mDrawerList.setAdapter(filterListAdapter);

			mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long arg3) {

					// The button is hidden even when the same filter is picked again, which
					// otherwise changes nothing.
					feedNewUpdatesBtn.setVisibility(View.GONE);
					if (drawerLastPosition == position) {
						return;
					}

					drawerLastPosition = position;
					filterId = filterIds[position];

					filterListAdapter.setSelectedItem(position);
					// Position 0, "All", shows the plain filter button; any other filter shows the
					// active one.
					if (position != 0) {
						filterToggleButton
								.setBackgroundResource(R.drawable.top_tab_filter_active);
					} else {
						filterToggleButton
								.setBackgroundResource(R.drawable.top_tab_filter);
					}

					for (int i = 0; i < filters.length; i++) {
						mDrawerList.getChildAt(i).setBackgroundResource(
								R.drawable.grid);
					}

					// Highlights the tapped row after every row is reset to the plain background.
					view.setBackgroundResource(R.drawable.grid_selected);
					mDrawerLayout.closeDrawer(mDrawerList);

					// By now filterId holds the new filter, so this query, and anything
					// resetListLoading or resetView requests, uses it. The cursor returned here is
					// closed at once.
					loadData().close();
					resetListLoading();
					resetView();
				}
			});

			filterToggleButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDrawerLayout.openDrawer(mDrawerList);
				}
			});

			if (drawerLastPosition > 0) {
				filterToggleButton
						.setBackgroundResource(R.drawable.top_tab_filter_active);
			}
			// drawer settings ends

			return view;

		} catch (Exception e) {
			Application.showAlertDialog(
					getActivity().getResources().getString(
							R.string.error_generic_msg), null, getActivity());
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onRefresh() {
		super.onRefresh();
		// Hide new update button on pull to refresh
		feedNewUpdatesBtn.setVisibility(View.GONE);

		// Reloads native ads and forwards each loaded position to the adapter, if it still exists.
		NativeAdsHelper.getInstance(getActivity()).reload(new OnAdLoadListner() {
			@Override
			public void adLoaded(int position) {
				if (cursorAdapter != null) {
					((HomeFeedAdapter) cursorAdapter).onAdLoad(position);
				}
			}
		});
	}

	@Override
	public Boolean processData(JSONObject result, boolean pagination) {
		Boolean dataAdded = null;

		try {
			JSONArray dataArr = result.getJSONArray("data");

			// get one page of data from json object
			if (dataArr != null && dataArr.length() > 0) {
				dao.insert(dataArr, filterId);
				
				if (cursorAdapter != null) {
					((HomeFeedAdapter)cursorAdapter).onAdLoad(null);
				}
				
				dataAdded = true;
			} else {
				dataAdded = false;
			}
		} catch (JSONException e) {
		}

		return dataAdded;
	}

	@Override
	public String getApiUrl(boolean pagination) {
		// The last id is taken only from this filter's real rows; rows with is_ad_palceholder set
		// are left out, so they never become the paging cursor.
		String clause = "filter_id = " + filterId + " and "
				+ "is_ad_palceholder = 0";
		String lastId = dao.getLastIdByClause(
				"comment_id", clause);

		// Example: with filterId 5, pagination on and a last id of 123, the URL is
		// "comments/homeFeed?size=10&showPolls=true&addFbShareData=true&trendingPictures=true&commentId=123&filterId=5".
		// For filter 0 the filterId parameter is left out.
		String apiUrl = "comments/homeFeed?" + "size=10";
		apiUrl += "&showPolls=true";
		apiUrl += "&addFbShareData=true";
		apiUrl += "&trendingPictures=true";

		if (pagination) {
			apiUrl += "&commentId=" + lastId;
		}

		if (!filterId.equals(0)) {
			apiUrl += "&filterId=" + filterId;
		}

		return apiUrl;
	}

	@Override
	public APIVersion getAPIVersion() {
		return APIVersion.VERSION_2;
	}

	@Override
	public DBCursor loadData() {

		// Selects this filter's ordinary rows, its ad placeholders and only those trending
		// pictures flagged is_first_trending_picture. Other trending-picture rows stay stored but
		// are not listed.
		String clause = "("
				+ "filter_id = " + filterId + " AND " + "is_trending_picture" + "= 0"
				+ ") OR (" + "filter_id = " + filterId + " AND " + "is_trending_picture" + " = 1"
				+ " AND " + "is_first_trending_picture" + " = 1"
				+ ") OR (" + "filter_id = " + filterId + " AND " + "is_ad_palceholder" + " = 1"
				+ ")";

		return dao.findByClause(clause);
	}

	@Override
	public void clearData() {
		// Only the current filter's rows are removed; pages cached for other filters remain.
		dao.deleteAllByClause("filter_id=" + filterId);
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
		return dao;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void loadData(boolean showLoading, boolean clear, boolean pagination) {
		super.loadData(showLoading, clear, pagination);
	}
}
