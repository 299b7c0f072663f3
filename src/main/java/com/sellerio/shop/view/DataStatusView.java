package com.sellerio.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sellerio.shop.R;

/**
 * Stands in a list's place to tell that it has nothing to show.
 */
public class DataStatusView extends TextView {

	public enum Status {
		NO_DATA
	}

	public DataStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStatus(Status status) {
		setText(R.string.data_status_no_data);
	}
}
