// Stand-in for the Google Mobile Ads PublisherAdRequest: carries nothing, as no ad is fetched.
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {
	public static final String DEVICE_ID_EMULATOR = "EMULATOR";

	private PublisherAdRequest() {
	}

	public static final class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
