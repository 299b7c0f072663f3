package com.sellerio.shop.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.sellerio.shop.R;

/**
 * A modal spinner while a request is on its way.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.myDialogTheme);
		setContentView(new ProgressBar(context));
		setCancelable(false);
	}
}
