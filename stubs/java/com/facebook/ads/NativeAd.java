// Stand-in for the Facebook Audience Network NativeAd: loadAd delivers one plain placeholder ad
// (title, body, call to action, social context, icon and cover URLs that lead nowhere) on the main
// looper, with no network; a tap on a registered view is reported as onAdClicked.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class NativeAd implements Ad {
	private AdListener adListener;
	private String adTitle;
	private String adBody;
	private String adCallToAction;
	private String adSocialContext;
	private Image adIcon;
	private Image adCoverImage;

	public static class Image {
		private final String url;

		Image(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}

	public NativeAd(Context context, String placementId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				adTitle = "Placeholder ad";
				adBody = "This is a placeholder ad.";
				adCallToAction = "Open";
				adSocialContext = "Sponsored";
				adIcon = new Image("placeholder://ad/icon");
				adCoverImage = new Image("placeholder://ad/cover");
				if (adListener != null) {
					adListener.onAdLoaded(NativeAd.this);
				}
			}
		});
	}

	public void registerViewForInteraction(View view) {
		listen(view);
	}

	public void registerViewForInteraction(View view, List<View> clickableViews) {
		for (View clickableView : clickableViews) {
			listen(clickableView);
		}
	}

	private void listen(View view) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adListener != null) {
					adListener.onAdClicked(NativeAd.this);
				}
			}
		});
	}

	public String getAdTitle() {
		return adTitle;
	}

	public String getAdBody() {
		return adBody;
	}

	public String getAdCallToAction() {
		return adCallToAction;
	}

	public String getAdSocialContext() {
		return adSocialContext;
	}

	public Image getAdIcon() {
		return adIcon;
	}

	public Image getAdCoverImage() {
		return adCoverImage;
	}
}
