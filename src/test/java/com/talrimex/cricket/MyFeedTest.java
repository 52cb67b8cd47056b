/*
 * Drives the My Feed screen in Robolectric and checks each result twice: in the list the screen
 * shows and in the server's copy of the feed, read back with serverFeed. Each test opens the feed
 * with FeedSteps.openFeed, either without an account ("skipped") or signed in ("login"), and
 * stores the harness in app. The @After method stops that harness, so each test assigns app before
 * doing anything else. The three tests cover reading the feed and its video, posting text and
 * pictures, and answering polls.
 */
package com.talrimex.cricket;

import static com.talrimex.cricket.FeedSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.torvilin.android.adapter.CustomCursorAdapter;
import com.torvilin.android.adapter.TrendingPicturesAdapter;
import com.torvilin.android.app.fragment.AddNewCommentFragment;
import com.torvilin.android.app.fragment.LoginFragment;
import com.torvilin.android.app.fragment.MainFragment;
import com.torvilin.android.dao.HomeFeedDao;
import com.torvilin.android.util.DataLoadScheduler;

import static java.util.Arrays.asList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My Feed: reading it (job 27), posting to it (job 28), polls (job 32) and shared links (job 33). */
@RunWith(RobolectricTestRunner.class)
public class MyFeedTest {

    /**
     * Id of the feed ListView, passed to every row lookup, pull and scroll step below.
     */
    private static final int LIST = R.id.myFeedListView;

    private AppHarness app;

    @After
    public void stop() {
        app.stop();
    }

    /**
     * The size=40 query returns the first 40 feed comments, args is appended as more query text
     * (for example "&filterId=2"), and the nested data.data array is unwrapped; the tests treat
     * index 0 as the newest comment.
     */
    private JSONArray serverFeed(String args) throws Exception {
        return app.get("api/v2/comments/homeFeed?size=40" + args).getJSONObject("data").getJSONArray("data");
    }

