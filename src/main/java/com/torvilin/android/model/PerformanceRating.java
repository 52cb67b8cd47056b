/*
 * Holds the data for one rated performance: a count for each of five rating levels, a maximum
 * count, the user's own rating, an overall rating, a player picture URL and the comment thread
 * under it. Every member is a plain accessor except setRating, which rounds its input to one
 * decimal before storing it. The child comment list starts empty rather than null, and
 * containingUserComments starts false.
 */
package com.torvilin.android.model;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PerformanceRating {

	private int poorRatingsCount;
    private int averageRatingsCount;
    private int greatRatingsCount;
    private int excellantRatingsCount;
    private int awesomeRatingsCount;
    private String performanceId;
    /**
     * Stored only as given. No setter derives it from the five level counts or checks it against
     * them.
     */
    private int maxRatingsCount;
    private int childCommentCount;
    private String parentCommentId;
    private double rating;
    private String playerPicUrl;
    /**
     * An int that defaults to 0 until setMyRating is called, so 0 is also what an unset rating
     * reads as.
     */
    private int myRating;
    private boolean containingUserComments = false;
	/**
	 * Starts as an empty ArrayList, so getChildComments returns a usable list unless
	 * setChildComments is passed null. The getter returns this same list, so adding to it changes
	 * this object.
	 */
	private List<UserComment> childComments = new ArrayList<UserComment>();
	
	public int getMyRating() {
		return myRating;
	}
	public void setMyRating(int myRating) {
		this.myRating = myRating;
	}
    public int getPoorRatingsCount() {
		return poorRatingsCount;
	}
	public void setPoorRatingsCount(int poorRatingsCount) {
		this.poorRatingsCount = poorRatingsCount;
	}
	public int getAverageRatingsCount() {
		return averageRatingsCount;
	}
	public void setAverageRatingsCount(int averageRatingsCount) {
		this.averageRatingsCount = averageRatingsCount;
	}
	public int getGreatRatingsCount() {
		return greatRatingsCount;
	}
	public void setGreatRatingsCount(int greatRatingsCount) {
		this.greatRatingsCount = greatRatingsCount;
	}
	public int getExcellantRatingsCount() {
		return excellantRatingsCount;
	}
	public void setExcellantRatingsCount(int excellantRatingsCount) {
		this.excellantRatingsCount = excellantRatingsCount;
	}
	public int getAwesomeRatingsCount() {
		return awesomeRatingsCount;
	}
	public void setAwesomeRatingsCount(int awesomeRatingsCount) {
		this.awesomeRatingsCount = awesomeRatingsCount;
	}
	public String getPerformanceId() {
		return performanceId;
	}
	public void setPerformanceId(String performanceId) {
		this.performanceId = performanceId;
	}
	public int getMaxRatingsCount() {
		return maxRatingsCount;
	}
	public void setMaxRatingsCount(int maxRatingsCount) {
		this.maxRatingsCount = maxRatingsCount;
	}
	public int getChildCommentCount() {
		return childCommentCount;
	}
	/**
	 * Set separately from childComments and never derived from its size, so the two can differ,
	 * for example when only part of the thread is loaded.
	 */
	public void setChildCommentCount(int childCommentCount) {
		this.childCommentCount = childCommentCount;
	}
	public boolean isContainingUserComments() {
		return containingUserComments;
	}
	public void setContainingUserComments(boolean hasUserComment) {
		this.containingUserComments = hasUserComment;
	}
	public List<UserComment> getChildComments() {
		return childComments;
	}
	public void setChildComments(List<UserComment> childComments) {
		this.childComments = childComments;
	}
	public String getParentCommentId() {
		return parentCommentId;
	}
	public void setParentCommentId(String parentCommentId) {
		this.parentCommentId = parentCommentId;
	}

	public double getRating() {
		return rating;
	}
	/**
	 * The stored rating is rounded to one decimal by formatting and parsing it back. For example,
	 * 3.4666 is stored as 3.5 and 2.04 as 2.0, so getRating() never returns more than one decimal
	 * place. The text is formatted with a point for the decimal, whatever the device's locale, so
	 * Double.valueOf can read it back.
	 */
	public void setRating(double rating) {
		// DecimalFormat rounds HALF_EVEN by default, so exact ties go to the even digit: 2.25 is
		// stored as 2.2 and 2.75 as 2.8.
		DecimalFormat oneDigit = new DecimalFormat("#,##0.0", DecimalFormatSymbols.getInstance(Locale.US));
		this.rating = Double.valueOf(oneDigit.format(rating));
	}
	public String getPlayerPicUrl() {
		return playerPicUrl;
	}
	public void setPlayerPicUrl(String playerPicUrl) {
		this.playerPicUrl = playerPicUrl;
	}
	
}
