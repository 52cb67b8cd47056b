/*
 * Renders a mixed feed from a comment cursor in three row kinds chosen by two boolean columns: a
 * trending-pictures pager row, a native ad row, and ordinary comment rows bound by the base class.
 * getItemViewType and newView test the flags in the same order, so a recycled view always carries
 * the holder type bindView casts to. The pager row reuses one TrendingPicturesAdapter and
 * remembers the last page in pagerPosition; during a swipe the like, comment and share tags under
 * the pager fade out and are rebound to the incoming picture, with states re-read from the DAO. Ad
 * rows draw from the NativeAdsHelper singleton, whose reload callback refreshes the pager.
 */
package com.torvilin.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvilin.android.app.fragment.BaseListingFragment;
import com.torvilin.android.app.fragment.CommentDetailFragment;
import com.torvilin.android.app.fragment.HomeFeedFragment;
import com.torvilin.android.dao.BaseCommentDao;
import com.torvilin.android.dao.BaseDao;
import com.torvilin.android.enums.Tag;
import com.torvilin.android.fb.ads.NativeAdsHelper;
import com.torvilin.android.fb.ads.OnAdLoadListner;
import com.torvilin.android.listner.impl.CommentFacebookShareListener;
import com.torvilin.android.listner.impl.TagListner;
import com.torvilin.android.model.TrendingPicture;
import com.torvilin.android.sqlite.DBCursor;
import com.torvilin.android.util.Util;
import com.torvilin.android.view.ImageLoaderView;
import com.facebook.ads.NativeAd;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.R;

public class HomeFeedAdapter extends BaseCommentAdapter {
	/**
	 * View types:
	 * 0 home feed
	 * 1 home pics
	 * 2 ad view
	 */

	private HomeFeedFragment fragment;
	/**
	 * Written by onPageSelected and read on the next bind, so a pager row rebuilt after scrolling
	 * reopens on the same picture.
	 */
	private int pagerPosition = 0;
	/**
	 * Created once in the constructor and set on every pager row, so all pager rows share one page
	 * list.
	 */
	private TrendingPicturesAdapter trendingPicturesAdapter;

	public HomeFeedAdapter(BaseDao baseCommentDao, BaseListingFragment adapterFragment) {
		super(null, false, (BaseCommentDao) baseCommentDao,
				adapterFragment);
		this.fragment = (HomeFeedFragment) adapterFragment;
		trendingPicturesAdapter = new TrendingPicturesAdapter(
				this.fragment);
		// Each completed reload refreshes the pager's pages; the position argument is ignored.
		NativeAdsHelper.getInstance(fragment.getActivity()).reload(new OnAdLoadListner() {
			@Override
			public void adLoaded(int position) {
				trendingPicturesAdapter.notifyDataSetChanged();

			}
		});

	}

