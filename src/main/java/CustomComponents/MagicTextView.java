/*
 * Adds no behaviour to TextView: its three constructors pass straight through, so it can be
 * inflated from layouts with or without attributes and a default style.
 */
package CustomComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that the menu, settings and leaderboard layouts inflate for their labels. Callers use
 * only what TextView offers (text, typeface, visibility).
 */
public class MagicTextView extends TextView {

	public MagicTextView(Context context) {
		super(context);
	}

	public MagicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MagicTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
