/*
 * Shows a full-screen dimmed popup with four share targets for one web link to the download page,
 * built once with the app's share title, description and launcher icon as thumbnail. Each button
 * sends the same UMWeb through a single ShareAction set to that target's platform. The popup is
 * its own share listener: it closes when a share reports a result or when cancel is tapped, and it
 * stays open on the start, error and cancel callbacks.
 */
package com.sellerio.shop.my.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellerio.shop.R;
import com.sellerio.shop.config.UrlConfig;
import com.sellerio.shop.util.ResourceUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class SharePopup extends PopupWindow implements View.OnClickListener, UMShareListener {

	private Context context;
	private ShareAction shareAction;
	private UMWeb shareMedia;

	/**
	 * These two constructors leave context null and build no content; only the one-argument
	 * constructor sets up the view.
	 */
	public SharePopup(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public SharePopup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SharePopup(Context context) {
		this.context = context;
		initView();
	}

	private void initView() {
		View view = ResourceUtil.inflateView(context, R.layout.popup_share);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// The semi-transparent black fills the screen behind the buttons. On older Android
		// versions, a PopupWindow needs a background for outside touches to close it.
		ColorDrawable cd = new ColorDrawable(0xB0000000);
		setBackgroundDrawable(cd);
		setFocusable(true);
		setOutsideTouchable(true);
		view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.choose_img_popshow));

		TextView wxCircle = (TextView) view.findViewById(R.id.tv_wx_circle);
		TextView wxFriend = (TextView) view.findViewById(R.id.tv_wx_friend);
		TextView qqFriend = (TextView) view.findViewById(R.id.tv_qq_friend);
		TextView qqZone = (TextView) view.findViewById(R.id.tv_qq_zone);
		TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);

		wxCircle.setOnClickListener(this);
		wxFriend.setOnClickListener(this);
		cancel.setOnClickListener(this);
		qqFriend.setOnClickListener(this);
		qqZone.setOnClickListener(this);
		initShare();
	}

	private void initShare() {
		// The context must be an Activity, or this cast throws; MyFragment passes getActivity().
		shareAction = new ShareAction((Activity) context);
		UMImage image = new UMImage(context, R.drawable.ic_launcher);//资源文件
		// The image serves as its own thumbnail.
		image.setThumb(image);

		shareMedia = new UMWeb(UrlConfig.downloadPageUrl);
		shareMedia.setTitle(ResourceUtil.getString(R.string.share_title));
		shareMedia.setThumb(image);
		// The description is the share_content string with "@" in front of it.
		shareMedia.setDescription("@" + ResourceUtil.getString(R.string.share_content));
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_wx_circle:
			// Each tap sets the platform on the one shared ShareAction before sharing, so later
			// taps reuse the same action and media.
			shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(shareMedia).setCallback(this).share();
			break;
		case R.id.tv_wx_friend:
			shareAction.setPlatform(SHARE_MEDIA.WEIXIN).withMedia(shareMedia).setCallback(this).share();
			break;
		case R.id.tv_qq_friend:
			shareAction.setPlatform(SHARE_MEDIA.QQ).withMedia(shareMedia).setCallback(this).share();
			break;
		case R.id.tv_qq_zone:
			shareAction.setPlatform(SHARE_MEDIA.QZONE).withMedia(shareMedia).setCallback(this).share();
			break;
		case R.id.tv_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onStart(SHARE_MEDIA medias) {

	}

	@Override
	public void onResult(SHARE_MEDIA medias) {
		// Closes only after a share reports a result; onStart, onError and onCancel leave the
		// popup open.
		dismiss();
	}

	@Override
	public void onError(SHARE_MEDIA medias, Throwable throwable) {

	}

	@Override
	public void onCancel(SHARE_MEDIA medias) {

	}
}
