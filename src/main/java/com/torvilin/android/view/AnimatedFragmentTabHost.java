/*
 * Moves a tab host vertically by deltaY pixels once its view animation ends. The caller sets
 * endMode, deltaY and spaceContainer before the animation starts, and reads isAnimating to see
 * whether that end step has run.
 */
package com.torvilin.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class AnimatedFragmentTabHost extends FragmentTabHost {
	public int endMode;
	public int deltaY;

	public boolean isAnimating = false;
	
	public View spaceContainer;

	public AnimatedFragmentTabHost(Context context) {
		super(context);
	}
	public AnimatedFragmentTabHost(Context context, AttributeSet attrs) {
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
				RelativeLayout.LayoutParams spaceContainerParams = (RelativeLayout.LayoutParams) spaceContainer.getLayoutParams();
				// In mode 0 the space container shrinks by the amount the top margin grows: deltaY
				// 40 takes 40 px off its height and adds 40 to topMargin, and the bottom margin is
				// reset.
				spaceContainerParams.height += -1 * deltaY;

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
				params.topMargin += deltaY;
				params.bottomMargin = 0;
				requestLayout();

			} else if (endMode == 1) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
				params.topMargin += deltaY;
				params.bottomMargin = 0;
				requestLayout();
			}
			// Cleared on both paths, so a failed cast or a null spaceContainer still ends the
			// animating state.
			isAnimating = false;
		} catch (Exception e) {
			isAnimating = false;
		}
	}

}
