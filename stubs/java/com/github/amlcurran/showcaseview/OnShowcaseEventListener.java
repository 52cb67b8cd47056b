// Stand-in for ShowcaseView's OnShowcaseEventListener: hears the overlay shown and hidden.
package com.github.amlcurran.showcaseview;

public interface OnShowcaseEventListener {
	void onShowcaseViewHide(ShowcaseView showcaseView);

	void onShowcaseViewDidHide(ShowcaseView showcaseView);

	void onShowcaseViewShow(ShowcaseView showcaseView);
}
