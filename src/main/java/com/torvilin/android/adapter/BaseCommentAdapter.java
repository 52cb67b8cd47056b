/*
 * Binds one comment row from a database cursor into cached child views: author, text, team badge,
 * counts, link preview, attached picture and poll. getViewHolder is called once per inflated row
 * to look up the views, and bindCommentView is called on each (re)bind to read named columns from
 * a DBCursor and set text, visibility and click listeners. Tapping a poll option calls answerPoll,
 * which posts the choice, writes the returned counts back through the shared dao with
 * updateByClause, and then calls fragment.resetView so the rows are drawn again from the stored
 * data. The two flip helpers animate the poll toggle that switches between percentages and raw
 * counts. The dao and fragment fields are shared by all of these paths.
 */
package com.torvilin.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvilin.android.app.fragment.BaseFragment;
import com.torvilin.android.app.fragment.BaseListingFragment;
import com.torvilin.android.app.fragment.FullScreenImageFragment;
import com.torvilin.android.dao.BaseCommentDao;
import com.torvilin.android.enums.APIVersion;
import com.torvilin.android.enums.RequestMethod;
import com.torvilin.android.enums.Tag;
import com.torvilin.android.listner.impl.CommentFacebookShareListener;
import com.torvilin.android.listner.impl.TagListner;
import com.torvilin.android.sqlite.DBCursor;
import com.torvilin.android.util.DateUtils;
import com.torvilin.android.util.Util;
import com.torvilin.android.view.EllipsizingTextView;
import com.torvilin.android.view.ImageLoaderView;
import com.torvilin.android.webservice.AsyncDataLoader;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.DMWebVideoViewActivity;
import com.talrimex.cricket.MainActivity;
import com.talrimex.cricket.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Abstract, so only subclasses are created; it holds the comment-row binding those adapters share
 * on top of CustomCursorAdapter.
 */
public abstract class BaseCommentAdapter extends CustomCursorAdapter {

	/**
	 * Store used by the like, share and poll-answer paths; its class object is also passed to the
	 * full-screen image fragment.
	 */
	protected BaseCommentDao dao;
	/**
	 * Owning fragment; supplies the main activity, resources and startActivity, and is asked to
	 * resetView once a poll answer has been stored.
	 */
	protected BaseListingFragment fragment;
	/**
	 * Divisor for the screen width in dp when choosing the preview layout. On a 360 dp screen the
	 * threshold is 360 / 3 = 120, so a 200-wide preview uses the large layout and a 100-wide one
	 * uses the small layout.
	 */
	private static final Integer IMAGE_WIDTH_FACTOR = 3;

	/**
	 * Takes its context from fragment.getActivity(), so the fragment must already be attached when
	 * the adapter is built; the cursor and autoRequery go straight to the superclass.
	 */
	public BaseCommentAdapter(Cursor c, boolean autoRequery, BaseCommentDao dao, BaseListingFragment fragment) {
		super(fragment.getActivity(), c, autoRequery);
		this.dao = dao;
		this.fragment = fragment;
	}

	/**
	 * Cache of one row's child views, filled once by getViewHolder. Many views come in a
	 * list/"Detail" pair: bindCommentView writes the same data to both, and isCommentDetail only
	 * decides which of the text and time views is visible.
	 */
	public static class CommentViewHolder {
		public RelativeLayout commentContainer;
		public RelativeLayout loadOlderCommentsContainer;
		public TextView matchContextView;
		public TextView loadOlderComments;
		public ProgressBar loadOlderCommentsProgress;
		public ImageLoaderView userImageView;
		public ImageLoaderView pictureView;
		public EllipsizingTextView commentTextView;
		public RelativeLayout commentTextContainer;
		public TextView userNameView;
		public TextView homeTeamView;
		public TextView expertView;
		public TextView tweetView;
		public TextView commentTimeView;
		public ImageView tagLikeView;
		public ImageView flagCommentButton;
		public ImageView tagLikeViewDetail;
		public TextView tagLikeLabel;
		public TextView tagLikeLabelDetail;
		public TextView likeTagCountView;
		public TextView likeTagCountViewDetail;
		public ProgressBar likeTagProgress;
		public ProgressBar likeTagProgressDetail;
		public LinearLayout tagsWrapper;
		public RelativeLayout likeTagBox;
		public RelativeLayout likeTagDetailBox;
		public RelativeLayout commentTagBox;
		public RelativeLayout shareTagBox;
		public ProgressBar facebookShareProgressbar;
		public ImageView facebookShareButton;

		public TextView facebookShareLabel;
		public TextView facebookShareCountView;
		public ImageView childCommentTag;
		public TextView childCommentLabel;
		public TextView childCommentCountView;
		/**
		 * Receives the row's comment_id on every bind.
		 */
		public TextView commentId;

		/**
		 * Wraps both preview layouts; on each bind exactly one of largePreview and smallPreview is
		 * made visible.
		 */
		public LinearLayout previewContainer;
		public RelativeLayout largePreview;
		public RelativeLayout smallPreview;

		public ImageLoaderView previewThumbnail;
		public ImageLoaderView previewThumbnailSmall;
		public ImageView previewIsPlayable;
		public ImageView previewIsPlayableSmall;
		public TextView previewTitle;
		public TextView previewTitleSmall;
		public TextView previewDesc;
		public TextView previewDescSmall;
		public TextView previewProviderUrl;

		/**
		 * Poll views; they are shown only for rows whose is_poll column is true and are hidden for
		 * all other rows.
		 */
		public TextView pollQuestionTextview;
		public RelativeLayout pollQuestionContainer;
		public LinearLayout pollAnswersContainer;

		/**
		 * Toggles every answer row between percentage and count display, through
		 * flipWithButtonIcon and flipTwoViews.
		 */
		public Button percentageToggleButton;
		public TextView expiryWarningTextview;

		public EllipsizingTextView commentTextViewDetail;
		public TextView commentTimeViewDetail;

	}
	
