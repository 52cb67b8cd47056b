/*
 * Fragment that adds nothing to BaseFragment's behaviour.
 */
package com.torvilin.android.app.fragment;

public class PlayerRatingDetailFragment extends BaseFragment {
	
}
