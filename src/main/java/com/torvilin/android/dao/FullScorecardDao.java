/*
 * Turns one match's JSON into an in-memory scorecard of innings, each holding batting rows and
 * bowling rows as ready-to-show strings, and then serves those rows by index. A call to insert
 * passes the innings array to insertInnings. For each inning, insertInnings builds the score,
 * overs and run-rate text and looks up team colours through MatchListingDao. It then fills the
 * batsmen with insertBatsmanPerformances and insertFOW, and the bowlers with
 * insertBowlerPerformances and insertBowlingPlayers. The one shared state is the matchInnings
 * list, so every count and find method returns 0 or null until an insert has found a non-empty
 * innings array.
 */
package com.torvilin.android.dao;

import android.content.Context;
import android.database.Cursor;

import com.torvilin.android.sqlite.DBCursor;
import com.torvilin.android.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance holds one match's scorecard at a time; an insert with a non-empty innings array
 * replaces all innings held before, while any other input leaves them as they were.
 */
public class FullScorecardDao {

    /**
     * Null until the first insert that finds a non-empty innings array; after that the same list
     * object is reused, cleared and refilled in the order of the JSON array, so inning index i is
     * the i-th JSON inning.
     */
    private ArrayList<MatchInning> matchInnings;
    /**
     * Read only while parsing innings, to fetch the stored team short names and colours for the
     * match id.
     */
    private MatchListingDao matchListingDao;

    public void updateBatsmanPerformance(JSONObject data, int inningIndex, int performanceIndex) {

    }

    /**
     * A non-static inner class, so it can only be created through a FullScorecardDao instance, as
     * insertInnings does; all its text fields are already formatted for display.
     */
    public class MatchInning {
        public String battingTeamShortName;
        public String bowlingTeamShortName;

        /**
         * Short name, a space, the score and, unless all ten are out, the wickets: for example
         * "IND 245/7", or "IND 245" when wickets is 10.
         */
        public String battingTeamScore;
        /**
         * One decimal place with "over" or "overs", for example "0.5 over" or "20.0 overs"; empty
         * when the inning has no "over" key.
         */
        public String battingTeamOver;
        public String runRate;

        /**
         * Stays null when the inning has no non-empty "batsmanPerformances" array; otherwise the
         * last element may be the fall-of-wickets row added by insertFOW.
         */
        public ArrayList<BatsmanPerformance> batsmanPerformances;

        /**
         * Set to a list, possibly empty, for every parsed inning; it may end with the "Team: " row
         * added by insertBowlingPlayers.
         */
        public ArrayList<BowlerPerformance> bowlerPerformances;

        /**
         * "#" followed by the stored colour value when the batting team matches a listed team,
         * otherwise "#000000".
         */
        public String battingTeamColor;
        public String bowlingTeamColor;
    }

    /**
     * A real bowler row leaves extraInfo null, while the team-list row sets extraInfo to the
     * "Team: " text and blanks the stats, which lets the two kinds be told apart.
     */
    public static class BowlerPerformance {
        public String shortName;
        public String over;
        public String runs;
        public String economyRate;
        public String maidens;
        public String wickets;
        /**
         * Filled from the JSON key "meRating" and stays null when that key is absent; rating
         * likewise stays null without "rating".
         */
        public Integer myRating;
        public Integer rating;
        public String extraInfo;

        public String playerId;
        public String id;
    }

    /**
     * A non-static inner class, so it can only be created through a FullScorecardDao instance.
     * Real batsman rows get extraInfo "", while the fall-of-wickets row carries the text in
     * extraInfo and leaves shortName blank.
     */
    public class BatsmanPerformance {
        public String shortName;
        /**
         * When true, every stat string is blank rather than "0", so a batsman yet to come in shows
         * no figures.
         */
        public boolean stillToBat;

        public String runs;
        public String deliveries;
        public String fours = "";
        public String sixes = "";
        public String strikeRate = "";
        public String outString = "";
        public Integer myRating;
        public Integer rating;
        public String extraInfo;

        public String playerId;

        public String id;
    }

    /**
     * Only the listing DAO is created here; matchInnings stays null until insert succeeds.
     */
    public FullScorecardDao(Context context) {
        matchListingDao = new MatchListingDao(context);
    }

