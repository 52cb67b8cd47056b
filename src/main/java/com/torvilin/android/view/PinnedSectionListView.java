package com.torvilin.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that draws a copy of the current section's header row at its top, pushed up by the
 * next header as that one arrives. Rows are headers when the adapter is a PinnedSectionListAdapter
 * and pins their view type; other adapters get a plain list. A tap on the pinned copy clicks the
 * clickable view under the finger, or else the header row as an item.
 */
public class PinnedSectionListView extends ListView {

	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private View pinnedView;
	private int pinnedPosition = -1;
	private int pinnedOffset;

	/** The first visible position the section below was found for, -1 after a layout. */
	private int sectionFirst = -1;
	private int section = -1;
	private boolean nextIsSection;

	private View touchTarget;
	private float downX;
	private float downY;

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean isPinned(int position) {
		ListAdapter adapter = getAdapter();
		ListAdapter wrapped = adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
		if (!(wrapped instanceof PinnedSectionListAdapter) || position < 0 || position >= adapter.getCount()) {
			return false;
		}
		// Header and footer views of the list have a negative type and are never pinned.
		int viewType = adapter.getItemViewType(position);
		return viewType >= 0 && ((PinnedSectionListAdapter) wrapped).isItemViewTypePinned(viewType);
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// The data may have changed, so the section and its copy are rebuilt on the next draw.
		sectionFirst = -1;
		pinnedPosition = -1;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int first = getFirstVisiblePosition();
		if (first != sectionFirst) {
			sectionFirst = first;
			section = first;
			while (section >= 0 && !isPinned(section)) {
				section--;
			}
			nextIsSection = isPinned(first + 1);
		}
		if (section < 0 || getChildCount() == 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
			pinnedView = null;
			return;
		}
		if (pinnedView == null || pinnedPosition != section) {
			pinnedView = getAdapter().getView(section, null, this);
			pinnedPosition = section;
			ViewGroup.LayoutParams params = pinnedView.getLayoutParams();
			int heightSpec = params != null && params.height > 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			pinnedView.measure(MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY), heightSpec);
			pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
		}
		pinnedOffset = 0;
		if (nextIsSection && getChildCount() > 1) {
			int room = getChildAt(1).getTop() - getPaddingTop();
			if (room < pinnedView.getHeight()) {
				pinnedOffset = room - pinnedView.getHeight();
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
		pinnedView.draw(canvas);
		canvas.restore();
	}

	private View findClickable(View view, float x, float y) {
		if (x < 0 || y < 0 || x >= view.getWidth() || y >= view.getHeight() || view.getVisibility() != VISIBLE) {
			return null;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				View found = findClickable(child, x - child.getLeft(), y - child.getTop());
				if (found != null) {
					return found;
				}
			}
		}
		return view.isClickable() ? view : null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			touchTarget = null;
			downX = ev.getX();
			downY = ev.getY();
			float x = ev.getX() - getPaddingLeft();
			float y = ev.getY() - getPaddingTop() - pinnedOffset;
			if (pinnedView != null && x >= 0 && y >= 0 && x < pinnedView.getWidth() && y < pinnedView.getHeight()) {
				View clickable = findClickable(pinnedView, x, y);
				touchTarget = clickable != null ? clickable : pinnedView;
			}
		} else if (touchTarget != null && (action == MotionEvent.ACTION_CANCEL || Math.hypot(ev.getX() - downX, ev.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop())) {
			// A scroll that starts on the pinned copy scrolls the list.
			touchTarget = null;
		} else if (action == MotionEvent.ACTION_UP && touchTarget != null) {
			View target = touchTarget;
			touchTarget = null;
			// The row under the copy must not take the tap.
			ev.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(ev);
			if (target == pinnedView) {
				performItemClick(pinnedView, pinnedPosition, getAdapter().getItemId(pinnedPosition));
			} else {
				target.performClick();
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

}
