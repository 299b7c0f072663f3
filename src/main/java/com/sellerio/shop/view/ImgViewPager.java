/*
 * start fills this pager from a list of picture entries. It builds one indicator dot per entry, an
 * adapter that loads each page's picture through Glide, and a page listener that keeps the title
 * and dots in step. For a list of three opened at 1, three dots appear, the second is selected and
 * entry 1's title is shown.
 */
package com.sellerio.shop.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sellerio.shop.R;
import com.sellerio.shop.config.UrlConfig;
import com.sellerio.shop.util.DisplayUtils;
import com.sellerio.shop.util.SecureStorage;

import java.util.List;
import java.util.Map;

/**
 * The goods pictures of an order, one a page: the title and a dot of each picture follow the
 * page shown.
 */
public class ImgViewPager extends ViewPager {

	public ImgViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * list holds {pic: the goods' picture file, title: its name}; position is the page to open.
	 */
	public void start(final Context context, final List<Map<String, String>> list, final TextView titleView,
			final LinearLayout indicatorLayout, int position) {
		// Pictures sit under the saved user's shop id, so a user must be saved before start is
		// called.
		final String baseUrl = UrlConfig.goodsPictureUrl + SecureStorage.getUser(context).getShopid() + "/";
		indicatorLayout.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			View dot = new View(context);
			dot.setBackgroundResource(R.drawable.dot_indicator);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8));
			params.leftMargin = params.rightMargin = DisplayUtils.dpToPx(4);
			indicatorLayout.addView(dot, params);
		}
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(context);
				// The default image shows while loading and also when loading fails.
				Glide.with(context).load(baseUrl + list.get(position).get("pic"))
						.placeholder(R.drawable.message_image_default).error(R.drawable.message_image_default).into(image);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// The pager creates and removes pages as the user swipes, so only the pictures
				// near the shown page are held.
				container.removeView((View) object);
			}
		});
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				titleView.setText(list.get(position).get("title"));
				for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
					indicatorLayout.getChildAt(i).setSelected(i == position);
				}
			}
		});
		setCurrentItem(position);
		// setCurrentItem reports no page change when the page is already current, such as 0 on a
		// new adapter, so the first title and dot are set here; position must lie inside the list.
		titleView.setText(list.get(position).get("title"));
		indicatorLayout.getChildAt(position).setSelected(true);
	}
}
