/*
 * Stand-in for Umeng's share SDK (not served by any registry). There are no WeChat or QQ clients
 * here: share() hands the page's title, description and URL to the system share sheet
 * (ACTION_SEND in a chooser) and reports to the listener that the share started and was handed
 * on, or the error when nothing can take it.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

	private final Activity activity;
	private SHARE_MEDIA platform;
	private UMWeb web;
	private UMShareListener listener;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction withMedia(UMWeb web) {
		this.web = web;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		this.listener = listener;
		return this;
	}

	public void share() {
		if (listener != null) {
			listener.onStart(platform);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
		send.putExtra(Intent.EXTRA_TEXT, web.getDescription() + " " + web.getUrl());
		try {
			activity.startActivity(Intent.createChooser(send, web.getTitle()));
		} catch (ActivityNotFoundException e) {
			if (listener != null) {
				listener.onError(platform, e);
			}
			return;
		}
		if (listener != null) {
			listener.onResult(platform);
		}
	}
}
