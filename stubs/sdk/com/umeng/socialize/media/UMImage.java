/*
 * Stand-in for Umeng's share SDK (not served by any registry): a picture from the app's resources
 * for a share's thumbnail, which the system share sheet that ShareAction uses does not show.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	public UMImage(Context context, int resId) {
	}

	public void setThumb(UMImage thumb) {
	}
}
