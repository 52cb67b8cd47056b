/*
 * A dialog that tells the user why the feature is unavailable, based on a SIM status passed in the
 * arguments, and that closes the host activity when dismissed. onCreateView reads the display mode
 * and network status from the arguments, styles the dialog and fills its controls through
 * updateControls. Both the single action button and any cancel finish the activity. The static
 * isTelenorNetwork check gives the status value as 1, 0 or -1, and only 0 and -1 have a message
 * here.
 */
package com.torvilin.android.app.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvilin.android.util.SIMHelper;
import com.torvilin.android.util.Util;
import com.talrimex.cricket.R;

public class SubscriptionFragment extends DialogFragment {

	// Keys for different parameters to be used in the bundle arguments.
	public static final String BUNDLE_KEY_NETWORK_STATUS = "networkStatus";
	public static final String BUNDLE_KEY_DISPLAY_MODE = "displayMode";

	// Supported Telenor network id (MCC + MNC).
	private static final String SUPPORTED_NETWORK_ID = "41006";

	private TextView mInfoTextView = null;
	private TextView mErrorTextView = null;
	private Button mActionButton = null;
	private ImageView mProgressImageView = null;
	private Animation mAnimation;
	/**
	 * Only 1 changes the dialog styling; any other value keeps the default dialog look.
	 */
	private int mDisplayMode = 0;

