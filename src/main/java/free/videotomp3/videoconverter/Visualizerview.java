/*
 * Receives waveform bytes through `updateVisualizer`, which stores them and requests a redraw.
 * `onDraw` turns each pair of neighbouring samples into one line segment, spread evenly across the
 * full width, and draws them all in one call.
 */
package free.videotomp3.videoconverter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Draws the last waveform capture as a line across the view. */
public class Visualizerview extends View {
	private byte[] mBytes;
	private float[] mPoints;
	private final Paint mPaint = new Paint();

	public Visualizerview(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStrokeWidth(2f);
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.rgb(0, 128, 255));
	}

	public void updateVisualizer(byte[] bytes) {
		mBytes = bytes;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// At least two samples are needed to form one segment.
		if (mBytes == null || mBytes.length < 2) {
			return;
		}
		// The point buffer only grows and is reused across frames; each segment needs four floats.
		if (mPoints == null || mPoints.length < mBytes.length * 4) {
			mPoints = new float[mBytes.length * 4];
		}
		// Waveform samples are unsigned 8-bit, 128 being silence in the middle of the view.
		for (int i = 0; i < mBytes.length - 1; i++) {
			// For example, with 5 samples the x positions are 0, w/4, w/2, 3w/4 and w, so the line
			// spans the whole width.
			mPoints[i * 4] = getWidth() * i / (float) (mBytes.length - 1);
			// Adding 128 and casting back to a byte maps a stored -128 to 0 (the centre), -1 to
			// 127 (near the bottom) and 0 to -128 (the top).
			mPoints[i * 4 + 1] = getHeight() / 2f + ((byte) (mBytes[i] + 128)) * (getHeight() / 2f) / 128;
			mPoints[i * 4 + 2] = getWidth() * (i + 1) / (float) (mBytes.length - 1);
			mPoints[i * 4 + 3] = getHeight() / 2f + ((byte) (mBytes[i + 1] + 128)) * (getHeight() / 2f) / 128;
		}
		// The count covers only the segments filled for this capture, so stale values past them in
		// a larger buffer are ignored.
		canvas.drawLines(mPoints, 0, (mBytes.length - 1) * 4, mPaint);
	}
}
