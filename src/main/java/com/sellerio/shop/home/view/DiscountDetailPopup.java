/*
 * Shows a list of string maps in a full-screen popup window. The list constructor inflates the
 * layout, fills a vertical RecyclerView through DiscountAdapter and wires the cancel text to
 * dismiss the window. The two AttributeSet constructors build no content. Besides the cancel tap,
 * a share result reported through the UMShareListener callbacks also closes the popup, while
 * start, error and cancel reports are ignored.
 */
package com.sellerio.shop.home.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellerio.shop.R;
import com.sellerio.shop.home.adapter.DiscountAdapter;
import com.sellerio.shop.util.ResourceUtil;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;
import java.util.Map;

/**
 * 优惠详情
 */
public class DiscountDetailPopup extends PopupWindow implements View.OnClickListener,UMShareListener{
	/**
	 * Used by initView to inflate the layout, load the entry animation, build the layout manager
	 * and create the adapter. The list constructor sets it before calling initView, and that order
	 * is needed.
	 */
	private Activity activity;
	
	private RecyclerView recyclerView;
	
	private TextView cancelButton;
	
	public DiscountDetailPopup(Activity activity, List<Map<String, String>> list) {
		super();
		this.activity = activity;
		initView(list);
	}

	public DiscountDetailPopup(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public DiscountDetailPopup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void initView(List<Map<String, String>> list) {
		View contentView = ResourceUtil.inflateView(activity, R.layout.popup_detail_discount);
		this.setContentView(contentView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// The window's background is translucent black, and with both sizes set to match the
		// parent it covers the whole screen.
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// Being focusable lets the popup take key input such as Back, so it can be closed without
		// the cancel text.
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		contentView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.choose_img_popshow));

		recyclerView = (RecyclerView)contentView.findViewById(R.id.rcv_discount);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager linearlayoutmanager = new LinearLayoutManager(activity);
		recyclerView.setLayoutManager(linearlayoutmanager);
		// Each map in the list is handed to DiscountAdapter unchanged; the adapter decides how a
		// row shows it.
		DiscountAdapter adapter = new DiscountAdapter(activity, list);
		recyclerView.setAdapter(adapter);

		cancelButton = (TextView)contentView.findViewById(R.id.tv_cancel);
		cancelButton.setOnClickListener(this);
		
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
