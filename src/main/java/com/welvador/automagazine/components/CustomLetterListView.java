/*
 * Draws a column of letters, each centred in an equal slice of the view's height, and maps touch y
 * positions to a letter index. On down or move it darkens the background, highlights the letter
 * under the finger and calls the listener when that letter changes. On up or cancel it clears
 * both.
 */
package com.welvador.automagazine.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical strip of index letters. The letter under the finger is reported on touch and on move,
 * each letter owning an equal slice of the strip's height.
 */
public class CustomLetterListView extends View {

	private OnTouchingLetterChangedListener mOnTouchingLetterChangedListener;
	/**
	 * Starts empty so drawing and touch handling work before resetLetterList is called.
	 */
	private String[] mLetters = new String[0];
	/** index of the letter being touched, -1 when none */
	private int mChoose = -1;
	private Paint mPaint = new Paint();
	/**
	 * True while a finger is down; onDraw then fills the view with translucent black.
	 */
	private boolean mShowBkg = false;

	public CustomLetterListView(Context context) {
		super(context);
	}

	public CustomLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomLetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Sets the letters shown and redraws the strip. */
	public void resetLetterList(String[] letters) {
		mLetters = letters;
		mChoose = -1;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mShowBkg) {
			canvas.drawColor(Color.parseColor("#40000000"));
		}
		int height = getHeight();
		int width = getWidth();
		int len = mLetters.length;
		if (len == 0) {
			return;
		}
		// This uses integer division: a 500px view with 26 letters gives slices of 19px, leaving
		// the bottom 6px blank.
		int singleHeight = height / len;
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics());
		for (int i = 0; i < len; i++) {
			mPaint.setColor(i == mChoose ? Color.parseColor("#3399ff") : Color.parseColor("#515151"));
			mPaint.setTypeface(Typeface.DEFAULT_BOLD);
			mPaint.setAntiAlias(true);
			mPaint.setTextSize(textSize);
			float xPos = width / 2 - mPaint.measureText(mLetters[i]) / 2;
			// The baseline sits at the slice centre plus half the text size. For example, with
			// slice 19 and i=2 the baseline is 38 + 9 + textSize/2.
			float yPos = singleHeight * i + singleHeight / 2 + textSize / 2;
			canvas.drawText(mLetters[i], xPos, yPos, mPaint);
			mPaint.reset();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = mChoose;
		final OnTouchingLetterChangedListener listener = mOnTouchingLetterChangedListener;
		final int len = mLetters.length;
		// Maps y by proportion of the full height, not by the drawn slices: y=250 in a 500px view
		// with 26 letters gives (int)(0.5*26)=13. A small negative y truncates to 0, and y at or
		// below the bottom gives len, which the check rejects.
		final int c = getHeight() > 0 ? (int) (y / getHeight() * len) : -1;

		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			mShowBkg = true;
			// told only when the finger reaches another letter
			if (oldChoose != c && c >= 0 && c < len) {
				if (listener != null) {
					listener.onTouchingLetterChanged(mLetters[c]);
				}
				mChoose = c;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mShowBkg = false;
			mChoose = -1;
			invalidate();
			break;
		}
		// Always returns true, so the view keeps receiving the rest of the gesture.
		return true;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		mOnTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
