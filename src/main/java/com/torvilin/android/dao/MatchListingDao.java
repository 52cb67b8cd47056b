/*
 * Keeps a local SQLite table of match listings parsed from JSON, one row per match id in each
 * status list, the pairing that getIndexSchema declares unique. insert walks a JSON array and
 * collects each match's fixed fields into paired column and value lists. It then appends the
 * status-dependent fields through updateMatchFields and tags the row with the next display_order
 * before handing both lists to the inherited insert. update rebuilds only the status-dependent
 * fields and writes them to the single row for that id and status. The static summary methods turn
 * the innings array into score text such as "IND: 450/8 D AUS: 300", and the read methods map rows
 * back to Match objects.
 */
package com.torvilin.android.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.torvilin.android.enums.MatchStatus;
import com.torvilin.android.enums.MatchType;
import com.torvilin.android.model.Match;
import com.torvilin.android.sqlite.DBCursor;
import com.torvilin.android.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchListingDao extends BaseDao {

	/**
	 * Column names of the match_listing table; the same constants build the schema, the insert and
	 * update lists and the cursor reads, so renaming one changes all three at once.
	 */
	public static final String COLUMN_MATCH_ID = "match_id";
	public static final String COLUMN_FIRST_TEAM_ID = "first_team_id";
	public static final String COLUMN_SECOND_TEAM_ID = "second_team_id";
	public static final String COLUMN_FIRST_TEAM_NAME = "first_team_name";
	public static final String COLUMN_SECOND_TEAM_NAME = "second_team_name";
	public static final String COLUMN_FIRST_TEAM_SHORT_NAME = "first_team_short_name";
	public static final String COLUMN_SECOND_TEAM_SHORT_NAME = "second_team_short_name";
	public static final String COLUMN_FIRST_TEAM_TYPE = "first_team_type";
	public static final String COLUMN_SECOND_TEAM_TYPE = "second_team_type";
	public static final String COLUMN_FIRST_TEAM_COLOR = "first_team_color";
	public static final String COLUMN_SECOND_TEAM_COLOR = "second_team_color";
	public static final String COLUMN_FIRST_TEAM_FLAG_LIST_URL = "first_team_flag_list_url";
	public static final String COLUMN_SECOND_TEAM_FLAG_LIST_URL = "second_team_flag_list_url";
	public static final String COLUMN_FIRST_TEAM_FLAG_URL = "first_team_flag_url";
	public static final String COLUMN_SECOND_TEAM_FLAG_URL = "second_team_flag_url";
	public static final String COLUMN_OVERS = "overs";
	public static final String COLUMN_WICKETS = "wickets";
	public static final String COLUMN_RUNS = "runs";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_VENUE = "venue";
	public static final String COLUMN_STATUS = "current_status";
	public static final String COLUMN_RESULT = "result_text";
	public static final String COLUMN_CURRENT_INNING_NO = "current_inning_no";
	public static final String COLUMN_CURRENT_BATTING_TEAM_NAME = "batting_team_name";
	public static final String COLUMN_MATCH_STATUS = "match_status";
	public static final String COLUMN_MATCH_TYPE = "match_type";
	public static final String COLUMN_I_FOLLOW = "i_follow";
	public static final String COLUMN_MATCH_WIN_TEAM = "win_team_name";
	public static final String COLUMN_PREV_INNINGS = "prev_innings";
	public static final String COLUMN_FOLLOW_IN_PROGRESS = "follow_in_progress";
	public static final String COLUMN_HOT_PICTURE = "hot_picture";
	public static final String COLUMN_MATCH_HOTNESS = "match_hotness_value";

	public static final String TABLE_NAME = "match_listing";

	public MatchListingDao(Context context) {
		super(context);
	}

	/**
	 * Reads the highest display order once, then stores the elements in array order, so a batch
	 * keeps the feed's order after the rows already present; an element whose read throws
	 * JSONException is skipped and the rest still go in.
	 */
	public void insert(JSONArray array, MatchStatus matchStatus) {
		order = getMaxOrder();
		for (int i = 0; i < array.length(); i++) {
			try {
				insert((JSONObject) array.get(i), matchStatus);
			} catch (JSONException e) {
			}
		}
	}

	public void insert(JSONObject checkMatch, MatchStatus matchStatus)
			throws JSONException {
		try {
			// JSONObject.get throws when "id" is absent, so a match without an id falls to the
			// catch below and gets no row.
			if (checkMatch != null && checkMatch.get("id") != null) {

				List<String> columns = new ArrayList<String>();
				List<Object> values = new ArrayList<Object>();

				if (checkMatch.has("id")) {
					columns.add(COLUMN_MATCH_ID);
					// sqlEscapeString returns the text wrapped in single quotes with inner quotes
					// doubled, so the lists hold SQL literals; numeric values such as the team
					// type id are added unquoted.
					values.add(DatabaseUtils.sqlEscapeString(checkMatch
							.getString("id")));
				}
				if (checkMatch.has("venue")) {
					columns.add(COLUMN_VENUE);
					values.add(DatabaseUtils.sqlEscapeString(checkMatch
							.getString("venue")));
				}
				if (checkMatch.has("shortTitle")) {
					columns.add(COLUMN_TITLE);
					values.add(DatabaseUtils.sqlEscapeString(checkMatch
							.getString("shortTitle")));
				}
				if (checkMatch.has("startDate")) {
					columns.add(COLUMN_DATE);
					values.add(DatabaseUtils.sqlEscapeString(checkMatch
							.getString("startDate")));
				}
			
				// Each team key is optional on its own; a present key adds its column and its
				// value at the same position, which keeps the two lists aligned for
				// insert(columns, values).
				if (checkMatch.has("firstTeam")) {
					JSONObject firstTeam = checkMatch.getJSONObject("firstTeam");
					if (firstTeam.has("id")) {
						columns.add(COLUMN_FIRST_TEAM_ID);
						values.add(DatabaseUtils.sqlEscapeString(firstTeam
								.getString("id")));
					}
					if (firstTeam.has("shortName")) {
						columns.add(COLUMN_FIRST_TEAM_SHORT_NAME);
						values.add(DatabaseUtils.sqlEscapeString(firstTeam
								.getString("shortName")));
					}
					if (firstTeam.has("name")) {
						columns.add(COLUMN_FIRST_TEAM_NAME);
						values.add(DatabaseUtils.sqlEscapeString(firstTeam
								.getString("name")));
					}
					if (firstTeam.has("teamFlagListUrl")) {
						columns.add(COLUMN_FIRST_TEAM_FLAG_LIST_URL);
						values.add(DatabaseUtils.sqlEscapeString(firstTeam
								.getString("teamFlagListUrl")));
					}
					if (firstTeam.has("teamFlagUrl")) {
						columns.add(COLUMN_FIRST_TEAM_FLAG_URL);
						values.add(DatabaseUtils.sqlEscapeString(firstTeam
								.getString("teamFlagUrl")));
					}
					JSONObject teamType = firstTeam.getJSONObject("teamType");
					if (teamType != null) {
						if (teamType.has("id")) {
							columns.add(COLUMN_FIRST_TEAM_TYPE);
							values.add(teamType.getInt("id"));
						}
					}
					if (firstTeam.has("color")) {
						columns.add(COLUMN_FIRST_TEAM_COLOR);
						values.add(DatabaseUtils.sqlEscapeString(firstTeam
								.getString("color")));
					}
				}
				// Mirrors the first team block field for field, writing to the second-team
				// columns.
				if (checkMatch.has("secondTeam")) {
					JSONObject secondTeam = checkMatch
							.getJSONObject("secondTeam");
					if (secondTeam.has("id")) {
						columns.add(COLUMN_SECOND_TEAM_ID);
						values.add(DatabaseUtils.sqlEscapeString(secondTeam
								.getString("id")));
					}
					if (secondTeam.has("shortName")) {
						columns.add(COLUMN_SECOND_TEAM_SHORT_NAME);
						values.add(DatabaseUtils.sqlEscapeString(secondTeam
								.getString("shortName")));
					}
					if (secondTeam.has("name")) {
						columns.add(COLUMN_SECOND_TEAM_NAME);
						values.add(DatabaseUtils.sqlEscapeString(secondTeam
								.getString("name")));
					}
					if (secondTeam.has("teamFlagListUrl")) {
						columns.add(COLUMN_SECOND_TEAM_FLAG_LIST_URL);
						values.add(DatabaseUtils.sqlEscapeString(secondTeam
								.getString("teamFlagListUrl")));
					}
					if (secondTeam.has("teamFlagUrl")) {
						columns.add(COLUMN_SECOND_TEAM_FLAG_URL);
						values.add(DatabaseUtils.sqlEscapeString(secondTeam
								.getString("teamFlagUrl")));
					}
					JSONObject teamType = secondTeam.getJSONObject("teamType");
					if (teamType != null) {
						if (teamType.has("id")) {
							columns.add(COLUMN_SECOND_TEAM_TYPE);
							values.add(teamType.getInt("id"));
						}
					}
					if (secondTeam.has("color")) {
						columns.add(COLUMN_SECOND_TEAM_COLOR);
						values.add(DatabaseUtils.sqlEscapeString(secondTeam
								.getString("color")));
					}
				}

				// The status-dependent fields come after the fixed ones and before display_order;
				// update calls the same helper, so both paths store these fields the same way.
				updateMatchFields(checkMatch, matchStatus, columns, values);

				// display_order is added last from the inherited order counter: with getMaxOrder
				// at 7, three matches get 8, 9 and 10. The counter advances before insert runs, so
				// a failed insert still uses up its number.
				columns.add("display_order");
				values.add(++order);
				insert(columns, values);

			}
		} catch (Exception e) {
		}
	}

	/**
	 * Appends the status-dependent fields shared by insert and update. An exception ends it
	 * quietly, and only the fields added before it remain. Each value is read before its column
	 * is added, so a value that does not parse leaves both lists paired.
	 */
	private void updateMatchFields(JSONObject checkMatch,
			MatchStatus matchStatus, List<String> columns, List<Object> values) {
		try {

			// match_status goes in first, so even a match whose later fields fail to parse keeps
			// its status list.
			columns.add(COLUMN_MATCH_STATUS);
			values.add(matchStatus.getValue());

			MatchType matchType;
			String matchWinTeam = null;
			Double maxScore = 0d;
			Double hotnessScore = 0d;
			Double runRate = 0d;

			// meFollowing is stored as 1 or 0 in the integer i_follow column.
			if (checkMatch.has("meFollowing")) {
				values.add(checkMatch.getBoolean("meFollowing") ? 1 : 0);
				columns.add(COLUMN_I_FOLLOW);
			}
			if (checkMatch.has("matchWinTeam")) {
				JSONObject matchTeam = checkMatch.getJSONObject("matchWinTeam");
				if (matchTeam.has("shortName")) {
					columns.add(COLUMN_MATCH_WIN_TEAM);
					matchWinTeam = matchTeam.getString("shortName");
					values.add(DatabaseUtils.sqlEscapeString(matchWinTeam));
				}
			}
			// the winner prefixes the result text only for finished or hot matches
			if (!MatchStatus.COMPLETED.equals(matchStatus)
					&& !MatchStatus.HOT.equals(matchStatus)) {
				matchWinTeam = null;
			}
			// With winner IND in a COMPLETED or HOT list and resultText "won by 5 wickets", the
			// stored text is "IND won by 5 wickets"; in other lists only the result text is kept,
			// while the winner column is still written.
			if (checkMatch.has("resultText")) {
				columns.add(COLUMN_RESULT);
				String resultText = checkMatch.getString("resultText");
				if (!Util.isNullOrEmpty(matchWinTeam)) {
					resultText = matchWinTeam + " " + resultText;
				}
				values.add(DatabaseUtils.sqlEscapeString(resultText));
			}
			if (checkMatch.has("matchHotnessIndicator")) {
				JSONObject hotnessIndicator = checkMatch
						.getJSONObject("matchHotnessIndicator");
				if (hotnessIndicator.has("maxScore")) {
					maxScore = hotnessIndicator.getDouble("maxScore");
				}
				if (hotnessIndicator.has("score1")) {
					hotnessScore = hotnessIndicator.getDouble("score1");
				}
				// Hotness scales score1 against maxScore to a step from 0 to 12: score1 30 and
				// maxScore 40 give round(0.75 * 12) = 9. A zero or missing value on either side
				// leaves 0, which also avoids dividing by zero.
				long hotnessValue = 0;
				if (!maxScore.equals(0d) && !hotnessScore.equals(0d)) {
					hotnessValue = Math.round((hotnessScore / maxScore) * 12);
				}
				columns.add(COLUMN_MATCH_HOTNESS);
				values.add(hotnessValue);
				if (hotnessIndicator.has("hottestPicture")) {
					JSONObject hotPicture = hotnessIndicator
							.getJSONObject("hottestPicture");
					if (hotPicture.has("picture")) {
						JSONObject picture = hotPicture
								.getJSONObject("picture");
						// The picture URL is basePath, then the s200x200/ folder, then the file
						// name; it is stored only when both parts exist.
						if (picture.has("basePath") && picture.has("name")) {
							columns.add(COLUMN_HOT_PICTURE);
							values.add(DatabaseUtils.sqlEscapeString(picture
									.getString("basePath") + "s200x200/"
									+ picture.getString("name")));
						}
					}
				}
			}

			// currentInningNo stays 0 when the key is missing; it drives the innings lookup, the
			// previous-innings summary and the status text below.
			int currentInningNo = 0;
			matchType = null;
			if (checkMatch.has("matchType")) {
				JSONObject matchTypeObj = checkMatch.getJSONObject("matchType");
				if (matchTypeObj.has("id")) {
					int matchTypeId = matchTypeObj.getInt("id");
					// An id that MatchType.getType does not map gives null here; the match type
					// column is then left out and the status text takes the non-test branch.
					matchType = MatchType.getType(matchTypeId);
					if (matchType != null) {
						columns.add(COLUMN_MATCH_TYPE);
						values.add(matchType.getValue());
					}
				}
			}

			if (checkMatch.has("currentInningNo")) {
				currentInningNo = checkMatch.getInt("currentInningNo");
				columns.add(COLUMN_CURRENT_INNING_NO);
				values.add(currentInningNo);
			}

			if (checkMatch.has("innings")) {
				JSONArray allTeamsInnings = checkMatch.getJSONArray("innings");
				if (allTeamsInnings != null && allTeamsInnings.length() > 0) {
					// Innings are indexed from zero while currentInningNo counts from one, so
					// inning 2 reads element 1. With currentInningNo 0 the index is -1, the lookup
					// throws, and the catch ends the method before any innings fields or status
					// text are added.
					JSONObject currentInning = allTeamsInnings
							.getJSONObject(currentInningNo - 1);

					if (currentInning.has("battingTeamShortName")) {
						columns.add(COLUMN_CURRENT_BATTING_TEAM_NAME);
						values.add(DatabaseUtils
								.sqlEscapeString(currentInning
										.getString("battingTeamShortName")));
					}
					// wickets, runs and overs describe the current inning only; earlier innings
					// reach the row through prev_innings.
					if (currentInning.has("wickets")) {
						values.add(currentInning.getInt("wickets"));
						columns.add(COLUMN_WICKETS);
					}

					if (currentInning.has("score")) {
						values.add(currentInning.getInt("score"));
						columns.add(COLUMN_RUNS);
					}

					// runRate has no column of its own; it only feeds the status text of non-test
					// matches.
					if (currentInning.has("runRate")) {
						runRate = currentInning.getDouble("runRate");
					}

					if (currentInning.has("over")) {
						values.add(currentInning.getDouble("over"));
						columns.add(COLUMN_OVERS);
					}

					// also add innings information
					String prevInningsScore = getPrevInningRuns(
							currentInningNo, allTeamsInnings, matchType,
							matchStatus);
					// An empty summary, such as a live match still in its first inning, adds no
					// prev_innings pair at all.
					if (!Util.isNullOrEmpty(prevInningsScore)) {
						columns.add(COLUMN_PREV_INNINGS);
						values.add(DatabaseUtils
								.sqlEscapeString(prevInningsScore));
					}
				}
			}

			// Test matches store the feed's currentStatus text only when present; every other or
			// unknown type gets text built from Util.ordinal of the inning number, " Innings", ",
			// RR " and the run rate, which stays 0.0 when the current inning has no runRate.
			if (MatchType.TEST.equals(matchType)) {
				if (checkMatch.has("currentStatus")) {
					columns.add(COLUMN_STATUS);
					values.add(DatabaseUtils.sqlEscapeString(checkMatch
							.getString("currentStatus")));
				}
			} else {
				columns.add(COLUMN_STATUS);
				values.add(DatabaseUtils.sqlEscapeString(Util
						.ordinal(currentInningNo) + " Innings" + ", RR " + runRate));
			}

		} catch (Exception e) {
		}
	}

	/*
	 * 
	 * Get Summary of runs of all innings played so far
	 */
	public static String getPrevInningRuns(int currentInningNo,
			JSONArray allTeamsInnings, MatchType matchType,
			MatchStatus matchStatus) {
		// Any exception is swallowed and the text built so far is returned, so callers may get a
		// partial or empty summary but never an exception.
		StringBuffer scoreSummary = new StringBuffer();

		try {
			// Lists other than RECENT_COMPLETED summarise only innings before the current one, so
			// they need currentInningNo above 1; RECENT_COMPLETED, and a null status, accept any
			// non-empty innings array.
			if (matchStatus != null
					&& !matchStatus.equals(MatchStatus.RECENT_COMPLETED)) {
				if (allTeamsInnings != null && allTeamsInnings.length() > 0
						&& currentInningNo > 1) {
					getInningsSummary(currentInningNo, allTeamsInnings, matchType,
							scoreSummary, matchStatus);
				}
			} else {
				if (allTeamsInnings != null && allTeamsInnings.length() > 0) {
					getInningsSummary(currentInningNo, allTeamsInnings, matchType,
							scoreSummary, matchStatus);
				}
			}
		} catch (Exception ex) {
		}

		return scoreSummary.toString();
	}

	/**
	 * Appends "TEAM: runs" for the side batting in inning 0 and, once enough innings are played, "
	 * TEAM: runs" for the side in inning 1. Both sides read the same copied prefix of innings, and
	 * getTeamInningRuns picks each side's entries by batting team short name.
	 */
	private static void getInningsSummary(int currentInningNo,
			JSONArray allTeamsInnings, MatchType matchType,
			StringBuffer scoreSummary, MatchStatus matchStatus)
			throws JSONException {

		boolean isRecentlyFinishedMatch = false;
		if (matchStatus != null
				&& matchStatus.equals(MatchStatus.RECENT_COMPLETED)) {
			isRecentlyFinishedMatch = true;
		}

		String teamName = "";
		// A team with nothing in the copied prefix still gets its label: a recently completed
		// match with currentInningNo 0 copies no innings and yields just "IND: ".
		JSONObject inning = allTeamsInnings.getJSONObject(0);
		teamName = inning.getString("battingTeamShortName");
		scoreSummary.append(teamName + ": ");

		JSONArray inningsSoFar = new JSONArray();
		// Recently completed matches include the current inning in the summary, while all other
		// matches stop just before it. For example, a live match in inning 3 copies innings 0 and
		// 1, and a recently completed one copies innings 0 to 2. currentInningNo must not exceed the
		// innings count; otherwise get throws, and the caller returns only the text appended so
		// far.
		int length = isRecentlyFinishedMatch ? currentInningNo : currentInningNo -1;
		for (int i = 0; i < length; i++) {
			inningsSoFar.put(i, allTeamsInnings.get(i));
		}

		scoreSummary.append(getTeamInningRuns(teamName, inningsSoFar,
				matchType));

		// The second side is shown only after it has batted within the copied prefix: a live match
		// needs inning 3 or later, a recently completed one inning 2 or later. Example: a live
		// test in inning 3 with IND 450/8 declared and AUS all out for 300 gives "IND: 450/8 D
		// AUS: 300".
		boolean secondTeamCheck = false;
		if (allTeamsInnings.length() > 1) {
			if (isRecentlyFinishedMatch) {
				if (currentInningNo > 1) {
					secondTeamCheck = true;
				}
			} else {
				if (currentInningNo > 2) {
					secondTeamCheck = true;
				}
			}
		}

		if (secondTeamCheck) {
			inning = allTeamsInnings.getJSONObject(1);
			teamName = inning.getString("battingTeamShortName");
			scoreSummary.append(" ");
			scoreSummary.append(teamName + ": ");
			scoreSummary.append(getTeamInningRuns(teamName,
					inningsSoFar, matchType));
		}
	}

	/**
	 * Joins every entry batted by teamName with " & ", in array order. Each entry is the score,
	 * then "/wickets" unless wickets is 10, where the bare score stands, or "/0" when wickets are
	 * missing; test innings add " D" when declared, other types add " (overs ov)" when overs
	 * exist. Example: 250/7 declared and 180 all out give "250/7 D & 180". An entry that throws is
	 * skipped, but text it appended before failing stays.
	 */
	public static String getTeamInningRuns(String teamName,
			JSONArray inningsArray, MatchType matchType) {
		StringBuffer runsSummary = new StringBuffer();
		boolean isInningsExists = false;

		for (int i = 0; i < inningsArray.length(); i++) {
			try {

				JSONObject inning = inningsArray.getJSONObject(i);

				if (teamName.equals(inning.getString("battingTeamShortName"))) {
					if (!isInningsExists) {
						isInningsExists = true;
					} else {
						runsSummary.append(" & ");
					}

					runsSummary.append(inning.getInt("score"));

					if (inning.has("wickets")) {
						int wickets = inning.getInt("wickets");
						if (wickets != 10) {
							runsSummary.append("/" + wickets);
						}
					} else {
						runsSummary.append("/0");
					}

					if (matchType != null && matchType.equals(MatchType.TEST)) {
						if (inning.has("isDeclared")
								&& inning.getBoolean("isDeclared")) {
							runsSummary.append(" D");
						}
					} else {
						if (inning.has("over")) {
							runsSummary.append(" ("
									+ inning.getDouble("over") + " ov)");
						}
					}
				}
			} catch (Exception ex) {
			}
		}

		return runsSummary.toString();
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * _id is the integer primary key and display_order holds the listing position written by
	 * insert; each column constant above appears once, and the definitions are joined with commas.
	 */
	public static String getTableSchema() {

		List<String> fields = new ArrayList<String>();
		fields.add("_id integer primary key");
		fields.add("display_order integer");
		fields.add(COLUMN_MATCH_ID + " text");
		fields.add(COLUMN_FIRST_TEAM_ID + " text");
		fields.add(COLUMN_FIRST_TEAM_NAME + " text");
		fields.add(COLUMN_FIRST_TEAM_SHORT_NAME + " text");
		fields.add(COLUMN_FIRST_TEAM_TYPE + " integer");
		fields.add(COLUMN_FIRST_TEAM_COLOR + " text");
		fields.add(COLUMN_SECOND_TEAM_ID + " text");
		fields.add(COLUMN_SECOND_TEAM_NAME + " text");
		fields.add(COLUMN_SECOND_TEAM_SHORT_NAME + " text");
		fields.add(COLUMN_SECOND_TEAM_TYPE + " integer");
		fields.add(COLUMN_SECOND_TEAM_COLOR + " text");
		fields.add(COLUMN_FIRST_TEAM_FLAG_LIST_URL + " text");
		fields.add(COLUMN_FIRST_TEAM_FLAG_URL + " text");
		fields.add(COLUMN_SECOND_TEAM_FLAG_LIST_URL + " text");
		fields.add(COLUMN_SECOND_TEAM_FLAG_URL + " text");
		fields.add(COLUMN_TITLE + " text");
		fields.add(COLUMN_DATE + " text");
		fields.add(COLUMN_VENUE + " text");
		fields.add(COLUMN_MATCH_TYPE + " integer");
		fields.add(COLUMN_MATCH_STATUS + " integer");
		fields.add(COLUMN_STATUS + " text");
		fields.add(COLUMN_RESULT + " text");
		fields.add(COLUMN_CURRENT_INNING_NO + " integer");
		fields.add(COLUMN_CURRENT_BATTING_TEAM_NAME + " text");
		fields.add(COLUMN_RUNS + " integer");
		fields.add(COLUMN_WICKETS + " integer");
		fields.add(COLUMN_OVERS + " real");
		fields.add(COLUMN_PREV_INNINGS + " text");
		fields.add(COLUMN_MATCH_WIN_TEAM + " text");
		fields.add(COLUMN_HOT_PICTURE + " text");
		fields.add(COLUMN_MATCH_HOTNESS + " integer");
		fields.add(COLUMN_I_FOLLOW + " integer");
		fields.add(COLUMN_FOLLOW_IN_PROGRESS + " integer");
		
		return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
				+ TextUtils.join(",", fields) + ")";
	}

	/**
	 * Uniqueness covers the pair, so one match id may sit in several status lists but only once in
	 * each.
	 */
	public static String getIndexSchema() {
		return "CREATE UNIQUE INDEX IF NOT EXISTS " + TABLE_NAME + "_"
				+ COLUMN_MATCH_ID + "_" + COLUMN_MATCH_STATUS + " ON "
				+ TABLE_NAME + " (" + COLUMN_MATCH_ID + "," + COLUMN_MATCH_STATUS + ")";
	}

	/**
	 * The status value is an integer concatenated into the clause, so it needs no quoting.
	 */
	public String getLastId(MatchStatus matchStatus) {

		final String selectionClause = COLUMN_MATCH_STATUS + "="
				+ matchStatus.getValue();
		return getLastIdByClause(COLUMN_MATCH_ID, selectionClause);
	}

	@Override
	public DBCursor findById(String matchId) {
		final String selectionClause = COLUMN_MATCH_ID + "="
				+ DatabaseUtils.sqlEscapeString(matchId);
		return findByClause(selectionClause);
	}

	/**
	 * Clears one status list without touching rows of the same matches in other lists.
	 */
	public void deleteAllMatchesByStatus(MatchStatus matchStatus) {

		final String selectionClause = COLUMN_MATCH_STATUS + "="
				+ matchStatus.getValue();
		super.deleteAllByClause(selectionClause);
	}

	public DBCursor findMatchesByStatus(MatchStatus matchStatus) {
		final String selectionClause = COLUMN_MATCH_STATUS + "="
				+ matchStatus.getValue();
		return findByClause(selectionClause);
	}

	/**
	 * Unfollows every followed row across all lists at once; follow_in_progress is left as stored.
	 */
	public void removeMatchFollow() {
		final String selectionClause = COLUMN_I_FOLLOW + "=" + 1;
		updateByClause(selectionClause, COLUMN_I_FOLLOW, 0);
	}

	@Override
	public void update(String matchId, String column, Object value) {
		final String selectionClause = COLUMN_MATCH_ID + "="
				+ DatabaseUtils.sqlEscapeString(matchId);
		updateByClause(selectionClause, column, value);
	}

	@Override
	public void update(String matchId, List<String> columns,
			List<Object> values) {
		final String selectionClause = COLUMN_MATCH_ID + "="
				+ DatabaseUtils.sqlEscapeString(matchId);
		updateByClause(selectionClause, columns, values);
	}

	/**
	 * The cursor is closed in finally; an exception while reading stops the loop and returns the
	 * matches converted so far.
	 */
	public List<Match> findAllMatches(MatchStatus matchStatus) {
		DBCursor cursor = findMatchesByStatus(matchStatus);
		List<Match> matches = new ArrayList<Match>();
		try {
			while (cursor.moveToNext()) {
				matches.add(convertToMatch(cursor));
			}
		} catch (Exception e) {
		} finally {
			cursor.close();
		}
		return matches;
	}

	/**
	 * Returns the first row the cursor yields for this id, whichever status list it belongs to, or
	 * null when there is none or conversion throws.
	 */
	public Match findMatchById(String matchId) {
		DBCursor cursor = findById(matchId);
		try {
			while (cursor.moveToNext()) {
				return convertToMatch(cursor);
			}
		} catch (Exception e) {
		} finally {
			cursor.close();
		}
		return null;
	}

	/**
	 * Reads each column by name through DBCursor at the cursor's current position, so callers must
	 * move it onto a row first.
	 */
	private Match convertToMatch(DBCursor cursor) {
		Match match = new Match();
		match.setFirstTeamId(cursor.getString(COLUMN_FIRST_TEAM_ID));
		match.setSecondTeamId(cursor.getString(COLUMN_SECOND_TEAM_ID));
		match.setFirstTeamName(cursor.getString(COLUMN_FIRST_TEAM_NAME));
		match.setSecondTeamName(cursor.getString(COLUMN_SECOND_TEAM_NAME));
		match.setFirstTeamShortName(cursor
				.getString(COLUMN_FIRST_TEAM_SHORT_NAME));
		match.setSecondTeamShortName(cursor
				.getString(COLUMN_SECOND_TEAM_SHORT_NAME));
		match.setFirstTeamType(cursor.getInt(COLUMN_FIRST_TEAM_TYPE));
		match.setSecondTeamType(cursor.getInt(COLUMN_SECOND_TEAM_TYPE));
		match.setBattingTeamName(cursor.getString(COLUMN_CURRENT_BATTING_TEAM_NAME));
		match.setWinTeamName(cursor.getString(COLUMN_MATCH_WIN_TEAM));
		match.setTitle(cursor.getString(COLUMN_TITLE));
		match.setVenue(cursor.getString(COLUMN_VENUE));
		match.setDate(cursor.getDate(COLUMN_DATE));
		match.setRuns(cursor.getInt(COLUMN_RUNS));
		match.setWickets(cursor.getInt(COLUMN_WICKETS));
		match.setOvers(cursor.getDouble(COLUMN_OVERS));
		match.setFollowing(cursor.getBoolean(COLUMN_I_FOLLOW));
		match.setFollowInProgress(cursor.getBoolean(COLUMN_FOLLOW_IN_PROGRESS));
		match.setMatchStatusId(cursor.getInt(COLUMN_MATCH_STATUS));
		match.setMatchTypeId(cursor.getInt(COLUMN_MATCH_TYPE));
		match.setStatus(cursor.getString(COLUMN_STATUS));
		match.setResult(cursor.getString(COLUMN_RESULT));
		match.setPrevInnings(cursor.getString(COLUMN_PREV_INNINGS));
		match.setCurrentInningNo(cursor.getInt(COLUMN_CURRENT_INNING_NO));
		match.setFirstTeamFlagURL(cursor.getString(COLUMN_FIRST_TEAM_FLAG_URL));
		match.setSecondTeamFlagURL(cursor
				.getString(COLUMN_SECOND_TEAM_FLAG_URL));
		match.setFirstTeamFlagListURL(cursor
				.getString(COLUMN_FIRST_TEAM_FLAG_LIST_URL));
		match.setSecondTeamFlagListURL(cursor
				.getString(COLUMN_SECOND_TEAM_FLAG_LIST_URL));
		match.setHotPictureURL(cursor.getString(COLUMN_HOT_PICTURE));
		match.setHotnessValue(cursor.getInt(COLUMN_MATCH_HOTNESS));
		match.setId(cursor.getString(COLUMN_MATCH_ID));
		return match;
	}

	/**
	 * Unlike insert(JSONArray) it does not touch the order counter, so updated rows keep their
	 * display_order.
	 */
	public void update(JSONArray array, MatchStatus matchStatus) {
		for (int i = 0; i < array.length(); i++) {
			try {
				update((JSONObject) array.get(i), matchStatus);
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Rewrites only the fields from updateMatchFields, including the status, for the row with this
	 * id in this status (its rows in other lists, e.g. Hot, stay). Team, venue, title and date
	 * columns keep their stored values.
	 */
	public void update(JSONObject checkMatch, MatchStatus matchStatus) {
		try {
			if (checkMatch != null && checkMatch.get("id") != null) {

				String id = checkMatch.getString("id");
				List<String> columns = new ArrayList<String>();
				List<Object> values = new ArrayList<Object>();
				updateMatchFields(checkMatch, matchStatus, columns, values);
				// The lookup binds the raw id and status as query arguments, so no sqlEscapeString
				// is needed here; only the first matching _id is used.
				Cursor row = getReadableDatabase().query(TABLE_NAME, new String[] { COLUMN_ID }, COLUMN_MATCH_ID + "=? and " + COLUMN_MATCH_STATUS + "=?",
						new String[] { id, String.valueOf(matchStatus.getValue()) }, null, null, null);
				if (row.moveToFirst()) {
					// super.update targets the row by its _id and bypasses this class's
					// match_id-keyed override, which would change the match in every status list.
					super.update(row.getString(0), columns, values);
				}
				row.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Counts LIVE and RECENT_COMPLETED rows together, so a recently finished match still adds to
	 * this count.
	 */
	public int getLiveCount() {
		return getCount(COLUMN_MATCH_STATUS + " in ("
				+ MatchStatus.LIVE.getValue() + ","
				+ MatchStatus.RECENT_COMPLETED.getValue() + ")");
	}
	
}
