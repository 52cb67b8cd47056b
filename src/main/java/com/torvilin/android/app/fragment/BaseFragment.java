/*
 * Base fragment for the app's screens. It can wrap the content layout in a back-button or
 * close-button frame, and it pauses, resumes and destroys the two ad views along with the fragment
 * lifecycle. It also sends an analytics screen view on each resume, picks the transition animation
 * from per-instance flags, and reads two ad settings from the key-value store on first use. The
 * add-button flags must be set before the view is built. The subclasses shown build their views
 * through the four-argument onCreateView.
 */
package com.torvilin.android.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvilin.android.dao.KeyValueDao;
import com.torvilin.android.interfaces.CustomActivity;
import com.torvilin.android.util.Util;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.talrimex.cricket.CustomFragmentActivity;
import com.talrimex.cricket.MainActivity;
import com.talrimex.cricket.R;

public abstract class BaseFragment extends Fragment
{
	protected PublisherAdView adView1;
	protected PublisherAdView adView2;

	private boolean addBackButton = false;
	private boolean addCloseButton = false;
	
	private boolean applyDummyAnimation = false;
	protected boolean noAnimation = false;
	protected Integer animation = null;
	
	/**
	 * One instance is shared by all fragments. An alpha from 1 to 1 leaves the view unchanged on
	 * screen while the transition runs.
	 */
	private static final Animation dummyAnimation = new AlphaAnimation(1, 1);
	private Boolean showCustomAds;
	private Boolean showFacebookAds;
	
	protected Tracker tracker;
	
	static
	{
		// The resource id itself is used as the duration: 17694721 ms, about 4.9 hours.
		dummyAnimation.setDuration(android.R.integer.config_mediumAnimTime);
	}
	
	public CustomActivity getCustomActivity()
	{
		return ((CustomActivity)getActivity());
	}
	
	public CustomFragmentActivity getCustomFragmentActivity()
	{
		return ((CustomFragmentActivity)getActivity());
	}
	
	public void resetView(){}
	
	/**
	 * If both flags are set, the back button wins. The content is inflated without a parent and
	 * added at index 0, below the frame's own children, filling the space above the button. In the
	 * back-button case, getArguments must not be null, and a backToText argument replaces the
	 * button label.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState, int contentViewId)
	{
		View view;
		if(addBackButton)
		{
			View viewToBeWrapped = inflater.inflate(contentViewId, null, false);
			RelativeLayout wrapperview  = (RelativeLayout) inflater.inflate(R.layout.activity_back_button, container, false);
			view = wrapperview;
			wrapperview.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener()
    		{
    			@Override
    			public void onClick(View arg0)
    			{
    				getActivity().onBackPressed();
    			}
    		});
			String backToText = getArguments().getString("backToText");
			if(backToText != null)
			{
				((TextView)wrapperview.findViewById(R.id.back_btn_text)).setText(backToText);
			}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.ABOVE, R.id.backButton);
			wrapperview.addView(viewToBeWrapped, 0, params);
		}
		else if(addCloseButton)
		{
			View viewToBeWrapped = inflater.inflate(contentViewId, null, false);
			RelativeLayout wrapperview  = (RelativeLayout) inflater.inflate(R.layout.activity_close_button, container, false);
			view = wrapperview;
			wrapperview.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener()
    		{
    			@Override
    			public void onClick(View arg0)
    			{
    				getActivity().onBackPressed();
    			}
    		});
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.ABOVE, R.id.closeButtonContainer);
			wrapperview.addView(viewToBeWrapped, 0, params);
		}
		else
		{
			view = inflater.inflate(contentViewId, container, false);
		}
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    // The tracker is set here, so updateAnalyticsData depends on onCreate having run first.
	    tracker = EasyTracker.getInstance(getActivity());
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		if(adView1 != null)
		{
			adView1.resume();
		}
		if(adView2 != null)
		{
			adView2.resume();
		}
		// The dummy exit animation is a one-shot request. Any resume clears it, and
		// onCreateAnimation also clears it once it is used.
		applyDummyAnimation = false;
		updateAnalyticsData();
	}
	
	protected void updateAnalyticsData()
	{
	    // For example, a class named MatchListFragment reports the screen name MatchList. Every
	    // occurrence of "Fragment" in the name is removed, not only a trailing one.
	    String screenName = this.getClass().getSimpleName().replace("Fragment", "");
        tracker.set(Fields.SCREEN_NAME, screenName);
        // Send a screen view.
        tracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onPause()
	{
		// Ads pause before the base onPause and are destroyed before the base onDestroy, the
		// reverse of the order used on resume.
		if(adView1 != null)
		{
			adView1.pause();
		}
		if(adView2 != null)
		{
			adView2.pause();
		}
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		if(adView1 != null)
		{
			adView1.removeAllViews();
			adView1.destroy();
		}
		if(adView2 != null)
		{
			adView2.removeAllViews();
			adView2.destroy();
		}
		super.onDestroy();
	}

	public boolean isAddBackButton()
	{
    	return addBackButton;
    }

	public void setAddBackButton(boolean addBackButton)
	{
    	this.addBackButton = addBackButton;
    }
	
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim)
	{
		Animation anim;
		// Order of precedence: an explicit animation resource, then the empty "nothing" animation,
		// then the dummy animation for a child fragment that is leaving and has it requested, and
		// otherwise the base class default.
		if(animation != null)
	    {
	    	anim = AnimationUtils.loadAnimation(getActivity(), animation);
	    }
	    else if(noAnimation)
	    {
	    	anim = AnimationUtils.loadAnimation(getActivity(), R.anim.nothing);
	    }
	    else if(!enter && getParentFragment() != null && applyDummyAnimation)
	    {
	    	applyDummyAnimation = false;
	    	anim = dummyAnimation;
	    }
	    else
	    {
	    	anim = super.onCreateAnimation(transit, enter, nextAnim);
	    }
	    return anim;
	}

	public void setApplyDummyAnimation(boolean applyDummyAnimation)
	{
    	this.applyDummyAnimation = applyDummyAnimation;
    }

	public boolean onBackPressed()
	{
	    return true;
    }

	public boolean isAddCloseButton()
	{
    	return addCloseButton;
    }

	public void setAddCloseButton(boolean addCloseButton)
	{
    	this.addCloseButton = addCloseButton;
    }

	public MainActivity getMainActivity()
	{
		return ((MainActivity)getActivity());
	}

	public PublisherAdView getAdView1()
    {
    	return adView1;
    }

	public PublisherAdView getAdView2()
    {
    	return adView2;
    }

	/**
	 * Read once and cached in the field, with Boolean.FALSE passed to Util.parseBoolean as the
	 * fallback. The store is opened and closed only on that first read.
	 */
	protected Boolean getShowCustomAds()
	{
		if(showCustomAds == null)
		{
			KeyValueDao keyValueDao = new KeyValueDao(getActivity());
			showCustomAds = Util.parseBoolean(keyValueDao.getValue("show_custom_ads"), Boolean.FALSE);
			keyValueDao.close();
		}
		return showCustomAds;
	}
	
	/**
	 * Uses the same read-once cache as getShowCustomAds, for the show_facebook_ads key.
	 */
	public Boolean getShowFacebookAds()
	{
		if(showFacebookAds == null)
		{
			KeyValueDao keyValueDao = new KeyValueDao(getActivity());
			showFacebookAds = Util.parseBoolean(keyValueDao.getValue("show_facebook_ads"), Boolean.FALSE);
			keyValueDao.close();
		}
		return showFacebookAds;
	}
}
