/*
 * Robolectric tests for full-screen pictures, built on FeedSteps, whose tap and answer settle the
 * app after each action and whose likes reads a comment's tagCount from the server. The first test
 * opens a comment's picture from My Feed and likes it (8 to 9). It then finds the same picture as
 * a thumbnail in a live match's commentary, where it shows 9, and tapping like again brings it
 * back to 8. That shows both screens share one like. The second test posts eight pictures to reach
 * eleven trending ones. It checks that the feed pager and the full-screen pager list them in
 * server order, with ad pages at 3 and 8.
 */
package com.talrimex.cricket;

import static com.talrimex.cricket.FeedSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.torvilin.android.adapter.TrendingPicturesAdapter;
import com.torvilin.android.adapter.TrendingPicturesFullScreenPagerAdapter;
import com.torvilin.android.app.fragment.CommentDetailFragment;
import com.torvilin.android.app.fragment.FullScreenImageFragment;
import com.torvilin.android.app.fragment.MainFragment;
import com.torvilin.android.app.fragment.TrendingPictureFullScreenImageFragment;
import com.torvilin.android.enums.APIVersion;
import com.torvilin.android.enums.RequestMethod;
import com.torvilin.android.model.TrendingPicture;
import com.torvilin.android.util.DataLoadScheduler;
import com.torvilin.android.webservice.DataLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntFunction;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pictures full screen (job 31): a comment's picture, a commentary thumbnail, the trending pager. */
@RunWith(RobolectricTestRunner.class)
public class FeedPicturesTest {

    private AppHarness app;

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void opensACommentsPictureAndACommentaryThumbnailWithLikeShareAndComment() throws Exception {
        app = FeedSteps.openFeed("login");
        FeedSteps.filter(app, 3); // Pictures
        // Scrolls, and so pages, until a row showing "Like" is on screen.
        View row = FeedSteps.row(app, R.id.myFeedListView, "Like");
        String id = FeedSteps.id(row);
        tap(app, row.findViewById(R.id.feed_comment_picture));
        assertTrue(app.top() instanceof FullScreenImageFragment);
        // The picture starts with 8 likes.
        assertTrue(app.texts().contains("8"));
        tap(app, R.id.Comment_tag_like);
        assertTrue(app.texts().contains("9"));
        assertEquals(9, FeedSteps.likes(app, id));
        tap(app, R.id.facebook_share);
        FeedSteps.answer(app, DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.texts().contains("1"));
        // A tap on the image hides the tags bar, and a second tap brings it back before the
        // comment button is used.
        tap(app, R.id.fullscreenImage);
        assertFalse(app.view(R.id.tags_wrapper).isShown());
        tap(app, R.id.fullscreenImage);
        tap(app, R.id.comment_tag_comment);
        assertTrue(app.top() instanceof CommentDetailFragment);
        assertTrue(app.texts().contains("Back to Picture"));
        app.back();
        tap(app, R.id.back_button);
        assertTrue(app.top() instanceof MainFragment);

        // the same picture, shown in the live match's commentary
        String matchId = app.get("api/v2/matches?size=10&includeLiveMatches=true").getJSONObject("data")
                .getJSONArray("liveMatchList").getJSONObject(0).getString("id");
        // Delivers a new intent carrying the live match's id, which opens that match's commentary.
        app.controller.pause().newIntent(new Intent().putExtra("matchId", matchId)).resume();
        app.advance(500);
        app.settle();
        View thumbnail;
        // Scrolls 150 px at a time until a commentary thumbnail is laid out and shown.
        while ((thumbnail = app.view(R.id.commentary_thumbnail_img)) == null || !thumbnail.isShown()) {
            FeedSteps.scroll(app, (ListView) app.view(R.id.commentaryListView), 150);
        }
        tap(app, thumbnail);
        assertTrue(app.top() instanceof FullScreenImageFragment);
        assertTrue(app.texts().contains("9"));
        // The user already liked this picture, so this tap removes the like: 9 becomes 8.
        tap(app, R.id.Comment_tag_like);
        assertTrue(app.texts().contains("8"));
        assertEquals(8, FeedSteps.likes(app, id));
    }

