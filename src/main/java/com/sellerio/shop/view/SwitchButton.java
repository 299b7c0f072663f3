/*
 * Draws a pill-shaped switch from one boolean and flips that boolean on each click. A click goes
 * through onClick, which calls setStatus and then the listener with the new value. setStatus on
 * its own only stores the value and redraws, so changes made in code reach no listener.
 */
package com.sellerio.shop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sellerio.shop.R;

/**
 * An on/off switch: green with the knob right when on, grey with it left when off. A tap flips it
 * and tells the listener; setStatus does not.
 */
public class SwitchButton extends View implements View.OnClickListener {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean status;
	private OnCheckChangedListener listener;

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setStatus(boolean status) {
		this.status = status;
		invalidate();
	}

	public void setOnCheckChangedListener(OnCheckChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// The status is flipped before the listener is called, so the listener always receives the
		// value the switch now shows.
		setStatus(!status);
		if (listener != null) {
			listener.onCheckChanged(this, status);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		paint.setColor(getResources().getColor(status ? R.color.main_color : R.color.gray));
		canvas.drawRoundRect(new RectF(0, 0, getWidth(), h), h / 2, h / 2, paint);
		paint.setColor(getResources().getColor(R.color.white));
		// The knob's centre sits half a height in from the chosen end, and its radius is 3 px less
		// than that, leaving a ring of the pill colour; a 60 px tall, 200 px wide switch that is
		// on gets centre (170, 30) and radius 27.
		canvas.drawCircle(status ? getWidth() - h / 2 : h / 2, h / 2, h / 2 - 3, paint);
	}

	public interface OnCheckChangedListener {
		void onCheckChanged(View v, boolean status);
	}
}
