/*
 * Shows user comments in a list, one row each with the user's picture, name, comment time and full
 * text. The adapter keeps its own ArrayList and overrides getCount and getItem to read from it, so
 * rows come from that list rather than from the list ArrayAdapter holds. Replacing it through
 * setUsercommentsList changes what getView shows the next time rows are drawn.
 */
package com.torvilin.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torvilin.android.app.fragment.BaseFragment;
import com.torvilin.android.model.UserComment;
import com.torvilin.android.util.DateUtils;
import com.torvilin.android.view.EllipsizingTextView;
import com.torvilin.android.view.ImageLoaderView;
import com.talrimex.cricket.R;

import java.util.ArrayList;
import java.util.List;

public class RatingUserCommentsAdapter extends ArrayAdapter<UserComment> {
    private BaseFragment fragment;


    /**
     * Starts with an empty list so getCount returns 0 instead of failing on null.
     */
    public RatingUserCommentsAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        usercommentsList = new ArrayList<UserComment>();
    }

    /**
     * The list must be an ArrayList or the cast throws ClassCastException. The same object is
     * kept, so later changes to it show in the rows.
     */
    public RatingUserCommentsAdapter(Context context, int textViewResourceId,
                                     List<UserComment> objects, BaseFragment baseFragment) {
        super(context, textViewResourceId);
        this.fragment = baseFragment;
        usercommentsList = (ArrayList<UserComment>) objects;

    }

    /**
     * Backing list for getCount, getItem and getView.
     */
    private ArrayList<UserComment> usercommentsList;

    public RatingUserCommentsAdapter(Context context, int resource, List<UserComment> items) {
        super(context, resource, items);
        this.usercommentsList = (ArrayList<UserComment>) items;

    }

    @Override
    public int getCount() {
        return usercommentsList.size();
    }

    @Override
    public UserComment getItem(int position) {
        return usercommentsList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // The inflater comes from the adapter's context, which every constructor sets.
        LayoutInflater vi = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (v == null) {
            // Only a missing row is inflated. A recycled convertView is reused, and every field
            // below is overwritten.
            v = vi.inflate(R.layout.rating_comments, null);
        }


        UserComment userComment = getItem(position);

        ImageLoaderView userImage = (ImageLoaderView) v.findViewById(R.id.Comment_User_Img);
        TextView userName = (TextView) v.findViewById(R.id.Comment_User_Name);
        TextView commentTime = (TextView) v.findViewById(R.id.Comment_Time);
        EllipsizingTextView commentTopic = (EllipsizingTextView) v.findViewById(R.id.Comment_Text);
        // Set on every bind so each comment shows its whole text, whatever line limit the recycled
        // view carried.
        commentTopic.setMaxLines(Integer.MAX_VALUE);

        userImage.displayImage(userComment.getUserPictureUrl());
        userName.setText(userComment.getUserName());
        commentTime.setText(DateUtils.getTimeAgo(userComment.getCommentTime(), getContext()));
        commentTopic.setText(userComment.getText());

        return v;
    }



    /**
     * Returns the live list, not a copy, so a caller's changes alter the rows.
     */
    public ArrayList<UserComment> getUsercommentsList() {
        return usercommentsList;
    }

    public void setUsercommentsList(ArrayList<UserComment> usercommentsList) {
        this.usercommentsList = usercommentsList;
    }

}
