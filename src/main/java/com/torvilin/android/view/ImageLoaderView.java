/*
 * An ImageView that shows an image by URI. It takes the bitmap from the shared in-memory
 * ImageCache when present and otherwise from Universal Image Loader, whose listener stores each
 * loaded bitmap back into that cache. The last requested URI is kept so repeat calls for the same
 * image do nothing.
 */
package com.torvilin.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.torvilin.android.util.ImageCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.talrimex.cricket.Application;

public class ImageLoaderView extends ImageView {
	private String uri;

	public ImageLoaderView(Context context) {
		super(context);
	}

	public ImageLoaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ImageLoaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void displayImage(String uri) {
		displayImage(uri, (Integer) null);
	}

	public void displayImage(String uri, boolean noLoadingImage) {
		displayImage(uri, null, noLoadingImage);
	}

	public void displayImage(String uri, Integer defaultImage) {
		displayImage(uri, defaultImage, false);
	}

	public void displayImage(String uri, Integer defaultImage, boolean noLoadingImage) {
		// A null URI, or the one already requested, is ignored. setUri can reset the stored value
		// so the next call loads again, e.g. setUri(null) followed by displayImage("a") reloads
		// "a".
		if (uri == null || uri.equals(this.uri)) {
			return;
		}
		Bitmap bitmap = ImageCache.getInstance().getBitmapFromMemCache(uri);
		if (bitmap != null) {
			setImageBitmap(bitmap);
		} else if (noLoadingImage) {
			ImageLoader.getInstance().displayImage(uri, this, Application.getDisplayImageOptions(), imageLoadingListener);
		} else if (defaultImage == null) {
			ImageLoader.getInstance().displayImage(uri, this, imageLoadingListener);
		} else {
			ImageLoader.getInstance().displayImage(uri, this, Application.getDisplayImageOptions(defaultImage), imageLoadingListener);
		}

		// Recorded even while the load is still pending or if it later fails.
		this.uri = uri;

	}
	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			ImageCache.getInstance().addBitmapToMemoryCache(imageUri, loadedImage);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

}
