/*
 * Lists teams under section headers for a PinnedSectionListView. A cursor row whose team_row_type
 * is "1" is a header showing team_row_heading; any other row is a team with its id, name and a
 * checkbox. getItemViewType and getViewTypeCount split these into two recycled view types, so a
 * header view is never handed to a team row. isItemViewTypePinned marks type 0, the headers, as
 * pinned.
 */
package com.torvilin.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torvilin.android.enums.TeamsCheckedStatus;
import com.torvilin.android.sqlite.DBCursor;
import com.torvilin.android.view.PinnedSectionListView;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.R;

public class TeamsAdapter extends CustomCursorAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    public TeamsAdapter(Context context) {
        super(context, null, false);
    }

    @Override
    public void bindView(View view, Context context, DBCursor cursor) {
        TeamsViewHolder viewHolder = (TeamsViewHolder) view.getTag();
        if("1".equals(cursor.getString("team_row_type"))) {
            viewHolder.header.setText(cursor.getString("team_row_heading"));
        } else {
            viewHolder.teamId.setText(cursor.getString("team_id"));
            viewHolder.teamName.setText(cursor.getString("name"));

            boolean meFollowing = cursor.getBoolean("me_following");
            // The checked column overrides the following flag. When it is DEFAULT, the box shows
            // me_following; otherwise the box is checked only when it equals CHECKED. For example,
            // me_following true with a non-DEFAULT, non-CHECKED value leaves the box unchecked.
            Integer teamCheckedStatus = cursor.getInt("checked");
            if(teamCheckedStatus == TeamsCheckedStatus.DEFAULT.getValue()) {
                viewHolder.teamCheckbox.setChecked(meFollowing);
            } else {
                viewHolder.teamCheckbox.setChecked(teamCheckedStatus == TeamsCheckedStatus.CHECKED.getValue());
            }
        }
    }

    @Override
    public View newView(Context context, DBCursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View item;
        // One holder class serves both layouts. A header holder has only header set, and a team
        // holder only the three team fields, so bindView must branch on the same column.
        TeamsViewHolder viewHolder = new TeamsViewHolder();
        if(cursor.getString("team_row_type").equals("1")) {
            //here the section header view is set
            item = inflater.inflate(R.layout.teams_header, parent, false);
            viewHolder.header = (TextView) item.findViewById(R.id.teamsHeader);
            item.setTag(viewHolder);
        } else {
            item = inflater.inflate(R.layout.single_team, parent, false);
            viewHolder.teamName = (TextView) item.findViewById(R.id.teamName);
            viewHolder.teamCheckbox = (CheckBox) item.findViewById(R.id.teamsCheckbox);
            viewHolder.teamId = (TextView) item.findViewById(R.id.teamId);

            // The typeface is set once at inflation; recycled team rows keep it.
            viewHolder.teamName.setTypeface(Application.OpenSans_Light_tf);
            item.setTag(viewHolder);
        }

        return item;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 0;
    }

    @Override
    public int getItemViewType(int position) {
        DBCursor cursor = (DBCursor) getItem(position);
        // This must use the same test as newView and bindView so a recycled view always has the
        // layout its row expects.
        return "1".equals(cursor.getString("team_row_type")) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    static class TeamsViewHolder {
        TextView teamName;
        TextView header;
        CheckBox teamCheckbox;
        TextView teamId;
    }

}
