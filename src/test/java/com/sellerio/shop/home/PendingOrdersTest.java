package com.sellerio.shop.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sellerio.shop.MainActivity;
import com.sellerio.shop.R;
import com.sellerio.shop.ShopTestCase;
import com.sellerio.shop.util.SecureStorage;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@Config(qualifiers = "h1400dp")
public class PendingOrdersTest extends ShopTestCase {

	static final String PRINTER = "00:11:22:33:44:55";

	/** Opens the pending-orders tab (the tab whose text is 待接单) and waits for its cards. */
	static RecyclerView openPending(MainActivity main) {
		clickTab(main, "待接单");
		RecyclerView list = (RecyclerView) main.findViewById(R.id.rcv_home);
		waitFor(() -> list.getAdapter().getItemCount() > 1 && list.getChildCount() > 0);
		return list;
	}

	/** The order numbers of the cards shown, "#1" ... */
	static List<String> cards(RecyclerView list) {
		List<String> cards = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(R.id.tv_order_index) != null) {
				cards.add(text(list.getChildAt(i), R.id.tv_order_index));
			}
		}
		return cards;
	}

	/** Clicks ok in the ConfirmDialog shown last, after checking its message. */
	static void confirm(String message) {
		assertEquals(message, text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.my_dialog_message));
		ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_ok).performClick();
	}

	/** The paired receipt printer, saved as the settings screen saves it. */
	static BluetoothDevice pairPrinter(Context context, boolean bluetoothOn) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(bluetoothOn);
		BluetoothDevice device = adapter.getRemoteDevice(PRINTER);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		SecureStorage.saveBluetooth(context, PRINTER);
		return device;
	}

	/** What the printer got on its serial-port socket, up to the paper cut, as GBK text. */
	static String printed(BluetoothDevice device) throws Exception {
		InputStream in = shadowOf(device.createRfcommSocketToServiceRecord(
				UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		waitFor(() -> {
			while (in.available() > 0) {
				out.write(in.read());
			}
			return out.toString("GBK").endsWith("\u001DVB\u0000");
		});
		return out.toString("GBK");
	}

	public static class Events {
		final List<Integer> got = new ArrayList<>();

		public void onEvent(Integer event) {
			got.add(event);
		}
	}

	@Test
	public void pendingOrdersShowWithWaitingTimersCountingUp() {
		RecyclerView list = openPending(startLoggedIn());
		assertEquals(Arrays.asList("#1", "#2", "#3"), cards(list));
		View first = list.getChildAt(0);
		assertEquals("文一路100号3单元", text(first, R.id.tv_address));
		assertEquals("共3件商品", text(first, R.id.tv_goods_count));
		assertEquals("¥32.10", text(first, R.id.tv_price_order));
		assertEquals("¥30.10", text(first, R.id.tv_price_all));
		// The server says order 1 has waited 12 minutes; the card counts on from there.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("12 分1 秒", text(first, R.id.time_count));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("12 分3 秒", text(first, R.id.time_count));
		assertEquals("5 分3 秒", text(list.getChildAt(1), R.id.time_count));
		// Two goods: one shows until the card is expanded.
		RecyclerView goods = (RecyclerView) first.findViewById(R.id.rcv_home_child);
		assertEquals(1, goods.getAdapter().getItemCount());
		first.findViewById(R.id.rl_all).performClick();
		settle();
		assertEquals("收起", text(first, R.id.tv_all));
		assertEquals(2, goods.getChildCount());
		assertEquals("香蕉", text(goods.getChildAt(1), R.id.tv_goods_info));
		assertEquals("没有更多数据了", text(list.getChildAt(3), R.id.tv_loading_tip));
	}

	@Test
	public void acceptPrintsTheReceiptAndAcceptsTheOrder() throws Exception {
		MainActivity main = startLoggedIn();
		BluetoothDevice printer = pairPrinter(main, true);
		Events events = new Events();
		EventBus.getDefault().register(events);
		RecyclerView list = openPending(main);
		list.getChildAt(0).findViewById(R.id.tv_accept).performClick();
		confirm("确认接单");
		String receipt = printed(printer);
		waitFor(() -> "4".equals(server.find("orders", "orderid", "20261216001").getString("orderstatus")));
		waitFor(() -> !cards(list).contains("#1"));
		assertEquals(Arrays.asList("#2", "#3"), cards(list));
		assertEquals(Collections.singletonList(3), events.got);
		assertTrue(receipt.startsWith("\u001B@"));
		assertTrue(receipt.contains("#1鲜果小铺"));
		assertTrue(receipt.contains("订 单 号:20261216001"));
		assertTrue(receipt.contains("订单备注:不要辣"));
		assertTrue(receipt.contains("姓名:李四"));
		// Two copies, then the cut.
		assertEquals(3, receipt.split("谢谢惠顾，欢迎下次光临").length);
	}

	@Test
	public void acceptWithoutAPrinterSaysSoAndStillAccepts() {
		RecyclerView list = openPending(startLoggedIn());
		list.getChildAt(1).findViewById(R.id.tv_accept).performClick();
		confirm("确认接单");
		assertEquals("没有选择蓝牙打印机，不能自动打印小票", lastToast());
		waitFor(() -> "4".equals(server.find("orders", "orderid", "20261216002").getString("orderstatus")));
		waitFor(() -> cards(list).equals(Arrays.asList("#1", "#3")));
	}

	@Test
	public void withBluetoothOffItAsksToTurnItOnAndPrintsOnceOn() throws Exception {
		MainActivity main = startLoggedIn();
		BluetoothDevice printer = pairPrinter(main, false);
		RecyclerView list = openPending(main);
		list.getChildAt(0).findViewById(R.id.tv_accept).performClick();
		confirm("确认接单");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("打印小票需要打开蓝牙，是否打开？", text(dialog.getWindow().getDecorView(), android.R.id.message));
		waitFor(() -> "4".equals(server.find("orders", "orderid", "20261216001").getString("orderstatus")));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		// The system's broadcast once Bluetooth is on.
		main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		assertTrue(printed(printer).contains("#1鲜果小铺"));
	}

	@Test
	public void cancelAsksThenCancelsTheOrder() {
		RecyclerView list = openPending(startLoggedIn());
		list.getChildAt(2).findViewById(R.id.tv_cancel).performClick();
		confirm("取消接单");
		waitFor(() -> "8".equals(server.find("orders", "orderid", "20261216003").getString("orderstatus")));
		waitFor(() -> cards(list).equals(Arrays.asList("#1", "#2")));
	}

	@Test
	public void twoCancelsBeforeTheFirstReplyDropTheirOwnCards() throws Exception {
		RecyclerView list = openPending(startLoggedIn());
		// The first reply waits on the main thread until the second cancel has gone out.
		list.getChildAt(0).findViewById(R.id.tv_cancel).performClick();
		confirm("取消接单");
		awaitStatus("20261216001", "8");
		list.getChildAt(1).findViewById(R.id.tv_cancel).performClick();
		confirm("取消接单");
		awaitStatus("20261216002", "8");
		waitFor(() -> cards(list).equals(Collections.singletonList("#3")));
	}

	/** Waits, without running the main thread, until the server holds the order in this state. */
	void awaitStatus(String orderid, String status) throws InterruptedException {
		while (!status.equals(server.find("orders", "orderid", orderid).getString("orderstatus"))) {
			Thread.sleep(10);
		}
	}

	/** Two more pending orders, #14 and #15, so the list has a second page. */
	void twoMorePending() {
		for (String index : new String[] {"14", "15"}) {
			JSONObject copy = JSON.parseObject(server.find("orders", "orderid", "20261216002").toJSONString());
			copy.put("orderid", "202612161" + index);
			copy.put("orderindex", index);
			server.table("orders").add(copy);
		}
	}

	@Test
	@Config(qualifiers = "h470dp")
	public void scrollingToTheEndLoadsTheNextPageAndTimersStayWithTheirCards() {
		twoMorePending();
		RecyclerView list = openPending(startLoggedIn());
		assertEquals(4 + 1, list.getAdapter().getItemCount());
		list.smoothScrollToPosition(4);
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		waitFor(() -> list.getAdapter().getItemCount() == 5 + 1);
		list.smoothScrollToPosition(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Each card counts its own order's time (minutes waited when listed: #1 12, #3 2, others 5).
		for (int i = 0; i < list.getChildCount(); i++) {
			View card = list.getChildAt(i);
			if (card.findViewById(R.id.time_count) != null) {
				String index = text(card, R.id.tv_order_index);
				String minutes = "#1".equals(index) ? "12 分" : "#3".equals(index) ? "2 分" : "5 分";
				assertTrue(index + " " + text(card, R.id.time_count), text(card, R.id.time_count).startsWith(minutes));
			}
		}
	}

	@Test
	@Config(qualifiers = "h470dp")
	public void reachingTheEndAgainBeforeTheNextPageArrivesLoadsItOnce() {
		twoMorePending();
		RecyclerView list = openPending(startLoggedIn());
		scrollToTheEndTwice(list);
		settle();
		assertEquals(5 + 1, list.getAdapter().getItemCount());
	}

	@Test
	public void withoutANetworkTheListShowsNoData() {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(null);
		MainActivity main = startLoggedIn();
		settle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.data_status).getVisibility());
		assertEquals("暂无数据", text(main, R.id.data_status));
		assertEquals(1, ((RecyclerView) main.findViewById(R.id.rcv_home)).getAdapter().getItemCount());
		assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipe_home)).isRefreshing());
	}
}
