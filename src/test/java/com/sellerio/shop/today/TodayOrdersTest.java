/*
 * Each test logs in, opens the today tab through openToday, and finds order rows by their #index
 * label in one of three pager pages: 0 waiting, 1 finished, 2 cancelled, as the tab clicks show.
 * Server state is changed before the tab opens, through shopFlags and the orders table, and
 * results are read back from the same table by order id. Activities started for a result are
 * answered by hand: scan builds CaptureActivity from the intent the row started, gives it a camera
 * bitmap of a Code 128 barcode and returns its result to main; answer does the same for the
 * courier picker. The picker tests build SortlistActivity on its own and check its order, filter
 * and side bar.
 */
package com.sellerio.shop.today;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.sellerio.shop.MainActivity;
import com.sellerio.shop.R;
import com.sellerio.shop.ShopTestCase;
import com.sellerio.shop.home.view.FillTrackActivity;
import com.sellerio.shop.home.view.OrderDetailActivity;
import com.sellerio.shop.home.view.SortlistActivity;
import com.sellerio.shop.today.fragment.TodayFragment;
import com.sellerio.shop.util.zxing.activity.CaptureActivity;
import com.sellerio.shop.view.sortlistview.SortModel;
import com.sellerio.stub.ShopServer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Today's orders tab: the three lists with their buttons, a tracking number scanned from a row,
 * one entered by hand from the order detail, and the courier picker's rules.
 */
public class TodayOrdersTest extends ShopTestCase {

	/**
	 * The orders whose rows show #4 and #5.
	 */
	private static final String ORDER4 = "20261216004";
	private static final String ORDER5 = "20261216005";

	/**
	 * main and today are set by openToday; every helper that reads rows needs it to have run
	 * first.
	 */
	private MainActivity main;
	private TodayFragment today;

	@Test
	public void threeTabsListTodaysOrdersWithTheirButtons() {
		// With citydelivery off, order 4's left button ships after a confirm dialog; with it on,
		// the same button opens the scanner, as scan relies on.
		shopFlags(false, false);
		openToday();
		View shipped = row(0, "4");
		assertEquals("已接单", text(shipped, R.id.tv_order_status));
		assertEquals("已发货", text(shipped, R.id.tv_left));
		View delivered = row(0, "5");
		assertEquals("已发货", text(delivered, R.id.tv_order_status));
		assertEquals(View.GONE, delivered.findViewById(R.id.tv_left).getVisibility());
		assertEquals("确认送达", text(delivered, R.id.tv_right));

		tab(R.id.tab_finish);
		assertEquals(View.GONE, row(1, "6").findViewById(R.id.rl_button).getVisibility());
		assertEquals(1, orders(1)); // order 9 finished days ago
		tab(R.id.tab_cancel);
		assertEquals("用户取消", text(row(2, "7"), R.id.tv_order_status));
		assertEquals("商家取消", text(row(2, "8"), R.id.tv_order_status));

		tab(R.id.tab_wait);
		row(0, "4").findViewById(R.id.tv_left).performClick();
		confirm();
		// Shipping moves order 4 to status 5, and its row's right button becomes 确认送达 in place.
		waitFor(() -> "5".equals(order(ORDER4).getString("orderstatus")));
		waitFor(() -> "确认送达".equals(text(row(0, "4"), R.id.tv_right)));

		row(0, "5").findViewById(R.id.tv_right).performClick();
		confirm();
		waitFor(() -> "6".equals(order(ORDER5).getString("orderstatus")));
		// Confirming delivery moves order 5 to status 6 and from the waiting page to the finished
		// page: one waiting order left and two finished.
		waitFor(() -> orders(0) == 1 && orders(1) == 2);
	}

