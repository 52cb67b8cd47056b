package com.talrimex.cricket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvilin.android.app.fragment.HomeFeedFragment;
import com.torvilin.android.app.fragment.MainFragment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;

/** The steps of a My Feed user shared by the feed, thread and picture tests. */
class FeedSteps {

    /** Starts the app on My Feed ("skipped": logged out; "login": signs in on the way). */
    static AppHarness openFeed(String state) throws Exception {
        AppHarness app = new AppHarness(state).launch(new Intent().putExtra("tab", "MyFeed"));
        if ("login".equals(state)) {
            app.signIn();
        }
        app.settle();
        return app;
    }

    /** Taps v, then waits for what the tap started: background requests, list queries, the main looper. */
    static void tap(AppHarness app, View v) throws Exception {
        v.performClick();
        app.settle();
    }

    static void tap(AppHarness app, int id) throws Exception {
        tap(app, app.view(id));
    }

    static HomeFeedFragment feed(AppHarness app) {
        return (HomeFeedFragment) ((MainFragment) app.top()).getChildFragmentManager().findFragmentByTag(MainFragment.TAB_MY_FEED_TAG);
    }

    /** Opens the filter drawer and taps its item at pos (0 All .. 5 Videos). */
    static void filter(AppHarness app, int pos) throws Exception {
        tap(app, R.id.feedFilterButton);
        ListView drawer = (ListView) app.view(R.id.feed_drawer_list);
        drawer.performItemClick(drawer.getChildAt(pos), pos, pos);
        app.settle();
    }

    /** The on-screen row of list listId with a text that holds text, scrolling down (and so paging) to it. */
    static View row(AppHarness app, int listId, String text) throws Exception {
        for (int i = 0; i < 40; i++) {
            ListView list = (ListView) app.view(listId);
            for (int c = 0; c < list.getChildCount(); c++) {
                for (String shown : texts(list.getChildAt(c))) {
                    if (shown.contains(text)) {
                        return list.getChildAt(c);
                    }
                }
            }
            scroll(app, list, 300);
        }
        return null;
    }

    /** Scrolls list by dy pixels; at its end, lets it page as a fling that stops there does. */
    static void scroll(AppHarness app, ListView list, int dy) throws Exception {
        if (dy > 0 && list.getLastVisiblePosition() >= list.getCount() - 1) {
            ((AbsListView.OnScrollListener) AppHarness.field(list, "mOnScrollListener")).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            app.settle();
        } else {
            list.scrollListBy(dy);
            app.settle();
        }
    }

    static ListView top(AppHarness app, int listId) {
        ListView list = (ListView) app.view(listId);
        while (list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < 0) {
            list.scrollListBy(-300);
            app.settle();
        }
        return list;
    }

    /** Scrolls the list to its top, pulls it down past the refresh height and lets go. */
    static void pull(AppHarness app, int listId) throws Exception {
        ListView list = top(app, listId);
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 400, 0));
        app.settle();
    }

    /** Answers the picture chooser that the tap on a picture button opened with a new picture file. */
    static void choosePicture(AppHarness app) throws Exception {
        File f = File.createTempFile("pic", ".png");
        f.deleteOnExit();
        ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "png", f);
        ShadowActivity sa = shadowOf(app.activity);
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        app.settle();
    }

    static JSONObject comment(AppHarness app, String id) throws Exception {
        return app.get("api/v2/comments/" + id).getJSONObject("data").getJSONObject("data");
    }

    static int likes(AppHarness app, String id) throws Exception {
        return comment(app, id).getJSONArray("commentTagsCounts").getJSONObject(0).getInt("tagCount");
    }

    /** The id of the comment that a feed or thread row shows. */
    static String id(View row) {
        return ((TextView) row.findViewById(R.id.comment_id)).getText().toString();
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE ..) of the dialog on screen. */
    static void answer(AppHarness app, int button) throws Exception {
        tap(app, ((AlertDialog) app.dialog()).getButton(button));
    }

    /** The shown texts inside v. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        if (!v.isShown()) {
            return out;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
            out.add(((TextView) v).getText().toString().trim());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}
