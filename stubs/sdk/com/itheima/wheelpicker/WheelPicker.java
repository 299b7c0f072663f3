/*
 * Stand-in for the WheelPicker view library (com.itheima.wheelpicker; not served by any registry).
 * A plain vertical picker: it draws the selected item in the middle with its neighbours above and
 * below; a vertical drag, or a tap above or below the middle, moves the selection and reports it
 * to the listener.
 */
package com.itheima.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {

	private static final int VISIBLE_ITEMS = 5;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List data = new ArrayList();
	private int selected;
	private boolean curtain;
	private boolean cyclic;
	private OnItemSelectedListener listener;
	private float downY;
	private boolean dragged;

	public WheelPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setData(List data) {
		this.data = data;
		selected = Math.max(0, Math.min(selected, data.size() - 1));
		invalidate();
	}

	public void setSelectedItemPosition(int position) {
		selected = position;
		invalidate();
	}

	public void setCurtain(boolean curtain) {
		this.curtain = curtain;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setItemTextSize(int size) {
		paint.setTextSize(size);
		requestLayout();
		invalidate();
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	private int itemHeight() {
		return (int) (paint.getTextSize() * 2);
	}

	/** The item index shown at a position, wrapped when cyclic; -1 past the ends. */
	private int indexAt(int position) {
		int n = data.size();
		if (n == 0) return -1;
		if (cyclic) return (position % n + n) % n;
		return position >= 0 && position < n ? position : -1;
	}

	private void moveBy(int steps) {
		int target = cyclic ? indexAt(selected + steps) : Math.max(0, Math.min(data.size() - 1, selected + steps));
		if (target < 0 || target == selected) return;
		selected = target;
		invalidate();
		if (listener != null) listener.onItemSelected(this, data.get(selected), selected);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
				resolveSize(itemHeight() * VISIBLE_ITEMS, heightSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int h = itemHeight();
		float centerY = getHeight() / 2f;
		if (curtain) {
			paint.setColor(0x1A000000);
			canvas.drawRect(0, centerY - h / 2f, getWidth(), centerY + h / 2f, paint);
		}
		float baseline = centerY - (paint.descent() + paint.ascent()) / 2;
		int rows = getHeight() / h / 2 + 1;
		for (int i = -rows; i <= rows; i++) {
			int index = indexAt(selected + i);
			if (index < 0) continue;
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(String.valueOf(data.get(index)), getWidth() / 2f, baseline + i * h, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = event.getY();
				dragged = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				// Each full item height the finger travels moves the selection by one item at
				// once, and nothing moves after the finger lifts, unlike the library's wheel,
				// which scrolls smoothly and flings on with the finger's speed.
				int steps = (int) ((downY - event.getY()) / itemHeight());
				if (steps != 0) {
					dragged = true;
					downY -= steps * itemHeight();
					moveBy(steps);
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (!dragged) moveBy(Math.round((event.getY() - getHeight() / 2f) / itemHeight()));
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	public interface OnItemSelectedListener {
		void onItemSelected(WheelPicker picker, Object data, int position);
	}
}
