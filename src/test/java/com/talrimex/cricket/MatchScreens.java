package com.talrimex.cricket;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvilin.android.adapter.CommentaryAdapter.CommentaryDataAndViewHolder;
import com.torvilin.android.app.fragment.MatchDetailFragment;
import com.torvilin.android.util.DataLoadScheduler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** Steps shared by the match detail tests: open a match from the list, find views, act as another fan. */
class MatchScreens {

	/** Taps the match's row or card on the matches tab, as its user does. */
	static MatchDetailFragment open(AppHarness app, String matchId) {
		for (View v : all(app.activity.getWindow().getDecorView(), R.id.match_listing_match_id)) {
			if (!matchId.equals(((TextView) v).getText().toString())) {
				continue;
			}
			for (View row = v; row.getParent() instanceof View; row = (View) row.getParent()) {
				if (row.getParent() instanceof ListView) {
					ListView list = (ListView) row.getParent();
					list.performItemClick(row, list.getPositionForView(row), 0);
					break;
				}
				if (row.hasOnClickListeners()) {
					row.performClick();
					break;
				}
			}
			app.advance(600);
			return (MatchDetailFragment) app.top();
		}
		throw new AssertionError("no row for match " + matchId);
	}

	static List<View> all(View v, int id) {
		List<View> found = new ArrayList<View>();
		if (v.getId() == id) {
			found.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				found.addAll(all(((ViewGroup) v).getChildAt(i), id));
			}
		}
		return found;
	}

	/** The first shown view with this id under root (or the first one at all). */
	static View shown(View root, int id) {
		List<View> found = all(root, id);
		for (View v : found) {
			if (v.isShown()) {
				return v;
			}
		}
		return found.isEmpty() ? null : found.get(0);
	}

	static View shown(AppHarness app, int id) {
		return shown(app.activity.getWindow().getDecorView(), id);
	}

	/** Switches the match screen to tab 0 Commentary, 1 Scorecard or 2 Comments. */
	static void tab(AppHarness app, int index) {
		((MatchDetailFragment) app.top()).getTabHost().getTabWidget().getChildTabViewAt(index).performClick();
		app.advance(300);
	}

	/** Picks All (0), Boundaries (1) or Wickets (2) in the commentary filter drawer. */
	static void filter(AppHarness app, int position) {
		app.click(shown(app, R.id.filterToggleButton));
		ListView drawer = (ListView) shown(app, R.id.matchDetailRightDrawer);
		drawer.performItemClick(drawer.getChildAt(position), position, position);
		app.settle();
	}

	/** Scrolls the list to its end and lets it come to rest there, as after a fling. */
	static void scrollToEnd(AppHarness app, ListView list) throws Exception {
		app.advance(1000);
		list.setSelection(list.getCount() - 1);
		app.advance(200);
		((AbsListView.OnScrollListener) AppHarness.field(list, "mOnScrollListener")).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		app.advance(600);
	}

	/** The commentary rows on screen, top to bottom. */
	static List<CommentaryDataAndViewHolder> balls(AppHarness app) {
		ListView list = (ListView) shown(app, R.id.commentaryListView);
		List<CommentaryDataAndViewHolder> rows = new ArrayList<CommentaryDataAndViewHolder>();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).getTag() instanceof CommentaryDataAndViewHolder) {
				rows.add((CommentaryDataAndViewHolder) list.getChildAt(i).getTag());
			}
		}
		return rows;
	}

	static void fire(AppHarness app, Object owner, String field) throws Exception {
		app.fire((DataLoadScheduler) AppHarness.field(owner, field));
	}

	/** Signs another seeded fan in at the server and returns the token. */
	static String fan(AppHarness app, String fbToken) throws Exception {
		return AppHarness.call("GET", app.server.getBaseUrl() + "api/v2/user/login?guid=other&facebookToken=" + fbToken, null).getJSONObject("data").getString("sc_auth_token");
	}

}