	@Test
	public void reachingTheEndAgainBeforeTheNextPageArrivesLoadsItOnce() {
		// Four copies of ORDER4, with order ids ending 10 to 13 and indexes 10 to 13, give the
		// waiting page six orders, one more than its first load shows.
		for (int i = 10; i < 14; i++) {
			JSONObject copy = JSON.parseObject(order(ORDER4).toJSONString());
			copy.put("orderid", "202612160" + i);
			copy.put("orderindex", "" + i);
			server.table("orders").add(copy);
		}
		List<String> starts = new CopyOnWriteArrayList<>();
		ShopServer.Action listOrders = server.actions.get("shoporderlist");
		// The wrapper records the start parameter of each list request for statuses 4,5, the
		// waiting page's, and then passes it to the original handler.
		server.actions.put("shoporderlist", p -> {
			if ("4,5".equals(p.getString("orderstatus"))) {
				starts.add(p.getString("start"));
			}
			return listOrders.handle(p);
		});
		try {
			openToday();
			waitFor(() -> orders(0) == 5);
			scrollToTheEndTwice(list(0));
			settle();
			assertEquals(6, orders(0));
			// Start 0 for the first page and 5 for the second, each once: the second end-of-list
			// event while page two was pending sent no extra request.
			assertEquals(Arrays.asList("0", "5"), starts); // the tab's first load goes out once
		} finally {
			// The original handler is put back in finally, so the server is left as it was even if
			// an assertion fails.
			server.actions.put("shoporderlist", listOrders);
		}
	}

	@Test
	public void scannedTrackingNumberIsConfirmedSavedAndShipsTheOrder() {
		shopFlags(false, true);
		openToday();
		// A number beginning SF: the dialog names 顺丰速运 and the saved trackingname is SF.
		scan("SF1234567890123");
		Dialog dialog = waitForDialog();
		assertEquals("物流公司:顺丰速运", text(dialog.findViewById(R.id.my_dialog_title)));
		assertEquals("快递单号:SF1234567890123", text(dialog.findViewById(R.id.my_dialog_message)));
		dialog.findViewById(R.id.my_dialog_ok).performClick();

		waitFor(() -> "5".equals(order(ORDER4).getString("orderstatus")));
		assertEquals("SF", order(ORDER4).getString("trackingname"));
		assertEquals("SF1234567890123", order(ORDER4).getString("trackingnumber"));
		assertEquals("物流信息已保存", lastToast());
		// A saved number changes the row's left button to 修改物流信息.
		waitFor(() -> "修改物流信息".equals(text(row(0, "4"), R.id.tv_left)));
	}

	@Test
	public void unknownNumberNamesNoCourierAndSavesNothing() {
		shopFlags(false, true);
		openToday();
		// A number that names no courier shows no dialog, and the order keeps an empty number and
		// status 4.
		scan("1234567");
		settle();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("", order(ORDER4).getString("trackingnumber"));
		assertEquals("4", order(ORDER4).getString("orderstatus"));
	}

	@Test
	public void manualEntryPicksTheCourierAndTheDetailShowsIt() {
		openToday();
		OrderDetailActivity detail = openDetail("4", "填写物流信息");
		FillTrackActivity fill = manualEntry(detail);
		fill.findViewById(R.id.tv_company).performClick();
		SortlistActivity picker = next(fill, SortlistActivity.class);
		((TextView) picker.findViewById(R.id.filter_edit)).setText("shun");
		ListView list = picker.findViewById(R.id.country_lvcountry);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		// Hands the picked courier back to FillTrackActivity as the picker's result.
		answer(fill, picker);
		assertEquals("顺丰速运", text(fill, R.id.tv_company));
		((TextView) fill.findViewById(R.id.edt_track)).setText("SF5550001112223");
		fill.findViewById(R.id.tv_submit).performClick();

		waitFor(() -> "5".equals(order(ORDER4).getString("orderstatus")));
		assertEquals("SF", order(ORDER4).getString("trackingname"));
		assertEquals("SF5550001112223", order(ORDER4).getString("trackingnumber"));
		waitFor(fill::isFinishing);
		// Once the number is saved the detail's link reads 修改物流信息.
		assertEquals("修改物流信息", text(detail, R.id.tv_track));
	}

	@Test
	public void numberFirstThenCourierEnablesSave() {
		openToday();
		FillTrackActivity fill = manualEntry(openDetail("4", "填写物流信息"));
		((TextView) fill.findViewById(R.id.edt_track)).setText("SF5550001112223");
		// Submit stays off with only a number; picking any courier, here position 0, turns it on.
		assertFalse(fill.findViewById(R.id.tv_submit).isEnabled());
		fill.findViewById(R.id.tv_company).performClick();
		SortlistActivity picker = next(fill, SortlistActivity.class);
		((ListView) picker.findViewById(R.id.country_lvcountry)).performItemClick(null, 0, 0);
		answer(fill, picker);
		assertTrue(fill.findViewById(R.id.tv_submit).isEnabled());
	}

