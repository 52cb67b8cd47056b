/*
 * Feeds a pinned-section list with one cricket inning's scorecard: a batting header, one row per
 * batsman, a bowling header, then one row per bowler. Every method asks the DAO for the counts and
 * rows of the inning the fragment has selected at that moment, so the same position can map to
 * different data after the selection changes. getCount, getItemViewType, getItem and getView share
 * one position mapping built from the batsman count, and getView passes header positions to
 * getHeaderView. Item rows show figures, star averages and the user's own rating, and their stars
 * and rate button send clicks back through the fragment. The isSliderVisible flag decides whether
 * rows show their stars and which image the batting header's ratings button carries.
 */
package com.torvilin.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvilin.android.app.fragment.FullScorecardFragment;
import com.torvilin.android.app.fragment.RatingsDetailsSliderFragment;
import com.torvilin.android.dao.FullScorecardDao;
import com.torvilin.android.dao.FullScorecardDao.BatsmanPerformance;
import com.torvilin.android.dao.FullScorecardDao.BowlerPerformance;
import com.torvilin.android.dao.FullScorecardDao.MatchInning;
import com.torvilin.android.listner.impl.StarClickListener;
import com.torvilin.android.util.Util;
import com.torvilin.android.view.PinnedSectionListView;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.R;

import java.util.List;

/**
 * Row views are recycled within each view type, so every bind must set again each widget state it
 * changes: visibility, images, colours and listeners. Otherwise a row can keep what an earlier
 * player left on it.
 */
