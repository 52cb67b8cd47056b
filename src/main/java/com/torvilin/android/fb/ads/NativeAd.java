/*
 * Wraps the Facebook native ad so callers can ask whether a view has been registered with it.
 */
package com.torvilin.android.fb.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends com.facebook.ads.NativeAd
{
	
	/**
	 * Both registration overloads set this, and nothing clears it, so it stays true after the
	 * first registration.
	 */
	private boolean adAttached = false;
	
	/**
	 * Creates a NativeAd.
	 *
	 * @param context  Context
	 * @param placementId The placement ID.
	 */
	public NativeAd(Context context, String placementId)
	{
		super(context, placementId);
	}
	
	public void registerViewForInteraction(View view, List<View> clickableViews){
		super.registerViewForInteraction(view, clickableViews);
		// Set only after the superclass call returns, so a registration that throws leaves the
		// flag false.
		adAttached = true;
	}
	
	public void registerViewForInteraction(View view){
		super.registerViewForInteraction(view);
		adAttached = true;
	}
	
	public boolean isAdAttached()
	{
		return adAttached;
	}
}
