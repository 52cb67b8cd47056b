/*
 * Turns each row of a commentary cursor into a list item. newView inflates the layout once per
 * view and caches its child views in a CommentaryDataAndViewHolder, and bindView fills them from
 * cursor columns. List views are reused, so bindView sets every field's visibility and look on
 * both branches, and nothing from an earlier row shows through on the next. Over-summary rows get
 * their own background and host the two ad views owned by the CommentaryFragment, which are moved
 * over from whichever row held them before. Click handlers built on each bind pass the row's ids
 * to the tag, share, full-screen image and add-comment flows, and the shared CommentaryDao is
 * written when a comment share finishes.
 */
package com.torvilin.android.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvilin.android.app.fragment.AddNewCommentFragment;
import com.torvilin.android.app.fragment.CommentaryFragment;
import com.torvilin.android.app.fragment.FullScreenImageFragment;
import com.torvilin.android.app.fragment.MatchDetailFragment;
import com.torvilin.android.dao.CommentaryDao;
import com.torvilin.android.enums.MatchStatus;
import com.torvilin.android.enums.Tag;
import com.torvilin.android.listner.impl.CommentFacebookShareListener;
import com.torvilin.android.listner.impl.CommentaryFacebookShareListener;
import com.torvilin.android.listner.impl.CommentaryTagListner;
import com.torvilin.android.model.Match;
import com.torvilin.android.sqlite.DBCursor;
import com.torvilin.android.util.Util;
import com.torvilin.android.view.ImageLoaderView;
import com.torvilin.android.view.PictureImageView;
import com.torvilin.android.view.PictureSelection;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.CustomFragmentActivity;
import com.talrimex.cricket.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cursor adapter for the commentary list; it holds the activity, DAO, fragment and match id that
 * its per-row listeners need.
 */
public class CommentaryAdapter extends CustomCursorAdapter {

    /**
     * Used to start the full-screen image and add-comment fragments and to read string resources;
     * it is typed as CustomFragmentActivity because the start methods called below are called on
     * that type.
     */
    protected CustomFragmentActivity context;
    /**
     * Passed to the like and commentary share listeners, and written directly when a comment share
     * completes.
     */
    protected CommentaryDao commentaryDao;
    /**
     * Supplies the ad views and ad-loaded state, receives row clicks, and is the route through its
     * parent fragment to the current match.
     */
    protected CommentaryFragment commentaryFragment;
    /**
     * Passed unchanged to each like listener.
     */
    private String matchId = null;

    /**
     * Constructor, inits member variables
     */
    public CommentaryAdapter(CustomFragmentActivity context, CommentaryDao commentaryDao, CommentaryFragment commentaryFragment,
            final String matchId) {
        super(context, null, false);
        this.context = context;
        this.commentaryDao = commentaryDao;
        this.commentaryFragment = commentaryFragment;
        this.matchId = matchId;
    }

    /**
     * The row-click and picture listeners read this field when they fire, so they see the new
     * fragment at once. Tag and share listeners already attached keep the fragment they were built
     * with until their row is bound again.
     */
    public void setCommentaryFragment(CommentaryFragment commentaryFragment) {
        this.commentaryFragment = commentaryFragment;
    }

