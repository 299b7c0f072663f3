/*
 * Runs each account screen reachable from the my-shop tab or its settings screen, starting every
 * test from a new login. Each test enters data through the views and then checks the toasts and
 * what the test server and SecureStorage hold. fromMyTab and fromSettings chain the navigation,
 * shop() reads the logged-in shop's server record, and row() reads a text from a laid-out
 * RecyclerView row. A test changes server records before opening a screen when the screen should
 * load the change, and after opening it when a save should meet it.
 */
package com.sellerio.shop.my;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sellerio.shop.MainActivity;
import com.sellerio.shop.R;
import com.sellerio.shop.ShopTestCase;
import com.sellerio.shop.config.UrlConfig;
import com.sellerio.shop.my.model.User;
import com.sellerio.shop.my.view.AboutActivity;
import com.sellerio.shop.my.view.AgreementActivity;
import com.sellerio.shop.my.view.ChangePwdActivity;
import com.sellerio.shop.my.view.CommentActivity;
import com.sellerio.shop.my.view.FeedbackActivity;
import com.sellerio.shop.my.view.HelpActivity;
import com.sellerio.shop.my.view.ImageDialog;
import com.sellerio.shop.my.view.OrderTotalActivity;
import com.sellerio.shop.my.view.PromotionActivity;
import com.sellerio.shop.my.view.SellerCertificationActivity;
import com.sellerio.shop.my.view.SellerInfoActivity;
import com.sellerio.shop.my.view.SettingActivity;
import com.sellerio.shop.util.FileUtils;
import com.sellerio.shop.util.SecureStorage;
import com.sellerio.shop.view.ConfirmDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** The account screens of the my-shop tab and of its settings screen, each run from the start. */
public class AccountScreensTest extends ShopTestCase {

	/** Logs in, opens the my-shop tab and taps the view that starts the screen. */
	static <T extends Activity> T fromMyTab(int view, Class<T> screen) {
		// Each call starts a new logged-in main screen, so no test reuses another test's screens.
		MainActivity main = startLoggedIn();
		MyShopTest.openMyTab(main).findViewById(view).performClick();
		return next(main, screen);
	}

	/** The same through the tab's settings screen. */
	static <T extends Activity> T fromSettings(int view, Class<T> screen) {
		// Settings screens are two taps from login, because the settings screen itself is opened
		// through fromMyTab first.
		SettingActivity settings = fromMyTab(R.id.tv_setting, SettingActivity.class);
		settings.findViewById(view).performClick();
		return next(settings, screen);
	}

	JSONObject shop() {
		// The record is found anew on each call, so asserts after a save see what the server
		// stored for shop 1001, the shop these screens edit.
		return server.find("shops", "shopid", "1001");
	}

	// Shop info

	@Test
	public void shopInfoSavesContactPhoneHoursAndBoxFee() {
		SellerInfoActivity info = fromSettings(R.id.tv_base_info, SellerInfoActivity.class);
		assertEquals("鲜果小铺", text(info, R.id.tv_name));
		assertEquals("08:00", text(info, R.id.tv_time_start));
		assertEquals(View.VISIBLE, info.findViewById(R.id.ll_count).getVisibility());
		type(info, R.id.edt_mobile, "13900009999");
		info.findViewById(R.id.tv_time_start).performClick();
		PopupWindow wheel = popup();
		// The wheel is dragged and confirmed, which moves the start from 08:00 to 09:00 while the
		// end stays as loaded.
		SignupTest.drag(wheel.getContentView().findViewById(R.id.wheelPicker), 9);
		wheel.getContentView().findViewById(R.id.tv_ok).performClick();
		assertEquals("09:00", text(info, R.id.tv_time_start));
		type(info, R.id.edt_count, "2");
		info.findViewById(R.id.tv_submit).performClick();
		waitFor(info::isFinishing);
		assertEquals("店铺信息修改成功", lastToast());
		assertEquals("13900009999", shop().getString("contactstel"));
		// Only the start changed, so servicetime joins the new start with the loaded end:
		// 08:00-22:00 becomes 09:00-22:00. The same values are then checked in the locally stored
		// user.
		assertEquals("09:00-22:00", shop().getString("servicetime"));
		assertEquals("2", shop().getString("singleboxmoney"));
		User user = SecureStorage.getUser(info);
		assertEquals("09:00-22:00", user.getServicetime());
		assertEquals("2", user.getSingleboxmoney());
	}

