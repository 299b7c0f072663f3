/*
 * Looks up strings, colors, drawables, layouts and display metrics, either from a passed Context
 * or from the instance returned by MyApplication.getInstance(). The overloads without a context
 * need that instance to exist.
 */
package com.sellerio.shop.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.sellerio.shop.MyApplication;

/**
 * UI 界面
 * 
 */
public class ResourceUtil {

	public static Context getAppContext() {
		return MyApplication.getInstance();
	} 

	public static View inflateView(Context context, int layoutId) {
		// With a null parent, the layout params of the layout's root element are not applied.
		return LayoutInflater.from(context).inflate(layoutId,null);
	}

	public static String getString(Context context, int id) {
		return context.getResources().getString(id);
	}

	public static Drawable getDrawable(Context context, int id) {
		return context.getResources().getDrawable(id);
	}

	public static String getString(int id) {
		return ResourceUtil.getAppContext().getResources().getString(id);
	}

	public static int getColor(int id) {
		return ResourceUtil.getAppContext().getResources().getColor(id);
	}

	public static Drawable getDrawable(int id) {
		return ResourceUtil.getAppContext().getResources().getDrawable(id);
	}

	/**
	 * 获取屏幕宽度
	 */
	public static int getScreenWidth() {
		return ResourceUtil.getAppContext().getResources().getDisplayMetrics()
				.widthPixels;
	}

	/**
	 * dip转化成px
	 */
	public static int dipToPx(int dip) {
		float scale = ResourceUtil.getAppContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dip at density 1.5 is 4.5,
		// plus 0.5 gives 5 rather than 4.
		return (int) (((float) dip) * scale + 0.5f);
	}
}
