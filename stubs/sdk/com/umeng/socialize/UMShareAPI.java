/*
 * Stand-in for Umeng's share SDK (not served by any registry). The system share sheet that
 * ShareAction uses answers nothing back, so there is no result to hand on here.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

	private static final UMShareAPI INSTANCE = new UMShareAPI();

	public static UMShareAPI get(Context context) {
		return INSTANCE;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