public class FullScorecardAdapter extends BaseAdapter implements
		PinnedSectionListView.PinnedSectionListAdapter {
	/**
	 * Cast to Activity whenever a layout is inflated, so it must be an Activity instance.
	 */
	private Context context;
	private FullScorecardDao fullScorecardDao;
	private FullScorecardFragment fullScorecardFragment;
	/**
	 * Layout inflated for the two header rows. itemResourceId is inflated for both batsman and
	 * bowler rows and must contain every id the item holder looks up.
	 */
	private int headerResourceId;
	private int itemResourceId;
	/**
	 * Read on each bind. On rows without extra info it shows or hides the star container, and it
	 * picks the batting header's ratings button image.
	 */
	private boolean isSliderVisible = false;
	/**
	 * Passed as performanceType in the rate button's bundle and to StarClickListener, so the
	 * receiver can tell whether an id belongs to a batsman. RATING_TYPE_BOWLER plays the same role
	 * for bowler rows.
	 */
	public static final Integer RATING_TYPE_BATSMAN = 1;
	public static final Integer RATING_TYPE_BOWLER = 2;

	/**
	 * Stores references only; no scorecard data is read until the list asks for counts or views.
	 */
	public FullScorecardAdapter(Context context,
			FullScorecardDao fullScorecardDao, int headerResourceId,
			int itemResourceId, FullScorecardFragment fullScorecardFragment) {
		this.context = context;
		this.headerResourceId = headerResourceId;
		this.itemResourceId = itemResourceId;
		this.fullScorecardDao = fullScorecardDao;
		this.fullScorecardFragment = fullScorecardFragment;
	}

	/**
	 * Maps the position to a header or a row index, reuses or inflates the item layout, then binds
	 * a batsman or a bowler. Example with 11 batsmen and 5 bowlers: positions 0 and 12 are
	 * headers, positions 1 to 11 become batsman indexes 0 to 10, and positions 13 to 17 become 11
	 * to 15, which turn into bowler indexes 0 to 4 further down.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			int batsmanPerformanceCount = this.fullScorecardDao
					.getBatsmanPerformanceCount(this.fullScorecardFragment
							.getSelectedInningIndex());
			// The header test matches getItemViewType, so a convertView that the list passes for a
			// header position was itself built as a header.
			if (position == 0 || position == batsmanPerformanceCount + 1) {
				// return header
				return getHeaderView(position, convertView, parent);
			}
			// return item
			FullScorecardItemViewHolder fullScorecardItemViewHolder = null;
			// Positions past the batsman block skip both the batting and the bowling header;
			// batsman positions skip only the batting header.
			if (position > batsmanPerformanceCount) {
				position -= 2;
			} else {
				position -= 1;
			}
			// Child views are looked up once per inflated view and cached in the tag. Recycled
			// views arrive with the holder already attached because the item and header types are
			// kept apart.
			if (convertView == null) {
				LayoutInflater inflater = ((Activity) this.context)
						.getLayoutInflater();
				convertView = inflater.inflate(this.itemResourceId, parent,
						false);
				fullScorecardItemViewHolder = new FullScorecardItemViewHolder();
				fullScorecardItemViewHolder.firstField = (TextView) convertView
						.findViewById(R.id.fullscorecard_first_field);
				fullScorecardItemViewHolder.firstSubField = (TextView) convertView
						.findViewById(R.id.fullscorecard_first_sub_field);
				fullScorecardItemViewHolder.secondField = (TextView) convertView
						.findViewById(R.id.fullscorecard_second_field);
				fullScorecardItemViewHolder.thirdField = (TextView) convertView
						.findViewById(R.id.fullscorecard_third_field);
				fullScorecardItemViewHolder.fourthField = (TextView) convertView
						.findViewById(R.id.fullscorecard_fourth_field);
				fullScorecardItemViewHolder.fifthField = (TextView) convertView
						.findViewById(R.id.fullscorecard_fifth_field);
				fullScorecardItemViewHolder.sixthField = (TextView) convertView
						.findViewById(R.id.fullscorecard_sixth_field);
				fullScorecardItemViewHolder.extraField = (TextView) convertView
						.findViewById(R.id.fullscorecard_extra_field);
				fullScorecardItemViewHolder.ratingSlider = (LinearLayout) convertView
						.findViewById(R.id.stars_container);
				fullScorecardItemViewHolder.starOne = (ImageView) convertView
						.findViewById(R.id.star_one);
				fullScorecardItemViewHolder.starTwo = (ImageView) convertView
						.findViewById(R.id.star_two);
				fullScorecardItemViewHolder.starThree = (ImageView) convertView
						.findViewById(R.id.star_three);
				fullScorecardItemViewHolder.starFour = (ImageView) convertView
						.findViewById(R.id.star_four);
				fullScorecardItemViewHolder.starFive = (ImageView) convertView
						.findViewById(R.id.star_five);
				
				//Own rating pointers
				fullScorecardItemViewHolder.pointerOne = (ImageView) convertView
						.findViewById(R.id.pointer_one);
				fullScorecardItemViewHolder.pointerTwo = (ImageView) convertView
						.findViewById(R.id.pointer_two);
				fullScorecardItemViewHolder.pointerThree = (ImageView) convertView
						.findViewById(R.id.pointer_three);
				fullScorecardItemViewHolder.pointerFour = (ImageView) convertView
						.findViewById(R.id.pointer_four);
				fullScorecardItemViewHolder.pointerFive = (ImageView) convertView
						.findViewById(R.id.pointer_five);
				
				//Rate button
				fullScorecardItemViewHolder.detailRatingPointer = (Button) convertView
						.findViewById(R.id.detail_rating_pointer);
				
				//Star rating count
				fullScorecardItemViewHolder.ratingsCount = (TextView) convertView
						.findViewById(R.id.ratings_count);
				fullScorecardItemViewHolder.isFowListItem = (TextView) convertView
						.findViewById(R.id.isFowItem);
				convertView.setTag(fullScorecardItemViewHolder);
			} else {
				fullScorecardItemViewHolder = (FullScorecardItemViewHolder) convertView
						.getTag();
			}
			// Stripes use the adjusted index, so bowler rows carry on the alternation from the
			// batsman count rather than restarting. With 11 batsmen the first bowler has index 11
			// and is grey.
			if (position % 2 == 0) {
				convertView.setBackgroundColor(Color.WHITE);
			} else {
				convertView.setBackgroundColor(Color.parseColor("#EAEAEA"));
			}
			// Adjusted indexes below the batsman count are batsmen; the rest are bowlers, offset
			// by that count.
			if (position < batsmanPerformanceCount) {
				final BatsmanPerformance batsmanPerformance = this.fullScorecardDao
						.findBatsmanPerformanceByIndexes(
								this.fullScorecardFragment
										.getSelectedInningIndex(), position);
				if (batsmanPerformance != null) {
					fullScorecardItemViewHolder.firstField
							.setText(batsmanPerformance.shortName);
					fullScorecardItemViewHolder.firstSubField
							.setText(batsmanPerformance.outString);
					fullScorecardItemViewHolder.secondField
							.setText(batsmanPerformance.runs);
					fullScorecardItemViewHolder.thirdField
							.setText(batsmanPerformance.deliveries);
					fullScorecardItemViewHolder.fourthField
							.setText(batsmanPerformance.fours);
					fullScorecardItemViewHolder.fifthField
							.setText(batsmanPerformance.sixes);
					fullScorecardItemViewHolder.sixthField
							.setText(batsmanPerformance.strikeRate);

					// A row with extra info shows that text and always hides the stars. Other rows
					// show the stars only while the slider is on. isFowListItem is set to "1" or
					// "0" to record which of the two cases the row is in.
					if (Util.isNullOrEmpty(batsmanPerformance.extraInfo)) {
						fullScorecardItemViewHolder.extraField
								.setVisibility(View.GONE);
						fullScorecardItemViewHolder.isFowListItem.setText("0");
						if (isSliderVisible) {
							fullScorecardItemViewHolder.ratingSlider
									.setVisibility(View.VISIBLE);
						} else {
							fullScorecardItemViewHolder.ratingSlider
									.setVisibility(View.INVISIBLE);
						}
					} else {
						fullScorecardItemViewHolder.isFowListItem.setText("1");
						fullScorecardItemViewHolder.extraField
								.setVisibility(View.VISIBLE);
						fullScorecardItemViewHolder.extraField
								.setText(batsmanPerformance.extraInfo);
						fullScorecardItemViewHolder.ratingSlider
								.setVisibility(View.INVISIBLE);
					}
					

					//Set click listener to the rate button
					fullScorecardItemViewHolder.detailRatingPointer
					.setOnClickListener(new android.view.View.OnClickListener() {

						// Builds the arguments for the ratings detail screen: a back label, this
						// batsman's id and the batsman type. It also gives the detail fragment the
						// selected inning's whole batsman list. The inning index is read when the
						// button is clicked, not when the row was bound.
						@Override
						public void onClick(View v) {
							// The back label is the back_to_text string resource followed by "
							// Scorecard".
							Bundle bundle = new Bundle();
							bundle.putString(
									"backToText",
									FullScorecardAdapter.this.fullScorecardFragment
											.getString(R.string.back_to_text)
											+ " Scorecard");
							bundle.putString("currentPerformanceId", batsmanPerformance.id);
							bundle.putInt("performanceType", FullScorecardAdapter.RATING_TYPE_BATSMAN);
							RatingsDetailsSliderFragment ratingsDetailsSliderFragment = new RatingsDetailsSliderFragment();
							List<BatsmanPerformance> listBatsmanPerformance = fullScorecardDao.getBatsmanPerformanceList(fullScorecardFragment.getSelectedInningIndex());
							ratingsDetailsSliderFragment.setBatsmanPerformances(listBatsmanPerformance);
							FullScorecardAdapter.this.fullScorecardFragment.getCustomFragmentActivity().startBackNavigationFragment(bundle, ratingsDetailsSliderFragment);
						}
					});
					
					//Setup Star Ratings
					if (batsmanPerformance.rating != null) {
						// Each star lights when the average is above that star's number minus one.
						// A rating of 3 lights stars one to three, greys four and five and shows
						// "3/5". Every star is set in both branches so a recycled row keeps no
						// stale colour.
						if (batsmanPerformance.rating > 0) {
							fullScorecardItemViewHolder.starOne
									.setImageResource(R.drawable.star_orange);
						} else {
							fullScorecardItemViewHolder.starOne
									.setImageResource(R.drawable.star_grey);
						}
						if (batsmanPerformance.rating > 1) {
							fullScorecardItemViewHolder.starTwo
									.setImageResource(R.drawable.star_orange);
						} else {
							fullScorecardItemViewHolder.starTwo
									.setImageResource(R.drawable.star_grey);
						}
						if (batsmanPerformance.rating > 2) {
							fullScorecardItemViewHolder.starThree
									.setImageResource(R.drawable.star_orange);
						} else {
							fullScorecardItemViewHolder.starThree
									.setImageResource(R.drawable.star_grey);
						}
						if (batsmanPerformance.rating > 3) {
							fullScorecardItemViewHolder.starFour
									.setImageResource(R.drawable.star_orange);
						} else {
							fullScorecardItemViewHolder.starFour
									.setImageResource(R.drawable.star_grey);
						}
						if (batsmanPerformance.rating > 4) {
							fullScorecardItemViewHolder.starFive
									.setImageResource(R.drawable.star_orange);
						} else {
							fullScorecardItemViewHolder.starFive
									.setImageResource(R.drawable.star_grey);
						}
						fullScorecardItemViewHolder.ratingsCount
								.setText(batsmanPerformance.rating.toString()
										+ "/5");
					} else {
						// A missing rating is shown as zero: all stars grey and "0/5".
						fullScorecardItemViewHolder.starOne
								.setImageResource(R.drawable.star_grey);
						fullScorecardItemViewHolder.starTwo
								.setImageResource(R.drawable.star_grey);
						fullScorecardItemViewHolder.starThree
								.setImageResource(R.drawable.star_grey);
						fullScorecardItemViewHolder.starFour
								.setImageResource(R.drawable.star_grey);
						fullScorecardItemViewHolder.starFive
								.setImageResource(R.drawable.star_grey);
						fullScorecardItemViewHolder.ratingsCount.setText("0/5");
					}
					
					//Show the user's own rating
					if(batsmanPerformance.myRating != null){
						// Any own rating turns the rate button blue with white text. Only the
						// pointer matching myRating is shown, so a value outside 1 to 5 shows
						// none.
						fullScorecardItemViewHolder.detailRatingPointer.setBackgroundResource(R.drawable.rounded_corners_blue);
						fullScorecardItemViewHolder.detailRatingPointer.setTextColor(Color.parseColor("#FFFFFF"));
						if(batsmanPerformance.myRating == 1){
							fullScorecardItemViewHolder.pointerOne.setVisibility(View.VISIBLE);
						}else{
							fullScorecardItemViewHolder.pointerOne.setVisibility(View.INVISIBLE);
						}
						
						if(batsmanPerformance.myRating == 2){
							fullScorecardItemViewHolder.pointerTwo.setVisibility(View.VISIBLE);
						}else{
							fullScorecardItemViewHolder.pointerTwo.setVisibility(View.INVISIBLE);
						}
						
						if(batsmanPerformance.myRating == 3){
							fullScorecardItemViewHolder.pointerThree.setVisibility(View.VISIBLE);
						}else{
							fullScorecardItemViewHolder.pointerThree.setVisibility(View.INVISIBLE);
						}
						
						if(batsmanPerformance.myRating == 4){
							fullScorecardItemViewHolder.pointerFour.setVisibility(View.VISIBLE);
						}else{
							fullScorecardItemViewHolder.pointerFour.setVisibility(View.INVISIBLE);
						}
						
						if(batsmanPerformance.myRating == 5){
							fullScorecardItemViewHolder.pointerFive.setVisibility(View.VISIBLE);
						}else{
							fullScorecardItemViewHolder.pointerFive.setVisibility(View.INVISIBLE);
						}
						
					}else{
						// Without an own rating the button returns to the plain style and all five
						// pointers are hidden, undoing what a recycled row may have shown.
						fullScorecardItemViewHolder.detailRatingPointer.setBackgroundResource(R.drawable.rounded_corners);
						fullScorecardItemViewHolder.detailRatingPointer.setTextColor(Color.parseColor("#666666"));
						fullScorecardItemViewHolder.pointerOne.setVisibility(View.INVISIBLE);
						fullScorecardItemViewHolder.pointerTwo.setVisibility(View.INVISIBLE);
						fullScorecardItemViewHolder.pointerThree.setVisibility(View.INVISIBLE);
						fullScorecardItemViewHolder.pointerFour.setVisibility(View.INVISIBLE);
						fullScorecardItemViewHolder.pointerFive.setVisibility(View.INVISIBLE);
					}
					
					//Set Star Click Listeners
					// we are suppressing the ability to rate upcoming players
					if (!batsmanPerformance.stillToBat) {
						// Each star gets its own listener carrying its value, 1 to 5, and the
						// batsman type. Every listener built in this method gets false as its last
						// argument.
						fullScorecardItemViewHolder.starOne
								.setOnClickListener(new StarClickListener(
										this.fullScorecardFragment,
										batsmanPerformance, 1, FullScorecardAdapter.RATING_TYPE_BATSMAN, false));
						fullScorecardItemViewHolder.starTwo
								.setOnClickListener(new StarClickListener(
										this.fullScorecardFragment,
										batsmanPerformance, 2, FullScorecardAdapter.RATING_TYPE_BATSMAN, false));
						fullScorecardItemViewHolder.starThree
								.setOnClickListener(new StarClickListener(
										this.fullScorecardFragment,
										batsmanPerformance, 3, FullScorecardAdapter.RATING_TYPE_BATSMAN, false));
						fullScorecardItemViewHolder.starFour
								.setOnClickListener(new StarClickListener(
										this.fullScorecardFragment,
										batsmanPerformance, 4, FullScorecardAdapter.RATING_TYPE_BATSMAN, false));
						fullScorecardItemViewHolder.starFive
								.setOnClickListener(new StarClickListener(
										this.fullScorecardFragment,
										batsmanPerformance, 5, FullScorecardAdapter.RATING_TYPE_BATSMAN, false));
					} else {
						// recycled rows may still carry listeners of a rated player
						fullScorecardItemViewHolder.starOne.setOnClickListener(null);
						fullScorecardItemViewHolder.starTwo.setOnClickListener(null);
						fullScorecardItemViewHolder.starThree.setOnClickListener(null);
						fullScorecardItemViewHolder.starFour.setOnClickListener(null);
						fullScorecardItemViewHolder.starFive.setOnClickListener(null);
					}
				}
			} else {
				// The bowler index is the adjusted position minus the batsman count, for example
				// 13 - 2 - 11 = 0 with 11 batsmen.
				final BowlerPerformance bowlerPerformance = this.fullScorecardDao
						.findBowlerPerformanceByIndexes(
								this.fullScorecardFragment
										.getSelectedInningIndex(), position
										- batsmanPerformanceCount);
				if (bowlerPerformance != null) {
					fullScorecardItemViewHolder.firstField
							.setText(bowlerPerformance.shortName);
					// Cleared because bowler rows have no sub line, and a recycled batsman row
					// would otherwise keep its dismissal text.
					fullScorecardItemViewHolder.firstSubField.setText("");
					fullScorecardItemViewHolder.secondField
							.setText(bowlerPerformance.over);
					fullScorecardItemViewHolder.thirdField
							.setText(bowlerPerformance.maidens);
					fullScorecardItemViewHolder.fourthField
							.setText(bowlerPerformance.runs);
					fullScorecardItemViewHolder.fifthField
							.setText(bowlerPerformance.wickets);
					fullScorecardItemViewHolder.sixthField
							.setText(bowlerPerformance.economyRate);

					// Same visibility rule as for batsman rows: extra info hides the stars,
					// otherwise the slider flag decides.
					if (Util.isNullOrEmpty(bowlerPerformance.extraInfo)) {
						fullScorecardItemViewHolder.extraField
								.setVisibility(View.GONE);
						fullScorecardItemViewHolder.isFowListItem.setText("0");
						if (isSliderVisible) {
							fullScorecardItemViewHolder.ratingSlider
									.setVisibility(View.VISIBLE);
						} else {
							fullScorecardItemViewHolder.ratingSlider
									.setVisibility(View.INVISIBLE);
						}
					} else {
						fullScorecardItemViewHolder.isFowListItem.setText("1");
						fullScorecardItemViewHolder.extraField
								.setVisibility(View.VISIBLE);
						fullScorecardItemViewHolder.extraField
								.setText(bowlerPerformance.extraInfo);
						fullScorecardItemViewHolder.ratingSlider
								.setVisibility(View.INVISIBLE);
					}
					

					//Set click listener to the rate button
					fullScorecardItemViewHolder.detailRatingPointer
					.setOnClickListener(new android.view.View.OnClickListener() {

						// Same as the batsman button, but with this bowler's id, the bowler type
						// and the selected inning's bowler list.
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putString(
									"backToText",
									FullScorecardAdapter.this.fullScorecardFragment
											.getString(R.string.back_to_text)
											+ " Scorecard");
							bundle.putString("currentPerformanceId", bowlerPerformance.id);
							bundle.putInt("performanceType", FullScorecardAdapter.RATING_TYPE_BOWLER);
							RatingsDetailsSliderFragment ratingsDetailsSliderFragment = new RatingsDetailsSliderFragment();
							List<BowlerPerformance> listBowlerPerformance = fullScorecardDao.getBowlerPerformanceList(fullScorecardFragment.getSelectedInningIndex());
							ratingsDetailsSliderFragment.setBowlerPerformances(listBowlerPerformance);
							FullScorecardAdapter.this.fullScorecardFragment.getCustomFragmentActivity().startBackNavigationFragment(bundle, ratingsDetailsSliderFragment);
						}
					});
					
					//Setup Star Ratings
					if (bowlerPerformance.rating != null) {
						// Same thresholds as the batsman stars: star n is orange when the rating
						// is above n - 1.
						if (bowlerPerformance.rating > 0) {
							fullScorecardItemViewHolder.starOne
									.setImageResource(R.drawable.star_orange);
						} else {
							fullScorecardItemViewHolder.starOne
									.setImageResource(R.drawable.star_grey);
						}
						if (bowlerPerformance.rating > 1) {
							fullScorecardItemViewHolder.starTwo
									.setImageResource(R.drawable.star_orange);
						} else {
							fullScorecardItemViewHolder.starTwo
									.setImageResource(R.drawable.star_grey);
						}
						if (bowlerPerformance.rating > 2) {
							fullScorecardItemViewHolder.starThree
									.setImageResource(R.drawable.star_orange);
						} else {
							fullScorecardItemViewHolder.starThree
									.setImageResource(R.drawable.star_grey);
						}
						if (bowlerPerformance.rating > 3) {
							fullScorecardItemViewHolder.starFour
									.setImageResource(R.drawable.star_orange);
						} else {
							fullScorecardItemViewHolder.starFour
									.setImageResource(R.drawable.star_grey);
						}
						if (bowlerPerformance.rating > 4) {
							fullScorecardItemViewHolder.starFive
									.setImageResource(R.drawable.star_orange);
						} else {
							fullScorecardItemViewHolder.starFive
									.setImageResource(R.drawable.star_grey);
						}
						fullScorecardItemViewHolder.ratingsCount
								.setText(bowlerPerformance.rating.toString()
										+ "/5");
					} else {
						fullScorecardItemViewHolder.starOne
								.setImageResource(R.drawable.star_grey);
						fullScorecardItemViewHolder.starTwo
								.setImageResource(R.drawable.star_grey);
						fullScorecardItemViewHolder.starThree
								.setImageResource(R.drawable.star_grey);
						fullScorecardItemViewHolder.starFour
								.setImageResource(R.drawable.star_grey);
						fullScorecardItemViewHolder.starFive
								.setImageResource(R.drawable.star_grey);
						fullScorecardItemViewHolder.ratingsCount.setText("0/5");
					}
					
					//Show the user's own rating
					if(bowlerPerformance.myRating != null){
						// Same own-rating display as batsman rows: a blue button and the single
						// pointer matching myRating.
						fullScorecardItemViewHolder.detailRatingPointer.setBackgroundResource(R.drawable.rounded_corners_blue);
						fullScorecardItemViewHolder.detailRatingPointer.setTextColor(Color.parseColor("#FFFFFF"));
						if(bowlerPerformance.myRating == 1){
							fullScorecardItemViewHolder.pointerOne.setVisibility(View.VISIBLE);
						}else{
							fullScorecardItemViewHolder.pointerOne.setVisibility(View.INVISIBLE);
						}
						
						if(bowlerPerformance.myRating == 2){
							fullScorecardItemViewHolder.pointerTwo.setVisibility(View.VISIBLE);
						}else{
							fullScorecardItemViewHolder.pointerTwo.setVisibility(View.INVISIBLE);
						}
						
						if(bowlerPerformance.myRating == 3){
							fullScorecardItemViewHolder.pointerThree.setVisibility(View.VISIBLE);
						}else{
							fullScorecardItemViewHolder.pointerThree.setVisibility(View.INVISIBLE);
						}
						
						if(bowlerPerformance.myRating == 4){
							fullScorecardItemViewHolder.pointerFour.setVisibility(View.VISIBLE);
						}else{
							fullScorecardItemViewHolder.pointerFour.setVisibility(View.INVISIBLE);
						}
						
						if(bowlerPerformance.myRating == 5){
							fullScorecardItemViewHolder.pointerFive.setVisibility(View.VISIBLE);
						}else{
							fullScorecardItemViewHolder.pointerFive.setVisibility(View.INVISIBLE);
						}
						
					}else{
						// Resets the button style and all pointers so a recycled row shows no
						// earlier own rating.
						fullScorecardItemViewHolder.detailRatingPointer.setBackgroundResource(R.drawable.rounded_corners);
						fullScorecardItemViewHolder.detailRatingPointer.setTextColor(Color.parseColor("#666666"));
						fullScorecardItemViewHolder.pointerOne.setVisibility(View.INVISIBLE);
						fullScorecardItemViewHolder.pointerTwo.setVisibility(View.INVISIBLE);
						fullScorecardItemViewHolder.pointerThree.setVisibility(View.INVISIBLE);
						fullScorecardItemViewHolder.pointerFour.setVisibility(View.INVISIBLE);
						fullScorecardItemViewHolder.pointerFive.setVisibility(View.INVISIBLE);
					}
					
					// Bowler stars always get listeners. This also replaces the null listeners
					// that a still-to-bat batsman row may have left on the recycled view.
					fullScorecardItemViewHolder.starOne
							.setOnClickListener(new StarClickListener(
									this.fullScorecardFragment,
									bowlerPerformance, 1, FullScorecardAdapter.RATING_TYPE_BOWLER, false));
					fullScorecardItemViewHolder.starTwo
							.setOnClickListener(new StarClickListener(
									this.fullScorecardFragment,
									bowlerPerformance, 2, FullScorecardAdapter.RATING_TYPE_BOWLER, false));
					fullScorecardItemViewHolder.starThree
							.setOnClickListener(new StarClickListener(
									this.fullScorecardFragment,
									bowlerPerformance, 3, FullScorecardAdapter.RATING_TYPE_BOWLER, false));
					fullScorecardItemViewHolder.starFour
							.setOnClickListener(new StarClickListener(
									this.fullScorecardFragment,
									bowlerPerformance, 4, FullScorecardAdapter.RATING_TYPE_BOWLER, false));
					fullScorecardItemViewHolder.starFive
							.setOnClickListener(new StarClickListener(
									this.fullScorecardFragment,
									bowlerPerformance, 5, FullScorecardAdapter.RATING_TYPE_BOWLER, false));
				}
			}
			return convertView;
		} catch (Exception e) {
			// Any failure while binding is printed, and the view is returned as it stands,
			// possibly only partly bound.
			e.printStackTrace();
			return convertView;
		}
	}

	/**
	 * Two header rows plus every batsman and bowler of the selected inning; 11 batsmen and 5
	 * bowlers give 18. If the DAO throws, the count is 0 and the list shows nothing.
	 */
	@Override
	public int getCount() {
		try {
			int batsmanPerformanceCount = this.fullScorecardDao
					.getBatsmanPerformanceCount(this.fullScorecardFragment
							.getSelectedInningIndex());
			int bowlerPerformanceCount = this.fullScorecardDao
					.getBowlerPerformanceCount(this.fullScorecardFragment
							.getSelectedInningIndex());
			return batsmanPerformanceCount + bowlerPerformanceCount + 2;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Uses the same mapping as getView. It returns the string "Header" for both header rows, the
	 * DAO's batsman or bowler object for other rows, or null if the lookup throws.
	 */
	@Override
	public Object getItem(int position) {
		try {
			int batsmanPerformanceCount = this.fullScorecardDao
					.getBatsmanPerformanceCount(this.fullScorecardFragment
							.getSelectedInningIndex());
			// Header positions are 0 and the one right after the last batsman.
			if (position == 0 || position == batsmanPerformanceCount + 1) {
				// return header
				return "Header";
			}
			// return item
			if (position > batsmanPerformanceCount) {
				position -= 2;
			} else {
				position -= 1;
			}
			if (position < batsmanPerformanceCount) {
				return this.fullScorecardDao
						.findBatsmanPerformanceByIndexes(
								this.fullScorecardFragment
										.getSelectedInningIndex(), position);
			} else {
				// Bowler lookups use the same offset as getView: adjusted position minus the
				// batsman count.
				return this.fullScorecardDao.findBowlerPerformanceByIndexes(
						this.fullScorecardFragment.getSelectedInningIndex(),
						position - batsmanPerformanceCount);
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The position doubles as the id, so an id names a slot in the list, not a particular player,
	 * and changes meaning when the selected inning changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Child views found once when an item layout is inflated and reused on every later bind of
	 * that view. Batsman and bowler rows fill the same fields; the header above them labels what
	 * each column means.
	 */
	private static class FullScorecardItemViewHolder {
		TextView firstField;
		TextView firstSubField;
		TextView secondField;
		TextView thirdField;
		TextView fourthField;
		TextView fifthField;
		TextView sixthField;
		TextView extraField;
		LinearLayout ratingSlider;
		ImageView starOne;
		ImageView starTwo;
		ImageView starThree;
		ImageView starFour;
		ImageView starFive;
		TextView ratingsCount;
		/**
		 * Holds the "0" or "1" marker that getView writes depending on whether the row shows extra
		 * info.
		 */
		TextView isFowListItem;
		//Players point image pointers
		ImageView pointerOne;
		ImageView pointerTwo;
		ImageView pointerThree;
		ImageView pointerFour;
		ImageView pointerFive;
		
		//Rate button
		Button detailRatingPointer;
	}

	/**
	 * Child views of a header row, cached in the tag the same way as item rows. Both the batting
	 * and the bowling header use them.
	 */
	private static class FullScorecardHeaderViewHolder {
		TextView firstColumnTeamName;
		TextView firstColumnSectionName;
		TextView firstColumnSectionSubName;
		TextView secondColumn;
		TextView thirdColumn;
		TextView fourthColumn;
		TextView fifthColumn;
		TextView sixthColumn;
		ImageView ratingsButton;
	}

	/**
	 * Binds one of the two header rows. Position 0 is batting; any other position, which getView
	 * only sends for the row after the batsmen, is bowling. Team name, team colour and run rate
	 * come from the selected inning.
	 */
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		try {
			FullScorecardHeaderViewHolder fullScorecardHeaderViewHolder = null;
			if (convertView == null) {
				LayoutInflater inflater = ((Activity) this.context)
						.getLayoutInflater();
				convertView = inflater.inflate(this.headerResourceId, parent,
						false);
				fullScorecardHeaderViewHolder = new FullScorecardHeaderViewHolder();
				fullScorecardHeaderViewHolder.firstColumnTeamName = (TextView) convertView
						.findViewById(R.id.fullscorecard_first_column_team_name);
				fullScorecardHeaderViewHolder.firstColumnSectionName = (TextView) convertView
						.findViewById(R.id.fullscorecard_first_column_section_name);
				fullScorecardHeaderViewHolder.firstColumnSectionSubName = (TextView) convertView
						.findViewById(R.id.fullscorecard_first_column_section_sub_name);
				fullScorecardHeaderViewHolder.secondColumn = (TextView) convertView
						.findViewById(R.id.fullscorecard_second_column);
				fullScorecardHeaderViewHolder.thirdColumn = (TextView) convertView
						.findViewById(R.id.fullscorecard_third_column);
				fullScorecardHeaderViewHolder.fourthColumn = (TextView) convertView
						.findViewById(R.id.fullscorecard_fourth_column);
				fullScorecardHeaderViewHolder.fifthColumn = (TextView) convertView
						.findViewById(R.id.fullscorecard_fifth_column);
				fullScorecardHeaderViewHolder.sixthColumn = (TextView) convertView
						.findViewById(R.id.fullscorecard_sixth_column);
				fullScorecardHeaderViewHolder.ratingsButton = (ImageView) convertView
						.findViewById(R.id.ratings_button);

				// The typeface is set only at inflation because it stays the same for the life of
				// the header view.
				fullScorecardHeaderViewHolder.firstColumnTeamName
						.setTypeface(Application.big_noodle_titling_tf);

				convertView.setTag(fullScorecardHeaderViewHolder);
			} else {
				fullScorecardHeaderViewHolder = (FullScorecardHeaderViewHolder) convertView
						.getTag();
			}
			MatchInning matchInning = this.fullScorecardDao
					.findMatchInningByIndex(this.fullScorecardFragment
							.getSelectedInningIndex());
			// If the inning is missing, the header keeps whatever it showed before and no listener
			// or fragment reference is updated.
			if (matchInning != null) {
				if (position == 0) {
					// batting header
					fullScorecardHeaderViewHolder.firstColumnTeamName
							.setText(matchInning.battingTeamShortName);
					// parseColor throws on a malformed colour string. The catch below then returns
					// the header with the team name set but the later labels not updated.
					fullScorecardHeaderViewHolder.firstColumnTeamName
							.setBackgroundColor(Color
									.parseColor(matchInning.battingTeamColor));
					fullScorecardHeaderViewHolder.firstColumnSectionName
							.setText("Batting");
					fullScorecardHeaderViewHolder.firstColumnSectionSubName
							.setText(matchInning.runRate);
					fullScorecardHeaderViewHolder.secondColumn.setText("R");
					fullScorecardHeaderViewHolder.thirdColumn.setText("B");
					fullScorecardHeaderViewHolder.fourthColumn.setText("4s");
					fullScorecardHeaderViewHolder.fifthColumn.setText("6s");
					fullScorecardHeaderViewHolder.sixthColumn.setText("SR");
					fullScorecardHeaderViewHolder.ratingsButton
							.setVisibility(View.VISIBLE);

					// The tag records the drawable id being shown, so code holding the button can
					// read its state without comparing images.
					if (isSliderVisible) {
						fullScorecardHeaderViewHolder.ratingsButton
								.setImageResource(R.drawable.star_button_selected);
						fullScorecardHeaderViewHolder.ratingsButton
								.setTag(R.drawable.star_button_selected);
					} else {
						fullScorecardHeaderViewHolder.ratingsButton
								.setImageResource(R.drawable.star_button);
						fullScorecardHeaderViewHolder.ratingsButton
								.setTag(R.drawable.star_button);
					}
				} else {
					// bowling header
					fullScorecardHeaderViewHolder.firstColumnTeamName
							.setText(matchInning.bowlingTeamShortName);
					fullScorecardHeaderViewHolder.firstColumnTeamName
							.setBackgroundColor(Color
									.parseColor(matchInning.bowlingTeamColor));
					fullScorecardHeaderViewHolder.firstColumnSectionName
							.setText("Bowling");
					fullScorecardHeaderViewHolder.firstColumnSectionSubName
							.setText("");
					fullScorecardHeaderViewHolder.secondColumn.setText("O");
					fullScorecardHeaderViewHolder.thirdColumn.setText("M");
					fullScorecardHeaderViewHolder.fourthColumn.setText("R");
					fullScorecardHeaderViewHolder.fifthColumn.setText("W");
					fullScorecardHeaderViewHolder.sixthColumn.setText("ER");
					// The bowling header hides its ratings button but keeps its space, since
					// INVISIBLE views still take part in layout.
					fullScorecardHeaderViewHolder.ratingsButton
							.setVisibility(View.INVISIBLE);
				}
				// Every header bind, batting or bowling, replaces the fragment's button reference,
				// so the fragment holds the button of whichever header was bound last. The
				// fragment itself handles the click.
				this.fullScorecardFragment
						.setRatingsButton(fullScorecardHeaderViewHolder.ratingsButton);
				fullScorecardHeaderViewHolder.ratingsButton
						.setOnClickListener(this.fullScorecardFragment);
			}
			return convertView;
		} catch (Exception e) {
			return convertView;
		}

	}

	/**
	 * Type 0 is the header type from getItemViewType, so both header rows are the ones the list
	 * pins.
	 */
	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == 0;
	}

	/**
	 * Must agree with the header test in getView and getItem. Unlike them it has no catch, so a
	 * DAO failure here reaches the list.
	 */
	@Override
	public int getItemViewType(int position) {
		int batsmanPerformanceCount = this.fullScorecardDao
				.getBatsmanPerformanceCount(this.fullScorecardFragment
						.getSelectedInningIndex());
		if (position == 0 || position == batsmanPerformanceCount + 1) {
			// return header
			return 0;
		}
		return 1;
	}

	/**
	 * Headers and items form two types, so the list keeps them in separate recycle pools and never
	 * passes a header view to an item bind.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public boolean isSliderVisible() {
		return this.isSliderVisible;
	}

	/**
	 * Stores the flag only. Rows and the header show the change once they are bound again, for
	 * example after the list is redrawn.
	 */
	public void setSliderVisible(boolean isSliderVisible) {
		this.isSliderVisible = isSliderVisible;
	}
}
