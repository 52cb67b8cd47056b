/*
 * Applies a vertical shift to a RelativeLayout when its view animation finishes. The shift comes
 * from the public endMode, deltaY and spaceContainer fields the caller fills in first, and
 * isAnimating shows whether the end step has run.
 */
package com.torvilin.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class CustomRelativeLayout extends RelativeLayout {
	public int endMode;
	public int deltaY;
	
	public boolean isAnimating = false;
	
	public View spaceContainer;
	
	public CustomRelativeLayout(Context context) {
		super(context);
	}

	public CustomRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public void onAnimationStart() {
		super.onAnimationStart();
		if (endMode == 0) {
		}
	}
	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		try {
			if (endMode == 0) {
				LayoutParams spaceContainerParams = (LayoutParams) spaceContainer.getLayoutParams();
				// Mode 0 trades space container height for top margin: with deltaY 30 the
				// container loses 30 px while this layout's topMargin gains 30. Both casts need
				// RelativeLayout parents, or the exception is caught below.
				spaceContainerParams.height += -1 * deltaY ;
				
				LayoutParams params = (LayoutParams) getLayoutParams();
				params.topMargin += deltaY;
				params.bottomMargin = 0;
				requestLayout();
				
			} else if (endMode == 1) {
				LayoutParams params = (LayoutParams) getLayoutParams();
				params.topMargin += deltaY;
				params.bottomMargin = 0;
				requestLayout();
			}
			isAnimating = false;
		} catch (Exception e) {
			// Any exception, such as a null spaceContainer in mode 0, still resets the flag, so
			// the layout is not left marked as animating.
			isAnimating = false;
		}
	}
	

}
