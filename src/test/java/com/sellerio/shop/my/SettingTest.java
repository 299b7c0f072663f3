/*
 * Tests of SettingActivity, reached from the my-shop tab through openSettings: the cache size
 * label and its clearing, log-out, and choosing a Bluetooth receipt printer. Paired printers come
 * from the shadow default BluetoothAdapter, set up by pairedPrinter before the settings screen
 * opens, so the printer dialog finds them when it is shown. Results are read from the screen, the
 * last toast, SecureStorage and the local database helper.
 */
package com.sellerio.shop.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sellerio.shop.MainActivity;
import com.sellerio.shop.R;
import com.sellerio.shop.ShopTestCase;
import com.sellerio.shop.my.model.PushBean;
import com.sellerio.shop.my.view.BluetoothDialog;
import com.sellerio.shop.my.view.LoginActivity;
import com.sellerio.shop.my.view.SettingActivity;
import com.sellerio.shop.util.SecureStorage;
import com.sellerio.shop.util.db.DatabaseManager;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

public class SettingTest extends ShopTestCase {

	/**
	 * Clicks tv_setting on the my-shop page and returns the SettingActivity that click starts,
	 * taken from the activities main started.
	 */
	static SettingActivity openSettings(MainActivity main) {
		MyShopTest.openMyTab(main).findViewById(R.id.tv_setting).performClick();
		return next(main, SettingActivity.class);
	}

	@Test
	public void theCacheSizeIsShownAndCleared() throws Exception {
		MainActivity main = startLoggedIn();
		// A file of 3 × 1024 bytes in the cache folder makes the size predictable: the label then
		// reads 3.00KB.
		FileOutputStream out = new FileOutputStream(new File(main.getCacheDir(), "page.tmp"));
		out.write(new byte[3 * 1024]);
		out.close();
		SettingActivity setting = openSettings(main);
		assertEquals("3.00KB", text(setting, R.id.tv_cache));
		setting.findViewById(R.id.rl_cache).performClick();
		// The empty cache uses the shorter 0K form, not 0.00KB.
		assertEquals("0K", text(setting, R.id.tv_cache));
		assertEquals("缓存已清除", lastToast());
	}

	@Test
	public void logOutForgetsTheUserAndTheMessages() {
		MainActivity main = startLoggedIn();
		// A message is pushed first so the empty query below shows log-out removed stored
		// messages.
		MsgTest.push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_TITLE, "新订单", JPushInterface.EXTRA_MESSAGE, "您有一个新订单");
		SettingActivity setting = openSettings(main);
		setting.findViewById(R.id.tv_exit).performClick();
		// Log-out only happens after OK in the confirmation dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_ok).performClick();
		assertEquals("用户已退出", lastToast());
		assertNull(SecureStorage.getUser(setting));
		// The PushBean query, ordered by time and asking for up to 10 rows from 0, returns null
		// once the messages are gone.
		assertNull(DatabaseManager.getHelper().query(PushBean.class, "time", 0, 10));
		assertTrue(main.isFinishing());
		assertTrue(setting.isFinishing());
		// Both screens finish, and the next activity started from settings is LoginActivity.
		next(setting, LoginActivity.class);
	}

	static BluetoothDevice pairedPrinter() {
		// One bonded device with a fixed address and name on the default adapter; the name is what
		// the list shows and the address is what gets saved.
		BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(printer).setName("小票打印机");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
		return printer;
	}

	/** The rows of the printer dialog's list. */
	static RecyclerView devices(BluetoothDialog dialog) {
		// MsgTest.laidOut is applied so the RecyclerView has row views to count and click.
		return MsgTest.laidOut((RecyclerView) dialog.findViewById(R.id.printer_rv_bonded));
	}

	@Test
	public void aTappedPairedPrinterIsSaved() {
		MainActivity main = startLoggedIn();
		// With the adapter on, the tv_bluetooth click goes straight to the printer dialog.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		pairedPrinter();
		SettingActivity setting = openSettings(main);
		setting.findViewById(R.id.tv_bluetooth).performClick();
		BluetoothDialog dialog = (BluetoothDialog) ShadowDialog.getLatestDialog();
		RecyclerView list = devices(dialog);
		assertEquals(1, list.getChildCount());
		assertEquals("小票打印机", ((TextView) list.getChildAt(0)).getText().toString());
		list.getChildAt(0).performClick();
		// The saved value is the device address, not its name, and the toast appends that same
		// address.
		assertEquals("00:11:22:33:44:55", SecureStorage.getBluetooth(setting));
		assertEquals("选择成功00:11:22:33:44:55", lastToast());
		// Choosing a printer closes the dialog.
		assertTrue(!dialog.isShowing());
	}

	@Test
	public void withBluetoothOffItAsksAndOpensThePrintersOnceOn() {
		MainActivity main = startLoggedIn();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		pairedPrinter();
		SettingActivity setting = openSettings(main);
		setting.findViewById(R.id.tv_bluetooth).performClick();
		// With Bluetooth off the click shows an AlertDialog asking to turn it on, not the printer
		// list.
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("打印小票需要打开蓝牙，是否打开？", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// The positive button turns the adapter on.
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		// The system announces the new state; then the printer list opens.
		setting.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
		settle();
		BluetoothDialog dialog = (BluetoothDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The printer dialog appears only after the state broadcast, and lists the one bonded
		// device.
		assertEquals(1, devices(dialog).getChildCount());
	}
}
