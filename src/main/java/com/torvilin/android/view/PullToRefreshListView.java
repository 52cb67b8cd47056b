package com.torvilin.android.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A list whose header (position 0) opens when the list is pulled down at its top; released
 * after opening fully, it calls the OnRefreshListener. Its footer shows "Loading…" while a page
 * loads (setLoading(true)); setLoadingEnd() hides it and stops scroll paging until
 * setLoading(false). Header and footer keep 1px, so at either end of the list they still count
 * as visible positions.
 */
public class PullToRefreshListView extends PinnedSectionListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener onRefreshListener;

	private TextView headerText;
	private LinearLayout footer;
	private TextView footerText;
	private ColorStateList defaultTextColors;

	/** Header height at which a release refreshes. */
	private int refreshHeight;
	/** Where the pull began, or -1 when the list is not being pulled. */
	private float pullStartY = -1;

	private boolean loading;
	private boolean loadingEnd;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		int padding = refreshHeight / 6;

		LinearLayout header = new LinearLayout(context);
		header.setMinimumHeight(1);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		header.addView(headerText, LinearLayout.LayoutParams.MATCH_PARENT, 0);
		addHeaderView(header, null, false);

		LinearLayout footerContainer = new LinearLayout(context);
		footerContainer.setMinimumHeight(1);
		footer = new LinearLayout(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(padding, padding, padding, padding);
		footer.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		footerText = new TextView(context);
		footerText.setText("Loading\u2026");
		footerText.setPadding(padding, 0, 0, 0);
		footer.addView(footerText);
		footer.setVisibility(GONE);
		footerContainer.addView(footer, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addFooterView(footerContainer, null, false);

		defaultTextColors = footerText.getTextColors();
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/** Closes the header. */
	public void onRefreshComplete() {
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		headerText.setText(height >= refreshHeight ? "Release to refresh" : "Pull to refresh");
		headerText.getLayoutParams().height = height;
		headerText.requestLayout();
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0 && getChildCount() > 0 && getChildAt(0).getTop() >= getPaddingTop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (pullStartY < 0 && isAtTop()) {
				pullStartY = ev.getY();
			}
			if (pullStartY >= 0) {
				// Half the finger's travel, so the header follows it with some resistance.
				int height = (int) (ev.getY() - pullStartY) / 2;
				if (height > 0 && getFirstVisiblePosition() == 0) {
					setHeaderHeight(height);
					return true;
				}
				if (headerText.getLayoutParams().height > 0) {
					setHeaderHeight(0);
				}
				if (!isAtTop()) {
					pullStartY = -1;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pullStartY = -1;
			int height = headerText.getLayoutParams().height;
			if (height > 0) {
				// The list saw none of the pull, so it is only told that the gesture ended.
				boolean refresh = ev.getActionMasked() == MotionEvent.ACTION_UP && height >= refreshHeight;
				ev.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(ev);
				if (refresh && onRefreshListener != null) {
					onRefreshListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** "#RRGGBB", or null for no background. */
	public void setFooterBackground(String color) {
		footer.setBackgroundColor(color == null ? Color.TRANSPARENT : Color.parseColor(color));
	}

	/** "#RRGGBB", or null for the default colour. Also used for the header text. */
	public void setFooterTextColor(String color) {
		if (color == null) {
			footerText.setTextColor(defaultTextColors);
			headerText.setTextColor(defaultTextColors);
		} else {
			footerText.setTextColor(Color.parseColor(color));
			headerText.setTextColor(Color.parseColor(color));
		}
	}

	public void setFooterVisibility(int visibility) {
		footer.setVisibility(visibility);
	}

	/** Shows or hides the loading footer; false also ends the end state, so paging resumes. */
	public void setLoading(boolean loading) {
		this.loading = loading;
		loadingEnd = false;
		footer.setVisibility(loading ? VISIBLE : GONE);
	}

	public boolean isLoading() {
		return loading;
	}

	/** The list has no more pages: hides the footer and stops scroll paging. */
	public void setLoadingEnd() {
		loading = false;
		loadingEnd = true;
		footer.setVisibility(GONE);
	}

	public boolean isScrollPaging() {
		return !loadingEnd;
	}

}