    @Test
    public void readsTheFeedThroughAdsPagesRefreshAndFiltersAndOpensItsVideo() throws Exception {
        app = FeedSteps.openFeed("skipped");
        // The screen must show the text of the server's first comment, which proves the first page
        // was loaded and bound.
        assertTrue(app.texts().contains(serverFeed("").getJSONObject(0).getString("text")));
        View ad = FeedSteps.row(app, LIST, "Placeholder ad");
        // The ad row must carry the "Sponsored" label and be laid out taller than one pixel, so it
        // is not collapsed; the row's texts are the failure message.
        assertTrue(FeedSteps.texts(ad).toString(), FeedSteps.texts(ad).contains("Sponsored") && ad.getHeight() > 1);
        assertNotNull(FeedSteps.row(app, LIST, "Textbook cover drive")); // 14th comment: second page
        ListView list = (ListView) app.view(LIST);
        // More than 20 adapter rows means the second page was appended to the first rather than
        // replacing it.
        assertTrue(list.getAdapter().getCount() > 20);
        FeedSteps.pull(app, LIST);
        assertEquals(15, list.getAdapter().getCount()); // first page again: 10 comments, strip, 2 ads, header, footer

        FeedSteps.filter(app, 3); // Pictures
        assertNotNull(FeedSteps.row(app, LIST, "Scenes at the ground"));
        // The filter replaces the list's contents, so the count falls from a full page to five
        // rows.
        assertEquals(3 + 2, list.getAdapter().getCount()); // the three pictures only
        FeedSteps.filter(app, 5); // Videos
        View video = FeedSteps.row(app, LIST, "Highlights from last night");
        // Tapping the preview starts the video player activity with the clip's URL as the "url"
        // extra; getNextStartedActivity consumes each intent, so each check sees only the intent
        // from the tap just before it.
        tap(app, video.findViewById(R.id.comment_preview_container));
        Intent started = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(DMWebVideoViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://video.example/play/1", started.getStringExtra("url"));
        // Tapping the provider label does not open the player; it opens the provider's address
        // with a plain ACTION_VIEW intent.
        tap(app, video.findViewById(R.id.preview_link_provider));
        started = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://video.example", started.getDataString());

        // a like while logged out asks for the login and writes nothing
        tap(app, video.findViewById(R.id.like_tag_box));
        assertTrue(app.top() instanceof LoginFragment);
        // The like count, read back for this row's id, stays at 4, so nothing was written.
        assertEquals(4, FeedSteps.likes(app, FeedSteps.id(video)));
    }

    @Test
    public void postsTextAndPicturesAndTheFeedShowsThem() throws Exception {
        app = FeedSteps.openFeed("login");
        // The server's newest id is kept so the empty post below can be shown to have added
        // nothing.
        String newest = serverFeed("").getJSONObject(0).getString("id");
        tap(app, R.id.say_something_container);
        assertTrue(app.top() instanceof AddNewCommentFragment);
        // With no text and no picture, the post button leaves the composer open and sends nothing.
        tap(app, R.id.post_new_comment);
        assertTrue(app.top() instanceof AddNewCommentFragment);
        assertEquals(newest, serverFeed("").getJSONObject(0).getString("id"));

        ((EditText) app.view(R.id.add_new_comment_text)).setText("Rain has stopped, covers off");
        tap(app, R.id.post_new_comment);
        assertTrue(app.top() instanceof MainFragment);
        assertEquals("Rain has stopped, covers off", serverFeed("").getJSONObject(0).getString("text"));
        // The feed fragment's scheduler is read by reflection and fired at once, so the check for
        // newer comments runs now instead of waiting for its timer.
        app.fire((DataLoadScheduler) AppHarness.field(FeedSteps.feed(app), "dataLoadScheduler"));
        app.settle();
        // That check shows the new-updates button; tapping it hides the button and loads the new
        // comment into the list.
        assertTrue(app.view(R.id.feed_new_updates_btn).isShown());
        tap(app, R.id.feed_new_updates_btn);
        assertFalse(app.view(R.id.feed_new_updates_btn).isShown());
        assertTrue(app.texts().contains("Rain has stopped, covers off"));

        // a picture that is removed again leaves nothing to send; a picture alone is posted
        tap(app, R.id.say_something_container);
        tap(app, R.id.add_comment_picture);
        FeedSteps.choosePicture(app);
        // Once a picture is chosen, the composer shows its thumbnail and the control that removes
        // it.
        assertTrue(app.view(R.id.add_comment_picture_thumb).isShown() && app.view(R.id.add_comment_cancel_picture).isShown());
        tap(app, R.id.add_comment_cancel_picture);
        tap(app, R.id.post_new_comment);
        assertTrue(app.top() instanceof AddNewCommentFragment);
        tap(app, R.id.add_comment_picture);
        FeedSteps.choosePicture(app);
        tap(app, R.id.post_new_comment);
        assertTrue(app.top() instanceof MainFragment);
        JSONObject picture = serverFeed("").getJSONObject(0);
        // A picture-only post reaches the server with a picture field and no text field at all.
        assertTrue(picture.has("picture") && !picture.has("text"));

        // the strip now holds four pictures, so an ad page comes after the third
        FeedSteps.pull(app, LIST);
        // The strip adapter is read by reflection from the feed's cursor adapter; its first page
        // must be the picture just posted.
        TrendingPicturesAdapter strip = (TrendingPicturesAdapter) AppHarness.field(FeedSteps.feed(app).getCursorAdapter(), "trendingPicturesAdapter");
        assertEquals(5, strip.getCount());
        assertEquals(picture.getString("id"), strip.getTrendingPicture(0).getCommentId());
        ViewPager pager;
        // The pager lives in a list row that exists only while it is on screen, so the list is
        // scrolled 100 at a time until the lookup finds it.
        while ((pager = (ViewPager) app.view(R.id.trending_pics_pager)) == null) {
            FeedSteps.scroll(app, (ListView) app.view(LIST), 100);
        }
        // Jumps without animation to index 3, the fourth page.
        pager.setCurrentItem(3, false);
        app.settle();
        assertTrue(FeedSteps.texts(pager).contains("Placeholder ad"));

        // A link preview's title and text show in a view whose last row's preview had none, large (320 wide) or small.
        HomeFeedDao dao = new HomeFeedDao(app.context);
        CustomCursorAdapter rows = FeedSteps.feed(app).getCursorAdapter();
        ListView list = (ListView) app.view(LIST);
        // p carries over from the first width to the second, so the second search starts at the
        // row the first one found.
        int p = 0;
        // A width of 320 should select the large preview views and 1 the small ones, as the check
        // at the end of the loop expects.
        for (int width : new int[] {320, 1}) {
            // Every cached feed row gets a preview address and the given width, with its title and
            // description cleared.
            dao.getWritableDatabase().execSQL("update home_feed set preview_title_url = 'http://video.example', preview_width = ?, prview_title = null, preview_desc = null", new Object[] {width});
            // changeCursor swaps in a fresh query, so the adapter sees the rows just updated.
            rows.changeCursor(dao.findAll());
            // Skips positions whose views have no preview title view, which stops at the first row
            // built with a preview.
            while (rows.getView(p, null, list).findViewById(R.id.preview_link_title) == null) {
                p++;
            }
            // The row is built fresh while its preview has no title; this view is then reused for
            // the rebind below.
            View row = rows.getView(p, null, list);
            dao.getWritableDatabase().execSQL("update home_feed set prview_title = 'Highlights', preview_desc = 'Every wicket'");
            rows.changeCursor(dao.findAll());
            // Rebinding the same position into the old view takes the convertView path, where
            // views hidden for the empty preview must be shown again.
            rows.getView(p, row, list);
            for (int id : width > 1 ? new int[] {R.id.preview_link_title, R.id.preview_link_desc} : new int[] {R.id.preview_link_title_small, R.id.preview_link_desc_small}) {
                assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
            }
        }
    }

    /**
     * Returns the clickable container of answer i, the i-th child of the poll row's answers
     * container.
     */
    private static View option(View poll, int i) {
        return ((ViewGroup) poll.findViewById(R.id.poll_answers_conatiner)).getChildAt(i).findViewById(R.id.poll_option_container);
    }

    @Test
    public void answersOnlyOpenUnansweredPollsAndTogglesPercentAndCount() throws Exception {
        app = FeedSteps.openFeed("login");
        FeedSteps.filter(app, 4); // Polls
        View expired = FeedSteps.row(app, LIST, "Best bowler of the season?");
        assertTrue(FeedSteps.texts(expired).contains("The poll expired 1 day ago"));
        // performClick returns false when no click listener is attached, so the expired poll's
        // options take no answer.
        assertFalse(option(expired, 0).performClick());

        View open = FeedSteps.row(app, LIST, "Who will win the series?");
        assertTrue(FeedSteps.texts(open).containsAll(asList("54%", "35%", "12%")));
        tap(app, option(open, 1));
        // The row is looked up again because the answer rebinds the list.
        open = FeedSteps.row(app, LIST, "Who will win the series?");
        // After the answer the counts are 14, 10 and 3 of 27, which round to 52%, 37% and 11%.
        assertTrue(FeedSteps.texts(open).containsAll(asList("52%", "37%", "11%")));
        // The polls filter (filterId=2) lists this poll at index 1, and the server records the
        // answer against this account.
        JSONObject poll = serverFeed("&filterId=2").getJSONObject(1).getJSONObject("polls");
        assertTrue(poll.getBoolean("meAnswered"));
        assertEquals(27, poll.getInt("totalAnswerCount"));
        assertFalse(option(open, 0).performClick()); // answered: no second answer

        tap(app, open.findViewById(R.id.percentage_toggle_button));
        // The harness clock is moved on 1200 ms before the row is read again.
        app.advance(1200);
        List<String> shown = FeedSteps.texts(FeedSteps.row(app, LIST, "Who will win the series?"));
        // The same row now shows raw counts, and its percentages are gone.
        assertTrue(shown.toString(), shown.containsAll(asList("14", "10", "3")) && !shown.contains("37%"));
    }
}
