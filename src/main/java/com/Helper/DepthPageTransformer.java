/*
 * Called by ViewPager for each visible page on every scroll step. Position runs from -1 (one page
 * left) through 0 (centred) to 1 (one page right). The left branch resets all four properties, so
 * a page that was shrunk or faded comes back whole when it slides into the centre.
 */
package com.Helper;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Depth effect for a ViewPager drawn in reverse order (setPageTransformer(true, ...)), where the
 * left page is drawn on top: the left page slides as usual, while the page on the right stays in
 * place behind it, fading out and shrinking as it moves away from the centre.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View page, float position) {
		// Pages more than one page away are only hidden; their translation and scale keep whatever
		// values they last had.
		if (position < -1 || position > 1) {
			// off screen
			page.setAlpha(0);
		} else if (position <= 0) {
			// the page on the left, or the centred one: the default slide
			page.setAlpha(1);
			page.setTranslationX(0);
			page.setScaleX(1);
			page.setScaleY(1);
		} else {
			// the page on the right: cancel the slide, fade out and shrink towards MIN_SCALE
			page.setAlpha(1 - position);
			// Translating by minus width times position cancels the pager's own scroll, so the
			// page stays in place. At 0.5 on a 400 px page, that is -200 px.
			page.setTranslationX(page.getWidth() * -position);
			// At position 0.5: alpha 0.5 and scale 0.75 + 0.25 × 0.5 = 0.875. At 1 the page is
			// fully transparent at 0.75.
			float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
			page.setScaleX(scale);
			page.setScaleY(scale);
		}
	}
}
