/*
 * Holds one shared set of Facebook native ads for a fixed list of placements and loads them one
 * after another. Each reload bumps a counter and starts a chain at placement 0, and each chain
 * carries the counter value it started with. A loaded ad goes into its placement's slot, and the
 * readable list is rebuilt from the non-null slots, so size and get see only loaded ads, in
 * placement order.
 */
package com.torvilin.android.fb.ads;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsHelper
{
	private static NativeAdsHelper nativeAdsHelper;
	
	private final String[] adPlacementUnits = {"PLACEMENT_ID_0",
											   "PLACEMENT_ID_1",
											   "PLACEMENT_ID_2",
											   "PLACEMENT_ID_3",
											   "PLACEMENT_ID_4",
											   "PLACEMENT_ID_5",
											   "PLACEMENT_ID_6",
											   "PLACEMENT_ID_7",
											   "PLACEMENT_ID_8",
											   "PLACEMENT_ID_9",
	};
	
	private NativeAd[] ads = new NativeAd[adPlacementUnits.length];
	
	private List<NativeAd> loadedAds = new ArrayList<>();
	
	/**
	 * Reload generation: a chain whose value differs from this one stops at its next step.
	 */
	int noOfCalls = 0;
	
	private Context context;
	
	private NativeAdsHelper(Context context)
	{
		this.context = context;
	}
	
	public static NativeAdsHelper getInstance(Context context)
	{
		if(nativeAdsHelper == null){
			// Only the first caller's context is kept, and contexts passed later are ignored.
			nativeAdsHelper = new NativeAdsHelper(context);
		}
		
		return nativeAdsHelper;
	}
	
	public void reload(){
		reload(null);
	}
	
	public void reload(OnAdLoadListner onAdLoadListner)
	{
		noOfCalls++;
		
		loadAd(0, onAdLoadListner, noOfCalls);
	}
	
	
	/**
	 * Loads the placements one after another from index; a newer reload stops this chain. A
	 * placement that fails keeps its previous ad, if any, and the chain goes on.
	 */
	private void loadAd(final int index, final OnAdLoadListner onAdLoadListner, final int noOfCalls)
	{
		if (index >= adPlacementUnits.length || noOfCalls != this.noOfCalls) {
			return;
		}
		final NativeAd nativeAd = new NativeAd(context, adPlacementUnits[index]);
		nativeAd.setAdListener(new AdListener() {
			@Override
			public void onError(Ad ad, AdError adError) {
				loadAd(index + 1, onAdLoadListner, noOfCalls);
			}
			
			@Override
			public void onAdLoaded(Ad ad) {
				ads[index] = nativeAd;
				resetAds();
				if (onAdLoadListner != null) {
					onAdLoadListner.adLoaded(index);
				}
				loadAd(index + 1, onAdLoadListner, noOfCalls);
			}
			
			@Override
			public void onAdClicked(Ad ad) {
			}
		});
		nativeAd.loadAd();
	}
	
	private synchronized void resetAds()
	{
		// Fills a new list and swaps the reference once, so a list that size and get read is not
		// changed after it is published.
		List<NativeAd> loadedAds = new ArrayList<>();
		for(NativeAd ad : ads){
			if(ad != null){
				loadedAds.add(ad);
			}
		}
		this.loadedAds = loadedAds;
	}
	
	public int size(){
		return loadedAds.size();
	}
	
	public NativeAd get(int index){
		// An index at or past the size gives null rather than an exception.
		return index < size() ? loadedAds.get(index) : null;
	}
}
