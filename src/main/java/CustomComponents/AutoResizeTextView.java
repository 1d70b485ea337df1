/*
 * Shrinks the text until it fits the view's box, always measuring from one kept maximum size. A
 * text change first puts the size back to that maximum, and the next layout pass then tries sizes
 * one pixel smaller at a time, testing each one with fits. It stops at the first size that fits,
 * or at the minimum. The kept maximum is set once per constructor, so a later setTextSize by a
 * caller lasts only until the text changes again.
 */
package CustomComponents;

import android.content.Context;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text size, step by step from the size it was given, until the text
 * fits inside the view's box (minus padding), down to MIN_TEXT_SIZE_SP.
 */
public class AutoResizeTextView extends TextView {
	/**
	 * A floor in sp, turned into pixels on every resize through the display metrics, so it follows
	 * both screen density and the user's font scale.
	 */
	private static final float MIN_TEXT_SIZE_SP = 8;
	private static final float STEP_PX = 1;
	// the size from XML (or the default); every fit starts again from it
	private float maxTextSize;

	public AutoResizeTextView(Context context) {
		super(context);
		// Read after super has applied any textSize from XML or style, so the kept maximum is the
		// size the view was inflated with.
		maxTextSize = getTextSize();
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = getTextSize();
	}

	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		maxTextSize = getTextSize();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// new text is measured from the full size again; onLayout shrinks it if needed
		if (maxTextSize > 0 && getTextSize() != maxTextSize) {
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The space inside compound padding, which also counts compound drawables. For example,
		// 300 px wide with 16 px on each side leaves 268 px for the text.
		resizeText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight(),
				bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom());
	}

	private void resizeText(int width, int height) {
		CharSequence text = getText();
		// With nothing to measure, or no room because the padding is as large as the view, the
		// current size is left unchanged.
		if (text == null || text.length() == 0 || width <= 0 || height <= 0 || maxTextSize <= 0) {
			return;
		}
		float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
				getResources().getDisplayMetrics());
		float size = maxTextSize;
		// Example: a maximum of 40 px and a floor of 8 sp at density 2 (16 px). The loop tests 40,
		// 39, ... and stops at the first size that fits. If even 17 fails, it steps to 16 and
		// stops there without testing, since 15 is below the floor. A maximum already under the
		// floor is kept as it is.
		while (size - STEP_PX >= minSize && !fits(text, size, width, height)) {
			size -= STEP_PX;
		}
		// setting the same size again would only ask for another layout pass
		if (size != getTextSize()) {
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	private boolean fits(CharSequence text, float size, int width, int height) {
		// A copy, so trial sizes never change the paint the view draws with.
		TextPaint paint = new TextPaint(getPaint());
		paint.setTextSize(size);
		int maxLines = getMaxLines();
		// A single-line view is judged on width alone, using the unwrapped advance of the whole
		// text; height is not checked.
		if (maxLines == 1) {
			return paint.measureText(text, 0, text.length()) <= width;
		}
		StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
				.setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
				.setIncludePad(getIncludeFontPadding())
				.build();
		// Wraps at the given width with the view's own line spacing and font padding. The result
		// fits only if the laid-out height fits and, when maxLines is set (not negative), the line
		// count stays within it.
		return layout.getHeight() <= height && (maxLines < 0 || layout.getLineCount() <= maxLines);
	}
}
