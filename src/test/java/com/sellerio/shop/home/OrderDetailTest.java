/*
 * Robolectric tests of the order-detail screen, each opened by tapping the first pending-order
 * card. The helpers openPending, cards and confirm come from PendingOrdersTest, and order status
 * is checked against the test server's orders table rather than the screen. The first test follows
 * one loaded order through its fields, the discount and goods popups, the customer-service call
 * (permission request first, call second) and cancellation. The other tests cover a cancel after
 * the server-side status has changed, and taps on a screen whose order failed to load.
 */
package com.sellerio.shop.home;

import static com.sellerio.shop.home.PendingOrdersTest.cards;
import static com.sellerio.shop.home.PendingOrdersTest.confirm;
import static com.sellerio.shop.home.PendingOrdersTest.openPending;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sellerio.shop.MainActivity;
import com.sellerio.shop.R;
import com.sellerio.shop.ShopTestCase;
import com.sellerio.shop.home.view.OrderDetailActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@Config(qualifiers = "h1400dp")
public class OrderDetailTest extends ShopTestCase {

	/**
	 * Reads orderstatus straight from the server's row, so assertions check what the server
	 * actually stored after a request, not what the screen shows.
	 */
	String status(String orderid) {
		return server.find("orders", "orderid", orderid).getString("orderstatus");
	}

	/**
	 * Waits until the address text is non-empty, which signals that the detail request has
	 * returned; later assertions and taps rely on that loaded data.
	 */
	static OrderDetailActivity openFromCard(MainActivity main, RecyclerView list) {
		list.getChildAt(0).performClick();
		OrderDetailActivity detail = next(main, OrderDetailActivity.class);
		waitFor(() -> !text(detail, R.id.tv_address).isEmpty());
		return detail;
	}

	@Test
	public void detailFromACardShowsTheOrderAndCancelsIt() {
		MainActivity main = startLoggedIn();
		RecyclerView list = openPending(main);
		OrderDetailActivity detail = openFromCard(main, list);
		assertEquals("文一路100号3单元", text(detail, R.id.tv_address));
		assertEquals("20261216001", text(detail, R.id.tv_num_order));
		// Only the shape yyyy-MM-dd HH:mm:ss is checked, so the test does not depend on the exact
		// time the order was placed.
		assertTrue(text(detail, R.id.tv_time_order).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("李四", text(detail, R.id.tv_person_order));
		assertEquals("不要辣", text(detail, R.id.tv_note));
		assertEquals("商品详情(共2件商品)", text(detail, R.id.tv_total));
		assertEquals("¥33.10", text(detail, R.id.tv_price_all));
		// Status 3: submitted, paid, delivering; not finished.
		assertTrue(detail.findViewById(R.id.status_send).isEnabled());
		assertFalse(detail.findViewById(R.id.status_finish).isEnabled());
		// Industry 3 shows the box fee; a shop that delivers has no delivery-fee row.
		assertEquals("¥3.00", text(detail, R.id.tv_box));
		assertEquals(View.GONE, detail.findViewById(R.id.rl_price_send).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.ll_deliver).getVisibility());

		detail.findViewById(R.id.iv_detail_discount).performClick();
		RecyclerView discounts = (RecyclerView) popup().getContentView().findViewById(R.id.rcv_discount);
		// Settling lets the popup's list bind its rows before its first child is read.
		settle();
		assertEquals("满30减5：", text(discounts.getChildAt(0), R.id.tv_info));
		assertEquals("¥5.00", text(discounts.getChildAt(0), R.id.tv_price));
		popup().dismiss();

		RecyclerView goods = (RecyclerView) detail.findViewById(R.id.rcv_order_detail);
		goods.getChildAt(1).performClick();
		assertEquals("香蕉", text(popup().getContentView(), R.id.tv_goods_info));
		popup().dismiss();

		// Without the phone permission the call asks for it; granted, the next confirmation calls.
		detail.findViewById(R.id.tv_customer_service).performClick();
		confirm("确定拨打电话：4008009000");
		// The first confirmation, with CALL_PHONE not yet granted, only requests the permission;
		// Robolectric records that request as a started activity with the REQUEST_PERMISSIONS
		// action.
		assertArrayEquals(new String[] {Manifest.permission.CALL_PHONE}, shadowOf(detail).getLastRequestedPermission().requestedPermissions);
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(detail).getNextStartedActivity().getAction());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		confirm("确定拨打电话：4008009000");
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008009000", call.getDataString());

		assertEquals("取消订单", text(detail, R.id.tv_right));
		detail.findViewById(R.id.tv_right).performClick();
		confirm("确认取消订单");
		// A successful cancel closes the screen, and the server row then holds status 8.
		waitFor(detail::isFinishing);
		assertEquals("8", status("20261216001"));
		// The pending list reloads (event 4).
		waitFor(() -> cards(list).equals(Arrays.asList("#2", "#3")));
	}

	@Test
	public void aChangeTheOrdersStateNoLongerAllowsIsRefused() {
		MainActivity main = startLoggedIn();
		OrderDetailActivity detail = openFromCard(main, openPending(main));
		// Meanwhile the buyer cancels the order.
		server.find("orders", "orderid", "20261216001").put("orderstatus", "7");
		detail.findViewById(R.id.tv_right).performClick();
		confirm("确认取消订单");
		settle();
		assertFalse(detail.isFinishing());
		assertEquals("7", status("20261216001"));
	}

	@Test
	public void tapsOnADetailThatFailedToLoadDoNothing() {
		MainActivity main = startLoggedIn();
		RecyclerView list = openPending(main);
		// Meanwhile the order is gone from the server, so its info request fails.
		server.table("orders").remove(server.find("orders", "orderid", "20261216001"));
		list.getChildAt(0).performClick();
		OrderDetailActivity detail = next(main, OrderDetailActivity.class);
		settle();
		// Each of the four actions is tapped on the unloaded screen; the test passes only if none
		// of them throws and the activity is not finishing.
		for (int id : new int[] {R.id.tv_right, R.id.tv_contact_buy, R.id.tv_customer_service, R.id.iv_detail_discount}) {
			detail.findViewById(id).performClick();
		}
		assertFalse(detail.isFinishing());
	}
}
