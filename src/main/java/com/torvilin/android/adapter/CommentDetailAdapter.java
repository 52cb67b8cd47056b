/*
 * Binds rows of a comment-detail cursor to list items, using either a commentary layout or a
 * comment layout depending on each row's is_commentary flag. newView inflates the layout and
 * stores its holder in the view tag, and bindView casts that tag back, so the two must agree on
 * every row. The parent comment is the row at position 0, or at position 1 when a commentaryId is
 * set. Its "load older" control sets a loading flag through the DAO, fetches a page of child
 * comments, inserts them with display orders below the anchor row, and asks the fragment to
 * redraw. Each comment row has a flag button whose confirm dialog posts an inappropriate-content
 * report.
 */
package com.torvilin.android.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.torvilin.android.app.fragment.BaseListingFragment;
import com.torvilin.android.dao.BaseCommentDao;
import com.torvilin.android.dao.BaseDao;
import com.torvilin.android.dao.CommentDetailDao;
import com.torvilin.android.dao.CommentaryDao;
import com.torvilin.android.enums.APIVersion;
import com.torvilin.android.enums.Direction;
import com.torvilin.android.enums.RequestMethod;
import com.torvilin.android.enums.Tag;
import com.torvilin.android.listner.impl.CommentaryTagListner;
import com.torvilin.android.sqlite.DBCursor;
import com.torvilin.android.util.Util;
import com.torvilin.android.webservice.AsyncDataLoader;
import com.talrimex.cricket.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentDetailAdapter extends BaseCommentAdapter {

    /**
     * Positive-button handler of the flag dialog. It holds the id captured when the row was bound,
     * so it reports the comment whose button was tapped, not whatever the shared commentId field
     * holds later.
     */
    private final class OkOnClickListener implements DialogInterface.OnClickListener {

        private final String flaggedCommentId;

        OkOnClickListener(String flaggedCommentId) {
            this.flaggedCommentId = flaggedCommentId;
        }

        @Override
        public void onClick(DialogInterface dialog,int which) {
            dialog.dismiss();
            // For an id of "42" this builds "comments/42/inappropriate".
            String url = "comments/" + flaggedCommentId + "/inappropriate";
            new AsyncDataLoader(fragment.getActivity(), false, true, RequestMethod.POST,
                    APIVersion.VERSION_1) {

                // The toast shows whenever the loader calls back, because the response object is
                // not inspected.
                @Override
                protected void onLoadComplete(JSONObject data) {
                    Toast.makeText(fragment.getActivity(), R.string.comment_flagged,
                            Toast.LENGTH_LONG).show();
                }

            }.execute(url);
        }
    }

    /**
     * Same object as the DAO handed to the superclass, kept as its concrete type for the
     * child-comment queries and updates.
     */
    private CommentDetailDao commentDetailDao;
    /**
     * Null or not, this decides which cursor position is the parent comment, whether
     * getItemViewType reads the row, and how many view types exist.
     */
    private String commentaryId;
    private CommentaryDao commentaryDao;
    /**
     * Overwritten on every bind, so it holds the id of the last bound row; click handlers use a
     * final copy instead.
     */
    private String commentId;

    /**
     * baseDao must be a CommentDetailDao; the casts here throw ClassCastException otherwise.
     */
    public CommentDetailAdapter(BaseDao baseDao, CommentaryDao commentaryDao,
            BaseListingFragment fragment, String commentaryId) {
        super(null, false, (BaseCommentDao) baseDao, fragment);
        this.commentDetailDao = (CommentDetailDao) baseDao;
        this.commentaryDao = commentaryDao;
        this.commentaryId = commentaryId;
    }

    @Override
    public void bindView(View view, Context context, DBCursor cursor) {
        // This flag must match the one newView used, since each branch casts the view tag to the
        // holder type of its own layout.
        boolean isCommentary = cursor.getBoolean("is_commentary");
        if (isCommentary) {
            // Any exception, including a tag of the other holder type, ends binding silently and
            // leaves the item partly filled.
            try {
                CommentaryAdapter.CommentaryDataAndViewHolder dataAndViewHolder = (CommentaryAdapter.CommentaryDataAndViewHolder) view
                        .getTag();
                int event = cursor.getInt("event_type");
                switch (event) {
                case CommentaryDao.EVENT_TYPE_OVER_SUMMARY:
                    dataAndViewHolder.rootContainer
                            .setBackgroundResource(R.drawable.commentary_over_bg_tile);
                    break;
                default:
                    dataAndViewHolder.rootContainer
                            .setBackgroundResource(R.drawable.commentray_seprator);
                    break;
                }
                String delivery = cursor.getString("delivery");
                // Over-summary rows never show the delivery label, even when the column has text.
                if (!Util.isNullOrEmpty(delivery) && event != CommentaryDao.EVENT_TYPE_OVER_SUMMARY) {
                    dataAndViewHolder.delivery.setVisibility(View.VISIBLE);
                    dataAndViewHolder.delivery.setText(delivery);
                } else {
                    dataAndViewHolder.delivery.setVisibility(View.GONE);
                }
                int score = cursor.getInt("score");
                // A score of -1 or lower hides the badge; a score of 0 is still shown as "0".
                if (score > -1) {
                    dataAndViewHolder.score.setVisibility(View.VISIBLE);
                    dataAndViewHolder.score.setText(String.format("%d", score));
                    // The badge is tinted only when its background is a GradientDrawable; any
                    // other drawable type fails the cast and drops into the catch below.
                    GradientDrawable shape = (GradientDrawable) dataAndViewHolder.score
                            .getBackground();
                    if (shape != null) {
                        if (event != CommentaryDao.EVENT_TYPE_OVER_SUMMARY) {
                            // Ball rows get a tint by score band: 4 or more takes the first
                            // colour, 1 to 3 the second, and 0 the third, all with white text.
                            // Over-summary rows take one fixed colour with black text.
                            if (score > 3)
                            {
                                shape.setColor(Color.parseColor("#663399"));
                                dataAndViewHolder.score.setTextColor(Color.WHITE);
                            } else if (score > 0)
                            {
                                shape.setColor(Color.parseColor("#99CC00"));
                                dataAndViewHolder.score.setTextColor(Color.WHITE);
                            } else {
                                shape.setColor(Color.parseColor("#CBCBCB"));
                                dataAndViewHolder.score.setTextColor(Color.WHITE);
                            }
                        } else {
                            shape.setColor(Color.parseColor("#A5A5A5"));
                            dataAndViewHolder.score.setTextColor(Color.BLACK);
                        }
                    }
                } else {
                    dataAndViewHolder.score.setVisibility(View.GONE);
                }
                String scoreExtra = cursor.getString("score_extra");
                if (!Util.isNullOrEmpty(scoreExtra)) {
                    dataAndViewHolder.scoreExtra.setVisibility(View.VISIBLE);
                    dataAndViewHolder.scoreExtra.setText(scoreExtra);
                    GradientDrawable shape = (GradientDrawable) dataAndViewHolder.scoreExtra
                            .getBackground();
                    if (shape != null) {
                        // The match ignores case, so both "W" and "w" get the first colour and
                        // every other non-empty extra gets the second.
                        if (scoreExtra.compareToIgnoreCase("W") == 0) {
                            shape.setColor(Color.parseColor("#D53333"));
                        } else {
                            shape.setColor(Color.parseColor("#FF9900"));
                        }
                    }
                } else {
                    dataAndViewHolder.scoreExtra.setVisibility(View.GONE);
                }
                String commentary = cursor.getString("commentary");
                if (!Util.isNullOrEmpty(commentary)) {
                    dataAndViewHolder.commentary.setVisibility(View.VISIBLE);
                    dataAndViewHolder.commentary.setText(commentary);
                    if (event != CommentaryDao.EVENT_TYPE_OVER_SUMMARY) {
                        dataAndViewHolder.commentary.setTextColor(Color.BLACK);
                    } else {
                        dataAndViewHolder.commentary.setTextColor(Color.parseColor("#CBCBCB"));
                    }
                } else {
                    dataAndViewHolder.commentary.setVisibility(View.GONE);
                }
                int isMyLikeInProgress = cursor.getInt("is_my_like_inprogress");
                int myLikeState = cursor.getInt("my_like_state");
                // While a like is in progress, the spinner replaces the like icon. INVISIBLE
                // rather than GONE keeps the icon's space, so the row does not shift.
                if (isMyLikeInProgress > 0) {
                    dataAndViewHolder.likeTagProgress.setVisibility(View.VISIBLE);
                    dataAndViewHolder.tagLikeImage.setVisibility(View.INVISIBLE);
                } else {
                    dataAndViewHolder.likeTagProgress.setVisibility(View.GONE);
                    dataAndViewHolder.tagLikeImage.setVisibility(View.VISIBLE);
                    if (myLikeState > 0) {
                        dataAndViewHolder.tagLikeImage.setImageResource(R.drawable.tag_like_blue);
                    } else {
                        dataAndViewHolder.tagLikeImage.setImageResource(R.drawable.tag_like);
                    }
                }
                int likeCount = cursor.getInt("like_count");
                // A negative count leaves the text as it was, rather than showing a negative
                // number.
                if (likeCount >= 0) {
                    dataAndViewHolder.tagLikeCount.setText(String.format("%d", likeCount));
                }
                int commentCount = cursor.getInt("commentary_comment_count");
                if (commentCount >= 0) {
                    dataAndViewHolder.tagCommentCount.setText(String.format("%d", commentCount));
                }
                // Commentary rows never show the photo, thumbnail, commenter or expert parts of
                // this layout.
                dataAndViewHolder.photoUploadImage.setVisibility(View.GONE);
                dataAndViewHolder.thumbnailImage.setVisibility(View.GONE);
                dataAndViewHolder.commenterProfilePic.setVisibility(View.GONE);
                dataAndViewHolder.commenterName.setVisibility(View.GONE);
                dataAndViewHolder.expertIndicator.setVisibility(View.GONE);
                final String referenceId = cursor.getString("commentary_id");
                // The like listener is attached only when the row has a commentary_id. It carries
                // the current like state and both DAOs so the tag listener can update the stored
                // rows.
                if (!Util.isNullOrEmpty(referenceId)) {
                    dataAndViewHolder.tagLikeImage.setOnClickListener(new CommentaryTagListner(
                            referenceId, 1, Tag.LIKE, myLikeState, commentaryDao, commentDetailDao,
                            cursor.getString("match_id"), fragment));
                }
                // Returning here skips all of the comment binding below, which relies on a
                // CommentViewHolder.
                return;
            } catch (Exception e) {
                return;
            }
        }
        CommentViewHolder viewHolder = (CommentViewHolder) view.getTag();
        boolean isParent = false;
        // Without a commentary header the parent comment is the first row. With one, the
        // commentary occupies position 0 and the parent is at position 1.
        if (commentaryId == null) {
            isParent = cursor.getPosition() == 0;
        } else {
            isParent = cursor.getPosition() == 1;
        }
        if (isParent) {
            // The parent row shows the tag bar, hides the detail like box, sits at the left edge
            // and uses the main divider instead of the detail divider.
            viewHolder.tagsWrapper.setVisibility(View.VISIBLE);
            viewHolder.likeTagDetailBox.setVisibility(View.GONE);
            LinearLayout.LayoutParams commentLp = (LinearLayout.LayoutParams) viewHolder.commentContainer
                    .getLayoutParams();
            commentLp.topMargin = Util.dpToPixel(8);
            viewHolder.commentContainer.setLayoutParams(commentLp);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.commentTextContainer
                    .getLayoutParams();
            lp.leftMargin = 0;
            viewHolder.commentTextContainer.setLayoutParams(lp);
            viewHolder.commentContainer.findViewById(R.id.detail_horizontal_line).setVisibility(
                    View.GONE);
            view.findViewById(R.id.horizontal_line).setVisibility(View.VISIBLE);
            // This is a snapshot taken at bind time. A tap is ignored only once a redraw has
            // rebound the row with the flag set, and the click handler's own resetView call makes
            // that happen.
            final boolean childCommentsLoading = cursor.getBoolean("child_comment_loading");
            if (childCommentsLoading) {
                viewHolder.loadOlderCommentsProgress.setVisibility(View.VISIBLE);
            } else {
                viewHolder.loadOlderCommentsProgress.setVisibility(View.GONE);
            }
            final String parentCommentId = cursor.getString("comment_id");
            int displayedDetailComments = this.commentDetailDao
                    .getChildCommentCount(parentCommentId);
            int totalChildComment = cursor.getInt("child_comment_count");
            // The control appears only while rows are still missing. For example, a
            // child_comment_count of 25 with 10 stored children shows it; 25 of 25 hides it.
            if (totalChildComment > displayedDetailComments) {
                viewHolder.loadOlderCommentsContainer.setVisibility(View.VISIBLE);
                viewHolder.loadOlderComments.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (childCommentsLoading) {
                            return;
                        }
                        // The direction is fixed to UP, so the anchor is the row returned by
                        // getFirstRow for this parent, and new rows are numbered downward from it.
                        final Direction direction = Direction.UP;
                        DBCursor tempCursor = null;
                        if (Direction.UP.equals(direction)) {
                            tempCursor = commentDetailDao.getFirstRow(parentCommentId);
                        } else {
                            tempCursor = commentDetailDao.getLastRow(parentCommentId);
                        }
                        // This moves onto the single anchor row before its columns are read.
                        tempCursor.moveToNext();
                        // This sets the loading flag on every row with no parent_id. Each row's
                        // next bind then shows the progress view and ignores further taps.
                        commentDetailDao.updateByClause("parent_id is null", "child_comment_loading",
                                1);
                        final int sortOrder = tempCursor.getInt("display_order");
                        String url = "comments/parent";
                        // LinkedHashMap keeps the query parameters in insertion order when
                        // Util.addArgument appends them. The request asks for 10 comments relative
                        // to the anchor comment.
                        Map<String, Object> params = new LinkedHashMap<String, Object>();
                        params.put("parentCommentId", parentCommentId);
                        params.put("currentCommentId", tempCursor.getString("comment_id"));
                        params.put("size", 10);
                        params.put("direction", direction.toString());
                        url = Util.addArgument(url, params);
                        tempCursor.close();
                        new AsyncDataLoader((Activity) context, false, false, APIVersion.VERSION_2) {

                            @Override
                            protected void onLoadComplete(JSONObject data) {
                                // The flag is cleared before the response is checked, so a failed
                                // or empty reply still re-enables the control.
                                commentDetailDao.updateByClause("parent_id is null",
                                        "child_comment_loading", 0);
                                if (data != null && data.has("data")) {
                                    try {
                                        JSONArray arr = data.getJSONArray("data");
                                        int currentSortOrder = sortOrder;
                                        // The array is walked from its end and the order is
                                        // decremented before each insert. With an anchor of 100
                                        // and three items, arr[2] gets 99, arr[1] gets 98 and
                                        // arr[0] gets 97, so the server's order is kept above the
                                        // anchor.
                                        for (int i = arr.length() - 1; i >= 0; i--) {
                                            try {
                                                if (Direction.UP.equals(direction)) {
                                                    currentSortOrder--;
                                                } else {
                                                    currentSortOrder++;
                                                }
                                                // An entry that throws JSONException is skipped, but
                                                // its order number has already been used, which
                                                // leaves a gap in the sequence.
                                                commentDetailDao.insert((JSONObject) arr.get(i),
                                                        parentCommentId,
                                                        currentSortOrder);
                                            } catch (JSONException e) {
                                            }
                                        }
                                    } catch (JSONException e) {
                                    }
                                }
                                // Redrawn whether or not the response carried data, so the cleared
                                // flag hides the progress and takes taps again.
                                fragment.resetView();
                            }

                        }.execute(url);
                        tempCursor.close();
                        // This redraws straight after the request starts, so the parent row is
                        // rebound with the loading flag set and shows its progress view.
                        fragment.resetView();
                    }
                });
            } else {
                viewHolder.loadOlderCommentsContainer.setVisibility(View.GONE);
            }
        } else {
            // Child rows hide the load control, the main divider and the tag bar, show the detail
            // like box, and indent their text by 40dp.
            viewHolder.loadOlderCommentsContainer.setVisibility(View.GONE);
            view.findViewById(R.id.horizontal_line).setVisibility(View.GONE);
            viewHolder.tagsWrapper.setVisibility(View.GONE);
            viewHolder.likeTagDetailBox.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.commentTextContainer
                    .getLayoutParams();
            lp.leftMargin = Util.dpToPixel(40);
            viewHolder.commentTextContainer.setLayoutParams(lp);
            int position = cursor.getPosition();
            LinearLayout parent = (LinearLayout) viewHolder.commentContainer.getParent();
            // Child rows lose vertical padding and show the detail divider. The first row after
            // position 0 gets an 8dp top margin and later rows get none, so consecutive replies
            // stack tightly. With a commentary header, children start at position 2 and so get no
            // margin.
            if (position > 0) {
                parent.setPadding(parent.getPaddingLeft(), 0, parent.getPaddingRight(), 0);
                viewHolder.commentContainer.findViewById(R.id.detail_horizontal_line)
                        .setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams commentLp = (LinearLayout.LayoutParams) viewHolder.commentContainer
                        .getLayoutParams();
                commentLp.topMargin = Util.dpToPixel(8);
                if (position > 1) {
                    commentLp.topMargin = 0;
                }
                viewHolder.commentContainer.setLayoutParams(commentLp);
            }
        }
        // The shared comment fields are filled first. The lines after it override what this screen
        // shows differently, such as removing the line limit so the full text is visible.
        super.bindCommentView(viewHolder, cursor, true);
        viewHolder.commentTextViewDetail.setMaxLines(Integer.MAX_VALUE);
        viewHolder.commentTextView.setMaxLines(Integer.MAX_VALUE);
        // A final copy is taken for the flag button, because the field changes as other rows bind.
        commentId = cursor.getString("comment_id");
        final String flaggedCommentId = commentId;
        boolean isPoll = cursor.getBoolean("is_poll");
        // Non-poll rows use the main text and time views on the parent and the detail variants on
        // children. Poll rows keep the text views as bindCommentView left them and always use the
        // main time view.
        if (!isPoll) {
            if (isParent) {
                viewHolder.commentTextView.setVisibility(View.VISIBLE);
                viewHolder.commentTextViewDetail.setVisibility(View.GONE);
                viewHolder.commentTimeViewDetail.setVisibility(View.GONE);
                viewHolder.commentTimeView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.commentTextView.setVisibility(View.GONE);
                viewHolder.commentTextViewDetail.setVisibility(View.VISIBLE);
                viewHolder.commentTimeViewDetail.setVisibility(View.VISIBLE);
                viewHolder.commentTimeView.setVisibility(View.GONE);
            }
        } else {
            viewHolder.commentTimeViewDetail.setVisibility(View.GONE);
            viewHolder.commentTimeView.setVisibility(View.VISIBLE);
        }
        // The dialog has only a positive button, and it can be dismissed with back or an outside
        // touch without sending anything.
        viewHolder.flagCommentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.flag_comment_text);
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.flag_comment_button_text,
                        new OkOnClickListener(flaggedCommentId));
                AlertDialog alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();
            }
        });
        LinearLayout.LayoutParams comLp = (LinearLayout.LayoutParams) viewHolder.commentContainer
                .getLayoutParams();
        // Only the last row gets a 5dp bottom margin. The margin is reset to 0 otherwise, because
        // recycled views keep the layout params of their previous row.
        if (cursor.isLast()) {
            comLp.bottomMargin = Util.dpToPixel(5);
        } else {
            comLp.bottomMargin = 0;
        }
        viewHolder.commentContainer.setLayoutParams(comLp);
    }

    @Override
    public View newView(Context context, DBCursor cursor, ViewGroup viewGroup) {
        // The inflated layout follows the row's is_commentary flag, and its holder is stored as
        // the view tag for bindView to cast back.
        LayoutInflater vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        CommentViewHolder viewHolder = null;
        View view = null;
        boolean isCommentary = cursor.getBoolean("is_commentary");
        if (isCommentary) {
            view = vi.inflate(R.layout.commentary_list_item, viewGroup, false);
            CommentaryAdapter.CommentaryDataAndViewHolder commentaryDataAndViewHolder = CommentaryAdapter
                    .getDataAndViewHolder(view);
            view.setTag(commentaryDataAndViewHolder);
        } else {
            view = vi.inflate(R.layout.comment_detail_view, viewGroup, false);
            viewHolder = getViewHolder(view);
            view.setTag(viewHolder);
        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // Row types are read from the cursor only when a commentary header can exist: 1 for
        // commentary rows and 0 for comments. This lets the list recycle each view only into rows
        // of the same layout.
        if (commentaryId != null) {
            DBCursor dbCursor = (DBCursor) getItem(position);
            boolean isCommentary = dbCursor.getBoolean("is_commentary");
            return isCommentary ? 1 : 0;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // This count must match the types returned above: two when a commentaryId is set,
        // otherwise one.
        return commentaryId != null ? 2 : 1;
    }

}
