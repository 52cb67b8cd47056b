/*
 * Shares a user comment to Facebook through the base share flow, using comment URLs built from the
 * id. It then writes the returned share count, and the own-share flag when the reply includes it,
 * through the dao.
 */
package com.torvilin.android.listner.impl;

import android.widget.ProgressBar;

import com.torvilin.android.app.fragment.BaseFragment;
import com.torvilin.android.dao.BaseDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentFacebookShareListener extends BaseFacebookShareListener
{
	
	private BaseDao dao;
	
	private String commentId;
	
	public CommentFacebookShareListener(final String commentId, final BaseDao dao, final BaseFragment fragment,
			final ProgressBar fbProgBar)
	{
		super(fragment, fbProgBar);
		
		this.commentId = commentId;
		this.dao = dao;
	}
	
	protected String getShareUrl()
	{
		return "comments/" + commentId + "/share";
	}
	
	protected String getPostDataUrl()
	{
		return "comments/" + commentId + "/shareData";
	}
	
	protected void onShareComplete(JSONObject result) throws JSONException
	{
		List<String> columns = new ArrayList<String>();
		// Two column lists name the same fields under two naming schemes, and each matches the
		// single value list by position.
		List<String> commentaryCoulmns = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		
		Integer fbShareCount = result.getInt("fbShareCount");
		
		boolean hasMeShared = result.has("fbMeShared");
		
		columns.add("fb_shares");
		commentaryCoulmns.add("fb_share_count");
		values.add(fbShareCount);
		
		if (hasMeShared)
		{
			columns.add("me_shared_fb");
			commentaryCoulmns.add("me_shared");
			// Stored as 1 or 0. The key is only written when the reply includes it, so otherwise
			// the stored flag is left unchanged.
			values.add(result.optBoolean("fbMeShared") ? 1 : 0);
		}
		
		// The comment id, both column lists and the values go to the dao in one call, so the lists
		// must stay the same length and order.
		dao.updateFbShareStateEverywhere(commentId, columns, values, commentaryCoulmns);
	}
}
