/*
 * Holds the signed-in user's profile and session data: ids, name, tokens, picture, friend and
 * notification counts, and a role id. Every member is a plain getter or setter with no checks or
 * derived values.
 */
package com.torvilin.android.model;

public class User {
	
	private String id;
	private String name;
	private String facebookToken;
	private String scAuthToken;
	private String guid;
	private String profilePic;
	private String pushToken;
	/**
	 * A boxed Integer, so it stays null until set, unlike the two int counters below, which start
	 * at 0. Unboxing it unset throws a NullPointerException.
	 */
	private Integer userTorvilinFriendCount;
	private int onlineFriendsCount = 0;
	private int newNotificationCount = 0;
	/**
	 * An int with no initializer, so it reads 0 until setUserRoleId is called.
	 */
	private int userRoleId;

	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	public String getProfilePic() {
		return profilePic;
	}
	public void setProfilePic(String profilePic) {
		this.profilePic = profilePic;
	}
	public String getFacebookToken() {
		return facebookToken;
	}
	/**
	 * The parameter is named fbToken, but it is stored in facebookToken and read back through
	 * getFacebookToken.
	 */
	public void setFacebookToken(String fbToken) {
		this.facebookToken = fbToken;
	}
	public String getScAuthToken() {
		return scAuthToken;
	}
	public void setScAuthToken(String scAuthToken) {
		this.scAuthToken = scAuthToken;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPushToken() {
		return pushToken;
	}
	public void setPushToken(String pushToken) {
		this.pushToken = pushToken;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Integer getUserTorvilinFriendCount() {
		return userTorvilinFriendCount;
	}
	public void setUserTorvilinFriendCount(Integer userTorvilinFriendCount) {
		this.userTorvilinFriendCount = userTorvilinFriendCount;
	}
	public int getOnlineFriendsCount() {
		return onlineFriendsCount;
	}
	public void setOnlineFriendsCount(int onlineFriendsCount) {
		this.onlineFriendsCount = onlineFriendsCount;
	}
	
	public int getUserRoleId() {
		return userRoleId;
	}
	public void setUserRoleId(int userRoleId) {
		this.userRoleId = userRoleId;
	}
	public int getNewNotificationCount() {
		return newNotificationCount;
	}
	public void setNewNotificationCount(int newNotificationCount) {
		this.newNotificationCount = newNotificationCount;
	}

}
