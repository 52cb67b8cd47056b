package com.torvilin.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that ends multi-line text cut at its max lines with "…". The full text is kept, so
 * a later setMaxLines lays it out again with the new limit.
 */
public class EllipsizingTextView extends TextView {
	private static final String ELLIPSIS = "\u2026";

	// No initialisers: the TextView constructor already sets them from the layout.
	private CharSequence fullText;
	/** The limit last given to setMaxLines; 0 for none. */
	private int maxLines;

	private boolean ellipsizing;

	public EllipsizingTextView(Context context) {
		super(context);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (!ellipsizing) {
			fullText = text;
		}
		super.setText(text, type);
	}

	@Override
	public void setMaxLines(int maxLines) {
		this.maxLines = maxLines;
		super.setMaxLines(maxLines);
		if (fullText != null) {
			setText(fullText);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		ellipsize();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A new text of the same height is laid out without onLayout, so it is checked here too.
		ellipsize();
		super.onDraw(canvas);
	}

	private void ellipsize() {
		Layout layout = getLayout();
		if (layout == null || maxLines < 1 || layout.getLineCount() <= maxLines) {
			return;
		}
		CharSequence text = getText();
		int start = layout.getLineStart(maxLines - 1);
		int end = layout.getLineEnd(maxLines - 1);
		float width = layout.getWidth() - getPaint().measureText(ELLIPSIS);
		while (end > start && (Character.isWhitespace(text.charAt(end - 1)) || getPaint().measureText(text, start, end) > width)) {
			end--;
		}
		ellipsizing = true;
		setText(new SpannableStringBuilder(text, 0, end).append(ELLIPSIS));
		ellipsizing = false;
	}

}
