/*
 * Shows a single drawable, given by resource id, in a dialog with myDialogTheme; the image is set
 * on the inflated view before that view becomes the content view.
 */
package com.sellerio.shop.my.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.sellerio.shop.R;
import com.sellerio.shop.util.ResourceUtil;

public class ImageDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private ImageView imageView;
	
	public ImageDialog(Context context, int resId) {
		super(context, R.style.myDialogTheme);
		this.context = context;
		View view = ResourceUtil.inflateView(this.context, R.layout.imagedialog);
		imageView = (ImageView) view.findViewById(R.id.iv_dialog);
		imageView.setImageDrawable(ResourceUtil.getDrawable(this.context, resId));
		setContentView(view);
	}

	@Override
	public void onClick(View v) {
	}

}
