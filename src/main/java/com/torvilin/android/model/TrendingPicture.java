package com.torvilin.android.model;

/**
 * A trending picture and the comment it belongs to.
 */
public class TrendingPicture {

	private String imageUrl;
	private String commentId;
	
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getCommentId() {
		return commentId;
	}
	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}
	
}
