package com.torvilin.android.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support library's fragment tab host under this package, so that layouts and
 * AnimatedFragmentTabHost can refer to it here.
 */
public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {

	public FragmentTabHost(Context context) {
		super(context);
	}

	public FragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