    /**
     * Inflates one row without attaching it to parent and stores its holder as the view tag, so
     * bindView needs no findViewById lookups when the view is reused.
     */
    @Override
    public View newView(Context context, DBCursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.commentary_list_item, parent, false);
        CommentaryDataAndViewHolder holder = getDataAndViewHolder(v);
        v.setTag(holder);
        return v;
    }

    /**
     * Fills a possibly recycled row from the cursor's current row. Every section below sets
     * visibility on each branch because the view may still show the previous row's state. Tweet
     * rows are first drawn like the others, and then their name, picture and text are overwritten
     * at the end.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void bindView(View view, Context context, final DBCursor cursor) {
        try {
            // Storing/extracting data from holder object
            CommentaryDataAndViewHolder holder = (CommentaryDataAndViewHolder)view.getTag();
            // Held in a final local so the thumbnail, picture and share listeners built below use
            // this row's id even after the cursor has moved on.
            final String commentaryId = cursor.getString("commentary_id");
            final boolean isTweet = cursor.getBoolean("is_tweet");

            // Setting the customized background and perceived row sizes (event type 6 is an over row)
            int eventType = cursor.getInt("event_type");
            // Normal rows reset the background, ad containers and offsets that an over-summary row
            // may have left on this recycled view.
            if (eventType != CommentaryDao.EVENT_TYPE_OVER_SUMMARY) {
                holder.rootContainer.setBackgroundResource(R.drawable.commentray_seprator);
                holder.adView.setVisibility(View.GONE);
                holder.customAdView.setVisibility(View.GONE);
                // setTranslationY exists only from API 11, hence the version check and the
                // TargetApi annotation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    holder.rootContainerWrapper.setTranslationY(0);
                    holder.rootChildContainer.setTranslationY(0);
                }
            } else {
                holder.rootContainer.setBackgroundResource(R.drawable.commentary_over_bg_tile);
                holder.adView.setVisibility(View.VISIBLE);
                holder.customAdView.setVisibility(View.VISIBLE);
                // Attaching Google Ad View...
                PublisherAdView adView = commentaryFragment.getAdView1();
                // A View can have only one parent, so the shared ad view is detached from the row
                // that last held it before it is added here. The parent check skips the move when
                // this row already holds it, and the first ad is attached only once the fragment
                // reports it loaded.
                if (commentaryFragment.isAdLoaded() && adView != null && adView.getParent() != holder.adView) {
                    ViewGroup p = (ViewGroup) adView.getParent();
                    if (p != null) {
                        p.removeView(adView);
                    }
                    holder.adView.addView(adView);
                }
                PublisherAdView adView2 = commentaryFragment.getAdView2();
                // The second ad is moved the same way but without any loaded check.
                if (adView2 != null && adView2.getParent() != holder.customAdView) {
                    ViewGroup p = (ViewGroup) adView2.getParent();
                    if (p != null) {
                        p.removeView(adView2);
                    }
                    holder.customAdView.addView(adView2);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // Over rows lift the wrapper by 5dp and push the inner container down by 7dp,
                    // both converted to pixels by Util.dpToPixel.
                    holder.rootContainerWrapper.setTranslationY(-Util.dpToPixel(5));
                    holder.rootChildContainer.setTranslationY(Util.dpToPixel(7));
                }
            }

            // Setting the delivery field
            String delivery = cursor.getString("delivery");
            // Over-summary rows never show a delivery label, even when the column has text.
            if (!Util.isNullOrEmpty(delivery) && eventType != CommentaryDao.EVENT_TYPE_OVER_SUMMARY) {
                holder.delivery.setVisibility(View.VISIBLE);
                holder.delivery.setText(delivery);
            } else {
                holder.delivery.setVisibility(View.GONE);
            }

            // Setting the score field
            int score = cursor.getInt("score");
            // A score of -1 or less hides the badge; 0 still shows it.
            if (score > -1) {
                holder.score.setVisibility(View.VISIBLE);
                holder.score.setText(String.format("%d", score));
                // The badge background must be a GradientDrawable so that its fill can be
                // recoloured. Over rows use one fixed fill with black text. Other rows pick a fill
                // by band, all with white text: above 3 (for example 4 or 6), 1 to 3, and 0.
                GradientDrawable scoreDrawable = (GradientDrawable)holder.score.getBackground();
                if (scoreDrawable != null) {
                    if (eventType == CommentaryDao.EVENT_TYPE_OVER_SUMMARY) {
                        scoreDrawable.setColor(Color.parseColor("#A5A5A5"));
                        holder.score.setTextColor(Color.BLACK);
                    } else {
                        if (score > 3) {
                            scoreDrawable.setColor(Color.parseColor("#663399"));
                            holder.score.setTextColor(Color.WHITE);
                        } else if (score > 0) {
                            scoreDrawable.setColor(Color.parseColor("#99CC00"));
                            holder.score.setTextColor(Color.WHITE);
                        } else {
                            scoreDrawable.setColor(Color.parseColor("#CBCBCB"));
                            holder.score.setTextColor(Color.WHITE);
                        }
                    }
                }
            } else {
                holder.score.setVisibility(View.GONE);
            }

            // Setting the score_extra field
            String scoreExtra = cursor.getString("score_extra");
            if (!Util.isNullOrEmpty(scoreExtra)) {
                holder.scoreExtra.setVisibility(View.VISIBLE);
                holder.scoreExtra.setText(scoreExtra);
                GradientDrawable scoreExtraDrawable = (GradientDrawable)holder.scoreExtra.getBackground();
                if (scoreExtraDrawable != null) {
                    // A value of W, in either case, gets its own fill; every other non-empty extra
                    // gets a second fill.
                    if (scoreExtra.compareToIgnoreCase("W") == 0) {
                        scoreExtraDrawable.setColor(Color.parseColor("#D53333"));
                    } else {
                        scoreExtraDrawable.setColor(Color.parseColor("#FF9900"));
                    }
                }
            } else {
                holder.scoreExtra.setVisibility(View.GONE);
            }

            // Setting the commentary text field
            String commentary = cursor.getString("commentary");
            if (!Util.isNullOrEmpty(commentary)) {
                holder.commentary.setVisibility(View.VISIBLE);
                holder.commentary.setText(commentary);
                // Over-summary text uses its own fixed colour instead of black.
                if (eventType != CommentaryDao.EVENT_TYPE_OVER_SUMMARY) {
                    holder.commentary.setTextColor(Color.BLACK);
                } else {
                    holder.commentary.setTextColor(Color.parseColor("#CBCBCB"));
                }
            } else {
                holder.commentary.setVisibility(View.GONE);
            }

            // Setting the like tag image
            int isMyLikeInProgress = cursor.getInt("is_my_like_inprogress");
            int myLikeState = cursor.getInt("my_like_state");
            // While the user's like request is pending, the spinner replaces the icon; INVISIBLE
            // rather than GONE keeps the icon's space so the row does not shift.
            if (isMyLikeInProgress > 0) {
                holder.likeTagProgress.setVisibility(View.VISIBLE);
                holder.tagLikeImage.setVisibility(View.INVISIBLE);
            } else {
                holder.likeTagProgress.setVisibility(View.GONE);
                holder.tagLikeImage.setVisibility(View.VISIBLE);
                // A positive like state selects the highlighted icon.
                if (myLikeState > 0) {
                    holder.tagLikeImage.setImageResource(R.drawable.tag_like_blue);
                } else {
                    holder.tagLikeImage.setImageResource(R.drawable.tag_like);
                }
            }

            // Setting like count
            int likeCount = cursor.getInt("like_count");
            // A zero count is hidden with INVISIBLE, which keeps the tag row's layout stable; the
            // comment count below follows the same rule.
            if (likeCount > 0) {
                holder.tagLikeCount.setVisibility(View.VISIBLE);
                holder.tagLikeCount.setText(String.format("%d", likeCount));
            } else {
                holder.tagLikeCount.setVisibility(View.INVISIBLE);
            }

            // Setting the comment tag count
            int commentCount = cursor.getInt("comment_count");
            if (commentCount > 0) {
                holder.tagCommentCount.setVisibility(View.VISIBLE);
                holder.tagCommentCount.setText(String.format("%d", commentCount));
            } else {
                holder.tagCommentCount.setVisibility(View.INVISIBLE);
            }

            // Setting the photo upload tag image
            int isCommentary = cursor.getInt("is_commentary");
            // is_commentary is read as an int flag. A positive value shows the photo upload
            // button, and the same value later picks the share listener and is passed to the like
            // listener.
            if (isCommentary > 0) {
                holder.photoUploadImage.setVisibility(View.VISIBLE);
            } else {
                holder.photoUploadImage.setVisibility(View.GONE);
            }

            // Setting the thumbnail image
            String thumbnailURL = cursor.getString("thumbnail_url");
            // The height is set on the existing layout params on every bind because a recycled
            // view still carries the previous row's height.
            if (!Util.isNullOrEmpty(thumbnailURL)) {
                holder.thumbnailImage.setVisibility(View.VISIBLE);
                holder.thumbnailImage.displayImage(thumbnailURL);

                int thumbHeight = cursor.getInt("thumbnail_height");
                // A positive stored height in pixels is used as it is; 0 or less falls back to
                // 250dp.
                if (thumbHeight > 0) {
                    holder.thumbnailImage.getLayoutParams().height = thumbHeight;
                } else {
                    holder.thumbnailImage.getLayoutParams().height = Util.dpToPixel(250);
                }

                holder.thumbnailImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Only the captured row id is passed, under the key commentId.
                        Bundle bundle = new Bundle();
                        bundle.putString("commentId", commentaryId);
                        CommentaryAdapter.this.context.startFragment(bundle, new FullScreenImageFragment());
                    }
                });

            } else {
                holder.thumbnailImage.setVisibility(View.GONE);
            }

            // Setting the commenter's profile picture image
            String commenterProfilePicURL = cursor.getString("commenter_profile_photo_url");
            if (!Util.isNullOrEmpty(commenterProfilePicURL)) {
                holder.commenterProfilePic.setVisibility(View.VISIBLE);
                holder.commenterProfilePic.displayImage(commenterProfilePicURL, R.drawable.person_place_holder);
            } else {
                holder.commenterProfilePic.setVisibility(View.GONE);
            }

            // Setting the team field
            String commenterTeamShortName = cursor.getString("commenter_team_short_name");
            if (!Util.isNullOrEmpty(commenterTeamShortName)) {
                holder.commenterTeam.setVisibility(View.VISIBLE);
                holder.commenterTeam.setText(commenterTeamShortName);
                String commenterTeamColor = cursor.getString("commenter_team_color");
                if (!Util.isNullOrEmpty(commenterTeamColor)) {
                    // The stored colour has no leading hash: a value such as 1A2B3C becomes
                    // #1A2B3C for parseColor. An empty value falls back to #000000, and a
                    // malformed value throws IllegalArgumentException, which the outer catch
                    // absorbs.
                    holder.commenterTeam.setBackgroundColor(Color.parseColor("#" + commenterTeamColor));
                } else {
                    holder.commenterTeam.setBackgroundColor(Color.parseColor("#000000"));
                }
            } else {
                holder.commenterTeam.setVisibility(View.GONE);
            }

            // Setting the commenter name field
            String commenterName = cursor.getString("commenter_name");
            if (!Util.isNullOrEmpty(commenterName)) {
                holder.commenterName.setVisibility(View.VISIBLE);
                holder.commenterName.setText(commenterName);
                // The expert marker wins over the tweet marker, and neither marker shows when
                // commenter_name is empty. This check uses commenter_name even for tweets, whose
                // shown name is replaced at the end.
                int isExpert = cursor.getInt("is_commenter_expert_or_friend_expert");
                if (isExpert > 0) {
                    holder.expertIndicator.setVisibility(View.VISIBLE);
                    holder.tweetIndicator.setVisibility(View.GONE);
                } else {
                    if (isTweet) {
                        holder.tweetIndicator.setVisibility(View.VISIBLE);
                    } else {
                        holder.tweetIndicator.setVisibility(View.GONE);
                    }
                    holder.expertIndicator.setVisibility(View.GONE);
                }
            } else {
                holder.commenterName.setVisibility(View.GONE);
                holder.expertIndicator.setVisibility(View.GONE);
                holder.tweetIndicator.setVisibility(View.GONE);
            }

            //Creating tag listeners
            String referenceId = cursor.getString("commentary_id");
            if (!Util.isNullOrEmpty(referenceId)) {
                // The like listener captures the like state seen now, so each bind builds a fresh
                // one for the current row.
                holder.tagLikeImage.setOnClickListener(new CommentaryTagListner(referenceId, isCommentary, Tag.LIKE, myLikeState, commentaryDao,
                        matchId, commentaryFragment));
                holder.rootContainer.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The fragment field is read at click time and may be null.
                        if (commentaryFragment != null) {
                            commentaryFragment.onItemClick(v);
                        }
                    }
                });
            }

            // Setting the shared coded fields
            holder.isCommentary = isCommentary;
            holder.referenceId = referenceId;
            holder.sequence = cursor.getDouble("sequence");
            holder.subSequence = cursor.getInt("sub_sequence");
            // A selected picture starts the add-comment flow for this row. The match comes from
            // the parent MatchDetailFragment, and nothing happens while it has no match.
            holder.photoUploadImage.setOnPictureSelectionListner(new PictureSelection.OnPictureSelectionListner() {

                @Override
                public void onPictureSelected(Bitmap bitmap) {
                    try {
                        MatchDetailFragment mdFrag = (MatchDetailFragment)commentaryFragment.getParentFragment();
                        Match match = mdFrag.getMatch();
                        if (match != null) {
                            MatchStatus matchStatusType = match.getMatchStatus();
                            // Title example: short names abc and xyz give ABC v XYZ. Locale.US
                            // keeps the upper-casing independent of the device language.
                            String title = new StringBuilder(match.getFirstTeamShortName().toUpperCase(Locale.US)).append(" v ")
                                    .append(match.getSecondTeamShortName().toUpperCase(Locale.US)).toString();
                            StringBuilder venueStatus = new StringBuilder();

                            // The status is live, upcoming, or the completed text for any other
                            // status, followed by the match title and venue, separated by commas.
                            if (MatchStatus.LIVE.equals(matchStatusType)) {
                                venueStatus.append(CommentaryAdapter.this.context.getResources().getString(R.string.match_status_live_text));
                            } else if (MatchStatus.UPCOMING.equals(matchStatusType)) {
                                venueStatus.append(CommentaryAdapter.this.context.getResources().getString(R.string.match_status_upcoming_text));
                            } else {
                                venueStatus.append(CommentaryAdapter.this.context.getResources().getString(R.string.match_status_completed_text));
                            }
                            venueStatus.append(", ");
                            venueStatus.append(match.getTitle());
                            venueStatus.append(", ");
                            venueStatus.append(match.getVenue());

                            Bundle bundle = new Bundle();
                            // Unlike startFragment above, only a bundle is passed here, and the
                            // target fragment class travels inside it under the key fragment.
                            bundle.putSerializable("fragment", AddNewCommentFragment.class);
                            if (bitmap != null) {
                                // The bitmap is written to a uniquely named file in the app cache
                                // directory and only its path goes into the bundle. PNG is
                                // lossless, so the quality value 90 has no effect.
                                File outputFile = File.createTempFile("sharedImage", null, CommentaryAdapter.this.context.getCacheDir());
                                FileOutputStream out = new FileOutputStream(outputFile);
                                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                                out.flush();
                                out.close();
                                bundle.putString("imagePath", outputFile.getAbsolutePath());
                            }
                            bundle.putString("matchId", match.getId());
                            bundle.putString("title", title);
                            bundle.putString("venueStatus", venueStatus.toString());
                            bundle.putString("commentaryId", commentaryId);
                            // This is the row's commentary column, not the tweet text that tweet
                            // rows display.
                            bundle.putString("commentaryText", commentary);
                            bundle.putString("backToText",
                                    new StringBuilder(CommentaryAdapter.this.context.getResources().getString(R.string.back_to_text)).append(" ").append(title).toString());
                            CommentaryAdapter.this.context.startBackNavigationFragment(bundle);
                        }
                    } catch (Exception e) {
                        Application.showAlertDialog(CommentaryAdapter.this.context.getResources().getString(R.string.error_generic_msg), null,
                                CommentaryAdapter.this.context);
                    }
                }
            });

            // Displaying the facebook stuffs..
            boolean meCommented = cursor.getBoolean("me_commented");
            // Highlighted icons mark rows the user has commented on or shared.
            if (meCommented) {
                holder.tagCommentImage.setImageResource(R.drawable.tag_comments_blue);
            } else {
                holder.tagCommentImage.setImageResource(R.drawable.tag_comments);
            }
            Integer fbShareCount = cursor.getInt("fb_share_count");
            if (fbShareCount != null && fbShareCount > 0) {
                holder.facebookShareCount.setVisibility(View.VISIBLE);
                holder.facebookShareCount.setText(String.valueOf(fbShareCount));
            } else {
                holder.facebookShareCount.setVisibility(View.INVISIBLE);
            }
            boolean meShared = cursor.getBoolean("me_shared");
            if (meShared) {
                holder.facebookShareButton.setImageResource(R.drawable.tag_facebook_share_blue);
            } else {
                holder.facebookShareButton.setImageResource(R.drawable.tag_facebook_share);
            }
            // The same progress bar is handed to whichever share listener is chosen.
            ProgressBar progressBar = holder.facebookShareProgressBar;
            // Commentary rows use the listener that is given the DAO; other rows use an anonymous
            // subclass that writes the share result back itself.
            if (isCommentary > 0) {
                holder.facebookShareButton.setOnClickListener(new CommentaryFacebookShareListener(commentaryId, commentaryDao, commentaryFragment, progressBar));
            } else {
                holder.facebookShareButton.setOnClickListener(new CommentFacebookShareListener(commentaryId, null, commentaryFragment, progressBar) {

                    @Override
                    protected void onShareComplete(JSONObject jsonRoot) throws JSONException {
                        List<String> columns = new ArrayList<String>();
                        List<Object> values = new ArrayList<Object>();

                        Integer fbShareCount = jsonRoot.getInt("fbShareCount");

                        columns.add("fb_share_count");
                        values.add(fbShareCount);

                        if (jsonRoot.has("fbMeShared")) {
                            columns.add("me_shared");
                            values.add(jsonRoot.optBoolean("fbMeShared") ? 1 : 0);
                        }

                        // sqlEscapeString quotes the id and doubles any inner quotes, so ab'c
                        // becomes 'ab''c' and the WHERE clause matches the id literally.
                        commentaryDao.updateByClause("commentary_id=" + DatabaseUtils.sqlEscapeString(commentaryId), columns, values);
                    }
                });
            }

            // Tweet rows set name, picture and text last, so these values win over the generic
            // ones set above; visibility stays as the earlier checks left it.
            if (isTweet) {
                holder.commenterName.setText(cursor.getString("tweet_name"));
                holder.commenterProfilePic.displayImage(cursor.getString("tweet_pic_url"), R.drawable.person_place_holder);
                holder.commentary.setText(cursor.getString("tweet_text"));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Looks up every child view once per inflated row and applies the fixed typefaces, so bindView
     * only sets per-row data. The empty id, -1 kind and zero ordering values are what a holder
     * carries before its first bind.
     */
    public static CommentaryDataAndViewHolder getDataAndViewHolder(View v) {
        CommentaryDataAndViewHolder holder = new CommentaryDataAndViewHolder();
        holder.rootContainer = (RelativeLayout)v.findViewById(R.id.commentary_root_container);
        holder.rootChildContainer = (RelativeLayout)v.findViewById(R.id.commentary_root_child_container);
        holder.adView = (RelativeLayout)v.findViewById(R.id.commentary_adview);
        holder.customAdView = (RelativeLayout)v.findViewById(R.id.ad_view);
        holder.delivery = (TextView)v.findViewById(R.id.commentary_delivery);
        holder.score = (TextView)v.findViewById(R.id.commentary_score);
        holder.scoreExtra = (TextView)v.findViewById(R.id.commentary_score_extra);
        holder.commentary = (TextView)v.findViewById(R.id.commentary_text);
        holder.tagLikeImage = (ImageView)v.findViewById(R.id.commentary_tag_like_img);
        holder.tagLikeCount = (TextView)v.findViewById(R.id.commentary_tag_like_count);
        holder.tagCommentCount = (TextView)v.findViewById(R.id.commentary_tag_comment_count);
        holder.thumbnailImage = (ImageLoaderView)v.findViewById(R.id.commentary_thumbnail_img);
        holder.photoUploadImage = (PictureImageView)v.findViewById(R.id.commentary_tag_photo_upload_img);
        holder.commenterProfilePic = (ImageLoaderView)v.findViewById(R.id.commentary_commenter_profile_pic);
        holder.commenterTeam = (TextView)v.findViewById(R.id.commentary_commenter_team);
        holder.commenterName = (TextView)v.findViewById(R.id.commentary_commenter_name);
        holder.expertIndicator = (TextView)v.findViewById(R.id.commentary_commenter_expert_indicator);
        holder.tweetIndicator = (TextView)v.findViewById(R.id.commentary_commenter_tweet_indicator);
        holder.likeTagProgress = (ProgressBar)v.findViewById(R.id.commentary_like_tag_progress);
        holder.facebookShareButton = (ImageView)v.findViewById(R.id.facebook_share);
        holder.facebookShareCount = (TextView)v.findViewById(R.id.facebook_share_count);
        holder.facebookShareProgressBar = (ProgressBar)v.findViewById(R.id.fb_share_tag_progress);
        holder.tagCommentImage = (ImageView)v.findViewById(R.id.commentary_tag_comment_img);
        holder.rootContainerWrapper = (LinearLayout)v.findViewById(R.id.root_container_wrapper);

        holder.score.setTypeface(Application.big_noodle_titling_tf);
        holder.scoreExtra.setTypeface(Application.big_noodle_titling_tf);
        holder.commentary.setTypeface(Application.OpenSans_Regular_tf);
        holder.commenterTeam.setTypeface(Application.big_noodle_titling_tf);
        holder.commenterName.setTypeface(Application.OpenSans_Regular_tf);

        holder.referenceId = "";
        holder.isCommentary = -1;
        holder.sequence = 0.0;
        holder.subSequence = 0;

        return holder;
    }

    /**
     * Plain holder stored as each row view's tag. It keeps the view references found once in
     * getDataAndViewHolder, plus the last bound row's id, kind and ordering.
     */
    public static class CommentaryDataAndViewHolder {
        public RelativeLayout rootContainer;
        public RelativeLayout rootChildContainer;
        public RelativeLayout adView;
        public RelativeLayout customAdView;
        public TextView delivery;
        public TextView score;
        public TextView scoreExtra;
        public TextView commentary;
        public ImageView tagLikeImage;
        public TextView tagLikeCount;
        public TextView tagCommentCount;
        public ImageLoaderView thumbnailImage;
        public PictureImageView photoUploadImage;
        public ImageLoaderView commenterProfilePic;
        public TextView commenterTeam;
        public TextView commenterName;
        public TextView expertIndicator;
        public TextView tweetIndicator;
        public ProgressBar likeTagProgress;
        public ImageView facebookShareButton;
        public TextView facebookShareCount;
        public ProgressBar facebookShareProgressBar;
        public ImageView tagCommentImage;
        public LinearLayout rootContainerWrapper;

        /**
         * These four fields are copied from commentary_id, is_commentary, sequence and
         * sub_sequence on every bind.
         */
        public String referenceId;
        public int isCommentary;
        public double sequence;
        public int subSequence;
    }
}