	@Override
	public void bindView(View view, Context context, DBCursor cursor) {
		// Any exception thrown while binding is caught and printed. A row that fails keeps
		// whatever it last displayed.
		try{

			if (cursor.getBoolean("is_trending_picture")) {
				final TrendingCommentViewHolder viewHolder = (TrendingCommentViewHolder) view
						.getTag();
				viewHolder.trendingPicPager.getLayoutParams().height = Application.feedTrendingPictureMaxHeight;
				viewHolder.trendingPicPager
				.setAdapter(trendingPicturesAdapter);
				// Clamps the remembered page to the last page: with pagerPosition 5 and four pages
				// the pager opens on page 3.
				viewHolder.trendingPicPager
				.setCurrentItem((pagerPosition < trendingPicturesAdapter
						.getCount()) ? pagerPosition
								: trendingPicturesAdapter.getCount() - 1);
				int padding = (int) fragment.getResources().getDimension(
						R.dimen.trending_pics_pager_padding);
				// A negative margin overlaps neighbouring pages: with 20 px of padding and 3 dp
				// equal to 6 px, the margin is -2 * (20 - 6) = -28 px.
				viewHolder.trendingPicPager
				.setPageMargin(-2 * (padding - Util.dpToPixel(3)));
				// Each bind installs a new listener, replacing the previous one, so its per-page
				// flags start empty.
				viewHolder.trendingPicPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					// Per page: true after the tags were switched to the next picture past the
					// midpoint, false after they were switched back; get returns false for an
					// absent key, so an unseen page counts as not yet switched.
					SparseBooleanArray array = new SparseBooleanArray();

					@Override
					public void onPageSelected(int position) {
						pagerPosition = position;
					}

					@Override
					public void onPageScrolled(int position, float positionOffset,
							int positionOffsetPixels) {
						// Fade the tags out towards the middle of a swipe and refresh them for the incoming page
						float alpha = 0f;
						// Alpha falls to 0 at the midpoint and rises again after it: offset 0.25
						// gives 1 - 0.5 = 0.5, and offset 0.75 gives 1.5 - 1 = 0.5. For an ad page
						// alpha stays 0, so the tags stay hidden.
						if (positionOffset < 0.5) {
							boolean isAdPosition = trendingPicturesAdapter.isAdPosition(position);
							if (!isAdPosition) {
								alpha = 1 - (positionOffset * 2);
							}
							// Dragging back below the midpoint restores the tags of the page being
							// left, once per crossing.
							if (Boolean.TRUE
									.equals(array.get(position))) {
								array.put(position, false);
								setTagsForSelectedImage(
										viewHolder,
										trendingPicturesAdapter
										.getTrendingPicture(position));
							}
						} else {
							boolean isAdPosition = trendingPicturesAdapter.isAdPosition(position + 1);
							if (!isAdPosition) {
								alpha = (positionOffset * 2) - 1;
							}
							// The first time past the midpoint, the tags switch to the incoming
							// picture at position + 1 while they are near invisible.
							if (Boolean.FALSE
									.equals(array.get(position))) {
								array.put(position, true);
								setTagsForSelectedImage(
										viewHolder,
										trendingPicturesAdapter
										.getTrendingPicture(position + 1));
							}
						}
						setAlpha(viewHolder.tagsWrapper, alpha);
					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});
				// Shows tags for the page the pager opens on, before any swipe happens.
				setTagsForSelectedImage(
						viewHolder,
						trendingPicturesAdapter
						.getTrendingPicture(viewHolder.trendingPicPager
								.getCurrentItem()));
			} else if (cursor.getBoolean("is_ad_palceholder")) {
				HomeFeedAdViewHolder viewHolder = (HomeFeedAdViewHolder) view.getTag();
				NativeAdsHelper nativeAdsHelper = NativeAdsHelper.getInstance(fragment.getActivity());
				// With no ads loaded the row is shrunk to a height of 1.
				if (nativeAdsHelper.size() > 0) {

					// Ads repeat in a cycle: cursor position 7 with three ads loaded uses ad 7 % 3
					// = 1.
					int position = cursor.getPosition();
					position = position % nativeAdsHelper.size();

					final NativeAd ad = nativeAdsHelper.get(position);

					// Restores normal height, since a recycled ad row may have been shrunk when no
					// ads were loaded.
					view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
					viewHolder.adIcon.displayImage(ad.getAdIcon().getUrl(),
							R.drawable.person_place_holder);
					viewHolder.adImage.displayImage(ad.getAdCoverImage().getUrl(),
							R.drawable.ad_placeholder);
					// The literal text "null" is treated like an empty body and shows nothing.
					viewHolder.appDescription.setText(Util.isNullOrEmpty(ad.getAdBody()) || ad.getAdBody().equals("null") ? "" : ad.getAdBody());
					viewHolder.appName.setText(ad.getAdTitle());
					viewHolder.callToAction.setText(ad.getAdCallToAction());
					viewHolder.socialContext.setText(Util.isNullOrEmpty(ad.getAdSocialContext()) ? "" : ad.getAdSocialContext());
					// Hands the wrapper to the ad SDK so taps on it are handled by the ad.
					ad.registerViewForInteraction(viewHolder.feedNativeAdWrapper);
				}else {
					view.getLayoutParams().height = 1;
				}
			} else {
				CommentViewHolder viewHolder = (CommentViewHolder) view.getTag();
				super.bindCommentView(viewHolder, cursor, false);
				// The flag button is hidden for every comment row in this feed.
				viewHolder.flagCommentButton.setVisibility(View.GONE);
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Re-reads the comment row on every call, so tag states and counts reflect the current
	 * database values. A null picture, or one whose comment row is missing, clears the three click
	 * handlers so a tap cannot act on an earlier picture.
	 */
	private void setTagsForSelectedImage(TrendingCommentViewHolder viewHolder,
			final TrendingPicture trendingPicture) {
		if (trendingPicture != null) {
			// The cursor is closed after the moveToFirst branch, whether or not a row matched.
			DBCursor commentCursor = dao.findByClause("comment_id = "
					+ trendingPicture.getCommentId());
			if (commentCursor.moveToFirst()) {
				viewHolder.likeTag
				.setImageResource((commentCursor.getBoolean("i_used_like_tag")) ? R.drawable.tag_like_blue
						: R.drawable.tag_like);
				viewHolder.likeTagLabel
				.setTextColor((commentCursor.getBoolean("i_used_like_tag")) ? Color
						.parseColor("#0083e2") : Color
						.parseColor("#999999"));
				viewHolder.commentTag
				.setImageResource((commentCursor.getBoolean("me_commented")) ? R.drawable.tag_comments_blue
						: R.drawable.tag_comments);
				viewHolder.commentTagLabel
				.setTextColor((commentCursor.getBoolean("me_commented")) ? Color
						.parseColor("#0083e2") : Color
						.parseColor("#999999"));
				viewHolder.shareTag
				.setImageResource((commentCursor.getBoolean("me_shared_fb")) ? R.drawable.tag_facebook_share_blue
						: R.drawable.tag_facebook_share);
				viewHolder.shareTagLabel
				.setTextColor((commentCursor.getBoolean("me_shared_fb")) ? Color
						.parseColor("#0083e2") : Color
						.parseColor("#999999"));

				// A count of 0 shows blank text rather than "0"; any positive count shows its
				// string value.
				viewHolder.likeCount
				.setText((commentCursor.getInt("like_tag_count") > 0) ? commentCursor
						.getString("like_tag_count") : "");
				viewHolder.commentCount
				.setText((commentCursor.getInt("child_comment_count") > 0) ? commentCursor
						.getString("child_comment_count") : "");
				viewHolder.shareCount
				.setText((commentCursor.getInt("fb_shares") > 0) ? commentCursor
						.getString("fb_shares") : "");

				// The like listener is given the row's _id column, while the share and comment
				// actions use the picture's comment id.
				viewHolder.likeTagBox
				.setOnClickListener(new TagListner(this.fragment
						.getActivity(), Tag.LIKE, commentCursor
						.getString("_id"), null, dao,
						this.fragment));

				viewHolder.shareTagBox
				.setOnClickListener(new CommentFacebookShareListener(
						trendingPicture.getCommentId(), this.dao,
						this.fragment, viewHolder.shareTagProBar));

				viewHolder.commentTagBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("fragment",
								CommentDetailFragment.class);
						bundle.putString("commentId", trendingPicture.getCommentId());
						// The back label is the back_to_text string followed by " Feed".
						bundle.putString(
								"backToText",
								fragment.getResources().getString(R.string.back_to_text)
								+ " Feed");
						fragment.getCustomActivity()
						.startBackNavigationFragment(bundle);
					}
				});

				// While a like is in progress its spinner takes the like icon's place; otherwise
				// the icon shows and the spinner is hidden.
				if (commentCursor.getBoolean("like_tag_in_progress")) {
					viewHolder.likeTagProgBar
					.setVisibility(View.VISIBLE);
					viewHolder.likeTag.setVisibility(View.INVISIBLE);
				} else {
					viewHolder.likeTagProgBar
					.setVisibility(View.INVISIBLE);
					viewHolder.likeTag.setVisibility(View.VISIBLE);
				}
			} else {
				viewHolder.likeTagBox.setOnClickListener(null);
				viewHolder.shareTagBox.setOnClickListener(null);
				viewHolder.commentTagBox.setOnClickListener(null);
			}
			commentCursor.close();
		} else {
			viewHolder.likeTagBox.setOnClickListener(null);
			viewHolder.shareTagBox.setOnClickListener(null);
			viewHolder.commentTagBox.setOnClickListener(null);
		}

	}

	@Override
	public View newView(Context context, DBCursor cursor, ViewGroup viewGroup) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = null;
		// Flags are tested in the same order as getItemViewType, so the layout matches the type
		// the list recycles by.
		if (cursor.getBoolean("is_trending_picture")) {
			view = inflater.inflate(R.layout.feed_view_trending, viewGroup, false);
			TrendingCommentViewHolder viewHolder = getTrendingViewHolder(view);
			view.setTag(viewHolder);
		} else if(cursor.getBoolean("is_ad_palceholder")){
			view = inflater.inflate(R.layout.feed_native_ad, viewGroup, false);
			HomeFeedAdViewHolder viewHolder = getHomeFeedAdViewHolder(view);
			view.setTag(viewHolder);
		}else  {
			view = inflater.inflate(R.layout.feed_view, viewGroup, false);
			CommentViewHolder viewHolder = getViewHolder(view);
			view.setTag(viewHolder);
		} 

		return view;
	}



	@Override
	public int getItemViewType(int position) {
		// The item at a position is the cursor itself, moved to that row, so the flags are read
		// for the requested row.
		DBCursor cursor=(DBCursor) getItem(position);
		if (cursor.getBoolean("is_trending_picture")) {
			return 1;
		}else if (cursor.getBoolean("is_ad_palceholder")) {
			return 2;
		}

		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Must count every value getItemViewType returns (0, 1 and 2), or recycled views of one
		// kind could reach another kind's bind.
		return 3;
	}

	public static class TrendingCommentViewHolder {
		public LinearLayout pagerCommentWrapper;
		public ViewPager trendingPicPager;
		public ImageView likeTag;
		public TextView likeTagLabel;
		public TextView likeCount;
		public ImageView commentTag;
		public TextView commentTagLabel;
		public TextView commentCount;
		public ImageView shareTag;
		public TextView shareTagLabel;
		public TextView shareCount;
		public ProgressBar likeTagProgBar;
		public ProgressBar shareTagProBar;
		public RelativeLayout likeTagBox;
		public RelativeLayout commentTagBox;
		public RelativeLayout shareTagBox;
		public RelativeLayout feedAdviewContainer;
		public LinearLayout tagsWrapper;
	}

	public TrendingCommentViewHolder getTrendingViewHolder(View view) {
		TrendingCommentViewHolder viewHolder = new TrendingCommentViewHolder();
		viewHolder.pagerCommentWrapper = (LinearLayout) view
				.findViewById(R.id.pager_comment_wrapper);
		viewHolder.trendingPicPager = (ViewPager) view
				.findViewById(R.id.trending_pics_pager);

		viewHolder.likeTag = (ImageView) view.findViewById(R.id.Comment_tag_like);
		viewHolder.commentTag = (ImageView) view
				.findViewById(R.id.comment_tag_comment);
		viewHolder.shareTag = (ImageView) view.findViewById(R.id.facebook_share);

		viewHolder.likeCount = (TextView) view
				.findViewById(R.id.Comment_tag_like_count);
		viewHolder.likeTagLabel = (TextView) view
				.findViewById(R.id.Comment_tag_like_label);
		viewHolder.commentCount = (TextView) view
				.findViewById(R.id.comment_tag_comment_count);
		viewHolder.commentTagLabel = (TextView) view
				.findViewById(R.id.comment_tag_comment_label);
		viewHolder.shareCount = (TextView) view
				.findViewById(R.id.facebook_share_count);
		viewHolder.shareTagLabel = (TextView) view
				.findViewById(R.id.facebook_share_label);

		viewHolder.likeTagProgBar = (ProgressBar) view
				.findViewById(R.id.comment_like_tag_progress);
		viewHolder.shareTagProBar = (ProgressBar) view
				.findViewById(R.id.fb_share_tag_progress);

		viewHolder.likeTagBox = (RelativeLayout) view
				.findViewById(R.id.like_tag_box);
		viewHolder.commentTagBox = (RelativeLayout) view
				.findViewById(R.id.comment_tag_box);
		viewHolder.shareTagBox = (RelativeLayout) view
				.findViewById(R.id.share_tag_box);
		viewHolder.feedAdviewContainer=(RelativeLayout) view.findViewById(R.id.feed_adview);
		viewHolder.tagsWrapper = (LinearLayout) view.findViewById(R.id.tags_wrapper);

		viewHolder.likeCount.setTypeface(Application.big_noodle_titling_tf);
		viewHolder.commentCount.setTypeface(Application.big_noodle_titling_tf);
		viewHolder.shareCount.setTypeface(Application.big_noodle_titling_tf);
		// Keeps two pages on each side of the current one alive, so swiping to nearby pictures
		// does not rebuild their views.
		viewHolder.trendingPicPager.setOffscreenPageLimit(2);
		return viewHolder;
	}

	public static class HomeFeedAdViewHolder {
		public LinearLayout feedNativeAdWrapper;
		public TextView appName;
		public TextView appDescription;
		public Button callToAction;
		public ImageLoaderView adImage;
		public ImageLoaderView adIcon;
		public TextView socialContext;
	}

	public HomeFeedAdViewHolder getHomeFeedAdViewHolder(View view) {
		HomeFeedAdViewHolder viewHolder = new HomeFeedAdViewHolder();
		viewHolder.feedNativeAdWrapper = (LinearLayout) view.findViewById(R.id.feed_native_ad_wrapper);
		viewHolder.appName = (TextView) view.findViewById(R.id.ad_app_name);
		viewHolder.appDescription = (TextView) view.findViewById(R.id.ad_detail);
		viewHolder.callToAction = (Button) view.findViewById(R.id.call_to_action);
		viewHolder.adImage = (ImageLoaderView) view
				.findViewById(R.id.ad_campaign_image);
		viewHolder.adIcon = (ImageLoaderView) view.findViewById(R.id.ad_icon);
		viewHolder.socialContext = (TextView) view.findViewById(R.id.social_context);
		return viewHolder;
	}

	@SuppressLint("NewApi")
	private void setAlpha(View v, float alpha) {
		// View.setAlpha only exists from Honeycomb on; before that a zero-length animation with
		// fill-after holds the view at the wanted alpha.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
			animation.setDuration(0);
			animation.setFillAfter(true);
			v.startAnimation(animation);
		} else
			v.setAlpha(alpha);
	}

	/**
	 * Refreshes the pager's pages the same way the reload callback in the constructor does.
	 */
	public void onAdLoad(Integer position) {
		if (trendingPicturesAdapter != null) {
			trendingPicturesAdapter.notifyDataSetChanged();
		}	
	}
}
