// Stand-in for ShowcaseView (with the typeface-taking setStyle the code calls): a plain overlay
// over the activity's window with the title and text, a ring round the target and an OK button.
// The button, or with hideOnTouchOutside a tap anywhere, hides it. With singleShot(id) it is
// shown once per id (kept in SharedPreferences). The theme passed to setStyle is not used.
package com.github.amlcurran.showcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.targets.Target;

public class ShowcaseView extends RelativeLayout {
	private static final String PREFERENCES = "showcase_single_shot";

	private final Target target;
	private final OnShowcaseEventListener listener;
	private final boolean hideOnTouchOutside;
	private final Button button;
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public static class Builder {
		private final Activity activity;
		private Target target;
		private String title;
		private String text;
		private Typeface titleTypeface;
		private Typeface textTypeface;
		private OnShowcaseEventListener listener;
		private boolean hideOnTouchOutside;
		private Long shotId;

		public Builder(Activity activity) {
			this.activity = activity;
		}

		public Builder setTarget(Target target) {
			this.target = target;
			return this;
		}

		public Builder setContentTitle(int resId) {
			title = activity.getString(resId);
			return this;
		}

		public Builder setContentText(int resId) {
			text = activity.getString(resId);
			return this;
		}

		/**
		 * The library's setStyle applies this theme to the overlay's colours and text; in this
		 * stub only the two typefaces take effect.
		 */
		public Builder setStyle(int theme, Typeface titleTypeface, Typeface textTypeface) {
			this.titleTypeface = titleTypeface;
			this.textTypeface = textTypeface;
			return this;
		}

		public Builder setShowcaseEventListener(OnShowcaseEventListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder hideOnTouchOutside() {
			hideOnTouchOutside = true;
			return this;
		}

		public Builder singleShot(long shotId) {
			this.shotId = shotId;
			return this;
		}

		/**
		 * Shows the overlay unless it was already shown for the single-shot id; returns it either way.
		 */
		public ShowcaseView build() {
			ShowcaseView showcaseView = new ShowcaseView(this);
			if (shotId != null) {
				SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
				String key = "shot_" + shotId;
				if (preferences.getBoolean(key, false)) {
					return showcaseView;
				}
				preferences.edit().putBoolean(key, true).commit();
			}
			((ViewGroup) activity.getWindow().getDecorView()).addView(showcaseView,
					new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			listener.onShowcaseViewShow(showcaseView);
			return showcaseView;
		}
	}

	private ShowcaseView(Builder builder) {
		super(builder.activity);
		target = builder.target;
		listener = builder.listener;
		hideOnTouchOutside = builder.hideOnTouchOutside;
		float density = getResources().getDisplayMetrics().density;
		setBackgroundColor(0xCC000000);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(3 * density);
		ringPaint.setColor(Color.WHITE);

		LinearLayout texts = new LinearLayout(getContext());
		texts.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) (16 * density);
		texts.setPadding(padding, padding, padding, padding);
		texts.addView(textView(builder.title, builder.titleTypeface, 20));
		texts.addView(textView(builder.text, builder.textTypeface, 16));
		LayoutParams textsParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textsParams.addRule(CENTER_VERTICAL);
		addView(texts, textsParams);

		button = new Button(getContext());
		button.setText(android.R.string.ok);
		LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonParams.addRule(ALIGN_PARENT_RIGHT);
		buttonParams.addRule(ALIGN_PARENT_BOTTOM);
		addView(button, buttonParams);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				hide();
			}
		});
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (hideOnTouchOutside) {
					hide();
				}
			}
		});
	}

	private TextView textView(String text, Typeface typeface, int size) {
		TextView textView = new TextView(getContext());
		textView.setText(text);
		textView.setTypeface(typeface);
		textView.setTextSize(size);
		textView.setTextColor(Color.WHITE);
		return textView;
	}

	public void setButtonPosition(RelativeLayout.LayoutParams layoutParams) {
		button.setLayoutParams(layoutParams);
	}

	/**
	 * Removes the overlay if it is shown; the listener hears the hide.
	 */
	public void hide() {
		ViewGroup parent = (ViewGroup) getParent();
		if (parent == null) {
			return;
		}
		// The library fades the overlay out and reports onShowcaseViewDidHide only when the fade
		// ends; this stub removes the view at once, so both callbacks come within this one call.
		listener.onShowcaseViewHide(this);
		parent.removeView(this);
		listener.onShowcaseViewDidHide(this);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (target != null) {
			Point point = target.getPoint();
			int[] location = new int[2];
			getLocationInWindow(location);
			// The library clears a transparent showcase circle in the dimmed background around the
			// target; this stub only strokes a white ring over the background.
			canvas.drawCircle(point.x - location[0], point.y - location[1], 40 * getResources().getDisplayMetrics().density, ringPaint);
		}
		super.dispatchDraw(canvas);
	}
}
