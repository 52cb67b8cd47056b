package com.torvilin.android.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An ImageLoaderView that fits its image into the view and lets the user zoom it by pinching or
 * double tapping and pan it while zoomed. A single tap fires the OnClickListener. Unzoomed, or at
 * the edge of the zoomed image, it cannot scroll sideways, so a ViewPager around it still pages.
 */
public class TouchImageView extends ImageLoaderView {
	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2.5f;

	/** Fits the drawable into the view. */
	private final Matrix baseMatrix = new Matrix();
	/** The user's zoom and pan, applied after the fit, so a new drawable keeps them. */
	private final Matrix zoomMatrix = new Matrix();
	private float scale = 1f;

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (scale > 1f) {
					zoom(1f / scale, 0, 0);
				} else {
					zoom(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (scale > 1f && !scaleDetector.isInProgress()) {
					zoomMatrix.postTranslate(-distanceX, -distanceY);
					updateMatrix();
				}
				return true;
			}
		});
	}

	private void zoom(float factor, float focusX, float focusY) {
		float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		zoomMatrix.postScale(newScale / scale, newScale / scale, focusX, focusY);
		scale = newScale;
		if (scale == 1f) {
			zoomMatrix.reset();
		}
		updateMatrix();
	}

	/** The image bounds in view coordinates, or null without an image or size. */
	private RectF getImageRect(Matrix matrix) {
		Drawable drawable = getDrawable();
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0 || getWidth() == 0 || getHeight() == 0) {
			return null;
		}
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		matrix.mapRect(rect);
		return rect;
	}

	private Matrix getDrawMatrix() {
		Matrix matrix = new Matrix(baseMatrix);
		matrix.postConcat(zoomMatrix);
		return matrix;
	}

	private void updateMatrix() {
		RectF bounds = getImageRect(new Matrix());
		if (bounds == null) {
			return;
		}
		float fit = Math.min(getWidth() / bounds.width(), getHeight() / bounds.height());
		baseMatrix.setScale(fit, fit);
		baseMatrix.postTranslate((getWidth() - bounds.width() * fit) / 2, (getHeight() - bounds.height() * fit) / 2);
		// Keeps the zoomed image covering the view, or centred on an axis where it is smaller.
		RectF rect = getImageRect(getDrawMatrix());
		float dx = rect.width() <= getWidth() ? (getWidth() - rect.width()) / 2 - rect.left : Math.min(0, -rect.left) + Math.max(0, getWidth() - rect.right);
		float dy = rect.height() <= getHeight() ? (getHeight() - rect.height()) / 2 - rect.top : Math.min(0, -rect.top) + Math.max(0, getHeight() - rect.bottom);
		zoomMatrix.postTranslate(dx, dy);
		setImageMatrix(getDrawMatrix());
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The ImageView constructor sets a layout drawable before the fields exist.
		if (zoomMatrix != null) {
			updateMatrix();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateMatrix();
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		RectF rect = getImageRect(getDrawMatrix());
		if (scale <= 1f || rect == null) {
			return false;
		}
		return direction < 0 ? rect.left < -1 : rect.right > getWidth() + 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A second finger starts a pinch, which the parent must not take as a page swipe.
		if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

}
