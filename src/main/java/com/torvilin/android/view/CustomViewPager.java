package com.torvilin.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that reports a drag past its first page or past its last page. The drag must cover
 * a fifth of the width and is reported when the finger is lifted.
 */
public class CustomViewPager extends ViewPager {

	public interface OnSwipeOutListener {
		void onSwipeOutAtStart();

		void onSwipeOutAtEnd();
	}

	private OnSwipeOutListener onSwipeOutListener;

	private float downX;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSwipeOutListener(OnSwipeOutListener onSwipeOutListener) {
		this.onSwipeOutListener = onSwipeOutListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Seen here before the pager handles the lift, so getCurrentItem is still the page the
		// drag started on.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && onSwipeOutListener != null && getAdapter() != null) {
			float dx = ev.getX() - downX;
			int distance = getWidth() / 5;
			if (getCurrentItem() == 0 && dx > distance) {
				onSwipeOutListener.onSwipeOutAtStart();
			} else if (getCurrentItem() == getAdapter().getCount() - 1 && dx < -distance) {
				onSwipeOutListener.onSwipeOutAtEnd();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

}