	/**
	 * Shows an information message to the user when either no valid SIM or a
	 * non-Telenor SIM is available.
	 * 
	 * NETWORK_STATUS selects the message: 0 for a non-Telenor SIM, -1 for no
	 * valid SIM.<br>
	 * <br>
	 * DISPLAY_MODE 1 shows the dialog as a transparent full window that is not
	 * cancelled on outside touches.
	 * 
	 * @return View, the view of the fragment.
	 * 
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated outside the try, so the view is returned even if setting up the controls fails
		// partway; the empty catch below absorbs such failures.
		View rootView = inflater.inflate(R.layout.fragment_subscription,
				container, false);

		try {

			RelativeLayout rlMessageContiner = (RelativeLayout) rootView
					.findViewById(R.id.message_container);
			mInfoTextView = (TextView) rootView
					.findViewById(R.id.information_text_view);
			mErrorTextView = (TextView) rootView
					.findViewById(R.id.error_text_view);
			mActionButton = (Button) rootView.findViewById(R.id.action_button);
			mProgressImageView = (ImageView) rootView
					.findViewById(R.id.task_progress_bar);
			mAnimation = AnimationUtils.loadAnimation(getActivity()
					.getApplicationContext(),
					R.drawable.spinning_ball_dialog_animation);

			// Arguments must be set before showing; if they are missing, the next call throws and
			// setup stops with the bare layout.
			Bundle arguments = getArguments();
			mDisplayMode = arguments.getInt(BUNDLE_KEY_DISPLAY_MODE, 0);

			String strNetworkStatus = "";
			// Mode 1 makes the window transparent and full screen so only the rounded message
			// container shows, and outside touches no longer cancel.
			if (mDisplayMode == 1) {

				getDialog().getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
				getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				getDialog().setCanceledOnTouchOutside(false);

				Resources res = getActivity().getApplicationContext()
						.getResources();
				Window window = getDialog().getWindow();

				// Identify the dialog window divider and set to transparent
				if (res != null && window != null) {
					// The title divider is looked up by name in the android package at run time;
					// the null check covers windows that have none.
					int actionBarDividerId = res.getIdentifier("titleDivider",
							"id", "android");
					View dialogDivider = window
							.findViewById(actionBarDividerId);
					if (dialogDivider != null) {
						dialogDivider.setBackgroundColor(Color.TRANSPARENT);
					}
				}
			}

			int networkStatus = arguments.getInt(BUNDLE_KEY_NETWORK_STATUS);
			// Any value other than 0 or -1, such as 1 from the network check, leaves the message
			// empty.
			switch (networkStatus) {
			case 0:
				strNetworkStatus = getString(R.string.subscription_error_no_telenor_sim);
				break;

			case -1:
				strNetworkStatus = getString(R.string.subscription_error_no_valid_sim);
				break;
			}

			setRoundedBackground(rlMessageContiner, "#ffffff", 4);
			setRoundedBackground(mActionButton, "#0f46a2", 4);

			// Fakes a pressed state by switching to grey on down and back to blue on up, then
			// calls performClick so the click listener below still fires. Returning true consumes
			// every touch event.
			mActionButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent motionEvent) {
					if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
						setRoundedBackground(mActionButton, "#888888", 4);
					} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
						setRoundedBackground(mActionButton, "#0f46a2", 4);
						v.performClick();
					}
					return true;
				}
			});
			// Shows the message and an OK button with an empty tag, and hides the spinner and the
			// error text.
			updateControls(strNetworkStatus, View.VISIBLE, View.GONE, "OK", "",
					View.VISIBLE, "", View.GONE);
			if (mActionButton != null) {
				mActionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						getActivity().finish();
					}
				});
			}
		} catch (Exception ex) {
		}
		return rootView;
	}

	/**
	 * Each control is updated only if it was found. A progress visibility of VISIBLE starts the
	 * spinning animation, and any other value clears it. Exceptions are swallowed, so a failure
	 * can leave the controls partly updated.
	 */
	public void updateControls(String strInformationText,
			int informationVisibility, int progressBarVisibility,
			String strActionText, String actionTag, int actionVisibility,
			String strErrorText, int errorVisibility) {
		try {
			if (mInfoTextView != null) {
				mInfoTextView.setText(strInformationText);
				mInfoTextView.setVisibility(informationVisibility);
			}

			if (mProgressImageView != null) {
				mProgressImageView.setVisibility(progressBarVisibility);
				if (progressBarVisibility == View.VISIBLE) {
					if (mAnimation != null) {
						mProgressImageView.startAnimation(mAnimation);
					}
				} else {
					mProgressImageView.clearAnimation();
				}
			}

			if (mActionButton != null) {
				mActionButton.setText(strActionText);
				mActionButton.setTag(actionTag);
				mActionButton.setVisibility(actionVisibility);
			}

			if (mErrorTextView != null) {
				mErrorTextView.setText(strErrorText);
				mErrorTextView.setVisibility(errorVisibility);
			}
		} catch (Exception e) {
			// Do nothing
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setRoundedBackground(View v, String colorCode,
			int cornerRadiusInDp) {
		try {
			if (v != null && colorCode != null) {
				GradientDrawable gdDefault = new GradientDrawable();
				// Color.parseColor throws on a malformed code; the empty catch absorbs it and
				// leaves the background unchanged. The radius goes to setCornerRadius as is, and
				// that method takes pixels.
				gdDefault.setColor(Color.parseColor(colorCode));
				gdDefault.setCornerRadius(cornerRadiusInDp);

				// setBackground exists only from API 16, so older devices use
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					v.setBackgroundDrawable(gdDefault);
				} else {
					v.setBackground(gdDefault);
				}
			}
		} catch (Exception e) {
		}
	}

	/*
	 * Overrides onCancel of DialogFragment to finish activity. When user presses
	 * back button or touches outside of dialog window, the host activity should
	 * also be finished.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		try {
			getActivity().finish();
		} catch (Exception e) {
			// Do nothing
		}
	}

	/**
	 * @return -1 when SIM is not found or invalid 1 when valid Telenor SIM is
	 *         found, 0 when valid but non-Telenor SIM is found.
	 */
	public static int isTelenorNetwork(Context context) {

		// Stays -1 unless SIM 1 is ready and reports a non-empty network id; any exception also
		// leaves it at -1.
		int NETWORK_STATUS_TELENOR = -1;

		try {
			if (context != null) {
				SIMHelper sh = new SIMHelper(context, false);
				if (sh.isSIM1Ready() == true) {
					String networkId = sh.getNetworkIdSIM1();
					if (Util.isNullOrEmpty(networkId) == false) {
						// Case-insensitive match against the supported id: an equal id gives 1 and
						// any other id gives 0. Only the first SIM slot is checked.
						int netStatus = SUPPORTED_NETWORK_ID
								.compareToIgnoreCase(networkId);
						NETWORK_STATUS_TELENOR = (netStatus == 0) ? 1 : 0;
					}
				}
			}
		} catch (Exception ex) {
		}
		return NETWORK_STATUS_TELENOR;
	}
}
