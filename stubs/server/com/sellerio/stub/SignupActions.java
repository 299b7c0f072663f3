/*
 * Part of the shop server's stand-in (see ShopServer): signing up and resetting a password.
 * There is no SMS here: verifycode makes the code and keeps it for the phone (table verifycodes),
 * where an SMS would be the user's only way to see it; shopregister and shopforgetpassword refuse
 * a code that is not the phone's.
 */
package com.sellerio.stub;

import com.alibaba.fastjson.JSONObject;

import java.util.Random;

class SignupActions {

	private static final Random RANDOM = new Random();

	static void register(final ShopServer s) {
		s.actions.put("checkverifycode", p -> {
			// type 5: a code for signing up, so the phone must not have a shop yet
			if ("5".equals(p.getString("type")) && s.find("shops", "userphonenumber", p.getString("userphonenumber")) != null) {
				throw new ShopServer.Failure("该手机号已注册，请直接登录");
			}
			return ShopServer.ok();
		});
		s.actions.put("verifycode", p -> {
			String phone = p.getString("userphonenumber");
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			JSONObject row = s.find("verifycodes", "userphonenumber", phone);
			if (row == null) {
				row = new JSONObject();
				row.put("userphonenumber", phone);
				s.table("verifycodes").add(row);
			}
			row.put("verifycode", code);
			return ShopServer.ok();
		});
		s.actions.put("industrylist", p -> {
			JSONObject out = ShopServer.ok();
			out.put("industrylist", s.table("industries"));
			return out;
		});
		s.actions.put("getarealist", p -> {
			JSONObject out = ShopServer.ok();
			out.put("arealist", s.table("areas"));
			return out;
		});
		s.actions.put("shopregister", p -> {
			String phone = p.getString("userphonenumber");
			if (s.find("shops", "userphonenumber", phone) != null) {
				throw new ShopServer.Failure("该手机号已注册，请直接登录");
			}
			s.table("verifycodes").remove(checkCode(s, p));
			int id = 1000;
			for (Object o : s.table("shops")) {
				id = Math.max(id, ((JSONObject) o).getIntValue("shopid"));
			}
			JSONObject shop = new JSONObject();
			shop.put("shopid", String.valueOf(id + 1));
			for (String key : new String[] {"userphonenumber", "userpassword", "shopname", "enterprisename",
					"contactstel", "servicetime", "shopaddress", "areaid", "longitude", "latitude",
					"banknumber", "bankname", "cardholder"}) {
				shop.put(key, p.getString(key));
			}
			shop.put("username", p.getString("contacts"));
			shop.put("industryid", p.getString("ownediindustry"));
			// what a new shop has not set yet; an unset promotion pair is "-", as the app sends it
			for (String key : new String[] {"logopicture", "onewords", "identitycardpicture", "businesslicencepicture"}) {
				shop.put(key, "");
			}
			for (String key : new String[] {"firstorder", "satisfyreduce1", "satisfyreduce2"}) {
				shop.put(key, "-");
			}
			for (String key : new String[] {"businessstate", "needdeliver", "selfshop", "citydelivery", "countrydelivery"}) {
				shop.put(key, false);
			}
			shop.put("singleboxmoney", "0");
			shop.put("deposit", "0.00");
			s.table("shops").add(shop);
			return ShopServer.message("注册成功，请登录");
		});
		s.actions.put("shopforgetpassword", p -> {
			String phone = p.getString("userphonenumber");
			JSONObject shop = s.find("shops", "userphonenumber", phone);
			if (shop == null) {
				throw new ShopServer.Failure("该手机号未注册");
			}
			s.table("verifycodes").remove(checkCode(s, p));
			shop.put("userpassword", p.getString("password"));
			return ShopServer.message("密码已重置，请用新密码登录");
		});
	}

	/** The code row of the params' phone, whose code the params' verifycode must be. */
	private static JSONObject checkCode(ShopServer s, JSONObject p) {
		JSONObject code = s.find("verifycodes", "userphonenumber", p.getString("userphonenumber"));
		if (code == null) {
			throw new ShopServer.Failure("请先获取验证码");
		}
		if (!code.getString("verifycode").equals(p.getString("verifycode"))) {
			throw new ShopServer.Failure("验证码错误");
		}
		return code;
	}
}
