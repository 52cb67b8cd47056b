/*
 * Shows one comment's picture full screen, along with its like, share and child-comment counts.
 * onCreateView empties the FullScreenCommentDao table, then fills it with one row for commentId.
 * The row is copied from the source DAO when that DAO already has the comment; otherwise it is
 * fetched from "/comments/{id}" by an AsyncDataLoader. completeViewFromCursor and resetView both
 * read that single row back by comment_id. completeViewFromCursor draws the image and the
 * child-comment count, and resetView draws the like and share state. resetView reads the view
 * field, so the field must be assigned before it is first called.
 */
package com.torvilin.android.app.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvilin.android.dao.BaseCommentDao;
import com.torvilin.android.dao.BaseDao;
import com.torvilin.android.dao.CommentaryDao;
import com.torvilin.android.dao.FullScreenCommentDao;
import com.torvilin.android.enums.APIVersion;
import com.torvilin.android.enums.Tag;
import com.torvilin.android.listner.impl.CommentFacebookShareListener;
import com.torvilin.android.listner.impl.TagListner;
import com.torvilin.android.sqlite.DBCursor;
import com.torvilin.android.view.TouchImageView;
import com.torvilin.android.webservice.AsyncDataLoader;
import com.talrimex.cricket.Application;
import com.talrimex.cricket.R;

import java.lang.reflect.Constructor;

import org.json.JSONObject;

public class FullScreenImageFragment extends BaseFragment {

