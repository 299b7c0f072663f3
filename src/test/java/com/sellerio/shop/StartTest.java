/*
 * Checks the app's start against the stub server. A launcher with no saved user hands over to the
 * login screen. A correct login stores the shop's details and opens the main screen. A wrong
 * password keeps the login screen open with the server's message, and the submit button follows
 * the phone and password rules.
 */
package com.sellerio.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sellerio.shop.my.model.User;
import com.sellerio.shop.my.view.LoginActivity;
import com.sellerio.shop.util.SecureStorage;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends ShopTestCase {

	@Test
	public void withoutSavedUserTheLauncherOpensLogin() {
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With no saved user, the launcher finishes at once and starts the login screen, which
		// next() then builds.
		assertTrue(launcher.isFinishing());
		assertNotNull(next(launcher, LoginActivity.class));
	}

	@Test
	public void loginSavesTheShopAndOpensTheMainScreen() {
		MainActivity main = startLoggedIn();
		assertFalse(main.isFinishing());
		assertNotNull(main.findViewById(R.id.fl_main));
		User user = SecureStorage.getUser(main);
		assertEquals("1001", user.getShopid());
		assertEquals("鲜果小铺", user.getShopname());
		// getshopinfo's fields are saved after the login reply (startLoggedIn waits for them).
		assertEquals("鲜果商贸有限公司", user.getEnterprisename());
		assertTrue(user.isCitydelivery());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		LoginActivity login = typeLogin(PHONE, "654321");
		// The toast text comes from the server's reply, and no user may be saved after it.
		waitFor(() -> "手机号或密码错误".equals(lastToast()));
		assertFalse(login.isFinishing());
		assertNull(SecureStorage.getUser(login));
	}

	@Test
	public void submitIsEnabledOnlyForAValidPhoneAndSixCharacters() {
		// This phone has ten digits instead of the seeded eleven, so submit stays disabled even
		// with the six-character password.
		LoginActivity login = typeLogin("1380013800", PASSWORD);
		assertFalse(login.findViewById(R.id.tv_submit).isEnabled());
		type(login, R.id.edt_mobile, PHONE);
		assertTrue(login.findViewById(R.id.tv_submit).isEnabled());
		type(login, R.id.edt_pwd, "12345");
		assertFalse(login.findViewById(R.id.tv_submit).isEnabled());
	}
}
