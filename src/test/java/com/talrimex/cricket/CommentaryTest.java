/*
 * Robolectric tests that drive the match commentary screen of the app through an AppHarness and
 * its test server. They cover reading, filtering and paging ball rows, an in-place refresh, likes
 * and Facebook shares, and photo comments. Each test launches a new harness, either logged out
 * ("skipped") or signed in ("login"), and stores it in app; the @After method stops it. The
 * helpers row, rows and event read either the rows on screen or the server's JSON for one
 * commentary, so each action can be checked on both sides. Photo tests go through pick, which
 * answers the chooser with a generated 1600 x 1200 PNG, and then post, which fills in and sends
 * the add-comment screen.
 */
package com.talrimex.cricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.torvilin.android.adapter.CommentaryAdapter.CommentaryDataAndViewHolder;
import com.torvilin.android.app.fragment.AddNewCommentFragment;
import com.torvilin.android.app.fragment.CommentDetailFragment;
import com.torvilin.android.app.fragment.CommentaryCommentsFragment;
import com.torvilin.android.app.fragment.CommentaryFragment;
import com.torvilin.android.app.fragment.LoginFragment;
import com.torvilin.android.app.fragment.MatchDetailFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

/** Jobs 19-21 and 26: ball-by-ball commentary, likes, Facebook shares, a photo added to the match. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class CommentaryTest {

	/**
	 * Assigned by the first line of each test and read by every helper, so no helper may run
	 * before launch.
	 */
	private AppHarness app;

	@After
	public void stop() {
		app.stop();
	}

	/**
	 * MatchScreens.balls is called anew each time and nothing is cached, so callers see the rows
	 * as they are after the latest filter or refresh.
	 */
	private List<CommentaryDataAndViewHolder> rows() {
		return MatchScreens.balls(app);
	}

	/** The first row on screen of a ball (1) or of a user comment (0). */
	private CommentaryDataAndViewHolder row(int isCommentary) {
		// Rows are walked in list order, so the match is the topmost row of that kind. Throwing an
		// AssertionError makes a missing kind fail the test with its value.
		for (CommentaryDataAndViewHolder row : rows()) {
			if (row.isCommentary == isCommentary) {
				return row;
			}
		}
		throw new AssertionError("no row with is_commentary " + isCommentary);
	}

	/**
	 * Reads one commentary of match 1114 from the server and returns the first entry of
	 * data.event.commentaries. The tests check myTag, fbShareCount and fbMeShared there, so they
	 * verify what a tap stored and not only what the row shows.
	 */
	private JSONObject event(String commentaryId) throws Exception {
		return app.get("api/v3/commentaries/commentaryComments?matchId=1114&commentaryId=" + commentaryId).getJSONObject("data")
				.getJSONObject("event").getJSONArray("commentaries").getJSONObject(0);
	}

	@Test
	public void commentaryShowsNewestBallsFiltersPagesRefreshesInPlaceAndOpensARowsComments() throws Exception {
		// The user is logged out here, which is why tapping like at the end leads to the login
		// screen.
		app = new AppHarness("skipped").launch();
		MatchDetailFragment detail = MatchScreens.open(app, "1114");
		CommentaryFragment commentary = (CommentaryFragment) detail.getChildFragmentManager().findFragmentByTag("Commentary");
		// The newest ball comes first, so 6.1 is expected at the top.
		assertEquals("6.1", rows().get(0).delivery.getText().toString());
		assertTrue(app.texts().contains("Hamid Taylor to Kane Qadir, 1 run"));

		// Drawer position 2 keeps only wickets, so every extra reads "W". Position 1 keeps
		// boundaries, a score of 4 or more. Position 0 brings all balls back, newest on top.
		MatchScreens.filter(app, 2);
		for (CommentaryDataAndViewHolder row : rows()) {
			assertEquals("W", row.scoreExtra.getText().toString());
		}
		MatchScreens.filter(app, 1);
		for (CommentaryDataAndViewHolder row : rows()) {
			// The score text is passed as the message, so a failing row shows its value.
			assertTrue(row.score.getText().toString(), Integer.parseInt(row.score.getText().toString()) >= 4);
		}
		MatchScreens.filter(app, 0);
		assertEquals("6.1", rows().get(0).delivery.getText().toString());

		// Scrolling to the end brings older balls.
		ListView list = (ListView) MatchScreens.shown(app, R.id.commentaryListView);
		// The count is taken before scrolling. A larger adapter count afterwards proves that a
		// next page was loaded.
		int count = commentary.getCursorAdapter().getCount();
		MatchScreens.scrollToEnd(app, list);
		assertTrue(commentary.getCursorAdapter().getCount() > count);

		// Another fan likes a ball on screen; the 6 s refresh shows it in place.
		list.setSelection(8);
		// Lets the list lay out after setSelection before any rows are read.
		app.advance(200);
		// The index is kept rather than the holder. After the refresh, the same index must still
		// carry the same referenceId, which shows the row was updated in place and the list was
		// not reordered.
		int at = rows().indexOf(row(1));
		String id = rows().get(at).referenceId;
		// The like comes from another user ("fb-ben") and goes straight to the server, so only the
		// scheduled refresh can bring the count of 1 to this screen.
		AppHarness.call("POST", app.server.getBaseUrl() + "v1/commentaries/tags?tagId=1&update=1&commentaryId=" + id, MatchScreens.fan(app, "fb-ben"));
		// Runs the fragment's dataLoadScheduler at once instead of waiting 6 s.
		MatchScreens.fire(app, commentary, "dataLoadScheduler");
		assertEquals(id, rows().get(at).referenceId);
		assertEquals("1", rows().get(at).tagLikeCount.getText().toString());

		// A ball's row opens its comments, a user comment's row the comment.
		list.setSelection(0);
		app.advance(200);
		CommentaryDataAndViewHolder ball = row(1);
		String text = ball.commentary.getText().toString();
		// A ball row opens CommentaryCommentsFragment for its referenceId, and that screen repeats
		// the ball's text.
		app.click(ball.rootContainer);
		assertEquals(ball.referenceId, ((CommentaryCommentsFragment) app.top()).getCommentaryId());
		assertTrue(app.texts().contains(text));
		app.back();

		// A user comment row opens CommentDetailFragment for the comment's own id.
		String commentId = row(0).referenceId;
		app.click(row(0).rootContainer);
		assertEquals(commentId, ((CommentDetailFragment) app.top()).getCommentId());
		app.back();

		app.click(row(1).tagLikeImage);
		assertTrue(app.top() instanceof LoginFragment);
	}

	@Test
	public void aSignedInFanLikesABallAndSharesItToFacebookWhereCancelChangesNothing() throws Exception {
		app = new AppHarness("login").launch();
		app.signIn();
		MatchDetailFragment detail = MatchScreens.open(app, "1114");
		CommentaryDataAndViewHolder ball = row(1);
		String id = ball.referenceId;

		// The first tap likes the ball: the row shows 1 and myTag is true on the server. The
		// second tap removes the like.
		app.click(ball.tagLikeImage);
		assertEquals("1", row(1).tagLikeCount.getText().toString());
		assertTrue(event(id).getJSONArray("commentaryTagsCounts").getJSONObject(0).getBoolean("myTag"));
		app.click(row(1).tagLikeImage);
		assertFalse(event(id).getJSONArray("commentaryTagsCounts").getJSONObject(0).getBoolean("myTag"));
		// (a refresh sent before the unlike may land after it: the next one sets the row right)
		MatchScreens.fire(app, detail.getChildFragmentManager().findFragmentByTag("Commentary"), "dataLoadScheduler");
		// Once the refresh lands, a ball with no likes hides its count (INVISIBLE) instead of
		// showing 0.
		assertEquals(View.INVISIBLE, row(1).tagLikeCount.getVisibility());

		app.click(row(1).facebookShareButton);
		// The share dialog shows the match title "NHK v SSP, T20 1".
		AlertDialog web = (AlertDialog) app.dialog();
		assertTrue(app.texts().contains("NHK v SSP, T20 1"));
		// The negative button cancels the share. fbShareCount stays 0 and the row's count stays
		// hidden.
		web.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		app.settle();
		assertEquals(0, event(id).getInt("fbShareCount"));
		assertEquals(View.INVISIBLE, row(1).facebookShareCount.getVisibility());

		// The positive button completes the share. The server then counts 1 with fbMeShared true,
		// and the row shows 1.
		app.click(row(1).facebookShareButton);
		((AlertDialog) app.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.settle();
		assertEquals(1, event(id).getInt("fbShareCount"));
		assertTrue(event(id).getBoolean("fbMeShared"));
		assertEquals("1", row(1).facebookShareCount.getText().toString());
	}

	/** Answers the picture chooser with a 1600 x 1200 gallery picture. */
	private void pick(View button) throws Exception {
		// The gallery case writes the picture to the cache directory and returns its file Uri as
		// the result's data, as a gallery app would.
		File picture = new File(app.context.getCacheDir(), "gallery.png");
		pick(button, picture, new Intent().setData(Uri.fromFile(picture)));
	}

	/** Writes a 1600 x 1200 picture to picture (null: the camera's output file) and answers the chooser with result. */
	private File pick(View button, File picture, Intent result) throws Exception {
		app.click(button);
		// The click must have started a chooser for result with request code 2. That intent is
		// answered below.
		ShadowActivity.IntentForResult chooser = shadowOf(app.activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		assertEquals(2, chooser.requestCode);
		// In the camera case there is no file given. The file is read by reflection from
		// outputFileUri of the button's pictureSelection, so the PNG is written where the app
		// expects the camera's output.
		if (picture == null) {
			picture = new File(((Uri) AppHarness.field(AppHarness.field(button, "pictureSelection"), "outputFileUri")).getPath());
		}
		FileOutputStream out = new FileOutputStream(picture);
		// PNG is lossless, so the quality of 100 has no effect. The picture's size, 1600 x 1200,
		// is what the scaling check later depends on.
		Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Returns RESULT_OK with result to the activity, as if the chooser had finished.
		shadowOf(app.activity).receiveResult(chooser.intent, Activity.RESULT_OK, result);
		app.settle();
		return picture;
	}

	/**
	 * The add-comment screen must be on top with a thumbnail. After posting, 300 ms are advanced
	 * and the match detail screen must be back on top.
	 */
	private void post(String text) {
		assertTrue(app.top() instanceof AddNewCommentFragment);
		assertNotNull(((ImageView) MatchScreens.shown(app, R.id.add_comment_picture_thumb)).getDrawable());
		((EditText) MatchScreens.shown(app, R.id.add_new_comment_text)).setText(text);
		app.click(MatchScreens.shown(app, R.id.post_new_comment));
		app.advance(300);
		assertTrue(app.top() instanceof MatchDetailFragment);
	}

	@Test
	public void aPhotoFromThePictureChooserIsPostedWithTheMatchAndShowsInTheCommentary() throws Exception {
		app = new AppHarness("login").launch();
		app.signIn();
		MatchDetailFragment detail = MatchScreens.open(app, "1114");
		// The picture button of the match screen. The comment screen shows the match name and its
		// live caption.
		pick(MatchScreens.shown(app, R.id.addPicture));
		assertTrue(app.texts().containsAll(java.util.Arrays.asList("NHK v SSP", "Live, NHK v SSP, T20 1, Harbour Oval")));
		post("From the stands");

		// size=1 fetches only the newest comment of the match, which is the one just posted.
		JSONObject posted = app.get("api/v3/commentaries/comments?size=1&matchId=1114").getJSONObject("data").getJSONArray("userCommentList").getJSONObject(0);
		assertEquals("From the stands", posted.getString("text"));
		assertTrue(posted.getBoolean("showInCommentary"));
		// The picture was stored scaled from 1600 x 1200 to 800 x 600, half of each side, keeping
		// 4:3.
		assertEquals(800, posted.getJSONObject("picture").getInt("autoWidth"));
		assertEquals(600, posted.getJSONObject("picture").getInt("autoHeight"));
		CommentaryFragment commentary = (CommentaryFragment) detail.getChildFragmentManager().findFragmentByTag("Commentary");
		MatchScreens.fire(app, commentary, "dataLoadScheduler");
		List<String> shown = new ArrayList<String>();
		// Binds the first four rows with getView(i, null, null) into new views, independent of
		// what is scrolled into sight. The new post must be among them.
		for (int i = 0; i < 4; i++) {
			shown.add(((CommentaryDataAndViewHolder) commentary.getCursorAdapter().getView(i, null, null).getTag()).commentary.getText().toString());
		}
		assertTrue(shown.toString(), shown.contains("From the stands"));

		// A ball's camera icon posts the photo as a comment on that ball.
		CommentaryDataAndViewHolder ball = row(1);
		// The camera icon of a ball row. The comment screen then shows that ball's text.
		pick(ball.photoUploadImage);
		assertTrue(app.texts().contains(ball.commentary.getText().toString()));
		post("What a ball");
		posted = app.get("api/v3/commentaries/comments?size=1&matchId=1114&commentaryId=" + ball.referenceId).getJSONObject("data")
				.getJSONArray("userCommentList").getJSONObject(0);
		assertEquals("What a ball", posted.getString("text"));
		// A comment on a ball is fetched by its commentaryId and is not shown in the main
		// commentary.
		assertFalse(posted.getBoolean("showInCommentary"));
		assertTrue(posted.has("picture"));
	}

	@Test
	public void aCameraPhotoOpensTheCommentAndItsRemovalLeavesTheGallerysOtherImages() throws Exception {
		app = new AppHarness("login").launch();
		app.signIn();
		MatchScreens.open(app, "1114");
		List<String> deleted = new ArrayList<String>();
		// A fake "media" provider. Any query returns one image row (5, "holiday.jpg") in the
		// caller's columns, and each delete records args[0].
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
				MatrixCursor images = new MatrixCursor(columns);
				images.addRow(new Object[] { 5, "holiday.jpg" });
				return images;
			}
			public int delete(Uri uri, String where, String[] args) {
				deleted.add(args[0]);
				return 0;
			}
			public boolean onCreate() { return true; }
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
		});
		View button = MatchScreens.shown(app, R.id.addPicture);
		// The camera path: no file is given, and the result is an ACTION_IMAGE_CAPTURE intent.
		File photo = pick(button, null, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
		assertTrue(app.top() instanceof AddNewCommentFragment);
		// The camera's file is gone once the comment screen opens, and the other gallery image (id
		// 5) was never deleted.
		assertFalse(photo.exists());
		assertFalse(deleted.contains("5"));
	}
}
