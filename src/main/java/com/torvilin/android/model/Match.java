/*
 * Holds one match's data as a Serializable bean: team names, ids, flag URLs and type numbers,
 * title, date and venue, score fields, result text, and the following and hot flags. Every field
 * is set and read through plain accessors with no checks. Only getMatchType and getMatchStatus
 * compute anything: on each call they turn the stored integer ids into enum values through
 * MatchType.getType and MatchStatus.getType. Every field is a String, boxed number, Date or
 * boolean, and none is transient, so the whole object can be written with Java serialization.
 */
package com.torvilin.android.model;

import com.torvilin.android.enums.MatchStatus;
import com.torvilin.android.enums.MatchType;

import java.io.Serializable;
import java.util.Date;

public class Match implements Serializable {

	/**
	 * Keeping this value fixed lets streams written before a field was added or removed still
	 * deserialize. Changing it makes every earlier serialized Match fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -6036725933516688476L;
	private String id;
	private String firstTeamShortName;
	private String secondTeamShortName;
	private String firstTeamFlagListURL;
	private String firstTeamFlagURL;
	private String secondTeamFlagListURL;
	private String secondTeamFlagURL;
	private String title;
	/**
	 * getDate hands back this same Date object and setDate keeps the caller's object, so changing
	 * either one changes the date this match holds.
	 */
	private Date date;
	private String venue;
	private String status;
	private String prevInnings;

	/**
	 * Only the raw id is stored. The enum is looked up again on every getMatchType call, so after
	 * setMatchTypeId the next getMatchType reflects the new id with nothing to refresh.
	 */
	private Integer matchTypeId;
	/**
	 * The boxed Integer and Double fields start as null. A caller that unboxes an unset getRuns,
	 * getWickets or getOvers into an int or double gets a NullPointerException.
	 */
	private Integer runs;
	private Integer wickets;
	private Double overs;
	private String result;
	private Integer currentInningNo;
	private Integer matchStatusId;
	private String battingTeamName;
	private String winTeamName;
	
	private String hotPictureURL;
	private Integer hotnessValue;
	
	private String firstTeamId;
    private String firstTeamName;
    private String secondTeamId;
    private String secondTeamName;
	
    /**
     * Primitive flags start as false and are never null. The accessor pairs are named
     * isFollowing/setFollowing, isFollowInProgress/setFollowInProgress and isHot/setHot, without
     * the field's "is" prefix on the setter.
     */
    private boolean isFollowing;
    private boolean isFollowInProgress;
    private boolean isHot;
    
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFirstTeamShortName() {
		return firstTeamShortName;
	}

	public void setFirstTeamShortName(String firstTeamShortName) {
		this.firstTeamShortName = firstTeamShortName;
	}

	public String getSecondTeamShortName() {
		return secondTeamShortName;
	}

	public void setSecondTeamShortName(String secondTeamShortName) {
		this.secondTeamShortName = secondTeamShortName;
	}

	public String getFirstTeamFlagListURL() {
		return firstTeamFlagListURL;
	}

	public void setFirstTeamFlagListURL(String firstTeamFlagListURL) {
		this.firstTeamFlagListURL = firstTeamFlagListURL;
	}

	public String getFirstTeamFlagURL() {
		return firstTeamFlagURL;
	}

	public void setFirstTeamFlagURL(String firstTeamFlagURL) {
		this.firstTeamFlagURL = firstTeamFlagURL;
	}

	public String getSecondTeamFlagListURL() {
		return secondTeamFlagListURL;
	}

	public void setSecondTeamFlagListURL(String secondTeamFlagListURL) {
		this.secondTeamFlagListURL = secondTeamFlagListURL;
	}

	public String getSecondTeamFlagURL() {
		return secondTeamFlagURL;
	}

