/*
 * Shows a set of images in a full-screen popup, opening at a given index. The list constructor
 * inflates the layout and hands ImgViewPager.start the image maps, the goods info text, the
 * indicator container and the start position, and ImgViewPager drives them from there. The close
 * icon and any share result reported through UMShareListener dismiss the popup. The two
 * AttributeSet constructors build no content.
 */
package com.sellerio.shop.home.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellerio.shop.R;
import com.sellerio.shop.util.ResourceUtil;
import com.sellerio.shop.view.ImgViewPager;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;
import java.util.Map;

/**
 * 商品相册
 */
public class VpPopup extends PopupWindow implements View.OnClickListener,UMShareListener{

	/**
	 * Used by initView for inflating, for the entry animation and for ImgViewPager.start. The list
	 * constructor sets it before calling initView.
	 */
	private Context context;

	private ImgViewPager imagePager;

	private LinearLayout indicatorLayout;

	private TextView goodsInfoView;

	private ImageView closeView;

	public VpPopup(Context context,List<Map<String, String>> list,int position) {
		super();
		this.context = context;
		initView(list,position);
	}

	public VpPopup(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public VpPopup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void initView(List<Map<String, String>> list, int position) {
		View contentView = ResourceUtil.inflateView(context, R.layout.dialog_vp_img);
		this.setContentView(contentView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// The window's background is translucent black, and with both sizes matching the parent it
		// covers the screen. Being focusable lets the popup take key input such as Back.
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		contentView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.choose_img_popshow));

		goodsInfoView = (TextView)contentView.findViewById(R.id.tv_goods_info);

		imagePager = (ImgViewPager)contentView.findViewById(R.id.img_vp);
		indicatorLayout = (LinearLayout)contentView.findViewById(R.id.viewGroup);
		// The pager receives the text view and indicator container, so it can fill them as pages
		// change. Nothing in this class updates them itself.
		imagePager.start(context, list, goodsInfoView,indicatorLayout,position);

		closeView = (ImageView)contentView.findViewById(R.id.iv_close);
		closeView.setOnClickListener(this);

		onSetupComplete();
	}

	private void onSetupComplete() {

	}

	@Override
	public void onClick(View view) {
		dismiss();
	}

	@Override
	public void onStart(SHARE_MEDIA share_media) {

	}

	@Override
	public void onResult(SHARE_MEDIA share_media) {
		dismiss();				
	}

	@Override
	public void onError(SHARE_MEDIA share_media, Throwable throwable) {

	}

	@Override
	public void onCancel(SHARE_MEDIA share_media) {

	}
}
