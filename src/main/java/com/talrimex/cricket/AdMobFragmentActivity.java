package com.talrimex.cricket;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.torvilin.android.dao.KeyValueDao;
import com.torvilin.android.util.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Use this class to get ad mob placeholder in the activity
 * 
 */
public class AdMobFragmentActivity extends CustomFragmentActivity {
	/**
	 * Ad view - used to show advertisement
	 */
	private PublisherAdView adView;
	/**
	 * publisher's ad unit id
	 */
	private String ADV_PUB_ID = "YOUR_AD_UNIT_ID";
	/**
	 * monitoring advertisement status
	 */
	private boolean loadFailed = false;
	/**
	 * periodically update the advertisement if load has failed earlier
	 */
	private Timer timer;
	
	/**
	 * checks the local database whether to show ad or not. 
	 * @see AdMobFragmentActivity#onCreate(Bundle, int, Boolean)
	 */
	public void onCreate(Bundle savedInstanceState, int defaultXMLResourceId) {
		KeyValueDao keyValueDao = new KeyValueDao(this);
		// A missing or unparsable "show_banner_ads" value falls back to FALSE, so no banner is
		// added unless the stored value says so.
		Boolean showAds = Util.parseBoolean(keyValueDao.getValue("show_banner_ads"), Boolean.FALSE);
		keyValueDao.close();
		onCreate(savedInstanceState, defaultXMLResourceId, showAds);
	}
	
	/**
	 * Shows ad placeholder in the activity
	 * @param xmlResourceId
	 * 				xml resource id - to display the layout
	 * @param showAd
	 * 				whether to show ad or not
	 */
	public void onCreate(Bundle savedInstanceState, int xmlResourceId, Boolean showAd) {
		super.onCreate(savedInstanceState);
		// showAd must not be null, because it is unboxed here.
		if (!showAd) {
			setContentView(xmlResourceId);
		} else {
			LinearLayout main_linlay = new LinearLayout(this);
			main_linlay.setOrientation(LinearLayout.VERTICAL);
			adView = new PublisherAdView(this);
			adView.setAdSizes(AdSize.BANNER);
			adView.setAdUnitId(ADV_PUB_ID);
			// The banner starts hidden and is only made visible in onAdLoaded, so a failed load
			// takes no space above the content.
			adView.setVisibility(View.GONE);
			adView.setBackgroundResource(R.drawable.matchlistinggridbg);

			adView.setAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					loadFailed = true;
					adView.setVisibility(View.GONE);
					
					Animation hideAnim = AnimationUtils.loadAnimation(AdMobFragmentActivity.this, R.anim.slide_out_to_top);
					adView.startAnimation(hideAnim);
					
					// Only one retry timer exists at a time. It first fires after 60 000 ms and
					// then every 60 000 ms, and stops itself once a load has succeeded.
					if(timer == null) {
						timer = new Timer();
						timer.schedule(new TimerTask() {
							// run every 1 minute for checking if ad load is failed
							@Override
							public void run() {
								if(!loadFailed){ 
									// on success - cancel this timer; read once, as onPause may null the field meanwhile
									Timer current = timer;
									if(current != null) current.cancel();
									timer = null;
								} else {
									runOnUiThread(new Runnable() {
										// need to run this on UI thread as the timer task is not on UI thread
										@Override
										public void run() {
											loadAd();
										}
									});
								}
							}
						}, 1 * 60 * 1000, 1 * 60 * 1000);
					}
				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					loadFailed = false;
					adView.setVisibility(View.VISIBLE);
					
					Animation showAnim = AnimationUtils.loadAnimation(AdMobFragmentActivity.this, R.anim.slide_in_from_top);
					adView.startAnimation(showAnim);
				}
			});

			LayoutParams layParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			main_linlay.addView(adView, layParams);

			// for inflating the xml layout and adding to the Ad main layout
			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(xmlResourceId, null);
			layParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			main_linlay.addView(view, layParams);

			// set layout on the view
			layParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			setContentView(main_linlay, layParams);

			// The first request is made only after the banner is part of the content view.
			loadAd();
		}
	}
	
	/**
	 * load ad for itself
	 */
	private void loadAd(){
		if (adView != null) {
			adView.loadAd(new PublisherAdRequest.Builder().addTestDevice(PublisherAdRequest.DEVICE_ID_EMULATOR).build());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			// After a failed load, resuming requests a new ad instead of only resuming the paused
			// view.
			if(loadFailed){
				loadAd();
			} else {
				adView.resume();
			}
		}
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
		// Pausing drops the retry timer. The next onAdFailedToLoad creates a new one.
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}
	
	@Override
	public void onDestroy() {
		if(adView != null)
			adView.destroy();
		super.onDestroy();
	}
}
