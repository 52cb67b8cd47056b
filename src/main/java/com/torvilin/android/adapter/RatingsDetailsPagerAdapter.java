/*
 * Shows one ViewPager page per batsman or bowler performance, each with the player's figures, a
 * bar chart of rating counts, five rating stars and a threaded comment list. When a page is built,
 * instantiateItem either renders a cached PerformanceRating or calls getPerformanceRating, which
 * fetches the rating, parses it with getPerformanceRatingFromJsonObject, caches it and then calls
 * updateRatingDetailView. Two caches keyed by performance id are shared by all pages: parsed
 * ratings and the comment lists. Posting a comment and loading older ones both append to the
 * comment cache, and clearPerformances empties both caches so later pages fetch again.
 */
package com.torvilin.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvilin.android.app.fragment.RatingsDetailsSliderFragment;
import com.torvilin.android.dao.FullScorecardDao.BatsmanPerformance;
import com.torvilin.android.dao.FullScorecardDao.BowlerPerformance;
import com.torvilin.android.enums.APIVersion;
import com.torvilin.android.enums.Direction;
import com.torvilin.android.enums.RequestMethod;
import com.torvilin.android.listner.impl.StarClickListener;
import com.torvilin.android.model.PerformanceRating;
import com.torvilin.android.model.UserComment;
import com.torvilin.android.util.DateUtils;
import com.torvilin.android.util.Util;
import com.torvilin.android.view.ImageLoaderView;
import com.torvilin.android.webservice.AsyncDataLoader;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works in one of two modes fixed at construction, batsman or bowler; every method branches on
 * isBatsmanPerformance and reads only the matching list.
 */
public class RatingsDetailsPagerAdapter extends PagerAdapter {

    /**
     * Supplies the Activity for inflating, resources, system services and loaders, and is handed
     * on to the comment adapters and star listeners.
     */
    private RatingsDetailsSliderFragment fragment;
    /**
     * Only one of these two lists is kept, chosen by the constructor; the other stays null for the
     * adapter's lifetime.
     */
    private List<BatsmanPerformance> batsmanPerformances = null;
    private List<BowlerPerformance> bowlerPerformances = null;
    /**
     * Parsed ratings by performance id; a present key is what lets instantiateItem skip the
     * network fetch.
     */
    private Map<String, PerformanceRating> performanceRatings;
    /**
     * Comment lists by performance id, seeded from the rating response and then extended by posted
     * comments and by "show older" loads, so a rebuilt page shows them too.
     */
    private Map<String, List<UserComment>> userCommentsMap;
    /**
     * True only when the constructor's type equals FullScorecardAdapter.RATING_TYPE_BATSMAN; any
     * other value, including the bowler type, selects bowler mode.
     */
    private boolean isBatsmanPerformance = false;

    /**
     * The list for the other mode is ignored, so callers may pass null for it; a null
     * performanceType fails at the equals call.
     */
    public RatingsDetailsPagerAdapter(RatingsDetailsSliderFragment fragment, List<BatsmanPerformance> batsmanPerformances, List<BowlerPerformance> bowlerPerformances, Integer performanceType) {
        this.fragment = fragment;
        this.userCommentsMap = new HashMap<String, List<UserComment>>();
        // Integer.equals compares values, so any Integer holding the batsman constant selects
        // batsman mode.
        this.isBatsmanPerformance = performanceType.equals(FullScorecardAdapter.RATING_TYPE_BATSMAN);
        if(isBatsmanPerformance) {
            this.batsmanPerformances = batsmanPerformances;
        }else {
            this.bowlerPerformances = bowlerPerformances;
        }
        this.performanceRatings = new HashMap<String, PerformanceRating>();
    }