	/**
	 * Holds only the comment on screen, because onCreateView deletes all rows before inserting.
	 */
	private FullScreenCommentDao fullScreenCommentDao;
	/**
	 * Source DAO, either created by reflection from the "daoClass" argument or a CommentaryDao by
	 * default.
	 */
	private BaseDao dao;
	private String commentId;
	/**
	 * Root view kept for resetView, which can run later than onCreateView, such as after the async
	 * load completes.
	 */
	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {

			super.onCreate(savedInstanceState);

		} catch (Exception e) {
			Application.showAlertDialog(
					getActivity().getResources().getString(
							R.string.error_generic_msg), null, getActivity());
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			final View view = inflater.inflate(R.layout.activity_fullscreenimage, container, false);

			fullScreenCommentDao = new FullScreenCommentDao(getActivity());

			// Before fetching, delete older data
			fullScreenCommentDao.deleteAll();

			Bundle extras = getArguments();
			commentId = extras.getString("commentId");

			@SuppressWarnings("unchecked")
			Class<? extends BaseDao> daoClass = (Class<? extends BaseDao>) extras
					.getSerializable("daoClass");
			if (daoClass != null) {
				try {

					// The class must declare a constructor taking a single Context; if it does
					// not, or instantiation fails, the exception is only printed.
					Constructor<? extends BaseDao> daoConstructor = daoClass
							.getDeclaredConstructor(new Class[] { Context.class });
					dao = (BaseCommentDao) daoConstructor
							.newInstance(getActivity());

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				dao = new CommentaryDao(getActivity());
			}

			// True when dao is not a BaseCommentDao, for example the default CommentaryDao; it
			// picks both the lookup method below and the insert mode.
			final boolean isCommentary = dao instanceof BaseCommentDao ? false
					: true;

			// Facebook share button listener
			ImageView facebookShareButton = (ImageView) view
					.findViewById(R.id.facebook_share);

			ProgressBar fbProgBar = (ProgressBar) view
					.findViewById(R.id.fb_share_tag_progress);
			facebookShareButton.setOnClickListener(new CommentFacebookShareListener(
					commentId, fullScreenCommentDao, this, fbProgBar));

			final RelativeLayout tagsWrapper = (RelativeLayout) view
					.findViewById(R.id.tags_wrapper);
			final TouchImageView touchImageView = (TouchImageView) view
					.findViewById(R.id.fullscreenImage);
			// Tapping the picture toggles the tag bar: it fades out to GONE, or reappears without
			// an animation.
			touchImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (getActivity() != null) {
						Animation animFadeOut = AnimationUtils.loadAnimation(
								getActivity(), android.R.anim.fade_out);

						if (tagsWrapper.getVisibility() == View.VISIBLE) {
							tagsWrapper.setAnimation(animFadeOut);
							tagsWrapper.setVisibility(View.GONE);
						} else {
							tagsWrapper.setVisibility(View.VISIBLE);
						}
					}
				}
			});

			ImageView commentImageView = (ImageView) view
					.findViewById(R.id.comment_tag_comment);
			commentImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Bundle bundle = new Bundle();
					bundle.putSerializable("fragment",
							CommentDetailFragment.class);
					bundle.putString("commentId", commentId);
					// Label for the back button on the detail screen, the back_to_text string
					// followed by " Picture".
					bundle.putString("backToText",
							getString(R.string.back_to_text) + " Picture");

					getCustomActivity().startBackNavigationFragment(bundle);

				}
			});

			// Load full screen comment by id
			DBCursor cursor = (isCommentary) ? ((CommentaryDao) dao)
					.findByCommentaryId(commentId) : ((BaseCommentDao) dao)
					.findByClause("comment_id="
							+ commentId);

				// Only the first matching row is copied. When no row matches, the data comes from
				// the server instead, and the view is filled once the response arrives.
				if (cursor.moveToNext()) {
					fullScreenCommentDao.insertFromDb(cursor, isCommentary);
					DBCursor fullScreenComment = fullScreenCommentDao.findByClause("comment_id=" + commentId);
					completeViewFromCursor(view, fullScreenComment);
					fullScreenComment.close();
					
				} else {

					String url = "/comments/" + commentId;

					new AsyncDataLoader(getActivity(), true,
							false, APIVersion.VERSION_2) {

						@Override
						protected void onLoadComplete(JSONObject result) {
							try {
								// Stores the response's "data" object. If that fails, the query
								// below finds no row, and completeViewFromCursor and resetView
								// leave the view unchanged.
								fullScreenCommentDao.insert(result
										.getJSONObject("data"));
							} catch (Exception e) {
								e.printStackTrace();
							}
							DBCursor fullScreenComment = fullScreenCommentDao.findByClause("comment_id=" + commentId);
							completeViewFromCursor(view, fullScreenComment);
							fullScreenComment.close();
							
							// Refreshes the like and share widgets for the row just inserted.
							resetView();
						}
					}.execute(url);

				}
				cursor.close();

			// Back button listener
			Button backButton = (Button) view.findViewById(R.id.back_button);

			backButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					getActivity().onBackPressed();
				}
			});

			// Must precede resetView, which reads this field.
			this.view = view;
			
			resetView();
			
			return view;

		} catch (Exception e) {
			Application.showAlertDialog(
					getActivity().getResources().getString(
							R.string.error_generic_msg), null, getActivity());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Fills the image and the child-comment count from the first row of the cursor. It does
	 * nothing if the cursor is empty, and it does not close the cursor.
	 */
	private void completeViewFromCursor(View view, DBCursor fullScreenComment) {

		if (fullScreenComment.moveToNext()) {
			final TouchImageView touchImageView = (TouchImageView) view
					.findViewById(R.id.fullscreenImage);
			final String lowResImagePath = fullScreenComment
					.getString("picture_path");
			// Shows the stored picture first, so something appears before any high-res version.
			touchImageView.displayImage(lowResImagePath);

			/*
			 * if the pictures are n't same
			 */
			if (!fullScreenComment.getBoolean("same_as_original")) {
				// The background step only posts a runnable back to the UI thread. If the fragment
				// is detached, getActivity() returns null, the NullPointerException is caught, and
				// the high-res image is skipped.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									final String higResPath = getHighResImagePath(lowResImagePath);
									touchImageView.displayImage(higResPath, true);
								}
							});
						} catch (NullPointerException exception) {
							exception.printStackTrace();
						}
						return null;
					}
				}.execute();
			}

			Integer commentCount = fullScreenComment
					.getInt("child_comment_count");

			TextView commentCountTextView = (TextView) view
					.findViewById(R.id.comment_tag_comment_count);

			if (commentCount != null && commentCount > 0) {
				commentCountTextView.setVisibility(View.VISIBLE);
				commentCountTextView.setText(String.valueOf(commentCount));
			} else {
				// INVISIBLE rather than GONE keeps the count's layout space when there are no
				// child comments.
				commentCountTextView.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void resetView() {

		DBCursor cursor = fullScreenCommentDao
				.findByClause("comment_id="
						+ commentId);
		if (cursor.moveToNext()) {
			Integer likeCount = cursor.getInt("like_tag_count");
			Integer fbShareCount = cursor.getInt("fb_shares");

			TextView likeCountTextView = (TextView) view
					.findViewById(R.id.Comment_tag_like_count);
			TextView shareCountTextView = (TextView) view
					.findViewById(R.id.facebook_share_count);

			ImageView tagLikeView = (ImageView) view
					.findViewById(R.id.Comment_tag_like);
			ProgressBar likeTagProgress = (ProgressBar) view
					.findViewById(R.id.comment_like_tag_progress);

			ImageView childCommentTag = (ImageView) view
					.findViewById(R.id.comment_tag_comment);

			ImageView facebookShareButton = (ImageView) view
					.findViewById(R.id.facebook_share);

			int myLikeTag = cursor.getInt("i_used_like_tag");

			tagLikeView.setOnClickListener(new TagListner(getActivity(),
					Tag.LIKE, cursor.getString("_id"), null, fullScreenCommentDao, this));

			// An i_used_like_tag value of 1 marks the user's own like and selects the blue icon.
			tagLikeView.setImageResource(myLikeTag == 1 ? R.drawable.tag_like_blue : R.drawable.tag_like);

			childCommentTag.setImageResource(cursor.getBoolean("me_commented") ? R.drawable.tag_comments_blue : R.drawable.tag_comments);

			facebookShareButton.setImageResource(cursor
					.getBoolean("me_shared_fb") ? R.drawable.tag_facebook_share_blue
					: R.drawable.tag_facebook_share);

			if (likeCount != null && likeCount > 0) {
				likeCountTextView.setVisibility(View.VISIBLE);
				likeCountTextView.setText(String.valueOf(likeCount));
			} else {
				likeCountTextView.setVisibility(View.INVISIBLE);
			}

			if (fbShareCount != null && fbShareCount > 0) {
				shareCountTextView.setVisibility(View.VISIBLE);
				shareCountTextView.setText(String.valueOf(fbShareCount));
			} else {
				shareCountTextView.setVisibility(View.INVISIBLE);
			}

			// While a like request is pending, the spinner takes the like icon's place.
			if (cursor.getBoolean("like_tag_in_progress")) {
				likeTagProgress.setVisibility(View.VISIBLE);
				tagLikeView.setVisibility(View.INVISIBLE);
			} else {
				likeTagProgress.setVisibility(View.INVISIBLE);
				tagLikeView.setVisibility(View.VISIBLE);
			}
		}
		cursor.close();
	}

	/**
	 * Swaps the size folder, the second-to-last path segment, for the high_res_image_size string.
	 * For example, "img/200/p.jpg" becomes "img" + "/" + that string + "/p.jpg". The path needs at
	 * least two '/' characters, or a -1 index reaches substring or delete and throws.
	 */
	private String getHighResImagePath(String originalPath) {
		StringBuffer sb = new StringBuffer();

		// substring till last index of /
		sb.append(originalPath.substring(0, originalPath.lastIndexOf("/")));

		// delete till last index of '/'. Now we have removed original size part
		sb.delete(sb.lastIndexOf("/"), sb.length());

		sb.append("/" + getResources().getString(R.string.high_res_image_size));

		sb.append(originalPath.substring(originalPath.lastIndexOf("/"),
				originalPath.length()));
		return sb.toString();
	}
}
