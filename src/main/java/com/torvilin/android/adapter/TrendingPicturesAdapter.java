/*
 * Pages through trending pictures loaded from the home feed database, mixing in native ad pages
 * whenever NativeAdsHelper holds any ads. With ads, getCount adds one page per four pictures, and
 * isAdPosition marks pages 3, 8, 13 and so on. getPosition maps other pages back to a picture
 * index, and getTrendingPicture joins the two, returning null for an ad page. instantiateItem
 * builds either an ad page or a picture page that opens a full-screen fragment on tap.
 * notifyDataSetChanged reloads the list from the database, and getItemPosition forces every page
 * to be rebuilt.
 */
package com.torvilin.android.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvilin.android.app.fragment.BaseListingFragment;
import com.torvilin.android.app.fragment.HomeFeedFragment;
import com.torvilin.android.app.fragment.TrendingPictureFullScreenImageFragment;
import com.torvilin.android.dao.HomeFeedDao;
import com.torvilin.android.fb.ads.NativeAd;
import com.torvilin.android.fb.ads.NativeAdsHelper;
import com.torvilin.android.model.TrendingPicture;
import com.torvilin.android.sqlite.DBCursor;
import com.torvilin.android.view.ImageLoaderView;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.R;

import java.util.ArrayList;

public class TrendingPicturesAdapter extends PagerAdapter {

    /**
     * Loads the pictures, and its class is passed to the full-screen fragment.
     */
    private HomeFeedDao dao;
    private BaseListingFragment fragment;
    private ArrayList<TrendingPicture> trendingPictures;

    public TrendingPicturesAdapter(HomeFeedFragment fragment) {
        super();
        this.dao = new HomeFeedDao(fragment.getActivity());
        this.fragment = fragment;
        // Loaded here so trendingPictures is set before the pager first asks for a count.
        loadImagesFromDb();
    }


