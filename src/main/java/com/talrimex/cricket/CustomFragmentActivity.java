/*
 * Swaps fragments inside the mainFramContent container, hands activity results to one stored
 * listener after the Facebook superclass has seen them, and reports start and stop to analytics.
 * Each swap first calls setApplyDummyAnimation on the fragment being replaced, marking every
 * BaseFragment nested under it, then replaces the content and commits with state loss allowed, so
 * it works even after state is saved.
 */
package com.talrimex.cricket;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.torvilin.android.app.fragment.BaseFragment;
import com.torvilin.android.app.fragment.LoginFragment;
import com.torvilin.android.interfaces.CustomActivity;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Use this class to integrate fragment in the class. This class uses the
 * support fragment manager to switch the fragments.
 * 
 */
public class CustomFragmentActivity extends FacebookLoginActivity implements CustomActivity {
	/**
	 * One listener at a time: each registration replaces the last, and it is not cleared after
	 * use, so later results of any request code reach it too.
	 */
	private PreferenceManager.OnActivityResultListener onActivityResultListener;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// super runs first, so the Facebook lifecycle helper sees every result before this
		// listener does.
		if (onActivityResultListener != null)
			onActivityResultListener.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void setOnActivityResultListener(PreferenceManager.OnActivityResultListener onActivityResultListener) {
		this.onActivityResultListener = onActivityResultListener;
	}

	/**
	 * opening the login activity - the login fragment
	 */
	@Override
	public void startLoginActivity() {
		// The container must hold a BaseFragment or nothing; another fragment type throws
		// ClassCastException here, which this method does not catch.
		BaseFragment currentFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.mainFramContent);
		setApplyDummyAnimation(currentFragment);
		LoginFragment loginFragment = new LoginFragment();
		// Login slides up from the bottom and slides back down on Back; the 0 means the fragment
		// returning on pop gets no animation.
		getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.nothing, 0, R.anim.slide_out_to_bottom).replace(R.id.mainFramContent, loginFragment).addToBackStack(null).commitAllowingStateLoss();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, PreferenceManager.OnActivityResultListener onActivityResultListener) {
		// The listener is stored before launching, so it is in place when the result comes back.
		this.onActivityResultListener = onActivityResultListener;
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Capturing the google analytics from there
	 */
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	/**
	 * Capturing the google analytics from there
	 */
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void startBackNavigationFragment(Bundle bundle) {
		startBackNavigationFragment(bundle, null);
	}

	/**
	 * open the fragment using fragment manager for back navigation
	 * 
	 * @param bundle
	 */
	public void startBackNavigationFragment(Bundle bundle, BaseFragment fragment) {
		try {
			BaseFragment currentFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.mainFramContent);
			setApplyDummyAnimation(currentFragment);

			if (fragment == null) {
				// With no fragment given, the bundle must hold a BaseFragment class under
				// "fragment", which is built with its no-argument constructor. Any failure here is
				// printed and nothing is shown.
				Class<? extends BaseFragment> fragmentClass = (Class<? extends BaseFragment>) bundle.getSerializable("fragment");
				fragment = fragmentClass.newInstance();
			}
			// The "fragment" key is stripped even when a fragment was passed in. "addToBackStack"
			// defaults to true; a bundle with it set to false replaces the content without a back
			// entry, so Back skips this screen.
			bundle.remove("fragment");
			Boolean addToBackStack = bundle.getBoolean("addToBackStack", true);
			bundle.remove("addToBackStack");
			fragment.setArguments(bundle);
			fragment.setAddBackButton(true);
			// New screens enter from the right and push the old one left; popping reverses both
			// directions.
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
			fragmentTransaction.replace(R.id.mainFramContent, fragment);

			if (addToBackStack)
				fragmentTransaction.addToBackStack(null);

			fragmentTransaction.commitAllowingStateLoss();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * open the fragment using fragment manager for back navigation
	 * 
	 * @param bundle
	 */
	public void startFragment(Bundle bundle, BaseFragment fragment) {
		try {
			BaseFragment currentFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.mainFramContent);
			setApplyDummyAnimation(currentFragment);
			// Here fragment must be non-null; a null one fails at setArguments and the exception
			// is only printed. There are no custom animations, and every call adds a back-stack
			// entry.
			bundle.remove("fragment");
			fragment.setArguments(bundle);
			fragment.setAddBackButton(true);

			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.replace(R.id.mainFramContent, fragment);
			fragmentTransaction.commitAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks child managers depth-first; it marks every nested BaseFragment but leaves
	 * currentFragment itself unmarked.
	 */
	protected void setApplyDummyAnimation(BaseFragment currentFragment) {
		if (currentFragment != null) {
			FragmentManager childFragmentManager = currentFragment.getChildFragmentManager();
			if (childFragmentManager != null && childFragmentManager.getFragments() != null) {
				for (Fragment fragment : childFragmentManager.getFragments()) {
					if (fragment instanceof BaseFragment) {
						BaseFragment baseFragment = (BaseFragment) fragment;
						baseFragment.setApplyDummyAnimation(true);
						setApplyDummyAnimation(baseFragment);
					}
				}
			}
		}
	}
}
