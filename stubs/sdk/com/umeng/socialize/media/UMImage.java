/*
 * Stand-in for Umeng's share SDK (not served by any registry): a picture from the app's resources,
 * kept as a share's thumbnail.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	final int resId;
	private UMImage thumb;

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}

	public void setThumb(UMImage thumb) {
		this.thumb = thumb;
	}
}
