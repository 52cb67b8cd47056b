/*
 * Shows one row per online friend from a database cursor using a view-holder pattern. newView
 * inflates the row layout once and stores its picture and name views in the row's tag. bindView
 * reads that tag back and fills the row from the cursor's profile_pic and name columns.
 */
package com.torvilin.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvilin.android.sqlite.DBCursor;
import com.torvilin.android.view.ImageLoaderView;
import com.talrimex.cricket.R;

public class OnlineFriendsAdapter extends CustomCursorAdapter {

    public OnlineFriendsAdapter(Context context) {
        super(context, null, false);
    }

    @Override
    public void bindView(View view, Context context, DBCursor cursor) {
        // The cast holds because every view this adapter binds was built by newView, which sets
        // this holder as the tag.
        OnlineFriendViewHolder viewHolder = (OnlineFriendViewHolder)view.getTag();
        viewHolder.onlineFriendPicture.displayImage(cursor.getString("profile_pic"), R.drawable.person_place_holder);
        viewHolder.onlineFriendName.setText(cursor.getString("name"));
    }

    @Override
    public View newView(Context context, DBCursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View item = inflater.inflate(R.layout.single_online_friend, parent, false);
        OnlineFriendViewHolder viewHolder = new OnlineFriendViewHolder();

        viewHolder.onlineFriendPicture = (ImageLoaderView) item.findViewById(R.id.onlineFriendPic);
        viewHolder.onlineFriendName = (TextView) item.findViewById(R.id.onlineFriendName);

        // Storing the holder lets later binds of a recycled row skip the findViewById lookups.
        item.setTag(viewHolder);

        return item;
    }

    static class OnlineFriendViewHolder {
        ImageLoaderView onlineFriendPicture;
        TextView onlineFriendName;
    }
}
