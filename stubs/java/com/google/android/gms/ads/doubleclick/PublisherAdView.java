// Stand-in for the Google Mobile Ads PublisherAdView: a plain placeholder box with the word "Ad"
// (as high as the first ad size); loadAd reports onAdLoaded on the main looper, with no network.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {
	private final TextView box;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener adListener;
	private final Runnable loaded = new Runnable() {
		@Override
		public void run() {
			if (adListener != null) {
				adListener.onAdLoaded();
			}
		}
	};

	public PublisherAdView(Context context) {
		super(context);
		box = new TextView(context);
		box.setText("Ad");
		box.setGravity(Gravity.CENTER);
		box.setTextColor(Color.DKGRAY);
		box.setBackgroundColor(Color.LTGRAY);
		addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSizes(AdSize... adSizes) {
		int height = (int) (adSizes[0].getHeight() * getResources().getDisplayMetrics().density);
		box.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(PublisherAdRequest request) {
		handler.post(loaded);
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
		handler.removeCallbacks(loaded);
	}
}
