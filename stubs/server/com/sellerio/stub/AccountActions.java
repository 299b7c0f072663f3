/*
 * Part of the shop server's stand-in (see ShopServer): logging in and the shop's profile.
 */
package com.sellerio.stub;

import com.alibaba.fastjson.JSONObject;

class AccountActions {

	static void register(final ShopServer s) {
		s.actions.put("shoplogin", p -> {
			JSONObject shop = s.find("shops", "userphonenumber", p.getString("userphonenumber"));
			if (shop == null || !shop.getString("userpassword").equals(p.getString("userpassword"))) {
				throw new ShopServer.Failure("手机号或密码错误");
			}
			return profile(shop);
		});
		s.actions.put("getshopinfo", p -> profile(s.shop(p)));
	}

	/** The shop's fields as the app reads them: all but the password. */
	static JSONObject profile(JSONObject shop) {
		JSONObject out = (JSONObject) shop.clone();
		out.remove("userpassword");
		return out;
	}
}
