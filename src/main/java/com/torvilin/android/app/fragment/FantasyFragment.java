/*
 * Shows a fantasy web page inside a WebView for logged-in users and a login panel for everyone
 * else. On a successful login the button callback swaps the two views and loads the page.
 * loadFantasy turns on JavaScript and sends the open Facebook session's access token, or an empty
 * one, in the query string. It also shows a loading dialog that the page-finished callback hides.
 */
package com.torvilin.android.app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.torvilin.android.interfaces.Callback;
import com.torvilin.android.view.FbLoginButton;
import com.facebook.Session;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.R;

public class FantasyFragment extends BaseFragment {

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View rootView = null;
		try {
			rootView = super.onCreateView(inflater, container, savedInstanceState, R.layout.activity_fantasy);
			final RelativeLayout notLoggedContainer = (RelativeLayout)rootView.findViewById(R.id.notLoggedContainer);
			final WebView webview = (WebView)rootView.findViewById(R.id.webview);

			// Logged-out users see the login panel with the WebView gone; the page loads only once
			// login succeeds.
			if(!Application.isLogin()) {
				webview.setVisibility(View.GONE);
				notLoggedContainer.setVisibility(View.VISIBLE);
				final FbLoginButton loginButton = (FbLoginButton)rootView.findViewById(R.id.loginButton);
				loginButton.init();
				loginButton.setSuccessCallback(new Callback() {					
					@Override
					public void call(Object... params) {
						// Login is checked again here, so the callback does nothing while the
						// application still reports no login.
						if(Application.isLogin()) {
							webview.setVisibility(View.VISIBLE);
							notLoggedContainer.setVisibility(View.GONE);
							loadFantasy(webview);
						}						
					}
				});
			} else {
				webview.setVisibility(View.VISIBLE);
				notLoggedContainer.setVisibility(View.GONE);
				loadFantasy(webview);								
			}
		} catch (Exception e) {
			Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg),
					null, getActivity());
			e.printStackTrace();
		}
		return rootView;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadFantasy(final WebView webview) {
		webview.getSettings().setJavaScriptEnabled(true);
		final Session session = Session.getActiveSession();
		// With no session or a closed one, the token parameter is sent empty.
		String fbAccessToken = "";
		if(session != null && session.isOpened()) {
			fbAccessToken = session.getAccessToken();
		}
		// The client is set before the dialog is shown and the URL is loaded, so onPageFinished is
		// in place to hide the dialog when the page completes.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Application.hideLoadingDialog();
			}
		});
		Application.showLoadingDialog(getActivity());
		webview.loadUrl("https://fantasy.example:81/fantasy?in_app=true&fb_access_token=" + fbAccessToken);
	}

}
