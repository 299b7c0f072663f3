/*
 * Drives the money tab against the test server, checking how the balances are worked out from
 * finished orders and past withdrawals, and how a withdrawal is confirmed, sent and refused.
 * openMoneyTab opens the tab and waits until the balance text is filled. active reads whether the
 * submit button has its active background. Tests change server records before the tab loads to set
 * the figures it shows, or after it loads so that a withdrawal meets the change.
 */
package com.sellerio.shop.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.sellerio.shop.MainActivity;
import com.sellerio.shop.R;
import com.sellerio.shop.ShopTestCase;
import com.sellerio.shop.money.fragment.MoneyFragment;
import com.sellerio.stub.ShopServer;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MoneyTest extends ShopTestCase {

	/** Clicks the tab labelled 资金 and returns the money page once its figures are in. */
	static View openMoneyTab(MainActivity main) {
		clickTab(main, "资金");
		View page = null;
		// The loop keeps the view of the last MoneyFragment found; page is reassigned here, so the
		// lambda below needs the effectively final copy money.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof MoneyFragment) {
				page = f.getView();
			}
		}
		View money = page;
		waitFor(() -> text(money, R.id.tv_account).length() > 0);
		return money;
	}

	static boolean active(View page) {
		// Active and inactive are told apart by the drawable resource the background was created
		// from.
		return shadowOf(page.findViewById(R.id.rl_submit).getBackground()).getCreatedFromResId() == R.drawable.btn_bg_active;
	}

	@Test
	public void balancesComeFromFinishedOrdersAndWithdrawals() {
		// One finished order just now, the other an hour before this calendar month began.
		long intoMonth = Duration.between(LocalDate.now().withDayOfMonth(1).atStartOfDay(), LocalDateTime.now()).toMinutes();
		server.find("orders", "orderid", "20261216006").put("createdminutesago", 0);
		// intoMonth + 60 minutes ago is one hour before the month began, and the max keeps the
		// order at least a day old: on the 1st at 00:30 it gives 1440 instead of 90. Either way
		// the order falls outside both today and this month.
		server.find("orders", "orderid", "20261210009").put("createdminutesago", Math.max(intoMonth + 60, 24 * 60));
		View money = openMoneyTab(startLoggedIn());
		// The figures fit together: 100.40 earned in all, less 50.00 already withdrawn, leaves
		// 50.40, and 50.40 plus the 500.00 deposit makes the 550.40 total; only the order created
		// now counts for today and the month.
		assertEquals("¥50.40", text(money, R.id.tv_account));
		assertEquals("提现至中国工商银行（尾号0123）", text(money, R.id.tv_tip));
		assertEquals("¥36.40", text(money, R.id.tv_today_money));
		assertEquals("¥36.40", text(money, R.id.tv_month));
		assertEquals("¥50.00", text(money, R.id.tv_history));
		assertEquals("¥500.00", text(money, R.id.tv_deposit));
		assertEquals("¥550.40", text(money, R.id.tv_total));
		assertEquals("已完成订单2笔，累计收入¥100.40", text(money, R.id.tv_money_detail));
		assertTrue(active(money));
	}

	@Test
	public void withdrawMovesTheMoney() {
		View money = openMoneyTab(startLoggedIn());
		money.findViewById(R.id.rl_submit).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确认提现", ((TextView) dialog.findViewById(R.id.my_dialog_message)).getText().toString());
		dialog.findViewById(R.id.my_dialog_ok).performClick();
		// One withdrawal is there before, so a size of 2 means this one was recorded.
		waitFor(() -> server.table("withdrawals").size() == 2);
		waitFor(() -> !active(money));
		assertEquals("提现申请已提交，50.40元将转入您的银行卡", lastToast());
		assertFalse(dialog.isShowing());

		// the next start of the app shows the moved money, and nothing is left to withdraw
		View again = openMoneyTab(Robolectric.buildActivity(MainActivity.class).setup().get());
		assertEquals("¥0.00", text(again, R.id.tv_account));
		assertEquals("¥100.40", text(again, R.id.tv_history));
		assertFalse(active(again));
		again.findViewById(R.id.rl_submit).performClick();
		// The inactive button opens no new confirmation, so the latest dialog is still the one
		// from before.
		assertTrue(ShadowDialog.getLatestDialog() == dialog);
	}

	/** Every request waits ten seconds for its reply and is not sent again (HttpHelper). */
	@Test
	public void aSlowWithdrawalIsSentOnce() {
		View money = openMoneyTab(startLoggedIn());
		ShopServer.Action withdraw = server.actions.get("shopgetmoney");
		// Wraps the stored handler so that the reply comes three seconds late; finally puts the
		// handler back even when an assertion fails.
		server.actions.put("shopgetmoney", p -> {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			return withdraw.handle(p);
		});
		try {
			money.findViewById(R.id.rl_submit).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_ok).performClick();
			waitFor(() -> lastToast() != null);
			assertEquals("提现申请已提交，50.40元将转入您的银行卡", lastToast());
			settle();
			// settle lets any repeated request arrive first, so exactly two rows mean the slow
			// request was recorded once.
			assertEquals(2, server.table("withdrawals").size());
		} finally {
			server.actions.put("shopgetmoney", withdraw);
		}
	}

	@Test
	public void theServerRefusesAnAmountThatChangedSinceTheLoad() {
		View money = openMoneyTab(startLoggedIn());
		// Status 6 adds this order to the finished ones after the tab has loaded, so the amount it
		// sends no longer matches the server's; nothing is recorded and the button stays active.
		server.find("orders", "orderid", "20261216005").put("orderstatus", "6");
		money.findViewById(R.id.rl_submit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_ok).performClick();
		waitFor(() -> "提现金额有误，请刷新后重试".equals(lastToast()));
		assertEquals(1, server.table("withdrawals").size());
		assertTrue(active(money));
	}

	@Test
	public void showingTheTabAgainReloadsIt() {
		MainActivity main = startLoggedIn();
		View money = openMoneyTab(main);
		server.find("orders", "orderid", "20261216005").put("orderstatus", "6");
		clickTab(main, "待接单");
		clickTab(main, "资金");
		// Showing the tab again reloads it, and the balance and the income both rise by the same
		// 21.80, from 50.40 to 72.20 and from 100.40 to 122.20.
		waitFor(() -> "¥72.20".equals(text(money, R.id.tv_account)));
		assertEquals("已完成订单3笔，累计收入¥122.20", text(money, R.id.tv_money_detail));
	}
}
