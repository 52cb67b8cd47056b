/*
 * Plays slide-in and slide-out animations on a view, sets the view's visibility to match the end
 * state, then runs an optional callback. Each method returns at once when the context or view is
 * null, and the callback does not run. When the view is already in the target state, the callback
 * runs right away with no animation. Otherwise it runs from the animation's end listener, after
 * the visibility change.
 */
package com.torvilin.android.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.torvilin.android.interfaces.Callback;
import com.talrimex.cricket.R;

public class AnimationUtil extends AnimationUtils
{
	public static void slideUpFromBottom(final Context context, final View view)
	{
	    slideUpFromBottom(context, view, null);
	}
	
	/**
	 * Only VISIBLE skips the animation. An INVISIBLE or GONE view is animated and is set VISIBLE
	 * only in the end listener.
	 */
	public static void slideUpFromBottom(final Context context, final View view, final Callback callback)
	{
	    if (context != null && view != null)
		{
		    if (view.getVisibility() == View.VISIBLE)
		    {
		        if (callback != null)
	            {
	                callback.call();
	            }
		    }
		    else
		    {
		        Animation slideUp = loadAnimation(context, R.anim.slide_in_from_bottom);
		        view.startAnimation(slideUp);
		        slideUp.setAnimationListener(new SimpleAnimationListner()
		        {
		            @Override
		            public void onAnimationEnd(Animation animation)
		            {
		                super.onAnimationEnd(animation);
		                view.setVisibility(View.VISIBLE);
		                if (callback != null)
		                {
		                    callback.call();
		                }
		            }
		        });
		    }
		}
	}
	
	public static void slideDownToBottom(final Context context, final View view, final Callback callback)
	{
	    if (context != null && view != null)
		{
		    // Only GONE skips the animation. A VISIBLE or INVISIBLE view slides out and ends as
		    // GONE rather than INVISIBLE, so afterwards it no longer takes layout space.
		    if (view.getVisibility() == View.GONE)
		    {
                if (callback != null)
                {
                    callback.call();
                }
		    }
		    else
		    {
		        Animation slideDown = loadAnimation(context, R.anim.slide_out_to_bottom);
		        view.startAnimation(slideDown);
		        slideDown.setAnimationListener(new SimpleAnimationListner()
                {
                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        super.onAnimationEnd(animation);
                        view.setVisibility(View.GONE);
                        if (callback != null)
                        {
                            callback.call();
                        }
                    }
                });
		    }
		}
	}
}
