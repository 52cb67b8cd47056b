/*
 * Runs a two-step Facebook share when its view is clicked. It first fetches share data from the
 * subclass's data URL and hands that data to the activity's share method. When the share
 * completes, it posts to the subclass's share URL. If the reply carries a share count, the
 * subclass stores it and the fragment is refreshed. Subclasses supply the two URLs and the storage
 * step, and the progress bar stands in for the share button while the post is in flight.
 */
package com.torvilin.android.listner.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.torvilin.android.app.fragment.BaseFragment;
import com.torvilin.android.enums.APIVersion;
import com.torvilin.android.enums.RequestMethod;
import com.torvilin.android.interfaces.FBShareCallback;
import com.torvilin.android.webservice.AsyncDataLoader;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.MainActivity;
import com.talrimex.cricket.R;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFacebookShareListener extends BaseListner implements View.OnClickListener
{
	
	private BaseFragment fragment;
	
	private ProgressBar fbProgBar;
	
	public BaseFacebookShareListener(BaseFragment fragment, ProgressBar fbProgBar)
	{
		this.fragment = fragment;
		this.fbProgBar = fbProgBar;
	}
	
	@Override
	public void onClick(View v)
	{
		final MainActivity activity = fragment.getMainActivity();
		// The share button is looked up under the clicked view, so that view must contain it.
		final ImageView fbButton = (ImageView) v.findViewById(R.id.facebook_share);
		
		new AsyncDataLoader(activity, true, false, APIVersion.VERSION_1)
		{
			@Override
			protected void onLoadComplete(JSONObject result)
			{
				// A null reply from the data request ends the flow silently, with no share and no
				// alert.
				if (result != null)
				{
					activity.share(result, new FBShareCallback()
					{
						
						@Override
						public void onError(Exception e)
						{
							Application.showAlertDialog(activity.getResources().getString(R.string.error_generic_msg), e.toString(), activity);
						}
						
						@Override
						public void onComplete()
						{
							
							// Swaps the button for the progress bar until the post finishes, and
							// each reply branch below swaps them back.
							fbButton.setVisibility(View.INVISIBLE);
							fbProgBar.setVisibility(View.VISIBLE);
							
							String url = getShareUrl();
							
							new AsyncDataLoader(activity, false, false, RequestMethod.POST,
																						   APIVersion.VERSION_1)
							{
								@Override
								protected void onLoadComplete(JSONObject result)
								{
									try
									{
										// A reply without fbShareCount counts as no data, and
										// onShareComplete reads that key with getInt.
										if (result != null && result.has("fbShareCount"))
										{
											onShareComplete(result);
											
											fbProgBar.setVisibility(View.INVISIBLE);
											fbButton.setVisibility(View.VISIBLE);
											
											fragment.resetView();
										}
										else
										{
											fbProgBar.setVisibility(View.INVISIBLE);
											fbButton.setVisibility(View.VISIBLE);
											Application.showAlertDialog(activity.getResources()
																				.getString(R.string.error_generic_msg), activity.getResources()
																																.getString(
																																		R.string.error_no_data_received),
																		   activity);
										}
									}
									catch (Exception e)
									{
										// Errors thrown by onShareComplete land here, which
										// restores the button and shows the message.
										fbProgBar.setVisibility(View.INVISIBLE);
										fbButton.setVisibility(View.VISIBLE);
										Application.showAlertDialog(activity.getResources().getString(R.string.error_generic_msg), e.getMessage(), activity);
									}
								}
							}.execute(url);
						}
						
						@Override
						public void onCancel()
						{
							
						}
					});
				}
			}
		}.execute(getPostDataUrl());
	}
	
	protected abstract String getShareUrl();
	
	protected abstract String getPostDataUrl();
	
	protected abstract void onShareComplete(JSONObject result) throws JSONException;
}