	@Test
	public void shippingFromTheDetailReloadsTheWaitingTab() {
		order(ORDER4).put("deliverinfo", "平台配送");
		openToday();
		OrderDetailActivity detail = openDetail("4", "填写物流信息");
		waitFor(() -> "商品详情(共1件商品)".equals(text(detail, R.id.tv_total)));
		// With this deliverinfo the detail's right button reads 确认发货.
		assertEquals("确认发货", text(detail, R.id.tv_right));
		detail.findViewById(R.id.tv_right).performClick();
		confirm();
		waitFor(detail::isFinishing);
		assertEquals("5", order(ORDER4).getString("orderstatus"));
		// Confirming finishes the detail and the waiting page reloads, showing order 4 as shipped.
		waitFor(() -> "已发货".equals(text(row(0, "4"), R.id.tv_order_status)));
	}

	@Test
	public void editingOnlyTheNumberKeepsTheCourier() {
		shopFlags(false, true);
		order(ORDER5).put("trackingname", "SF");
		order(ORDER5).put("trackingnumber", "SF1111111111111");
		openToday();
		FillTrackActivity fill = manualEntry(openDetail("5", "修改物流信息"));
		// The fill screen opens with the saved number; submitting only a new one leaves
		// trackingname SF.
		assertEquals("SF1111111111111", text(fill, R.id.edt_track));
		((TextView) fill.findViewById(R.id.edt_track)).setText("SF2222222222222");
		fill.findViewById(R.id.tv_submit).performClick();
		waitFor(() -> "SF2222222222222".equals(order(ORDER5).getString("trackingnumber")));
		assertEquals("SF", order(ORDER5).getString("trackingname"));
	}

	@Test
	public void courierPickerGroupsCommonOnesFirstThenByPinyin() {
		SortlistActivity picker = Robolectric.buildActivity(SortlistActivity.class).setup().get();
		ListView list = picker.findViewById(R.id.country_lvcountry);
		// 29 couriers: positions 0 to 11 are the 常用 group in a fixed order, 12 to 28 are grouped
		// by first pinyin letter.
		assertEquals(29, list.getAdapter().getCount());
		assertEquals("常用 顺丰速运", section(list, 0));
		assertEquals("常用 宅急送", section(list, 11));
		assertEquals("A 安能物流", section(list, 12));
		// A name starting with a Latin letter is put under that letter.
		assertEquals("D D速物流", section(list, 15));
		assertEquals("Z 中铁快运", section(list, 28));
		String last = "";
		// The loop checks the lettered groups never go backwards.
		for (int i = 12; i < 29; i++) {
			String letter = section(list, i).substring(0, 1);
			assertTrue(letter.compareTo(last) >= 0);
			last = letter;
		}
		((TextView) picker.findViewById(R.id.filter_edit)).setText("zh");
		assertEquals("常用 中通快递", section(list, 0));
		assertEquals("常用 宅急送", section(list, 1));
		assertEquals("Z 中铁快运", section(list, 2));
		((TextView) picker.findViewById(R.id.filter_edit)).setText("物流");
		// A filter in Chinese matches by name: five entries contain it.
		assertEquals(5, list.getAdapter().getCount());
	}

	@Test
	public void sideBarLetterJumpsToItsSection() {
		SortlistActivity picker = Robolectric.buildActivity(SortlistActivity.class).setup().get();
		ListView list = picker.findViewById(R.id.country_lvcountry);
		View bar = picker.findViewById(R.id.sidrbar);
		touch(bar, "S");
		// The touched letter is shown in the dialog view, and the list jumps to the first S entry.
		assertEquals("S", text(picker, R.id.dialog));
		assertEquals("速尔快递", ((SortModel) list.getAdapter().getItem(list.getFirstVisiblePosition())).getName());
		touch(bar, "E"); // EMS is a common one: no E section, the list stays
		assertEquals("速尔快递", ((SortModel) list.getAdapter().getItem(list.getFirstVisiblePosition())).getName());
	}

	// ---- the user's steps

	private void shopFlags(boolean needDeliver, boolean cityDelivery) {
		JSONObject shop = server.find("shops", "shopid", "1001");
		shop.put("needdeliver", needDeliver);
		shop.put("citydelivery", cityDelivery);
	}

