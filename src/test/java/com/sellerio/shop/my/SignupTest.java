/*
 * Tests of shop registration and password reset, driven from the login screen through
 * RegisterActivity, SellerRegisterActivity and FindPwdActivity. Verification codes are read
 * straight out of the server's verifycodes table by phone number and typed in, and outcomes are
 * checked against the shops table. fillStepOne and fillShop chain the two sign-up steps; fillShop
 * grants location permission and sets a last-known GPS location before moving on, and pick sets
 * the shop's wheel pickers by simulated drags. Several tests show that a code is tied to the
 * number it was sent to, and that the server, not only the screen, checks it.
 */
package com.sellerio.shop.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.sellerio.shop.MainActivity;
import com.sellerio.shop.R;
import com.sellerio.shop.ShopTestCase;
import com.sellerio.shop.my.view.AgreementActivity;
import com.sellerio.shop.my.view.FindPwdActivity;
import com.sellerio.shop.my.view.LoginActivity;
import com.sellerio.shop.my.view.PromotionActivity;
import com.sellerio.shop.my.view.RegisterActivity;
import com.sellerio.shop.my.view.SellerRegisterActivity;
import com.sellerio.shop.my.view.SettingActivity;
import com.sellerio.shop.util.DisplayUtils;
import com.sellerio.shop.util.SecureStorage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SignupTest extends ShopTestCase {

	/**
	 * A number with no shop row yet, unlike the inherited PHONE, which is already registered.
	 */
	private static final String NEW_PHONE = "13912345678";

	/** Step 1 from the login screen: phone, the server's code, password twice, agreement ticked. */
	private RegisterActivity fillStepOne(String phone) {
		// The code is sent to phone and the field keeps phone, the ordinary case.
		return fillStepOne(phone, phone);
	}

	/** The same, with the phone field changed to typed while the code's reply is on its way. */
	private RegisterActivity fillStepOne(String phone, String typed) {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.tv_register).performClick();
		RegisterActivity register = next(login, RegisterActivity.class);
		type(register, R.id.edt_mobile, phone);
		register.findViewById(R.id.tv_getvcode).performClick();
		// The code row appears on the server only once the request is handled, so waiting on it
		// puts the following steps after the request.
		waitFor(() -> server.find("verifycodes", "userphonenumber", phone) != null);
		// The field is changed here, after the request but before settle lets the reply be
		// handled; with typed equal to phone nothing changes.
		type(register, R.id.edt_mobile, typed);
		settle();
		// The code comes from the server row for phone, the number it was sent to, so it is always
		// the right code for that number.
		type(register, R.id.edt_vc, server.find("verifycodes", "userphonenumber", phone).getString("verifycode"));
		type(register, R.id.edt_pwd, "abcdef");
		type(register, R.id.edt_confirm_pwd, "abcdef");
		((CheckBox) register.findViewById(R.id.checkbox)).setChecked(true);
		return register;
	}

	/** Drags the popup's wheel down the list by steps rows, as a finger would. */
	static void drag(View wheel, int steps) {
		// One row counts as twice the pixel size of 16sp; the finger moves up from y 500 by steps
		// rows, which moves the wheel down its list, e.g. with spToPx(16) giving 16, three steps
		// move 96 px.
		int row = 2 * DisplayUtils.spToPx(16);
		long t = SystemClock.uptimeMillis();
		// Down, move and up share one time stamp and x of 10; only y changes.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 500 - steps * row, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 500 - steps * row, 0));
	}

	private static void pick(Activity a, int label, int first, int second) {
		// Opens the popup of label, drags its first wheel by first rows and its second by second
		// rows, then confirms with tv_ok.
		a.findViewById(label).performClick();
		PopupWindow popup = popup();
		drag(popup.getContentView().findViewById(R.id.wheelPicker), first);
		drag(popup.getContentView().findViewById(R.id.wheelPicker2), second);
		popup.getContentView().findViewById(R.id.tv_ok).performClick();
	}

	/** Step 2 from step 1, with a location fix: the shop's text fields filled in, then its pickers. */
	private static SellerRegisterActivity fillShop(RegisterActivity register) {
		Application app = RuntimeEnvironment.getApplication();
		// Permission and last-known location are set before tv_next, so the next screen can find a
		// location when it starts.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.25);
		// Longitude 120.2 is checked later on the server row as the string 120.2.
		fix.setLongitude(120.2);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		register.findViewById(R.id.tv_next).performClick();
		SellerRegisterActivity shop = next(register, SellerRegisterActivity.class);
		settle(); // the industry list, the location fix and then the area list
		type(shop, R.id.edt_seller_name, "花语小店");
		type(shop, R.id.edt_company_name, "花语商贸有限公司");
		type(shop, R.id.edt_contact, "王五");
		type(shop, R.id.edt_tel, "13912345678");
		type(shop, R.id.edt_address, "江南大道8号");
		// This card number fills the bank name by its leading digits; the test checks it reads
		// 招商银行.
		type(shop, R.id.edt_bank_card, "6225881234567890");
		type(shop, R.id.edt_master, "王五");
		// Three rows down each wheel give industryid 4 and areaid 4 on the server; 8 and 20 rows
		// on the time wheels give 08:00 and 20:00.
		pick(shop, R.id.tv_trade, 3, 0);
		pick(shop, R.id.tv_district, 3, 0);
		pick(shop, R.id.tv_time, 8, 20);
		return shop;
	}

	@Test
	public void registerANewShopThenLogIn() {
		RegisterActivity register = fillStepOne(NEW_PHONE);
		// Right after sending, the code button counts down from 60s.
		assertEquals("重新发送 60s", text(register, R.id.tv_getvcode));
		assertTrue(register.findViewById(R.id.tv_next).isEnabled());
		SellerRegisterActivity shop = fillShop(register);
		assertEquals("鲜花绿植", text(shop, R.id.tv_trade));
		assertEquals("滨江区", text(shop, R.id.tv_district));
		assertEquals("08:00 至 20:00", text(shop, R.id.tv_time));
		assertEquals("招商银行", text(shop, R.id.edt_bank_name));
		// Submit is enabled once every text field and picker is filled.
		assertTrue(shop.findViewById(R.id.tv_submit).isEnabled());

		shop.findViewById(R.id.tv_submit).performClick();
		// Success finishes both sign-up screens and starts LoginActivity from the shop screen.
		waitFor(shop::isFinishing);
		assertEquals("注册成功，请登录", lastToast());
		assertTrue(register.isFinishing());
		JSONObject row = server.find("shops", "userphonenumber", NEW_PHONE);
		assertEquals("花语小店", row.getString("shopname"));
		assertEquals("4", row.getString("industryid"));
		assertEquals("4", row.getString("areaid"));
		assertEquals("江南大道8号", row.getString("shopaddress"));
		// The screen shows 08:00 至 20:00, but the server stores 08:00 - 20:00.
		assertEquals("08:00 - 20:00", row.getString("servicetime"));
		// Longitude comes from the GPS location set in fillShop.
		assertEquals("120.2", row.getString("longitude"));

		LoginActivity login = next(shop, LoginActivity.class);
		type(login, R.id.edt_mobile, NEW_PHONE);
		type(login, R.id.edt_pwd, "abcdef");
		login.findViewById(R.id.tv_submit).performClick();
		waitFor(login::isFinishing);
		MainActivity main = next(login, MainActivity.class);
		// Waiting for enterprisename lets the saved user be filled in before its shopid is
		// compared with the new row's.
		waitFor(() -> SecureStorage.getUser(main).getEnterprisename() != null);
		assertEquals(row.getString("shopid"), SecureStorage.getUser(main).getShopid());
		// The new shop's promotion rules are all unset.
		MyShopTest.openMyTab(main).findViewById(R.id.tv_setting).performClick();
		SettingActivity settings = next(main, SettingActivity.class);
		settings.findViewById(R.id.tv_promotion).performClick();
		// A new shop's first promotion field is empty.
		assertEquals("", text(next(settings, PromotionActivity.class), R.id.edt_full1));
	}

	@Test
	public void theAreaListArrivingUnderTheIndustryPickerLeavesItsItems() {
		RegisterActivity register = fillStepOne(NEW_PHONE);
		register.findViewById(R.id.tv_next).performClick();
		SellerRegisterActivity shop = next(register, SellerRegisterActivity.class);
		settle(); // the industry list; with no location fix there is no area list yet
		shop.findViewById(R.id.tv_district).performClick(); // asks for the area list
		shop.findViewById(R.id.tv_trade).performClick();
		PopupWindow popup = popup();
		settle();
		drag(popup.getContentView().findViewById(R.id.wheelPicker), 3);
		popup.getContentView().findViewById(R.id.tv_ok).performClick();
		assertEquals("鲜花绿植", text(shop, R.id.tv_trade));
	}

	@Test
	public void resetAForgottenPassword() {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.tv_forget).performClick();
		FindPwdActivity find = next(login, FindPwdActivity.class);
		type(find, R.id.edt_mobile, PHONE);
		find.findViewById(R.id.tv_getvcode).performClick();
		waitFor(() -> server.find("verifycodes", "userphonenumber", PHONE) != null);
		// settle lets the code reply be handled before the code is typed.
		settle();
		type(find, R.id.edt_vc, server.find("verifycodes", "userphonenumber", PHONE).getString("verifycode"));
		type(find, R.id.edt_pwd, "654321");
		find.findViewById(R.id.tv_submit).performClick();
		waitFor(find::isFinishing);
		assertEquals("密码已重置，请用新密码登录", lastToast());

		// Logging in with the old password gets the server's error toast and the login screen
		// stays open.
		LoginActivity old = typeLogin(PHONE, PASSWORD);
		waitFor(() -> "手机号或密码错误".equals(lastToast()));
		assertFalse(old.isFinishing());
		LoginActivity fresh = typeLogin(PHONE, "654321");
		waitFor(fresh::isFinishing);
		next(fresh, MainActivity.class);
	}

	@Test
	public void theResetCodeIsForItsNumberAndCheckedByTheServer() {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.tv_forget).performClick();
		FindPwdActivity find = next(login, FindPwdActivity.class);
		type(find, R.id.edt_mobile, PHONE);
		find.findViewById(R.id.tv_getvcode).performClick();
		// The number is changed after the request; the code still belongs to PHONE.
		type(find, R.id.edt_mobile, "13800138001"); // while the code's reply is on its way
		waitFor(() -> server.find("verifycodes", "userphonenumber", PHONE) != null);
		settle();
		String code = server.find("verifycodes", "userphonenumber", PHONE).getString("verifycode");
		type(find, R.id.edt_vc, code);
		type(find, R.id.edt_pwd, "654321");
		find.findViewById(R.id.tv_submit).performClick();
		// A number other than the code's is stopped on the device with 请核查手机号, so no wait is
		// needed.
		assertEquals("请核查手机号", lastToast());
		type(find, R.id.edt_mobile, PHONE);
		// A code sure to differ from the real one: 000001 if the real code is 000000, else 000000.
		type(find, R.id.edt_vc, code.equals("000000") ? "000001" : "000000");
		find.findViewById(R.id.tv_submit).performClick();
		waitFor(() -> "验证码错误".equals(lastToast()));
		assertFalse(find.isFinishing());
		// The server still holds the old password after the refusal.
		assertEquals(PASSWORD, server.find("shops", "userphonenumber", PHONE).getString("userpassword"));
	}

	@Test
	public void readTheAgreementFromTheRegisterScreen() {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.tv_register).performClick();
		RegisterActivity register = next(login, RegisterActivity.class);
		assertEquals("<<商家服务协议>>", text(register, R.id.tv_agreement));
		register.findViewById(R.id.tv_agreement).performClick();
		AgreementActivity agreement = next(register, AgreementActivity.class);
		// The agreement screen's text starts with the agreement's title.
		assertTrue(text(agreement, R.id.tv_content).startsWith("商家服务协议"));
	}

	@Test
	public void stepOneChecksShowTheirToasts() {
		RegisterActivity register = fillStepOne(NEW_PHONE);
		// Each check is failed in turn: a different confirmation password, then the agreement
		// unticked, then a number other than the code's.
		type(register, R.id.edt_confirm_pwd, "abcdeg");
		register.findViewById(R.id.tv_next).performClick();
		assertEquals("请再次确认密码", lastToast());
		type(register, R.id.edt_confirm_pwd, "abcdef");
		((CheckBox) register.findViewById(R.id.checkbox)).setChecked(false);
		register.findViewById(R.id.tv_next).performClick();
		assertEquals("请同意协议", lastToast());
		((CheckBox) register.findViewById(R.id.checkbox)).setChecked(true);
		type(register, R.id.edt_mobile, "13912345679");
		register.findViewById(R.id.tv_next).performClick();
		assertEquals("请核查手机号", lastToast());
		// None of the failed checks starts the next screen.
		assertNull(shadowOf(register).getNextStartedActivity());
		// A number not starting with 1 is cleared from the field at once, with a toast.
		type(register, R.id.edt_mobile, "23");
		assertEquals("", text(register, R.id.edt_mobile));
		assertEquals("只能以1开头", lastToast());
	}

	@Test
	public void theServerRefusesAWrongSignUpCode() {
		RegisterActivity register = fillStepOne(NEW_PHONE);
		String code = text(register, R.id.edt_vc);
		// The wrong code passes step one and is typed on to step two, where only the server can
		// refuse it.
		type(register, R.id.edt_vc, code.equals("000000") ? "000001" : "000000");
		SellerRegisterActivity shop = fillShop(register);
		shop.findViewById(R.id.tv_submit).performClick();
		waitFor(() -> "验证码错误".equals(lastToast()));
		assertFalse(shop.isFinishing());
		// No shop row is created for NEW_PHONE.
		assertNull(server.find("shops", "userphonenumber", NEW_PHONE));
	}

	@Test
	public void theSignUpCodeIsForTheNumberItWasSentTo() {
		// The field is changed to another number while the code reply is pending.
		RegisterActivity register = fillStepOne(NEW_PHONE, "13912345679");
		register.findViewById(R.id.tv_next).performClick();
		assertEquals("请核查手机号", lastToast());
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	@Test
	public void aRegisteredPhoneGetsTheServersMessageAndGoesBackToLogin() {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.tv_register).performClick();
		RegisterActivity register = next(login, RegisterActivity.class);
		type(register, R.id.edt_mobile, PHONE);
		register.findViewById(R.id.tv_getvcode).performClick();
		// For a registered number the code request finishes the register screen and goes back to
		// login, and no code row is stored.
		waitFor(register::isFinishing);
		assertEquals("该手机号已注册，请直接登录", lastToast());
		next(register, LoginActivity.class);
		assertNull(server.find("verifycodes", "userphonenumber", PHONE));
	}

	@Test
	public void theBankNameFollowsTheCardsFirstDigits() {
		RegisterActivity register = fillStepOne(NEW_PHONE);
		register.findViewById(R.id.tv_next).performClick();
		SellerRegisterActivity shop = next(register, SellerRegisterActivity.class);
		type(shop, R.id.edt_bank_card, "4367");
		// Four digits are too few to name a bank; six, as 436742, are enough.
		assertEquals("", text(shop, R.id.edt_bank_name));
		type(shop, R.id.edt_bank_card, "436742");
		assertEquals("中国建设银行", text(shop, R.id.edt_bank_name));
		type(shop, R.id.edt_bank_card, "6228481234567");
		assertEquals("中国农业银行", text(shop, R.id.edt_bank_name));
		// A name typed by hand survives typing in other fields.
		type(shop, R.id.edt_bank_name, "中国农业银行杭州分行"); // corrected by hand
		type(shop, R.id.edt_master, "王五");
		assertEquals("中国农业银行杭州分行", text(shop, R.id.edt_bank_name));
		type(shop, R.id.edt_bank_card, "6");
		// Cutting the card back to one digit clears the name, even the one typed by hand.
		assertEquals("", text(shop, R.id.edt_bank_name));
	}
}
