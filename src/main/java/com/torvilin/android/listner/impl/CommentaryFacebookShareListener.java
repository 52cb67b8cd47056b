/*
 * Shares a commentary entry to Facebook through the base share flow. It then writes the returned
 * share count, and the own-share flag when the reply includes it, to the rows whose commentary id
 * matches.
 */
package com.torvilin.android.listner.impl;

import android.widget.ProgressBar;

import com.torvilin.android.app.fragment.BaseFragment;
import com.torvilin.android.dao.BaseDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentaryFacebookShareListener extends BaseFacebookShareListener
{
	
	private BaseDao dao;
	
	private String commentaryId;
	
	public CommentaryFacebookShareListener(final String commentaryId, final BaseDao dao, final BaseFragment fragment,
			final ProgressBar fbProgBar)
	{
		super(fragment, fbProgBar);
		
		this.commentaryId = commentaryId;
		this.dao = dao;
	}
	
	protected String getShareUrl()
	{
		return "commentaries/" + commentaryId + "/share";
	}
	
	protected String getPostDataUrl()
	{
		return "commentaries/" + commentaryId + "/shareData";
	}
	
	protected void onShareComplete(JSONObject result) throws JSONException {
		List<String> columns = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		
		// getInt throws if the key is absent, but the base flow only calls this method when
		// fbShareCount is present.
		Integer fbShareCount = result.getInt("fbShareCount");
		
		columns.add("fb_share_count");
		values.add(fbShareCount);
		
		if (result.has("fbMeShared"))
		{
			columns.add("me_shared");
			// The flag is stored as 1 or 0.
			values.add(result.optBoolean("fbMeShared") ? 1 : 0);
		}
		
		// Columns and values are matched by position, so each pair must be added in the same
		// order.
		dao.updateByClause("commentary_id=" + commentaryId, columns, values);
	}
}