    /**
     * Does nothing unless "innings" is a non-empty array. Any exception, such as a missing "id",
     * is swallowed before insertInnings clears the list, so the innings already held survive.
     */
    public void insert(JSONObject matchData) {
        try {
            if (matchData.has("innings")) {
                JSONArray inningsArray = matchData.getJSONArray("innings");
                if (inningsArray != null && inningsArray.length() > 0) {
                    // Created once and then reused on every later insert.
                    if (matchInnings == null) {
                        matchInnings = new ArrayList<>();
                    }
                    // getString("id") runs before insertInnings is called, so a missing or
                    // unreadable id throws here and the list is never cleared.
                    insertInnings(matchData.getString("id"), inningsArray, matchInnings);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Clears the given list and appends one MatchInning per element of inningArray. If any step
     * throws, the loop stops and the stack trace is printed, so only the innings fully built
     * before the failure stay in the list.
     */
    public void insertInnings(String matchId, JSONArray inningArray, ArrayList<MatchInning> matchInnings) {
        try {
            // Clearing first makes a repeated insert replace the innings instead of appending to
            // them.
            matchInnings.clear();
            for (int i = 0; i < inningArray.length(); i++) {
                MatchInning matchInning = new MatchInning();
                JSONObject inning = (JSONObject) inningArray.get(i);
                if (inning == null || matchInning == null) continue;
                matchInning.battingTeamShortName = "";
                if (inning.has("battingTeamShortName")) {
                    String teamName = inning.getString("battingTeamShortName");
                    if (teamName != null) {
                        matchInning.battingTeamShortName = teamName;
                    }
                }

                // Defaults that stay when no listing row exists, a listing value is empty, or the
                // batting team matches neither listed team.
                matchInning.battingTeamColor = "#000000";
                matchInning.bowlingTeamColor = "#000000";

                // Team colours come from the stored match listing, matched by short name
                DBCursor cursor = matchListingDao.findById(matchId);
                // The listing is queried once per inning, and only its first row is read;
                // battingTeamShortName must already be set above because the match depends on it.
                if (cursor.moveToNext()) {
                    String firstTeamShortName = cursor.getString("first_team_short_name");
                    String firstTeamColor = cursor.getString("first_team_color");
                    String secondTeamShortName = cursor.getString("second_team_short_name");
                    String secondTeamColor = cursor.getString("second_team_color");
                    // All four values must be non-empty before any colour is applied; a single
                    // empty one keeps both defaults.
                    if (!Util.isNullOrEmpty(firstTeamShortName) && !Util.isNullOrEmpty(secondTeamShortName)
                            && !Util.isNullOrEmpty(firstTeamColor) && !Util.isNullOrEmpty(secondTeamColor)) {
                        // Matching ignores case. For example, a batting team "ind" with the first
                        // listed team "IND" and colour "FF0000" gets "#FF0000", and the bowling
                        // side gets the second team's colour.
                        if (matchInning.battingTeamShortName.compareToIgnoreCase(firstTeamShortName) == 0) {
                            matchInning.battingTeamColor = "#" + firstTeamColor;
                            matchInning.bowlingTeamColor = "#" + secondTeamColor;
                        } else if (matchInning.battingTeamShortName.compareToIgnoreCase(secondTeamShortName) == 0) {
                            matchInning.battingTeamColor = "#" + secondTeamColor;
                            matchInning.bowlingTeamColor = "#" + firstTeamColor;
                        }
                    }
                }
                // Closed on every path that reaches this line, whether or not a row matched.
                cursor.close();

                matchInning.bowlingTeamShortName = "";
                if (inning.has("bowlingTeamShortName")) {
                    String teamName = inning.getString("bowlingTeamShortName");
                    if (teamName != null) {
                        matchInning.bowlingTeamShortName = teamName;
                    }
                }

                // Begins with the short name and a space, so a missing name gives a score such as
                // " 0/0".
                matchInning.battingTeamScore = matchInning.battingTeamShortName + " ";
                if (inning.has("score")) {
                    String score = inning.getString("score");
                    if (!Util.isNullOrEmpty(score)) {
                        matchInning.battingTeamScore += score;
                    } else {
                        // An empty score string is shown as "0", the same as a missing "score"
                        // key.
                        matchInning.battingTeamScore += "0";
                    }
                } else {
                    matchInning.battingTeamScore += "0";
                }

                if (inning.has("wickets")) {
                    int wickets = inning.getInt("wickets");
                    // Ten wickets means all out, so the "/10" is left off: 245 runs for 10 wickets
                    // shows "IND 245".
                    if (wickets != 10) {
                        matchInning.battingTeamScore += "/" + wickets;
                    }
                } else {
                    // A missing "wickets" key is shown as "/0", so an inning with neither score
                    // nor wickets reads "IND 0/0".
                    matchInning.battingTeamScore += "/0";
                }

                matchInning.battingTeamOver = "";
                if (inning.has("over")) {
                    Double overs = inning.getDouble("over");
                    // Only values above 1 take the plural, so 1.0 shows "1.0 over" and 1.2 shows
                    // "1.2 overs"; the default locale may print a comma instead of a point.
                    if (overs > 1) {
                        matchInning.battingTeamOver = String.format(Locale.getDefault(), "%.1f overs", overs);
                    } else {
                        matchInning.battingTeamOver = String.format(Locale.getDefault(), "%.1f over", overs);
                    }

                }

                matchInning.runRate = "";
                if (inning.has("runRate")) {
                    Double runRate = inning.getDouble("runRate");
                    // Two decimal places, so 7.456 shows "RR: 7.46".
                    matchInning.runRate = String.format(Locale.getDefault(), "RR: %.2f", runRate);
                }

                if (inning.has("batsmanPerformances")) {
                    JSONArray batsmanPerformance = inning.getJSONArray("batsmanPerformances");
                    // An empty array leaves batsmanPerformances null, so
                    // getBatsmanPerformanceCount returns 0 for that inning.
                    if (batsmanPerformance != null && batsmanPerformance.length() > 0) {
                        matchInning.batsmanPerformances = new ArrayList<>();
                        insertBatsmanPerformances(batsmanPerformance, matchInning.batsmanPerformances);
                        // Called only inside this branch and after the batsmen, so the
                        // fall-of-wickets row is always last and never appears without batsmen.
                        insertFOW(inning, matchInning.batsmanPerformances);
                    }
                }

                // Created whether or not bowlers exist, so the team-list row below always has a
                // list to go into.
                matchInning.bowlerPerformances = new ArrayList<>();
                if (inning.has("bowlerPerformances")) {
                    JSONArray bowlerPerformance = inning.getJSONArray("bowlerPerformances");
                    if (bowlerPerformance != null && bowlerPerformance.length() > 0) {
                        insertBowlerPerformances(bowlerPerformance, matchInning.bowlerPerformances);
                    }
                }

                // The team row is added even when there are no bowlers, after any bowler rows.
                if (inning.has("bowlingTeamPlayers")) {
                    insertBowlingPlayers(inning, matchInning.bowlerPerformances);
                }
                // Added only after every field is set, so an exception earlier in this iteration
                // leaves this inning out entirely.
                matchInnings.add(matchInning);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one row per JSON element to the given list, setting defaults first and then
     * overriding them from the JSON. An exception stops the loop silently, which keeps the rows
     * already added and drops the rest.
     */
    public void insertBatsmanPerformances(JSONArray batsmanPerformances, ArrayList<BatsmanPerformance> matchBatsmanPerformances) {
        try {
            for (int i = 0; i < batsmanPerformances.length(); i++) {
                BatsmanPerformance matchBatsmanPerformance = new BatsmanPerformance();
                // The cast throws if an element is not a JSON object, and that ends the loop.
                JSONObject batsmanPerformance = (JSONObject) batsmanPerformances.get(i);
                if (batsmanPerformance == null || matchBatsmanPerformance == null) continue;
                matchBatsmanPerformance.shortName = "";

                if (batsmanPerformance.has("player")) {
                    JSONObject player = batsmanPerformance.getJSONObject("player");
                    if (player != null) {
                        // A player without an "id" is listed without a playerId.
                        String id = player.optString("id");
                        if (!Util.isNullOrEmpty(id)) {
                            matchBatsmanPerformance.playerId = id;
                        }
                        if (player.has("shortName")) {
                            String shortName = player.getString("shortName");
                            if (shortName != null) {
                                matchBatsmanPerformance.shortName = shortName;
                            }
                        }
                        // The captain and keeper flags sit on the performance object, not on the
                        // player object, and are checked only when a "player" object exists; a
                        // captain who keeps wicket shows as "Smith (c) (w)".
                        if (batsmanPerformance.has("isCaptain")) {
                            Boolean isCaptain = batsmanPerformance.getBoolean("isCaptain");
                            if (isCaptain) {
                                matchBatsmanPerformance.shortName += " (c)";
                            }
                        }
                        if (batsmanPerformance.has("isWicketKeeper")) {
                            Boolean isWicketKeeper = batsmanPerformance.getBoolean("isWicketKeeper");
                            if (isWicketKeeper) {
                                matchBatsmanPerformance.shortName += " (w)";
                            }
                        }
                    }
                }

                matchBatsmanPerformance.runs = "0";
                if (batsmanPerformance.has("runs")) {
                    // The org.json getString call also accepts a numeric value and returns its
                    // text, so 45 and "45" both become "45".
                    String runs = batsmanPerformance.getString("runs");
                    if (!Util.isNullOrEmpty(runs)) {
                        matchBatsmanPerformance.runs = runs;
                    }
                }

                matchBatsmanPerformance.deliveries = "0";
                if (batsmanPerformance.has("deliveries")) {
                    String deliveries = batsmanPerformance.getString("deliveries");
                    if (!Util.isNullOrEmpty(deliveries)) {
                        matchBatsmanPerformance.deliveries = deliveries;
                    }
                }

                matchBatsmanPerformance.fours = "0";
                if (batsmanPerformance.has("fours")) {
                    String fours = batsmanPerformance.getString("fours");
                    if (!Util.isNullOrEmpty(fours)) {
                        matchBatsmanPerformance.fours = fours;
                    }
                }

                matchBatsmanPerformance.sixes = "0";
                if (batsmanPerformance.has("sixes")) {
                    String sixes = batsmanPerformance.getString("sixes");
                    if (!Util.isNullOrEmpty(sixes)) {
                        matchBatsmanPerformance.sixes = sixes;
                    }
                }

                matchBatsmanPerformance.strikeRate = "0.0";
                if (batsmanPerformance.has("strikeRate")) {
                    Double strikeRate = batsmanPerformance.getDouble("strikeRate");
                    // One decimal place, so 133.333 becomes "133.3"; without the key the text is
                    // "0.0".
                    matchBatsmanPerformance.strikeRate = String.format(Locale.getDefault(), "%.1f", strikeRate);
                }

                // A batsman with no "outString", or an empty one, is shown as "not out".
                matchBatsmanPerformance.outString = "not out";
                if (batsmanPerformance.has("outString")) {
                    String outString = batsmanPerformance.getString("outString");
                    if (!Util.isNullOrEmpty(outString)) {
                        matchBatsmanPerformance.outString = outString;
                    }
                }

                // This check must come after all the defaults and parsed values, because it blanks
                // them; moving it earlier would let "0" and "not out" show for batsmen who have
                // not batted.
                if (batsmanPerformance.has("stillToBat")) {
                    Boolean stillToBat = batsmanPerformance.getBoolean("stillToBat");
                    if (stillToBat) {
                        matchBatsmanPerformance.runs = "";
                        matchBatsmanPerformance.deliveries = "";
                        matchBatsmanPerformance.fours = "";
                        matchBatsmanPerformance.sixes = "";
                        matchBatsmanPerformance.strikeRate = "";
                        matchBatsmanPerformance.outString = "";
                        matchBatsmanPerformance.stillToBat = true;
                    } else {
                        matchBatsmanPerformance.stillToBat = false;
                    }
                } else {
                    matchBatsmanPerformance.stillToBat = false;
                }

                // Set to "" for real batsmen, as opposed to the fall-of-wickets row where it
                // carries the text.
                matchBatsmanPerformance.extraInfo = "";
                // A non-numeric "meRating" makes getInt throw, which ends the loop for this and
                // all later batsmen.
                if (batsmanPerformance.has("meRating")) {
                    Integer myRating = batsmanPerformance.getInt("meRating");
                    if (myRating != null) {
                        matchBatsmanPerformance.myRating = myRating;
                    }
                }

                if (batsmanPerformance.has("rating")) {
                    Integer rating = batsmanPerformance.getInt("rating");
                    if (rating != null) {
                        matchBatsmanPerformance.rating = rating;
                    }
                }

                // The id of the performance entry, as opposed to playerId, which comes from the
                // nested player object and stays null when the player has none.
                matchBatsmanPerformance.id = "";
                if (batsmanPerformance.has("id")) {
                    String id = batsmanPerformance.getString("id");
                    if (!Util.isNullOrEmpty(id)) {
                        matchBatsmanPerformance.id = id;
                    }
                }

                matchBatsmanPerformances.add(matchBatsmanPerformance);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Works like insertBatsmanPerformances: defaults first, then JSON overrides, one row per
     * element. There are no captain or keeper suffixes and no still-to-bat blanking, and an
     * exception silently ends the loop.
     */
    public void insertBowlerPerformances(JSONArray bowlerPerformances, ArrayList<BowlerPerformance> matchBowlerPerformances) {
        try {
            for (int i = 0; i < bowlerPerformances.length(); i++) {
                BowlerPerformance matchBowlerPerformance = new BowlerPerformance();
                JSONObject bowlerPerformance = (JSONObject) bowlerPerformances.get(i);
                if (bowlerPerformance == null || matchBowlerPerformance == null) continue;
                matchBowlerPerformance.shortName = "";
                if (bowlerPerformance.has("player")) {
                    JSONObject player = bowlerPerformance.getJSONObject("player");
                    if (player != null) {
                        String id = player.optString("id");
                        if (!Util.isNullOrEmpty(id)) {
                            matchBowlerPerformance.playerId = id;
                        }
                        if (player.has("shortName")) {
                            String shortName = player.getString("shortName");
                            if (shortName != null) {
                                matchBowlerPerformance.shortName = shortName;
                            }
                        }
                    }
                }

                matchBowlerPerformance.over = "0.0";
                if (bowlerPerformance.has("over")) {
                    Double overs = bowlerPerformance.getDouble("over");
                    // One decimal place, so 3.4 stays "3.4"; the default locale decides the
                    // decimal mark.
                    matchBowlerPerformance.over = String.format(Locale.getDefault(), "%.1f", overs);
                }

                matchBowlerPerformance.runs = "0";
                if (bowlerPerformance.has("runs")) {
                    String runs = bowlerPerformance.getString("runs");
                    if (!Util.isNullOrEmpty(runs)) {
                        matchBowlerPerformance.runs = runs;
                    }
                }

                matchBowlerPerformance.economyRate = "0.0";
                if (bowlerPerformance.has("economyRate")) {
                    Double economyRate = bowlerPerformance.getDouble("economyRate");
                    // One decimal place, so 7.456 becomes "7.5", unlike the two decimals used for
                    // the inning run rate.
                    matchBowlerPerformance.economyRate = String.format(Locale.getDefault(), "%.1f", economyRate);
                }

                matchBowlerPerformance.maidens = "0";
                if (bowlerPerformance.has("maidens")) {
                    String maidens = bowlerPerformance.getString("maidens");
                    if (!Util.isNullOrEmpty(maidens)) {
                        matchBowlerPerformance.maidens = maidens;
                    }
                }

                matchBowlerPerformance.wickets = "0";
                if (bowlerPerformance.has("wickets")) {
                    String wickets = bowlerPerformance.getString("wickets");
                    if (!Util.isNullOrEmpty(wickets)) {
                        matchBowlerPerformance.wickets = wickets;
                    }
                }

                // As with batsmen, a non-numeric value here throws and stops the remaining bowlers
                // from being added.
                if (bowlerPerformance.has("meRating")) {
                    Integer myRating = bowlerPerformance.getInt("meRating");
                    if (myRating != null) {
                        matchBowlerPerformance.myRating = myRating;
                    }
                }

                if (bowlerPerformance.has("rating")) {
                    Integer rating = bowlerPerformance.getInt("rating");
                    if (rating != null) {
                        matchBowlerPerformance.rating = rating;
                    }
                }

                matchBowlerPerformance.id = "";
                if (bowlerPerformance.has("id")) {
                    String id = bowlerPerformance.getString("id");
                    if (!Util.isNullOrEmpty(id)) {
                        matchBowlerPerformance.id = id;
                    }
                }

                matchBowlerPerformances.add(matchBowlerPerformance);
            }
        } catch (Exception e) {
        }
    }

    // Appends the fall-of-wickets text as an extra row after the batsmen
    public void insertFOW(JSONObject inning, ArrayList<BatsmanPerformance> matchBatsmanPerformances) {
        try {
            // Adds a row only when "combinedFow" is present and non-empty; the row keeps
            // stillToBat false and both ratings null.
            if (inning.has("combinedFow")) {
                String fow = "";
                fow = inning.getString("combinedFow");
                if (!Util.isNullOrEmpty(fow)) {
                    BatsmanPerformance matchBatsmanPerformance = new BatsmanPerformance();
                    if (matchBatsmanPerformance != null) {
                        // A non-empty extraInfo together with a blank shortName is what marks this
                        // as the fall-of-wickets row and not a batsman.
                        matchBatsmanPerformance.extraInfo = fow;
                        matchBatsmanPerformance.shortName = "";
                        matchBatsmanPerformance.runs = "";
                        matchBatsmanPerformance.deliveries = "";
                        matchBatsmanPerformance.fours = "";
                        matchBatsmanPerformance.sixes = "";
                        matchBatsmanPerformance.strikeRate = "";
                        matchBatsmanPerformance.outString = "";
                        matchBatsmanPerformances.add(matchBatsmanPerformance);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    // Appends the bowling team's player list as an extra row after the bowlers
    public void insertBowlingPlayers(JSONObject inning, ArrayList<BowlerPerformance> matchBowlerPerformances) {
        try {
            if (inning.has("bowlingTeamPlayers")) {
                String players = "";
                // The text is the "Team: " prefix followed by the raw value, so "A, B, C" becomes
                // "Team: A, B, C".
                players = "Team: " + inning.getString("bowlingTeamPlayers");
                if (!Util.isNullOrEmpty(players)) {
                    BowlerPerformance matchBowlerPerformance = new BowlerPerformance();
                    if (matchBowlerPerformance != null) {
                        // Real bowler rows leave extraInfo null, so a non-null value here marks
                        // the team-list row.
                        matchBowlerPerformance.extraInfo = players;
                        matchBowlerPerformance.shortName = "";
                        matchBowlerPerformance.runs = "";
                        matchBowlerPerformance.economyRate = "";
                        matchBowlerPerformance.maidens = "";
                        matchBowlerPerformance.over = "";
                        matchBowlerPerformance.wickets = "";
                        matchBowlerPerformances.add(matchBowlerPerformance);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns 0 both before any insert and after an insert that parsed no innings.
     */
    public int getMatchInningCount() {
        int count = 0;
        try {
            if (matchInnings != null) {
                count = matchInnings.size();
            }
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * The count includes the fall-of-wickets row when insertFOW added one, and is 0 for an
     * out-of-range index or an inning without batsmen.
     */
    public int getBatsmanPerformanceCount(int inningIndex) {
        int count = 0;
        try {
            MatchInning matchInning = findMatchInningByIndex(inningIndex);
            if (matchInning != null && matchInning.batsmanPerformances != null) {
                count = matchInning.batsmanPerformances.size();
            }
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * The count includes the "Team: " row when insertBowlingPlayers added one, and is 0 for an
     * out-of-range index.
     */
    public int getBowlerPerformanceCount(int inningIndex) {
        int count = 0;
        try {
            MatchInning matchInning = findMatchInningByIndex(inningIndex);
            if (matchInning != null && matchInning.bowlerPerformances != null) {
                count = matchInning.bowlerPerformances.size();
            }
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * The shared bounds check used by every accessor below; it returns null for a negative or
     * too-large index and before any innings exist.
     */
    public MatchInning findMatchInningByIndex(int index) {
        MatchInning matchInning = null;
        try {
            if (matchInnings == null) {
                matchInning = null;
            } else {
                if (index >= 0 && index < matchInnings.size()) {
                    matchInning = matchInnings.get(index);
                }
            }
        } catch (Exception e) {
        }
        return matchInning;
    }

    /**
     * Returns the inning's own list, not a copy, so changes made by the caller change the stored
     * scorecard; it is null when the index is out of range or the inning had no batsmen.
     */
    public ArrayList<BatsmanPerformance> findBatsmanPerformancesByInningIndex(int inningIndex) {
        ArrayList<BatsmanPerformance> batsmanPerformances = null;
        try {
            MatchInning matchInning = findMatchInningByIndex(inningIndex);
            if (matchInning != null) {
                batsmanPerformances = matchInning.batsmanPerformances;
            }
        } catch (Exception e) {
        }
        return batsmanPerformances;
    }

    /**
     * Returns null for an out-of-range inning or batsman index and when the inning has no batsman
     * list; the index counts the fall-of-wickets row.
     */
    public BatsmanPerformance findBatsmanPerformanceByIndexes(int inningIndex, int batsmanPerformanceIndex) {
        BatsmanPerformance batsmanPerformance = null;
        try {
            MatchInning matchInning = findMatchInningByIndex(inningIndex);
            if (matchInning == null || matchInning.batsmanPerformances == null) {
                batsmanPerformance = null;
            } else if (batsmanPerformanceIndex >= 0 && batsmanPerformanceIndex < matchInning.batsmanPerformances.size()) {
                batsmanPerformance = matchInning.batsmanPerformances.get(batsmanPerformanceIndex);
            }
        } catch (Exception e) {
        }
        return batsmanPerformance;
    }

    /**
     * Returns the same live list as findBatsmanPerformancesByInningIndex, typed as List, and null
     * in the same cases.
     */
    public List<BatsmanPerformance> getBatsmanPerformanceList(int inningIndex) {
        ArrayList<BatsmanPerformance> list = null;
        try {
            MatchInning inning = findMatchInningByIndex(inningIndex);
            if (inning != null && inning.batsmanPerformances != null) {
                list = inning.batsmanPerformances;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns the inning's live bowler list; it is null only for an out-of-range index, because
     * every parsed inning has a bowler list.
     */
    public ArrayList<BowlerPerformance> findBowlerPerformancesByInningIndex(int inningIndex) {
        ArrayList<BowlerPerformance> bowlerPerformances = null;
        try {
            MatchInning matchInning = findMatchInningByIndex(inningIndex);
            if (matchInning != null) {
                bowlerPerformances = matchInning.bowlerPerformances;
            }
        } catch (Exception e) {
        }
        return bowlerPerformances;
    }

    /**
     * No try block is needed here because findMatchInningByIndex handles bad indexes and returns
     * null.
     */
    public List<BowlerPerformance> getBowlerPerformanceList(int inningIndex) {
        List<BowlerPerformance> list = null;
        MatchInning inning = findMatchInningByIndex(inningIndex);
        if (inning != null && inning.bowlerPerformances != null) {
            list = inning.bowlerPerformances;
        }
        return list;
    }

    /**
     * Returns null for an out-of-range inning or bowler index; the index counts the trailing
     * "Team: " row.
     */
    public BowlerPerformance findBowlerPerformanceByIndexes(int inningIndex, int bowlerIndex) {
        BowlerPerformance bowlerPerformance = null;
        try {
            MatchInning matchInning = findMatchInningByIndex(inningIndex);

            if (matchInning == null || matchInning.bowlerPerformances == null) {
                bowlerPerformance = null;
            } else if (bowlerIndex >= 0 && bowlerIndex < matchInning.bowlerPerformances.size()) {
                bowlerPerformance = matchInning.bowlerPerformances.get(bowlerIndex);
            }
        } catch (Exception e) {
        }
        return bowlerPerformance;
    }

    /**
     * Reads a text column by name from a plain Android Cursor and returns null when the column
     * does not exist.
     */
    public String getString(Cursor cursor, String columnName) {
        String value = null;
        // getColumnIndex returns -1 for an unknown column name, and the check avoids passing that
        // to getString.
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex != -1) {
            value = cursor.getString(columnIndex);
        }
        return value;
    }
}
