/*
 * Builds its content view in onCreate; that view starts from the enclosing dialog's initial colour
 * and keeps the current pick itself. Drawing and touch handling share one hue mapping, so a
 * touched column of the bar yields exactly the colour drawn there. Only a finger lift acts.
 */
package com.jalbetix.nightclock;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * A dialog for picking a colour. Its view shows a hue bar above a swatch of the chosen colour,
 * which starts as the colour given. A touch on the bar chooses that hue; a touch on the swatch
 * hands the colour to the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private final OnColorChangedListener mListener;
	private final int mInitialColor;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		mListener = listener;
		mInitialColor = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Pick a color");
		setContentView(new ColorPickerView(getContext()));
	}

	private class ColorPickerView extends View {
		private final Paint mPaint = new Paint();
		private int mColor = mInitialColor;

		ColorPickerView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Asks for 256 dp each way, e.g. 512 px at density 2; resolveSize lets a parent's
			// exact or at-most limit win over that.
			int size = (int) (256 * getResources().getDisplayMetrics().density);
			setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
		}

		private int hueAt(float x) {
			// Clamping x to 0..width-1 keeps the hue below 360 at full saturation and value: width
			// 512 and x 256 give hue 180, cyan.
			float hue = 360f * Math.max(0, Math.min(x, getWidth() - 1)) / getWidth();
			return Color.HSVToColor(new float[] { hue, 1f, 1f });
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int half = getHeight() / 2;
			for (int x = 0; x < getWidth(); x++) {
				mPaint.setColor(hueAt(x));
				canvas.drawLine(x, 0, x, half, mPaint);
			}
			mPaint.setColor(mColor);
			canvas.drawRect(0, half, getWidth(), getHeight(), mPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Returning true for down and move keeps the gesture on this view, so its up event
			// arrives here.
			if (event.getAction() != MotionEvent.ACTION_UP) return true;
			if (event.getY() < getHeight() / 2) {
				mColor = hueAt(event.getX());
				invalidate();
			} else {
				// If the bar was never touched, the listener gets the initial colour back.
				mListener.colorChanged(mColor);
				dismiss();
			}
			return true;
		}
	}
}
