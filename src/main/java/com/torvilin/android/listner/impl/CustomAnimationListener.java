/*
 * Makes the star containers inside a set of views visible when an animation starts. The other
 * animation events do nothing.
 */
package com.torvilin.android.listner.impl;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.talrimex.cricket.R;

import java.util.List;

public class CustomAnimationListener implements Animator.AnimatorListener {

	List<View> views;


	public void setView(List<View> views) {
		this.views = views;
	}
	
	@Override
	public void onAnimationStart(Animator animation) {
		// setView must be called before the animation starts, because the list is iterated here.
		for(View view : views){
			View slider = view.findViewById(R.id.stars_container);
			// Views with no star container, or with one that is already visible or gone, are left
			// as they are.
			if (slider != null && slider.getVisibility() == View.INVISIBLE) {
				slider.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onAnimationEnd(Animator animation) {
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

}
