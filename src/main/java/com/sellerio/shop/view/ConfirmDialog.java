/*
 * Builds the dialog from dialog_confirm and routes clicks on both buttons to one listener, which
 * tells them apart by view id. Callers set the title, message and button texts after construction
 * and before show, as MainActivity does.
 */
package com.sellerio.shop.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sellerio.shop.R;

/**
 * A question with ok and cancel (type 2) or ok alone; the listener gets the clicked button's id
 * (R.id.my_dialog_ok or R.id.my_dialog_cancel) and dismisses the dialog itself.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

	private final TextView titleView;
	private final TextView messageView;
	private final TextView okView;
	private final TextView cancelView;
	private OnDialogButtonListener listener;

	public ConfirmDialog(Context context, int type) {
		super(context, R.style.myDialogTheme);
		setContentView(R.layout.dialog_confirm);
		titleView = (TextView) findViewById(R.id.my_dialog_title);
		messageView = (TextView) findViewById(R.id.my_dialog_message);
		okView = (TextView) findViewById(R.id.my_dialog_ok);
		cancelView = (TextView) findViewById(R.id.my_dialog_cancel);
		// Any type other than 2 hides the cancel button, leaving ok alone.
		cancelView.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
		okView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
	}

	public void setTitleText(String title) {
		titleView.setText(title);
		// Setting a title also makes its view visible.
		titleView.setVisibility(View.VISIBLE);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	public void setButtonText(String ok, String cancel) {
		okView.setText(ok);
		cancelView.setText(cancel);
	}

	public void setOnDialogButtonListener(OnDialogButtonListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Without a listener a click does nothing and the dialog stays open.
		if (listener != null) {
			listener.onButtonClick(v.getId());
		}
	}

	public interface OnDialogButtonListener {
		void onButtonClick(int viewId);
	}
}
