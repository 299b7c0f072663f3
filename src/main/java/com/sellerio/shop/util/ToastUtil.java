/*
 * Shows short centered toasts. showText inflates R.layout.toast_view, sets its toast_show_info
 * text and hands the layout to showView, which wraps any given view in a new Toast.
 */
package com.sellerio.shop.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellerio.shop.R;

public class ToastUtil {	
   
	public static void showView(Context context,View v) {
		 Toast toast=new Toast(context);  
		 toast.setDuration(Toast.LENGTH_SHORT);  
		 toast.setGravity(Gravity.CENTER, 0, 0);  
		 toast.setView(v);
		 toast.show(); 
	}
    
	public static void showText(Context context,String text) {
		// A null context is ignored rather than passed to the inflater.
		if (context == null)
			return;
		// The cast requires the root of toast_view to be a RelativeLayout.
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context)
				.inflate(R.layout.toast_view, null);
		TextView tv = (TextView) layout.findViewById(R.id.toast_show_info);
		tv.setText(text);
		showView(context, layout);
	}
    
 
}
