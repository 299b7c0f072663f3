/*
 * Feeds push broadcasts and stored PushBean rows to the message centre and checks what its list
 * shows. push sends a broadcast like the push service's and then settles. openMessages reaches the
 * screen through the my-shop tab. rows lays the list out and reads each row as title|content|time,
 * skipping rows without a title, such as the footer. Messages inserted into DatabaseManager before
 * the screen opens are listed together with the pushed ones.
 */
package com.sellerio.shop.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sellerio.shop.MainActivity;
import com.sellerio.shop.R;
import com.sellerio.shop.ShopTestCase;
import com.sellerio.shop.my.model.PushBean;
import com.sellerio.shop.my.view.MsgActivity;
import com.sellerio.shop.util.StringUtil;
import com.sellerio.shop.util.db.DatabaseManager;

import cn.jpush.android.api.JPushInterface;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MsgTest extends ShopTestCase {

	/** The push service's broadcast of a custom message, as it reaches the app. */
	static void push(String action, String titleKey, String title, String textKey, String text) {
		Intent intent = new Intent(action).addCategory("com.sellerio.shop");
		intent.putExtra(titleKey, title);
		intent.putExtra(textKey, text);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		settle();
	}

	/** Opens the message centre from the my-shop tab's link. */
	static MsgActivity openMessages(MainActivity main) {
		MyShopTest.openMyTab(main).findViewById(R.id.tv_msg).performClick();
		return next(main, MsgActivity.class);
	}

	/** The list, laid out on a phone's screen so that its rows are made. */
	static RecyclerView laidOut(RecyclerView list) {
		// Measuring and laying out at 1080 by 1920 makes the list create the row views that rows
		// reads through getChildCount.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		return list;
	}

	/** The texts of the list's rows, top to bottom (the footer left out). */
	static List<String> rows(MsgActivity msg) {
		RecyclerView list = laidOut((RecyclerView) msg.findViewById(R.id.rcv_msg));
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.findViewById(R.id.tv_title) != null) {
				rows.add(((TextView) row.findViewById(R.id.tv_title)).getText() + "|"
						+ ((TextView) row.findViewById(R.id.tv_content)).getText() + "|"
						+ ((TextView) row.findViewById(R.id.tv_time)).getText());
			}
		}
		return rows;
	}

	@Test
	public void theTenNewestMessagesAreListedNewestFirst() {
		MainActivity main = startLoggedIn();
		List<PushBean> older = new ArrayList<>();
		for (int hours = 1; hours <= 11; hours++) {
			PushBean bean = new PushBean();
			bean.setTitle("公告" + hours);
			bean.setContent("系统维护");
			// Times are stored in seconds, from 1 to 11 hours back, and the pushed message is
			// expected first as the newest.
			bean.setTime(System.currentTimeMillis() / 1000 - hours * 3600);
			DatabaseManager.getHelper().insert(bean);
			older.add(bean);
		}
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_TITLE, "新订单", JPushInterface.EXTRA_MESSAGE, "您有一个新订单");
		MsgActivity msg = openMessages(main);
		List<String> rows = rows(msg);
		// Twelve messages exist but a page holds ten: the pushed one and 公告1 to 公告9.
		assertEquals(10, rows.size());
		// The pushed row's time is set on arrival and is not known here, so only its title and
		// content are compared.
		assertEquals("新订单|您有一个新订单|", rows.get(0).substring(0, rows.get(0).lastIndexOf('|') + 1));
		// Stored times are in seconds, so they are multiplied by 1000 and passed to
		// formatTimestamp as text.
		assertEquals("公告1|系统维护|" + StringUtil.formatTimestamp("" + older.get(0).getTime() * 1000), rows.get(1));
		assertEquals("公告9|系统维护|" + StringUtil.formatTimestamp("" + older.get(8).getTime() * 1000), rows.get(9));

		// scrolled to the end on a short screen, the older ones follow, and there are no more
		RecyclerView list = (RecyclerView) msg.findViewById(R.id.rcv_msg);
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		// A list 600 high lets the end be reached by scrolling; reaching position 10 loads the
		// last two messages, which makes 13 items, twelve messages and the footer.
		list.layout(0, 0, 1080, 600);
		list.smoothScrollToPosition(10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(13, list.getAdapter().getItemCount());
		rows = rows(msg);
		// rows lays the list out at full height again, and its last two message rows are the
		// oldest ones.
		assertEquals("公告11|系统维护|" + StringUtil.formatTimestamp("" + older.get(10).getTime() * 1000), rows.get(rows.size() - 1));
		assertEquals("公告10|系统维护|" + StringUtil.formatTimestamp("" + older.get(9).getTime() * 1000), rows.get(rows.size() - 2));
	}

	@Test
	public void aMessageOlderThanThirtyDaysIsDeleted() {
		MainActivity main = startLoggedIn();
		PushBean old = new PushBean();
		old.setTitle("旧消息");
		old.setContent("早已过期");
		// 31 days back, in seconds, is past the thirty-day limit.
		old.setTime(System.currentTimeMillis() / 1000 - 31 * 24 * 3600);
		DatabaseManager.getHelper().insert(old);
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.EXTRA_NOTIFICATION_TITLE, "通知", JPushInterface.EXTRA_ALERT, "今日促销");
		List<String> rows = rows(openMessages(main));
		assertEquals(1, rows.size());
		assertEquals("通知|今日促销|", rows.get(0).substring(0, rows.get(0).lastIndexOf('|') + 1));
		// The database holds one message, so the old one was deleted and not just hidden; the
		// notification kind of broadcast is stored like a custom message.
		assertEquals(1, DatabaseManager.getHelper().query(PushBean.class, "time", 0, 10).size());
	}

	@Test
	public void noMessagesShowsTheToast() {
		MainActivity main = startLoggedIn();
		MsgActivity msg = openMessages(main);
		// With no messages, the toast appears as soon as the screen opens.
		assertEquals("暂无消息", lastToast());
		assertEquals(0, rows(msg).size());
	}
}
