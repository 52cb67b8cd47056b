/*
 * Toggles a tag, such as a like, on a commentary entry or a user comment when its view is clicked.
 * It builds a POST URL that names the item, the tag id and the new value. For a like, it marks the
 * item as in progress in the local data before sending and refreshes the fragment. On reply it
 * clears the progress mark and stores the new like state and the server's count. Any failure shows
 * a generic alert.
 */
package com.torvilin.android.listner.impl;

import android.view.View;

import com.torvilin.android.app.fragment.BaseFragment;
import com.torvilin.android.dao.CommentDetailDao;
import com.torvilin.android.dao.CommentaryDao;
import com.torvilin.android.enums.APIVersion;
import com.torvilin.android.enums.RequestMethod;
import com.torvilin.android.enums.Tag;
import com.torvilin.android.util.Util;
import com.torvilin.android.webservice.AsyncDataLoader;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.MainActivity;
import com.talrimex.cricket.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommentaryTagListner extends BaseListner implements View.OnClickListener
{
	/**
	 * Any value above 0 selects the commentary endpoint, and 0 or less selects the comment
	 * endpoint.
	 */
	private int isCommentary;
	private String referenceId;
	private Tag tag;
	/**
	 * Tag value at the time of the click. Above 0 means the tag is set, so a click sends 0;
	 * otherwise it sends 1.
	 */
	private int currentTagValue;
	private CommentaryDao commentaryDao;
	private CommentDetailDao commentDetailDao;
	private String matchId;
	
	private BaseFragment fragment;
	
	public CommentaryTagListner(String referenceId, int isCommentary, Tag tag, int currentTagValue,
			CommentaryDao commentaryDao, String matchId, BaseFragment fragment)
	{
		// Without a comment-detail dao, only the commentary data is updated.
		this(referenceId, isCommentary, tag, currentTagValue, commentaryDao, null, matchId, fragment);
	}
	
	public CommentaryTagListner(String referenceId, int isCommentary, Tag tag, int currentTagValue,
			CommentaryDao commentaryDao, CommentDetailDao commentDetailDao, String matchId, BaseFragment fragment)
	{
		
		this.referenceId = referenceId;
		this.isCommentary = isCommentary;
		this.tag = tag;
		this.currentTagValue = currentTagValue;
		this.commentaryDao = commentaryDao;
		this.commentDetailDao = commentDetailDao;
		this.matchId = matchId;
		
		this.fragment = fragment;
		
	}
	
	@Override
	public void onClick(View v)
	{
		final MainActivity activity = fragment.getMainActivity();
		
		try
		{
			if (Util.isNullOrEmpty(referenceId))
			{
				Application.showAlertDialog(activity.getResources().getString(R.string.error_generic_msg), null, activity);
				return;
			}
			
			String url = null;
			// A linked map keeps the insertion order: the id, then tagId, then update.
			Map<String, Object> arguments = new LinkedHashMap<String, Object>();
			if (isCommentary > 0)
			{
				url = "commentaries/tags";
				arguments.put("commentaryId", referenceId);
			}
			else
			{
				url = "comments/tags";
				arguments.put("userCommentId", referenceId);
			}
			
			arguments.put("tagId", tag.getValue());
			
			// Example: a current value of 1 sends update=0, and a value of 0 sends update=1.
			final int newTagValue = currentTagValue > 0 ? 0 : 1;
			arguments.put("update", newTagValue);
			
			url = Util.addArgument(url, arguments);
			
			// Only likes get the in-progress mark and the local count update; other tags just post
			// and refresh.
			if (Tag.LIKE.equals(tag))
			{
				commentaryDao.updateMyLikeProgress(matchId, referenceId, 1);
				if (commentDetailDao != null)
				{
					commentDetailDao.updateCommentaryLikeProgress(matchId, referenceId, 1);
				}
			}
			
			fragment.resetView();
			
			new AsyncDataLoader(activity, false, true, RequestMethod.POST, APIVersion.VERSION_1)
			{
				@Override
				protected void onLoadComplete(JSONObject result)
				{
					try
					{
						if (Tag.LIKE.equals(tag))
						{
							// The progress mark is cleared first, even when the reply is null.
							commentaryDao.updateMyLikeProgress(matchId, referenceId, 0);
							if (commentDetailDao != null)
							{
								commentDetailDao.updateCommentaryLikeProgress(matchId, referenceId, 0);
							}
						}
						if (result != null)
						{
							// -1 is passed on when the reply has no tagCount.
							int tagCount = -1;
							if (result.has("tagCount"))
							{
								tagCount = result.getInt("tagCount");
							}
							
							if (Tag.LIKE.equals(tag))
							{
								commentaryDao.updateMyLikeAndCount(matchId, referenceId, newTagValue, tagCount);
								if (commentDetailDao != null)
								{
									commentDetailDao.updateCommentaryLikeAndCount(matchId, referenceId, newTagValue,
												tagCount);
								}
							}
						}
					}
					catch (Exception e)
					{
						Application.showAlertDialog(activity.getResources().getString(R.string.error_generic_msg), null, activity);
					}
					
					// Refreshes after every reply, including null ones and ones whose handling
					// failed.
					fragment.resetView();
				}
			}.execute(url);
		}
		catch (Exception e)
		{
			// Reached by failures before the request is sent, such as while building the URL.
			Application.showAlertDialog(activity.getResources().getString(R.string.error_generic_msg), null, activity);
		}
	}
	
}
