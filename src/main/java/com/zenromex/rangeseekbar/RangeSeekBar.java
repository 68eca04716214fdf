/*
 * Draws a two-thumb range bar and lets the user drag either thumb. Both selections are kept as
 * fractions from 0 to 1: `toScreen` turns a fraction into a pixel x, `track` turns a touch x back
 * into a fraction, and `toValue` maps a fraction onto the absolute range. `onTouchEvent` picks a
 * thumb on ACTION_DOWN and moves it on each ACTION_MOVE. On ACTION_UP or ACTION_CANCEL it clears
 * the pressed state and reports both values to the listener. `onDraw` reads the same fractions and
 * the pressed state to paint the bar and the thumbs.
 */
package com.zenromex.rangeseekbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that select a range between an absolute minimum and maximum. A dragged
 * thumb follows the finger within the bounds without passing the other thumb; on release the
 * listener gets the selected values.
 */
public class RangeSeekBar<T extends Number> extends View {
	/**
	 * `pressedThumb` takes one of these three states; NONE means no drag is in progress.
	 */
	private static final int NONE = 0, MIN = 1, MAX = 2;
	private final Bitmap thumbImage = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_normal);
	private final Bitmap thumbPressedImage = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_pressed);
	/**
	 * The track is inset by half a thumb at each end, so a thumb centred at fraction 0 or 1 still
	 * lies wholly inside the view.
	 */
	private final float thumbHalfWidth = thumbImage.getWidth() / 2f;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final T absoluteMinValue;
	private final double absoluteMin, absoluteMax;
	/**
	 * Both fractions stay within 0..1, and `track` keeps `normalizedMin` at or below
	 * `normalizedMax`.
	 */
	private double normalizedMin = 0d, normalizedMax = 1d;
	private int pressedThumb = NONE;
	private OnRangeSeekBarChangeListener<T> listener;

	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		super(context);
		this.absoluteMinValue = absoluteMinValue;
		absoluteMin = absoluteMinValue.doubleValue();
		absoluteMax = absoluteMaxValue.doubleValue();
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Under an UNSPECIFIED width the bar asks for 200 pixels; its height is always the thumb
		// bitmap's height.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 200
				: MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, thumbImage.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The grey track runs between the two extreme thumb centres, through the middle fifth of
		// the view's height.
		RectF line = new RectF(thumbHalfWidth, getHeight() * 0.4f, getWidth() - thumbHalfWidth, getHeight() * 0.6f);
		paint.setColor(Color.GRAY);
		canvas.drawRect(line, paint);
		// The same rectangle is narrowed to the selected span and redrawn in blue over the grey.
		line.left = toScreen(normalizedMin);
		line.right = toScreen(normalizedMax);
		paint.setColor(Color.rgb(51, 181, 229));
		canvas.drawRect(line, paint);
		drawThumb(canvas, normalizedMin, pressedThumb == MIN);
		drawThumb(canvas, normalizedMax, pressedThumb == MAX);
	}

	private void drawThumb(Canvas canvas, double normalized, boolean pressed) {
		canvas.drawBitmap(pressed ? thumbPressedImage : thumbImage, toScreen(normalized) - thumbHalfWidth, 0, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A touch counts as a hit when it falls within half a thumb width of that thumb's
				// centre.
				boolean minHit = Math.abs(x - toScreen(normalizedMin)) <= thumbHalfWidth;
				boolean maxHit = Math.abs(x - toScreen(normalizedMax)) <= thumbHalfWidth;
				// Where the thumbs overlap, the one that still has room to move is taken.
				pressedThumb = minHit && maxHit ? (x / getWidth() > 0.5f ? MIN : MAX) : minHit ? MIN : maxHit ? MAX : NONE;
				if (pressedThumb == NONE) {
					return false;
				}
				// Once a thumb is held, the parent is stopped from taking over the gesture, for
				// example to scroll.
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				track(x);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// The release point is applied before the values are reported, so the listener
				// sees where the finger ended.
				track(x);
				pressedThumb = NONE;
				if (listener != null) {
					listener.onRangeSeekBarValuesChanged(this, toValue(normalizedMin), toValue(normalizedMax));
				}
				break;
		}
		invalidate();
		return true;
	}

	private void track(float x) {
		// For example, with a width of 300, a half width of 20 and x at 160, the fraction is
		// (160-20)/260 ≈ 0.538. A touch beyond either end clamps to 0 or 1.
		double normalized = Math.min(1d, Math.max(0d, (x - thumbHalfWidth) / (getWidth() - 2 * thumbHalfWidth)));
		if (pressedThumb == MIN) {
			// A min thumb dragged past the max thumb stops at the max thumb's fraction; the max
			// thumb is handled the same way in the other direction.
			normalizedMin = Math.min(normalized, normalizedMax);
		} else if (pressedThumb == MAX) {
			normalizedMax = Math.max(normalized, normalizedMin);
		}
	}

	private float toScreen(double normalized) {
		// This is the inverse of the mapping in `track`: fraction 0 gives `thumbHalfWidth`, and
		// fraction 1 gives the width minus `thumbHalfWidth`.
		return (float) (thumbHalfWidth + normalized * (getWidth() - 2 * thumbHalfWidth));
	}

	@SuppressWarnings("unchecked")
	private T toValue(double normalized) {
		// For example, with a range of 0 to 100 and a fraction of 0.538, the value is 53.8, which
		// comes back as Integer 54 when the bounds are Integers.
		double value = absoluteMin + normalized * (absoluteMax - absoluteMin);
		if (absoluteMinValue instanceof Integer) {
			return (T) Integer.valueOf((int) Math.round(value));
		}
		if (absoluteMinValue instanceof Long) {
			return (T) Long.valueOf(Math.round(value));
		}
		// A value of any type other than Integer or Long comes back as a Double.
		return (T) Double.valueOf(value);
	}

	/**
	 * This is called once per released or cancelled drag, with the values converted by `toValue`.
	 */
	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}
}