	@Test
	public void shopInfoUnchangedSendsNothing() {
		SellerInfoActivity info = fromSettings(R.id.tv_base_info, SellerInfoActivity.class);
		info.findViewById(R.id.tv_submit).performClick();
		// The toast is asserted without waiting, so the unchanged check happens on the screen
		// before anything is sent; settle then gives any stray request time to show.
		assertEquals("信息没有修改", lastToast());
		settle();
		assertFalse(info.isFinishing());
		assertEquals("08:00-22:00", shop().getString("servicetime"));
	}

	@Test
	public void shopInfoWithoutHoursOpensAndShowsAFailedSave() {
		shop().put("servicetime", "");
		SellerInfoActivity info = fromSettings(R.id.tv_base_info, SellerInfoActivity.class);
		// An empty servicetime still opens the screen, with no start time shown.
		assertEquals("", text(info, R.id.tv_time_start));
		type(info, R.id.edt_mobile, "13900009999");
		server.table("shops").remove(shop()); // the shop is gone from the server meanwhile
		info.findViewById(R.id.tv_submit).performClick();
		// The failed save keeps the screen open and shows the server's refusal as a toast.
		waitFor(() -> "店铺不存在".equals(lastToast()));
		assertFalse(info.isFinishing());
	}

	// Certificate pictures


