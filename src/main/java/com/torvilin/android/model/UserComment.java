/*
 * Plain data holder with no checks: each setter stores its argument as given, null included, and
 * each getter returns the stored value.
 */
package com.torvilin.android.model;

import java.util.Date;

/**
 * A user's comment under a performance rating: its text, time and author.
 */
public class UserComment {

	private String id;
	private String text;
	private Date commentTime;
	private String userPictureUrl;
	private String userName;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	/**
	 * Returns the stored Date object itself, so a caller that changes it also changes this
	 * comment's time.
	 */
	public Date getCommentTime() {
		return commentTime;
	}
	/**
	 * Keeps the caller's Date object rather than a copy.
	 */
	public void setCommentTime(Date commentTime) {
		this.commentTime = commentTime;
	}
	public String getUserPictureUrl() {
		return userPictureUrl;
	}
	public void setUserPictureUrl(String userPictureUrl) {
		this.userPictureUrl = userPictureUrl;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
}