	/**
	 * Rows are recycled, so each section sets visibility and listeners explicitly in every branch.
	 * This keeps a view shown for one comment from carrying over to the next. Column values are
	 * read by name from the cursor's current row. The values that click listeners need are copied
	 * into final locals, because the cursor moves on after binding.
	 */
	public void bindCommentView(final CommentViewHolder viewHolder, DBCursor cursor, final boolean isCommentDetail) {

		final MainActivity activity = fragment.getMainActivity();
		final String commentId = cursor.getString("comment_id");
		String commentText;
		// Tweets take image, name and text from the tweet_* columns instead of the user columns.
		final boolean isTweet = cursor.getBoolean("is_tweet");
		
		if (isTweet) {
			String userImageURL = cursor.getString("tweet_pic_url");
			viewHolder.userImageView.displayImage(userImageURL, R.drawable.person_place_holder);
		} else {
			// A user named "Torvilin", compared ignoring case, shows the app icon and app name
			// instead of a profile picture and name.
			if (cursor.getString("user_name").equalsIgnoreCase("Torvilin"))
				viewHolder.userImageView.setImageDrawable(fragment.getResources().getDrawable(R.drawable.app_icon));
			else
				viewHolder.userImageView.displayImage(cursor.getString("profile_pic"), R.drawable.person_place_holder);
		}
		if (isTweet) {
			viewHolder.userNameView.setText(cursor.getString("tweet_name"));
		} else {
			if (cursor.getString("user_name").equalsIgnoreCase("Torvilin"))
				viewHolder.userNameView.setText(fragment.getResources().getString(R.string.app_name));
			else
				viewHolder.userNameView.setText(cursor.getString("user_name"));
		}
		if (isTweet) {
			commentText = cursor.getString("tweet_text");
		} else {
			commentText = cursor.getString("comment_text");
		}
		// A null or empty text hides both text views. A poll row also hides them later in this
		// method, even when it has text.
		if (Util.isNullOrEmpty(commentText))
		{
			viewHolder.commentTextView.setVisibility(View.GONE);
			viewHolder.commentTextViewDetail.setVisibility(View.GONE);
		}
		else
		{
			if (isCommentDetail)
			{
				viewHolder.commentTextViewDetail.setVisibility(View.VISIBLE);
				viewHolder.commentTextView.setVisibility(View.GONE);
			}
			else
			{
				viewHolder.commentTextViewDetail.setVisibility(View.GONE);
				viewHolder.commentTextView.setVisibility(View.VISIBLE);
			}
			// Both views get the text in either mode, so switching modes only needs a visibility
			// change.
			viewHolder.commentTextViewDetail.setText(commentText);
			
			
			viewHolder.commentTextView.setText(commentText);
		}
		
		// The list text is set back to three lines on every bind, whatever a previous row left on
		// this view.
		viewHolder.commentTextView.setMaxLines(3);
		final String homeTeamColor = cursor.getString("home_team_color");
		final String homeTeamName = cursor.getString("home_team_name");
		// The badge is shown only when both colour and name are present. The colour is stored
		// without '#': "1a2b3c" becomes "#1a2b3c" before Color.parseColor reads it.
		if (homeTeamColor != null && homeTeamName != null) {
			viewHolder.homeTeamView.setBackgroundColor(Color.parseColor("#" + homeTeamColor));
			viewHolder.homeTeamView.setText(homeTeamName);
			viewHolder.homeTeamView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.homeTeamView.setVisibility(View.GONE);
		}
		final boolean isExpertOrFriendExpert = cursor.getBoolean("is_expert_or_friend_expert");
		viewHolder.expertView.setVisibility(isExpertOrFriendExpert ? View.VISIBLE : View.GONE);
		viewHolder.tweetView.setVisibility(isTweet ? View.VISIBLE : View.GONE);
		// When the time is present, both time views get the same relative text from
		// DateUtils.getTimeAgo, and the mode picks which one is shown.
		Date commentTime = cursor.getDate("comment_time");
		if (commentTime != null)
		{
			if (isCommentDetail)
			{
				viewHolder.commentTimeViewDetail.setVisibility(View.VISIBLE);
				viewHolder.commentTimeView.setVisibility(View.GONE);
			}
			else
			{
				viewHolder.commentTimeViewDetail.setVisibility(View.GONE);
				viewHolder.commentTimeView.setVisibility(View.VISIBLE);
			}
			viewHolder.commentTimeView.setText(DateUtils.getTimeAgo(commentTime, activity));
			viewHolder.commentTimeViewDetail.setText(DateUtils.getTimeAgo(commentTime, activity));
		}
		// Counts above 999 go through Util.numberStringFormat with 0 as its second argument;
		// smaller counts print as plain digits, e.g. 42 gives "42". A null or zero count makes the
		// view INVISIBLE, which keeps its space so the tag row does not shift.
		Integer likeTagCount = cursor.getInt("like_tag_count");
		if (likeTagCount != null && likeTagCount > 0) {
			viewHolder.likeTagCountView.setVisibility(View.VISIBLE);
			viewHolder.likeTagCountViewDetail.setVisibility(View.VISIBLE);
			if (likeTagCount > 999) {
				viewHolder.likeTagCountView.setText(Util.numberStringFormat(likeTagCount, 0));
				viewHolder.likeTagCountViewDetail.setText(Util.numberStringFormat(likeTagCount, 0));
			} else {
				viewHolder.likeTagCountView.setText(String.valueOf(likeTagCount));
				viewHolder.likeTagCountViewDetail.setText(String.valueOf(likeTagCount));
			}
		} else {
			viewHolder.likeTagCountView.setVisibility(View.INVISIBLE);
			viewHolder.likeTagCountViewDetail.setVisibility(View.INVISIBLE);
		}

		// When the user has liked the comment, the icon is blue and the label is #0083e2;
		// otherwise they use the grey #999999. The comment and share tags below use the same
		// colour pair.
		final boolean myLikeTag = cursor.getBoolean("i_used_like_tag");
		viewHolder.tagLikeView.setImageResource(myLikeTag ? R.drawable.tag_like_blue : R.drawable.tag_like);
		viewHolder.tagLikeViewDetail.setImageResource(myLikeTag ? R.drawable.tag_like_blue : R.drawable.tag_like);
		viewHolder.tagLikeLabel.setTextColor(myLikeTag ? Color.parseColor("#0083e2") : Color.parseColor("#999999"));
		viewHolder.tagLikeLabelDetail.setTextColor(myLikeTag ? Color.parseColor("#0083e2") : Color.parseColor("#999999"));
		// Same 999 rule as the like count, but there is only a list view here and no detail twin.
		Integer childCommentCount = cursor.getInt("child_comment_count");
		if (childCommentCount != null && childCommentCount > 0) {
			viewHolder.childCommentCountView.setVisibility(View.VISIBLE);
			if (childCommentCount > 999) {
				viewHolder.childCommentCountView.setText(Util.numberStringFormat(childCommentCount, 0));
			} else {
				viewHolder.childCommentCountView.setText(String.valueOf(childCommentCount));
			}
		} else {
			viewHolder.childCommentCountView.setVisibility(View.INVISIBLE);
		}
		// me_commented is read twice, once for the icon and once for the label colour.
		viewHolder.childCommentTag.setImageResource(cursor.getBoolean("me_commented") ? R.drawable.tag_comments_blue : R.drawable.tag_comments);

		viewHolder.childCommentLabel.setTextColor(cursor.getBoolean("me_commented") ? Color.parseColor("#0083e2") : Color.parseColor("#999999"));

		// While a like request is pending, a spinner takes the place of the like icon. INVISIBLE
		// rather than GONE keeps the icon's slot in the layout.
		if (cursor.getBoolean("like_tag_in_progress")) {
			viewHolder.likeTagProgress.setVisibility(View.VISIBLE);
			viewHolder.likeTagProgressDetail.setVisibility(View.VISIBLE);
			viewHolder.tagLikeView.setVisibility(View.INVISIBLE);
			viewHolder.tagLikeViewDetail.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.likeTagProgress.setVisibility(View.INVISIBLE);
			viewHolder.likeTagProgressDetail.setVisibility(View.INVISIBLE);
			viewHolder.tagLikeView.setVisibility(View.VISIBLE);
			viewHolder.tagLikeViewDetail.setVisibility(View.VISIBLE);
		}

		// Column keys are read exactly as spelled. These values are final because the preview
		// click listeners capture them.
		final String previewTitle = cursor.getString("prview_title");
		final String previewTitleURL = cursor.getString("preview_title_url");
		final String playableUrl = cursor.getString("playable_url");
		final String finalPreviewProviderUrl = cursor.getString("preview_provider_url");
		// A preview is shown only when there is a title URL; the thumbnail, title and description
		// are each optional inside it.
		if (!Util.isNullOrEmpty(previewTitleURL)) 
		{
			viewHolder.previewContainer.setVisibility(View.VISIBLE);
			String previewThumbUrl = cursor.getString("preview_thumb_url");
			// preview_width is compared with the screen width in dp divided by IMAGE_WIDTH_FACTOR.
			// A zero width always falls to the small layout.
			int previewWidth=cursor.getInt("preview_width");
			int displayWidth=Util.pixelToDp( Application.screenWidth);
			
			if(previewWidth > 0 && previewWidth > (displayWidth/ IMAGE_WIDTH_FACTOR))
			{
				viewHolder.smallPreview.setVisibility(View.GONE);
				viewHolder.largePreview.setVisibility(View.VISIBLE);
				
				if (!Util.isNullOrEmpty(previewThumbUrl)) 
				{
					viewHolder.previewThumbnail.setVisibility(View.VISIBLE);
					viewHolder.previewThumbnail.displayImage(previewThumbUrl);
					// preview_height goes straight into the layout params height, which Android
					// reads as pixels. The small layout does not set a height.
					viewHolder.previewThumbnail.getLayoutParams().height= cursor.getInt("preview_height");
					if(cursor.getBoolean("preview_is_playable"))
					{
						viewHolder.previewIsPlayable.setVisibility(View.VISIBLE);
					}
					else
					{
						viewHolder.previewIsPlayable.setVisibility(View.GONE);
					}
				} 
				else 
				{
					viewHolder.previewThumbnail.setVisibility(View.GONE);
					viewHolder.previewIsPlayable.setVisibility(View.GONE);
				}
				
				if (!Util.isNullOrEmpty(previewTitle)) 
				{
					viewHolder.previewTitle.setVisibility(View.VISIBLE);
					viewHolder.previewTitle.setText(previewTitle);
				} 
				else 
				{
					viewHolder.previewTitle.setVisibility(View.GONE);
				}

				String previewDesc = cursor.getString("preview_desc");
				if (!Util.isNullOrEmpty(previewDesc)) 
				{
					viewHolder.previewDesc.setVisibility(View.VISIBLE);
					viewHolder.previewDesc.setText(previewDesc);
				} 
				else 
				{
					viewHolder.previewDesc.setVisibility(View.GONE);
				}
				
			}
			else 
			{
				viewHolder.smallPreview.setVisibility(View.VISIBLE);
				viewHolder.largePreview.setVisibility(View.GONE);
				
				if (!Util.isNullOrEmpty(previewThumbUrl)) 
				{
					viewHolder.previewThumbnailSmall.setVisibility(View.VISIBLE);
					viewHolder.previewThumbnailSmall.displayImage(previewThumbUrl);
					if(cursor.getBoolean("preview_is_playable"))
					{
						viewHolder.previewIsPlayableSmall.setVisibility(View.VISIBLE);
					}
					else
					{
						viewHolder.previewIsPlayableSmall.setVisibility(View.GONE);
					}
				} 
				else 
				{
					viewHolder.previewThumbnailSmall.setVisibility(View.GONE);
					viewHolder.previewIsPlayableSmall.setVisibility(View.GONE);
				}
				
				if (!Util.isNullOrEmpty(previewTitle))
				{
					viewHolder.previewTitleSmall.setVisibility(View.VISIBLE);
					viewHolder.previewTitleSmall.setText(previewTitle);
				} 
				else 
				{
					viewHolder.previewTitleSmall.setVisibility(View.GONE);
				}

				String previewDesc = cursor.getString("preview_desc");
				if (!Util.isNullOrEmpty(previewDesc)) 
				{
					viewHolder.previewDescSmall.setVisibility(View.VISIBLE);
					viewHolder.previewDescSmall.setText(previewDesc);
				} 
				else 
				{
					viewHolder.previewDescSmall.setVisibility(View.GONE);
				}
			}
			
			// When there is a playable URL, the click opens the in-app video activity with it in
			// the "url" extra; otherwise it opens the title URL with ACTION_VIEW.
			viewHolder.previewContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
				
					if (!Util.isNullOrEmpty(playableUrl)) 
					{
						Intent i = new Intent(fragment.getActivity(), DMWebVideoViewActivity.class);
						i.putExtra("url", playableUrl);
						fragment.startActivity(i);
					} 
					else 
					{
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(previewTitleURL));
						fragment.startActivity(i);
					}
				}
			});

			viewHolder.previewProviderUrl.setText(finalPreviewProviderUrl);
			
			viewHolder.previewProviderUrl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					Uri uri ;
					
					if(finalPreviewProviderUrl.startsWith("http"))
					{
						uri = Uri.parse(finalPreviewProviderUrl);
					}
					else
					{
						uri = Uri.parse("http://" + finalPreviewProviderUrl);
					}
					
					
					i.setData(uri);
					fragment.startActivity(i);
				}
			});
		} 
		else 
		{
			viewHolder.previewContainer.setVisibility(View.GONE);
		}

		viewHolder.commentId.setText(commentId);
		// Share state uses the same blue and grey colours as the like tag.
		if (cursor.getBoolean("me_shared_fb")) 
		{
			viewHolder.facebookShareButton.setImageResource(R.drawable.tag_facebook_share_blue);
			viewHolder.facebookShareLabel.setTextColor(Color.parseColor("#0083e2"));
		} 
		else 
		{
			viewHolder.facebookShareButton.setImageResource(R.drawable.tag_facebook_share);
			viewHolder.facebookShareLabel.setTextColor(Color.parseColor("#999999"));
		}
		
		// Same display rule as the like count: hidden when null or zero, formatted above 999.
		final Integer share = cursor.getInt("fb_shares");
		if (share != null && share > 0) 
		{
			viewHolder.facebookShareCountView.setVisibility(View.VISIBLE);
			if (share > 999) 
			{
				viewHolder.facebookShareCountView.setText(Util.numberStringFormat(share, 0));
			} 
			else 
			{
				viewHolder.facebookShareCountView.setText(String.valueOf(share));
			}

		} 
		else 
		{
			viewHolder.facebookShareCountView.setVisibility(View.INVISIBLE);
		}
		// The share listener is given the spinner so it can show progress on this row.
		viewHolder.shareTagBox.setOnClickListener(new CommentFacebookShareListener(commentId, dao, fragment, viewHolder.facebookShareProgressbar));
		final String picturePath = cursor.getString("picture_path");
		// The picture is shown whenever the path is non-null. Its height comes from
		// picture_height, which is read as pixels like the preview height.
		if (picturePath != null) 
		{
			viewHolder.pictureView.setVisibility(View.VISIBLE);
			viewHolder.pictureView.displayImage(picturePath);
			viewHolder.pictureView.getLayoutParams().height = cursor.getInt("picture_height");
			viewHolder.pictureView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The full-screen fragment gets the comment id and the dao class, not the
					// image path.
					Bundle bundle = new Bundle();
					bundle.putString("commentId", commentId);
					bundle.putSerializable("daoClass", dao.getClass());
					activity.startFragment(bundle, new FullScreenImageFragment());
				}
			});
		} 
		else 
		{
			viewHolder.pictureView.setVisibility(View.GONE);
		}
		String matchContext = cursor.getString("match_context");
		if (!Util.isNullOrEmpty(matchContext)) 
		{
			viewHolder.matchContextView.setText(matchContext);
			viewHolder.matchContextView.setVisibility(View.VISIBLE);
		} 
		else 
		{
			viewHolder.matchContextView.setVisibility(View.GONE);
		}

		// Both like boxes are keyed by the local "_id" row column rather than comment_id, and
		// behave the same.
		viewHolder.likeTagBox.setOnClickListener(new TagListner(activity, Tag.LIKE, cursor.getString("_id"), null, dao, fragment));
		viewHolder.likeTagDetailBox.setOnClickListener(new TagListner(activity, Tag.LIKE, cursor.getString("_id"), null, dao, fragment));
		// The expiry warning is hidden first, so a non-poll row reusing a poll row's views never
		// shows one; the poll branch shows it again when there is an expiry date.
		viewHolder.expiryWarningTextview.setVisibility(View.GONE);
		boolean isPoll = cursor.getBoolean("is_poll");
		if(isPoll)
		{
			// A poll row shows its question instead of the comment text, overriding the visibility
			// set earlier.
			viewHolder.commentTextViewDetail.setVisibility(View.GONE);
			
			
			viewHolder.commentTextView.setVisibility(View.GONE);
			viewHolder.percentageToggleButton.setVisibility(View.VISIBLE);
			viewHolder.pollQuestionContainer.setVisibility(View.VISIBLE);
			viewHolder.pollQuestionTextview.setVisibility(View.VISIBLE);
			
			viewHolder.pollQuestionTextview.setText(cursor.getString("poll_question"));
			
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			viewHolder.pollAnswersContainer.setVisibility(View.VISIBLE);
			// One listener per row: it flips the button, then flips the percentage and count views
			// in every answer row currently in the container.
			View.OnClickListener buttonToggle = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					flipWithButtonIcon(v,
							fragment.getResources().getString(R.string.percentage_toggle_hash),
							fragment.getResources().getString(R.string.percentage_toggle_percent));
					ViewGroup vg = viewHolder.pollAnswersContainer;
					for (int i = 0; i < vg.getChildCount(); i++) {
						View nextChild = vg.getChildAt(i);
						TextView percentTextview = (TextView) nextChild.findViewById(R.id.answer_percentage);
						TextView countTextview = (TextView) nextChild.findViewById(R.id.answer_count_number);
						flipTwoViews(percentTextview, countTextview);
					}
				}
			};
			viewHolder.percentageToggleButton.setOnClickListener(buttonToggle);
			
			// Options are rows split by ROW_DELIMITER; each row is split by FIELD_DELIMITER into
			// id, text, answer count and an optional fourth "1"/"0" flag for the user's own
			// answer.
			String options = cursor.getString("poll_options");
			String optionValue[] = options.split(BaseCommentDao.ROW_DELIMITER);
			Date expiryDate = cursor.getDate("expiry_date");
			boolean readOnly = false;
			// Read-only means the expiry date is strictly before now; a null expiry date means the
			// poll never expires.
			if (expiryDate != null && expiryDate.before(DateUtils.currentDate())) 
			{
				readOnly = true;
			}
			
			boolean meAnsweredPoll = cursor.getBoolean("me_answered");
			
			if(readOnly)
			{
				
					
					// The question is rebuilt as HTML: the question in black, followed by "Poll
					// Expired" in red. The non-breaking space keeps those two words on one line.
					StringBuilder stringBuilder = new StringBuilder();
					stringBuilder.append("<font color=#000000>");
					stringBuilder.append(cursor.getString("poll_question"));
					stringBuilder.append("</font>");
					stringBuilder.append(" <font color=#e14f2d>Poll" + "\u00A0" + "Expired</font>");
					viewHolder.pollQuestionTextview.setText(Html.fromHtml(stringBuilder.toString()));
					
			}
			int counter = optionValue.length;
			// Old option views are cleared before inflating new ones, so rebinding a recycled row
			// does not add options to it twice.
			viewHolder.pollAnswersContainer.removeAllViews(); 
			Integer totalAnswers= cursor.getInt("total_answers");
			Integer maxAnswers= cursor.getInt("max_answers");
			// poll_options = [pollOptionId_0,optText_0,ansCount_0,meAns_0 ]
			for(int i=0;i<counter;i++)
			{
				View v = inflater.inflate(R.layout.poll_option, null);
				RelativeLayout optionContainer = (RelativeLayout)v.findViewById(R.id.poll_option_container);
				LinearLayout barContainer = (LinearLayout)v.findViewById(R.id.poll_chart_bar_contaainer);
				// With three options and no expiry date, option 0 gets the first background,
				// option 1 gets the rest background, and option 2 gets none. With an expiry date,
				// the last option also gets the rest background, and the expiry text follows
				// below.
				if(i==0)
				{
					optionContainer.setBackgroundResource(R.drawable.poll_option_background_first);
					barContainer.getLayoutParams().height=(int) fragment.getResources().getDimension(R.dimen.poll_option_bar_height_first);
				}
				else if(i+1 == counter  && expiryDate == null)
				{
					optionContainer.setBackgroundResource(0);
					barContainer.getLayoutParams().height=(int) fragment.getResources().getDimension(R.dimen.poll_option_bar_height_rest);
				}
				else {
					optionContainer.setBackgroundResource(R.drawable.poll_option_background_rest);
					barContainer.getLayoutParams().height=(int) fragment.getResources().getDimension(R.dimen.poll_option_bar_height_rest);
				}
				// The option id is kept in a hidden TextView, so answerPoll can read it back from
				// the clicked view.
				final TextView pollOptionId= (TextView) v.findViewById(R.id.poll_option_id);
				String pollOptionsData[] = optionValue[i].split(BaseCommentDao.FIELD_DELIMITER);
				pollOptionId.setText(pollOptionsData[0]);
				
				TextView optionTextView = (TextView) v.findViewById(R.id.poll_answer_text);
				optionTextView.setText (pollOptionsData[1]);
				LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.radio_button_container);
				ImageView imageView = (ImageView)v.findViewById(R.id.poll_option_radio);
				// After answering, only the option whose flag is "1" shows a ticked radio. An
				// open, unanswered poll shows empty radios. A poll past its expiry that the user
				// did not answer hides the radio column.
				if(meAnsweredPoll)
				{
					if(pollOptionsData.length == 4 && pollOptionsData[3].equals("1"))
					{
						linearLayout.setVisibility(View.VISIBLE);
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageResource(R.drawable.radio_group_ticked);
					}
					else
					{
						imageView.setVisibility(View.GONE);
					}
				}
				else if(expiryDate == null || expiryDate.after(DateUtils.currentDate()) )
				{
					linearLayout.setVisibility(View.VISIBLE);
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageResource(R.drawable.radio_group_unselected);
				}
				else
				{
					imageView.setVisibility(View.GONE);
					linearLayout.setVisibility(View.GONE);
				}
				

				// The clicked view is the option container, so answerPoll finds that option's
				// progress bar, radio and id inside it.
				View.OnClickListener answerPoll = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						answerPoll(v, activity, fragment);
					}
				};
				
				// Options are clickable only while the poll is open and unanswered; otherwise no
				// click listener is attached to the option.
				if(!readOnly && !meAnsweredPoll)
				{
					optionContainer.setOnClickListener(answerPoll);
				}
				
				TextView answerCountPercentage = (TextView) v.findViewById(R.id.answer_percentage);
				TextView answerCount = (TextView) v.findViewById(R.id.answer_count_number);
				
				// setTextSize(float) takes scaled pixels, so this is 12 sp.
				answerCountPercentage.setTypeface(Application.helvetica_tf);
				answerCountPercentage.setTextSize(12);
				
				// The bar is sized against the most-picked option and the label against the total.
				// With total 8, max 5 and count 4, the weight is 80 and the label is "50%"; the
				// most-picked option gets weight 100.
				Integer answerCountInteger=Integer.parseInt(pollOptionsData[2]);
				float weight = 0;
				if(totalAnswers > 0 )
				{
					weight=((float)answerCountInteger/ maxAnswers) * 100;
					
					float percent =((float)answerCountInteger/ totalAnswers) * 100 ;
					answerCountPercentage.setText(Math.round(percent) + "%");
					
					
					answerCount.setText(answerCountInteger.toString());
				}
				else
				{
					// With no answers at all, the labels read zero and the bar keeps weight 0.
					answerCountPercentage.setText("0%");
					answerCount.setText("0");
				}
				
				// The weight lies between 0 and 100 and sets the bar's share of its LinearLayout
				// row.
				View bar = v.findViewById(R.id.poll_chart_bar);
				LinearLayout.LayoutParams pa =  (LinearLayout.LayoutParams) bar.getLayoutParams();
				pa.weight=weight;
				bar.setLayoutParams(pa);
				
				viewHolder.pollAnswersContainer.addView(v);
				
			}
			// The warning says either "expired" or "expires in", followed by DateUtils.getTimeAgo
			// text for the expiry date.
			if(expiryDate != null)
			{
				
					StringBuilder stringBuilder	=	 new StringBuilder();	
					
					if(expiryDate.before(DateUtils.currentDate()))
					{	
						stringBuilder.append("The poll expired ").append(DateUtils.getTimeAgo(expiryDate, activity));
					}
					else if(expiryDate.after(DateUtils.currentDate()))
					{
						stringBuilder.append("The poll expires in ").append(DateUtils.getTimeAgo(expiryDate, activity));
					}
					
					viewHolder.expiryWarningTextview.setText(stringBuilder.toString());
					viewHolder.expiryWarningTextview.setVisibility(View.VISIBLE);
					
					// The left margin is 26 dp when the poll is expired and answered and 10 dp
					// otherwise; Util.dpToPixel converts it to pixels.
					if(readOnly && meAnsweredPoll)
					{
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)viewHolder.expiryWarningTextview.getLayoutParams();
						params.leftMargin=Util.dpToPixel(26);
						viewHolder.expiryWarningTextview.setLayoutParams(params);
						
					}
					else {
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)viewHolder.expiryWarningTextview.getLayoutParams();
						params.leftMargin=Util.dpToPixel(10);
						viewHolder.expiryWarningTextview.setLayoutParams(params);
					}
			}
			else 
			{
				viewHolder.expiryWarningTextview.setVisibility(View.GONE);
			}
			
		}else
		{
			// Non-poll rows hide every poll view; the expiry warning was already hidden above.
			viewHolder.pollAnswersContainer.setVisibility(View.GONE);
			
			viewHolder.pollQuestionTextview.setVisibility(View.GONE);
			
			viewHolder.percentageToggleButton.setVisibility(View.GONE);
			
			viewHolder.pollQuestionContainer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Looks up every child view of a freshly inflated row once. The typefaces are also applied
	 * here, so they are set once per view rather than on every bind.
	 */
	public CommentViewHolder getViewHolder(View view) {
		CommentViewHolder viewHolder = new CommentViewHolder();
		viewHolder.commentContainer = (RelativeLayout) view.findViewById(R.id.user_comment_container);
		viewHolder.matchContextView = (TextView) view.findViewById(R.id.comment_match_context);
		viewHolder.loadOlderCommentsContainer = (RelativeLayout) view.findViewById(R.id.load_older_comments_container);
		viewHolder.loadOlderComments = (TextView) view.findViewById(R.id.load_older_comments);
		viewHolder.loadOlderCommentsProgress = (ProgressBar) view.findViewById(R.id.load_older_comments_progress);
		viewHolder.commentId = (TextView) view.findViewById(R.id.comment_id);
		viewHolder.pictureView = (ImageLoaderView) view.findViewById(R.id.feed_comment_picture);
		viewHolder.tagLikeView = (ImageView) view.findViewById(R.id.Comment_tag_like);
		viewHolder.tagLikeLabel = (TextView) view.findViewById(R.id.Comment_tag_like_label);
		viewHolder.userImageView = (ImageLoaderView) view.findViewById(R.id.Comment_User_Img);
		viewHolder.userNameView = (TextView) view.findViewById(R.id.Comment_User_Name);
		viewHolder.commentTextView = (EllipsizingTextView) view.findViewById(R.id.Comment_Text);
		viewHolder.commentTextContainer = (RelativeLayout) view.findViewById(R.id.comment_text_container);
		viewHolder.homeTeamView = (TextView) view.findViewById(R.id.Comment_User_HomeTeam);
		viewHolder.expertView = (TextView) view.findViewById(R.id.Comment_User_IsExpert);
		viewHolder.tweetView = (TextView) view.findViewById(R.id.Comment_User_IsTweet);
		viewHolder.commentTimeView = (TextView) view.findViewById(R.id.Comment_Time);
		viewHolder.likeTagCountView = (TextView) view.findViewById(R.id.Comment_tag_like_count);
		viewHolder.likeTagProgress = (ProgressBar) view.findViewById(R.id.comment_like_tag_progress);
		viewHolder.childCommentTag = (ImageView) view.findViewById(R.id.comment_tag_comment);
		viewHolder.childCommentLabel = (TextView) view.findViewById(R.id.comment_tag_comment_label);
		viewHolder.childCommentCountView = (TextView) view.findViewById(R.id.comment_tag_comment_count);
		viewHolder.previewContainer = (LinearLayout) view.findViewById(R.id.comment_preview_container);

		viewHolder.previewThumbnail = (ImageLoaderView) view.findViewById(R.id.preview_thumbnail);
		viewHolder.previewIsPlayable= (ImageView) view.findViewById(R.id.preview_is_playable);
		
		viewHolder.previewTitle = (TextView) view.findViewById(R.id.preview_link_title);
		viewHolder.previewDesc = (TextView) view.findViewById(R.id.preview_link_desc);
		viewHolder.previewProviderUrl = (TextView) view.findViewById(R.id.preview_link_provider);
		// The team badge and the three count views use the titling typeface from Application.
		viewHolder.homeTeamView.setTypeface(Application.big_noodle_titling_tf);
		
		viewHolder.pollAnswersContainer = (LinearLayout) view.findViewById(R.id.poll_answers_conatiner);
		
		viewHolder.flagCommentButton = (ImageView) view.findViewById(R.id.flag_comment_button);
		
		viewHolder.expiryWarningTextview = (TextView) view.findViewById(R.id.expiry_text);
		
		viewHolder.pollQuestionTextview = (TextView) view.findViewById(R.id.poll_question);
		
		viewHolder.pollQuestionContainer =  (RelativeLayout) view.findViewById(R.id.poll_question_container);
		
		viewHolder.facebookShareButton = (ImageView) view.findViewById(R.id.facebook_share);
		viewHolder.facebookShareLabel = (TextView) view.findViewById(R.id.facebook_share_label);
		viewHolder.facebookShareCountView = (TextView) view.findViewById(R.id.facebook_share_count);
		viewHolder.facebookShareProgressbar = (ProgressBar) view.findViewById(R.id.fb_share_tag_progress);
		
		viewHolder.smallPreview = (RelativeLayout) view.findViewById(R.id.small_preview);
		viewHolder.largePreview = (RelativeLayout) view.findViewById(R.id.large_preview);
		
		viewHolder.previewThumbnailSmall = (ImageLoaderView) view.findViewById(R.id.preview_thumbnail_small);
		viewHolder.previewIsPlayableSmall= (ImageView) view.findViewById(R.id.preview_is_playable_small);
		viewHolder.previewTitleSmall = (TextView) view.findViewById(R.id.preview_link_title_small);
		viewHolder.previewDescSmall = (TextView) view.findViewById(R.id.preview_link_desc_small);
		viewHolder.percentageToggleButton= (Button) view.findViewById(R.id.percentage_toggle_button);
		
		viewHolder.commentTextViewDetail = (EllipsizingTextView) view.findViewById(R.id.Comment_Text_Detail);
		viewHolder.commentTimeViewDetail = (TextView) view.findViewById(R.id.Comment_Time_Detail);
		viewHolder.tagsWrapper = (LinearLayout) view.findViewById(R.id.tags_wrapper);
		viewHolder.likeTagBox = (RelativeLayout) view.findViewById(R.id.like_tag_box);
		viewHolder.commentTagBox = (RelativeLayout) view.findViewById(R.id.comment_tag_box);
		viewHolder.shareTagBox = (RelativeLayout) view.findViewById(R.id.share_tag_box);
		viewHolder.likeTagDetailBox = (RelativeLayout) view.findViewById(R.id.like_tag_detail);
		viewHolder.tagLikeViewDetail = (ImageView) view.findViewById(R.id.Comment_tag_like_detail);
		viewHolder.tagLikeLabelDetail = (TextView) view.findViewById(R.id.Comment_tag_like_label_detail);
		viewHolder.likeTagCountViewDetail = (TextView) view.findViewById(R.id.Comment_tag_like_count_detail);
		viewHolder.likeTagProgressDetail = (ProgressBar) view.findViewById(R.id.comment_like_tag_progress_detail);
		viewHolder.likeTagCountView.setTypeface(Application.big_noodle_titling_tf);
		viewHolder.childCommentCountView.setTypeface(Application.big_noodle_titling_tf);
		viewHolder.facebookShareCountView.setTypeface(Application.big_noodle_titling_tf);
		return viewHolder;
	}
	
	/**
	 * Posts the chosen option and, once the server confirms, stores the returned counts locally
	 * and redraws the list. It must be called with the option container that holds
	 * poll_select_progress, poll_option_radio and poll_option_id.
	 */
	public void answerPoll(final View v, final Activity activity, final BaseFragment fragment)
	{
		final ProgressBar progBar = (ProgressBar) v.findViewById(R.id.poll_select_progress);
		// The spinner replaces the radio until the response arrives.
		progBar.setVisibility(View.VISIBLE);
	
		final ImageView pollOptionRadio= (ImageView)v.findViewById(R.id.poll_option_radio);
		pollOptionRadio.setVisibility(View.GONE);
		
		final TextView  pollOptionIdTextview= (TextView)v.findViewById(R.id.poll_option_id);
		String pollOptionId = pollOptionIdTextview.getText().toString();
		// The option id is sent as a query parameter of a POST to the version-1 API.
		String url = "polls/answer?pollOptionId="+pollOptionId;
		
        AsyncDataLoader asyncDataLoader = new AsyncDataLoader( activity, false , true , RequestMethod.POST ,APIVersion.VERSION_1 )
        {    
            @Override
            protected void onLoadComplete( JSONObject result )
            {
                // The spinner is hidden whatever the result. If the answer is not confirmed, the
                // radio stays hidden until the row is bound again.
                progBar.setVisibility(View.GONE);
                
                if( result != null )
                {
                    try
                    {
                    	JSONObject data = result.getJSONObject("data");
                    	// The local store changes only when the server reports meAnswered as true.
                    	if(data != null && data.length() > 0 && data.has("meAnswered"))
                    	{
                    		if(Boolean.TRUE.equals(data.getBoolean("meAnswered")))
                    		{
                    			List<String> columnNames = new ArrayList<String>();
                    			List<Object> columnValues = new ArrayList<Object>();
                    			
                    			String pollId= data.getString("id");
                    			
                    			// Column names match what bindCommentView reads, so the redraw
                    			// shows the new totals and marks the poll as answered.
                    			columnNames.add("total_answers");
                    			columnValues.add(data.getInt("totalAnswerCount"));
                    			
                    			columnNames.add("max_answers");
                    			columnValues.add(data.getInt("maxOptionPickCount"));
                    			
                    			columnNames.add("me_answered");
                    			columnValues.add(1);
                    			
                    			// Options are rebuilt in the same row and field format that
                    			// bindCommentView splits.
                    			if(data.has("pollOptions"))
								{
                    				JSONArray array=data.getJSONArray("pollOptions");
                					StringBuffer st=new StringBuffer();
                					for (int i = 0; i < array.length(); i++) 
									{
										JSONObject currentPoll=(JSONObject) array.get(i) ;
										st.append(currentPoll.getString("id"));
										st.append(BaseCommentDao.FIELD_DELIMITER);
										
										st.append(currentPoll.getString("optionText"));
										st.append(BaseCommentDao.FIELD_DELIMITER);
										
										st.append(currentPoll.get("answerCount"));
										st.append(BaseCommentDao.FIELD_DELIMITER);
										
										// The fourth field is written only when the server sends
										// meAnswered for that option; that is why the reader
										// checks for length 4.
										if(currentPoll.has("meAnswered"))
										{
											st.append(currentPoll.getBoolean("meAnswered")?"1":"0");
										}
										st.append(BaseCommentDao.ROW_DELIMITER);
									}
									columnNames.add("poll_options");
									columnValues.add(DatabaseUtils.sqlEscapeString(st.toString()));
								}
                    			
                    			// The update matches on poll_id, so every stored row for the same
                    			// poll is updated.
                    			dao.updateByClause("poll_id=" + DatabaseUtils.sqlEscapeString(pollId), columnNames,
                    					columnValues);
                    			
                    			// Redraws the fragment so the rows are rebound from the updated
                    			// data.
                    			fragment.resetView();
                    		}
                    	}
                       
                	}catch (Exception e) {
                		Application.showAlertDialog( activity.getResources().getString( R.string.error_generic_msg ), e.getMessage(), activity );
                	}
                }
            }
        };
        
        asyncDataLoader.execute( url );
		
	}
	
	/**
	 * Swaps two stacked views with a two-stage Y-axis flip: the shown view turns edge-on, is
	 * hidden, and then the other view turns in from the opposite edge. Each stage lasts 500 ms, so
	 * the whole flip takes one second.
	 */
	private void flipTwoViews(final View v1, final View v2) {
		Interpolator accelerator = new AccelerateInterpolator();
		Interpolator decelerator = new DecelerateInterpolator();
		final View visibleView, invisibleView;

		boolean forwardAnimation = true;
		// Whichever view is currently GONE becomes the one to reveal; when that is v1, the
		// mirrored reverse direction is used.
		if (v1.getVisibility() == View.GONE) 
		{
			invisibleView = v1;
			visibleView = v2;
			forwardAnimation = false; // reverse animation
		} 
		else 
		{
			invisibleView = v2;
			visibleView = v1;
		}

		// Forward: the shown view turns from 0 to 90 degrees, speeding up; the other then turns
		// from -90 to 0 degrees, slowing down.
		ObjectAnimator visToInvisFor = ObjectAnimator.ofFloat(visibleView, "rotationY", 0f, 90f);
		visToInvisFor.setDuration(500);
		visToInvisFor.setInterpolator(accelerator);
		final ObjectAnimator invisToVisFor = ObjectAnimator.ofFloat(invisibleView, "rotationY", -90f, 0f);
		invisToVisFor.setDuration(500);
		invisToVisFor.setInterpolator(decelerator);
		visToInvisFor.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// At 90 degrees the shown view is edge-on, so swapping visibility here is not
				// seen.
				visibleView.setVisibility(View.GONE);
				invisToVisFor.start();
				invisibleView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});

		// Reverse uses mirrored angles, so toggling back turns the other way.
		ObjectAnimator visToInvisRev = ObjectAnimator.ofFloat(visibleView, "rotationY", 0f, -90f);
		visToInvisRev.setDuration(500);
		visToInvisRev.setInterpolator(accelerator);
		final ObjectAnimator invisToVisRev = ObjectAnimator.ofFloat(invisibleView, "rotationY", 90f, 0f);
		invisToVisRev.setDuration(500);
		invisToVisRev.setInterpolator(decelerator);
		visToInvisRev.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				visibleView.setVisibility(View.GONE);
				invisToVisRev.start();
				invisibleView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});

		// Both animator pairs are built, but only the one matching the current direction is
		// started.
		if (forwardAnimation)
			visToInvisFor.start();
		else
			visToInvisRev.start();
	}

	/**
	 * Flips the toggle button and swaps its background between the two toggle drawables at the
	 * midpoint of the flip.
	 */
	private void flipWithButtonIcon(final View view, final String hashCaption, final String percentCaption) {
		Interpolator accelerator = new AccelerateInterpolator();
		Interpolator decelerator = new DecelerateInterpolator();
		final Button button = (Button) view;
		boolean forwardAnimation = true;
		// The direction comes from comparing the current background's constant state with
		// percentage_toggle_two's, so the button turns back the way it came.
		if (button.getBackground().getConstantState()
				.equals(fragment.getResources().getDrawable(R.drawable.percentage_toggle_two).getConstantState())) {
			forwardAnimation = false; // reverse animation
		}

		ObjectAnimator visToInvisFor = ObjectAnimator.ofFloat(view, "rotationY", 0f, 90f);
		visToInvisFor.setDuration(500);
		visToInvisFor.setInterpolator(accelerator);
		final ObjectAnimator invisToVisFor = ObjectAnimator.ofFloat(view, "rotationY", -90f, 0f);
		invisToVisFor.setDuration(500);
		invisToVisFor.setInterpolator(decelerator);
		visToInvisFor.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// At the midpoint the background switches between the one and two drawables, then
				// the second half of the rotation starts.
				if (button.getBackground().getConstantState()
						.equals(fragment.getResources().getDrawable(R.drawable.percentage_toggle_one).getConstantState())) {
					button.setBackgroundResource(R.drawable.percentage_toggle_two);
				} else {
					button.setBackgroundResource(R.drawable.percentage_toggle_one);
				}
				invisToVisFor.start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});

		ObjectAnimator visToInvisRev = ObjectAnimator.ofFloat(view, "rotationY", 0f, -90f);
		visToInvisRev.setDuration(500);
		visToInvisRev.setInterpolator(accelerator);
		final ObjectAnimator invisToVisRev = ObjectAnimator.ofFloat(view, "rotationY", 90f, 0f);
		invisToVisRev.setDuration(500);
		invisToVisRev.setInterpolator(decelerator);
		visToInvisRev.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (button.getBackground().getConstantState()
						.equals(fragment.getResources().getDrawable(R.drawable.percentage_toggle_one).getConstantState())) {
					button.setBackgroundResource(R.drawable.percentage_toggle_two);
				} else {
					button.setBackgroundResource(R.drawable.percentage_toggle_one);
				}
				invisToVisRev.start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});

		// Only the pair matching the direction found above is started.
		if (forwardAnimation)
			visToInvisFor.start();
		else
			visToInvisRev.start();
	}
}