	@Test
	public void certificatesAreUploadedAndThenShownFromTheServer() throws Exception {
		// Registers MediaStoreStandIn as the content provider for the MediaStore authority before
		// the screen opens; the camera and crop steps below run with it in place.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		SettingActivity settings = fromMyTab(R.id.tv_setting, SettingActivity.class);
		settings.findViewById(R.id.tv_certification).performClick();
		SellerCertificationActivity cert = next(settings, SellerCertificationActivity.class);
		// The ID card from the gallery.
		cert.findViewById(R.id.ll_identification).performClick();
		popup().getContentView()
				.findViewById(R.id.tv_gallery).performClick();
		IntentForResult pick = shadowOf(cert).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The gallery answers with the test picture's file URI, and crop then completes the crop
		// step that this pick starts.
		shadowOf(cert).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(PICTURE))));
		crop(cert);
		// With a picture in place, the placeholder is hidden and the image view holds a drawable.
		assertEquals(View.GONE, cert.findViewById(R.id.ll_identification).getVisibility());
		assertNotNull(((ImageView) cert.findViewById(R.id.iv_identification)).getDrawable());
		// The licence from the camera, a moment later (picture files are named by the second).
		Thread.sleep(1000);
		cert.findViewById(R.id.ll_license).performClick();
		popup().getContentView()
				.findViewById(R.id.tv_camera).performClick();
		IntentForResult shot = shadowOf(cert).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		Uri photo = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera's part is played by copying the test picture to the path the capture intent
		// asked for; the OK reply carries no data because the picture is already at that path.
		Files.copy(Paths.get(PICTURE), Paths.get(photo.getPath()), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(cert).receiveResult(shot.intent, Activity.RESULT_OK, null);
		crop(cert);
		assertEquals(View.GONE, cert.findViewById(R.id.ll_license).getVisibility());

		cert.findViewById(R.id.tv_submit).performClick();
		// Submit closes the screen at once and the upload finishes later, so the test waits until
		// both stored picture names are filled.
		assertTrue(cert.isFinishing());
		waitFor(() -> !SecureStorage.getUser(cert).getIdentitycardpicture().isEmpty()
				&& !SecureStorage.getUser(cert).getBusinesslicencepicture().isEmpty());
		String idcard = shop().getString("identitycardpicture");
		assertEquals(idcard, SecureStorage.getUser(cert).getIdentitycardpicture());
		assertEquals(shop().getString("businesslicencepicture"), SecureStorage.getUser(cert).getBusinesslicencepicture());
		// The file fetched under certificateUrl, the shop id and the stored name has exactly the
		// bytes of the test picture.
		try (InputStream in = new URL(UrlConfig.certificateUrl + "1001/" + idcard).openStream()) {
			assertArrayEquals(Files.readAllBytes(Paths.get(PICTURE)), in.readAllBytes());
		}
		// Opened again, the stored pictures are shown and locked.
		settings.findViewById(R.id.tv_certification).performClick();
		SellerCertificationActivity again = next(settings, SellerCertificationActivity.class);
		assertEquals(View.GONE, again.findViewById(R.id.ll_identification).getVisibility());
		// Tapping a stored picture opens no picker, because popup() still returns the window from
		// before the tap.
		PopupWindow before = popup();
		again.findViewById(R.id.iv_identification).performClick();
		assertTrue(before == popup());
	}

	@Test
	public void certificateExamplesAndNothingPicked() {
		SellerCertificationActivity cert = fromSettings(R.id.tv_certification, SellerCertificationActivity.class);
		// tv_example2 shows an ImageDialog; with nothing picked, submit only toasts and the screen
		// stays open.
		cert.findViewById(R.id.tv_example2).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ImageDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		cert.findViewById(R.id.tv_submit).performClick();
		assertEquals("请先选择新的图片", lastToast());
		assertFalse(cert.isFinishing());
	}

	@Test
	public void certificateCameraOrCropCancelled() throws Exception {
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		SellerCertificationActivity cert = fromSettings(R.id.tv_certification, SellerCertificationActivity.class);
		// The pending entry is kept so it can be compared by identity: while it is still the next
		// entry, no camera, gallery or crop activity was started.
		IntentForResult none = shadowOf(cert).peekNextStartedActivityForResult(); // the screen's own start
		// No image directory can be made: the camera does not start.
		File dir = new File(FileUtils.getImageDir()).getParentFile();
		dir.getParentFile().mkdirs();
		// A plain file is put where the image directory's parent must go, so the directory cannot
		// be made; the file's own parent is made first so that createNewFile succeeds.
		assertTrue(dir.createNewFile());
		cert.findViewById(R.id.ll_license).performClick();
		popup().getContentView().findViewById(R.id.tv_camera).performClick();
		assertEquals("无法创建图片文件夹", lastToast());
		assertTrue(none == shadowOf(cert).peekNextStartedActivityForResult());
		// Nor does the crop of a picture picked from the gallery.
		Intent picked = new Intent().setData(Uri.fromFile(new File(PICTURE)));
		cert.findViewById(R.id.ll_license).performClick();
		popup().getContentView().findViewById(R.id.tv_gallery).performClick();
		// The gallery pick answers OK, but with the directory still blocked no crop is started.
		shadowOf(cert).receiveResult(shadowOf(cert).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
		assertTrue(none == shadowOf(cert).peekNextStartedActivityForResult());
		// Deleting the blocking file lets the camera and the crop start again.
		dir.delete();
		// The camera cancelled: nothing is cropped.
		cert.findViewById(R.id.ll_license).performClick();
		popup().getContentView().findViewById(R.id.tv_camera).performClick();
		IntentForResult shot = shadowOf(cert).getNextStartedActivityForResult();
		shadowOf(cert).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
		assertTrue(none == shadowOf(cert).peekNextStartedActivityForResult());
		// The crop cancelled: no picture to send, or the one picked before it.
		cert.findViewById(R.id.ll_license).performClick();
		popup().getContentView().findViewById(R.id.tv_gallery).performClick();
		shadowOf(cert).receiveResult(shadowOf(cert).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
		shadowOf(cert).receiveResult(shadowOf(cert).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		cert.findViewById(R.id.tv_submit).performClick();
		assertEquals("请先选择新的图片", lastToast());
		cert.findViewById(R.id.ll_license).performClick();
		popup().getContentView().findViewById(R.id.tv_gallery).performClick();
		shadowOf(cert).receiveResult(shadowOf(cert).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
		crop(cert);
		// A picture picked in this session can be replaced by tapping its image, unlike one
		// already stored on the server. Cancelling the new crop keeps the earlier crop, and submit
		// sends that one.
		cert.findViewById(R.id.iv_license).performClick();
		popup().getContentView().findViewById(R.id.tv_gallery).performClick();
		shadowOf(cert).receiveResult(shadowOf(cert).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
		shadowOf(cert).receiveResult(shadowOf(cert).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		cert.findViewById(R.id.tv_submit).performClick();
		assertTrue(cert.isFinishing());
		waitFor(() -> !shop().getString("businesslicencepicture").isEmpty());
	}

	// Promotion rules

	@Test
	public void promotionRulesAreSaved() {
		PromotionActivity promo = fromSettings(R.id.tv_promotion, PromotionActivity.class);
		// The fields are filled from the shop's stored rules when the screen opens.
		assertEquals("30", text(promo, R.id.edt_full2));
		assertEquals("12", text(promo, R.id.edt_minus3));
		type(promo, R.id.edt_full3, "100");
		type(promo, R.id.edt_minus3, "20");
		type(promo, R.id.edt_slogan, "满100减20");
		promo.findViewById(R.id.tv_submit).performClick();
		waitFor(promo::isFinishing);
		assertEquals("促销设置成功", lastToast());
		assertEquals("20-3", shop().getString("firstorder"));
		// The third pair of fields is stored as satisfyreduce2 in the form full-reduction, so 100
		// and 20 give 100-20; firstorder was not typed and is still 20-3.
		assertEquals("100-20", shop().getString("satisfyreduce2"));
		assertEquals("满100减20", shop().getString("onewords"));
		assertEquals("100-20", SecureStorage.getUser(promo).getSatisfyreduce2());
	}

	@Test
	public void promotionChecks() {
		PromotionActivity promo = fromSettings(R.id.tv_promotion, PromotionActivity.class);
		promo.findViewById(R.id.tv_submit).performClick();
		// Untouched rules are refused on the screen before any request is sent.
		assertEquals("信息没有修改", lastToast());
		// A pair filled on one side only cannot be sent.
		type(promo, R.id.edt_minus3, "");
		assertFalse(promo.findViewById(R.id.tv_submit).isEnabled());
		type(promo, R.id.edt_minus3, "60");
		assertTrue(promo.findViewById(R.id.tv_submit).isEnabled());
		promo.findViewById(R.id.tv_submit).performClick();
		// Both sides are filled again, but 60 is not below this pair's loaded full amount, so the
		// check fails.
		assertEquals("满额须大于减免金额", lastToast());
		// Tiers are compared as amounts: 100 is above 90, 20 is not above 90.
		type(promo, R.id.edt_full2, "90");
		type(promo, R.id.edt_minus3, "10");
		type(promo, R.id.edt_full3, "20");
		promo.findViewById(R.id.tv_submit).performClick();
		assertEquals("第二档满额须大于第一档", lastToast());
		// Compared as text, 100 would sort before 90, so this save passing where 20 failed shows a
		// numeric comparison.
		type(promo, R.id.edt_full3, "100");
		promo.findViewById(R.id.tv_submit).performClick();
		waitFor(promo::isFinishing);
		// edt_full2 at 90 pairs with its loaded reduction into satisfyreduce1, here 90-5.
		assertEquals("90-5", shop().getString("satisfyreduce1"));
	}

	// Password

	@Test
	public void passwordIsChangedWhenTheOldOneMatches() {
		ChangePwdActivity pwd = fromSettings(R.id.rl_change_pwd, ChangePwdActivity.class);
		type(pwd, R.id.edt_pwd, PASSWORD);
		type(pwd, R.id.edt_new_pwd, "abcdef");
		// Submit stays disabled while the confirmation field is empty.
		assertFalse(pwd.findViewById(R.id.tv_submit).isEnabled());
		type(pwd, R.id.edt_confirm_pwd, "abcdef");
		pwd.findViewById(R.id.tv_submit).performClick();
		waitFor(pwd::isFinishing);
		assertEquals("密码修改成功", lastToast());
		assertEquals("abcdef", shop().getString("userpassword"));
	}

	@Test
	public void passwordChecks() {
		ChangePwdActivity pwd = fromSettings(R.id.rl_change_pwd, ChangePwdActivity.class);
		type(pwd, R.id.edt_pwd, PASSWORD);
		type(pwd, R.id.edt_new_pwd, PASSWORD);
		type(pwd, R.id.edt_confirm_pwd, PASSWORD);
		pwd.findViewById(R.id.tv_submit).performClick();
		// The first two toasts are asserted at once, so these checks run on the screen; the wrong
		// old password needs waitFor because only the server's reply reveals it.
		assertEquals("新密码不能与原密码相同", lastToast());
		type(pwd, R.id.edt_new_pwd, "abcdef");
		type(pwd, R.id.edt_confirm_pwd, "abcdeg");
		pwd.findViewById(R.id.tv_submit).performClick();
		assertEquals("两次输入的新密码不一致", lastToast());
		type(pwd, R.id.edt_pwd, "654321");
		// The confirmation is retyped to match the new password, so the old password is the only
		// wrong field.
		type(pwd, R.id.edt_confirm_pwd, "abcdef");
		pwd.findViewById(R.id.tv_submit).performClick();
		waitFor(() -> "原密码错误".equals(lastToast()));
		assertFalse(pwd.isFinishing());
		assertEquals(PASSWORD, shop().getString("userpassword"));
	}

	// Income summary

	static String row(RecyclerView list, int position, int id) {
		// findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
		// wait, settle or scroll first.
		return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
	}

	@Test
	public void incomeSummaryShowsTheFinishedOrders() {
		OrderTotalActivity total = fromMyTab(R.id.ll_summary, OrderTotalActivity.class);
		RecyclerView list = (RecyclerView) total.findViewById(R.id.rcv_order_total);
		// Four items: a header with today's and overall income, the two finished orders and a
		// footer. The overall 100.40 is 36.40 plus 64.00.
		waitFor(() -> list.getAdapter().getItemCount() == 4);
		settle();
		// Finished orders: 36.40 four hours ago, 64.00 six days ago.
		assertEquals("¥36.40", row(list, 0, R.id.tv_today));
		assertEquals("¥100.40", row(list, 0, R.id.tv_history));
		assertEquals("6", row(list, 1, R.id.index));
		assertEquals("¥36.40", row(list, 1, R.id.tv_pay));
		assertEquals("9", row(list, 2, R.id.index));
		assertEquals("¥64.00", row(list, 2, R.id.tv_pay));
		assertEquals("没有更多数据了", row(list, 3, R.id.tv_loading_tip));
	}

	@Test
	public void incomeListLoadsTheNextTenAtTheEnd() {
		for (int i = 0; i < 10; i++) {
			JSONObject order = new JSONObject();
			order.put("orderid", "3000" + i);
			order.put("shopid", "1001");
			order.put("orderindex", String.valueOf(20 + i));
			order.put("orderstatus", "6");
			// Ten orders of 1.00 each, so today's income becomes 36.40 + 10 × 1.00 = 46.40.
			order.put("createdminutesago", 30 + i);
			order.put("lastgetmoney", "1.00");
			server.table("orders").add(order);
		}
		OrderTotalActivity total = fromMyTab(R.id.ll_summary, OrderTotalActivity.class);
		RecyclerView list = (RecyclerView) total.findViewById(R.id.rcv_order_total);
		// 12 items are the header, a first page of ten of the twelve finished orders, and the
		// footer; scrolling to the end adds the last two, which makes 14.
		waitFor(() -> list.getAdapter().getItemCount() == 12);
		assertEquals("¥46.40", row(list, 0, R.id.tv_today));
		list.smoothScrollToPosition(11);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> list.getAdapter().getItemCount() == 14);
	}

	// Reviews

	@Test
	public void reviewsListTheGoodsAndExpand() {
		CommentActivity comments = fromMyTab(R.id.ll_comment, CommentActivity.class);
		RecyclerView list = (RecyclerView) comments.findViewById(R.id.rcv_comment);
		waitFor(() -> list.getAdapter().getItemCount() == 4);
		settle();
		assertEquals("红富士苹果", row(list, 0, R.id.tv_name));
		assertEquals("¥12.80", row(list, 0, R.id.tv_price_sell));
		// The apple has three reviews: two show until rl_all expands the list, and a second tap
		// collapses it again.
		View apple = list.findViewHolderForAdapterPosition(0).itemView;
		RecyclerView reviews = (RecyclerView) apple.findViewById(R.id.rcv_comment_child);
		assertEquals(2, reviews.getAdapter().getItemCount());
		apple.findViewById(R.id.rl_all).performClick();
		assertEquals(3, reviews.getAdapter().getItemCount());
		assertEquals("收起评价", ((TextView) apple.findViewById(R.id.tv_all)).getText().toString());
		apple.findViewById(R.id.rl_all).performClick();
		assertEquals(2, reviews.getAdapter().getItemCount());
		// Two reviews are all shown already: no toggle.
		list.scrollToPosition(2);
		settle();
		assertEquals(View.GONE, list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rl_all).getVisibility());
	}

	@Test
	public void reviewsPageOnceWhenTheEndIsReachedTwice() {
		// Five more reviewed goods, 2004 to 2008, give the list a further page to load.
		for (int goods = 2004; goods <= 2008; goods++) {
			JSONObject review = new JSONObject();
			review.put("shopid", "1001");
			review.put("goodsid", String.valueOf(goods));
			review.put("evaluategoodsvalue", 5);
			review.put("evaluategoodscontent", "很好");
			server.table("evaluates").add(review);
		}
		CommentActivity comments = fromMyTab(R.id.ll_comment, CommentActivity.class);
		RecyclerView list = (RecyclerView) comments.findViewById(R.id.rcv_comment);
		waitFor(() -> list.getAdapter().getItemCount() == 6);
		// The server holds its reply while the list stops at its end twice.
		synchronized (server) {
			list.smoothScrollToPosition(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			list.smoothScrollBy(0, 50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}
		// Once the server is released, settle lets any second request finish, so exactly 9 items
		// show that the page was added only once.
		waitFor(() -> list.getAdapter().getItemCount() > 6);
		settle();
		assertEquals(9, list.getAdapter().getItemCount());
	}

	// Feedback, help, about

	@Test
	public void feedbackIsStoredByTheServer() {
		FeedbackActivity feedback = fromMyTab(R.id.ll_feedback, FeedbackActivity.class);
		type(feedback, R.id.edt_feedback, "希望增加夜间配送");
		feedback.findViewById(R.id.tv_submit).performClick();
		waitFor(feedback::isFinishing);
		assertEquals("感谢您的反馈", lastToast());
		// The server stores the text under the logged-in shop's id.
		assertEquals("希望增加夜间配送", server.find("feedbacks", "shopid", "1001").getString("content"));
	}

	@Test
	public void emptyFeedbackJustCloses() {
		FeedbackActivity feedback = fromMyTab(R.id.ll_feedback, FeedbackActivity.class);
		feedback.findViewById(R.id.tv_submit).performClick();
		// Empty text closes the screen at once, and after settle the server still holds no
		// feedback for the shop.
		assertTrue(feedback.isFinishing());
		settle();
		assertNull(server.find("feedbacks", "shopid", "1001"));
	}

	@Test
	public void helpSectionsCallAndMail() {
		HelpActivity help = fromMyTab(R.id.tv_help, HelpActivity.class);
		// Each tap on rl_deliver toggles the delivery section.
		assertEquals(View.GONE, help.findViewById(R.id.ll_delivery).getVisibility());
		help.findViewById(R.id.rl_deliver).performClick();
		assertEquals(View.VISIBLE, help.findViewById(R.id.ll_delivery).getVisibility());
		help.findViewById(R.id.rl_deliver).performClick();
		assertEquals(View.GONE, help.findViewById(R.id.ll_delivery).getVisibility());

		help.findViewById(R.id.rl_contact).performClick();
		// The permission is granted before confirming, so the call starts at once with the tel:
		// URI and the dialog closes.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		help.findViewById(R.id.tv_tel).performClick();
		ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.my_dialog_ok).performClick();
		Intent call = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400 000 0000", call.getData().toString());
		assertFalse(dialog.isShowing());

		help.findViewById(R.id.tv_email).performClick();
		// The started intent carries the mail intent in EXTRA_INTENT, as a chooser does, with the
		// support address as its first recipient.
		Intent mail = shadowOf(help).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void helpCallAsksForThePhonePermission() {
		HelpActivity help = fromMyTab(R.id.tv_help, HelpActivity.class);
		help.findViewById(R.id.rl_contact).performClick();
		help.findViewById(R.id.tv_tel).performClick();
		ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.my_dialog_ok).performClick();
		// Without the permission, confirming only requests CALL_PHONE and starts nothing else; the
		// dialog stays open, so its OK button can be tapped again.
		assertArrayEquals(new String[] {Manifest.permission.CALL_PHONE}, shadowOf(help).getLastRequestedPermission().requestedPermissions);
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(help).getNextStartedActivity().getAction());
		assertNull(shadowOf(help).getNextStartedActivity());
		// Granted, the call goes out on the next confirmation.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		dialog.findViewById(R.id.my_dialog_ok).performClick();
		assertEquals(Intent.ACTION_CALL, shadowOf(help).getNextStartedActivity().getAction());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aboutShowsTheVersionAndTheAgreement() {
		AboutActivity about = fromMyTab(R.id.tv_about, AboutActivity.class);
		assertEquals("version 1.0", text(about, R.id.tv_version));
		about.findViewById(R.id.tv_agreement).performClick();
		AgreementActivity agreement = next(about, AgreementActivity.class);
		// Only the length of the agreement text is checked.
		assertTrue(text(agreement, R.id.tv_content).length() > 100);
	}
}
