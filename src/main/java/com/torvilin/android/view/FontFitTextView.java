package com.torvilin.android.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A single-line TextView that shrinks its text size, never below 8sp, until the text fits its
 * width. The size from the layout is the largest used.
 */
public class FontFitTextView extends TextView {
	private float maxTextSize;

	public FontFitTextView(Context context) {
		super(context);
		maxTextSize = getTextSize();
	}

	public FontFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = getTextSize();
	}

	private void refitText(String text, int width) {
		// maxTextSize is still 0 while the TextView constructor sets the first text.
		int available = width - getPaddingLeft() - getPaddingRight();
		if (available <= 0 || maxTextSize <= 0) {
			return;
		}
		float minTextSize = 8 * getResources().getDisplayMetrics().scaledDensity;
		Paint paint = new Paint(getPaint());
		float size = maxTextSize;
		paint.setTextSize(size);
		while (size > minTextSize && paint.measureText(text) > available) {
			size -= 1;
			paint.setTextSize(size);
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			refitText(getText().toString(), MeasureSpec.getSize(widthMeasureSpec));
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		refitText(text.toString(), getWidth());
	}

}
