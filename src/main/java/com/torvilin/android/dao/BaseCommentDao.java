/*
 * Shared SQLite layer for the comment tables. The five-argument insert turns a server comment JSON
 * into paired column and value lists; subclasses implement insert(JSONObject), pass their own
 * lists and an order id, and write the row. updateByCommentId targets one row by its comment id.
 * getTableSchema builds the CREATE TABLE text with every comment column. The hasAutoIncrementId
 * flag must match between getTableSchema and insert, because it decides whether the server id
 * lands in _id or in comment_id. Poll options are packed into one text column using the two
 * delimiters below.
 */
package com.torvilin.android.dao;

import android.content.Context;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.torvilin.android.enums.Tag;
import com.talrimex.cricket.Application;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseCommentDao extends BaseDao implements BaseTagDao {

	public static final String COLUMN_COMMENT_ID = "comment_id";
	public static final String COLUMN_TEXT = "comment_text";
	public static final String COLUMN_TIME = "comment_time";
	public static final String COLUMN_LAST_MODIFIED_TIME_STAMP = "last_modified_time_stamp";
	public static final String COLUMN_USERNAME = "user_name";
	public static final String COLUMN_PROFILE_PIC = "profile_pic";
	public static final String COLUMN_USERID = "user_id";
	public static final String COLUMN_HOME_TEAM_NAME = "home_team_name";
	public static final String COLUMN_HOME_TEAM_COLOR = "home_team_color";
	public static final String COLUMN_CHILD_COUNT = "child_comment_count";
	public static final String COLUMN_PREVIEW_TITLE_URL = "preview_title_url";
	public static final String COLUMN_PREVIEW_THUMB_URL = "preview_thumb_url";
	public static final String COLUMN_PREVIEW_TITLE = "prview_title";
	public static final String COLUMN_PREVIEW_DESC = "preview_desc";
	public static final String COLUMN_PREVIEW_HEIGHT = "preview_height";
	public static final String COLUMN_PREVIEW_WIDTH = "preview_width";
	public static final String COLUMN_PREVIEW_PROVIDER_URL = "preview_provider_url";
	public static final String COLUMN_PREVIEW_IS_PLAYABLE = "preview_is_playable";
	public static final String COLUMN_PLAYABLE_URL = "playable_url";
	public static final String COLUMN_MATCH_CONTEXT = "match_context";
	public static final String COLUMN_IS_UPDATED = "is_updated";
	public static final String COLUMN_IS_POLL = "is_poll";
	public static final String COLUMN_FILTER_ID = "filter_id";
	public static final String COLUMN_PICTURE_PATH = "picture_path";
	public static final String COLUMN_PICTURE_SAME_AS_ORIGINAL = "same_as_original";
	public static final String COLUMN_PICTURE_HEIGHT = "picture_height";
	public static final String COLUMN_POLL_ID = "poll_id";
	public static final String COLUMN_POLL_QUESTION = "poll_question";
	public static final String COLUMN_POLL_ME_ANSWERED = "me_answered";
	public static final String COLUMN_POLL_OPTIONS = "poll_options";
	public static final String COLUMN_POLL_MAX_ANSWERS_FOR_ONE_OPTION = "max_answers";
	public static final String COLUMN_POLL_TOTAL_ANSWERS = "total_answers";
	public static final String COLUMN_POLL_EXPIRY_DATE = "expiry_date";
	public static final String COLUMN_FB_SHARES_COUNT = "fb_shares";
	public static final String COLUMN_FB_ME_SHARED = "me_shared_fb";
	public static final String COLUMN_ME_COMMENTED = "me_commented";
	public static final String COLUMN_IS_EXPERT_OR_FRIEND_EXPERT = "is_expert_or_friend_expert";
	public static final String COLUMN_IS_TRENDING_PICTURE = "is_trending_picture";
	public static final String COLUMN_IS_FIRST_TRENDING_PICTURE= "is_first_trending_picture";
	public static final String COLUMN_IS_AD_PLACEHOLDER= "is_ad_palceholder";
	public static final String COLUMN_IS_TWEET = "is_tweet";
	public static final String COLUMN_TWEET_NAME = "tweet_name";
	public static final String COLUMN_TWEET_TEXT = "tweet_text";
	public static final String COLUMN_TWEET_PIC_URL = "tweet_pic_url";

	/**
	 * ASCII unit separator, placed between the fields of one poll option.
	 */
	public final static String FIELD_DELIMITER  = Character.toString((char) 31);
	/**
	 * ASCII record separator, placed after every poll option, including the last.
	 */
	public final static String ROW_DELIMITER= Character.toString((char) 30);
	
	

	public BaseCommentDao(Context context) {
		super(context);
	}

	/**
	 * Subclasses parse one comment and store it, typically by filling lists through the
	 * five-argument insert below.
	 */
	public abstract void insert(JSONObject jsonObject);

	/**
	 * Appends paired entries, so insertColumns and insertValues must stay the same length and in
	 * the same order. Text values are already quoted by sqlEscapeString, while flags and counts go
	 * in as Integer. Keys missing from the JSON add nothing, but match_context, is_poll,
	 * fb_shares, is_tweet, display_order and is_updated are always added. An exception is logged
	 * and thrown on as a RuntimeException, so the caller writes no half-filled row.
	 */
	public void insert(JSONObject jsonObject, List<String> insertColumns, List<Object> insertValues,
			Integer orderId, boolean hasAutoIncrementId) {
		try {
			// With an auto-increment schema, _id is an integer SQLite assigns, so the server id
			// goes to comment_id; otherwise the server id itself is the text primary key _id.
			if (jsonObject.has("id")) {
				if (hasAutoIncrementId) {
					insertColumns.add(COLUMN_COMMENT_ID);
				} else {
					insertColumns.add("_id");
				}
				insertValues.add(DatabaseUtils.sqlEscapeString(jsonObject.getString("id")));
			}
			if (jsonObject.has("text")) {
				insertColumns.add(COLUMN_TEXT);
				insertValues.add(DatabaseUtils.sqlEscapeString(jsonObject.getString("text")));
			}
			if (jsonObject.has("timeStamp")) {
				insertColumns.add(COLUMN_TIME);
				insertValues.add(DatabaseUtils.sqlEscapeString(jsonObject.getString("timeStamp")));
			}
			if (jsonObject.has("lastModifiedTimeStamp")) {
				insertColumns.add(COLUMN_LAST_MODIFIED_TIME_STAMP);
				insertValues.add(DatabaseUtils.sqlEscapeString(jsonObject
						.getString("lastModifiedTimeStamp")));
			}
			if (jsonObject.has("user")) {
				JSONObject user = jsonObject.getJSONObject("user");
				if (user.has("name")) {
					insertColumns.add(COLUMN_USERNAME);
					insertValues.add(DatabaseUtils.sqlEscapeString(user.getString("name")));
				}
				// Both parts are required; the stored path is base path + "s100x100/" + name, e.g.
				// base "pics/" and name "a.jpg" give "pics/s100x100/a.jpg".
				if (user.has("profilePictureName")
						&& user.has("profilePictureBasePath")) {
					insertColumns.add(COLUMN_PROFILE_PIC);
					insertValues.add(DatabaseUtils.sqlEscapeString(user.getString("profilePictureBasePath") +
							"s100x100/" + user.getString("profilePictureName")));
				}
				boolean isInternalUser = false;
				if (user.has("internalUser")) {
					isInternalUser = user.getBoolean("internalUser");
				}
				// For internal users the expert flag and home team are never stored, though name
				// and picture still are.
				if (!isInternalUser) {
					if (user.has("isExpertOrFriendExpert")) {
						insertColumns.add(COLUMN_IS_EXPERT_OR_FRIEND_EXPERT);
						insertValues.add(user.getBoolean("isExpertOrFriendExpert") ? 1 : 0);
					}
					if (user.has("homeTeam")) {
						JSONObject homeTeam = user.getJSONObject("homeTeam");
						if (homeTeam.has("shortName")) {
							insertColumns.add(COLUMN_HOME_TEAM_NAME);
							insertValues.add(DatabaseUtils.sqlEscapeString(homeTeam.getString("shortName")));
						}
						if (homeTeam.has("color")) {
							insertColumns.add(COLUMN_HOME_TEAM_COLOR);
							insertValues.add(DatabaseUtils.sqlEscapeString(homeTeam.getString("color")));
						}
					}
				}
			}
			// Only the first entry of commentTagsCounts is read, and only when it is the LIKE tag;
			// any other tag, or a LIKE entry in a later slot, leaves both like columns unset.
			if (jsonObject.has("commentTagsCounts")) {
				JSONArray jsonArray = jsonObject.getJSONArray("commentTagsCounts");
				if (jsonArray.length() > 0) {
					JSONObject tag = (JSONObject) jsonArray.get(0);
					if (tag.has("tagId")) {
						int typeId = tag.getInt("tagId");
						Tag type = Tag.getType(typeId);
						if (Tag.LIKE.equals(type)) {
							if (tag.has("myTag")) {
								insertColumns.add("i_used_like_tag");
								insertValues.add(tag.getBoolean("myTag") ? 1 : 0);
							}
							if (tag.has("tagCount")) {
								insertColumns.add("like_tag_count");
								insertValues.add(tag.getInt("tagCount"));
							}
						}
					}
				}
			}
			if (jsonObject.has("meCommented")) {
				insertColumns.add(COLUMN_ME_COMMENTED);
				insertValues.add(jsonObject.getBoolean("meCommented") ? 1 : 0);
			}
			if (jsonObject.has("childCommentsCount")) {
				insertColumns.add(COLUMN_CHILD_COUNT);
				insertValues.add(jsonObject.getInt("childCommentsCount"));
			}
			if (jsonObject.has("previewThumbnailURL")) {
				insertColumns.add(COLUMN_PREVIEW_THUMB_URL);
				insertValues.add(DatabaseUtils.sqlEscapeString(jsonObject
						.getString("previewThumbnailURL")));
			}
			if (jsonObject.has("previewTitle")) {
				insertColumns.add(COLUMN_PREVIEW_TITLE);
				insertValues
						.add(DatabaseUtils.sqlEscapeString(jsonObject.getString("previewTitle")));
			}
			if (jsonObject.has("previewTitleURL")) {
				insertColumns.add(COLUMN_PREVIEW_TITLE_URL);
				insertValues.add(DatabaseUtils.sqlEscapeString(jsonObject
						.getString("previewTitleURL")));
			}
			if (jsonObject.has("playableUrl")) {
				insertColumns.add(COLUMN_PLAYABLE_URL);
				insertValues.add(DatabaseUtils.sqlEscapeString(jsonObject
						.getString("playableUrl")));
			}
			if (jsonObject.has("previewDescription")) {
				insertColumns.add(COLUMN_PREVIEW_DESC);
				insertValues.add(DatabaseUtils.sqlEscapeString(jsonObject
						.getString("previewDescription")));
			}
			if (jsonObject.has("previewProviderURLText")) {
				insertColumns.add(COLUMN_PREVIEW_PROVIDER_URL);
				insertValues.add(DatabaseUtils.sqlEscapeString(jsonObject
						.getString("previewProviderURLText")));
			}
			if (jsonObject.has("previewIsPlayable")) {
				insertColumns.add(COLUMN_PREVIEW_IS_PLAYABLE);
				insertValues.add(jsonObject.getBoolean("previewIsPlayable") ? 1 : 0);
			}
			int previewImageHeight = 0;
			int previewImageWidth = 0;
			if (jsonObject.has("previewThumbnailHeight")) {
				previewImageHeight = jsonObject.getInt("previewThumbnailHeight");
			}
			if (jsonObject.has("previewThumbnailWidth")) {
				previewImageWidth = jsonObject.getInt("previewThumbnailWidth");
			}
			// Both sizes must be positive; otherwise neither preview size column is added. The
			// float cast keeps the ratio from being cut to 0 by integer division.
			if (previewImageHeight > 0 && previewImageWidth > 0) {
				// Scales the thumbnail to the full screen width: height 300 and width 400 on a
				// 1080 wide screen give 1080*0.75=810, then capped at feedPictureMaxHeight.
				int pictureHeight = (int) (Application.screenWidth * ((float)previewImageHeight / previewImageWidth));
				if (pictureHeight > Application.feedPictureMaxHeight) {
					pictureHeight = Application.feedPictureMaxHeight;
				}
				insertColumns.add(COLUMN_PREVIEW_WIDTH);
				// The width column keeps the raw thumbnail width, while the height column gets the
				// scaled and capped height, so the two are not a matching pair.
				insertValues.add(jsonObject.getInt("previewThumbnailWidth"));
				insertColumns.add(COLUMN_PREVIEW_HEIGHT);
				insertValues.add(pictureHeight);
			}
			// Builds "<match type> | <teams> | <over.ball>(<score>) | <over>(<over total>)": type
			// "T20", teams IND and AUS and delivery 5.3 scoring 4 give "T20 | IND v AUS | 5.3(4)".
			// Each part is prefixed with " | ", so a missing match type leaves a leading
			// separator.
			StringBuffer matchContext = new StringBuffer();
			if (jsonObject.has("match")) {
				JSONObject match = jsonObject.getJSONObject("match");
				if (match.has("matchType")) {
					JSONObject matchType = match.getJSONObject("matchType");
					if (matchType.has("name")) {
						matchContext.append(matchType.getString("name"));
					}
				}
				String teamString = null;
				if (match.has("firstTeam")) {
					JSONObject firstTeam = match.getJSONObject("firstTeam");
					if (firstTeam.has("shortName")) {
						teamString = firstTeam.getString("shortName");
					}
				}
				if (match.has("secondTeam")) {
					JSONObject secondTeam = match.getJSONObject("secondTeam");
					if (secondTeam.has("shortName")) {
						// With only a second team, teamString is just that team's short name, with
						// no " v ".
						if (teamString != null) {
							teamString += " v ";
						} else {
							teamString = "";
						}
						teamString += secondTeam.getString("shortName");
					}
				}
				if (teamString != null) {
					matchContext.append(" | ");
					matchContext.append(teamString);
				}
			}
			if (jsonObject.has("commentry")) {
				JSONObject commentry = jsonObject.getJSONObject("commentry");
				if (commentry.has("event")) {
					JSONObject event = commentry.getJSONObject("event");
					if (event.has("delivery")) {
						JSONObject delivery = event.getJSONObject("delivery");
						// Over and ball number are needed together; the score in brackets is
						// optional.
						if (delivery.has("overNo")
								&& delivery.has("deliveryNo")) {
							matchContext.append(" | ");
							matchContext
									.append(delivery.getInt("overNo")
											+ "."
											+ delivery.getInt("deliveryNo"));
							if (delivery.has("score")) {
								matchContext.append("(" + delivery.getInt("score") + ")");
							}
						}
					}
					if (event.has("overSummary")) {
						JSONObject overSummary = event.getJSONObject("overSummary");
						if (overSummary.has("overNo")) {
							matchContext.append(" | ");
							// get() appends whatever JSON type the server sent, so a number and
							// its string form read the same.
							matchContext.append(overSummary.get("overNo"));
							if (overSummary.has("overTotal")) {
								matchContext.append("(" + overSummary.get("overTotal")
										+ ")");
							}
						}
					}
				}
			}
			// Always written, as an empty quoted string when the JSON has no match or commentary.
			insertColumns.add(COLUMN_MATCH_CONTEXT);
			insertValues.add(DatabaseUtils.sqlEscapeString(matchContext.toString()));

			//Check if this is a poll
			if(jsonObject.has("polls")) {
				JSONObject poll = jsonObject.getJSONObject("polls");
				if (poll.has("id")) {
					insertColumns.add(COLUMN_POLL_ID);
					insertValues.add(DatabaseUtils.sqlEscapeString(poll.getString("id")));
				}
				if (poll.has("question")) {
					insertColumns.add(COLUMN_POLL_QUESTION);
					insertValues.add(DatabaseUtils.sqlEscapeString(poll.getString("question")));
				}
				if (poll.has("maxOptionPickCount")) {
					insertColumns.add(COLUMN_POLL_MAX_ANSWERS_FOR_ONE_OPTION);
					// Stored as quoted text even though the schema declares these two poll count
					// columns integer.
					insertValues.add(DatabaseUtils.sqlEscapeString(poll.getString("maxOptionPickCount")));
				}
				if (poll.has("totalAnswerCount")) {
					insertColumns.add(COLUMN_POLL_TOTAL_ANSWERS);
					insertValues.add(DatabaseUtils.sqlEscapeString(poll.getString("totalAnswerCount")));
				}
				if (poll.has("meAnswered")) {
					insertColumns.add(COLUMN_POLL_ME_ANSWERED);
					// Compares the text form, so only a value whose text is exactly "true" gives
					// 1.
					insertValues.add(poll.getString("meAnswered").equals("true") ? 1 : 0);
				}
				if (poll.has("expiryDate")) {
					insertColumns.add(COLUMN_POLL_EXPIRY_DATE);
					insertValues.add(DatabaseUtils.sqlEscapeString(poll.getString("expiryDate")));
				}

				if (poll.has("pollOptions")) {
					JSONArray pollOptions = poll.getJSONArray("pollOptions");
					StringBuffer pollOptionsString = new StringBuffer();
					// Each option adds id, text, answer count and a 1 or 0 "me answered" mark,
					// separated by FIELD_DELIMITER and ended by ROW_DELIMITER. A missing
					// meAnswered leaves that last field empty, but its delimiter is still there,
					// so every option has four fields. A missing id or optionText throws and fails
					// the whole insert.
					for(int i = 0; i < pollOptions.length(); i++) {
						JSONObject currentPollOption = (JSONObject)pollOptions.get(i);
						pollOptionsString.append(currentPollOption.getString("id"));
						pollOptionsString.append(FIELD_DELIMITER);
						pollOptionsString.append(currentPollOption.getString("optionText"));
						pollOptionsString.append(FIELD_DELIMITER);
						pollOptionsString.append(currentPollOption.get("answerCount"));
						pollOptionsString.append(FIELD_DELIMITER);
						if (currentPollOption.has("meAnswered")) {
							pollOptionsString.append(currentPollOption.getBoolean("meAnswered") ? "1" : "0");
						}
						pollOptionsString.append(ROW_DELIMITER);
					}
					insertColumns.add(COLUMN_POLL_OPTIONS);
					insertValues.add(DatabaseUtils.sqlEscapeString(pollOptionsString.toString()));
				}

				// Any "polls" object marks the row as a poll, even one with none of the fields
				// above.
				insertColumns.add(COLUMN_IS_POLL);
				insertValues.add(1);
			} else {
				insertColumns.add(COLUMN_IS_POLL);
				insertValues.add(0);
			}

			// fb_shares defaults to 0, while fb_me_shared is added only when the JSON has it.
			if (jsonObject.has("fbShareCount")){
				insertColumns.add(COLUMN_FB_SHARES_COUNT);
				insertValues.add(jsonObject.getInt("fbShareCount"));
			} else {
				insertColumns.add(COLUMN_FB_SHARES_COUNT);
				insertValues.add(0);
			}

			if (jsonObject.has("fbMeShared")){
				insertColumns.add(COLUMN_FB_ME_SHARED);
				if (jsonObject.getBoolean("fbMeShared")){
					insertValues.add(1);
				} else {
					insertValues.add(0);
				}
			}

			//if has tweet
			if (jsonObject.has("tweet")) {
				JSONObject tweet = jsonObject.getJSONObject("tweet");

				insertColumns.add(COLUMN_IS_TWEET);
				insertValues.add(1);

				if (tweet.has("profileName")) {
					insertColumns.add(COLUMN_TWEET_NAME);
					insertValues.add(DatabaseUtils.sqlEscapeString(tweet.getString("profileName")));
				}

				if (tweet.has("text")) {
					insertColumns.add(COLUMN_TWEET_TEXT);
					insertValues.add(DatabaseUtils.sqlEscapeString(tweet.getString("text")));
				}

				if (tweet.has("profilePictureUrl")) {
					insertColumns.add(COLUMN_TWEET_PIC_URL);
					insertValues.add(DatabaseUtils.sqlEscapeString(tweet.getString("profilePictureUrl")));
				}
			} else {
				//mark it as not tweet
				insertColumns.add(COLUMN_IS_TWEET);
				insertValues.add(0);
			}

			// The ordering value comes from the caller, not the JSON. is_updated is reset to 0 on
			// every insert.
			insertColumns.add("display_order");
			insertValues.add(orderId);
			insertColumns.add(COLUMN_IS_UPDATED);
			insertValues.add(0);
		} catch (Exception e) {
			e.printStackTrace();
			// Wrapped so callers need not catch checked JSON exceptions; the lists may already
			// hold part of the row at this point.
			throw new RuntimeException(e);
		}
	}

	public void updateByCommentId(String commentId, List<String> combineColumns, List<Object> combineValues) {
		// The comment id is escaped and quoted before it goes into the WHERE text. The table must
		// have a comment_id column, which getTableSchema adds only when hasAutoIncrementId is
		// true.
		String clause = COLUMN_COMMENT_ID + "=" + DatabaseUtils.sqlEscapeString(commentId);
		updateByClause(clause, combineColumns, combineValues);
	}

	public static String getTableSchema(String tableName, List<String> customColumns, boolean hasAutoIncrementId) {
		// The caller's list is appended to in place, so its own columns come first in the
		// statement; null starts an empty list.
		if (customColumns == null) {
			customColumns = new ArrayList<String>();
		}
		if (hasAutoIncrementId) {
			// An integer primary key lets SQLite assign _id itself, which is why the server id
			// then needs its own comment_id column.
			customColumns.add("_id integer primary key");
			customColumns.add(COLUMN_COMMENT_ID + " text");
		} else {
			customColumns.add("_id text primary key");
		}
		customColumns.add("display_order integer");
		customColumns.add(COLUMN_TEXT + " text");
		customColumns.add(COLUMN_TIME + " text");
		customColumns.add(COLUMN_LAST_MODIFIED_TIME_STAMP + " text");
		customColumns.add(COLUMN_USERNAME + " text");
		customColumns.add(COLUMN_USERID + " text");
		customColumns.add(COLUMN_PROFILE_PIC + " text");
		customColumns.add(COLUMN_IS_EXPERT_OR_FRIEND_EXPERT + " integer");
		customColumns.add(COLUMN_HOME_TEAM_NAME + " text");
		customColumns.add(COLUMN_HOME_TEAM_COLOR + " text");
		customColumns.add(COLUMN_PICTURE_PATH + " text");
		customColumns.add(COLUMN_PICTURE_SAME_AS_ORIGINAL + " integer");
		customColumns.add(COLUMN_PICTURE_HEIGHT + " integer");
		// like_tag_in_progress, user_id, picture_path, same_as_original, picture_height, filter_id
		// and the trending and ad flags are declared here, but this class's insert never writes
		// them, so they stay null until some other writer sets them.
		customColumns.add("i_used_like_tag integer");
		customColumns.add("like_tag_count integer");
		customColumns.add("like_tag_in_progress integer");
		customColumns.add(COLUMN_CHILD_COUNT + " integer");
		customColumns.add(COLUMN_PREVIEW_THUMB_URL + " text");
		customColumns.add(COLUMN_PREVIEW_IS_PLAYABLE + " integer");
		customColumns.add(COLUMN_PREVIEW_TITLE + " text");
		customColumns.add(COLUMN_PREVIEW_TITLE_URL + " text");
		customColumns.add(COLUMN_PREVIEW_DESC + " text");
		customColumns.add(COLUMN_PREVIEW_PROVIDER_URL + " text");
		customColumns.add(COLUMN_PLAYABLE_URL + " text");
		customColumns.add(COLUMN_MATCH_CONTEXT + " text");
		customColumns.add(COLUMN_IS_UPDATED + " integer");
		customColumns.add(COLUMN_IS_POLL + " integer");
		customColumns.add(COLUMN_POLL_ID + " text");
		customColumns.add(COLUMN_POLL_QUESTION + " text");
		customColumns.add(COLUMN_POLL_OPTIONS + " text");
		customColumns.add(COLUMN_POLL_ME_ANSWERED + " integer");
		customColumns.add(COLUMN_POLL_MAX_ANSWERS_FOR_ONE_OPTION + " integer");
		customColumns.add(COLUMN_POLL_TOTAL_ANSWERS + " integer");
		customColumns.add(COLUMN_POLL_EXPIRY_DATE + " text");
		customColumns.add(COLUMN_FB_SHARES_COUNT + " integer");
		customColumns.add(COLUMN_FB_ME_SHARED + " integer");
		customColumns.add(COLUMN_ME_COMMENTED + " integer");
		customColumns.add(COLUMN_FILTER_ID + " integer");
		customColumns.add(COLUMN_PREVIEW_WIDTH + " integer");
		customColumns.add(COLUMN_PREVIEW_HEIGHT + " integer");
		customColumns.add(COLUMN_IS_TRENDING_PICTURE + " integer");
		customColumns.add(COLUMN_IS_FIRST_TRENDING_PICTURE + " integer");
		customColumns.add(COLUMN_IS_AD_PLACEHOLDER + " integer");
		customColumns.add(COLUMN_IS_TWEET + " integer");
		customColumns.add(COLUMN_TWEET_NAME + " text");
		customColumns.add(COLUMN_TWEET_TEXT + " text");
		customColumns.add(COLUMN_TWEET_PIC_URL + " text");
		// Gives e.g. "CREATE TABLE IF NOT EXISTS t (x text,_id text primary key,display_order
		// integer,...)". IF NOT EXISTS leaves an existing table and its columns unchanged.
		return "CREATE TABLE IF NOT EXISTS " + tableName + " (" + TextUtils.join(",", customColumns) + ")";
	}
}
