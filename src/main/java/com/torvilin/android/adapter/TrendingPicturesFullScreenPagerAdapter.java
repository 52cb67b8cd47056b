/*
 * Turns the list of trending pictures into full-screen ViewPager pages, slotting native ad pages
 * in between when NativeAdsHelper holds any ads. The constructor reads the picture rows from the
 * HomeFeedDao into memory and empties FullScreenCommentDao. instantiateItem then maps each pager
 * position to either an ad or a picture through isAdPosition and getPosition. For a picture it
 * copies the comment row into FullScreenCommentDao, or fetches it from the server if absent, and
 * completeViewFromCursor fills the counts, tag icons and listeners from that copy. getCount,
 * isAdPosition and getPosition must agree on the same interleaving, so change them together.
 */
package com.torvilin.android.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvilin.android.app.fragment.CommentDetailFragment;
import com.torvilin.android.app.fragment.TrendingPictureFullScreenImageFragment;
import com.torvilin.android.dao.FullScreenCommentDao;
import com.torvilin.android.dao.HomeFeedDao;
import com.torvilin.android.enums.APIVersion;
import com.torvilin.android.enums.Tag;
import com.torvilin.android.fb.ads.NativeAdsHelper;
import com.torvilin.android.listner.impl.CommentFacebookShareListener;
import com.torvilin.android.listner.impl.TagListner;
import com.torvilin.android.model.TrendingPicture;
import com.torvilin.android.sqlite.DBCursor;
import com.torvilin.android.util.Util;
import com.torvilin.android.view.ImageLoaderView;
import com.torvilin.android.view.TouchImageView;
import com.torvilin.android.webservice.AsyncDataLoader;
import com.facebook.ads.NativeAd;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class TrendingPicturesFullScreenPagerAdapter extends PagerAdapter {
	
	private TrendingPictureFullScreenImageFragment fragment;
	private HomeFeedDao dao = null;
	/**
	 * Per-pager copy of comment rows that the page views and their tag/share listeners read and
	 * write; it is emptied when the adapter is built.
	 */
	private FullScreenCommentDao fullScreenCommentDao = null;
	/**
	 * Picture URL and comment id for each picture, in cursor order; pager positions are mapped
	 * onto indexes of this list.
	 */
	private ArrayList<TrendingPicture> trendingPictures;

	public TrendingPicturesFullScreenPagerAdapter(TrendingPictureFullScreenImageFragment fragment, HomeFeedDao dao) {
		this.fragment = fragment;
		this.dao = dao;
		fullScreenCommentDao = new FullScreenCommentDao(fragment.getActivity());
		// Clearing first means the only rows present are the ones this pager inserts, so each
		// lookup by comment_id finds this session's copy.
		fullScreenCommentDao.deleteAll();
		DBCursor trendingImages = dao.getTrendingPictures();
		trendingPictures = new ArrayList<TrendingPicture>();
		// An empty cursor leaves the list empty, so getCount returns 0 plus at most 0 ads.
		if (trendingImages.moveToFirst()) {
			do {
				TrendingPicture trendingPicture = new TrendingPicture();
				trendingPicture.setImageUrl(trendingImages.getString("picture_path"));
				trendingPicture.setCommentId(trendingImages.getString("comment_id"));
				trendingPictures.add(trendingPicture);
			} while(trendingImages.moveToNext());
		}
		trendingImages.close();
	}
	@Override
	public int getCount() {
		// Ad pages are counted only while ads are loaded, e.g. 10 pictures with ads give 10 + 10/4
		// = 12 pages.
		return NativeAdsHelper.getInstance(fragment.getActivity()).size() > 0 ? trendingPictures.size() + getAdCount() : trendingPictures.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, so identity comparison
		// is enough.
		return view == ((View) object);
	}
	
	/**
	 * Builds one page: an ad layout when the position is an ad slot, otherwise the picture with
	 * its tag bar, filled now from the DB or later from the network.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    final View trendingPicsView = inflater.inflate(R.layout.single_trending_fullscreen_picture, null);
	    
	    LinearLayout adContainer = (LinearLayout) trendingPicsView.findViewById(R.id.ad_wrapper);
	    RelativeLayout imageViewContainer = (RelativeLayout) trendingPicsView.findViewById(R.id.fullscreen_picture);
	    NativeAdsHelper nativeAdsHelper = NativeAdsHelper.getInstance(fragment.getActivity());
	    // Null only for ad slots, since isAdPosition already requires ads to be loaded.
	    final TrendingPicture trendingPicture = getTrendingPicture(position);
	    if (nativeAdsHelper.size() > 0 && trendingPicture == null) {
	    	// Ads are reused round-robin, e.g. with 2 ads the slot at position 8 shows ad 8 % 2 =
	    	// 0.
	    	int adIndex = position % nativeAdsHelper.size();
	    	NativeAd nativeAd = nativeAdsHelper.get(adIndex);
	    	adContainer.setVisibility(View.VISIBLE);
	    	imageViewContainer.setVisibility(View.GONE);
	    	adContainer.getLayoutParams().height = Application.feedTrendingPictureMaxHeight;
	    	
	    	String titleForAd = nativeAd.getAdTitle();
			NativeAd.Image coverImage = nativeAd.getAdCoverImage();
			NativeAd.Image iconForAd = nativeAd.getAdIcon();
			String titleForAdButton = nativeAd.getAdCallToAction();
			String textForAdBody = nativeAd.getAdBody();
			View nativeAdContainer = inflater.inflate(R.layout.trending_pic_ad, null);
			
			ImageLoaderView coverImageView = (ImageLoaderView) nativeAdContainer.findViewById(R.id.ad_campaign_image);
			coverImageView.displayImage(coverImage.getUrl(), true);
			
			ImageLoaderView icon = (ImageLoaderView) nativeAdContainer.findViewById(R.id.ad_icon);
			icon.displayImage(iconForAd.getUrl(), true);
			
			TextView titleLabel = (TextView) nativeAdContainer.findViewById(R.id.ad_app_title);
			Button callToActionLabel = (Button) nativeAdContainer.findViewById(R.id.ad_call_to_action_text);
			TextView adTextLabel = (TextView) nativeAdContainer.findViewById(R.id.ad_promotional_text);
			
			titleLabel.setText(titleForAd);
			callToActionLabel.setText(titleForAdButton);
			adTextLabel.setText(textForAdBody);
			adContainer.addView(nativeAdContainer);
			// Registering the whole wrapper makes the entire ad page clickable for the Facebook
			// SDK.
			nativeAd.registerViewForInteraction(adContainer);
	    } else if (trendingPicture != null) {
	    	adContainer.setVisibility(View.GONE);
	    	imageViewContainer.setVisibility(View.VISIBLE);
	    	final RelativeLayout tagsWrapper = (RelativeLayout) trendingPicsView.findViewById(R.id.tags_wrapper);
	    	final TouchImageView image = (TouchImageView) trendingPicsView.findViewById(R.id.fullscreenImage);
		    // Tapping the picture toggles the tag bar; the fade-out animation is used only when
		    // hiding it.
		    image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Animation animFadeOut = AnimationUtils.loadAnimation(fragment.getActivity(), android.R.anim.fade_out);
					if (tagsWrapper.getVisibility() == View.VISIBLE) {
						tagsWrapper.setAnimation(animFadeOut);
						tagsWrapper.setVisibility(View.GONE);
					} else {
						tagsWrapper.setVisibility(View.VISIBLE);
					}
				}
			});
		    ImageView commentImageView = (ImageView) trendingPicsView.findViewById(R.id.comment_tag_comment);
		    // Opens the comment thread for this picture with a back label that returns to the
		    // picture.
		    commentImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("fragment", CommentDetailFragment.class);
					bundle.putString("commentId", trendingPicture.getCommentId());
					bundle.putString("backToText", fragment.getString(R.string.back_to_text) + " Picture");
					fragment.getCustomActivity().startBackNavigationFragment(bundle);
				}
			});
		    // A fresh cursor is before its first row, so moveToNext tells whether the home feed
		    // already holds this comment.
		    DBCursor cursor = dao.findByClause("comment_id=" + trendingPicture.getCommentId());
		    if (cursor.moveToNext()) {
		    	fullScreenCommentDao.insertFromDb(cursor, false);
			    DBCursor fullScreenComment = fullScreenCommentDao.findByClause("comment_id=" + trendingPicture.getCommentId());
			    completeViewFromCursor(trendingPicsView, fullScreenComment);
			    fullScreenComment.close();
		    } else {
		    	String url = "/comments/" + trendingPicture.getCommentId();
		    	// Comment not cached locally: load it from the API, store it in
		    	// FullScreenCommentDao, then fill the view once the response arrives.
		    	new AsyncDataLoader(fragment.getActivity(), true, false, APIVersion.VERSION_2) {
		    		@Override
		    		protected void onLoadComplete(JSONObject json) {
		    			try {
							// A failed insert is only logged; the following query then finds no
							// row and completeViewFromCursor leaves the page unfilled.
							fullScreenCommentDao.insert(json.getJSONObject("data"));
						} catch (Exception e) {
							e.printStackTrace();
						}
		    			DBCursor fullScreenComment = fullScreenCommentDao.findByClause("comment_id=" + trendingPicture.getCommentId());
		    			completeViewFromCursor(trendingPicsView, fullScreenComment);
		    			fullScreenComment.close();
		    			fragment.resetView();
		    		}
		    	}.execute(url);
		    }
		    cursor.close();
	    }
	    
	    ((ViewPager) container).addView(trendingPicsView, 0);
	    // Tags the page with its pager position so it can be found by that position.
	    trendingPicsView.setTag(position);
	    return trendingPicsView;
	}
	
	/**
	 * Fills like, share and comment counts, tag icons, listeners and the image from the first row
	 * of the cursor; does nothing when the cursor is empty.
	 */
	private void completeViewFromCursor(View view, DBCursor fullScreenComment) {
		if (fullScreenComment.moveToNext()) {
			final TouchImageView image = (TouchImageView) view.findViewById(R.id.fullscreenImage);
		    final String lowResImagePath = fullScreenComment.getString("picture_path");
		    final Integer likeCount = fullScreenComment.getInt("like_tag_count");
		    final Integer fbShareCount = fullScreenComment.getInt("fb_shares");
		    TextView likeCountTextView = (TextView) view.findViewById(R.id.Comment_tag_like_count);
		    TextView shareCountTextView = (TextView) view.findViewById(R.id.facebook_share_count);
		    ImageView tagLikeView = (ImageView) view.findViewById(R.id.Comment_tag_like);
		    final ProgressBar likeTagProgress = (ProgressBar) view.findViewById(R.id.comment_like_tag_progress);
		    ImageView childCommentTag = (ImageView) view.findViewById(R.id.comment_tag_comment);
		    ImageView facebookShareButton = (ImageView) view.findViewById(R.id.facebook_share);
		    ProgressBar fbProgBar = (ProgressBar) view.findViewById(R.id.fb_share_tag_progress);
		    int myLikeTag = fullScreenComment.getInt("i_used_like_tag");
			
		    image.displayImage(lowResImagePath);
		    
			// Zero or null counts are hidden; counts above 999 go through Util.numberStringFormat,
			// smaller ones are shown as plain digits.
			if ((likeCount != null) && (likeCount > 0)) {
				likeCountTextView.setVisibility(View.VISIBLE);
				if (likeCount > 999) {
					likeCountTextView.setText(Util.numberStringFormat(likeCount, 0));
				} else {
					likeCountTextView.setText(String.valueOf(likeCount));
				}
			} else {
				// INVISIBLE keeps the label's space so the icons don't shift.
				likeCountTextView.setVisibility(View.INVISIBLE);
			}
			
			if ((fbShareCount != null) && (fbShareCount > 0)) {
				shareCountTextView.setVisibility(View.VISIBLE);
				if (fbShareCount > 999) {
					shareCountTextView.setText(Util.numberStringFormat(fbShareCount, 0));
				} else {
					shareCountTextView.setText(String.valueOf(fbShareCount));
				}
			} else {
				shareCountTextView.setVisibility(View.INVISIBLE);
			}
			
			Integer commentCount = fullScreenComment.getInt("child_comment_count");
			TextView commentCountTextView = (TextView) view.findViewById(R.id.comment_tag_comment_count);
			if ((commentCount != null) && (commentCount > 0)) {
				commentCountTextView.setVisibility(View.VISIBLE);
				if (commentCount > 999) {
					commentCountTextView.setText(Util.numberStringFormat(commentCount, 0));
				} else {
					commentCountTextView.setText(String.valueOf(commentCount));
				}
			} else {
				commentCountTextView.setVisibility(View.INVISIBLE);
			}
			
			tagLikeView.setOnClickListener(new TagListner(fragment.getActivity(), Tag.LIKE, fullScreenComment.getString("_id"), null, fullScreenCommentDao, fragment));
			// The like icon is blue only when i_used_like_tag is exactly 1.
			tagLikeView.setImageResource((myLikeTag == 1) ? R.drawable.tag_like_blue : R.drawable.tag_like);
			childCommentTag.setImageResource(fullScreenComment.getBoolean("me_commented") ? R.drawable.tag_comments_blue : R.drawable.tag_comments);
			facebookShareButton.setImageResource(fullScreenComment.getBoolean("me_shared_fb") ? R.drawable.tag_facebook_share_blue : R.drawable.tag_facebook_share);
			facebookShareButton.setOnClickListener(new CommentFacebookShareListener(fullScreenComment.getString("comment_id"), fullScreenCommentDao, fragment, fbProgBar));
			
			// While a like request is pending, the spinner takes the icon's place so it can't be
			// tapped again.
			if (fullScreenComment.getBoolean("like_tag_in_progress")) {
				likeTagProgress.setVisibility(View.VISIBLE);
				tagLikeView.setVisibility(View.INVISIBLE);
			} else {
				likeTagProgress.setVisibility(View.INVISIBLE);
				tagLikeView.setVisibility(View.VISIBLE);
			}
			
			// When the stored picture differs from the original, the high-resolution version is
			// swapped in after the low-resolution one.
			if (!fullScreenComment.getBoolean("same_as_original")) {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							// getActivity() returns null once the fragment is detached, which is
							// the NullPointerException caught here.
							fragment.getActivity().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									String highResPath = getHighResImagePath(lowResImagePath);
									image.displayImage(highResPath, true);
								}
							});
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
						
						return null;
					}
				}.execute();
				
			}
		}
	}
	
	/**
	 * Replaces the second-to-last path segment with the high_res_image_size string, e.g.
	 * "/img/thumb/p.jpg" gives "/img" + "/<size>" + "/p.jpg". The path needs at least two slashes;
	 * otherwise substring or delete gets index -1 and throws.
	 */
	private String getHighResImagePath(String lowResImagePath) {
		StringBuffer highResPath = new StringBuffer();
    	highResPath.append(lowResImagePath.substring(0, lowResImagePath.lastIndexOf("/")));
    	// Drops the size folder, e.g. "/img/thumb" becomes "/img".
    	highResPath.delete(highResPath.lastIndexOf("/"), highResPath.length());
    	highResPath.append("/" + fragment.getResources().getString(R.string.high_res_image_size));
    	highResPath.append(lowResImagePath.substring(lowResImagePath.lastIndexOf("/"), lowResImagePath.length()));
    	return highResPath.toString();
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
	
	public boolean isAdPosition(int position) {
		// Ad slots are positions 3, 8, 13, …, i.e. every fifth page starting at 3, and only while
		// ads are loaded.
		return NativeAdsHelper.getInstance(fragment.getActivity()).size() > 0 && (position != 0) && ((position - 3) % 5 == 0);
	}
	
	public int getAdCount() {
		// One ad per four pictures, rounded down by integer division, e.g. 7 pictures give 1 ad.
		return (int)Math.floor(trendingPictures.size() / 4);
	}
	
	/**
	 * Maps a pager position to a list index by subtracting (position + 1) / 5 when ads are on, e.g. 9 -
	 * 2 = 7. The result is never below 0. Without ads the position is returned unchanged.
	 */
	public int getPosition(int position) {
		if (NativeAdsHelper.getInstance(fragment.getActivity()).size() > 0) {
			int extraPositionsAdded = 0;
			if (position > 0) {
				extraPositionsAdded = (int)Math.floor((position + 1) / 5);
			} 
			if ((position - extraPositionsAdded) < 0) {
				position = 0;
			} else {
				position = position - extraPositionsAdded;
			}
		}
		return position;
	}
	
	public TrendingPicture getTrendingPicture(int position) {
		// Returns null for ad slots; other positions are shifted back past the ads before them,
		// e.g. 4 maps to index 3.
		return isAdPosition(position) ? null : trendingPictures.get(getPosition(position));
	}
	
	@Override
    public int getItemPosition(Object object) {
	    // Returning POSITION_NONE makes ViewPager recreate every page on notifyDataSetChanged, so
	    // refreshed counts and icons are redrawn.
	    return POSITION_NONE;
	}
}