	public void setSecondTeamFlagURL(String secondTeamFlagURL) {
		this.secondTeamFlagURL = secondTeamFlagURL;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getVenue() {
		return venue;
	}

	public void setVenue(String venue) {
		this.venue = venue;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getPrevInnings() {
		return prevInnings;
	}

	public void setPrevInnings(String prevInnings) {
		this.prevInnings = prevInnings;
	}

	public Integer getMatchTypeId() {
		return matchTypeId;
	}
	
	/**
	 * Nothing is cached, so the result always follows the current matchTypeId. What comes back for
	 * a null or unknown id is up to MatchType.getType.
	 */
	public MatchType getMatchType() {
		return MatchType.getType(matchTypeId);
	}

	public void setMatchTypeId(Integer matchTypeId) {
		this.matchTypeId = matchTypeId;
	}

	public Integer getRuns() {
		return runs;
	}

	public void setRuns(Integer runs) {
		this.runs = runs;
	}

	public Integer getWickets() {
		return wickets;
	}

	public void setWickets(Integer wickets) {
		this.wickets = wickets;
	}

	public Double getOvers() {
		return overs;
	}

	public void setOvers(Double overs) {
		this.overs = overs;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public Integer getCurrentInningNo() {
		return currentInningNo;
	}

	public void setCurrentInningNo(Integer currentInningNo) {
		this.currentInningNo = currentInningNo;
	}

	public Integer getMatchStatusId() {
		return matchStatusId;
	}
	
	/**
	 * Derived the same way as getMatchType, but from matchStatusId through MatchStatus.getType, on
	 * every call.
	 */
	public MatchStatus getMatchStatus() {
		return MatchStatus.getType(matchStatusId);
	}

	public void setMatchStatusId(Integer matchStatusId) {
		this.matchStatusId = matchStatusId;
	}

	public String getBattingTeamName() {
		return battingTeamName;
	}

	public void setBattingTeamName(String battingTeamName) {
		this.battingTeamName = battingTeamName;
	}

	public String getWinTeamName() {
		return winTeamName;
	}

	public void setWinTeamName(String winTeamName) {
		this.winTeamName = winTeamName;
	}

	public String getHotPictureURL() {
		return hotPictureURL;
	}

	public void setHotPictureURL(String hotPictureURL) {
		this.hotPictureURL = hotPictureURL;
	}

	public Integer getHotnessValue() {
		return hotnessValue;
	}

	public void setHotnessValue(Integer hotnessValue) {
		this.hotnessValue = hotnessValue;
	}

	public boolean isFollowing() {
		return isFollowing;
	}

	public void setFollowing(boolean isFollowing) {
		this.isFollowing = isFollowing;
	}

	public boolean isFollowInProgress() {
		return isFollowInProgress;
	}

	public void setFollowInProgress(boolean isFollowInProgress) {
		this.isFollowInProgress = isFollowInProgress;
	}

	public boolean isHot() {
		return isHot;
	}

	public void setHot(boolean isHot) {
		this.isHot = isHot;
	}

	public String getFirstTeamId() {
		return firstTeamId;
	}

	public void setFirstTeamId(String firstTeamId) {
		this.firstTeamId = firstTeamId;
	}

	public String getFirstTeamName() {
		return firstTeamName;
	}

	public void setFirstTeamName(String firstTeamName) {
		this.firstTeamName = firstTeamName;
	}

	public String getSecondTeamId() {
		return secondTeamId;
	}

	public void setSecondTeamId(String secondTeamId) {
		this.secondTeamId = secondTeamId;
	}

	public String getSecondTeamName() {
		return secondTeamName;
	}

	public void setSecondTeamName(String secondTeamName) {
		this.secondTeamName = secondTeamName;
	}

	/**
	 * These fields sit below the methods but are ordinary non-transient instance fields. They are
	 * serialized with the rest and start as null like the other boxed numbers.
	 */
	private Integer firstTeamType;
    private Integer secondTeamType;

	public Integer getFirstTeamType() {
		return firstTeamType;
	}

	public void setFirstTeamType(Integer firstTeamType) {
		this.firstTeamType = firstTeamType;
	}

	public Integer getSecondTeamType() {
		return secondTeamType;
	}

	public void setSecondTeamType(Integer secondTeamType) {
		this.secondTeamType = secondTeamType;
	}

}