    @Override
    public int getCount() {
        if(isBatsmanPerformance) {
            if(batsmanPerformances != null) {
                // A batsman list of more than two entries loses its last entry as a page, e.g. 12
                // entries give 11 pages while 2 entries give 2; a null list gives 0.
                return batsmanPerformances.size() > 2 ? batsmanPerformances.size()-1 : batsmanPerformances.size();
            }
        }else {
            if(bowlerPerformances != null) {
                // The team-players row that ends the list (FullScorecardDao.insertBowlingPlayers)
                // has no id and gets no page.
                int last = bowlerPerformances.size() - 1;
                // Example: 7 rows whose last has a null id give 6 pages; an empty list gives last
                // = -1 and so returns its size, 0.
                return last >= 0 && bowlerPerformances.get(last).id == null ? last : bowlerPerformances.size();
            }
        }
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity is the match
        // test.
        return view == ((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The page is inflated without a parent, so it is attached only below, when it is added to
        // the ViewPager.
        LayoutInflater inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View ratingSliderView = inflater.inflate(R.layout.single_rating_detail_item, null);
        final ListView userCommentsListview = (ListView) ratingSliderView.findViewById(R.id.user_commments_listview);
        // The id selects both cache entries for this page and is sent with every request the page
        // makes; the position is assumed to be within getCount.
        final String  performanceId = isBatsmanPerformance
                ? batsmanPerformances.get(position).id
                : bowlerPerformances.get(position).id;

        // On a cache miss the page is returned unfilled and is populated later, when the fetch
        // completes; on a hit it is filled at once.
        if(!performanceRatings.containsKey(performanceId)){
            getPerformanceRating(performanceId, ratingSliderView,
                    isBatsmanPerformance ? batsmanPerformances.get(position) : null,
                    isBatsmanPerformance ? null : bowlerPerformances.get(position), userCommentsListview);
        }else{
            try {
                // Only the performance of the active mode is passed; the other argument is null
                // and is never dereferenced in that mode.
                updateRatingDetailView(ratingSliderView,
                        performanceRatings.get(performanceId),
                        isBatsmanPerformance ? batsmanPerformances.get(position) : null,
                        isBatsmanPerformance ? null : bowlerPerformances.get(position), performanceId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // In the cache-hit path this runs after updateRatingDetailView, so the cached list, which
        // may hold comments posted or loaded since, replaces the adapter built from the rating's
        // own list.
        if(!userCommentsMap.isEmpty()){
            List<UserComment> userComments = userCommentsMap.get(performanceId);
            if(userComments != null && userComments.size() > 0) {
                // Each page gets its own adapter instance, which postChildComment and the
                // older-comments loader later look up through the list view.
                RatingUserCommentsAdapter adapter = new RatingUserCommentsAdapter(fragment.getActivity(), R.layout.rating_comments, userComments, fragment);
                userCommentsListview.setAdapter(adapter);
            }
        }
        final Button postCommentBtn = (Button) ratingSliderView.findViewById(R.id.post_child_comment);
        final EditText commentTextArea = (EditText) ratingSliderView.findViewById(R.id.child_comment_text);
        // The comment box takes focus at once, so the focus listener below starts it in its
        // expanded state.
        commentTextArea.requestFocus();
        commentTextArea.setHintTextColor(fragment.getActivity().getResources().getColor(android.R.color.darker_gray));
        // The box grows to four lines while being edited and shrinks back to one when focus leaves
        // it.
        commentTextArea.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    commentTextArea.setMaxLines(1);
                }
                else
                {
                    commentTextArea.setMaxLines(4);
                }
            }
        });
        // The parent comment id is read from the view at click time, because
        // updateRatingDetailView may fill it only after the rating fetch completes.
        postCommentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView lastCommentId = (TextView) ratingSliderView.findViewById(R.id.last_user_comment_id);
                postChildComment(v, commentTextArea , performanceId, lastCommentId, userCommentsListview);
            }
        });


        ((ViewPager) container).addView(ratingSliderView, 0);
        // The tag is the only link from a page view back to its performance id.
        ratingSliderView.setTag(performanceId);
        return ratingSliderView;
    }

    /**
     * Sends nothing when the box is empty; otherwise it POSTs the text together with the
     * performance id and, when the page has one, the parent comment id, then appends the returned
     * comment to this page's list.
     */
    private void postChildComment(View view, final EditText commentText, final String performanceId, TextView lastCommentId, final ListView userCommentsListview) {
        String url = "comments";
        Map<String, Object> params = new LinkedHashMap<String, Object>();

        String commText = commentText.getText().toString();
        // "text" is always added, but the map is used only inside the non-empty branch below.
        params.put("text", commText);
        if(!Util.isNullOrEmpty(commText)){
            // The key name depends on the mode, e.g. "bowlerPerformanceId" in bowler mode.
            params.put(isBatsmanPerformance ? "batsmanPerformanceId" : "bowlerPerformanceId",
                    performanceId);

            // This view holds the parent comment id that updateRatingDetailView wrote; it is empty
            // when the rating had no comment thread, and then no parent key is sent.
            String lastCommentIdString = lastCommentId.getText().toString();
            if(!Util.isNullOrEmpty(lastCommentIdString)) {
                params.put("parrentComment.id" , lastCommentIdString);
            }
            new AsyncDataLoader(fragment.getActivity(), true, true, RequestMethod.POST, APIVersion.VERSION_3, params){
                @Override
                protected void onLoadComplete(JSONObject data) {
                    // The box is cleared only when the response carries "data", so on failure the
                    // typed text stays for another try.
                    if(data != null && data.has("data")) {
                        commentText.getText().clear();
                        JSONObject comment = null;
                        UserComment userComment = null;
                        //the response holds either one comment or an array, of which the last entry is taken
                        try {
                            Object commentData = data.get("data");
                            if (commentData instanceof JSONObject) {
                                comment = (JSONObject) commentData;
                            } else if (commentData instanceof JSONArray) {
                                // For an array of three comments, index 2 is used; an empty array
                                // makes get(-1) throw, which is caught, so no comment is appended.
                                comment = (JSONObject) ((JSONArray) commentData).get(((JSONArray) commentData).length()-1);
                            }
                            userComment = createUserCommentFromJson(comment);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The cached list is mutated in place, so any adapter already holding that
                        // same list sees the new entry.
                        ArrayList<UserComment> userComments = (ArrayList<UserComment>) userCommentsMap.get(performanceId);
                        if(userComment != null){
                            if(userComments == null) {
                                userComments = new ArrayList<UserComment>();
                            }
                            userComments.add(userComment);
                        }
                        // The list is written back so a first comment for this id creates the
                        // cache entry.
                        userCommentsMap.put(performanceId, userComments);


                        RatingUserCommentsAdapter adapter = (RatingUserCommentsAdapter) userCommentsListview.getAdapter();
                        // A page whose rating had no comments has no adapter yet, so the first
                        // posted comment creates one.
                        if (adapter == null) {
                            RatingUserCommentsAdapter newAdapter = new RatingUserCommentsAdapter(fragment.getActivity(), R.layout.rating_comments, userComments, fragment);
                            userCommentsListview.setAdapter(newAdapter);
                        } else {
                            adapter.setUsercommentsList(userComments);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    ((InputMethodManager)fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
                }
            }.execute(url);
        }
    }

    /**
     * The URL is built from the mode, the id and the player id, e.g. id "p1" with player "77" in
     * batsman mode gives "/matches/batsman/performanceRating/p1?playerId=77".
     */
    public void getPerformanceRating(final String performanceId, final View ratingSliderView, final BatsmanPerformance batsmanPerformance, final BowlerPerformance bowlerPerformance, final ListView userCommentsListview){
        String url = "/matches/" + (isBatsmanPerformance ? "batsman" : "bowler")
                + "/performanceRating/" + performanceId
                + "?playerId=" + (isBatsmanPerformance ? batsmanPerformance.playerId : bowlerPerformance.playerId);

        new AsyncDataLoader(this.fragment.getActivity(), false, false, RequestMethod.GET, APIVersion.VERSION_1){
            @Override
            protected void onLoadComplete(JSONObject data) {
                try {
                    // A response without "performanceRating" leaves the page blank and uncached,
                    // so the next instantiation of that page fetches again.
                    if(data != null && data.has("performanceRating")){
                        PerformanceRating rating = getPerformanceRatingFromJsonObject(performanceId, data);
                        // The rating is cached before rendering, so pages rebuilt later, for
                        // example after destroyItem, render without a new request.
                        performanceRatings.put(performanceId, rating);
                        updateRatingDetailView(ratingSliderView,rating, batsmanPerformance, bowlerPerformance, performanceId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }.execute(url);
    }

    /**
     * Returns null for null input; otherwise each field is set only when its key is present, so
     * missing keys leave the UserComment defaults.
     */
    private UserComment createUserCommentFromJson(JSONObject userComment) throws JSONException {
        UserComment comment = null;
        if(userComment!= null){
            comment = new UserComment();
            if(userComment.has("id")){
                comment.setId(userComment.getString("id"));
            }
            if(userComment.has("text")){
                comment.setText(userComment.getString("text"));
            }
            if(userComment.has("timeStamp")){
                // The timestamp is parsed with DateUtils.serverDateFormat; its handling of a
                // string that does not match depends on DateUtils.
                comment.setCommentTime(DateUtils.parseDate(userComment.getString("timeStamp"), DateUtils.serverDateFormat));
            }
            if(userComment.has("user")){
                JSONObject user = userComment.getJSONObject("user");
                if(user.has("profilePictureBasePath") && user.has("profilePictureName")){
                    // Base path and file name are joined with no separator, so the base path must
                    // already end where the name begins.
                    comment.setUserPictureUrl(user.getString("profilePictureBasePath") + user.getString("profilePictureName"));
                }
                if(user.has("name")){
                    comment.setUserName(user.getString("name"));
                }
            }
        }
        return comment;
    }

    /**
     * Requires a "performanceRating" object in the response, which getJSONObject enforces by
     * throwing; the caller checks for it first.
     */
    public PerformanceRating getPerformanceRatingFromJsonObject(String performanceId, JSONObject performance) throws JSONException{
        PerformanceRating rating = new PerformanceRating();
        rating.setPerformanceId(performanceId);
        Integer mostRatings = 0, poorRatingsCount = 0, averageRatingsCount = 0, greatRatingsCount = 0, excellantRatingsCount = 0, awesomeRatingsCount = 0;
        JSONObject performanceDetail = performance.getJSONObject("performanceRating");
        if(performanceDetail.has("player")){
            JSONObject player = performanceDetail.getJSONObject("player");
            if(player.has("picture")) {
                JSONObject picture = player.getJSONObject("picture");
                if (picture.has("basePath") && picture.has("name")) {
                    String basepath = picture.getString("basePath");
                    String name = picture.getString("name");
                    // The size folder is inserted between base and name, e.g. "img/" and "a.png"
                    // give "img/s100x100/a.png".
                    rating.setPlayerPicUrl(basepath + "s100x100/" + name);
                }
            }
        }
        if(performanceDetail.has("rating")){
            rating.setRating(performanceDetail.getDouble("rating"));
        }
        if(performanceDetail.has("meRating")){
            rating.setMyRating(performanceDetail.getInt("meRating"));
        }

        JSONObject breakdown = null;
        if(performanceDetail.has("breakDown")){
            breakdown = performanceDetail.getJSONObject("breakDown");
        }
        // Without a breakdown, neither the counts nor the maximum are set on the rating, so they
        // keep the PerformanceRating defaults.
        if(breakdown != null) {
            // Each present count is stored and compared with the running maximum, e.g. Poor 3,
            // Average 7, Greet 2, Excellent 7, Awesome 1 leave mostRatings at 7, which later
            // scales the bars.
            if (breakdown.has("Poor")) {
                poorRatingsCount = breakdown.getInt("Poor");
                rating.setPoorRatingsCount(poorRatingsCount);
                if(poorRatingsCount > mostRatings){
                    mostRatings = poorRatingsCount;
                }
            }
            if (breakdown.has("Average")) {
                averageRatingsCount = breakdown.getInt("Average");
                rating.setAverageRatingsCount(averageRatingsCount);
                if(averageRatingsCount > mostRatings){
                    mostRatings = averageRatingsCount;
                }
            }
            // The great count is read from the key "Greet" exactly as written here.
            if (breakdown.has("Greet")) {
                greatRatingsCount = breakdown.getInt("Greet");
                rating.setGreatRatingsCount(greatRatingsCount);
                if(greatRatingsCount > mostRatings){
                    mostRatings = greatRatingsCount;
                }
            }
            if (breakdown.has("Excellent")) {
                excellantRatingsCount = breakdown.getInt("Excellent");
                rating.setExcellantRatingsCount(excellantRatingsCount);
                if(excellantRatingsCount > mostRatings){
                    mostRatings = excellantRatingsCount;
                }
            }
            if (breakdown.has("Awesome")) {
                awesomeRatingsCount = breakdown.getInt("Awesome");
                rating.setAwesomeRatingsCount(awesomeRatingsCount);
                if(awesomeRatingsCount > mostRatings){
                    mostRatings = awesomeRatingsCount;
                }
            }
            rating.setMaxRatingsCount(mostRatings);
        }
        // Present only when the performance has a comment thread; its "id" is required, since
        // getString throws without it.
        if(performanceDetail.has("userComment")){
            rating.setContainingUserComments(true);
            JSONObject parentUserComment = (JSONObject) performanceDetail.get("userComment");
            int childCommentsCount = 0;
            String parentCommentId = parentUserComment.getString("id");
            JSONArray childComments = null;
            List<UserComment> userComments = new ArrayList<UserComment>();
            if(parentUserComment.has("childComments")) {
                // The count is the thread's total size and may exceed the entries sent here; when
                // "childComments" is absent both stay empty, so the count is 0.
                childCommentsCount = parentUserComment.getInt("childCommentsCount");
                childComments = parentUserComment.getJSONArray("childComments");
            }for(int i = 0; childComments != null && i < childComments.length(); i++){
                JSONObject userComment = childComments.getJSONObject(i);
                UserComment comment = createUserCommentFromJson(userComment);
                userComments.add(comment);
            }
            rating.setParentCommentId(parentCommentId);
            rating.setChildCommentCount(childCommentsCount);
            rating.setChildComments(userComments);
            return rating;
        }else{
            rating.setContainingUserComments(false);
        }
        return rating;
    }


    /**
     * Fills a page from the rating: header figures, picture, bar chart, stars and rate label, star
     * listeners, per-category counts and the comment thread; only the performance for the active
     * mode may be non-null.
     */
    public void updateRatingDetailView(final View ratingSliderView, final PerformanceRating rating, BatsmanPerformance batsmanPerformance, BowlerPerformance bowlerPerformance, final String performanceId) throws JSONException{

            if(isBatsmanPerformance) {
                ((TextView) ratingSliderView.findViewById(R.id.player_name)).setText(batsmanPerformance.shortName);
                 // A batsman still to bat shows "(DNB)" in place of the score, with the other
                 // figure fields blanked.
                 if(!batsmanPerformance.stillToBat) {
                      ((TextView) ratingSliderView.findViewById(R.id.player_out_string)).setText(batsmanPerformance.outString);
                      ((TextView) ratingSliderView.findViewById(R.id.player_score)).setText(batsmanPerformance.runs);
                      ((TextView) ratingSliderView.findViewById(R.id.player_score_deliveries)).setText("(" + batsmanPerformance.deliveries + ")");
                      ((TextView) ratingSliderView.findViewById(R.id.player_stats)).setText("4sx" + batsmanPerformance.fours + ", 6sx" + batsmanPerformance.sixes + ", Sr " + batsmanPerformance.strikeRate);
                 }else{
                     ((TextView) ratingSliderView.findViewById(R.id.player_out_string)).setText("");
                     ((TextView) ratingSliderView.findViewById(R.id.player_score)).setText("(DNB)");
                     ((TextView) ratingSliderView.findViewById(R.id.player_score_deliveries)).setText("");
                     ((TextView) ratingSliderView.findViewById(R.id.player_stats)).setText("");
                 }
            }else{
                ((TextView) ratingSliderView.findViewById(R.id.player_name)).setText(bowlerPerformance.shortName);
                ((TextView) ratingSliderView.findViewById(R.id.player_out_string)).setVisibility(View.INVISIBLE);
                ((TextView) ratingSliderView.findViewById(R.id.player_score)).setText(bowlerPerformance.runs + "/" + bowlerPerformance.wickets);
                ((TextView) ratingSliderView.findViewById(R.id.player_score_deliveries)).setText("(" + bowlerPerformance.over + " overs)");
                ((TextView) ratingSliderView.findViewById(R.id.player_stats)).setText("Maidens " + bowlerPerformance.maidens + ", Economy " + bowlerPerformance.economyRate);
            }

            // Without a picture URL the image view keeps whatever the layout shows.
            ImageLoaderView playerPic = (ImageLoaderView) ratingSliderView.findViewById(R.id.player_profile_img);
            if (!Util.isNullOrEmpty(rating.getPlayerPicUrl())) {
                playerPic.displayImage(rating.getPlayerPicUrl(), R.drawable.person_place_holder);
            }

            //total ratings
            Long totalRatings = (long) (rating.getPoorRatingsCount() + rating.getAverageRatingsCount() + rating.getGreatRatingsCount() + rating.getExcellantRatingsCount() + rating.getAwesomeRatingsCount());

            // The chart is updated only when there are ratings and a maximum, which also rules out
            // division by zero.
            if (totalRatings > 0 && rating.getMaxRatingsCount() > 0) {
                //set total ratings text
                ((TextView) ratingSliderView.findViewById(R.id.total_ratings_text)).setText(totalRatings.toString() + " total reviews.");

                //update graph
                TextView awesomeMarker = (TextView) ratingSliderView.findViewById(R.id.awesome_bar_marker);
                LinearLayout.LayoutParams awesomeMarkerLP = (LinearLayout.LayoutParams) awesomeMarker.getLayoutParams();
                // Each bar's weight is its count as a percentage of the largest count, e.g. 2 of a
                // maximum 8 gives 25 and the largest bar gets 100.
                awesomeMarkerLP.weight = (((float) rating.getAwesomeRatingsCount() / (float) rating.getMaxRatingsCount()) * 100);
                awesomeMarker.setLayoutParams(awesomeMarkerLP);

                TextView excellantMarker = (TextView) ratingSliderView.findViewById(R.id.excellant_bar_marker);
                LinearLayout.LayoutParams excellantMarkerLP = (LinearLayout.LayoutParams) excellantMarker.getLayoutParams();
                excellantMarkerLP.weight = (((float) rating.getExcellantRatingsCount() / (float) rating.getMaxRatingsCount()) * 100);
                excellantMarker.setLayoutParams(excellantMarkerLP);

                TextView greatMarker = (TextView) ratingSliderView.findViewById(R.id.great_bar_marker);
                LinearLayout.LayoutParams greatMarkerLP = (LinearLayout.LayoutParams) greatMarker.getLayoutParams();
                greatMarkerLP.weight = (((float) rating.getGreatRatingsCount() / (float) rating.getMaxRatingsCount()) * 100);
                greatMarker.setLayoutParams(greatMarkerLP);

                TextView averageMarker = (TextView) ratingSliderView.findViewById(R.id.average_bar_marker);
                LinearLayout.LayoutParams averageMarkerLP = (LinearLayout.LayoutParams) averageMarker.getLayoutParams();
                averageMarkerLP.weight = (((float) rating.getAverageRatingsCount() / (float) rating.getMaxRatingsCount()) * 100);
                averageMarker.setLayoutParams(averageMarkerLP);

                TextView poorMarker = (TextView) ratingSliderView.findViewById(R.id.poor_bar_marker);
                LinearLayout.LayoutParams poorMarkerLP = (LinearLayout.LayoutParams) poorMarker.getLayoutParams();
                poorMarkerLP.weight = (((float) rating.getPoorRatingsCount() / (float) rating.getMaxRatingsCount()) * 100);
                poorMarker.setLayoutParams(poorMarkerLP);
            }

            //star ratings
            ((TextView) ratingSliderView.findViewById(R.id.overall_rating)).setTypeface(Application.big_noodle_titling_tf);
            // The average rating is shown as given, e.g. 3.5 displays "3.5".
            double currentRating = rating.getRating();
            final int myRating = rating.getMyRating();
            ((TextView) ratingSliderView.findViewById(R.id.overall_rating)).setText(String.valueOf(currentRating));
            // The stars show the viewer's own rating, not the average shown above.
            updateStars(ratingSliderView, myRating, true);


            TextView rateNowTextView = (TextView) ratingSliderView.findViewById(R.id.rate_now_textview);
            // A positive own rating turns the label green with text such as "4/5" and highlights
            // the matching category, where 1 is poor, 2 average, 3 great, 4 excellent and 5
            // awesome.
            if (myRating > 0) {
                rateNowTextView.setBackgroundColor(Color.parseColor("#5cc04e"));
                rateNowTextView.setText(myRating + "/5");

                if (myRating == 1) {
                    ((TextView) ratingSliderView.findViewById(R.id.poor_label)).setTextColor(Color.parseColor("#ea690d"));
                } else {
                    ((TextView) ratingSliderView.findViewById(R.id.poor_label)).setTextColor(Color.parseColor("#666666"));
                }
                // Only the average choice also recolours its bar marker; that colour is not reset
                // in the other branches.
                if (myRating == 2) {
                    ((TextView) ratingSliderView.findViewById(R.id.average_label)).setTextColor(Color.parseColor("#ea690d"));
                    ((TextView) ratingSliderView.findViewById(R.id.average_bar_marker)).setBackgroundColor(Color.parseColor("#ea690d"));
                } else {
                    ((TextView) ratingSliderView.findViewById(R.id.average_label)).setTextColor(Color.parseColor("#666666"));
                }
                if (myRating == 3) {
                    ((TextView) ratingSliderView.findViewById(R.id.great_label)).setTextColor(Color.parseColor("#ea690d"));
                } else {
                    ((TextView) ratingSliderView.findViewById(R.id.great_label)).setTextColor(Color.parseColor("#666666"));
                }
                if (myRating == 4) {
                    ((TextView) ratingSliderView.findViewById(R.id.excellant_label)).setTextColor(Color.parseColor("#ea690d"));
                } else {
                    ((TextView) ratingSliderView.findViewById(R.id.excellant_label)).setTextColor(Color.parseColor("#666666"));
                }
                if (myRating == 5) {
                    ((TextView) ratingSliderView.findViewById(R.id.awesome_label)).setTextColor(Color.parseColor("#ea690d"));
                } else {
                    ((TextView) ratingSliderView.findViewById(R.id.awesome_label)).setTextColor(Color.parseColor("#666666"));
                }
            } else {
                // With no own rating, the "rate now" prompt returns and all five pointer images
                // are hidden.
                rateNowTextView.setBackgroundResource(R.drawable.rate_now);
                rateNowTextView.setText(R.string.rate_now);
                ((ImageView) ratingSliderView.findViewById(R.id.pointer_one)).setVisibility(View.INVISIBLE);
                ((ImageView) ratingSliderView.findViewById(R.id.pointer_two)).setVisibility(View.INVISIBLE);
                ((ImageView) ratingSliderView.findViewById(R.id.pointer_three)).setVisibility(View.INVISIBLE);
                ((ImageView) ratingSliderView.findViewById(R.id.pointer_four)).setVisibility(View.INVISIBLE);
                ((ImageView) ratingSliderView.findViewById(R.id.pointer_five)).setVisibility(View.INVISIBLE);
            }

            // Each star gets a listener carrying its value from 1 to 5, the performance and this
            // type, so tapping a star rates with that value.
            final Integer ratingType = isBatsmanPerformance ? FullScorecardAdapter.RATING_TYPE_BATSMAN : FullScorecardAdapter.RATING_TYPE_BOWLER;
            if((isBatsmanPerformance && !batsmanPerformance.stillToBat) || !isBatsmanPerformance) {
                 ((ImageView) ratingSliderView.findViewById(R.id.star_one)).setOnClickListener(new StarClickListener(fragment,
                                                                                                (isBatsmanPerformance ? batsmanPerformance:bowlerPerformance), 1, ratingType, true));
                 ((ImageView) ratingSliderView.findViewById(R.id.star_two)).setOnClickListener(new StarClickListener(fragment,
                                                                                                     (isBatsmanPerformance ? batsmanPerformance:bowlerPerformance), 2, ratingType, true));
                 ((ImageView) ratingSliderView.findViewById(R.id.star_three)).setOnClickListener(new StarClickListener(fragment,
                                                                                                     (isBatsmanPerformance ? batsmanPerformance:bowlerPerformance), 3, ratingType, true));
                 ((ImageView) ratingSliderView.findViewById(R.id.star_four)).setOnClickListener(new StarClickListener(fragment,
                                                                                                    (isBatsmanPerformance ? batsmanPerformance:bowlerPerformance), 4, ratingType, true));
                 ((ImageView) ratingSliderView.findViewById(R.id.star_five)).setOnClickListener(new StarClickListener(fragment,
                                                                                                    (isBatsmanPerformance ? batsmanPerformance:bowlerPerformance), 5, ratingType, true));
            }else if((isBatsmanPerformance && batsmanPerformance.stillToBat)){
                // A batsman still to bat gets no star listeners and no rate label.
                rateNowTextView.setVisibility(View.GONE);
            }

            ((TextView) ratingSliderView.findViewById(R.id.awesome_rating_count)).setText("(" + String.valueOf(rating.getAwesomeRatingsCount()) + ")");
            ((TextView) ratingSliderView.findViewById(R.id.excellant_rating_count)).setText("(" + String.valueOf(rating.getExcellantRatingsCount()) + ")");
            ((TextView) ratingSliderView.findViewById(R.id.great_rating_count)).setText("(" + String.valueOf(rating.getGreatRatingsCount()) + ")");
            ((TextView) ratingSliderView.findViewById(R.id.average_rating_count)).setText("(" + String.valueOf(rating.getAverageRatingsCount()) + ")");
            ((TextView) ratingSliderView.findViewById(R.id.poor_rating_count)).setText("(" + String.valueOf(rating.getPoorRatingsCount()) + ")");


            // Pages whose rating has no thread keep their list view as the layout and any earlier
            // adapter left it.
            if (rating.isContainingUserComments()) {
                final ListView userCommentsListview = (ListView) ratingSliderView.findViewById(R.id.user_commments_listview);
                // The comment count is captured once, so the "show older" check below compares
                // against the total known when the page was filled.
                final int childCommentsCount = rating.getChildCommentCount();
                ((TextView) ratingSliderView.findViewById(R.id.last_user_comment_id)).setText(rating.getParentCommentId());
                List<UserComment> userComments = rating.getChildComments();
                final RelativeLayout showOlderComs = (RelativeLayout) ratingSliderView.findViewById(R.id.show_older_comments);
                // Older comments exist when fewer arrived than the total, e.g. 10 of 25 shows the
                // button.
                if (userComments.size() < childCommentsCount) {
                    final ProgressBar progBar = (ProgressBar) ratingSliderView.findViewById(R.id.load_older_comments_progress);
                    showOlderComs.setVisibility(View.VISIBLE);
                    showOlderComs.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            progBar.setVisibility(View.VISIBLE);
                            String url = "comments/parent";
                            // Reads the current cached list at click time, so comments posted or
                            // loaded since the page was built are included; its first entry
                            // anchors the request.
                            final List<UserComment> userComments = userCommentsMap.get(performanceId);
                            Map<String, Object> params = new LinkedHashMap<String, Object>();
                            params.put("parentCommentId", rating.getParentCommentId());
                            // Requests 10 comments older than the current first one, via the
                            // parent id, that anchor and Direction.UP.
                            params.put("currentCommentId", userComments.get(0).getId());
                            params.put("size", 10);
                            params.put("direction", Direction.UP.toString());
                            url = Util.addArgument(url, params);

                            new AsyncDataLoader(fragment.getActivity(), false, false, APIVersion.VERSION_2) {
                                @Override
                                protected void onLoadComplete(JSONObject data) {
                                    // The progress bar is hidden on every completion, even when
                                    // the response has no "data".
                                    progBar.setVisibility(View.GONE);

                                    if (data != null && data.has("data")) {
                                        try {
                                            JSONArray childComments = data.getJSONArray("data");

                                            ArrayList<UserComment> newUserComments = new ArrayList<UserComment>();
                                            for (int i = 0; i < childComments.length(); i++) {
                                                UserComment comment = createUserCommentFromJson(childComments.getJSONObject(i));
                                                newUserComments.add(comment);
                                            }

                                            // The older batch is placed before the existing list,
                                            // keeping oldest first, e.g. 10 new plus 10 cached
                                            // give 20 entries.
                                            newUserComments.addAll(userComments);

                                            userCommentsMap.put(performanceId, newUserComments);
                                            RatingUserCommentsAdapter adapter = (RatingUserCommentsAdapter) userCommentsListview.getAdapter();

                                            // The adapter set when the page was filled is reused
                                            // and given the new merged list.
                                            adapter.setUsercommentsList(newUserComments);
                                            adapter.notifyDataSetChanged();
                                            userCommentsListview.smoothScrollToPosition(0);

                                            // Continuing the example, 20 of 25 keeps the button;
                                            // the next batch of 5 reaches 25 and hides it.
                                            if (childCommentsCount > newUserComments.size()) {
                                                showOlderComs.setVisibility(View.VISIBLE);
                                            } else {
                                                showOlderComs.setVisibility(View.GONE);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }.execute(url);
                        }
                    });
                } else {
                    showOlderComs.setVisibility(View.GONE);
                }
                // The list from the rating response is cached only when this id has none yet, so
                // comments posted or loaded earlier stay for a rebuilt page.
                if (userCommentsMap.get(performanceId) == null) {
                    userCommentsMap.put(performanceId, userComments);
                }
                // This adapter uses the rating's own list; in the cache-hit path instantiateItem
                // then swaps in the cached list.
                RatingUserCommentsAdapter adapter = new RatingUserCommentsAdapter(fragment.getActivity(), R.layout.rating_comments, userComments, fragment);
                userCommentsListview.setAdapter(adapter);
                userCommentsListview.setVisibility(View.VISIBLE);
            }
    }

    /**
     * Star n is orange when the rounded rating is at least n; otherwise it shows the empty grey
     * star in detail mode or the plain grey star elsewhere.
     */
    public void updateStars(View ratingSliderView, double currentRating, boolean isDetail){
        // Math.round rounds halves up, e.g. 2.5 lights three stars and 2.4 two; values above 5
        // light all five.
        long roundedRating = Math.round(currentRating);
        int starId = isDetail ? R.drawable.star_grey_empty: R.drawable.star_grey;
        if(roundedRating > 0) {
            if (roundedRating > 0) {
                ((ImageView) ratingSliderView.findViewById(R.id.star_one)).setImageResource(R.drawable.star_orange);
            } else {
                ((ImageView) ratingSliderView.findViewById(R.id.star_one)).setImageResource(starId);
            }
            if (roundedRating > 1) {
                ((ImageView) ratingSliderView.findViewById(R.id.star_two)).setImageResource(R.drawable.star_orange);
            } else {
                ((ImageView) ratingSliderView.findViewById(R.id.star_two)).setImageResource(starId);
            }
            if (roundedRating > 2) {
                ((ImageView) ratingSliderView.findViewById(R.id.star_three)).setImageResource(R.drawable.star_orange);
            } else {
                ((ImageView) ratingSliderView.findViewById(R.id.star_three)).setImageResource(starId);
            }
            if (roundedRating > 3) {
                ((ImageView) ratingSliderView.findViewById(R.id.star_four)).setImageResource(R.drawable.star_orange);
            } else {
                ((ImageView) ratingSliderView.findViewById(R.id.star_four)).setImageResource(starId);
            }
            if (roundedRating > 4) {
                ((ImageView) ratingSliderView.findViewById(R.id.star_five)).setImageResource(R.drawable.star_orange);
            } else {
                ((ImageView) ratingSliderView.findViewById(R.id.star_five)).setImageResource(starId);
            }
        }else{
            ((ImageView) ratingSliderView.findViewById(R.id.star_one)).setImageResource(starId);
            ((ImageView) ratingSliderView.findViewById(R.id.star_two)).setImageResource(starId);
            ((ImageView) ratingSliderView.findViewById(R.id.star_three)).setImageResource(starId);
            ((ImageView) ratingSliderView.findViewById(R.id.star_four)).setImageResource(starId);
            ((ImageView) ratingSliderView.findViewById(R.id.star_five)).setImageResource(starId);
        }
    }

    /**
     * Only the view is removed; both caches keep this performance, so re-creating the page renders
     * it from the cache.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    /**
     * Replaces the cached rating for this id; pages built after this render it without a fetch,
     * but a page already on screen is not redrawn by this call.
     */
    public void addPerformanceRating(String performanceId, PerformanceRating performanceRating){
        performanceRatings.put(performanceId, performanceRating);
    }

    /**
     * Empties both caches, so every page built after this fetches its rating again and takes its
     * comments from that fresh response.
     */
    public void clearPerformances(){
        performanceRatings.clear();
        userCommentsMap.clear();
    }

}
