/*
 * Shows the comments on one ball-by-ball commentary entry, with a header card above the list that
 * shows the delivery's over and ball, its runs, an extra label and the commentary text. The base
 * class BaseMatchCommentsFragment supplies the dao field, commentaryId, matchId and the base
 * processData. The header is filled from the locally stored commentary row when one exists;
 * otherwise it is filled from the "event" object in the server response. The loadEvent flag
 * records which of the two applies and chooses the API endpoint. When no commentaryText argument
 * is given, that text is built from the header and exposed through getCommentaryText.
 */
package com.torvilin.android.app.fragment;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvilin.android.dao.CommentaryCommentsDao;
import com.torvilin.android.dao.CommentaryDao;
import com.torvilin.android.model.Match;
import com.torvilin.android.sqlite.DBCursor;
import com.torvilin.android.util.Util;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentaryCommentsFragment extends BaseMatchCommentsFragment {

    private RelativeLayout commentaryLayout;
    private Match match;
    /**
     * Stays true until a stored commentary row is found, and then selects the "commentaryComments"
     * endpoint, which can return the "event" data for the header.
     */
    private boolean loadEvent = true;
    /**
     * Set only by processData from the response's "event" object.
     */
    private JSONObject event;
    private String commentaryText = null;

    public void onCreate(Bundle savedInstanceState) {
        try {
            commentaryText = getArguments().getString("commentaryText");
            match = (Match) getArguments().getSerializable("match");
            // dao is assigned before super.onCreate runs, so it is already set during the base
            // class's creation.
            dao = new CommentaryCommentsDao(getActivity());
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg), null, getActivity());
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            view = super.onCreateView(inflater, container, savedInstanceState);

            // The header card is inflated without a parent and added to the container, which this
            // fragment makes visible.
            commentaryLayout = (RelativeLayout) inflater.inflate(R.layout.commentary_context, null);
            LinearLayout contextContainer = (LinearLayout) view.findViewById(R.id.commentary_context_container);
            contextContainer.setVisibility(View.VISIBLE);
            contextContainer.addView(commentaryLayout);

            CommentaryDao commentaryDao = new CommentaryDao(getActivity());
            DBCursor cursor = commentaryDao.findByCommentaryId(commentaryId);
            try {
                // On a fresh cursor this moves to the first row; a stored row means the header
                // comes from local data and the event need not be fetched.
                if (cursor.moveToNext()) {
                    loadEvent = false;
                    updateEvent(cursor);
                } else {
                    // event is still null at this point unless processData has already run, and in
                    // that case updateEvent does nothing.
                    updateEvent(event);
                }
            }
            catch (Exception e) { }
            finally {
                cursor.close();
            }
            commentaryDao.close();
        } catch (Exception e) {
            Application.showAlertDialog(getActivity().getResources().getString(R.string.error_generic_msg), null, getActivity());
            e.printStackTrace();
            view = null;
        }
        return view;
    }

    @Override
    protected Match getMatch() {
        return match;
    }

    public String getCommentaryId() {
        return commentaryId;
    }

    @Override
    protected String getCommentaryText() {
        return commentaryText;
    }

    /**
     * For example, with loadEvent true, no pagination, matchId "m1", commentaryId "c1" and no
     * match, the URL is
     * "commentaries/commentaryComments?size=10&matchId=m1&commentaryId=c1&includeMiniScorecard=true".
     * A paged request switches to "comments" and adds "&commentId=" with the DAO's last id, and it
     * never asks for the mini scorecard.
     */
    @Override
    public String getApiUrl(boolean pagination) {
        StringBuilder sb = new StringBuilder();
        sb.append("commentaries/")
                .append(loadEvent && !pagination ? "commentaryComments" : "comments")
                .append("?size=10")
                .append(pagination ? "&commentId=" + dao.getLastId() : "")
                .append("&matchId=").append(matchId)
                .append(Util.isNullOrEmpty(commentaryId) ? "" : "&commentaryId=" + commentaryId)
                .append(match == null && !pagination ? "&includeMiniScorecard=true" : "");
        return sb.toString();
    }

    /**
     * It refreshes the header from "event" and replaces match with the converted "miniScorecard"
     * before delegating. A JSON error in either step skips the base processing and returns null.
     */
    public Boolean processData(JSONObject data, boolean pagination) {
        try {
            if (data.has("event")) {
                event = data.getJSONObject("event");
                updateEvent(event);
            }
            if (data.has("miniScorecard")) {
                JSONObject scoreBoardObject = data.getJSONObject("miniScorecard");
                match = MatchDetailFragment.convertJsonToMatch(scoreBoardObject);
            }
            return super.processData(data, pagination);
        } catch (JSONException je) {}
        return null;
    }

    /**
     * An over summary puts its "overTotal" in the score view and hides the over.ball label. A
     * delivery then writes its run count into the score view and shows its over.ball label, for
     * example overNo 12 and deliveryNo 3 give "12.3". Only the first entry of "commentaries" is
     * shown.
     */
    private void updateEvent(JSONObject event) {
        try {
            if (event != null && commentaryLayout != null) {
                JSONObject delivery = null;
                JSONObject overSummary = null;
                JSONObject commentary = null;

                if (event.has("delivery")) {
                    delivery = event.getJSONObject("delivery");
                }
                if (event.has("overSummary")) {
                    overSummary = event.getJSONObject("overSummary");
                }
                if (event.has("commentaries")) {
                    JSONArray commentaryArray = event.getJSONArray("commentaries");
                    if (commentaryArray != null && commentaryArray.length() > 0) {
                        commentary = (JSONObject) commentaryArray.get(0);
                    }
                }

                TextView scoreTv = (TextView) commentaryLayout.findViewById(R.id.commentary_score);
                TextView deliveryTv = (TextView) commentaryLayout.findViewById(R.id.commentary_delivery);

                if (overSummary != null && overSummary.length() > 0) {
                    scoreTv.setText(overSummary.getString("overTotal"));
                    scoreTv.setVisibility(View.VISIBLE);
                    deliveryTv.setVisibility(View.GONE);
                }
                if (commentary != null) {
                    TextView commentTv = (TextView) commentaryLayout.findViewById(R.id.commentary_text);
                    commentTv.setText(commentary.getString("comments"));
                }
                if (delivery != null && delivery.length() > 0) {
                    deliveryTv.setText(new StringBuilder(delivery.getString("overNo")).append(".").append(delivery.getString("deliveryNo")).toString());
                    Integer score = delivery.getInt("score");
                    scoreTv.setText(score.toString());
                    scoreTv.setVisibility(View.VISIBLE);

                    GradientDrawable drawable = (GradientDrawable) scoreTv.getBackground();
                    if (drawable != null) {
                        // Runs are coloured in three bands: above 3, from 1 to 3, and 0 or less.
                        if (score > 3) {
                            drawable.setColor(Color.parseColor("#663399"));
                            scoreTv.setTextColor(Color.WHITE);
                        } else if (score > 0) {
                            drawable.setColor(Color.parseColor("#99CC00"));
                            scoreTv.setTextColor(Color.WHITE);
                        } else {
                            drawable.setColor(Color.parseColor("#CBCBCB"));
                            scoreTv.setTextColor(Color.WHITE);
                        }
                    }

                    TextView scoreExtraTv = (TextView) commentaryLayout.findViewById(R.id.commentary_score_extra);
                    String scoreExtra = "";

                    // A delivery with "outType" is labelled "W", whatever its ball type.
                    if (delivery.has("outType")) {
                        scoreExtra = "W";
                    } else {
                        // An ordinary ball has no "ballType" and no extra label.
                        JSONObject ballType = delivery.optJSONObject("ballType");
                        if (ballType != null && ballType.has("id")) {
                            Integer ballTypeId = ballType.getInt("id");
                            // Ids 2, 6, 7 and 8 all give "NB"; any id not listed gives no label.
                            switch (ballTypeId) {
                                case 2:
                                    scoreExtra = "NB";
                                    break;
                                case 3:
                                    scoreExtra = "WB";
                                    break;
                                case 4:
                                    scoreExtra = "LB";
                                    break;
                                case 5:
                                    scoreExtra = "B";
                                    break;
                                case 6:
                                    scoreExtra = "NB";
                                    break;
                                case 7:
                                    scoreExtra = "NB";
                                    break;
                                case 8:
                                    scoreExtra = "NB";
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    // The label is only ever made visible here, never hidden, so a label shown
                    // earlier stays visible when a later delivery has none.
                    if (!Util.isNullOrEmpty(scoreExtra)) {
                        scoreExtraTv.setVisibility(View.VISIBLE);
                        scoreExtraTv.setText(scoreExtra);

                        GradientDrawable gDrawable = (GradientDrawable) scoreExtraTv.getBackground();
                        if (gDrawable != null) {
                            // The "W" label gets its own background colour, and every other extra
                            // label shares a second colour.
                            if (scoreExtra.compareToIgnoreCase("W") == 0) {
                                gDrawable.setColor(Color.parseColor("#D53333"));
                            } else {
                                gDrawable.setColor(Color.parseColor("#FF9900"));
                            }
                        }
                    }
                    // If commentaryText is not set then load it with commentary text
                    if (commentaryText == null) {
                        // This is reached only when a delivery is present, so an over summary
                        // alone never sets commentaryText.
                        commentaryText = deliveryTv.getText().toString();
                        if (commentary != null) {
                            commentaryText += " " + commentary.getString("comments");
                        }
                    }
                }
            }
        } catch (JSONException je) {}
    }

    /**
     * Fills the header from a stored commentary row, whose columns already hold the over.ball text
     * and the extra label. event_type decides what is shown: 6 shows only the score, 2 hides both
     * the score and the over.ball label, and any other value shows both.
     */
    private void updateEvent(DBCursor cursor) {
        try {
            if (commentaryLayout != null) {

                TextView scoreTv = (TextView) commentaryLayout.findViewById(R.id.commentary_score);
                TextView deliveryTv = (TextView) commentaryLayout.findViewById(R.id.commentary_delivery);

                Integer eventType = cursor.getInt("event_type");

                if (eventType == 6) {
                    scoreTv.setVisibility(View.VISIBLE);
                    deliveryTv.setVisibility(View.GONE);
                } else if (eventType == 2) {
                    scoreTv.setVisibility(View.GONE);
                    deliveryTv.setVisibility(View.GONE);
                } else {
                    scoreTv.setVisibility(View.VISIBLE);
                    deliveryTv.setVisibility(View.VISIBLE);
                }

                TextView commentTv = (TextView) commentaryLayout.findViewById(R.id.commentary_text);
                commentTv.setText(cursor.getString("commentary"));
                deliveryTv.setText(cursor.getString("delivery"));
                Integer score = cursor.getInt("score");
                scoreTv.setText(score.toString());

                GradientDrawable drawable = (GradientDrawable) scoreTv.getBackground();
                // The score starts grey, and only rows with event_type 1 are recoloured by the
                // same run bands as the JSON path.
                drawable.setColor(Color.parseColor("#CBCBCB"));
                scoreTv.setTextColor(Color.WHITE);
                if (drawable != null && eventType == 1) {
                    if (score > 3) {
                        drawable.setColor(Color.parseColor("#663399"));
                        scoreTv.setTextColor(Color.WHITE);
                    } else if (score > 0) {
                        drawable.setColor(Color.parseColor("#99CC00"));
                        scoreTv.setTextColor(Color.WHITE);
                    }
                }

                TextView scoreExtraTv = (TextView) commentaryLayout.findViewById(R.id.commentary_score_extra);
                String scoreExtra = cursor.getString("score_extra");
                if (!Util.isNullOrEmpty(scoreExtra)) {
                    scoreExtraTv.setVisibility(View.VISIBLE);
                    scoreExtraTv.setText(scoreExtra);

                    GradientDrawable gDrawable = (GradientDrawable) scoreExtraTv.getBackground();
                    if (gDrawable != null) {
                        if (scoreExtra.compareToIgnoreCase("W") == 0) {
                            gDrawable.setColor(Color.parseColor("#D53333"));
                        } else {
                            gDrawable.setColor(Color.parseColor("#FF9900"));
                        }
                    }
                }
                // If commentaryText is not set then load it with commentary text
                if (commentaryText == null) {
                    commentaryText = deliveryTv.getText().toString();
                    // Unlike the JSON path, this always appends the commentary text, even when it
                    // is empty.
                    commentaryText += " " + commentTv.getText().toString();
                }
            }
        } catch (Exception e) {}
    }
}
