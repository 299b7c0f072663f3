/*
 * Paints a fixed strip of 28 section letters in cells of equal height and maps a finger's height
 * to a cell. The field chosen holds the highlighted index, or -1 when there is none. onTouchEvent
 * updates chosen and calls the listener only when the finger enters a new cell. It shows that
 * letter in the optional TextView, and clears both when the finger lifts or the touch is
 * cancelled. Every touch event asks for a redraw, so the highlight follows chosen.
 */
package com.sellerio.shop.view.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sellerio.shop.R;

/**
 * The letter strip beside the courier list: touching a letter reports it and shows it large in
 * the given TextView until the finger lifts.
 */
public class SideBar extends View {
	static final String[] LETTERS = {"常", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private OnTouchingLetterChangedListener listener;
	private TextView textView;
	/**
	 * -1 means no letter is highlighted; it is also the value after a lift or cancel.
	 */
	private int chosen = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(getResources().getColor(i == chosen ? R.color.main_color : R.color.black));
			// drawText places the text by its baseline, so adding a third of the text size to the
			// cell's centre roughly centres each glyph vertically.
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2 + paint.getTextSize() / 3, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This scales the touch height to a cell: on a 560 px strip, y = 45 gives 45 / 560 × 28 =
		// 2.25, which is index 2, "B". A finger dragged well past either end gives an index
		// outside 0..27, and the range check below skips it.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			chosen = -1;
			if (textView != null) {
				textView.setVisibility(View.GONE);
			}
		} else if (index != chosen && index >= 0 && index < LETTERS.length) {
			chosen = index;
			if (listener != null) {
				listener.onTouchingLetterChanged(LETTERS[index]);
			}
			if (textView != null) {
				textView.setText(LETTERS[index]);
				textView.setVisibility(View.VISIBLE);
			}
		}
		invalidate();
		// Returning true keeps the gesture's move and up events coming to this view.
		return true;
	}
}
