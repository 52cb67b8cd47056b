// Stand-in for ShowcaseView's Target: the point the overlay rings.
package com.github.amlcurran.showcaseview.targets;

import android.graphics.Point;

public interface Target {
	/**
	 * The point in window coordinates.
	 */
	Point getPoint();
}