    @Override
    public int getCount() {
        // With ads, 8 pictures give 8 + 8/4 = 10 pages, with ads on pages 3 and 8. Without ads,
        // the count is just the picture count.
        return trendingPictures == null ? 0 :
                NativeAdsHelper.getInstance(fragment.getActivity()).size() > 0 ? trendingPictures.size() + getAdCount() : trendingPictures.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View trendingPicsView = null;
        // With no fragment or activity, nothing is inflated and null is returned as the page.
        if(fragment != null && fragment.getActivity() != null) {
            LayoutInflater inflater = (LayoutInflater)fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            trendingPicsView = inflater.inflate(R.layout.single_trending_picture, container, false);
            LinearLayout adContainer = (LinearLayout) trendingPicsView.findViewById(R.id.ad_wrapper);
            final ImageLoaderView image = (ImageLoaderView) trendingPicsView.findViewById(R.id.trending_image);

            TrendingPicture trendingPicture = getTrendingPicture(position);

            NativeAdsHelper nativeAdsHelper = NativeAdsHelper.getInstance(fragment.getActivity());
            if(nativeAdsHelper.size() > 0 && trendingPicture == null) {
                // Ads cycle by page number; for example, page 8 with 3 ads shows ad 8 % 3 = 2.
                int adIndex = position % nativeAdsHelper.size();
                NativeAd ad = nativeAdsHelper.get(adIndex);
                adContainer.setVisibility(View.VISIBLE);
                image.setVisibility(View.GONE);
                // The ad container gets the same fixed height used for picture pages.
                adContainer.getLayoutParams().height = Application.feedTrendingPictureMaxHeight;

                String title = ad.getAdTitle();
                com.facebook.ads.NativeAd.Image adCoverImage = ad.getAdCoverImage();
                com.facebook.ads.NativeAd.Image adIcon = ad.getAdIcon();
                String adCallToAction = ad.getAdCallToAction();
                String adBody = ad.getAdBody();

                View adView = inflater.inflate(R.layout.trending_pic_ad, container, false);
                ImageLoaderView adCoverImageView = (ImageLoaderView) adView.findViewById(R.id.ad_campaign_image);
                adCoverImageView.displayImage(adCoverImage.getUrl(), true);

                ImageLoaderView adIconImageView = (ImageLoaderView) adView.findViewById(R.id.ad_icon);
                adIconImageView.displayImage(adIcon.getUrl(), true);

                TextView adTitle = (TextView) adView.findViewById(R.id.ad_app_title);
                Button adCta = (Button) adView.findViewById(R.id.ad_call_to_action_text);
                TextView adBodyLabel = (TextView) adView.findViewById(R.id.ad_promotional_text);

                adTitle.setText(title);
                adCta.setText(adCallToAction);
                adBodyLabel.setText(adBody);

                adContainer.addView(adView);

                ad.registerViewForInteraction(adContainer);
            } else if(trendingPicture != null) {
                adContainer.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                image.displayImage(trendingPicture.getImageUrl());
                image.getLayoutParams().height = Application.feedTrendingPictureMaxHeight;

                final String commentId = trendingPicture.getCommentId();
                image.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            // The full-screen fragment receives only the comment id and the DAO
                            // class, not the image URL.
                            bundle.putString("commentId", commentId);
                            bundle.putSerializable("daoClass", dao.getClass());
                            fragment.getMainActivity().startFragment(bundle, new TrendingPictureFullScreenImageFragment());
                        }
                    }
                );
            }

            int padding = (int) fragment.getResources().getDimension(R.dimen.trending_pics_pager_padding);
            // The first page gets no left padding and the last no right padding, while middle
            // pages are padded on both sides.
            if(position == 0) {
                trendingPicsView.setPadding(0, 0, padding, 0);
            } else if (position == getCount() - 1) {
                trendingPicsView.setPadding(padding, 0, 0, 0);
            } else {
                trendingPicsView.setPadding(padding, 0, padding, 0);
            }

            container.addView(trendingPicsView, 0);

            // The tag records on the view which page it was built for.
            trendingPicsView.setTag(position);
        }

        return trendingPicsView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public boolean isAdPosition(int position) {
        boolean isAdPosition = false;
        // Pages 3 and 8 are ads, while page 4 is not because (4 - 3) % 5 is 1. Without ads, no
        // page is an ad.
        if(
            NativeAdsHelper.getInstance(fragment.getActivity()).size() > 0 &&
            position != 0 &&
            (position - 3) % 5 == 0
        ) {
            isAdPosition = true;
        }
        return isAdPosition;
    }

    public int getAdCount() {
        // The division is already integer division, so Math.floor sees a truncated value; for
        // example, 7 pictures give 1 ad.
        return (int) Math.floor(trendingPictures.size() / 4);
    }

    /**
     * Only consulted for non-ad pages. Pages 0 to 2 map to themselves, and page 4 maps to picture
     * 3, right after the ad on page 3. Without ads, the position is returned unchanged.
     */
    public int getPosition(int position) {
        if(NativeAdsHelper.getInstance(fragment.getActivity()).size() > 0) {
            // Subtracts the ad pages before it, (position + 1) / 5: page 9 reads picture 7.
            int extraPositionsAdded = position > 0 ? (int) Math.floor((position + 1) / 5) : 0;
            if((position - extraPositionsAdded) < 0) {
                position = 0;
            } else {
                position -= extraPositionsAdded;
            }
        }
        return position;
    }

    public TrendingPicture getTrendingPicture(int position) {
        return isAdPosition(position) ? null : trendingPictures.get(getPosition(position));
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells ViewPager that no existing page is still valid, so after a data
        // change every page is destroyed and rebuilt from the reloaded list.
        return POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        // The reload comes before super so the pager reads the new count and pictures.
        loadImagesFromDb();
        super.notifyDataSetChanged();
    }

    private void loadImagesFromDb() {
        // Each cursor row becomes a TrendingPicture built from picture_path and comment_id. An
        // empty cursor leaves an empty list, and the cursor is closed after reading.
        DBCursor trendingImages = dao.getTrendingPictures();
        trendingPictures = new ArrayList<>();
        if(trendingImages.moveToFirst()) {
            do {
                TrendingPicture trendingPicture = new TrendingPicture();
                trendingPicture.setImageUrl(trendingImages.getString("picture_path"));
                trendingPicture.setCommentId(trendingImages.getString("comment_id"));
                trendingPictures.add(trendingPicture);
            } while(trendingImages.moveToNext());
        }
        trendingImages.close();
    }
}
