package com.talrimex.cricket;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Plays the video at the "url" extra in a full-screen WebView. Pages and redirects stay inside the
 * WebView; the chrome client lets HTML5 video play.
 */
public class DMWebVideoViewActivity extends Activity
{
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
	
	@Override
	protected void onDestroy()
	{
		// Stops the playback with the screen.
		webView.destroy();
		super.onDestroy();
	}
}