    @Test
    public void trendingPagerShowsEachPictureOnceBetweenItsAds() throws Exception {
        app = FeedSteps.openFeed("login");
        // eight more pictures, from another device of this user, make eleven trending pictures
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("file", Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888));
        params.put("text", "");
        for (int i = 0; i < 8; i++) {
            // Posts straight through DataLoader rather than the UI, as from another device: eight
            // 60 x 40 pictures with empty text.
            DataLoader.requestData(RequestMethod.POST, "comments", APIVersion.VERSION_2, params, app.activity, false, true, false);
        }
        // Runs the feed's poll at once, so the new-updates button appears and can be tapped.
        app.fire((DataLoadScheduler) AppHarness.field(FeedSteps.feed(app), "dataLoadScheduler"));
        app.settle();
        tap(app, R.id.feed_new_updates_btn);
        // The trending strip is element 1 of the feed's data array, and its ids give the expected
        // order.
        JSONArray strip = app.get("api/v2/comments/homeFeed?trendingPictures=true").getJSONObject("data").getJSONArray("data").getJSONArray(1);
        List<String> expected = new ArrayList<String>();
        for (int i = 0; i < strip.length(); i++) {
            expected.add(strip.getJSONObject(i).getString("id"));
        }
        // Three existing pictures plus eight new ones make eleven.
        assertEquals(11, expected.size());

        // The adapter is reached by reflection on the feed's cursor adapter.
        TrendingPicturesAdapter pager = (TrendingPicturesAdapter) AppHarness.field(FeedSteps.feed(app).getCursorAdapter(), "trendingPicturesAdapter");
        assertEquals(expected, pictures(pager::getTrendingPicture, pager.getCount()));
        ViewPager feedPager;
        while ((feedPager = (ViewPager) app.view(R.id.trending_pics_pager)) == null) {
            FeedSteps.scroll(app, (ListView) app.view(R.id.myFeedListView), 100);
        }
        // Eleven pictures plus two ads make 13 pages, so page 12 is the last picture, which is
        // expected.get(10).
        feedPager.setCurrentItem(12, false);
        app.settle();
        tap(app, page(feedPager, 12).findViewById(R.id.trending_image));
        assertTrue(app.top() instanceof TrendingPictureFullScreenImageFragment);
        ViewPager full = (ViewPager) app.view(R.id.fullscreen_trending_pics_pager);
        // The full-screen pager opens on the same index as the page that was tapped.
        assertEquals(12, full.getCurrentItem());
        TrendingPicturesFullScreenPagerAdapter fullPager = (TrendingPicturesFullScreenPagerAdapter) full.getAdapter();
        assertEquals(expected, pictures(fullPager::getTrendingPicture, fullPager.getCount()));

        // like and share on the full-screen page of the last picture
        tap(app, page(full, 12).findViewById(R.id.Comment_tag_like));
        // The last picture now has 7 likes on the server, and the page shows 7.
        assertEquals(7, FeedSteps.likes(app, expected.get(10)));
        assertTrue(FeedSteps.texts(page(full, 12)).contains("7"));
        tap(app, page(full, 12).findViewById(R.id.facebook_share));
        FeedSteps.answer(app, DialogInterface.BUTTON_POSITIVE);
        // After the share is confirmed, the page shows a share count of 3.
        assertTrue(FeedSteps.texts(page(full, 12)).contains("3"));
    }

    /**
     * A ViewPager holds only pages near the current one. The child whose tag equals position is
     * returned, or null if that page is not laid out.
     */
    private static View page(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (Integer.valueOf(position).equals(pager.getChildAt(i).getTag())) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /** The comment ids of the pictures on the pages, with ad pages (3, 8) left out and checked. */
    private static List<String> pictures(IntFunction<TrendingPicture> page, int pages) {
        List<String> ids = new ArrayList<String>();
        for (int p = 0; p < pages; p++) {
            // Null must appear exactly at the ad pages. With 13 pages, pictures sit at 0-2, 4-7
            // and 9-12.
            assertEquals("page " + p, p == 3 || p == 8, page.apply(p) == null);
            if (page.apply(p) != null) {
                ids.add(page.apply(p).getCommentId());
            }
        }
        return ids;
    }
}