	/** Logs in and opens the tab whose label is 今日订单. */
	private void openToday() {
		main = startLoggedIn();
		clickTab(main, "今日订单");
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof TodayFragment) {
				today = (TodayFragment) f;
			}
		}
		// getUserVisibleHint shows the clicked tab's fragment was made the visible one.
		assertTrue(today.getUserVisibleHint());
	}

	private void tab(int id) {
		today.getView().findViewById(id).performClick();
	}

	private RecyclerView list(int page) {
		// Pager pages are found by the tag FragmentPagerAdapter gives them: android:switcher, the
		// pager id, then the page position.
		Fragment f = today.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_wait + ":" + page);
		return f.getView().findViewById(R.id.rcv_today);
	}

	private int orders(int page) {
		// The adapter counts one item more than there are orders.
		return list(page).getAdapter().getItemCount() - 1;
	}

	/** The row of the order with this index, once the page shows it. */
	private View row(int page, String index) {
		// A one-slot array lets the lambda hand the matching row out, since a captured local can't
		// be assigned.
		View[] found = new View[1];
		waitFor(() -> {
			// The list is read again on each poll, so rows rebound after a reload are found.
			RecyclerView list = list(page);
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView label = list.getChildAt(i).findViewById(R.id.tv_order_index);
				if (label != null && label.getText().toString().equals("#" + index)) {
					found[0] = list.getChildAt(i);
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** The row's tracking button, then the camera's picture of a barcode holding the number. */
	private void scan(String number) {
		// With camera permission granted, the row button goes straight to the scanner.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		row(0, "4").findViewById(R.id.tv_left).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// CaptureActivity is built by hand from the started intent, since Robolectric does not run
		// activities that others start.
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
		Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera result carries the bitmap in its data extra.
		shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", barcode(number)));
		assertTrue(capture.isFinishing());
		// The capture result carries the order id back, so main knows which order the number
		// belongs to.
		assertEquals(ORDER4, shadowOf(capture).getResultIntent().getStringExtra("orderid"));
		// Passes capture's result code and intent to main as the answer to the original for-result
		// start.
		shadowOf(main).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	private OrderDetailActivity openDetail(String index, String trackLink) {
		row(0, index).performClick();
		OrderDetailActivity detail = next(main, OrderDetailActivity.class);
		// Waits until the detail has loaded and its tracking link is shown with the expected text.
		waitFor(() -> detail.findViewById(R.id.tv_track).isShown() && trackLink.equals(text(detail, R.id.tv_track)));
		return detail;
	}

	/** The detail's tracking link opens the scanner; its manual-entry control opens FillTrack. */
	private static FillTrackActivity manualEntry(OrderDetailActivity detail) {
		detail.findViewById(R.id.tv_track).performClick();
		CaptureActivity capture = next(detail, CaptureActivity.class);
		capture.findViewById(R.id.tv_manual).performClick();
		// The manual control finishes the scanner before FillTrack is started from it.
		assertTrue(capture.isFinishing());
		return next(capture, FillTrackActivity.class);
	}

	/** Hands the finished activity's result back to the one that started it. */
	private static void answer(Activity to, Activity from) {
		// from must have finished; its result answers the next for-result intent that to has
		// started.
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent,
				shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	private static void confirm() {
		waitForDialog().findViewById(R.id.my_dialog_ok).performClick();
	}

	private static Dialog waitForDialog() {
		// Dialogs may appear only after a server reply, so this polls until the latest one is
		// showing.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private JSONObject order(String id) {
		return server.find("orders", "orderid", id);
	}

	private static Bitmap barcode(String number) {
		// Asks for a 400 by 120 Code 128 matrix; the bitmap takes the matrix's own size, each cell
		// black when set and white otherwise.
		BitMatrix matrix = new Code128Writer().encode(number, BarcodeFormat.CODE_128, 400, 120);
		Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
		for (int y = 0; y < matrix.getHeight(); y++) {
			for (int x = 0; x < matrix.getWidth(); x++) {
				bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		return bitmap;
	}

	private static String section(ListView list, int position) {
		SortModel model = (SortModel) list.getAdapter().getItem(position);
		// Letter group and name joined by a space, e.g. 常用 顺丰速运.
		return model.getSortLetters() + " " + model.getName();
	}

	private static void touch(View bar, String letter) {
		// The bar's 28 slots top to bottom: 常, A to Z, #; y is the middle of the letter's slot,
		// e.g. S at index 19 on a 560 px bar gives (19 + 0.5) × 560 / 28 = 390.
		String letters = "常ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
		float y = (letters.indexOf(letter) + 0.5f) * bar.getHeight() / letters.length();
		bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, y, 0));
		waitFor(() -> true);
		settle();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
