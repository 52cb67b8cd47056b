/*
 * Checks two RatingUserCommentsAdapter constructors: the one given a list draws a comment's text
 * into the row's Comment_Text view, and the one without a list starts with no items.
 */
package com.torvilin.android.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrimex.cricket.R;
import com.torvilin.android.model.UserComment;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RatingUserCommentsAdapterTest {

    @Test
    public void theShorterConstructorsGiveAnAdapterThatCountsAndDrawsItsComments() {
        Context context = RuntimeEnvironment.getApplication();
        UserComment comment = new UserComment();
        comment.setText("Held the chase together");
        ArrayList<UserComment> comments = new ArrayList<UserComment>();
        comments.add(comment);
        // A null convertView makes getView build a new row from rating_comments rather than reuse
        // one.
        View row = new RatingUserCommentsAdapter(context, R.layout.rating_comments, comments).getView(0, null, new ListView(context));
        assertEquals("Held the chase together", ((TextView) row.findViewById(R.id.Comment_Text)).getText().toString());
        // With no list passed, the adapter holds nothing, so getCount is 0.
        assertEquals(0, new RatingUserCommentsAdapter(context, R.layout.rating_comments).getCount());
    }
}
