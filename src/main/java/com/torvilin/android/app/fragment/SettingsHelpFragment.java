/*
 * Shows a six-page swipeable help carousel of onboarding images, with a row of dot indicators
 * underneath, built in onCreateView on top of BaseFragment's layout inflation. The initScreen flag
 * must be set through setInitScreen before the view is created. It decides whether the skip and
 * login buttons appear and whether swiping past the last page leaves through the activity's back
 * handling. updatePagerDots fills the dots container with six dots and highlights the current
 * page. After that, the page-change listener clears all dots and highlights the one for the
 * selected page.
 */
package com.torvilin.android.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvilin.android.interfaces.Callback;
import com.torvilin.android.view.CustomViewPager;
import com.torvilin.android.view.FbLoginButton;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.R;

public class SettingsHelpFragment extends BaseFragment{
	private CustomViewPager helpPager = null;
	/**
	 * Read only in onCreateView, so changing it after the view exists has no effect until the view
	 * is created again.
	 */
	private boolean initScreen = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
		}catch (Exception e) {
			Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg), null, getActivity());
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = null;
		try{
			rootView = super.onCreateView(inflater, container, savedInstanceState, R.layout.activity_settings_help);
			final Context context = getActivity();
			final LinearLayout pagerDots = (LinearLayout) rootView.findViewById(R.id.helpPagerDots);
			Button skipButton = (Button) rootView.findViewById(R.id.skipButton);
			// Skip is offered only when the fragment runs as the initial screen.
			if(!initScreen){
				skipButton.setVisibility(View.GONE);
			}
			skipButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					getActivity().onBackPressed();
				}
			});
			
			FbLoginButton fbLoginButton = (FbLoginButton) rootView.findViewById(R.id.loginButton);
			// The login button is hidden unless this is the initial screen and the user is not yet
			// logged in, but it is initialised and given its callback in every case.
			if(!initScreen || Application.isLogin()){
				fbLoginButton.setVisibility(View.GONE);
			}
			fbLoginButton.init(true);
			fbLoginButton.setSuccessCallback(new Callback() {
				@Override
				public void call(Object... params) {
					// The animation field is not declared here, so it comes from BaseFragment; a
					// successful login switches it to the slide-out-to-left animation.
					animation = R.anim.slide_out_to_left;
				}
			});
			
			helpPager = (CustomViewPager) rootView.findViewById(R.id.helpPager);
			// A limit of 10 is above the six pages, so every page stays instantiated once it has
			// been created.
			helpPager.setOffscreenPageLimit(10);
			helpPager.setAdapter(new PagerAdapter() {

				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view == ((View)object);
				}
				
				@Override
				public int getCount() {
					// Must match the six cases in instantiateItem and the six dots made in
					// updatePagerDots.
					return 6;
				}
				
				// Uses the View-based overload, hence the suppressed deprecation warning. Each
				// page is a new ImageView added at index 0 of the pager and returned as its own
				// key for isViewFromObject; a position outside 0 to 5 leaves the image empty.
				@SuppressWarnings("deprecation")
				@Override
				public Object instantiateItem(View collection, int position) {
					ImageView imageView = new ImageView(context);
					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					switch (position) {
					case 0:
						imageView.setImageResource(R.drawable.app_onboarding_s1);
						break;
					case 1:
						imageView.setImageResource(R.drawable.app_onboarding_s2);
						break;
					case 2:
						imageView.setImageResource(R.drawable.app_onboarding_s3);
						break;
					case 3:
						imageView.setImageResource(R.drawable.app_onboarding_s4);
						break;
					case 4:
						imageView.setImageResource(R.drawable.app_onboarding_s5);
						break;
					case 5:
						imageView.setImageResource(R.drawable.app_onboarding_s6);
						break;
					}
					((ViewPager) collection).addView(imageView, 0);
					return imageView;
				}
				
			});
			// Only on the initial screen does swiping past the last page close the help; swiping
			// before the first page does nothing.
			if (initScreen) {
				helpPager.setOnSwipeOutListener(new CustomViewPager.OnSwipeOutListener() {
					@Override
					public void onSwipeOutAtStart() {
					}
					
					@Override
					public void onSwipeOutAtEnd() {
						getActivity().onBackPressed();
					}
				});
			}
			helpPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				
				@Override
				public void onPageSelected(int pageNo) {
					// Resets every dot to the unselected image before highlighting pageNo; the
					// null check covers a page with no matching dot.
					int count = pagerDots.getChildCount();
					for(int i = 0; i < count; i++){
						ImageView dot = (ImageView) pagerDots.getChildAt(i);
						dot.setImageResource(R.drawable.slider_dot_a);
					}
					ImageView dot = (ImageView) pagerDots.getChildAt(pageNo);
					if(dot != null){
						dot.setImageResource(R.drawable.slider_dot_b);
					}
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
			// Runs after the adapter is set so getCurrentItem gives the page to highlight first.
			updatePagerDots(pagerDots, inflater);
		}catch (Exception e) {
			Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg), null, getActivity());
			e.printStackTrace();
			// Returning null leaves the fragment without a view after the error dialog.
			rootView = null;
		}
		return rootView;
	}

	private void updatePagerDots(LinearLayout pagerDots, LayoutInflater inflater){
		// Clearing first keeps repeated calls from stacking extra dots.
		pagerDots.removeAllViews();
		for(int i = 0; i < 6; i++){
			// Inflated with a null parent, so each dot gets the container's default layout params
			// when added.
			ImageView dot = (ImageView) inflater.inflate(R.layout.pager_dot, null);
			pagerDots.addView(dot);
		}
		ImageView dot = (ImageView) pagerDots.getChildAt(helpPager.getCurrentItem());
		if(dot != null){
			dot.setImageResource(R.drawable.slider_dot_b);
		}
	}

	public boolean isInitScreen() {
		return initScreen;
	}

	public void setInitScreen(boolean initScreen) {
		this.initScreen = initScreen;
	}

}
